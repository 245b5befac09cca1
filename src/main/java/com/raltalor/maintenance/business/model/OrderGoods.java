/*
 * Serializable order line with prices held as doubles and the two deductions as whole integers; it
 * travels inside ShopCarList and GoodsType lists.
 */
package com.raltalor.maintenance.business.model;

import java.io.Serializable;

/**
 * 订单商品
 *
 */
public class OrderGoods implements Serializable {
    private static final long serialVersionUID = -7099504542131914230L;
    public int                id;             //订单商品编号  
    public int                orederId;       //'订单编号',
    public int                typeId;         //商品编号  
    public String             name;           //商品名称
    public double             price;          //售价
    public double             marketPrice;    //市场售价  
    public int                num;            //数量  
    /**
     * For example, 1250 here means 12.50 yuan.
     */
    public int                personalDeduct; //个人佣金抵扣,单位:分 
    public int                companyDeduct;  //公司佣金抵扣,单位:分 
    
}
