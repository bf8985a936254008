// Stand-in for the Baidu navigation SDK's BNaviSettingManager: settings of a navigator that never starts.
package com.baidu.navisdk.adapter;

public class BNaviSettingManager {
    public static void setShowTotalRoadConditionBar(int mode) {
    }

    public static void setVoiceMode(int mode) {
    }

    public static void setRealRoadCondition(int mode) {
    }

    public static void setIsAutoQuitWhenArrived(boolean quit) {
    }
}
