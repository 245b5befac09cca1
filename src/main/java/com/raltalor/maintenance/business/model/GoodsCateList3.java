/*
 * Plain category record of id, image and name only.
 */
package com.raltalor.maintenance.business.model;

public class GoodsCateList3 {

    public int id;
    public String img;
    public String name;
}
