/*
 * Hosts the navigation SDK's guidance view: initView reads the BNRoutePlanNode serialized under
 * OrderDetailsActivity.ROUTE_PLAN_NODE, passes it to BNRouteGuideManager.onCreate and puts the
 * returned view in the container, and each later lifecycle step is forwarded to the same manager.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.ui.BaseActivity;

/**
 * 驾车导航界面：显示导航 SDK 为 OrderDetailsActivity 传来的起点给出的视图，生命周期转给 SDK
 */
public class CarNavigationActivity extends BaseActivity {

    protected FrameLayout carNavigationContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_navigation);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        carNavigationContainer = (FrameLayout) findViewById(R.id.car_navigation_container);
        BNRoutePlanNode routePlanNode = null;
        Bundle extras = getIntent().getExtras();
        // Without extras the node stays null and is passed to the SDK as is.
        if (extras != null) {
            routePlanNode = (BNRoutePlanNode) extras.getSerializable(OrderDetailsActivity.ROUTE_PLAN_NODE);
        }
        carNavigationContainer.addView(BNRouteGuideManager.getInstance().onCreate(this, routePlanNode));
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
        // Resume is forwarded after super, pause and destroy before it, so the SDK starts after
        // the activity and stops before it.
        BNRouteGuideManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        BNRouteGuideManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BNRouteGuideManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the back press first; super then finishes this screen.
        BNRouteGuideManager.getInstance().onBackPressed();
        super.onBackPressed();
    }
}
