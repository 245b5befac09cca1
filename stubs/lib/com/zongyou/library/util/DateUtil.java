// Stand-in for the zongyou library's DateUtil: formats millis with a pattern in GMT+8.
package com.zongyou.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    private DateUtil() {
    }

    public static String UTC2GMT(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(millis));
    }
}
