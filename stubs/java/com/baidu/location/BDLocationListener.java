// Stand-in for the Baidu location SDK's BDLocationListener: receives the fixes LocationClient passes on.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
