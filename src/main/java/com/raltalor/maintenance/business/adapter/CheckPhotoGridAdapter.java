/*
 * Renders one grid cell per order service item on the inspection photo screen, showing the item
 * name, a checked marker and how many local photos it holds. Cells are recycled through a view
 * holder kept in the view's tag, so each bind only sets text and visibility.
 */
package com.raltalor.maintenance.business.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.OrderServiceExpandInfo;

/**
 * 检验拍照: 服务项目名称、是否已检验、本地照片张数
 */
public class CheckPhotoGridAdapter extends ListBaseAdapter<OrderServiceExpandInfo> {

    public CheckPhotoGridAdapter(Context context, List<OrderServiceExpandInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_check_photo, parent, false);
            holder = new ViewHolder();
            holder.mName = (TextView) convertView.findViewById(R.id.item_check_photo_name);
            holder.mChecked = (TextView) convertView.findViewById(R.id.item_check_photo_checked);
            holder.mCount = (TextView) convertView.findViewById(R.id.item_check_photo_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderServiceExpandInfo info = getItem(position);
        holder.mName.setText(info.name);
        // The marker is removed from layout with GONE, not just hidden, when the item is not
        // checked.
        holder.mChecked.setVisibility(info.isChecked ? View.VISIBLE : View.GONE);
        // A null localImages list counts as zero photos, so an item with no photos taken yet shows
        // 0.
        int count = info.localImages == null ? 0 : info.localImages.size();
        // The count fills the placeholder of a format string resource; for example, 3 local photos
        // puts 3 into the text.
        holder.mCount.setText(mContext.getString(R.string.adapter_photo_count, count));
        return convertView;
    }

    static class ViewHolder {
        TextView mName;
        TextView mChecked;
        TextView mCount;
    }
}
