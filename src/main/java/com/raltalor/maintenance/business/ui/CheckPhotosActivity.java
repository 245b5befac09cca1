/*
 * Lets a worker mark and photograph each service item of the order passed in the "data" extra,
 * scan a barcode, and hand the edited order back to the caller. A grid tap on an unchecked item
 * only checks it. A tap on a checked item opens TakePhotosActivity, and the returned paths land on
 * the item remembered in mCurrItem. The commit button works in stages: first it checks every item,
 * then it opens the scanner until a barcode is set, and then it returns mOrderInfo. A separate
 * upload path saves each distinct local photo through OSSUtils, collects the returned urls into
 * mRequest, and lets mHandler post mRequest once all uploads succeed.
 */
package com.raltalor.maintenance.business.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.adapter.CheckPhotoGridAdapter;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.raltalor.maintenance.business.model.OrderInfo;
import com.raltalor.maintenance.business.model.OrderServiceExpandInfo;
import com.raltalor.maintenance.business.model.WashPhotoItem;
import com.raltalor.maintenance.business.model.request.CheckPhotosRequest;
import com.raltalor.maintenance.business.model.result.OrderInfoResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.raltalor.maintenance.business.util.OSSUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckPhotosActivity extends BaseActivity implements BaseActivity.TitleListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private GridView mGridView;
    private OrderInfo mOrderInfo;
    private CheckPhotoGridAdapter mAdapter;
    private CheckPhotosRequest mRequest;
    /**
     * Grid position of the item whose photos are being edited; set before TakePhotosActivity
     * starts and read when its result (request 513) arrives.
     */
    private int mCurrItem;
    /**
     * False until the first commit press checks every item; after that, commit presses scan or
     * return instead.
     */
    private boolean mIsAllChecked = false;
    /**
     * Set when any upload fails; commitData then skips the post.
     */
    private boolean mIsFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_photos);
        setTitleListener(this);

        // Without an order the activity finishes at once and every other field stays null, so the
        // handlers below assume onCreate reached the else branch.
        mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("data");
        if (mOrderInfo == null) {
            finish();
        } else {
            mGridView = mViewFinder.find(R.id.gv_photos);
            // The adapter is built on the order's own item list, so isChecked and localImages
            // edits made through mAdapter change mOrderInfo directly, which is what gets returned.
            mAdapter = new CheckPhotoGridAdapter(this, mOrderInfo.orderServiceExpand);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
            setViewClickListener(R.id.btn_commit, this);
            mRequest = new CheckPhotosRequest();
            mRequest.orderId = mOrderInfo.id;
            mRequest.orderServiceExpand = new ArrayList<WashPhotoItem>();
        }
    }

    @Override
    public void setTitle(TextView tvTitle, ImageButton ibLeft, View other) {
        tvTitle.setText(R.string.title_activity_check_photos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception from the lookup or the launch is swallowed, so the tap simply does
        // nothing.
        try {
            OrderServiceExpandInfo item = mAdapter.getItem(position);
            if (!item.isChecked) {
                item.isChecked = true;
                mAdapter.notifyDataSetChanged();
            } else {
                mCurrItem = position;
                Intent i = new Intent(this, TakePhotosActivity.class);
                // Passing existing paths lets TakePhotosActivity start from the item's current
                // photos; with none, no extra is sent.
                if (!ArraysUtils.isEmpty(item.localImages)) {
                    i.putExtra("data", item.localImages);
                }
                startActivityForResult(i, 513);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 513:
                    ArrayList<String> list = data.getStringArrayListExtra("data");
                    if (!ArraysUtils.isEmpty(list)) {
                        // mCurrItem still points at the tapped item because only onItemClick
                        // changes it.
                        mAdapter.getItem(mCurrItem).localImages = list;
                    } else {
                        // An empty result stores an empty list rather than null, so the item's
                        // earlier photos are cleared.
                        mAdapter.getItem(mCurrItem).localImages = new ArrayList<String>();
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                
                case 517:
                    String str = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(str)) {
                        // Stored on both objects: the request for posting and the order for the
                        // result intent, so a non-empty barcode also ends the scan stage of
                        // onClick.
                        mRequest.barcode = str;
                        mOrderInfo.barcode = str;
                        ((Button) mViewFinder.find(R.id.btn_commit)).setText("确认");
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                Button btn = mViewFinder.find(R.id.btn_commit);
                if (!mIsAllChecked) {
                    btn.setText(R.string.confirm);
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        mAdapter.getItem(i).isChecked = true;
                    }
                    mAdapter.notifyDataSetChanged();
                    mIsAllChecked = true;
                    btn.setText("检验条形码");
                } else {
                    // An empty barcode reopens the scanner (request 517); once onActivityResult
                    // stores a code, the next press returns the order.
                    if (TextUtils.isEmpty(mRequest.barcode)) {
                        startActivityForResult(new Intent(this, MipcaActivityCapture.class), 517);
                    } else {
                        // 提交数据
                        retImageData();
                    }                    
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns the in-memory order, with its checked items, local images and barcode, without any
     * network call.
     */
    private void retImageData() {
        Intent data = new Intent();
        data.putExtra("data", mOrderInfo);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Finds the request entry for this item id, creating one with an empty Img list on first use,
     * then appends the url. For example, two urls for id 7 give one entry with Img of size 2. If
     * ids repeat, the last match wins.
     */
    private void addWashImage(int id, String path) {
        WashPhotoItem info = null;
        for (int i = 0; i < mRequest.orderServiceExpand.size(); i++) {
            if (mRequest.orderServiceExpand.get(i).id == id) {
                info = mRequest.orderServiceExpand.get(i);
            }
        }

        if (info == null) {
            info = new WashPhotoItem();
            info.id = id;
            info.Img = new ArrayList<String>();
            mRequest.orderServiceExpand.add(info);
        }

        info.Img.add(path);
    }

    /**
     * Adds url under every item whose localImages holds localPath, so one photo shared by items 3
     * and 5 is recorded for both ids.
     */
    private void setImageUrl(String localPath, String url) {
        if (!TextUtils.isEmpty(localPath)) {
            for (int i = 0; i < mOrderInfo.orderServiceExpand.size(); i++) {
                // 洗护图片
                if (!ArraysUtils.isEmpty(mOrderInfo.orderServiceExpand.get(i).localImages)) {
                    for (int j = 0; j < mOrderInfo.orderServiceExpand.get(i).localImages.size(); j++) {
                        if (localPath.equals(mOrderInfo.orderServiceExpand.get(i).localImages.get(j))) {
                            addWashImage(mOrderInfo.orderServiceExpand.get(i).id, url);
                        }
                    }
                }
            }
        }
    }

    private void uploadPics() {
        if (!NetworkUtils.isNetworkAvaiable(this)) {
            ToastUtils.show(this, R.string.msg_error_network);
            return;
        }

        // Resets the failure flag so a retry after a failed run can post again.
        mIsFailed = false;
        // 合并上传图片
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < mOrderInfo.orderServiceExpand.size(); i++) {
            // 洗护图片
            if (!ArraysUtils.isEmpty(mOrderInfo.orderServiceExpand.get(i).localImages)) {
                for (int j = 0; j < mOrderInfo.orderServiceExpand.get(i).localImages.size(); j++) {
                    if (!list.contains(mOrderInfo.orderServiceExpand.get(i).localImages.get(j))) {
                        list.add(mOrderInfo.orderServiceExpand.get(i).localImages.get(j));
                    }
                }
                mOrderInfo.orderServiceExpand.get(i).images = "";
            }
        }
        // Clears urls from any earlier run so a retry doesn't append them twice.
        mRequest.orderServiceExpand.clear();
        
        CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading_add, CheckPhotosActivity.class.getName());
        final int size = list.size();
        // Counts successful saves across the callbacks; only the callback that brings the count to
        // size sends message 0, so with 3 photos the post starts after the third success.
        final AtomicInteger uploaded = new AtomicInteger();
        if (size > 0) {
            for (int j = 0; j < size; j++) {
                final String path = list.get(j);
                
                if (mIsFailed) {
                    break;
                }
                
                OSSUtils.save(path, new SaveCallback() {

                    @Override
                    public void onProgress(String objectKey, int byteCount, int totalSize) {
                    }

                    @Override
                    public void onSuccess(String url) {
                        setImageUrl(path, url);
                        if (uploaded.incrementAndGet() == size) {
                            mHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(String key, OSSException e) {
                        mIsFailed = true;
                        mHandler.sendEmptyMessage(1);
                    }
                });
            }
        } else {
            // With no local photos there is nothing to upload, so the post goes ahead at once.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created while the activity is constructed, so handleMessage runs on the main thread: what 1
     * means an upload failed, and any other value starts commitData.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                CustomDialogFragment.dismissDialog();
                ToastUtils.show(CheckPhotosActivity.this, R.string.msg_failed_add);
            } else {
                commitData();
            }
        }
    };

    protected void commitData() {
        // Skips the post if any upload reported failure.
        if (!mIsFailed) {
            String url = "http://api.service.example/staff/v1/order.pickup";
            ApiUtils.post(this, url, mRequest, OrderInfoResult.class, new Response.Listener<OrderInfoResult>() {
                @Override
                public void onResponse(OrderInfoResult response) {
                    CustomDialogFragment.dismissDialog();
                    if (O2OUtils.checkResponse(CheckPhotosActivity.this, response)) {
                        // On success the order goes back to the caller with each item's
                        // localImages cleared.
                        if (response.data != null) {
                            Intent data = new Intent();
                            data.putExtra("data", mOrderInfo);
                            for (int i = 0; i < mOrderInfo.orderServiceExpand.size(); i++) {
                                mOrderInfo.orderServiceExpand.get(i).localImages = null;
                            }
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            ToastUtils.show(CheckPhotosActivity.this, R.string.msg_error);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomDialogFragment.dismissDialog();
                    ToastUtils.show(CheckPhotosActivity.this, R.string.msg_error);
                }
            });
        }
    }
}
