/*
 * Backs an expandable list of schedule orders where each group is a list of OrderScheduleInfo.
 * Group headers show only the child count, and each child row shows time, customer, address,
 * status and order code. The nested list is held by reference, so its owner can change it and call
 * notifyDataSetChanged. Group and child ids are plain positions and are declared unstable.
 */
package com.raltalor.maintenance.business.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.OrderScheduleInfo;
import com.zongyou.library.util.DateUtil;

/**
 * 日程订单: 每组一段时间的订单, 组头显示订单数
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<List<OrderScheduleInfo>> mList;
	private LayoutInflater mInflater;

	public ExpandableAdapter(Context context, List<List<OrderScheduleInfo>> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// A null outer list shows no groups.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<OrderScheduleInfo> group = getGroup(groupPosition);
		// A null group counts as zero children, so its header shows an order count of 0.
		return group == null ? 0 : group.size();
	}

	@Override
	public List<OrderScheduleInfo> getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public OrderScheduleInfo getChild(int groupPosition, int childPosition) {
		// Indexes both levels directly, so both positions must be within range.
		return mList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_schedule_group, parent, false);
			holder = new GroupHolder();
			holder.mCount = (TextView) convertView.findViewById(R.id.item_schedule_group_count);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The header text is the child count put into a format string resource; a group of 4
		// orders fills its placeholder with 4.
		holder.mCount.setText(mContext.getString(R.string.adapter_order_count, getChildrenCount(groupPosition)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_schedule_child, parent, false);
			holder = new ChildHolder();
			holder.mTime = (TextView) convertView.findViewById(R.id.item_schedule_child_time);
			holder.mUsername = (TextView) convertView.findViewById(R.id.item_schedule_child_username);
			holder.mAddress = (TextView) convertView.findViewById(R.id.item_schedule_child_address);
			holder.mStatus = (TextView) convertView.findViewById(R.id.item_schedule_child_status);
			holder.mCode = (TextView) convertView.findViewById(R.id.item_schedule_child_code);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		OrderScheduleInfo info = getChild(groupPosition, childPosition);
		// serviceTime is in seconds and is multiplied by 1000 into milliseconds in long arithmetic
		// before being formatted as hours and minutes; for example, 1500000000 seconds becomes
		// 1500000000000.
		holder.mTime.setText(DateUtil.UTC2GMT("HH:mm", info.serviceTime * 1000));
		holder.mUsername.setText(info.username);
		holder.mAddress.setText(info.address);
		holder.mStatus.setText(info.statusName);
		holder.mCode.setText(info.code);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets clicks on child rows reach the list's child click listener.
		return true;
	}

	static class GroupHolder {
		TextView mCount;
	}

	static class ChildHolder {
		TextView mTime;
		TextView mUsername;
		TextView mAddress;
		TextView mStatus;
		TextView mCode;
	}
}
