/*
 * Integer codes and broadcast strings shared between senders and receivers in the app. The int
 * codes are all distinct (1 to 9, then 16 and 17), so a handler can switch on them without
 * overlap. The String constants serve as intent action names.
 */
package com.sollabex.hxr.ps.constants;

public class BroadcastConstant {

    public static final int FINISHED_SUCCESS = 3;
    public static final int NETWORK_FINAL = 5;
    public static final int UNFINISH_SUCCESS = 2;
    public static final int ALL_SUCCESS = 4;
    //网络访问，其中有网络错误
    public static final int NETWORK_ERROR = 6;
    public static final int NETWORK_SUCCESS = 1;
    //获取到验证码
    public static final int VERIFICATION_CODE_SUCCESS = 8;
    //闪屏完成
    public static final int SPLASH_FINISH = 7;
    // 抢单成功
    public static final int ROB_ORDER_SUCCESS = 9;
    public static final int GET_IMAGE_SUCCESS = 17;
    // 抢单失败标识
    public static final int ROB_ORDER_FAIL = 16;


    //刷新我的订单状态
    public static final String ORDER_REFRESH = "com.sollabex.hxr.ps.refreshOrder";
    //刷新用户资金
    public static final String ACCOUNT_DATA_REFRESH = "com.sollabex.hxr.ps.refreshOrder";
    //定位发送的广播
    public static final String LOCATION_BROADCAST = "com.sollabex.hxr.ps.locationServer";

    /**
     * 接收消息通知
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.sollabex.hxr.ps.MESSAGE_RECEIVED_ACTION";
    /**
     * Keys for the message, extras and title values carried with MESSAGE_RECEIVED_ACTION. Senders
     * and readers must use the same key strings.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";

}
