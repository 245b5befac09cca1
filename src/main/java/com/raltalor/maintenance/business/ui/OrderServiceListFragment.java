package com.raltalor.maintenance.business.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.OrderInfo;
import com.raltalor.maintenance.business.model.OrderServiceExpandInfo;
import com.zongyou.library.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情: 服务内容
 */
public class OrderServiceListFragment extends BaseFragment {

    private OrderInfo mOrderInfo;
    private ListView mListView;
    private ServiceAdapter mAdapter;

    public static OrderServiceListFragment newInstance(OrderInfo orderInfo) {
        OrderServiceListFragment fragment = new OrderServiceListFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", orderInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOrderInfo == null && getArguments() != null) {
            mOrderInfo = (OrderInfo) getArguments().getSerializable("data");
        }
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_order_service_list, container, false);
    }

    @Override
    protected void initView() {
        mListView = mViewFinder.find(R.id.lv_service);
        mListView.setEmptyView(mViewFinder.find(R.id.tv_service_empty));
        mAdapter = new ServiceAdapter();
        mListView.setAdapter(mAdapter);
        setViewData();
    }

    /**
     * 刷新订单; 页面还未创建时先保存, 创建时再显示
     */
    public void initViewData(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
        if (getArguments() != null) {
            getArguments().putSerializable("data", orderInfo);
        }
        if (getView() != null) {
            setViewData();
        }
    }

    private void setViewData() {
        if (mAdapter == null) {
            return;
        }
        List<OrderServiceExpandInfo> list = new ArrayList<OrderServiceExpandInfo>();
        if (mOrderInfo != null && mOrderInfo.orderServiceExpand != null) {
            list.addAll(mOrderInfo.orderServiceExpand);
        }
        mAdapter.setList(list);
    }

    private class ServiceAdapter extends BaseAdapter {

        private List<OrderServiceExpandInfo> mList = new ArrayList<OrderServiceExpandInfo>();

        public void setList(List<OrderServiceExpandInfo> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public OrderServiceExpandInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_service, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.item_service_name);
                holder.price = (TextView) convertView.findViewById(R.id.item_service_price);
                holder.num = (TextView) convertView.findViewById(R.id.item_service_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OrderServiceExpandInfo item = getItem(position);
            holder.name.setText(item.name);
            holder.price.setText("￥" + item.price);
            holder.num.setText("×" + item.num);
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView name;
        TextView price;
        TextView num;
    }
}
