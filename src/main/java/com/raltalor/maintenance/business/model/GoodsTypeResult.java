/*
 * Server reply wrapper whose data carries one GoodsResult category.
 */
package com.raltalor.maintenance.business.model;

import com.raltalor.maintenance.business.model.result.BaseResult;

/**
 * 展示商品返回结果
 */
public class GoodsTypeResult extends BaseResult{

    public GoodsResult data;
}
