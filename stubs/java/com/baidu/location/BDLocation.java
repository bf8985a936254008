// Stand-in for the Baidu location SDK's BDLocation: one GPS fix from Android's LocationManager.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    private final double latitude;
    private final double longitude;

    public BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return TypeGpsLocation;
    }
}
