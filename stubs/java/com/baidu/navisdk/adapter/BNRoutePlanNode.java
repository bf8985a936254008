// Stand-in for the Baidu navigation SDK's BNRoutePlanNode: one end of a car route (longitude first).
// Name, description and coordinate type are accepted and not kept.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {
    public enum CoordinateType {BD09LL}

    private final double longitude;
    private final double latitude;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
