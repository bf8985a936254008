// Stand-in for the Baidu bike navigation SDK's BikeNaviLaunchParam (the app never fills one).
package com.baidu.mapapi.bikenavi.params;

public class BikeNaviLaunchParam {
}
