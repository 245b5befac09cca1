/*
 * Serializable map point with latitude in x, longitude in y and address text.
 */
package com.raltalor.maintenance.business.model;

import java.io.Serializable;

/**
 * 地图位置: x 纬度, y 经度
 */
public class PointInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public double x;
    public double y;
    public String address;
    public String detailAddress;

    @Override
    public String toString() {
        // Prints latitude and then longitude, separated by a comma, for example 31.2,121.5.
        return x + "," + y;
    }
}
