/*
 * Builds the "more" page: initView fills the header and balance panel from the LocalUserInfo
 * stored in preferences, and each onResume refreshes the balance from staff.get and the
 * unread-message dot from msg.get. onClick routes row taps to their activities and, for logout,
 * opens a confirmation popup built by initPop. initDatas and the staff.get listener write the same
 * three balance views under the same seller.type rule, so a change to that display belongs in
 * both. The callbacks use mPoint and mBalanceShow, which are assigned in initView.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.ConfigInfo;
import com.raltalor.maintenance.business.model.LocalUserInfo;
import com.raltalor.maintenance.business.model.StaffInfo;
import com.raltalor.maintenance.business.model.StaffInfoResult;
import com.raltalor.maintenance.business.model.result.AnnoucementResults;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.HashMap;

/**
 * 更多fragment
 */
public class MoreFragment extends BaseFragment implements
		View.OnClickListener {
	private final int REQUEST_EDIT_USER = 0x203;

	private Button mOk,mCancel;
	private PopupWindow popupWindow;
	/**
	 * mBalanceShow is not given a click listener; the balance code only shows or hides it.
	 */
	private LinearLayout mAskForLeave, mServiceTime, mMessage, mAboutUs,
			mBalanceShow, mSuggestions, mEditUser;
	/**
	 * Unread-message dot, hidden when msg.get reports a num of 0.
	 */
	private ImageView mPoint;
	private Button mLogout;

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_more, container, false);
	}

	/**
	 * 绑定控件
	 */
	@Override
	protected void initView() {
		mPoint = mViewFinder.find(R.id.the_point);// 消息红点
		mLogout = mViewFinder.find(R.id.new_more_logout);	//退出
		mLogout.setOnClickListener(this);
		mAboutUs = mViewFinder.find(R.id.about_us);	//关于我们
		mAboutUs.setOnClickListener(this);
		mBalanceShow = mViewFinder.find(R.id.balance_show);
		mMessage = mViewFinder.find(R.id.message);	//消息
		mMessage.setOnClickListener(this);
		mSuggestions = mViewFinder.find(R.id.suggestions);	//投诉建议
		mSuggestions.setOnClickListener(this);
		mAskForLeave = mViewFinder.find(R.id.ask_for_leave);	//请假
		mAskForLeave.setOnClickListener(this);
		mServiceTime = mViewFinder.find(R.id.service_time);	//服务时间
		mServiceTime.setOnClickListener(this);
		// The stored LocalUserInfo is dereferenced directly, so a logged-in user must have been
		// saved before this page is shown.
		LocalUserInfo user = PreferenceUtils.getObject(getActivity(),
				LocalUserInfo.class);
		initDatas(user.staff);
	}

	private void initDatas(StaffInfo info) {
		NetworkImageView iv = mViewFinder.find(R.id.newheadportrait);
		// A null staff leaves the header and balance views as the layout defines them.
		if (info != null) {
			iv.setImageUrl(info.avatar, RequestManager.getImageLoader());
			TextView nameView = mViewFinder.find(R.id.new_more_user_name);
			nameView.setText(info.name);
			TextView phoneView = mViewFinder.find(R.id.new_more_user_phone);
			phoneView.setText(info.mobile);

			// Only seller type 1 shows the balance panel, with total, withdrawable and frozen
			// money each turned into text by string concatenation.
			if (info.seller.type == 1) {
				mBalanceShow.setVisibility(View.VISIBLE);
				TextView accountBalanceView = mViewFinder
						.find(R.id.tv_account_balance);
				// 账户余额
				accountBalanceView.setText(info.seller.extend.totalMoney + "");
				TextView withdrawView = mViewFinder
						.find(R.id.tv_withdraw_cash_balance);
				// 可提现余额
				withdrawView.setText(info.seller.extend.withdrawMoney + "");
				TextView freezeView = mViewFinder.find(R.id.tv_freeze_balance);
				// 冻结余额
				freezeView.setText(info.seller.extend.frozenMoney + "");
			} else {
				// Any other type hides the whole panel with GONE, so it takes no space.
				mBalanceShow.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 获得账户余额
	 */
	private void getBalance() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The staff is identified by the id in the stored LocalUserInfo, sent as a string.
		map.put("id", PreferenceUtils.getObject(mFragmentActivity, LocalUserInfo.class).staff.id + "");
		ApiUtils.post(mFragmentActivity, "https://api.repair.example/staff/v1/staff.get", map, StaffInfoResult.class,
				new Response.Listener<StaffInfoResult>() {
				
			@Override
			public void onResponse(StaffInfoResult response) {
				// On a rejected response or missing data the views keep what initDatas or the
				// previous refresh set.
				if (O2OUtils.checkResponse(mFragmentActivity, response) && response.data != null) {
					StaffInfo staff = response.data;
					if (staff.seller.type == 1) {
						mBalanceShow.setVisibility(View.VISIBLE);
						TextView accountBalanceView = mViewFinder
								.find(R.id.tv_account_balance);
						// 账户余额
						accountBalanceView.setText(staff.seller.extend.totalMoney + "");
						TextView withdrawView = mViewFinder
								.find(R.id.tv_withdraw_cash_balance);
						// 可提现余额
						withdrawView.setText(staff.seller.extend.withdrawMoney + "");
						TextView freezeView = mViewFinder
								.find(R.id.tv_freeze_balance);
						// 冻结余额
						freezeView.setText(staff.seller.extend.frozenMoney + "");
					} else {
						mBalanceShow.setVisibility(View.GONE);
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Request errors only show a generic toast; the displayed balance stays as it was.
				ToastUtils.show(mFragmentActivity, R.string.msg_error);
			}
		});
	}

	/**
	 * http请求
	 */
	public void onResume() {
		super.onResume();
		// Both requests run on every resume, so the balance and dot are refreshed after returning
		// from screens opened here, such as MessgaeActivity.
		getBalance();
		getMessageIsUnread();
	}
	
	/**
	 * 获取消息是否有未读
	 */
	private void getMessageIsUnread(){
		// Sent with an empty parameter map.
		HashMap<String, String> data = new HashMap<String, String>();
		ApiUtils.post(mFragmentActivity, "https://api.repair.example/staff/v1/msg.get", data,
				AnnoucementResults.class,
				new Response.Listener<AnnoucementResults>() {					
					@Override
					public void onResponse(AnnoucementResults response) {
						if (O2OUtils.checkResponse(mFragmentActivity, response)&& response.data != null) {
							// Any non-zero count shows the dot; num 3 makes it visible, num 0
							// hides it.
							if (response.data.num == 0) {
								mPoint.setVisibility(View.GONE);
							} else {
								mPoint.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(mFragmentActivity, R.string.msg_error);
					}
				});
	}
	
	private void initPop(){
		// The popup content comes from item_pop_logout; a separate copy of fragment_more is
		// inflated only to serve as the anchor for showAtLocation.
		View convertView = LayoutInflater.from(mFragmentActivity).inflate(R.layout.item_pop_logout, null);
		View parent = LayoutInflater.from(mFragmentActivity).inflate(R.layout.fragment_more, null);
		convertView.setBackgroundResource(R.drawable.style_edt_boder);
		WindowManager wm = (WindowManager) mFragmentActivity.getSystemService(Context.WINDOW_SERVICE);
		// Width is two-thirds of the display width, divided before multiplying: a 1080-pixel
		// display gives 1080 / 3 * 2 = 720, and the height is half of that, 360.
		int width = wm.getDefaultDisplay().getWidth()/3*2;
		int height = width/2;
		// The last argument makes the popup focusable, so it takes input while shown.
		popupWindow = new PopupWindow(convertView, width, height, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.DISPLAY_CLIP_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0); 
		// The buttons are looked up after the popup is shown; each logout tap creates a new popup
		// and new listeners.
		mOk = (Button)convertView.findViewById(R.id.sure);
		mCancel = (Button)convertView.findViewById(R.id.cancel);
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming dismisses the popup, shows the logout toast, starts the login screen
				// through O2OUtils.redirectLogin and then finishes the host activity.
				popupWindow.dismiss();
				ToastUtils.show(mFragmentActivity, R.string.msg_success_logout);
				O2OUtils.redirectLogin(getActivity());
				getActivity().finish();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ids without a case fall to default and do nothing.
		switch (v.getId()) {
		case R.id.ask_for_leave:	//请假
			startActivity(new Intent(mFragmentActivity, LeaveTimeActivity.class));
			break;
		case R.id.service_time:		//服务时间
			startActivity(new Intent(mFragmentActivity, TimeListActivity.class));
			break;
		case R.id.suggestions:		//建议
			startActivity(new Intent(mFragmentActivity, SuggestionsActivity.class));
			break;
		case R.id.message:			//消息
			startActivity(new Intent(mFragmentActivity, MessgaeActivity.class));
			break;
		case R.id.about_us:		//关于我们
			Intent intent = new Intent(mFragmentActivity, WebViewActivity.class);
			// The about-page URL comes from the ConfigInfo stored in preferences and is passed to
			// WebViewActivity under the "url" extra.
			intent.putExtra("url", PreferenceUtils.getObject(mFragmentActivity, ConfigInfo.class).aboutUrl);
			startActivity(intent);
			break;
		case R.id.new_more_logout:
			// Logout is not immediate; it only opens the confirmation popup.
			initPop();
			break;
		default:
			break;
		}
	}
}
