/*
 * Server reply wrapper whose data is a list of GoodsCateList1 entries.
 */
package com.raltalor.maintenance.business.model.result;

import com.raltalor.maintenance.business.model.GoodsCateList1;

import java.util.List;

public class GoodsCateList1Result extends BaseResult{

    public List<GoodsCateList1> data;
}
