package com.sollabex.hxr.ps.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确计算
 */
public final class DoubleJiSuan {

    private DoubleJiSuan() {
    }

    /**
     * v1 / v2 rounded half up to scale decimals, e.g. div(2355, 1000, 2) = 2.36.
     */
    public static double div(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
