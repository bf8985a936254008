/*
 * Shows one delivery order to a courier, loads it from the server, and drives its life cycle from
 * grabbing through pickup, arrival and signing. initData reads the order id and calls
 * getDataInServer, which stores the first record in orderDetailsBean and posts NETWORK_SUCCESS to
 * the handler. The handler then runs dataToView, which starts a biking route search and an image
 * fetch, sets the buttons for the current state, and rebuilds the two popups. Route results and
 * location broadcasts keep the two distance lines up to date. Each action (grab, arrive, sign)
 * posts to the server, reloads through getDataInServer on success and broadcasts ORDER_REFRESH;
 * orderDetailsBean, shared by nearly every handler, stays null until the first load.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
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
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.adapter.ItemOrderDetailsGoodsImageGridViewAdapter;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.entity.GetImageCallBackBean;
import com.sollabex.hxr.ps.entity.OrderInfoCallBackBean;
import com.sollabex.hxr.ps.entity.RidingRouteCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.ui.customview.CustomProgressDialog;
import com.sollabex.hxr.ps.ui.customview.CustomViewAlertDialog;
import com.sollabex.hxr.ps.ui.customview.HorizontalListView;
import com.sollabex.hxr.ps.ui.customview.OrderStautsPopupWindow;
import com.sollabex.hxr.ps.ui.customview.SignOrderPopupWindow;
import com.sollabex.hxr.ps.utils.BNEventHandler;
import com.sollabex.hxr.ps.utils.DoubleJiSuan;
import com.sollabex.hxr.ps.utils.ObjectUtils;
import com.sollabex.hxr.ps.utils.PermissionUtils;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.StringUtils;
import com.sollabex.hxr.ps.utils.TTSUtils;
import com.sollabex.hxr.ps.utils.TimeUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order states are compared as strings throughout: "2" waits for a grab, "3" is grabbed but not
 * picked up, "4" is picked up, "9" has arrived and waits for signing, "8" is completed and "6" is
 * cancelled, as the status labels set in dataToView show. Order coordinates are stored with X as
 * latitude and Y as longitude, which is how LatLng(X, Y) and the PickUpActivity extras use them.
 */
public class OrderDetailsActivity extends BaseActivity {
    protected ItemOrderDetailsGoodsImageGridViewAdapter itemOrderDetailsGoodsImageGridViewAdapter;
    /**
     * Filled only by getImage's callback, which clears it and adds the new records; the handler
     * builds a new adapter over this same list each time images arrive.
     */
    protected List<GetImageCallBackBean.DataBean.RecordsBean> imageList = new ArrayList<>();
    protected LinearLayout orderDetailsBottomGetOrderLl, orderDetailsBottomThreeButtonLl, orderDetailsToSenderDistanceLl,
            orderDetailsToReceiverDistanceLl, orderdetailsSenderNameLl, orderdetailsSenderAddressLl,
            orderdetailsReceiverNameLl, orderdetailsReceiverAddressLl, orderDetailsBottomLl;
    protected TextView orderDetailsToSenderDistanceText, orderDetailsToReceiverDistanceText,
            orderDetailsOrderTypeText, orderDetailsOrderStatus, orderdetailsSenderTitleText, orderDetailsSenderNameText,
            orderDetailsSenderAddressText, orderdetailsReceiverTitleText, orderDetailsReceiverNameText,
            orderDetailsReceiverAddressText, orderDetailsGoodsNameText, orderDetailsGoodsAttentionText,
            orderDetailsGoodsPriceText, orderDetailsOrderCreateTimeText, orderDetailsOrderNumberText, orderdetailsOrderPostage;
    protected ImageView orderDetailsMyIcon, orderDetailsSenderIcon, orderDetailsReceiverIcon,
            orderDetailsSenderPhoneImage, orderDetailsReceiverPhoneImage;
    protected HorizontalListView orderDetailsGoodsImageGridView;   //商品图片
    protected Button orderDetailsBottomThreeButtonLeft, orderDetailsBottomThreeButtonRight, orderDetailsBottomThreeButtonCenter;
    /**
     * Holds the whole parsed response from the last successful load; orderDetailsBean is its first
     * record and is replaced on every reload.
     */
    protected OrderInfoCallBackBean orderInfoCallBackBean;
    protected OrderInfoCallBackBean.DataBean.RecordsBean orderDetailsBean;
    /**
     * Read from the "orderId" intent extra in initData; sent as "orderId" to the detail and state
     * calls, as "cid" to getImage and as "id" to signOrder.
     */
    protected String orderId;
    /**
     * distance holds the latest route distance in metres and time its duration, both from the
     * first line of the biking route result.
     */
    protected int distance = 0, time = 0;
    protected CustomProgressDialog customProgressDialog;
    /**
     * Created in onCreate and destroyed in onDestroy; its single listener receives the results of
     * every biking search started by dataToView and the broadcast receiver.
     */
    protected RoutePlanSearch routePlanSearch;
    protected OrderStautsPopupWindow orderStautsPopupWindow;
    protected OrderStautsPopupWindow.OrderStatusCallBack orderStatusCallBack;
    protected CustomViewAlertDialog customViewAlertDialog;
    protected CustomViewAlertDialog.CustomViewAlertDialogCallBack customViewAlertDialogCallBack;
    protected SignOrderPopupWindow signOrderPopupWindow;
    protected SignOrderPopupWindow.SignWindowCallBack signWindowCallBack;
    protected OrderDetailsBroadcastReceiver orderDetailsBroadcastReceiver;
    /**
     * Set in initData; startBikeNavi uses it to start the bike engine and then plan the route with
     * param.
     */
    protected BikeNavigateHelper mNaviHelper;
    private SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Bundle key under which CarNaviRoutePlanListener hands the start node to
     * CarNavigationActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public static final String VOID_MODE = "voidMode";
    public static final String RESET_END_NODE = "resetEndNode";
    public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
    protected BikeNaviLaunchParam param;

