/*
 * Shows one order, fetched by the "orderId" intent extra, as a two-page ViewPager with a tab strip
 * and a bottom bar of up to two buttons chosen by the order's status code. onCreate runs initView
 * (which can render an order passed in the intent) and then loadData, whose response builds the
 * pager and buttons in setViewData. A button click maps the current status to a target status in
 * onCommit or onCancel, and commitData posts it. The returned order then flows through
 * refreshViewData into the buttons and into both page fragments held by the adapter. mOrderInfo is
 * the shared state that every step reads.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.raltalor.maintenance.business.model.OrderInfo;
import com.raltalor.maintenance.business.model.result.OrderInfoResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.HashMap;

/**
 * Acts as its own title provider (setTitle) and as the click listener for both bottom buttons.
 */
public class OrderDetailsActivity extends BaseActivity implements BaseActivity.TitleListener, View.OnClickListener{

    private final int REQUEST_CODE = 0x102;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    /**
     * The order currently shown. It is seeded from the intent copy, then replaced by the details
     * load, by each status update and by a returned category-choice result.
     */
    private OrderInfo mOrderInfo;
    private Button mBtnCancel;
    private Button mBtnCommit;
    private View mLlBottomContainer;
	/**
	 * Serializable "data" extra, used only by initView to render something before the network load
	 * returns.
	 */
	private OrderInfo orderInfo;
    /**
     * Defaults to 0 when the extra is missing; only the details request sends it, while status
     * updates send mOrderInfo.id.
     */
    private int orderId = 0;

