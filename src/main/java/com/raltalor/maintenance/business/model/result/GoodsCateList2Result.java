/*
 * Server reply wrapper whose data is a list of GoodsCateList2 entries.
 */
package com.raltalor.maintenance.business.model.result;

import com.raltalor.maintenance.business.model.GoodsCateList2;

import java.util.List;

public class GoodsCateList2Result extends BaseResult{

    public List<GoodsCateList2> data;
}
