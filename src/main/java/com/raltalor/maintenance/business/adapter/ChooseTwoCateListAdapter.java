package com.raltalor.maintenance.business.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.GoodsCateList2;

/**
 * 二级收费分类列表
 */
public class ChooseTwoCateListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodsCateList2> mList;
	private LayoutInflater mInflater;

	public ChooseTwoCateListAdapter(Context context, List<GoodsCateList2> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public GoodsCateList2 getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.item_cate, parent, false);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.item_cate_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mName.setText(getItem(position).name);
		return convertView;
	}

	static class ViewHolder {
		TextView mName;
	}
}
