// Stand-in for the Baidu navigation SDK's route guide view: a plain text naming the route's start
// instead of the navigator's map, with the lifecycle calls a navigation screen forwards.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class BNRouteGuideManager {
    private static final BNRouteGuideManager instance = new BNRouteGuideManager();

    public static BNRouteGuideManager getInstance() {
        return instance;
    }

    public View onCreate(Activity activity, BNRoutePlanNode startNode) {
        TextView view = new TextView(activity);
        view.setText(startNode == null ? "导航" : "导航起点 " + startNode.getLatitude() + "," + startNode.getLongitude());
        return view;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }
}
