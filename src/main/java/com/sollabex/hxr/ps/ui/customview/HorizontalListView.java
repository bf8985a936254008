package com.sollabex.hxr.ps.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways. The views are made once in setAdapter; set
 * a new adapter to show changed data.
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout itemLayout;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemLayout);
    }

    public void setAdapter(ListAdapter adapter) {
        itemLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            itemLayout.addView(adapter.getView(i, null, itemLayout));
        }
    }
}
