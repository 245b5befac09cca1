/*
 * Serializable type with no fields of its own.
 */
package com.raltalor.maintenance.business.model;

import java.io.Serializable;

/**
 * 商品类型
 */
public class GoodsCate implements Serializable {
    private static final long serialVersionUID = 1L;
}
