/*
 * Shows goods rows with a name, a price and a quantity stepper. The plus and minus buttons change
 * the quantity on the OrderGoods in place, refresh the list and then report the change through
 * GoodsCountLitener. Each button's tag is rebound to the row's current item on every getView, so
 * the click handlers, created once per new row, act on whichever item the recycled row now shows.
 */
package com.raltalor.maintenance.business.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.OrderGoods;

/**
 * 商品列表: 名称、价格、加减数量
 */
public class ClassGoodsListAdapter extends ListBaseAdapter<OrderGoods> {

	/**
	 * 数量加减后的回调
	 */
	public interface GoodsCountLitener {
		void addgoodscount(OrderGoods info);

		void deletegoodscount(OrderGoods info);
	}

	/**
	 * Optional; when it is null, quantity changes still apply but no one is told.
	 */
	private GoodsCountLitener mListener;

	public ClassGoodsListAdapter(Context context, List<OrderGoods> list) {
		super(context, list);
	}

	public void setGoodsCountLitener(GoodsCountLitener l) {
		mListener = l;
	}

	/**
	 * 换成另一个商品列表(不复制进旧列表)
	 */
	public void setList(List<OrderGoods> list) {
		// The adapter now holds the caller's list object itself, so the caller's later changes to
		// it show after the next refresh.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_class_goods, parent, false);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.item_class_goods_name);
			holder.mPrice = (TextView) convertView.findViewById(R.id.item_class_goods_price);
			holder.mMinus = (Button) convertView.findViewById(R.id.item_class_goods_minus);
			holder.mNum = (TextView) convertView.findViewById(R.id.item_class_goods_num);
			holder.mPlus = (Button) convertView.findViewById(R.id.item_class_goods_plus);
			holder.mMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is read from the tag instead of a captured position, because the
					// row may have been recycled for another item.
					Object tag = v.getTag();
					if (tag instanceof OrderGoods) {
						OrderGoods info = (OrderGoods) tag;
						// The quantity never goes below zero; a click at 0 changes nothing and
						// sends no callback.
						if (info.num > 0) {
							info.num--;
							notifyDataSetChanged();
							if (mListener != null) {
								mListener.deletegoodscount(info);
							}
						}
					}
				}
			});
			holder.mPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag instanceof OrderGoods) {
						OrderGoods info = (OrderGoods) tag;
						info.num++;
						notifyDataSetChanged();
						if (mListener != null) {
							mListener.addgoodscount(info);
						}
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderGoods info = getItem(position);
		holder.mMinus.setTag(info);
		holder.mPlus.setTag(info);
		holder.mName.setText(info.name);
		// The price is prefixed with the yuan sign and printed with Java's default double text, so
		// 12.5 shows as ￥12.5.
		holder.mPrice.setText("￥" + info.price);
		holder.mNum.setText(String.valueOf(info.num));
		// At zero the minus button and count are hidden, so a fresh row shows only plus; one plus
		// click makes num 1 and both appear.
		int visible = info.num > 0 ? View.VISIBLE : View.GONE;
		holder.mMinus.setVisibility(visible);
		holder.mNum.setVisibility(visible);
		return convertView;
	}

	static class ViewHolder {
		TextView mName;
		TextView mPrice;
		Button mMinus;
		TextView mNum;
		Button mPlus;
	}
}
