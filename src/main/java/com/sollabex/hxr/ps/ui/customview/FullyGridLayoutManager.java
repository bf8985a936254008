/*
 * Passes its arguments to GridLayoutManager unchanged and adds no behaviour of its own, so it lays
 * out exactly like one.
 */
package com.sollabex.hxr.ps.ui.customview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
