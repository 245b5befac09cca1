/*
 * Inspection photos of one service item, keyed by the item id, for upload.
 */
package com.raltalor.maintenance.business.model;

import java.util.List;

/**
 * 服务项目的检验图片
 */
public class WashPhotoItem {
    public int          id;
    public List<String> Img;
}
