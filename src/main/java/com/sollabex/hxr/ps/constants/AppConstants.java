/*
 * Bounds on how many pictures an upload may hold, from two to four.
 */
package com.sollabex.hxr.ps.constants;

public class AppConstants {

    /**
     * 最大的上传图片数量
     */
    public static final int MAX_PICTURE_NUMBER = 4;
    /**
     * 最小上传图片的数量
     */
    public static final int MIN_PICTURE_NUMBER = 2;

}
