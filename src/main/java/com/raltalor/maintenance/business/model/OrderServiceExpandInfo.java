/*
 * Serializable service item of an order: price and quantity, an uploaded image string, and local
 * photo paths with a checked flag kept on the device.
 */
package com.raltalor.maintenance.business.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单服务项目
 */
public class OrderServiceExpandInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int               id;
    public String            name;
    public double            price;
    public int               num;
    public String            images;       //已上传图片
    /**
     * Declared as ArrayList, which is Serializable, so the local paths are serialized along with
     * the item.
     */
    public ArrayList<String> localImages;  //本地图片
    public boolean           isChecked;
}