    protected ImageView baseTitleBackBtn, baseTitleRightImg;
    protected TextView baseTitleNameText, baseTitleRightText;
    protected RelativeLayout baseTitleRl;

    /**
     * Set by initDirs from PaiSongApplication.FILEPATH and passed, together with APP_FOLDER_NAME,
     * to the navigator init in initNavi.
     */
    private String mSDCardPath = null;
    private static final String APP_FOLDER_NAME = "BNSDK";
    private BNRoutePlanNode.CoordinateType mCoordinateType = null;
    /**
     * Set to true only by the navigator's initSuccess callback; routeplanToNavi checks it and
     * shows a notice when it is still false.
     */
    private boolean hasInitSuccess = false;
    private boolean hasRequestComAuth = false;
    private static final int authBaseRequestCode = 1;
    private static final int authComRequestCode = 2;
    /**
     * Storage and fine-location permissions requested by initDirs before the navigation folder is
     * prepared; authComArr holds the phone-state permission requested by routeplanToNavi.
     */
    private static final String[] authBaseArr = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] authComArr = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Preferences file "applicationData"; this screen reads the keys "isLoggedIn", "token" and
     * "userId" from it.
     */
    protected SPUtils spUtils;

    /**
     * The handler is built during field initialisation on the UI thread, so every message below
     * runs there. NETWORK_SUCCESS draws the loaded order, GET_IMAGE_SUCCESS attaches the image
     * list, and NETWORK_FINAL, NETWORK_ERROR or any unknown code leaves the screen.
     */
    private Handler orderDetailsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only a load that returns at least one record posts NETWORK_SUCCESS, so dataToView
            // always runs with orderDetailsBean set.
            switch (message.what) {
                case BroadcastConstant.NETWORK_SUCCESS:
                    dataToView();
                    break;
                case BroadcastConstant.NETWORK_FINAL:
                    back();
                    break;

                case BroadcastConstant.NETWORK_ERROR:
                    back();
                    break;
                case BroadcastConstant.GET_IMAGE_SUCCESS:
                    // The image strip starts out in whatever visibility the layout gives it and is
                    // shown only once images have arrived.
                    orderDetailsGoodsImageGridView.setVisibility(View.VISIBLE);
                    itemOrderDetailsGoodsImageGridViewAdapter = new ItemOrderDetailsGoodsImageGridViewAdapter(OrderDetailsActivity.this, imageList);
                    orderDetailsGoodsImageGridView.setAdapter(itemOrderDetailsGoodsImageGridViewAdapter);
                    break;
                default:
                    back();
                    break;

            }
            // Returning false makes Handler also call its own handleMessage, which does nothing
            // for a plain Handler, so the message is simply consumed here.
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initListener, because the grab button reads the login flag and the
        // API calls read the token and user id from it.
        spUtils = SPUtils.getInstance("applicationData");
        setContentView(R.layout.activity_order_details);
        // One dialog instance is shared by every load; getDataInServer shows it and both that
        // call's callbacks and the route listener dismiss it.
        customProgressDialog = new CustomProgressDialog(this, "正在加载中..", R.drawable.drawable_loadding);
        //注册广播
        orderDetailsBroadcastReceiver = new OrderDetailsBroadcastReceiver();
        // The receiver gets every action in the application-wide filter, not only location
        // updates, so onReceive checks the action itself.
        PaiSongApplication.intentFilter.addAction(BroadcastConstant.LOCATION_BROADCAST);
        PaiSongApplication.localBroadcastManager.registerReceiver(orderDetailsBroadcastReceiver, PaiSongApplication.intentFilter);
        routePlanSearch = RoutePlanSearch.newInstance();
        // The listener has to be attached before any bikingSearch call, or the first route result
        // would be lost.
        routePlanSearch.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);//设置监听
        //查询权限
        if (initDirs()) {
            initNavi();
        }
        // initView has to run first, because initListener attaches its handlers to the views that
        // initView looks up.
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // 注销广播并销毁路线规划（均在onCreate中创建）
        PaiSongApplication.localBroadcastManager.unregisterReceiver(orderDetailsBroadcastReceiver);
        routePlanSearch.destroy();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Looks up the shared title bar views and then the body views of activity_order_details,
        // so it must run after setContentView.
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        baseTitleRl = (RelativeLayout) findViewById(R.id.base_title_rl);
        orderDetailsBottomGetOrderLl = (LinearLayout) findViewById(R.id.order_details_bottom_get_order_ll);
        orderDetailsBottomThreeButtonLeft = (Button) findViewById(R.id.order_details_bottom_three_button_left);
        orderDetailsBottomThreeButtonCenter = (Button) findViewById(R.id.order_details_bottom_three_button_center);
        orderDetailsBottomThreeButtonRight = (Button) findViewById(R.id.order_details_bottom_three_button_right);
        orderDetailsBottomThreeButtonLl = (LinearLayout) findViewById(R.id.order_details_bottom_three_button_ll);
        orderDetailsBottomLl = (LinearLayout) findViewById(R.id.order_details_bottom_ll);
        orderDetailsOrderTypeText = (TextView) findViewById(R.id.order_details_order_type_text);
        orderDetailsOrderStatus = (TextView) findViewById(R.id.order_details_order_status);
        orderDetailsMyIcon = (ImageView) findViewById(R.id.order_details_my_icon);
        orderDetailsToSenderDistanceText = (TextView) findViewById(R.id.order_details_to_sender_distance_text);
        orderDetailsToSenderDistanceLl = (LinearLayout) findViewById(R.id.order_details_to_sender_distance_ll);
        orderDetailsSenderIcon = (ImageView) findViewById(R.id.order_details_sender_icon);
        orderDetailsToReceiverDistanceText = (TextView) findViewById(R.id.order_details_to_receiver_distance_text);
        orderDetailsToReceiverDistanceLl = (LinearLayout) findViewById(R.id.order_details_to_receiver_distance_ll);
        orderDetailsReceiverIcon = (ImageView) findViewById(R.id.order_details_receiver_icon);
        orderdetailsSenderTitleText = (TextView) findViewById(R.id.orderdetails_sender_title_text);
        orderDetailsSenderNameText = (TextView) findViewById(R.id.order_details_sender_name_text);
        orderdetailsSenderNameLl = (LinearLayout) findViewById(R.id.orderdetails_sender_name_ll);
        orderDetailsSenderAddressText = (TextView) findViewById(R.id.order_details_sender_address_text);
        orderdetailsSenderAddressLl = (LinearLayout) findViewById(R.id.orderdetails_sender_address_ll);
        orderDetailsSenderPhoneImage = (ImageView) findViewById(R.id.order_details_sender_phone_image);
        orderdetailsReceiverTitleText = (TextView) findViewById(R.id.orderdetails_receiver_title_text);
        orderDetailsReceiverNameText = (TextView) findViewById(R.id.order_details_receiver_name_text);
        orderdetailsReceiverNameLl = (LinearLayout) findViewById(R.id.orderdetails_receiver_name_ll);
        orderDetailsReceiverAddressText = (TextView) findViewById(R.id.order_details_receiver_address_text);
        orderdetailsReceiverAddressLl = (LinearLayout) findViewById(R.id.orderdetails_receiver_address_ll);
        orderDetailsReceiverPhoneImage = (ImageView) findViewById(R.id.order_details_receiver_phone_image);
        orderDetailsGoodsNameText = (TextView) findViewById(R.id.order_details_goods_name_text);
        orderDetailsGoodsImageGridView = (HorizontalListView) findViewById(R.id.order_details_goods_image_grid_view);
        orderDetailsGoodsAttentionText = (TextView) findViewById(R.id.order_details_goods_attention_text);
        orderDetailsGoodsPriceText = (TextView) findViewById(R.id.order_details_goods_price_text);
        orderDetailsOrderCreateTimeText = (TextView) findViewById(R.id.order_details_order_create_time_text);
        orderDetailsOrderNumberText = (TextView) findViewById(R.id.order_details_order_number_text);
        orderdetailsOrderPostage = (TextView) findViewById(R.id.orderdetails_order_postage);
        baseTitleNameText.setText("订单详情");
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity.isForeground is a static flag; when the main screen is not in the
                // foreground this screen just closes, otherwise MainActivity is started with
                // CLEAR_TOP, which closes the activities stacked above it in the task.
                if (!MainActivity.isForeground) {
                    back();
                } else {
                    Intent toMainActivity = new Intent(OrderDetailsActivity.this, MainActivity.class);
                    toMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(toMainActivity);
                }
            }
        });

        orderDetailsBottomThreeButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation needs both a current location and an initialised navigator; if either
                // is missing the tap does nothing and shows no message.
                if (PaiSongApplication.myLocation != null) {
                    if (BaiduNaviManager.isNaviInited()) {
                        routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
                    }
                }
            }
        });

        orderDetailsBottomThreeButtonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pickup screen receives the order id and the receiver coordinates, X passed
                // as latitude and Y as longitude.
                Intent toPickUp = new Intent(OrderDetailsActivity.this, PickUpActivity.class);
                toPickUp.putExtra("orderId", orderDetailsBean.getOrderId());
                toPickUp.putExtra("receiverAddressLat", orderDetailsBean.getOrderToadressX());
                toPickUp.putExtra("receiverAddressLon", orderDetailsBean.getOrderToadressY());
                startActivity(toPickUp);
            }
        });

        orderDetailsBottomThreeButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In state 4 a confirmation dialog opens whose callback sends state "9"; in state
                // 9 the signing popup opens instead; in every other state the tap does nothing.
                if (orderDetailsBean.getOrderState().equals("4")) {
                    customViewAlertDialog = new CustomViewAlertDialog(OrderDetailsActivity.this,
                            "到达目的地", "配送人员是否已到达目的地，等待收件人签收"
                            , customViewAlertDialogCallBack);
                    customViewAlertDialog.show();
                }

                if (orderDetailsBean.getOrderState().equals("9")) {
                    // signOrderPopupWindow is built in dataToView and is anchored to the root
                    // view, order_details_main.
                    signOrderPopupWindow.showAtLocation((View) findViewById(R.id.order_details_main), Gravity.CENTER, 0, 0);
                }
            }
        });

        orderDetailsSenderPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both phone icons skip the call when the order has not loaded or the number is
                // empty; they are hidden in state 2 anyway.
                if (orderDetailsBean != null && !StringUtils.isEmpty(orderDetailsBean.getUserPhone())) {
                    makeATelCall(orderDetailsBean.getUserPhone());
                }
            }
        });

        orderDetailsReceiverPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderDetailsBean != null && !StringUtils.isEmpty(orderDetailsBean.getOrderAdresseePhone())) {
                    makeATelCall(orderDetailsBean.getOrderAdresseePhone());
                }
            }
        });

        orderDetailsBottomGetOrderLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grabbing needs a login, the loaded order and a current position. The riding distance
                // from here to the sender is fetched first and then sent with the grab request.
                if (spUtils.getBoolean("isLoggedIn", false)) {
                    //1.判断订单已加载、当前位置不为null后
                    if (orderDetailsBean == null) {
                        ToastUtils.showShort("正在加载订单请稍后再试");
                    } else if (PaiSongApplication.myLocation != null) {
                        //2.获取两地之间的骑行距离
                        getRidingRoute();
                    } else {
                        ToastUtils.showShort("正在定位中请稍后再试");
                    }
                } else {
                    Intent toLogIn = new Intent(OrderDetailsActivity.this, LogInActivity.class);
                    startActivity(toLogIn);
                }
            }
        });

        // This callback is shared by two dialogs, the arrival confirmation in state 4 and the
        // account review notice robOrder shows on a 401, so it picks its action from the current
        // state. After a rejected grab the order is still in state 2, so confirming dials the
        // customer service number; in state 4 confirming reports arrival as state "9".
        customViewAlertDialogCallBack = new CustomViewAlertDialog.CustomViewAlertDialogCallBack() {
            @Override
            public void callBack() {
                if (orderDetailsBean.getOrderState().equals("2")) {
                    makeATelCall(getString(R.string.customer_service));
                } else {
                    sendNewOrderStateToServer("9");
                }
            }
        };
        // orderStautsPopupWindow is built in dataToView, so it is null until the order has come, and
        // this text is disabled in state 2.
        orderDetailsOrderStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderStautsPopupWindow != null) {
                    orderStautsPopupWindow.showAtLocation((View) findViewById(R.id.order_details_main), Gravity.CENTER, 0, 0);
                }
            }
        });

        // Both popups handle only their own close buttons here; the status popup offers no action.
        orderStatusCallBack = new OrderStautsPopupWindow.OrderStatusCallBack() {
            @Override
            public void imgOrderClose(View view) {
                orderStautsPopupWindow.dismiss();
            }
        };

        signWindowCallBack = new SignOrderPopupWindow.SignWindowCallBack() {
            @Override
            public void closeImageView() {
                signOrderPopupWindow.dismiss();
            }

            @Override
            public void cofirmBtn(String verificationCode) {
                // The verification code typed into the popup goes straight to signOrder; signOrder
                // closes the popup only on success, so a wrong code leaves it open beside the
                // server's message.
                signOrder(verificationCode);
            }
        };
    }

    @Override
    protected void initData() {
        // When the extra is empty no request is made, and the screen keeps the layout's default
        // texts with no way to load.
        orderId = getIntent().getStringExtra("orderId");
        if (!orderId.isEmpty()) {
            getDataInServer();
        }
        // BikeNavigateHelper is a singleton; it is fetched here for startBikeNavi.
        mNaviHelper = BikeNavigateHelper.getInstance();
    }

    /**
     * 拨打电话（无拨号权限时打开应用设置）
     *
     * @param phoneNum 电话号码
     */
    private void makeATelCall(String phoneNum) {
        // ACTION_CALL dials at once and needs CALL_PHONE; without that permission the app settings
        // page opens, and no permission dialog is shown.
        if (PermissionUtils.isGranted(Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            // 直接拨打电话的action
            intent.setAction(Intent.ACTION_CALL);
            // 需要拨打的号码
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            startActivity(intent);
        } else {
            PermissionUtils.openAppSettings();
        }
    }

    /**
     * 从服务器中获取订单信息
     */
    private void getDataInServer() {
        // The dialog is closed when this request answers or fails.
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }
        // This request sends empty headers, unlike the grab, image, state and signing calls, which
        // all carry the token headers.
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orderId", orderId);
        Call<String> call = PaiSongApplication.apiService.getOrderDeatilById(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
                // A load succeeds only when the HTTP status is 200, the body's code is "200" and
                // there is at least one record. A 200 answer with no records changes nothing and
                // posts no message, so the screen stays as it was.
                if (response.code() == 200) {
                    // fastjson parses the body into the bean; the body's own code field decides
                    // success, apart from the HTTP status.
                    orderInfoCallBackBean = JSON.parseObject(response.body(), OrderInfoCallBackBean.class);
                    if (orderInfoCallBackBean.getCode().equals("200")) {
                        if (orderInfoCallBackBean.getData().getRecords().size() > 0) {
                            orderDetailsBean = orderInfoCallBackBean.getData().getRecords().get(0);
                            orderDetailsHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                        }
                    } else {
                        //订单信息数据错误，显示错误提示并且返回上一个界面
                        ToastUtils.showShort(orderInfoCallBackBean.getMsg());
                        // The list screen is told to refresh before leaving, so it can drop or
                        // update an order the server no longer returns.
                        Intent refreshIntent = new Intent(BroadcastConstant.ORDER_REFRESH);
                        PaiSongApplication.localBroadcastManager.sendBroadcast(refreshIntent);
                        back();
                    }
                } else {
                    // An HTTP error (NETWORK_FINAL) and a network failure (NETWORK_ERROR) both
                    // leave the screen through the handler.
                    XLog.makeLog().e(response.errorBody());
                    orderDetailsHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
                XLog.makeLog().e(t);
                orderDetailsHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
            }
        });
    }

    /**
     * 数据转换成视图
     */
    private void dataToView() {
        //3.获取路线距离
        if (!orderDetailsBean.getOrderState().equals("3") && !orderDetailsBean.getOrderState().equals("2")) {
            // The destination depends on the state. States 2 and 3 route to the sender's address
            // (OrderAdress), because the courier still has to collect the parcel; every other
            // state routes to the receiver's address (OrderToadress). For example, state "4"
            // measures the distance to the receiver, and the route listener writes it on the
            // receiver line.
            if (!ObjectUtils.isEmpty(PaiSongApplication.myLocation)) {
                // 使用路线规划模块
                routePlanSearch.bikingSearch((new BikingRoutePlanOption())
                        .from(PlanNode.withLocation(new LatLng(PaiSongApplication.myLocation.getLatitude(), PaiSongApplication.myLocation.getLongitude())))
                        .to(PlanNode.withLocation(new LatLng(Double.valueOf(orderDetailsBean.getOrderToadressX()), Double.valueOf(orderDetailsBean.getOrderToadressY()))))
                        .ridingType(1));
            }
        } else {
            if (!ObjectUtils.isEmpty(PaiSongApplication.myLocation)) {
                // 使用路线规划模块
                routePlanSearch.bikingSearch((new BikingRoutePlanOption())
                        .from(PlanNode.withLocation(new LatLng(PaiSongApplication.myLocation.getLatitude(), PaiSongApplication.myLocation.getLongitude())))
                        .to(PlanNode.withLocation(new LatLng(Double.valueOf(orderDetailsBean.getOrderAdressX()), Double.valueOf(orderDetailsBean.getOrderAdressY()))))
                        .ridingType(1));
            }
        }
        //设置按钮显示状态
        getImage();
        // These defaults are written on every load before the state blocks below change them, so a
        // reload after a state change starts from the three-button bar with the labels "导航", "取件"
        // and "到达". For example, the right button's "签收" from state 9 goes back to "到达".
        orderDetailsBottomGetOrderLl.setVisibility(View.GONE);
        orderDetailsBottomThreeButtonLl.setVisibility(View.VISIBLE);
        orderDetailsSenderPhoneImage.setVisibility(View.VISIBLE);
        orderDetailsReceiverPhoneImage.setVisibility(View.VISIBLE);
        orderDetailsBottomThreeButtonLeft.setText("导航");
        orderDetailsBottomThreeButtonCenter.setText("取件");
        orderDetailsBottomThreeButtonRight.setText("到达");
        //更新订单类型
        if (orderDetailsBean.getOrderType().equals("1")) {
            orderDetailsOrderTypeText.setText(R.string.order_fragment_send_help);
        }
        //更新订单状态
        if (orderDetailsBean.getOrderState().equals("2")) {
            orderDetailsOrderStatus.setText("等待接单>");
            orderDetailsOrderStatus.setTextColor(getResources().getColor(R.color.main_color));
            //1.订单状态为未接单
            //显示接单按钮
            orderDetailsBottomGetOrderLl.setVisibility(View.VISIBLE);
            //隐藏 取件 到达 联系客户按钮
            orderDetailsBottomThreeButtonLl.setVisibility(View.GONE);
            orderDetailsSenderPhoneImage.setVisibility(View.GONE);
            orderDetailsReceiverPhoneImage.setVisibility(View.GONE);
            orderDetailsOrderStatus.setEnabled(false);
        } else {
            orderDetailsOrderStatus.setEnabled(true);
            if (orderDetailsBean.getOrderState().equals("3")) {
                //2.订单状态为未取件
                //禁用到达按钮
                orderDetailsOrderStatus.setText("务必" + TimeUtils.millis2String(orderDetailsBean.getOrderPrePickTime()).substring(11, 16) + "前取货>");
                orderDetailsOrderStatus.setTextColor(getResources().getColor(R.color.main_color));
                orderDetailsBottomThreeButtonRight.setEnabled(false);
            }
            if (orderDetailsBean.getOrderState().equals("4")) {
                //3.订单状态为已取件
                //禁用取件按钮
                orderDetailsOrderStatus.setText("务必" + TimeUtils.millis2String(orderDetailsBean.getOrderPrePikTime()).substring(11, 16) + "前送达>");
                orderDetailsOrderStatus.setTextColor(getResources().getColor(R.color.main_color));
                orderDetailsBottomThreeButtonCenter.setEnabled(false);
                orderDetailsBottomThreeButtonRight.setEnabled(true);
            }
            if (orderDetailsBean.getOrderState().equals("9")) {
                //7.订单状态为已到达(等待客户签收)
                //禁用取件按钮
                orderDetailsOrderStatus.setText("已到达等待签收>");
                orderDetailsOrderStatus.setTextColor(getResources().getColor(R.color.main_color));
                orderDetailsBottomThreeButtonCenter.setEnabled(false);
                orderDetailsBottomThreeButtonRight.setEnabled(true);
                orderDetailsBottomThreeButtonRight.setText("签收");
            }
            // Completed and cancelled orders hide the whole bottom area, so no action is left on
            // screen.
            if (orderDetailsBean.getOrderState().equals("8")) {
                //4.订单状态为已完成
                orderDetailsOrderStatus.setText("已完成>");
                orderDetailsBottomThreeButtonLl.setVisibility(View.GONE);
                orderDetailsBottomGetOrderLl.setVisibility(View.GONE);
                orderDetailsBottomLl.setVisibility(View.GONE);
            }
            if (orderDetailsBean.getOrderState().equals("6")) {
                //5.订单状态为已取消
                orderDetailsOrderStatus.setText("订单已取消>");
                orderDetailsBottomThreeButtonLl.setVisibility(View.GONE);
                orderDetailsBottomGetOrderLl.setVisibility(View.GONE);
                orderDetailsBottomLl.setVisibility(View.GONE);
            }
            //6.订单不属于当前用户则返回上一层
            if (!orderDetailsBean.getPersonId().equals(spUtils.getString("userId"))) {
                back();
            }
        }
        //更新距离和距离的显示单位
        orderDetailsToSenderDistanceText.setText(orderDetailsBean.getOrderPickDistance() + "公里");
        orderDetailsToReceiverDistanceText.setText(DoubleJiSuan.div(orderDetailsBean.getOrderDistance(), 1000, 2) + "公里");
        //更新发件人收件人地址信息等详细信息
        orderDetailsSenderNameText.setText(orderDetailsBean.getUserName());
        orderDetailsSenderAddressText.setText(orderDetailsBean.getOrderAdress());
        orderDetailsReceiverNameText.setText(orderDetailsBean.getOrderAdresseeName());
        orderDetailsReceiverAddressText.setText(orderDetailsBean.getOrderToadress());
        orderDetailsGoodsNameText.setText(orderDetailsBean.getOrderGoodsName());
        orderDetailsGoodsAttentionText.setText(orderDetailsBean.getOrderGoods().getGoodsDescribe());
        orderDetailsGoodsPriceText.setText(String.valueOf(orderDetailsBean.getOrderGoods().getGoodsMoney()));
        orderDetailsOrderCreateTimeText.setText(TimeUtils.millis2String(orderDetailsBean.getCreatetime()));
        // The delivery fee is converted to a double and formatted with two decimals, so a value of
        // 5 shows as ￥5.00.
        orderdetailsOrderPostage.setText("￥"+ String.format("%.2f", Double.valueOf(orderDetailsBean.getOrderDistributionMoney())));
        orderDetailsOrderNumberText.setText(orderDetailsBean.getOrderNo());

        // Both popups are rebuilt on every load, so they always carry the current order's id,
        // receiver phone and state.
        signOrderPopupWindow = new SignOrderPopupWindow(this, orderDetailsBean.getOrderId(), orderDetailsBean.getOrderAdresseePhone(), signWindowCallBack);
        orderStautsPopupWindow = new OrderStautsPopupWindow(orderDetailsBean, this, orderStatusCallBack);
    }

    /**
     * Only biking results are handled, because this screen starts only biking searches; the other
     * route callbacks are left empty.
     */
    OnGetRoutePlanResultListener onGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
            // A null result or any error code skips the texts and only closes the loading dialog;
            // when there is a result, the first route line supplies the distance.
            if (bikingRouteResult != null && bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                distance = bikingRouteResult.getRouteLines().get(0).getDistance();
                // In states 2 and 3 the search went to the sender, so the result goes on the
                // sender line. The cut-off is strictly above 1000: 1500 metres shows in
                // kilometres, while exactly 1000 shows as "1000米".
                if (orderDetailsBean.getOrderState().equals("2") || orderDetailsBean.getOrderState().equals("3")) {
                    time = bikingRouteResult.getRouteLines().get(0).getDuration();
                    if (distance > 1000) {
                        orderDetailsToSenderDistanceText.setText(String.valueOf(DoubleJiSuan.div(distance, 1000, 2)) + "公里");
                    } else {
                        orderDetailsToSenderDistanceText.setText(String.valueOf(distance) + "米");
                    }
                    // orderDistance is a double, so the metres branch prints it with a decimal
                    // point, for example 850.0米.
                    double orderDistance = orderDetailsBean.getOrderDistance();
                    if (orderDistance > 1000) {
                        orderDetailsToReceiverDistanceText.setText(String.valueOf(DoubleJiSuan.div(orderDistance, 1000, 2)) + "公里");
                    } else {
                        orderDetailsToReceiverDistanceText.setText(String.valueOf(orderDistance) + "米");
                    }
                }
                // In state 4 the search went to the receiver, so the result goes on the receiver
                // line and the sender line reads as picked up.
                if (orderDetailsBean.getOrderState().equals("4")) {
                    //4.订单状态为已取件
                    orderDetailsToSenderDistanceText.setText("已取件");
                    if (distance > 1000) {
                        orderDetailsToReceiverDistanceText.setText(String.valueOf(DoubleJiSuan.div(distance, 1000, 2)) + "公里");
                    } else {
                        orderDetailsToReceiverDistanceText.setText(String.valueOf(distance) + "米");
                    }
                }
                // States 9 and 8 show fixed labels whatever the distance is; state 6 and any
                // unlisted state keep the texts that dataToView set.
                if (orderDetailsBean.getOrderState().equals("9") || orderDetailsBean.getOrderState().equals("8")) {
                    orderDetailsToSenderDistanceText.setText("已取件");
                    orderDetailsToReceiverDistanceText.setText("已到达");
                }
            }
            // This closes the loading dialog that getDataInServer opened, if its answer has not
            // closed it already, whether or not the route search succeeded.
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
        }
    };

    /**
     * 抢单
     */
    private void robOrder(String orderId, String distance, String time) {
        Map<String, String> headers = new HashMap<>();
        // Token, user id and TokenType "1" make up the auth headers used by the grab, image, state
        // and signing calls alike.
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orderId", orderId);
        // distance is the riding distance in metres and date the riding time in minutes, both
        // taken from getRidingRoute.
        parameters.put("distance", distance);
        parameters.put("date", time);
        Call<String> call = PaiSongApplication.apiService.robOrder(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    // On code "200" the order is reloaded and then shows its new state; on "401"
                    // the review dialog opens and uses the shared callback, which dials customer
                    // service because the order is still in state 2. The server's message is shown
                    // for every parsed answer, and ORDER_REFRESH is broadcast on every outcome,
                    // failures included.
                    if ("200".equals(baseCallBackBean.getCode())) {
                        //判断服务器返回的code是否成功标识
                        getDataInServer();
                    } else if ("401".equals(baseCallBackBean.getCode())) {
                        //判断服务器返回的code是否为401
                        customViewAlertDialog = new CustomViewAlertDialog(OrderDetailsActivity.this
                                , "系统提示", "您的账号暂未通过审核无法接取订单，请联系客服", customViewAlertDialogCallBack);
                        customViewAlertDialog.show();
                    }
                    ToastUtils.showShort(baseCallBackBean.getMsg());
                    Intent refreshIntent = new Intent(BroadcastConstant.ORDER_REFRESH);
                    PaiSongApplication.localBroadcastManager.sendBroadcast(refreshIntent);
                } else {
                    XLog.makeLog().e(response.body());
                    Intent refreshIntent = new Intent(BroadcastConstant.ORDER_REFRESH);
                    PaiSongApplication.localBroadcastManager.sendBroadcast(refreshIntent);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                Intent refreshIntent = new Intent(BroadcastConstant.ORDER_REFRESH);
                PaiSongApplication.localBroadcastManager.sendBroadcast(refreshIntent);
            }
        });
    }

    /**
     * 从服务器获取图片
     */
    private void getImage() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<>();
        // The order id is sent as "cid" and only jpg files are requested.
        parameters.put("cid", orderId);
        parameters.put("fileType", "jpg");
        Call<String> call = PaiSongApplication.apiService.getIMG(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    //保存图片列表把图片列表显示到界面
                    GetImageCallBackBean getImageCallBackBean = JSON.parseObject(response.body(), GetImageCallBackBean.class);
                    // The data and its records are checked in turn; only a non-empty list replaces
                    // imageList and posts GET_IMAGE_SUCCESS, so an empty answer keeps the pictures
                    // already shown.
                    if (!ObjectUtils.isEmpty(getImageCallBackBean.getData())) {
                        if (!ObjectUtils.isEmpty(getImageCallBackBean.getData().getRecords())) {
                            imageList.clear();
                            imageList.addAll(getImageCallBackBean.getData().getRecords());
                            orderDetailsHandler.sendEmptyMessage(BroadcastConstant.GET_IMAGE_SUCCESS);
                        }

                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
            }
        });
    }

    /**
     * 向服务器提交新的订单状态
     */
    private void sendNewOrderStateToServer(String orderState) {
        //1.token
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        //2.参数
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orderId", orderId);
        parameters.put("orderState", orderState);
        // Only state "9" (arrived) adds orderPikTime, taken from TimeUtils.getNowString at the
        // moment of sending; in the shown code this method is only called from the dialog
        // callback, with "9".
        if (orderState.equals("9")) {
            parameters.put("orderPikTime", TimeUtils.getNowString());
        }
        //3.发送
        Call<String> call = PaiSongApplication.apiService.pickUpGoods(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    // On success the order is reloaded so the new state is drawn, and the list
                    // screen is told to refresh; otherwise the server's message is shown.
                    if (baseCallBackBean.getCode().equals("200")) {
                        getDataInServer();
                        Intent refreshIntent = new Intent(BroadcastConstant.ORDER_REFRESH);
                        PaiSongApplication.localBroadcastManager.sendBroadcast(refreshIntent);
                    } else {
                        ToastUtils.showShort(baseCallBackBean.getMsg());
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
            }
        });
    }

    /**
     * 签收订单
     *
     * @param verificationCode 签收验证码
     */
    private void signOrder(String verificationCode) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<>();
        // Signing sends the order id under "id", not "orderId", together with the code typed into
        // the popup.
        parameters.put("id", orderId);
        parameters.put("smsCode", verificationCode);
        Call<String> call = PaiSongApplication.apiService.signOrder(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    // Only a "200" code closes the popup, reloads the order and refreshes the
                    // list; the server's message is shown in both cases.
                    if (baseCallBackBean.getCode().equals("200")) {
                        //隐藏签收PopupWindow
                        if (signOrderPopupWindow.isShowing()) {
                            signOrderPopupWindow.dismiss();
                        }
                        getDataInServer();
                        Intent refreshIntent = new Intent(BroadcastConstant.ORDER_REFRESH);
                        PaiSongApplication.localBroadcastManager.sendBroadcast(refreshIntent);
                    }
                    ToastUtils.showShort(baseCallBackBean.getMsg());
                } else {
                    XLog.makeLog().e(response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
            }
        });
    }

    /**
     * 获取两地之间的骑行路线
     */
    private void getRidingRoute() {
        Map<String, String> parameters = new HashMap<>();
        // Origin and destination are written as latitude,longitude pairs; the destination is the
        // sender's address, since a grab is priced on the ride to the pickup point.
        parameters.put("origins", PaiSongApplication.myLocation.getLatitude() + "," + PaiSongApplication.myLocation.getLongitude());
        parameters.put("destinations", orderDetailsBean.getOrderAdressX() + "," + orderDetailsBean.getOrderAdressY());
        parameters.put("output", "json");
        parameters.put("ak", "YOUR_BAIDU_MAP_AK");
        Call<String> call = PaiSongApplication.apiService.getRidingRoute("https://api.map.baidu.com/routematrix/v2/riding", parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    RidingRouteCallBackBean ridingRouteCallBackBean = JSON.parseObject(response.body(), RidingRouteCallBackBean.class);
                    // Only the first result is used. The duration value is divided by 60 in
                    // integer arithmetic, so 150 becomes 2, and the distance value is passed as it
                    // is. An error status (an invalid key, say) comes with no result.
                    if (ObjectUtils.isEmpty(ridingRouteCallBackBean.getResult())) {
                        ToastUtils.showShort("获取骑行路线失败请稍后再试");
                    } else {
                        robOrder(orderDetailsBean.getOrderId(), String.valueOf(ridingRouteCallBackBean.getResult().get(0).getDistance().getValue())
                                , String.valueOf(ridingRouteCallBackBean.getResult().get(0).getDuration().getValue() / 60));
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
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

    //初始化骑行导航引擎，成功后进行路线规划
    private void startBikeNavi() {
        // Engine start and route planning are chained: planning starts only after the engine
        // reports success, and a successful plan opens NavigationActivity. A failure in either
        // step is ignored.
        mNaviHelper.initNaviEngine(this, new IBEngineInitListener() {
            @Override
            public void engineInitSuccess() {
                //引擎初始化成功的回调
                routePlanWithParam();
            }

            @Override
            public void engineInitFail() {
                //引擎初始化失败的回调
            }
        });
    }

    private void routePlanWithParam() {
        // Plans with the param field as it stands when the engine is ready.
        mNaviHelper.routePlanWithParams(param, new IBRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
                //路线规划开始的回调
            }

            @Override
            public void onRoutePlanSuccess() {
                //路线规划成功的回调
                Intent intent = new Intent();
                intent.setClass(OrderDetailsActivity.this, NavigationActivity.class);
                startActivity(intent);
            }

            @Override
            public void onRoutePlanFail(BikeRoutePlanError error) {
                //路线规划失败的回调
            }
        });
    }


    /**
     * 导航语音播报回调，使用自己的TTS播报
     */
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

        @Override
        public void stopTTS() {
        }

        @Override
        public void resumeTTS() {
        }

        @Override
        public void releaseTTSPlayer() {
        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            XLog.makeLog().e(speech);
            TTSUtils.getInstance().speak(speech);
            return 1;
        }

        @Override
        public void phoneHangUp() {

        }

        @Override
        public void phoneCalling() {

        }

        @Override
        public void pauseTTS() {

        }

        @Override
        public void initTTSPlayer() {

        }

        @Override
        public int getTTSState() {
            return 1;
        }
    };

    /**
     * Registered on the app's local broadcast manager in onCreate and unregistered in onDestroy,
     * so it runs only while this screen exists.
     */
    private class OrderDetailsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastConstant.LOCATION_BROADCAST.equals(intent.getAction()) && orderDetailsBean != null) {
                // Each location broadcast repeats the biking search from dataToView with the same
                // destination rule, so the distance lines follow the rider. It reads
                // orderDetailsBean, which is set when the order loads, so until then it does nothing.
                if (!orderDetailsBean.getOrderState().equals("3") && !orderDetailsBean.getOrderState().equals("2")) {
                    if (!ObjectUtils.isEmpty(PaiSongApplication.myLocation)) {
                        // 使用路线规划模块
                        routePlanSearch.bikingSearch((new BikingRoutePlanOption())
                                .from(PlanNode.withLocation(new LatLng(PaiSongApplication.myLocation.getLatitude(), PaiSongApplication.myLocation.getLongitude())))
                                .to(PlanNode.withLocation(new LatLng(Double.valueOf(orderDetailsBean.getOrderToadressX()), Double.valueOf(orderDetailsBean.getOrderToadressY()))))
                                .ridingType(1));
                    }

                } else {
                    if (!ObjectUtils.isEmpty(PaiSongApplication.myLocation)) {
                        // 使用路线规划模块
                        routePlanSearch.bikingSearch((new BikingRoutePlanOption())
                                .from(PlanNode.withLocation(new LatLng(PaiSongApplication.myLocation.getLatitude(), PaiSongApplication.myLocation.getLongitude())))
                                .to(PlanNode.withLocation(new LatLng(Double.valueOf(orderDetailsBean.getOrderAdressX()), Double.valueOf(orderDetailsBean.getOrderAdressY()))))
                                .ridingType(1));
                    }
                }
            }
        }
    }

    /**
     * 作用：申请权限并创建导航目录
     * 返回：true 导航目录可用
     */
    private boolean initDirs() {
        // The permission request is not awaited; the method goes straight on to check and create
        // the folder.
        if (!PermissionUtils.isGranted(authBaseArr)) {
            PermissionUtils.permission(authBaseArr);
        }
        // A null application file path returns false, so onCreate skips initNavi.
        mSDCardPath = PaiSongApplication.FILEPATH;
        if (mSDCardPath == null) {
            return false;
        }
        // The navigation folder is created under the application file path if it is missing; the
        // exception branch returns false.
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void initNavi() {
        // Initialises the car navigator with the prepared folder and mTTSCallback; the callbacks
        // below report the key check result and the engine start.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // A non-zero status means the key check failed; the callback may arrive off the UI
                // thread, so the toast is posted through runOnUiThread.
                if (status != 0) {
                    OrderDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OrderDetailsActivity.this, "key校验失败, " + msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void initSuccess() {
                // The flag is set before the navigator settings are applied, so routeplanToNavi
                // accepts navigation once this callback has run.
                hasInitSuccess = true;
                initSetting();
            }

            @Override
            public void initStart() {
            }

            @Override
            public void initFailed() {
                Toast.makeText(OrderDetailsActivity.this, " 导航引擎初始化失败", Toast.LENGTH_SHORT).show();

            }
        }, mTTSCallback, null, null);
    }

    private void initSetting() {
        // Applies navigator display and voice options and has the navigator quit by itself on
        // arrival.
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
        BNaviSettingManager.setIsAutoQuitWhenArrived(true);
    }

    /**
     * 传递参数使用诱导
     *
     * @param coType 当前传入的坐标系为BD09LL和BD09MC
     */
    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
        mCoordinateType = coType;
        // Shows a notice when init has not succeeded, then goes on to build the route nodes.
        if (!hasInitSuccess) {
            Toast.makeText(OrderDetailsActivity.this, "还未初始化!", Toast.LENGTH_SHORT).show();
        }
        // 权限申请
        if (!PermissionUtils.isGranted(authComArr)) {
            PermissionUtils.permission(authComArr);
        }

        // BNRoutePlanNode takes longitude first, so the start uses the location's longitude then
        // latitude, and the end node below passes the order's Y before X.
        BNRoutePlanNode sNode = new BNRoutePlanNode(PaiSongApplication.myLocation.getLongitude(),
                PaiSongApplication.myLocation.getLatitude(), "", null, coType);
        //终点：未取件时为发件人地址，否则为收件人地址
        BNRoutePlanNode eNode;
        // Only state 3 navigates to the sender; every other state, including 2, navigates to the
        // receiver, unlike the distance search in dataToView, which also sends state 2 to the
        // sender.
        if (orderDetailsBean.getOrderState().equals("3")) {
            eNode = new BNRoutePlanNode(Double.valueOf(orderDetailsBean.getOrderAdressY()), Double.valueOf(orderDetailsBean.getOrderAdressX()), "", null, coType);
        } else {
            eNode = new BNRoutePlanNode(Double.valueOf(orderDetailsBean.getOrderToadressY()), Double.valueOf(orderDetailsBean.getOrderToadressX()), "", null, coType);
        }

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // Both nodes are passed in order, start then end. The route plan listener keeps the
            // start node for the navigation screen, and navigator events go to eventListerner.
            BaiduNaviManager.getInstance().launchNavigator(OrderDetailsActivity.this, list, 1, true, new CarNaviRoutePlanListener(sNode), eventListerner);
        }
    }

    /**
     * Hands every navigator event, with its codes and bundle, to the BNEventHandler singleton.
     */
    BaiduNaviManager.NavEventListener eventListerner = new BaiduNaviManager.NavEventListener() {

        @Override
        public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
            BNEventHandler.getInstance().handleNaviEvent(what, arg1, arg2, bundle);
        }
    };

    /**
     * Keeps the start node it was built with and passes it to CarNavigationActivity under
     * ROUTE_PLAN_NODE once the navigator is ready to show.
     */
    public class CarNaviRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public CarNaviRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(OrderDetailsActivity.this, CarNavigationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            // A failed route calculation only shows a short toast; no navigation screen opens.
            Toast.makeText(OrderDetailsActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }
}
