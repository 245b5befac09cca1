/*
 * Server reply wrapper whose data carries the ShopCarList cart summary.
 */
package com.raltalor.maintenance.business.model;

import com.raltalor.maintenance.business.model.result.BaseResult;

public class ShopCarListResult extends BaseResult {

    public ShopCarList data;
}
