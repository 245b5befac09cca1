/*
 * Loads an order by the "orderId" intent extra and lets staff switch between two hand-toggled
 * sections, dial the order's phone number, open its location in a map app, start or receive
 * service, refuse service, and send a reply text returned by another screen. Each of the four
 * server calls posts the intent's orderId; on a checked response with non-null data, it stores the
 * returned order in orderInfo and calls setViewData. The phone and map handlers read whatever
 * orderInfo the last response stored. TimeCount drives a countdown shown on the start-service
 * label.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.raltalor.maintenance.business.model.OrderInfo;
import com.raltalor.maintenance.business.model.PointInfo;
import com.raltalor.maintenance.business.model.result.OrderInfoResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.app.IntentUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.HashMap;

public class OrderDetailsOldActivity extends BaseActivity implements View.OnClickListener,BaseActivity.TitleListener{

	private TextView start_service;//开始服务
	private RelativeLayout order_confirmation;//订单确认
	private TextView order_confirmation_text;
	private ImageView order_confirmation_image;
	private RelativeLayout service_content;//服务内容
	private RelativeLayout service_content_layout;
	private LinearLayout order_confirmation_layout;
	private TextView service_content_text;
	private ImageView service_content_image;
	private TextView text_detail;
	private TextView cancel_service;
	private TextView detail_username;
	private TextView detail_status;
	private TextView detail_date;
	private TextView detail_mobile;
	private TextView detail_deal_mobile;
	private TextView detail_address_text;
	private TextView detail_deal_address;
	private TextView detail_code;
	private TextView detail_buyRemark;
	private TextView detail_price_type;
	private TextView detail_price_text;
	/**
	 * Null until a request succeeds; replaced by every successful response.
	 */
	private OrderInfo orderInfo;
	/**
	 * Defaults to 0 when the extra is missing; every request sends this value rather than
	 * orderInfo's id.
	 */
	private int orderId = 0;
	/**
	 * Sent as the "id" parameter of the rating reply.
	 */
	private int orderRateId;
	/**
	 * Countdown started by downTimer.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getIntExtra("orderId", 0);
		initView();
		loadData();
		
		setTitleListener(this);
	}

	/**
	 * Binds the views and registers this activity as the click listener for six of them; onClick
	 * dispatches on the view id.
	 */
	private void initView() {
		setContentView(R.layout.order_details_layout);
		order_confirmation=(RelativeLayout)findViewById(R.id.order_confirmation);
		order_confirmation_layout=(LinearLayout)findViewById(R.id.order_confirmation_layout);
		
		service_content=(RelativeLayout)findViewById(R.id.service_content);
		service_content_layout=(RelativeLayout)findViewById(R.id.service_content_layout);
		
		service_content_image=(ImageView)findViewById(R.id.service_content_image);
		order_confirmation_image=(ImageView)findViewById(R.id.order_confirmation_image);
		
		order_confirmation_text=(TextView)findViewById(R.id.order_confirmation_text);
		service_content_text=(TextView)findViewById(R.id.service_content_text);
		start_service=(TextView)findViewById(R.id.start_service);
		text_detail=(TextView)findViewById(R.id.text_detail);
		cancel_service=(TextView)findViewById(R.id.cancel_service);
		detail_username=(TextView)findViewById(R.id.detail_username);
		detail_status=(TextView)findViewById(R.id.detail_status);
		detail_date=(TextView)findViewById(R.id.detail_date);
		detail_mobile=(TextView)findViewById(R.id.detail_mobile);
		detail_deal_mobile=(TextView)findViewById(R.id.detail_deal_mobile);
		detail_address_text=(TextView)findViewById(R.id.detail_address_text);
		detail_deal_address=(TextView)findViewById(R.id.detail_deal_address);
		detail_code=(TextView)findViewById(R.id.detail_code);
		detail_buyRemark=(TextView)findViewById(R.id.detail_buyRemark);
		detail_price_type=(TextView)findViewById(R.id.detail_price_type);
		detail_price_text=(TextView)findViewById(R.id.detail_price_text);

		detail_deal_mobile.setOnClickListener(this);
		order_confirmation.setOnClickListener(this);
		service_content.setOnClickListener(this);
		start_service.setOnClickListener(this);
		cancel_service.setOnClickListener(this);
		detail_deal_address.setOnClickListener(this);
	}

	protected void loadData() {
		if (NetworkUtils.isNetworkAvaiable(this)) {
			CustomDialogFragment.show(getSupportFragmentManager(),
					R.string.msg_loading, OrderDetailsOldActivity.class.getName());
			ApiUtils.post(this, "https://api.service.example/staff/v1/order.details",
					getLoadParams(), OrderInfoResult.class,
					new Response.Listener<OrderInfoResult>() {
						@Override
						public void onResponse(OrderInfoResult response) {
							CustomDialogFragment.dismissDialog();
							if (O2OUtils.checkResponse(OrderDetailsOldActivity.this, response)) {
								orderInfo = response.data;
								 if (orderInfo != null) {
									setViewData();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CustomDialogFragment.dismissDialog();
							// Network failures here show the check-connection message, as in every
							// other error listener of this screen.
							ToastUtils.show(OrderDetailsOldActivity.this, R.string.label_check_mobile);
						}
					});
		} else {
			ToastUtils.show(this, R.string.label_check_mobile);
		}
	}

	/**
	 * Identical to getUploadParams: both carry only orderId. This one feeds the details load; the
	 * other feeds the start and refuse requests.
	 */
	protected HashMap<String, String> getLoadParams() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("orderId", String.valueOf(orderId));
		return data;
	}
	protected HashMap<String, String> getUploadParams(){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("orderId", String.valueOf(orderId));
		return data;
	}

	private void setViewData() {
	}

	/**
	 * A positive duration starts a countdown that ticks every 1000 ms; for example, 90000 gives
	 * about ninety label updates and then the finish text. Zero or a negative value sets the
	 * keeping-service label with no timer.
	 */
	private void downTimer(long longtime) {
		if(longtime>0){
			//每1秒回调一次
			time = new TimeCount(longtime, 1000);	
			time.start();
		}else{
			start_service.setText(R.string.detail_keeping_service);
		}
	}

	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) { 
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			start_service.setText(R.string.detail_finsh_service);
		}

		@Override
		public void onTick(long millisUntilFinished) {    
			// Shows a fixed prefix followed by the remaining milliseconds formatted as mm:ss by
			// DateUtil.
			start_service.setText("剩余时间："+DateUtil.UTC2GMT("mm:ss", millisUntilFinished));
		}
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
//		订单确认
		case R.id.order_confirmation:
			// The two sections are plain views rather than tabs. The clicked one shows its layout
			// and indicator image, hides the other's, and is colored pink while the other turns
			// gray.
			order_confirmation_layout.setVisibility(View.VISIBLE);
			service_content_layout.setVisibility(View.GONE);
			service_content_image.setVisibility(View.GONE);
			order_confirmation_image.setVisibility(View.VISIBLE);
			
			order_confirmation_text.setTextColor(getResources().getColor(R.color.pink));
			service_content_text.setTextColor(getResources().getColor(R.color.gray_text));
			break;

