// Stand-in for the zongyou library's ArraysUtils: empty check for collections.
package com.zongyou.library.util;

import java.util.Collection;

public class ArraysUtils {

    private ArraysUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
