// Stand-in for the zongyou library's ZYPushConfig (push service wrapper): no push service is
// contacted; the registered tags and alias are kept so callers can read them back.
package com.zongyou.library.platform;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ZYPushConfig {

    private static Set<String> sTags = Collections.emptySet();
    private static String sAlias;

    private ZYPushConfig() {
    }

    /** No push service here: nothing to switch. */
    public static void setDebugMode(boolean debug) {
    }

    /** No push service here: nothing to start. */
    public static void init(Context context) {
    }

    /** No notifications are shown here: nothing to limit. */
    public static void setLatestNotificationNumber(Context context, int number) {
    }

    public static synchronized void initTags(Context context, Set<String> tags) {
        sTags = tags == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
    }

    public static synchronized void initAlias(Context context, String alias) {
        sAlias = alias;
    }

    public static synchronized Set<String> getTags() {
        return sTags;
    }

    public static synchronized String getAlias() {
        return sAlias;
    }
}
