/*
 * Shows the sub-categories of the category whose id, name and order id arrive in the extras, and
 * opens NewClassificationListActivity for the tapped entry with its id and the same order id. The
 * data is fetched again on every onResume, and a static field keeps the most recently created
 * instance.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.adapter.ChooseTwoCateListAdapter;
import com.raltalor.maintenance.business.model.GoodsCateList2;
import com.raltalor.maintenance.business.model.result.GoodsCateList2Result;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.zongyou.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择收费子分类Activity
 */
public class ChooseTwoCateListActivity extends BaseActivity implements BaseActivity.TitleListener{

	private ListView mListView;
	private List<GoodsCateList2> mListData;
	private ChooseTwoCateListAdapter adapter;
	private String title;
	private int cateId;
	private int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_choose_charges);
		// Stored before the extras are read; keeps this instance reachable through the static
		// field.
		chooseTwoCateListActivity = this;
		// getExtras must return a bundle here, as ChooseCateListActivity supplies with title,
		// cateId and orderId.
		title = getIntent().getExtras().getString("title");
		cateId = getIntent().getExtras().getInt("cateId");
		orderId = getIntent().getExtras().getInt("orderId");
		setTitleListener(this);
		initViews();
	}

	/**
	 * Most recently created instance, set in onCreate.
	 */
	public static ChooseTwoCateListActivity chooseTwoCateListActivity;

	private void initViews() {
		mListData = new ArrayList<>();
		mListView = mViewFinder.find(R.id.new_goods_cate_list);
		adapter = new ChooseTwoCateListAdapter(getApplicationContext(), mListData);
		mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChooseTwoCateListActivity.this,NewClassificationListActivity.class);
				// Sent as plain extras under "cateId" and "orderId"; the tapped sub-category's id
				// replaces the parent's.
				intent.putExtra("cateId",mListData.get(position).id);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume reloads the list after returning from
        // NewClassificationListActivity.
        getData();
    }

	private void getData() {
		CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, ChooseTwoCateListActivity.class.getName());
		HashMap<String,String > hashMap = new HashMap<>();
		// The parent category id goes to the server as a string form field.
		hashMap.put("cateId", String.valueOf(cateId));
		ApiUtils.post(this,"http://api.service.example/staff/v1/system.goods.goodCateList3",hashMap, GoodsCateList2Result.class, new Response.Listener<GoodsCateList2Result>() {
			@Override
			public void onResponse(GoodsCateList2Result goodsCateList2Result) {
				if(O2OUtils.checkResponse(ChooseTwoCateListActivity.this,goodsCateList2Result)){
					if(goodsCateList2Result != null){
						mListData.clear();
						// Clears and refills the adapter's shared list so only the latest
						// sub-categories show.
						mListData.addAll(goodsCateList2Result.data);
						adapter.notifyDataSetChanged();
					}
				}
				// Dismissed after both the passed and failed check paths.
				CustomDialogFragment.dismissDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastUtils.show(ChooseTwoCateListActivity.this,R.string.msg_error);
				CustomDialogFragment.dismissDialog();
			}
		});
	}


	@Override
	public void setTitle(TextView tvTitle, ImageButton ibLeft, View other) {
		// The title is the parent category's name passed by ChooseCateListActivity.
		tvTitle.setText(title);
	}
}
