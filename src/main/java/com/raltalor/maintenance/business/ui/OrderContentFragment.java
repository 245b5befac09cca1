/*
 * Shows the confirmation page of an order's details: customer, status, service time, contact,
 * code, remark, price type and total. The order arrives through withOrder or initViewData from
 * OrderPageFragment. setViewData fills the views once initView has found them. Tapping the phone
 * number starts a dial. Tapping the address opens the system map at the order's point, filling in
 * the point's address from the order when it is blank.
 */
package com.raltalor.maintenance.business.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.OrderInfo;
import com.raltalor.maintenance.business.model.PointInfo;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.app.IntentUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.ToastUtils;

/**
 * 订单详情: 订单确认
 */
public class OrderContentFragment extends OrderPageFragment implements View.OnClickListener {

    private TextView detail_username;
    private TextView detail_status;
    private TextView detail_date;
    private TextView detail_deal_mobile;
    private TextView detail_deal_address;
    private TextView detail_code;
    private TextView detail_buyRemark;
    private TextView detail_price_type;
    private TextView detail_price_text;

    /**
     * The order is stored in the fragment arguments, where OrderPageFragment.onCreate reads it
     * back, so it survives recreation.
     */
    public static OrderContentFragment newInstance(OrderInfo orderInfo) {
        return withOrder(new OrderContentFragment(), orderInfo);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_order_content, container, false);
    }

    @Override
    protected void initView() {
        detail_username = mViewFinder.find(R.id.detail_username);
        detail_status = mViewFinder.find(R.id.detail_status);
        detail_date = mViewFinder.find(R.id.detail_date);
        detail_deal_mobile = mViewFinder.find(R.id.detail_deal_mobile);
        detail_deal_address = mViewFinder.find(R.id.detail_deal_address);
        detail_code = mViewFinder.find(R.id.detail_code);
        detail_buyRemark = mViewFinder.find(R.id.detail_buyRemark);
        detail_price_type = mViewFinder.find(R.id.detail_price_type);
        detail_price_text = mViewFinder.find(R.id.detail_price_text);

        detail_deal_mobile.setOnClickListener(this);
        detail_deal_address.setOnClickListener(this);
        // Called here because initViewData may have stored an order before the views existed.
        setViewData();
    }

    @Override
    protected void setViewData() {
        // Covers both orders of events: an order set before initView, and initView running before
        // any order arrives. Checking detail_username alone is enough because initView assigns all
        // the views together.
        if (mOrderInfo == null || detail_username == null) {
            return;
        }
        detail_username.setText(mOrderInfo.username);
        detail_status.setText(mOrderInfo.statusName);
        // serviceTime is multiplied by 1000 before formatting, turning seconds into milliseconds;
        // 1,500,000,000 becomes 1,500,000,000,000.
        detail_date.setText(DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.serviceTime * 1000));
        detail_deal_mobile.setText(mOrderInfo.mobile);
        detail_deal_address.setText(mOrderInfo.address);
        detail_code.setText(mOrderInfo.code);
        detail_buyRemark.setText(mOrderInfo.buyRemark);
        // Price type 0 gets the system label and 1 the self-priced label. Any other value clears
        // the text so no label from an earlier order stays.
        switch (mOrderInfo.priceType) {
        case 0:
            detail_price_type.setText(R.string.screens_price_type_system);
            break;
        case 1:
            detail_price_type.setText(R.string.screens_price_type_self);
            break;
        default:
            detail_price_type.setText("");
            break;
        }
        // The total is appended to the yen sign with no formatting, so whatever totalPrice prints
        // as is shown.
        detail_price_text.setText("￥" + mOrderInfo.totalPrice);
    }

    @Override
    public void onClick(View v) {
        if (mOrderInfo == null) {
            return;
        }
        switch (v.getId()) {
//		电话
        case R.id.detail_deal_mobile:
            // No dial is tried for an empty number. Any exception from starting the dialer is
            // printed and otherwise ignored.
            if (!TextUtils.isEmpty(mOrderInfo.mobile)) {
                try {
                    IntentUtils.dial(mFragmentActivity, mOrderInfo.mobile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

//		地址
        case R.id.detail_deal_address:
            try {
                // A null mapPoint throws here and lands in the catch below, which shows the
                // map-info error toast. The same toast covers a failure to open a map app.
                PointInfo mapPoint = mOrderInfo.mapPoint;
                if (TextUtils.isEmpty(mapPoint.address)) {
                    // This writes into the order's own point object, so the fallback address stays
                    // on mOrderInfo afterwards.
                    mapPoint.address = mOrderInfo.address;
                }
                O2OUtils.openSysMap(mFragmentActivity, mapPoint);
            } catch (Exception e) {
                ToastUtils.show(mFragmentActivity, getResources().getString(R.string.err_map_info));
            }
            break;
        }
    }
}