//		服务内容
		case R.id.service_content:
			order_confirmation_layout.setVisibility(View.GONE);
			service_content_layout.setVisibility(View.VISIBLE);
			service_content_image.setVisibility(View.VISIBLE);
			order_confirmation_image.setVisibility(View.GONE);
			
			order_confirmation_text.setTextColor(getResources().getColor(R.color.gray_text));
			service_content_text.setTextColor(getResources().getColor(R.color.pink));
			break;

//		电话
		case R.id.detail_deal_mobile:
			// Dials only when an order is loaded and its mobile is non-empty; an exception from
			// dialing is only logged.
			if (orderInfo != null) {
				if (!TextUtils.isEmpty(orderInfo.mobile)) {
					try {
						IntentUtils.dial(this, orderInfo.mobile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

//		地址
		case R.id.detail_deal_address:
				// A null orderInfo or mapPoint throws inside the try and ends in the map-error
				// toast, as does any failure in openSysMap. An empty point address is filled from
				// the order's address, which changes the stored point for later clicks.
				try {
					PointInfo mapPoint = orderInfo.mapPoint;
					if (TextUtils.isEmpty(mapPoint.address)) {
						mapPoint.address = orderInfo.address;
					}
					 O2OUtils.openSysMap(this,mapPoint);
				} catch (Exception e) {
					ToastUtils.show(this, getResources().getString(R.string.err_map_info));
				}

			break;

//		取消服务
		case R.id.cancel_service:
			cancelService();
			break;

//		开始服务
		case R.id.start_service:
			// No request is sent before an order loads or while its status is 106 or 105; any
			// other status posts an update.
			if(orderInfo == null || orderInfo.status == 106 || orderInfo.status == 105){ 
			}else{
				postUpdateStatus();
			}
			break;
		}
	}

	@Override
	public void setTitle(TextView title, ImageButton left, View right) {
		title.setText(R.string.order_detail);
	}

	/**
	 * Status 101 uses the receiveservice endpoint and every other status uses startservice. No
	 * loading dialog is shown, and the server's msg is toasted on success.
	 */
	private void postUpdateStatus(){
		String url;
		if(orderInfo.status == 101){
			url = "https://api.service.example/staff/v1/order.receiveservice";
		}else{
			url = "https://api.service.example/staff/v1/order.startservice";
		}
		ApiUtils.post(this,
				url, getUploadParams(), OrderInfoResult.class,
				new Response.Listener<OrderInfoResult>() {
					@Override
					public void onResponse(OrderInfoResult response) {
						if (O2OUtils.checkResponse(OrderDetailsOldActivity.this, response)) {
							orderInfo = response.data;
							 if (orderInfo != null) {
								 ToastUtils.show(OrderDetailsOldActivity.this, response.msg);
								setViewData();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(OrderDetailsOldActivity.this, R.string.label_check_mobile);
					}
				});
	}

	/**
	 * Always calls the refuseservice endpoint, whatever the current status, and also runs without
	 * a loading dialog.
	 */
	private void cancelService(){
		ApiUtils.post(this,
				"https://api.service.example/staff/v1/order.refuseservice", getUploadParams(), OrderInfoResult.class,
				new Response.Listener<OrderInfoResult>() {
					@Override
					public void onResponse(OrderInfoResult response) {
						if (O2OUtils.checkResponse(OrderDetailsOldActivity.this, response)) {
							orderInfo = response.data;
							 if (orderInfo != null) {
								 ToastUtils.show(OrderDetailsOldActivity.this, response.msg);
								setViewData();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(OrderDetailsOldActivity.this, R.string.label_check_mobile);
					}
				});
	}

	/**
	 * Only request code 101 with result code 100 and non-null data triggers a reply; every other
	 * result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			if(101 == requestCode && resultCode == 100){
				replyService(data.getStringExtra("content"));
			}
		}
	}

	/**
	 * Posts the rating id, the intent's orderId and the returned content. The response is parsed
	 * as an order and replaces orderInfo like the other requests.
	 */
	private void replyService(String content){

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("id", String.valueOf(orderRateId));
		data.put("orderId", String.valueOf(this.orderId));
		data.put("content", content);
		CustomDialogFragment.show(getSupportFragmentManager(),
				R.string.msg_loading, OrderDetailsOldActivity.class.getName());
		ApiUtils.post(this, "https://api.service.example/staff/v1/rate.staff.reply",
				data, OrderInfoResult.class,
				new Response.Listener<OrderInfoResult>() {
					@Override
					public void onResponse(OrderInfoResult response) {
						CustomDialogFragment.dismissDialog();
						if (O2OUtils.checkResponse(OrderDetailsOldActivity.this, response)) {
							orderInfo = response.data;
							 if (orderInfo != null) {
								setViewData();
							}
						}
					}
				}, new Response.ErrorListener() { 
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomDialogFragment.dismissDialog();
						ToastUtils.show(OrderDetailsOldActivity.this, R.string.label_check_mobile);
					}
				});
	
	}
}