    /**
     * Public static reference to the most recently created instance, assigned in onCreate.
     */
    public static OrderDetailsActivity orderDetailsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderDetailsActivity = this;
        orderInfo = (OrderInfo) getIntent().getExtras().getSerializable("data");
        orderId = getIntent().getIntExtra("orderId", 0);
        // initView must run first because the load response calls initButton, which uses the views
        // found there.
        initView();
        loadData();
        setTitleListener(this);
   }

   private void initView() {
       setContentView(R.layout.activity_order_detail);
       mBtnCancel = mViewFinder.find(R.id.btn_cancel);
       mBtnCommit = mViewFinder.find(R.id.btn_commit);
       mLlBottomContainer = mViewFinder.find(R.id.ll_bottom_container);
       // The adapter is still null at this point, so refreshViewData only updates the bottom bar;
       // the later network result replaces this order.
       if (orderInfo != null){
    	   refreshViewData(orderInfo);
       }
   }

	protected void loadData() {
		if (NetworkUtils.isNetworkAvaiable(this)) {
			CustomDialogFragment.show(getSupportFragmentManager(),
					R.string.msg_loading, OrderDetailsActivity.class.getName());
			// The loading dialog opened here is dismissed in both the success and the error
			// listener.
			ApiUtils.post(this, "https://api.service.example/staff/v1/order.details",
					getLoadParams(), OrderInfoResult.class,
					new Response.Listener<OrderInfoResult>() {
						@Override
						public void onResponse(OrderInfoResult response) {
							CustomDialogFragment.dismissDialog();
							// If the check fails or data is null, nothing changes and any
							// intent-supplied order stays on screen.
							if (O2OUtils.checkResponse(OrderDetailsActivity.this, response)) {
								mOrderInfo = response.data;
								 if (mOrderInfo != null) {
									setViewData();
								}
							}
						}
					}, new Response.ErrorListener() { 
						@Override
						public void onErrorResponse(VolleyError error) {
							CustomDialogFragment.dismissDialog();
							ToastUtils.show(OrderDetailsActivity.this, R.string.msg_error);
						}
					});
		} else {
			ToastUtils.show(this, R.string.label_check_mobile);
		}
	}

    protected HashMap<String, String> getLoadParams() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("orderId", String.valueOf(this.orderId));
        return data;
    }

    /**
     * The pager is built only after data arrives because getItem hands mOrderInfo to each
     * fragment; every successful load creates a new adapter.
     */
    private void setViewData() {        
        mViewPager = mViewFinder.find(R.id.viewpager);
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.margin_small));
        mPagerSlidingTabStrip = mViewFinder.find(R.id.tabs);
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        initButton();
    }

    /**
     * Status table that must stay in step with onCommit and onCancel. A status shown here without
     * a matching case there makes the click return silently. Example: status 108 shows both
     * buttons, cancel posts 306 and commit posts 109.
     */
    protected void initButton() {
        mLlBottomContainer.setVisibility(View.VISIBLE);
        mBtnCancel.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        // the buttons shown depend on the order status
        switch (mOrderInfo.status) {
            case 99: {
	            mBtnCancel.setVisibility(View.VISIBLE);
	            mBtnCommit.setVisibility(View.VISIBLE);
	            mBtnCancel.setText("拒绝订单");
	            mBtnCommit.setText("接收订单");
            	break;
            }
            case 102:
            case 103:
            case 104: {
	            mBtnCancel.setVisibility(View.GONE);
	            mBtnCommit.setVisibility(View.VISIBLE);
	            mBtnCommit.setText("开始服务");
            	break;
            }
            case 105: {
	            mBtnCancel.setVisibility(View.VISIBLE);
	            mBtnCommit.setVisibility(View.VISIBLE);
	            mBtnCancel.setText("订单挂起");
	            mBtnCommit.setText("选择收费项目");
            	break;
            }
            case 107:
            case 306: {
	            mBtnCancel.setVisibility(View.GONE);
	            mBtnCommit.setVisibility(View.VISIBLE);
	            mBtnCommit.setText("保修开始服务");
            	break;
            }
            case 108: {
	            mBtnCancel.setVisibility(View.VISIBLE);
	            mBtnCommit.setVisibility(View.VISIBLE);
	            mBtnCancel.setText("订单挂起");
	            mBtnCommit.setText("完成服务");
            	break;
            }
            case 305: {
	            mBtnCancel.setVisibility(View.GONE);
	            mBtnCommit.setVisibility(View.VISIBLE);
	            mBtnCommit.setText("继续服务");
            	break;
            }
            // Any status not listed hides the whole bar, though both buttons keep their listeners.
            default:{
            	mLlBottomContainer.setVisibility(View.GONE);
            	break;
            }
        }
    }

    @Override
    public void setTitle(TextView title, ImageButton left, View right) {
        title.setText(R.string.order_detail);
    }

    /**
     * Fixed two-page adapter; the title array sets both the page count and the tab labels.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        String[] title = { "订单确认", "服务内容" };

        /**
         * Kept so refreshViewData can push a new order into the live pages without rebuilding the
         * pager.
         */
        public OrderContentFragment mContentFragment;
        public OrderServiceListFragment mServiceListFragment;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null, but getCount limits the pager to two
            // pages.
            BaseFragment baseFragment = null;
            switch (position) {
            case 0:
                mContentFragment = OrderContentFragment.newInstance(mOrderInfo);
                baseFragment = mContentFragment;
                break;
            case 1:
                mServiceListFragment = OrderServiceListFragment.newInstance(mOrderInfo);
                baseFragment = mServiceListFragment;
                break;
            default:
                break;
            }
            return baseFragment;
        }

        /**
         * Whatever super returns, whether from getItem or already held by the FragmentManager, is
         * cast to OrderPageFragment, so both page classes must be of that type. Every position
         * other than 0 is stored as the service list page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // pages the FragmentManager kept (after a recreate) are reused: hold them and show the current order
            Object fragment = super.instantiateItem(container, position);
            ((OrderPageFragment) fragment).initViewData(mOrderInfo);
            if (position == 0) {
                mContentFragment = (OrderContentFragment) fragment;
            } else {
                mServiceListFragment = (OrderServiceListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

    }

	/**
	 * Clicks are ignored until an order is loaded.
	 */
	@Override
	public void onClick(View v) {
		if (mOrderInfo != null){
			switch (v.getId()) {
				case R.id.btn_commit:{
					onCommit();
					break;
				}
				case R.id.btn_cancel:{
					onCancel();
					break;
				}
				default:
				break;
			}
		}
	}

	/**
	 * Picks the status to post for the commit button. Example: status 99 posts 103, and 102 to 104
	 * post 105. Status 105 posts nothing and instead opens ChooseCateListActivity with the order
	 * id; the updated order comes back through onActivityResult.
	 */
	private void onCommit() {
        int status;
		switch (mOrderInfo.status) {
		   case 99: {
			   	status = 103;
			   	break;
		   }
		   case 102: 
		   case 103: 
		   case 104: {
			   	status = 105;
			   	break;
		   }
           case 105: {
               Intent intent = new Intent(OrderDetailsActivity.this, ChooseCateListActivity.class);
               intent.putExtra("data", mOrderInfo.id);
               startActivityForResult(intent, 10001);
               return;
		   }
		   case 107: 
		   case 306: {
			   	status = 108;
			   	break;
		   }
		   case 108: {
			   	status = 109;
			   	break;
		   }
		   case 305: {
			   	status = 105;
			   	break;
		   }
		   // Unlisted statuses return without a request.
		   default:return;
		}
		commitData(status);
	}

	/**
	 * Maps the cancel button to a status: 99 to 304, 105 to 305, 108 to 306. Trace: an order at
	 * 105 posts 305. The response at 305 shows only the commit button, which posts 105 and returns
	 * to the two-button state.
	 */
	private void onCancel() {
        int status;
		switch (mOrderInfo.status) {
		   case 99: {
			   	status = 304;
			   	break;
		   }
		   case 105: {
			   	status = 305;
			   	break;
		   }
		   case 108: {
			   	status = 306;
			   	break;
		   }
		   default:return;
		}
		commitData(status);
	}

    /**
     * Called from initView, from the status-update response and from onActivityResult. The
     * fragment pushes happen only once setViewData has created the adapter.
     */
    protected void refreshViewData(OrderInfo orderInfo) {
    	mOrderInfo = orderInfo;
    	initButton();
		if (mViewPagerAdapter != null) {
			if (mViewPagerAdapter.mContentFragment != null)
				mViewPagerAdapter.mContentFragment.initViewData(mOrderInfo);
			if (mViewPagerAdapter.mServiceListFragment != null)
				mViewPagerAdapter.mServiceListFragment.initViewData(mOrderInfo);
		}
	}

    /**
     * Posts the order id taken from mOrderInfo together with the target status; without a network
     * it shows a message and returns before the dialog opens.
     */
    protected void commitData(final int status) {
        if (!NetworkUtils.isNetworkAvaiable(this)) {
            ToastUtils.show(this, R.string.label_check_mobile);
            return;
        }
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("orderId", String.valueOf(mOrderInfo.id));
        data.put("status", String.valueOf(status));
        CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, OrderDetailsActivity.class.getName());
        ApiUtils.post(this, "https://api.service.example/staff/v1/order.updatestatus", data, OrderInfoResult.class, new Response.Listener<OrderInfoResult>() {
            @Override
            public void onResponse(OrderInfoResult response) {
                CustomDialogFragment.dismissDialog();
                // A failed check or a null data field leaves the screen unchanged.
                if (O2OUtils.checkResponse(OrderDetailsActivity.this, response) && response.data != null) {
                    mOrderInfo = response.data;
                    // A returned status of 99 closes the screen after a success toast; any other
                    // status refreshes it in place.
                    if (mOrderInfo.status == 99) { 
                    	ToastUtils.show(OrderDetailsActivity.this, "操作成功");
                    	finishActivity();
					} else { 
			    		if (mOrderInfo != null) {
		                    refreshViewData(mOrderInfo);
			    		}
                    }
				}
			}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomDialogFragment.dismissDialog();
                ToastUtils.show(OrderDetailsActivity.this, R.string.label_check_mobile);
            }
        });
    }

	/**
	 * requestCode is not checked, so any RESULT_OK result carrying a non-null "data" order
	 * replaces the shown order.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
        	OrderInfo orderInfo = (OrderInfo) data.getSerializableExtra("data");
        	if (orderInfo != null) {
        		refreshViewData(orderInfo);
        	}
        }
	}
}
