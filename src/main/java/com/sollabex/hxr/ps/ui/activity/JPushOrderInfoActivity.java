/*
 * Shows the details of one pushed order and lets a logged-in courier grab it. The order id comes
 * in the launching intent; initData fetches that order's details, and jPushOrderInfoHandler then
 * fills the text views and starts a Baidu biking route search whose result sets the distance
 * label. Location broadcasts repeat that search once details exist, so the distance follows the
 * courier. Grabbing first asks the Baidu riding route-matrix web service for distance and
 * duration, then posts robOrder with them. orderDetailsBean and PaiSongApplication.myLocation are
 * shared by all these paths, and each path checks them before use.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.entity.OrderInfoCallBackBean;
import com.sollabex.hxr.ps.entity.RidingRouteCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.ui.customview.CustomViewAlertDialog;
import com.sollabex.hxr.ps.utils.DoubleJiSuan;
import com.sollabex.hxr.ps.utils.ObjectUtils;
import com.sollabex.hxr.ps.utils.PermissionUtils;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.TTSUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JPushOrderInfoActivity extends BaseActivity {


    /**
     * Bound in initView; onCreate calls initView before initListener because the listeners attach
     * to these views.
     */
    protected Button jpushOrderInfoRobButton;
    protected ImageView jpushOrderInfoCloseButton;
    protected TextView jpushOrderInfoOrderType;
    protected TextView jpushOrderInfoOrderPickUpTime;
    protected TextView jpushOrderInfoOrderDistance;
    protected TextView jpushOrderInfoOrderSenderAddress;
    protected TextView jpushOrderInfoOrderReceiverAddress;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    protected JPushOrderInfoBroadcast jPushOrderInfoBroadcast;
    /**
     * Serves only the distance label; the grab request takes its distance from the route-matrix
     * web service instead.
     */
    protected RoutePlanSearch routePlanSearch;
    /**
     * Preferences named "applicationData", read for the login flag, the token and the user id.
     */
    protected SPUtils spUtils;


    /**
     * Null if the launching intent carries no "orderId" extra. It is sent only in the detail
     * request; robOrder gets its id from orderDetailsBean.
     */
    protected String orderId;
    /**
     * Stays null until a grab returns code "401"; robOrder tests it to decide whether to close the
     * screen.
     */
    protected CustomViewAlertDialog customViewAlertDialog;
    /**
     * Built in initListener and handed to the 401 dialog, where it dials the customer service
     * number from the string resources.
     */
    protected CustomViewAlertDialog.CustomViewAlertDialogCallBack customViewAlertDialogCallBack;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUtils = SPUtils.getInstance("applicationData");
        setContentView(R.layout.activity_jpush_order_info);
        orderId = getIntent().getStringExtra("orderId");

        jPushOrderInfoBroadcast = new JPushOrderInfoBroadcast();
        // The action is added to the application-wide filter before registering, so this receiver
        // also matches any other actions that filter holds; onReceive therefore checks the action
        // itself.
        PaiSongApplication.intentFilter.addAction(BroadcastConstant.LOCATION_BROADCAST);
        PaiSongApplication.localBroadcastManager.registerReceiver(jPushOrderInfoBroadcast, PaiSongApplication.intentFilter);

        // The listener is set here, before any search can start; searches begin only from the
        // handler or the receiver.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);

        initView();
        initListener();
    }

    @Override
    protected void initView() {
        jpushOrderInfoRobButton = (Button) findViewById(R.id.jpush_order_info_rob_button);
        jpushOrderInfoCloseButton = (ImageView) findViewById(R.id.jpush_order_info_close_button);
        jpushOrderInfoOrderType = (TextView) findViewById(R.id.jpush_order_info_order_type);
        jpushOrderInfoOrderPickUpTime = (TextView) findViewById(R.id.jpush_order_info_order_pick_up_time);
        jpushOrderInfoOrderDistance = (TextView) findViewById(R.id.jpush_order_info_order_distance);
        jpushOrderInfoOrderSenderAddress = (TextView) findViewById(R.id.jpush_order_info_order_sender_address);
        jpushOrderInfoOrderReceiverAddress = (TextView) findViewById(R.id.jpush_order_info_order_receiver_address);
    }

    @Override
    protected void initListener() {
        jpushOrderInfoCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared TTS instance is stopped on each way out of this screen: the close
                // button, the back key and a successful grab.
                TTSUtils.getInstance().stop();
                // If MainActivity is flagged as in the foreground, it is started again before this
                // screen closes; otherwise the screen only closes.
                if (MainActivity.isForeground) {
                    Intent startMainNewTask = new Intent(JPushOrderInfoActivity.this, MainActivity.class);
                    startActivity(startMainNewTask);
                    back();
                } else {
                    back();
                }
            }
        });

        jpushOrderInfoRobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTSUtils.getInstance().stop();
                if (spUtils.getBoolean("isLoggedIn", false)) {
                    // getRidingRoute reads myLocation and the order's address directly, so grabbing
                    // waits until the order's details have come and a location fix exists.
                    if (orderDetailsBean == null) {
                        ToastUtils.showShort("正在加载订单请稍后再试");
                    } else if (PaiSongApplication.myLocation != null) {
                        getRidingRoute();
                    } else {
                        ToastUtils.showShort("正在定位中请稍后再试");
                    }
                } else {
                    // Logging in opens on top and leaves this screen open, so the courier can come
                    // back and press grab again.
                    Intent toLogIn = new Intent(JPushOrderInfoActivity.this, LogInActivity.class);
                    startActivity(toLogIn);
                }
            }
        });

        customViewAlertDialogCallBack = new CustomViewAlertDialog.CustomViewAlertDialogCallBack() {
            @Override
            public void callBack() {
                makeATelCall(getString(R.string.customer_service));
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TTSUtils.getInstance().stop();
            if (MainActivity.isForeground) {
                Intent startMainNewTask = new Intent(this, MainActivity.class);
                startActivity(startMainNewTask);
                back();
            } else {
                back();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {
        // The only load of order data here; its results come back through jPushOrderInfoHandler.
        getDataInServer();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration and the route search made in onCreate.
        PaiSongApplication.localBroadcastManager.unregisterReceiver(jPushOrderInfoBroadcast);
        routePlanSearch.destroy();
        super.onDestroy();
    }

    /**
     * The last parsed detail response, kept as a field.
     */
    protected OrderInfoCallBackBean orderInfoCallBackBean;

    private void getDataInServer() {
        // The detail request carries an empty header map, unlike robOrder.
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orderId", orderId);
        Call<String> call = PaiSongApplication.apiService.getOrderDeatilById(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // HTTP 200 with code "200" and at least one record stores the first record and
                // posts NETWORK_SUCCESS. Any other code shows the server message, broadcasts
                // ORDER_REFRESH and closes. A non-200 status posts NETWORK_FINAL. Code "200" with
                // no records does nothing, so orderDetailsBean stays null and grab keeps showing
                // the loading toast.
                if (response.code() == 200) {
                    orderInfoCallBackBean = JSON.parseObject(response.body(), OrderInfoCallBackBean.class);
                    if (orderInfoCallBackBean.getCode().equals("200")) {
                        if (orderInfoCallBackBean.getData().getRecords().size() > 0) {
                            orderDetailsBean = orderInfoCallBackBean.getData().getRecords().get(0);
                            // Views are not touched here; the message hands the work to the
                            // handler's looper.
                            jPushOrderInfoHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                        }
                    } else {
                        ToastUtils.showShort(orderInfoCallBackBean.getMsg());
                        PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent(BroadcastConstant.ORDER_REFRESH));
                        back();
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    jPushOrderInfoHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                jPushOrderInfoHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
            }
        });
    }

    /**
     * Null until the detail response arrives; read by dataInToTextView, both biking searches and
     * getRidingRoute.
     */
    protected OrderInfoCallBackBean.DataBean.RecordsBean orderDetailsBean;

    private void dataInToTextView() {
        // Only order type "1" sets a label; any other type leaves whatever text the layout holds.
        if (orderDetailsBean.getOrderType().equals("1")) {
            jpushOrderInfoOrderType.setText("帮送订单");
        }
        // Pick-up time is the same fixed text for every order.
        jpushOrderInfoOrderPickUpTime.setText("立即取件");
        jpushOrderInfoOrderSenderAddress.setText(orderDetailsBean.getOrderAdress());
        jpushOrderInfoOrderReceiverAddress.setText(orderDetailsBean.getOrderToadress());
    }

    /**
     * Runs on the looper of the thread that built the activity. NETWORK_SUCCESS means details
     * loaded, NETWORK_FINAL an HTTP error, NETWORK_ERROR a network failure; both failures close
     * the screen.
     */
    protected Handler jPushOrderInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BroadcastConstant.NETWORK_SUCCESS:
                    // With no fix yet, the distance search is skipped here; the receiver starts it
                    // at the next location broadcast, since details now exist.
                    if (!ObjectUtils.isEmpty(PaiSongApplication.myLocation)) {
                        // getOrderAdressX is parsed as latitude and getOrderAdressY as longitude,
                        // the same order getRidingRoute uses in its destinations string.
                        routePlanSearch.bikingSearch((new BikingRoutePlanOption())
                                .from(PlanNode.withLocation(new LatLng(PaiSongApplication.myLocation.getLatitude(), PaiSongApplication.myLocation.getLongitude())))
                                .to(PlanNode.withLocation(new LatLng(Double.valueOf(orderDetailsBean.getOrderAdressX()), Double.valueOf(orderDetailsBean.getOrderAdressY()))))
                                .ridingType(1));
                    }
                    dataInToTextView();
                    break;
                case BroadcastConstant.NETWORK_FINAL:
                    back();
                    break;
                case BroadcastConstant.NETWORK_ERROR:
                    back();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });


    /**
     * Only the biking callback does anything, as bikingSearch is the only search this activity
     * issues.
     */
    OnGetRoutePlanResultListener onGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            //驾车路线
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult result) {
            //骑车路线
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Distance of the first route line in metres, divided by 1000 to two decimals for
                // the label; 2500 m shows as 2.5 km.
                int distance = result.getRouteLines().get(0).getDistance();
                jpushOrderInfoOrderDistance.setText("距离所在地" + String.valueOf(DoubleJiSuan.div(distance, 1000, 2)) + "km");
            }
        }
    };


    /**
     * Called from the grab button only after the login, details and location checks pass, so
     * myLocation and orderDetailsBean are non-null here.
     */
    private void getRidingRoute() {
        Map<String, String> parameters = new HashMap<>();
        // Both points are sent as "latitude,longitude" strings.
        parameters.put("origins", PaiSongApplication.myLocation.getLatitude()+","+PaiSongApplication.myLocation.getLongitude());
        parameters.put("destinations", orderDetailsBean.getOrderAdressX()+","+orderDetailsBean.getOrderAdressY());
        parameters.put("output", "json");
        // The map service's access key is sent as the "ak" query parameter.
        parameters.put("ak", "YOUR_BAIDU_MAP_AK");
        // The absolute endpoint is given per call and the body is parsed as
        // RidingRouteCallBackBean.
        Call<String> call = PaiSongApplication.apiService.getRidingRoute("https://api.map.baidu.com/routematrix/v2/riding", parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    RidingRouteCallBackBean ridingRouteCallBackBean = JSON.parseObject(response.body(), RidingRouteCallBackBean.class);
                    // Only the first result is used. The duration goes through integer division by
                    // 60, so 150 becomes 2. An error status (an invalid key, say) comes with no
                    // result, and then nothing is grabbed.
                    if (ObjectUtils.isEmpty(ridingRouteCallBackBean.getResult())) {
                        ToastUtils.showShort("获取骑行路线失败请稍后再试");
                    } else {
                        robOrder(orderDetailsBean.getOrderId(), String.valueOf(ridingRouteCallBackBean.getResult().get(0).getDistance().getValue()), String.valueOf(ridingRouteCallBackBean.getResult().get(0).getDuration().getValue() / 60));
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    // A route failure shows a toast and leaves the screen open, so grabbing can be
                    // retried.
                    ToastUtils.showShort("获取骑行路线失败请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                ToastUtils.showShort("获取骑行路线失败请稍后再试");
            }
        });
    }

    /**
     * Headers carry the token and user id saved at login. Every outcome of this call ends by
     * closing the screen, but for the 401 dialog, which keeps it open beneath so that the courier
     * can dial customer service. On success it first opens OrderDetailsActivity for the same order.
     */
    private void robOrder(final String orderId, String distance, String time) {
        Map<String, String> headers = new HashMap<>();
        // Token and user id come from the preferences saved at login.
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orderId", orderId);
        parameters.put("distance", distance);
        // The duration in minutes, computed in getRidingRoute, goes under the key "date".
        parameters.put("date", time);
        Call<String> call = PaiSongApplication.apiService.robOrder(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    // Putting the literal first means a null code falls through without an
                    // exception.
                    if ("200".equals(baseCallBackBean.getCode())) {
                        TTSUtils.getInstance().stop();
                        Intent toOrderDetails = new Intent(JPushOrderInfoActivity.this, OrderDetailsActivity.class);
                        toOrderDetails.putExtra("orderId", orderId);
                        startActivity(toOrderDetails);
                        finish();
                    } else if ("401".equals(baseCallBackBean.getCode())) {
                        customViewAlertDialog = new CustomViewAlertDialog(JPushOrderInfoActivity.this, "系统提示", "您的账号暂未通过审核无法接取订单，请联系客服", customViewAlertDialogCallBack);
                        customViewAlertDialog.show();
                    }
                    // The message toast and ORDER_REFRESH follow any parsed response, success and
                    // 401 included.
                    ToastUtils.showShort(baseCallBackBean.getMsg());
                    PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent(BroadcastConstant.ORDER_REFRESH));
                } else {
                    XLog.makeLog().e(response.body());
                    PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent(BroadcastConstant.ORDER_REFRESH));
                }
                // The dialog field keeps its last value, so an earlier 401 dialog that has since
                // been dismissed does not stop the screen from closing.
                if (customViewAlertDialog == null || !customViewAlertDialog.isShowing()) {
                    back();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request closes the screen first, then logs and broadcasts
                // ORDER_REFRESH.
                back();
                XLog.makeLog().e(t);
                PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent(BroadcastConstant.ORDER_REFRESH));
            }
        });
    }

    /**
     * Repeats the biking distance search on each location broadcast, keeping the label in step
     * with the courier's latest position.
     */
    private class JPushOrderInfoBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastConstant.LOCATION_BROADCAST.equals(intent.getAction())) {
                // the order details may not have been loaded yet
                if (!ObjectUtils.isEmpty(PaiSongApplication.myLocation) && orderDetailsBean != null) {
                    routePlanSearch.bikingSearch((new BikingRoutePlanOption())
                            .from(PlanNode.withLocation(new LatLng(PaiSongApplication.myLocation.getLatitude(), PaiSongApplication.myLocation.getLongitude())))
                            .to(PlanNode.withLocation(new LatLng(Double.valueOf(orderDetailsBean.getOrderAdressX()), Double.valueOf(orderDetailsBean.getOrderAdressY()))))
                            .ridingType(1));
                }
            }
        }
    }

    /**
     * Dials only if CALL_PHONE is granted. Otherwise it opens the app's settings and does not
     * dial, so the courier must press again after granting.
     */
    private void makeATelCall(String phoneNumber) {
        if (PermissionUtils.isGranted(Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            // A "tel:" URI with ACTION_CALL starts the call directly rather than opening a dialer.
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            startActivity(intent);
        } else {
            PermissionUtils.openAppSettings();
        }
    }
}
