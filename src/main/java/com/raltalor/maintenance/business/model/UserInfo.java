package com.raltalor.maintenance.business.model;

/**
 * 用户信息
 */
public class UserInfo {
}
