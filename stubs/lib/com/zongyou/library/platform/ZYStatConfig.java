// Stand-in for the zongyou library's ZYStatConfig (analytics wrapper): sends nothing, remembers the last call.
package com.zongyou.library.platform;

import android.content.Context;

public class ZYStatConfig {

    private static String sLastEvent;

    private ZYStatConfig() {
    }

    public static synchronized void onPageResume(Context context) {
        sLastEvent = "resume:" + context.getClass().getSimpleName();
    }

    public static synchronized void onPagePause(Context context) {
        sLastEvent = "pause:" + context.getClass().getSimpleName();
    }

    public static synchronized String getLastEvent() {
        return sLastEvent;
    }
}
