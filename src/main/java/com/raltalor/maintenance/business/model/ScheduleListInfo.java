/*
 * Schedule data that pairs a list of day timestamps with the per-day order groups.
 */
package com.raltalor.maintenance.business.model;

import java.util.List;

/**
 * 日程: 五天的时间戳和当天分组
 */
public class ScheduleListInfo {
    public List<Long>    time;
    public List<OrderSL> list;
}
