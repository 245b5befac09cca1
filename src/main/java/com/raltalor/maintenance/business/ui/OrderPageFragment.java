/*
 * Base for the pages of an order's details. It holds the order in mOrderInfo, seeded from the
 * fragment arguments in onCreate and replaced by initViewData. Subclasses draw the order in
 * setViewData, which initViewData calls only when the view already exists.
 */
package com.raltalor.maintenance.business.ui;

import android.os.Bundle;

import com.raltalor.maintenance.business.model.OrderInfo;
import com.zongyou.library.app.BaseFragment;

/**
 * 订单详情的一页: 保存订单, 页面创建后显示
 */
public abstract class OrderPageFragment extends BaseFragment {

    protected OrderInfo mOrderInfo;

    /**
     * Generic so each subclass's newInstance returns its own type without a cast.
     */
    protected static <T extends OrderPageFragment> T withOrder(T fragment, OrderInfo orderInfo) {
        Bundle args = new Bundle();
        args.putSerializable("data", orderInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An order already set through initViewData before onCreate is kept rather than
        // overwritten by the arguments.
        if (mOrderInfo == null && getArguments() != null) {
            mOrderInfo = (OrderInfo) getArguments().getSerializable("data");
        }
    }

    /**
     * 刷新订单; 页面还未创建时先保存, 创建时再显示
     */
    public void initViewData(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
        // Updating the arguments as well means a recreated fragment comes back with the latest
        // order, not the first one.
        if (getArguments() != null) {
            getArguments().putSerializable("data", orderInfo);
        }
        if (getView() != null) {
            setViewData();
        }
    }

    protected abstract void setViewData();
}
