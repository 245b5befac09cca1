/*
 * Lists the services of an order, each with name, price and quantity, and shows an empty view when
 * there are none. setViewData copies the order's orderServiceExpand into mItems, the same list the
 * adapter was built over, and then notifies the adapter.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.adapter.ListBaseAdapter;
import com.raltalor.maintenance.business.model.OrderInfo;
import com.raltalor.maintenance.business.model.OrderServiceExpandInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情: 服务内容
 */
public class OrderServiceListFragment extends OrderPageFragment {

    /**
     * Final and shared with the adapter, so refreshes must change its contents in place rather
     * than assign a new list.
     */
    private final List<OrderServiceExpandInfo> mItems = new ArrayList<OrderServiceExpandInfo>();
    private ServiceAdapter mAdapter;

    public static OrderServiceListFragment newInstance(OrderInfo orderInfo) {
        return withOrder(new OrderServiceListFragment(), orderInfo);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_order_service_list, container, false);
    }

    @Override
    protected void initView() {
        ListView listView = mViewFinder.find(R.id.lv_service);
        listView.setEmptyView(mViewFinder.find(R.id.tv_service_empty));
        mAdapter = new ServiceAdapter(mFragmentActivity, mItems);
        listView.setAdapter(mAdapter);
        // Fills the list with any order that arrived before the view existed.
        setViewData();
    }

    @Override
    protected void setViewData() {
        // Clearing first keeps an earlier order's services from lingering. A null order or service
        // list leaves mItems empty, which makes the list show tv_service_empty.
        mItems.clear();
        if (mOrderInfo != null && mOrderInfo.orderServiceExpand != null) {
            mItems.addAll(mOrderInfo.orderServiceExpand);
        }
        mAdapter.notifyDataSetChanged();
    }

    private static class ServiceAdapter extends ListBaseAdapter<OrderServiceExpandInfo> {

        ServiceAdapter(Context context, List<OrderServiceExpandInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused. All three texts are set below, so a recycled
            // row keeps no old values.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_order_service, parent, false);
            }
            OrderServiceExpandInfo item = getItem(position);
            ((TextView) convertView.findViewById(R.id.item_service_name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.item_service_price)).setText("￥" + item.price);
            ((TextView) convertView.findViewById(R.id.item_service_num)).setText("×" + item.num);
            return convertView;
        }
    }
}
