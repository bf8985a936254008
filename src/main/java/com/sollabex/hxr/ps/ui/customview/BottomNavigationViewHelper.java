package com.sollabex.hxr.ps.ui.customview;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

public final class BottomNavigationViewHelper {

    private BottomNavigationViewHelper() {
    }

    /**
     * Every item keeps its label and its place, whatever the number of items.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
