/*
 * Serializable order record with customer, address, map point, service time in seconds, pricing
 * and service items, so a whole order can be put into an Intent or Bundle.
 */
package com.raltalor.maintenance.business.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int                          id;
    public String                       code;               //订单编号
    public int                          status;             //订单状态
    public String                       statusName;         //状态说明
    public String                       username;           //客户
    public String                       mobile;             //客户电话
    public String                       address;            //服务地址
    /**
     * PointInfo is also Serializable, which Java serialization needs for every object it reaches
     * from the order.
     */
    public PointInfo                    mapPoint;           //地图位置
    public long                         serviceTime;        //服务时间(秒)
    public String                       buyRemark;          //备注
    public int                          priceType;          //定价方式 0:系统 1:自主
    public double                       totalPrice;         //价格
    public String                       barcode;            //条形码
    /**
     * Each item also carries local photo paths and a checked flag used by the inspection photo
     * grid.
     */
    public List<OrderServiceExpandInfo> orderServiceExpand; //服务内容
}
