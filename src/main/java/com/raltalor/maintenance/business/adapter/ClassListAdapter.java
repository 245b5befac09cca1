/*
 * Lists goods types, highlighting the selected one and showing a badge with each type's num when
 * it is above zero. The selection is kept in mChildPosition and is also written into each
 * GoodsType's chickstatus by markChecked, so both setters update the two together before
 * refreshing.
 */
package com.raltalor.maintenance.business.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.GoodsType;

/**
 * 商品类型列表: 选中的类型高亮, 已选件数显示在角标上
 */
public class ClassListAdapter extends ListBaseAdapter<GoodsType> {

	/**
	 * Index of the selected type; the first row starts selected.
	 */
	private int mChildPosition = 0;

	public ClassListAdapter(Context context, List<GoodsType> list) {
		super(context, list);
	}

	/**
	 * 选中一个类型
	 */
	public void setCheckedType(int position) {
		mChildPosition = position;
		markChecked();
		notifyDataSetChanged();
	}

	public int getChildPosition() {
		return mChildPosition;
	}

	/**
	 * 把新的类型放进本适配器的列表(同一个列表对象, 调用方还持有它), 并选中position
	 */
	public void setList(List<GoodsType> list, int position) {
		// When the caller passes the adapter's own list, clearing it first would wipe the new
		// data, so the copy is skipped.
		if (list != mList) {
			mList.clear();
			// A null list leaves the adapter empty instead of setting mList to null.
			if (list != null) {
				mList.addAll(list);
			}
		}
		mChildPosition = position;
		markChecked();
		notifyDataSetChanged();
	}

	private void markChecked() {
		if (mList == null) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			GoodsType type = mList.get(i);
			if (type != null) {
				// Only the type at mChildPosition gets 1; if the position is out of range, every
				// type gets 0.
				type.chickstatus = i == mChildPosition ? 1 : 0;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_class, parent, false);
			holder = new ViewHolder();
			holder.mLayout = convertView.findViewById(R.id.item_class_layout);
			holder.mName = (TextView) convertView.findViewById(R.id.item_class_name);
			holder.mNum = (TextView) convertView.findViewById(R.id.item_class_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsType info = getItem(position);
		holder.mName.setText(info.name);
		if (info.num > 0) {
			holder.mNum.setVisibility(View.VISIBLE);
			holder.mNum.setText(String.valueOf(info.num));
		} else {
			holder.mNum.setVisibility(View.GONE);
		}
		// Highlighting compares the row with mChildPosition, not with chickstatus.
		if (position == mChildPosition) {
			holder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.mName.setTextColor(mContext.getResources().getColor(R.color.pink));
		} else {
			holder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.background));
			holder.mName.setTextColor(mContext.getResources().getColor(R.color.dark));
		}
		return convertView;
	}

	static class ViewHolder {
		View mLayout;
		TextView mName;
		TextView mNum;
	}
}
