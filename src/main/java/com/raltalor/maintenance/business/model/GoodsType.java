/*
 * Serializable goods group: a named type with its OrderGoods list and counters, nested in
 * GoodsResult and sent through Parcels by Java serialization.
 */
package com.raltalor.maintenance.business.model;

import java.io.Serializable;
import java.util.List;

public class GoodsType implements Serializable {
    private static final long serialVersionUID = -7099504542131914230L;

    public int                id;
    public int                chickstatus;
    public String             name;
    public List<OrderGoods>   goods;
    public int                count;
    public int                num;
    public String             search;
}
