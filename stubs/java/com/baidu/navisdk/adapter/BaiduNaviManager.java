// Stand-in for the Baidu navigation SDK's BaiduNaviManager. The real SDK checks its key with a licence
// server before anything else; that check cannot pass here, so init always refuses and nothing launches.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager instance = new BaiduNaviManager();

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface NavEventListener {
        void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle);
    }

    public static BaiduNaviManager getInstance() {
        return instance;
    }

    public static boolean isNaviInited() {
        return false;
    }

    /**
     * ttsHandler and ttsStateListener are not used by the stand-in.
     */
    public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener,
                     BNOuterTTSPlayerCallback ttsCallback, Handler ttsHandler, Object ttsStateListener) {
        listener.initStart();
        listener.onAuthResult(1, "无法连接授权服务器");
        listener.initFailed();
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
                                   RoutePlanListener routePlanListener, NavEventListener eventListener) {
        return false;
    }
}
