/*
 * Plain Serializable record for one goods entry, grouping prices, count, images and the linked
 * category, order line and staff objects. It has no behaviour, so any serialized copy depends on
 * these public field names and types staying stable.
 */
package com.raltalor.maintenance.business.model;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {
    /**
     * Keeps serialized Goods readable across builds; GoodsType and OrderGoods use the same
     * constant.
     */
    private static final long   serialVersionUID = -7099504542131914230L;

    public int                  id;             //商品编号  
    public String               brief;          //商品简介
    public String               detail;         //商品详情
    public String               image;          //图片
    public List<String>         images;         //轮播图片 
    public float                price;          //售价
    public float                marketPrice;    //市场售价  
    public int                  num;            //数量  
    public int                  duration;       //时长   
    public int                  priceType;      //'定价方式 0:系统 1:自主',
    public String               name;           //商品名称
    public String               url;            //跳转地址
    public int                  staffId;        //员工Id
    public GoodsCate            cate;           //商品类型
    public OrderGoods           ordergoods;     //订单商品
    public StaffInfo            staff;          //员工信息       

}
