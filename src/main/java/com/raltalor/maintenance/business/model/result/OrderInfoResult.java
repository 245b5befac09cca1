/*
 * Response that carries a single order along with the shared code and msg.
 */
package com.raltalor.maintenance.business.model.result;

import com.raltalor.maintenance.business.model.OrderInfo;

public class OrderInfoResult extends BaseResult {
    public OrderInfo data;
}
