/*
 * Builds the view through BikeNavigateHelper in initView and calls resume, pause and quit on the
 * same helper from the matching lifecycle methods.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.ui.BaseActivity;

/**
 * 骑行导航界面：显示骑行导航 SDK 的视图，生命周期转给 SDK
 */
public class NavigationActivity extends BaseActivity {

    protected FrameLayout navigationContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // onCreate calls only initView and initListener; initData is not run by this class.
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        navigationContainer = (FrameLayout) findViewById(R.id.navigation_container);
        navigationContainer.addView(BikeNavigateHelper.getInstance().onCreate(this));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        BikeNavigateHelper.getInstance().resume();
    }

    @Override
    protected void onPause() {
        BikeNavigateHelper.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // quit is the teardown matching onCreate's helper view and runs before super.onDestroy.
        BikeNavigateHelper.getInstance().quit();
        super.onDestroy();
    }
}
