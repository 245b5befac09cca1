/*
 * Summary of one order as shown in a schedule child row; serviceTime is in seconds.
 */
package com.raltalor.maintenance.business.model;

/**
 * 日程中的订单
 */
public class OrderScheduleInfo {
    public int    id;
    public String code;
    public String username;
    public String address;
    public String statusName;
    public long   serviceTime;  //服务时间(秒)
}
