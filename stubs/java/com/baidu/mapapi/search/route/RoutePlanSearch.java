// Stand-in for the Baidu map SDK's RoutePlanSearch: a riding route is the great-circle line between
// the two nodes, ridden at 15 km/h; the answer comes on the main thread, unless the search is destroyed first.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {
    private static final double RIDING_SPEED = 15 / 3.6; // metres per second
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        double metres = DistanceUtil.getDistance(option.from.getLocation(), option.to.getLocation());
        final BikingRouteResult result = new BikingRouteResult(Collections.singletonList(
                new BikingRouteLine((int) Math.round(metres), (int) Math.round(metres / RIDING_SPEED))));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetBikingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
