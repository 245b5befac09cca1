/*
 * Shows schedule dates with the date and weekday. The selected one is painted pink with white text
 * and the rest white with dark and gray text. The selection is a bare index with no range check,
 * so an index past the end highlights nothing.
 */
package com.raltalor.maintenance.business.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.TimeInfo;

/**
 * 日程的日期: 选中的一天换背景和字色
 */
public class NewScheduleDateAdapter extends ListBaseAdapter<TimeInfo> {

	/**
	 * Selected index; the first date starts selected.
	 */
	private int mLastPositon = 0;

	public NewScheduleDateAdapter(Context context, List<TimeInfo> list) {
		super(context, list);
	}

	public int getLastPositon() {
		return mLastPositon;
	}

	public void setLastPositon(int position) {
		mLastPositon = position;
		// The refresh repaints both the old and the new selected rows.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_schedule_date, parent, false);
			holder = new ViewHolder();
			holder.mLayout = convertView.findViewById(R.id.item_schedule_date_layout);
			holder.mDate = (TextView) convertView.findViewById(R.id.item_schedule_date_date);
			holder.mWeek = (TextView) convertView.findViewById(R.id.item_schedule_date_week);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TimeInfo info = getItem(position);
		holder.mDate.setText(info.date);
		// The weekday text fills the placeholder of a format string resource with info.week.
		holder.mWeek.setText(mContext.getString(R.string.adapter_week, info.week));
		if (position == mLastPositon) {
			holder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.pink));
			holder.mDate.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.mWeek.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			holder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.mDate.setTextColor(mContext.getResources().getColor(R.color.dark));
			holder.mWeek.setTextColor(mContext.getResources().getColor(R.color.gray_text));
		}
		return convertView;
	}

	static class ViewHolder {
		View mLayout;
		TextView mDate;
		TextView mWeek;
	}
}
