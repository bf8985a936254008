// Stand-in for the Baidu bike navigation SDK's BikeRoutePlanError.
package com.baidu.mapapi.bikenavi.model;

public enum BikeRoutePlanError {ENGINE_NOT_INIT}
