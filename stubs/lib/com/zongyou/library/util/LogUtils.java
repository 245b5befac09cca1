// Stand-in for the zongyou library's LogUtils: thin wrapper over android.util.Log.
package com.zongyou.library.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
