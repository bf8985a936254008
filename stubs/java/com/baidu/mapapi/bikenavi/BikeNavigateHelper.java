// Stand-in for the Baidu bike navigation SDK's BikeNavigateHelper. The real engine is a map renderer
// that needs a key checked by a licence server, so this one never starts: init and route planning fail,
// and its view is a plain text.
package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;

public class BikeNavigateHelper {
    private static final BikeNavigateHelper instance = new BikeNavigateHelper();

    public static BikeNavigateHelper getInstance() {
        return instance;
    }

    public void initNaviEngine(Activity activity, IBEngineInitListener listener) {
        listener.engineInitFail();
    }

    public void routePlanWithParams(BikeNaviLaunchParam param, IBRoutePlanListener listener) {
        listener.onRoutePlanFail(BikeRoutePlanError.ENGINE_NOT_INIT);
    }

    public View onCreate(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("骑行导航");
        return view;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
    }
}
