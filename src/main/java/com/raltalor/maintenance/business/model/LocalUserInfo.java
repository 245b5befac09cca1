/*
 * Holds the logged-in staff member's details for local storage.
 */
package com.raltalor.maintenance.business.model;

/**
 * 本地保存的登录用户
 */
public class LocalUserInfo {
    public StaffInfo staff;
}
