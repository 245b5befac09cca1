/*
 * Response that carries the schedule data along with the shared code and msg.
 */
package com.raltalor.maintenance.business.model.result;

import com.raltalor.maintenance.business.model.ScheduleListInfo;

public class ScheduleListResultInfo extends BaseResult {
    public ScheduleListInfo data;
}
