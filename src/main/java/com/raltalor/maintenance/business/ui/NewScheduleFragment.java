/*
 * Shows a schedule as a five-day date strip in a GridView above an expandable list of orders,
 * grouped as the server returns them. initView builds both and calls loadData with date 0. Each
 * successful response replaces the groups in mDatas and stores the response's time list in
 * theTime. A date tap sends the timestamp at the same index in theTime, so the strip's order must
 * match that list. A tap on an order opens OrderDetailsActivity with its id, and every reload
 * expands all groups again.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.adapter.ExpandableAdapter;
import com.raltalor.maintenance.business.adapter.NewScheduleDateAdapter;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.raltalor.maintenance.business.model.OrderSL;
import com.raltalor.maintenance.business.model.OrderScheduleInfo;
import com.raltalor.maintenance.business.model.ScheduleListInfo;
import com.raltalor.maintenance.business.model.TimeInfo;
import com.raltalor.maintenance.business.model.result.ScheduleListResultInfo;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class NewScheduleFragment extends BaseFragment {

	private ExpandableListView mExLv;
	private ExpandableAdapter mListAdapter;
	/**
	 * Timestamps from the last successful response, indexed like the date strip; null until that
	 * first response, so date taps before it load nothing.
	 */
	List<Long> theTime;// 接收时间戳
	private GridView mGridView;
	private NewScheduleDateAdapter mNewScheduleDateAdapter;
	/**
	 * One inner list per server group, shared with ExpandableAdapter and rebuilt in place on each
	 * accepted response.
	 */
	private List<List<OrderScheduleInfo>> mDatas;
	ScheduleListInfo mResult;

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.new_fragment_schedule_container,container, false);
	}

	@Override
	protected void initView() {
		mGridView = mViewFinder.find(R.id.new_gv_date);
		mDatas = new ArrayList<List<OrderScheduleInfo>>();
		mExLv = mViewFinder.find(R.id.exlv);
		ViewStub emptyView = mViewFinder.find(android.R.id.empty);
		mExLv.setEmptyView(emptyView);
		mListAdapter = new ExpandableAdapter(mFragmentActivity, mDatas);
		mExLv.setAdapter(mListAdapter);
		// A null group indicator and zero-height dividers remove the default arrows and
		// separators.
		mExLv.setGroupIndicator(null);
		mExLv.setDivider(null);
		mExLv.setDividerHeight(0);
		mExLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The order at that group and child supplies the id sent as "orderId".
				OrderScheduleInfo scheduleInfo = mListAdapter.getChild(
						groupPosition, childPosition);

				Intent intent = new Intent(getActivity(),
						OrderDetailsActivity.class);
				intent.putExtra("orderId", scheduleInfo.id);
				startActivity(intent);
				// Returning true marks the click as handled.
				return true;
			}
		});
		// 设置组列表默认全部展开
		setGridViewDefault();
		initGridView(getDays());
		// The first load sends date 0 because no timestamps have come back yet; later loads use
		// values from theTime.
		loadData(0);
	}

	private void setGridViewDefault() {
		// Expands every group the adapter reports; three groups expand 0, 1 and 2.
		int groupCount = mListAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mExLv.expandGroup(i);
		}
	}

	public void loadData(long time) {
		if (!NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
			ToastUtils.show(mFragmentActivity, R.string.msg_error_network);
		} else {
			CustomDialogFragment.show(getFragmentManager(),
					R.string.msg_loading, NewScheduleFragment.class.getName());
			HashMap<String, String> data = new HashMap<String, String>();
			// The timestamp goes out as its decimal string under "date".
			data.put("date", String.valueOf(time));
			ApiUtils.post(mFragmentActivity, "https://api.repair.example/staff/v1/order.wapsorderlists", data,
					ScheduleListResultInfo.class,
					new Response.Listener<ScheduleListResultInfo>() {
						@Override
						public void onResponse(ScheduleListResultInfo response) {
							if (O2OUtils.checkResponse(mFragmentActivity,
									response) && response.data != null) {
								mResult = response.data;
								theTime = response.data.time;
								// mDatas is cleared only for an accepted response with data; on
								// rejection the old groups stay.
								mDatas.clear();
								if (!ArraysUtils.isEmpty(mResult.list)) {
									// Each server group becomes one inner list; a group with empty
									// or null data still adds an empty list, keeping group indexes
									// aligned with mResult.list.
									for (OrderSL item : mResult.list) {
										List<OrderScheduleInfo> child = new ArrayList<OrderScheduleInfo>();
										if (!ArraysUtils.isEmpty(item.data)) {
											child.addAll(item.data);
										}
										mDatas.add(child);
									}
								}
							}
							// This toast depends only on a missing data or list, separately from
							// checkResponse.
							if(response.data == null || response.data.list == null){
								ToastUtils.show(mFragmentActivity,R.string.msg_error);
							}
							// The adapter is notified before expanding, so the list view already
							// has the new groups when setGridViewDefault expands them.
							mListAdapter.notifyDataSetChanged();
							setGridViewDefault();
							CustomDialogFragment.dismissDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CustomDialogFragment.dismissDialog();
							ToastUtils.show(mFragmentActivity, R.string.msg_error);
						}
						
					});
		}
	}

	private void initGridView(List<TimeInfo> times) {
		// 设置日期
		if (mNewScheduleDateAdapter == null) {
			mNewScheduleDateAdapter = new NewScheduleDateAdapter(mFragmentActivity,times);
			mGridView.setAdapter(mNewScheduleDateAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping the date that is already selected does nothing.
					if (mNewScheduleDateAdapter.getLastPositon() != position) {
						try {
							// The highlight moves before the bounds check, so with only three
							// timestamps a tap on the fifth cell (position 4) selects it but sends
							// no request.
							mNewScheduleDateAdapter.setLastPositon(position);
							if (!ArraysUtils.isEmpty(theTime)&& theTime.size() > position) {
								loadData(theTime.get(position));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// The first cell starts selected.
			mNewScheduleDateAdapter.setLastPositon(0);
		}
	}

	private List<TimeInfo> getDays() {
		// Starts from now in GMT+8 and adds one day per step, giving today and the next four days;
		// month ends roll over, so January 31 is followed by February 1.
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		List<TimeInfo> times = new ArrayList<TimeInfo>();

		times.add(getTimeInfo(c));
		c.add(Calendar.DAY_OF_MONTH, 1);
		times.add(getTimeInfo(c));
		c.add(Calendar.DAY_OF_MONTH, 1);
		times.add(getTimeInfo(c));
		c.add(Calendar.DAY_OF_MONTH, 1);
		times.add(getTimeInfo(c));
		c.add(Calendar.DAY_OF_MONTH, 1);
		times.add(getTimeInfo(c));
		return times;
	}

	private TimeInfo getTimeInfo(Calendar c) {
		TimeInfo timeInfo = new TimeInfo();
		// MONTH is zero-based, so March (2) becomes "3月"; the day of month is used as is.
		timeInfo.date = String.valueOf(c.get(Calendar.MONTH) + 1) + "月"
				+ c.get(Calendar.DAY_OF_MONTH) + "日";
		timeInfo.week = getWeek(c.get(Calendar.DAY_OF_WEEK));
		return timeInfo;
	}

	/**
	 * 获得选中日期的时间戳
	 */
	private long getTimes(int after) {
		// Stays 0 if parsing fails.
		long time = 0;
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// Builds an unpadded "year-month-day 00:00:00" string from GMT+8 fields with after added
		// to the day; the c.add below runs after the fields are read and does not change the
		// result.
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH) + after);// 获得日
		c.add(Calendar.DAY_OF_MONTH, 1);
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("-").append(month).append("-").append(day)
				.append(" 00:00:00");
		String date = sb.toString();
		// The format parses in the device's default time zone and is lenient by default, so a day
		// past the month's end, such as 30 plus 3 in a 30-day month, rolls into the next month's
		// third day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Divides by 1000 to give seconds.
			time = sdf.parse(date).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	private String getWeek(int dayOfWeek) {
		String week = "";
		// Maps Calendar's day-of-week constant to a one-character weekday label; Saturday and any
		// unexpected value fall to default.
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			week = "日";
			break;
		case Calendar.MONDAY:
			week = "一";
			break;
		case Calendar.TUESDAY:
			week = "二";
			break;
		case Calendar.WEDNESDAY:
			week = "三";
			break;
		case Calendar.THURSDAY:
			week = "四";
			break;
		case Calendar.FRIDAY:
			week = "五";
			break;
		default:
			week = "六";
			break;
		}
		return week;
	}
}
