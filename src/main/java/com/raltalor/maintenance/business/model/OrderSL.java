/*
 * One day's group of scheduled orders, wrapped in data.
 */
package com.raltalor.maintenance.business.model;

import java.util.List;

/**
 * 日程分组
 */
public class OrderSL {
    public List<OrderScheduleInfo> data;
}
