// Stand-in for the zongyou library's DoubleUtil: exact decimal add and multiply.
package com.zongyou.library.util;

import java.math.BigDecimal;

public class DoubleUtil {

    private DoubleUtil() {
    }

    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
