/*
 * Loads the app configuration from the server and keeps retrying until it lands, and clears local
 * user data on logout. initConfig posts the device id, platform, OS release and app version. A
 * usable reply is stored in preferences from a background thread, with the "config" flag set last.
 * When the network is down, the reply is empty or the request fails, message 0 is queued for 3000
 * ms later, and the handler calls initConfig again only while the flag is still false.
 */
package com.raltalor.maintenance.business.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.model.LocalUserInfo;
import com.raltalor.maintenance.business.model.StaffInfo;
import com.raltalor.maintenance.business.model.UserInfo;
import com.raltalor.maintenance.business.model.request.ConfigRequestInfo;
import com.raltalor.maintenance.business.model.result.BaseResult;
import com.raltalor.maintenance.business.model.result.ConfigResultInfo;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.zongyou.library.app.DeviceUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

public class O2OService {

    /**
     * The last context given to initConfig; the retry handler reuses it, so it must be set before
     * any message is queued.
     */
    static Context  mContext;
    /**
     * Created when the class loads, so its messages run on the looper of the thread that first
     * uses O2OService.
     */
    static Handler  mHandler = new Handler() {
                                 @Override
                                 public void handleMessage(Message msg) {
                                     super.handleMessage(msg);
                                     // Drops other pending retries, so several failures queued
                                     // close together lead to one new attempt.
                                     mHandler.removeMessages(0);
                                     if (!PreferenceUtils.getValue(mContext, "config", false)) {
                                         initConfig(mContext);
                                     }
                                 };
                             };

    public static void initConfig(final Context context) {
        mContext = context;
        // Offline: skip the request and try again in 3000 ms.
        if (!NetworkUtils.isNetworkAvaiable(context)) {
            mHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
            ApiUtils.post(context, "https://api.repairshop.example/staff/v1/app.init",
                          new ConfigRequestInfo(DeviceUtils.getDeviceId(context), "android", Build.VERSION.RELEASE,
                                                DeviceUtils.getPackageInfo(context).versionName),
                          ConfigResultInfo.class, new Response.Listener<ConfigResultInfo>() {
                              @Override
                              public void onResponse(final ConfigResultInfo response) {
                                  // Volley delivers on the main thread, so the preference writes
                                  // are moved to a worker thread.
                                  new Thread(new Runnable() {
                                      @Override
                                      public void run() {
                                          // A null response or null data leaves "config" false
                                          // and queues a retry.
                                          if (response != null && response.data != null) {
                                              PreferenceUtils.setValue(context, "service_tel", response.data.serviceTel);
                                              PreferenceUtils.setValue(context, "token", response.token);
                                              PreferenceUtils.setValue(context, "key", response.key);
                                              PreferenceUtils.setObject(context, response.data);
                                              // Set after the values above, so a true flag means
                                              // the token, key and config object were all stored.
                                              PreferenceUtils.setValue(context, "config", true);
                                          } else {
                                              mHandler.sendEmptyMessageDelayed(0, 3000);
                                          }
                                      }
                                  }).start();

                              }
                          }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An earlier attempt may already have succeeded; only a false flag queues
                    // another try.
                    if (!PreferenceUtils.getValue(context, "config", false)) {
                        mHandler.sendEmptyMessageDelayed(0, 3000);
                    }
                }
            });
        }
    }

    /**
     * 注销
     * @param context
     */
    public static void logout(Context context) {
        // Local user, account and staff records are cleared first, so the app is logged out even
        // if the request below fails; both callbacks ignore the result.
        PreferenceUtils.clearSettings(context, LocalUserInfo.class.getName());
        PreferenceUtils.clearSettings(context, UserInfo.class.getName());
        PreferenceUtils.clearSettings(context, StaffInfo.class.getName());
        ApiUtils.post(context, "https://api.repairshop.example/staff/v1/user.logout", null, BaseResult.class, new Response.Listener<BaseResult>() {

            @Override
            public void onResponse(BaseResult response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
