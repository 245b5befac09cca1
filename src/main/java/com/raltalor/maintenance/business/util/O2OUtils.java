/*
 * Small helpers shared by screens: checking an API result, logging out to the login screen, and
 * opening a point in the device's map app.
 */
package com.raltalor.maintenance.business.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.PointInfo;
import com.raltalor.maintenance.business.model.result.BaseResult;
import com.raltalor.maintenance.business.service.O2OService;
import com.raltalor.maintenance.business.ui.LoginActivity;
import com.zongyou.library.util.ToastUtils;

public class O2OUtils {

    /**
     * code 0 为成功, 否则提示返回的 msg
     */
    public static boolean checkResponse(Context context, BaseResult response) {
        if (response == null) {
            ToastUtils.show(context, R.string.msg_error);
            return false;
        }
        // Any non-zero code is a failure. The server's msg is shown when present, otherwise the
        // generic error text.
        if (response.code != 0) {
            if (!TextUtils.isEmpty(response.msg)) {
                ToastUtils.show(context, response.msg);
            } else {
                ToastUtils.show(context, R.string.msg_error);
            }
            return false;
        }
        return true;
    }

    /**
     * 注销并回到登录页
     */
    public static void redirectLogin(Activity activity) {
        // This only starts the login screen; the calling activity is not finished here.
        O2OService.logout(activity);
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * 用系统地图打开位置
     */
    public static void openSysMap(Context context, PointInfo point) {
        // The point's toString supplies the coordinates. A point printing as 22.5,113.9 with
        // address A gives geo:22.5,113.9?q=22.5,113.9(A), with A URI-encoded.
        Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(point.address) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-activity context start the map. With no map app installed,
        // startActivity throws and the caller has to catch it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
