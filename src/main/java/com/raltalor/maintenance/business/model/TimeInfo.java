/*
 * Display text for one schedule date: the date and the weekday.
 */
package com.raltalor.maintenance.business.model;

/**
 * 日程日期
 */
public class TimeInfo {
    public String date;
    public String week;
}
