/*
 * Server reply wrapper whose data carries one StaffInfo record.
 */
package com.raltalor.maintenance.business.model;

import com.raltalor.maintenance.business.model.result.BaseResult;

public class StaffInfoResult extends BaseResult {

    public StaffInfo data;
}
