/*
 * Lists the staff member's messages from the msg.lists endpoint, opens one in MessageInfoActivity
 * when tapped, and deletes the checked ones through the title bar's right button. onResume reloads
 * page 1 each time the screen returns, and deleteMsg reloads page 1 after the server answers.
 * getData and its callbacks share mLoadMore so only one list request runs at a time. listData is
 * the same list the adapter renders, so it is changed together with notifyDataSetChanged.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.adapter.MessageAdapter;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.raltalor.maintenance.business.model.LocalUserInfo;
import com.raltalor.maintenance.business.model.MessageInfo;
import com.raltalor.maintenance.business.model.result.BaseResult;
import com.raltalor.maintenance.business.model.result.MessageInfoResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessgaeActivity extends BaseActivity implements BaseActivity.TitleListener {
	private ListView mListview;
	/**
	 * Shared with MessageAdapter, which is built over this same instance; getData clears and
	 * refills it in place instead of reassigning the field.
	 */
	private List<MessageInfo> listData;
	private MessageAdapter messageAdapter;
	/**
	 * True while a msg.lists request is in flight; both the success and error listeners reset it.
	 */
	private boolean mLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		setTitleListener(this, R.layout.titlebar_image_button);
		initViews();
	}

	private void initViews() {
		mListview = (ListView) findViewById(R.id.message_lv);
		listData = new ArrayList<MessageInfo>();
		messageAdapter = new MessageAdapter(this, listData);
		ViewStub emptyView = mViewFinder.find(android.R.id.empty);
		// The ViewStub with android.R.id.empty is shown by the ListView whenever the adapter has
		// no items.
		mListview.setEmptyView(emptyView);
		mListview.setAdapter(messageAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The staff id sent to the detail screen comes from the LocalUserInfo stored in
				// preferences, not from the message.
				LocalUserInfo user = PreferenceUtils.getObject(MessgaeActivity.this, LocalUserInfo.class);
				Bundle bundle = new Bundle();
				// Each extra is read from the item at the tapped position, so listData must match
				// what the adapter displays.
				bundle.putString("title", listData.get(position).title);
				bundle.putLong("date", listData.get(position).sendTime);
				bundle.putString("content", listData.get(position).content);
				bundle.putInt("id", listData.get(position).id);
				bundle.putInt("staffid", user.staff.id);
				Intent intent = new Intent(MessgaeActivity.this, MessageInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private void deleteMsg(){
		// Collects the ids of items whose isChecked flag is set, in list order; checked items at
		// positions 0 and 2 with ids 7 and 9 give [7, 9].
		List<Integer> list = new ArrayList<Integer>();
		for(int i = 0; i < listData.size(); i++){
			if(listData.get(i).isChecked){
				list.add(listData.get(i).id);
			}
		}
		// With nothing checked only a toast appears, with no request and no loading dialog.
		if(list.size() == 0){
			ToastUtils.show(this,R.string.msg_select_is_null);
		}else{
			Map<String,List<Integer>> data = new HashMap<String,List<Integer>>();
			// The ids go out as one list value under the key "id".
			data.put("id", list);
			CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading_delete, MessageFragment.class.getName());
			ApiUtils.post(this, "https://api.repair.example/staff/v1/msg.delete", data, BaseResult.class, new Response.Listener<BaseResult>() {
				@Override
				public void onResponse(BaseResult response) {
					if (O2OUtils.checkResponse(MessgaeActivity.this, response)) {
						ToastUtils.show(MessgaeActivity.this, "删除成功");
					}
					// The dialog is dismissed and page 1 reloaded whether or not checkResponse
					// accepted the result.
					CustomDialogFragment.dismissDialog();
					getData(true);
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getData(true);
	}

	public void getData(final boolean isRefresh) {
		// A call made while a request is pending is dropped, not queued.
		if (mLoadMore) {
			return;
		}
		if (!NetworkUtils.isNetworkAvaiable(this)) {
			ToastUtils.show(this, R.string.msg_error_network);
		} else {
			// For a non-refresh load with 45 items shown, 45 / 20 = 2 under integer division, so
			// page 3 is requested.
			Map<String, String> data = new HashMap<String, String>();
			// 20 messages per page; a refresh starts again from the first page
			data.put("page", String.valueOf(isRefresh ? 1 : listData.size() / 20 + 1));
			mLoadMore = true;
			CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading_get, MessageFragment.class.getName());
			ApiUtils.post(this, "https://api.repair.example/staff/v1/msg.lists", data,MessageInfoResult.class, new Response.Listener<MessageInfoResult>() {
				public void onResponse(MessageInfoResult result) {
					// On refresh the old items are cleared only when the response arrives, so the
					// previous list stays visible while loading.
					if (isRefresh) {
						listData.clear();
					}
					if (O2OUtils.checkResponse(MessgaeActivity.this, result) && !ArraysUtils.isEmpty(result.data)) {
						listData.addAll(result.data);
					}
					messageAdapter.notifyDataSetChanged();
					CustomDialogFragment.dismissDialog();
					// Cleared last, so a new request can start only after the list and dialog are
					// updated.
					mLoadMore = false;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CustomDialogFragment.dismissDialog();
					mLoadMore = false;
				}
			});
		}
	}

	/**
	 * Fills the title bar inflated from titlebar_image_button; the right view is cast to
	 * ImageButton, so that layout's right element must be one.
	 */
	@Override
	public void setTitle(TextView title, ImageButton left, View right) {
		title.setText(R.string.message);
		((ImageButton)right).setImageResource(R.drawable.msg_deletttttt);
		// The right button runs deleteMsg on the current checked state of listData.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMsg();
			}
		});
	}

}
