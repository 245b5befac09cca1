/*
 * Runs the main screen: a bottom tab bar with three fragments (orders, schedule, more), a title
 * bar whose text and buttons change with the tab, push registration, an upgrade prompt and
 * periodic location reporting. onCreate calls init, initPush, versionUpgrade, initTabSpec and
 * initLocation in that order, and versionUpgrade depends on the mConfig that init loads from
 * preferences. Location fixes arrive in onLocationChanged, which sends them as "lat,lng" through
 * uploadAddr. onDestroy stops location updates and unregisters the download receiver when the
 * upgrade dialog has created one. Pressing back starts the home screen and does not finish this
 * activity.
 */
package com.raltalor.maintenance.business.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.ConfigInfo;
import com.raltalor.maintenance.business.model.StaffInfo;
import com.raltalor.maintenance.business.model.result.BaseResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.app.DeviceUtils;
import com.zongyou.library.app.upgrade.DownloadCompleteReceiver;
import com.zongyou.library.app.upgrade.UpgradeManager;
import com.zongyou.library.platform.ZYPushConfig;
import com.zongyou.library.platform.ZYStatConfig;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends BaseActivity implements View.OnClickListener, TencentLocationListener {

    private FragmentTabHost mTabHost;
    private LayoutInflater mLayoutInflater;
    private TextView mTitleTV;
    private TextView mTipTV;

    /**
     * Tab labels, kept parallel to mImageViewArray and to the order in which initTabSpec adds
     * tabs; index i of both arrays builds the indicator for tab i, and the length of this array
     * sets how many tab widgets get click listeners.
     */
    String mTabText[] = {"订单", "日程", "更多"};
    int mImageViewArray[] = {R.drawable.tab_order_selector, R.drawable.tab_schedule_selector, R.drawable.tab_more_selector};

    /**
     * Stays null until the user accepts an upgrade, so onDestroy unregisters it only when it is
     * set.
     */
    DownloadCompleteReceiver mDownloadCompleteReceiver;

    private TencentLocationManager mLocationManager;
    /**
     * Public so that a hosted fragment can attach its own click handler, as MessageFragment does
     * in onAttach; it is assigned at the end of init.
     */
    public ImageButton title_right2;

    /**
     * Read from preferences in init and may be null; in that case versionUpgrade returns without
     * prompting.
     */
    private ConfigInfo mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before versionUpgrade, which reads mConfig, and before any fragment reads
        // title_right2.
        init();
        initPush();
        versionUpgrade();
        initTabSpec();
        initLocation();

    }
    @Override
    public void onResume() {
        super.onResume();
        ZYStatConfig.onPageResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        ZYStatConfig.onPagePause(this);
    }

    @Override
    protected void onDestroy() {
        // initLocation assigns mLocationManager during onCreate, so it is set here; removing this
        // listener stops callbacks into an activity that is being destroyed.
        mLocationManager.removeUpdates(this);
        if (mDownloadCompleteReceiver != null) {
            unregisterReceiver(mDownloadCompleteReceiver);
        }
        super.onDestroy();
    }

    private void initPush(){
        ZYPushConfig.setDebugMode(false);
        ZYPushConfig.init(this);
        ZYPushConfig.setLatestNotificationNumber(getApplicationContext(), 1);

        // The tags always include "staff" and "android". The province name is added as a third tag
        // only when a stored StaffInfo has a province with a non-empty name.
        Set<String> list = new HashSet<String>();
        list.add("staff");
        list.add("android");

        StaffInfo info = PreferenceUtils.getObject(this, StaffInfo.class);
        if(info != null && info.province != null && ! TextUtils.isEmpty(info.province.name)){
            list.add(info.province.name);
        }
        ZYPushConfig.initTags(this, list);
        // An alias is set only for a positive staff id; for example, id 42 gives the alias
        // "staff_42".
        if (info != null && info.id > 0) {
            ZYPushConfig.initAlias(this, "staff_" + info.id);
        }
    }

    private void init() {
        mConfig = PreferenceUtils.getObject(this, ConfigInfo.class);
        setCustomTitle(R.layout.titlebar_main);
        setViewClickListener(R.id.title_right, this);
        setViewClickListener(R.id.title_right2, this);
        setViewClickListener(R.id.title_left, this);

        setViewText(R.id.title, R.string.order);
        setViewText(R.id.title_right, R.string.schedule_tab_2);
        // All three title buttons start hidden, and the tab click listeners later set their
        // visibility again. INVISIBLE keeps each button's space in the layout, while GONE removes
        // it.
        setViewVisible(R.id.title_left, View.INVISIBLE);
        setViewVisible(R.id.title_right, View.INVISIBLE);
        setViewVisible(R.id.title_right2, View.INVISIBLE);

        title_right2 = (ImageButton) findViewById(R.id.title_right2);
    }

    /**
     * 初始化底部TAB列表内容
     */
    private void initTabSpec() {
        mLayoutInflater = LayoutInflater.from(this);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // realtabcontent is the container into which the tab host places the selected fragment.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Each tab is tagged with its fragment's class name, and the index passed to
        // getTabItemView must match that tab's position in mTabText and mImageViewArray.
        TabHost.TabSpec orderTab = mTabHost.newTabSpec(OrderContainerFragment.class.getName()).setIndicator(getTabItemView(0));
        mTabHost.addTab(orderTab, OrderContainerFragment.class, null);

        TabHost.TabSpec scheduleTab = mTabHost.newTabSpec(NewScheduleFragment.class.getName()).setIndicator(getTabItemView(1));
        mTabHost.addTab(scheduleTab, NewScheduleFragment.class, null);

        TabHost.TabSpec moreTab = mTabHost.newTabSpec(MoreFragment.class.getName()).setIndicator(getTabItemView(2));
        mTabHost.addTab(moreTab, MoreFragment.class, null);

        mTabHost.setCurrentTab(0);

        // 切换TAB时更新标题栏
        int tabCount = mTabText.length;
        for (int i = 0; i < tabCount; i++) {
            final int j = i;
            // Replacing the tab widget's own click listener removes its default switching, so this
            // listener has to call setCurrentTab itself.
            mTabHost.getTabWidget().getChildAt(i).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // j is the tab index captured for this iteration. Tab 0 hides
                            // title_right2 with GONE, while tabs 1 and 2 use INVISIBLE; tab 2
                            // hides title_right with GONE.
                            switch (j) {
                                case 0:
                                    setViewText(R.id.title, R.string.order);
                                    setViewVisible(R.id.title_left, View.INVISIBLE);
                                    setViewVisible(R.id.title_right, View.INVISIBLE);
                                    setViewVisible(R.id.title_right2, View.GONE);
                                    break;
                                case 1:
                                    setViewText(R.id.title, R.string.schedule);
                                    setViewVisible(R.id.title_left, View.INVISIBLE);
                                    setViewVisible(R.id.title_right, View.INVISIBLE);
                                    setViewVisible(R.id.title_right2, View.INVISIBLE);
                                    break;
                                case 2:
                                    setViewVisible(R.id.title_left, View.INVISIBLE);
                                    setViewVisible(R.id.title_right, View.GONE);
                                    setViewVisible(R.id.title_right2, View.INVISIBLE);
                                    setViewText(R.id.title, R.string.more);
                                    break;
                                default:
                                    break;
                            }

                            // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every
                            // back-stack entry, so screens pushed inside one tab are cleared
                            // before another tab is shown.
                            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            mTabHost.setCurrentTab(j);
                        }
                    });
        }

    }

    /**
     * 给TAB按钮设置图标和文字
     */
    @SuppressLint("InflateParams")
    private View getTabItemView(int index) {
        // Inflated without a parent, so the layout params of the root view are not applied; the
        // tab host positions the indicator itself.
        View view = mLayoutInflater.inflate(R.layout.tab_item, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setBackgroundResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTabText[index]);
        return view;
    }

    @Override
    public void onClick(View v) {
        // title_right2 is also registered with this listener but has no case here, so its clicks
        // do nothing until a fragment sets its own listener.
        switch (v.getId()) {
            case R.id.title_left:
                startActivity(new Intent(this, LeaveTimeActivity.class));
                break;
            case R.id.title_right:
                startActivity(new Intent(this, NewClassificationListActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, which would finish this activity, with a call that
        // starts the home screen.
        AppUtils.startHome(this);
    }

    private void initLocation(){
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);

        // The interval is in milliseconds: 600000 ms is ten minutes between updates.
        request.setInterval(600000);

        mLocationManager = TencentLocationManager.getInstance(getApplicationContext());
        int error = mLocationManager.requestLocationUpdates(request, this);

        // A return value of 0 means registration succeeded. Any other code shows a toast and
        // removes the listener, so no fixes are uploaded in that case.
        switch (error) {
            case 0:
                break;
            default:
                ToastUtils.show(getApplicationContext(), R.string.msg_error_location);
                mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Only successful fixes are uploaded; for example, latitude 31.2 and longitude 121.5
        // become the string "31.2,121.5".
        if (TencentLocation.ERROR_OK == error) {
            uploadAddr(location.getLatitude() + "," + location.getLongitude());
        }
    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }

    /**
     * 上传经纬度
     */
    public void uploadAddr(String mapPoint){
        // Returns silently when offline or when the point is empty. Nothing is retried, and the
        // next fix, about ten minutes later, sends again.
        if(! NetworkUtils.isNetworkAvaiable(this) || TextUtils.isEmpty(mapPoint)) {
            return;
        }
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mapPoint", mapPoint);
        ApiUtils.post(this, "http://api.repairapp.example/staff/v1/staff.new_address", data , BaseResult.class, new Response.Listener<BaseResult>() {
            @Override
            public void onResponse(BaseResult response) {
                // A non-zero code means the upload failed; the failure is only logged, using the
                // server's msg if present and a default text otherwise. Network errors reach the
                // empty error listener.
                if (response.code != 0) {
                    String msg = TextUtils.isEmpty(response.msg)? "上传地址失败": response.msg;
                    Log.e("Main", msg );
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


    /**
     * 版本更新
     */
    private void versionUpgrade() {
        // The prompt needs a config with a non-empty version and a non-empty download URL.
        if (mConfig == null || TextUtils.isEmpty(mConfig.appVersion) || TextUtils.isEmpty(mConfig.appDownUrl)) {
            return;
        }
        // The check compares version strings for equality, so any mismatch prompts in either
        // direction; an installed "1.3" against a configured "1.2" prompts just as "1.2" against
        // "1.3" does.
        if (!DeviceUtils.getPackageInfo(this).versionName.equals(mConfig.appVersion)) {
            AlertDialog.Builder db = new AlertDialog.Builder(this)
                    .setTitle(R.string.upgrade)
                    .setMessage(mConfig.upgradeInfo)
                    .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The download is titled with the app name followed by the version,
                            // and the id it returns ties the receiver to this download.
                            long downloadId = UpgradeManager.updgrade(MainActivity.this, Uri.parse(
                                                                      mConfig.appDownUrl),
                                                                      getString(R.string.app_name) + mConfig.appVersion,
                                                                      mConfig.upgradeInfo);
                            // This is the only place the receiver is created and registered, for
                            // the system download-complete broadcast; onDestroy unregisters it.
                            mDownloadCompleteReceiver = new DownloadCompleteReceiver(downloadId);
                            registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }
                    });
            // For a forced upgrade there is no ignore button, and setCancelable(false) blocks
            // closing the dialog with back or an outside touch, so upgrading is the only choice.
            if (!mConfig.forceUpgrade) {
                db.setNegativeButton(R.string.upgrade_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            db.setCancelable(!mConfig.forceUpgrade);

            db.create().show();
        }
    }
}
