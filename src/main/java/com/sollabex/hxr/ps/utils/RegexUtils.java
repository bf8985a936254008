/*
 * Checks only a mobile number's shape: "13800000000" passes, "+8613800000000" fails.
 */
package com.sollabex.hxr.ps.utils;

import java.util.regex.Pattern;

public final class RegexUtils {

    private RegexUtils() {
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && Pattern.matches("^1\\d{10}$", input);
    }
}
