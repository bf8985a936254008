/*
 * Background service that tracks the courier's position. onStartCommand loads the app preferences,
 * then starts a Baidu location client that asks for a fix about every second and a Baidu trace
 * that gathers every 5 s and packs every 10 s. The first fix is stored as the app's current
 * location. A later fix replaces it, and a location broadcast goes out, only after a move of more
 * than 5 metres. In these cases a logged-in user's position is also posted to the server.
 * onDestroy stops whichever of the client and the trace were started.
 */
package com.sollabex.hxr.ps.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationService extends Service {

    protected LocationClient locationClient = null;
    protected BaiDuLocationListener myListener;
    /**
     * The first fix has no earlier position to measure from, so it is stored without a distance
     * check.
     */
    protected boolean isFirstLoc = true;
    protected SPUtils spUtils;
    /**
     * isTraceInit keeps initTrace to one run per service instance, whether onStartCommand or the
     * listener calls it, and tells onDestroy that the trace client exists.
     */
    protected boolean isTraceInit = false;
    protected LBSTraceClient mTraceClient;
    protected Trace mTrace;
    protected OnTraceListener mTraceListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // spUtils is assigned before anything else on every start, because initTrace and the
        // listener read the phone number, user id and token through it.
        spUtils = SPUtils.getInstance("applicationData");
        // A repeat start keeps the client and the trace that are already running.
        if (locationClient == null) {
            initBaiduLocation();
        }
        if (!isTraceInit) {
            initTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        //退出时销毁定位
        if (locationClient != null) {
            // The listener is removed before the client stops, so the client keeps no callback
            // into this destroyed service.
            locationClient.unRegisterLocationListener(myListener);
            locationClient.stop();
        }
        //退出时停止轨迹采集和轨迹服务
        if (isTraceInit) {
            mTraceClient.stopGather(mTraceListener);
            mTraceClient.stopTrace(mTrace, mTraceListener);
        }
        super.onDestroy();
    }

    /* 百度地图定位初始化 */
    private void initBaiduLocation() {
        locationClient = new LocationClient(PaiSongApplication.getApplication());
        myListener = new BaiDuLocationListener();
        locationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 1000 ms asks for a fix about every second. Coordinates come in bd09ll, so
        // the points passed to DistanceUtil and to the server are in that system.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setEnableSimulateGps(false);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /*     轨迹服务初始化      */
    private void initTrace() {
        // 百度轨迹服务 ID
        long serviceId = 0L;
        // The trace entity is named by the phone number saved in preferences, so each courier's
        // track is filed under that number.
        String entityName = spUtils.getString("userPhoneNumber");
        boolean isNeedObjectStorage = false;

        /* 定义轨迹服务 */
        mTrace = new Trace(serviceId, entityName, isNeedObjectStorage);
        // 定义轨迹客户端
        mTraceClient = new LBSTraceClient(PaiSongApplication.getApplication());
        //设置采集和打包周期
        int gatherInterval = 5;
        int packInterval = 10;
        // Gathering every 5 s and packing every 10 s puts about two points in each packed batch.
        mTraceClient.setInterval(gatherInterval, packInterval);
        // 定义Listener
        mTraceListener = new OnTraceListener() {
            // 绑定成功回调
            @Override
            public void onBindServiceCallback(int i, String s) {

            }

            // 开启轨迹服务回调
            @Override
            public void onStartTraceCallback(int i, String s) {

            }

            // 停止轨迹服务回调
            @Override
            public void onStopTraceCallback(int i, String s) {

            }

            // 开启轨迹采集回调
            @Override
            public void onStartGatherCallback(int i, String s) {

            }

            // 停止轨迹采集回调
            @Override
            public void onStopGatherCallback(int i, String s) {

            }

            // 推送回调
            @Override
            public void onPushCallback(byte b, PushMessage pushMessage) {

            }

            // 初始化对象存储服务
            @Override
            public void onInitBOSCallback(int i, String s) {

            }

        };
        // startGather is called right after startTrace. Every callback above is empty, so neither
        // step waits for or reacts to the other's result.
        mTraceClient.startTrace(mTrace, mTraceListener);
        // 开启轨迹采集
        mTraceClient.startGather(mTraceListener);

        // The flag is set as soon as both calls are made, so later starts and fixes do not call
        // initTrace again.
        isTraceInit = true;


    }

    /**
     * Runs for each fix from the location client and reads and writes
     * PaiSongApplication.myLocation, the app-wide position.
     */
    public class BaiDuLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (isFirstLoc) {
                isFirstLoc = false;
                PaiSongApplication.myLocation = bdLocation;
                // With an empty saved userId, the fix is only recorded: nothing is uploaded and no
                // trace is started.
                if (!StringUtils.isEmpty(spUtils.getString("userId"))) {
                    sendLocationDataToServer(bdLocation);
                    if (!isTraceInit) {
                        initTrace();
                    }
                }
            } else {
                LatLng oldLatLng = new LatLng(PaiSongApplication.myLocation.getLatitude(), PaiSongApplication.myLocation.getLongitude());
                LatLng newLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                double distance = DistanceUtil.getDistance(oldLatLng, newLatLng);
                // The distance is in metres and is always measured from the last stored position,
                // not the last fix. A 3 m drift changes nothing, while a 6 m move stores the fix,
                // broadcasts and uploads; repeated small drifts add up until they pass 5 m.
                if (distance > 5) {
                    PaiSongApplication.myLocation = bdLocation;
                    PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent(BroadcastConstant.LOCATION_BROADCAST));
                    if (!StringUtils.isEmpty(spUtils.getString("userId"))) {
                        sendLocationDataToServer(bdLocation);
                        if (!isTraceInit) {
                            initTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送定位数据到服务器
     *
     * @param bdLocation BD定位数据
     */
    protected void sendLocationDataToServer(BDLocation bdLocation) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("personId", spUtils.getString("userId"));
        // locationX carries the latitude and locationY the longitude.
        parameters.put("locationX", bdLocation.getLatitude());
        parameters.put("locationY", bdLocation.getLongitude());

        Call<String> call = PaiSongApplication.apiService.uploadMyLocation(headers, parameters);
        // enqueue sends the request off the calling thread. A non-200 status or a transport
        // failure is only logged, with no retry; the next qualifying fix sends a fresh position.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() != 200) {
                    XLog.makeLog().e(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
            }
        });

    }
}
