/*
 * Upload body for inspection photos: the order id and barcode, plus one photo list for each
 * service item.
 */
package com.raltalor.maintenance.business.model.request;

import com.raltalor.maintenance.business.model.WashPhotoItem;

import java.util.List;

/**
 * 检验图片提交
 */
public class CheckPhotosRequest {
    public int                 orderId;
    public String              barcode;
    public List<WashPhotoItem> orderServiceExpand;
}
