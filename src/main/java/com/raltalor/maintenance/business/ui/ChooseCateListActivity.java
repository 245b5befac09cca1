/*
 * Lists first-level charge categories (type "1") fetched from the server and opens
 * ChooseTwoCateListActivity for the tapped one, passing its name, its id and the order id from the
 * "data" extra. The list is fetched again on every onResume, so returning from a sub-list reloads
 * it.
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
import com.raltalor.maintenance.business.adapter.ChooseCateListAdapter;
import com.raltalor.maintenance.business.model.GoodsCateList1;
import com.raltalor.maintenance.business.model.result.GoodsCateList1Result;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.zongyou.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择收费分类Activity
 */
public class ChooseCateListActivity extends BaseActivity implements BaseActivity.TitleListener{

	private ListView mListView;
	private List<GoodsCateList1> mListData;
	private ChooseCateListAdapter adapter;
	/**
	 * Read from the "data" extra; 0 when the extra is absent.
	 */
	private int orderId;
	/**
	 * Holds the most recently created instance so it can be reached statically; set in onCreate.
	 */
	public static ChooseCateListActivity chooseCateListActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_choose_charges);
		chooseCateListActivity = this;
		setTitleListener(this);
		orderId = getIntent().getIntExtra("data", 0);
		initViews();
	}

	private void initViews() {
		// The same list object is shared with the adapter, so refreshes clear and refill it rather
		// than replace it.
		mListData = new ArrayList<>();
		mListView = mViewFinder.find(R.id.new_goods_cate_list);
		adapter = new ChooseCateListAdapter(getApplicationContext(), mListData);
		mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChooseCateListActivity.this,ChooseTwoCateListActivity.class);
				Bundle bundle = new Bundle();
				// Keys "title", "cateId" and "orderId" must match those ChooseTwoCateListActivity
				// reads from its extras.
				bundle.putString("title", mListData.get(position).name);
				bundle.putInt("cateId", mListData.get(position).id);
				bundle.putInt("orderId", orderId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means each return to this screen shows the loading
        // dialog and reloads.
        getData();
    }

	private void getData() {
		CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, ChooseCateListActivity.class.getName());
		HashMap<String ,String > hashMap = new HashMap<>();
		hashMap.put("type","1");
		ApiUtils.post(this,"http://api.service.example/staff/v1/system.goods.goodCateList",hashMap, GoodsCateList1Result.class, new Response.Listener<GoodsCateList1Result>() {
			@Override
			public void onResponse(GoodsCateList1Result goodsCateList1Result) {
				if(O2OUtils.checkResponse(ChooseCateListActivity.this,goodsCateList1Result)){
					if(goodsCateList1Result != null){
						mListData.clear();
						// Replaces the whole list, so stale categories from an earlier load never
						// remain.
						mListData.addAll(goodsCateList1Result.data);
						adapter.notifyDataSetChanged();
					}
				}
				// Dismissed whether or not the response passed the check, so the dialog never
				// stays up after a reply.
				CustomDialogFragment.dismissDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastUtils.show(ChooseCateListActivity.this,R.string.msg_error);
				CustomDialogFragment.dismissDialog();
			}
		});
	}


	@Override
	public void setTitle(TextView tvTitle, ImageButton ibLeft, View other) {
		tvTitle.setText("选择收费分类");
	}
}
