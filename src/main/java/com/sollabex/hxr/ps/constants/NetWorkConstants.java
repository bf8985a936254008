/*
 * Server locations for the app's network calls. BASE_URL ends with a slash and most other
 * constants are relative paths with no leading slash, so concatenating them gives exactly one
 * separator. For example, BASE_URL followed by ROB_ORDER yields the host, then
 * orderDetail/robOrder. GET_USER_ACCOUNT and PICK_UP_ORDER_GOODS differ: they already contain the
 * host and end in a slash, leaving room for a trailing segment.
 */
package com.sollabex.hxr.ps.constants;

public class NetWorkConstants {

    /**
     * 基本的URL
     */
    public static final String BASE_URL = "https://www.courier.example/";
    /**
     * 普通登录
     */
    public static final String NORMAL_LOGIN = "personLogin";
    /**
     * 快速登录
     */
    public static final String QUICK_LOGIN = "personQuickLogin";
    /**
     * 获取验证码
     */
    public static final String GET_VERIFICATION_CODE = "sysSms/smsSendCode";
    /**
     * 注册
     */
    public static final String REGISTER = "personReg";
    /**
     * 用户上传当前位置
     */
    public static final String UPLOAD_MY_LOCATION = "personLocation/updateLocation";
    /**
     * 忘记密码修改密码
     */
    public static final String FORGOT_PASSWORD = "personForgetPwd";
    /**
     * 修改密码
     */
    public static final String CHANGE_PASSWORD = "personChangPwd";
    /**
     * 意见反馈
     */
    public static final String FEED_BACK = "userOpinion";
    /**
     * 用户抢取订单
     */
    public static final String ROB_ORDER = "orderDetail/robOrder";
    /**
     * 获取用户账户流水
     */
    public static final String GET_ACCOUNT_LOG = "personAccountLogs";
    /**
     * 获取系统消息
     */
    public static final String GET_SYSTEM_MESSAGE = "sysMessage";
    /**
     * 获取系统帮助
     */
    public static final String GET_SYSTEM_HELP = "sysHelp";
    /**
     * 订单详情
     */
    public static final String ORDERDETAIL = "orderDetail";

    /**
     * 获取用户的账户余额请求地址
     */
    public static final String GET_USER_ACCOUNT = "https://www.courier.example/personDetail/getAccount/";

    public static final String SIGN_ORDER = "orderDetail/AcceptanceOrder";

    /**
     * Holds the host itself, unlike the relative paths around it, so prefixing it with BASE_URL
     * would repeat the host.
     */
    public static final String PICK_UP_ORDER_GOODS = "https://www.courier.example/orderDetail/ChangeOrderState/";

    // 上传图片
    public static final String UPLOAD_ORDER_PHOTO = "sysFiles/upload";

    //获取图片
    public static final String GETIMG = "sysFiles";

    //修改头像
    public static final String EDIT_HEAD_PHOTO = "sysFiles/edit";

}
