/*
 * Shows messages with a checkbox that marks each one for deletion, the title and the send time.
 * Tapping the checkbox writes its state into the bound MessageInfo's isChecked, and getView sets
 * the box from that field on each bind, so checks survive row recycling.
 */
package com.raltalor.maintenance.business.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.MessageInfo;
import com.zongyou.library.util.DateUtil;

/**
 * 消息列表: 选中删除的勾选框、标题、发送时间
 */
public class MessageAdapter extends ListBaseAdapter<MessageInfo> {

	public MessageAdapter(Context context, List<MessageInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message, parent, false);
			holder = new ViewHolder();
			holder.mCheck = (CheckBox) convertView.findViewById(R.id.item_message_check);
			holder.mTitle = (TextView) convertView.findViewById(R.id.item_message_title);
			holder.mDate = (TextView) convertView.findViewById(R.id.item_message_date);
			holder.mCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message comes from the tag, which getView resets on each bind, so a
					// recycled row updates the message it now shows.
					Object tag = v.getTag();
					if (tag instanceof MessageInfo) {
						((MessageInfo) tag).isChecked = ((CheckBox) v).isChecked();
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = getItem(position);
		holder.mCheck.setTag(info);
		// Without this, a recycled row would keep the previous message's check state.
		holder.mCheck.setChecked(info.isChecked);
		holder.mTitle.setText(info.title);
		// sendTime is in seconds, so it is scaled to milliseconds and shown as the date with hours
		// and minutes.
		holder.mDate.setText(DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", info.sendTime * 1000));
		return convertView;
	}

	static class ViewHolder {
		CheckBox mCheck;
		TextView mTitle;
		TextView mDate;
	}
}
