/*
 * Lists second-level charge categories by name, one row per GoodsCateList2, sharing the item_cate
 * row layout with the first-level list and recycling rows through a tag-held view holder.
 */
package com.raltalor.maintenance.business.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.GoodsCateList2;

/**
 * 二级收费分类列表
 */
public class ChooseTwoCateListAdapter extends ListBaseAdapter<GoodsCateList2> {

	public ChooseTwoCateListAdapter(Context context, List<GoodsCateList2> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent but without attaching keeps the layout params while the
			// ListView attaches the row.
			convertView = mInflater.inflate(R.layout.item_cate, parent, false);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.item_cate_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is bound, so a recycled row shows nothing of its previous category.
		holder.mName.setText(getItem(position).name);
		return convertView;
	}

	static class ViewHolder {
		TextView mName;
	}
}
