/*
 * Supplies the order tab of the home screen by inflating its container layout. initView has
 * nothing to set up, so everything shown comes from that layout.
 */
package com.raltalor.maintenance.business.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.maintenance.business.R;
import com.zongyou.library.app.BaseFragment;

/**
 * 首页: 订单
 */
public class OrderContainerFragment extends BaseFragment {

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_order_container, container, false);
    }

    @Override
    protected void initView() {
    }
}
