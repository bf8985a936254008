/*
 * Declares the Retrofit calls the app makes to its delivery server. Relative paths resolve against
 * the base URL of the Retrofit instance that builds this interface, while the two @Url methods
 * take the full address from the caller and pickUpGoods has a fixed absolute one. Every call
 * except getRidingRoute takes a header map, which the upload and location code fills with
 * Authorization, TokenId and TokenType values. Form posts send their parameter map as URL-encoded
 * fields, and GETs send theirs as the query string. Most calls return the raw body as a String for
 * the caller to parse, and the two upload calls return a parsed BaseCallBackBean.
 */
package com.sollabex.hxr.ps.network;

import com.sollabex.hxr.ps.entity.BaseCallBackBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Each method returns an unexecuted Call. Callers either run it with execute() on a worker thread,
 * as the upload tasks do, or with enqueue() and a callback, as the location service does.
 */
public interface APIService {

    /*     获取骑手轨迹接口      */
    @GET
    Call<String> getRidingRoute(@Url String url, @QueryMap Map<String, String> map);

    /**
     * Only headers go with this request, so any parameters must already be part of the caller's
     * full URL.
     */
    @GET
    Call<String> getAccountNumber(@Url String url, @HeaderMap Map<String, String> headerMap);

    /* 忘记密码接口 */
    @POST("personForgetPwd")
    @FormUrlEncoded
    Call<String> forgotPassword(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    /*     抢单接口      */
    @POST("orderDetail/robOrder")
    @FormUrlEncoded
    Call<String> robOrder(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    /*     远程服务---上传我的定位信息      */
    @POST("personLocation/updateLocation")
    @FormUrlEncoded
    Call<String> uploadMyLocation(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    /*     登录接口      */
    @POST("personLogin")
    @FormUrlEncoded
    Call<String> doNormalLogIn(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    /*     快速登录接口      */
    @POST("personQuickLogin")
    @FormUrlEncoded
    Call<String> doQuickLogIn(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    /*     注册接口      */
    @POST("personReg")
    @FormUrlEncoded
    Call<String> toRegister(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    /*     发送短信验证码      */
    @GET("sysSms/smsSendCode")
    Call<String> getVerificationCode(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> map);

    /*     获取消息接口      */
    @GET("sysMessage")
    Call<String> getSystemMessage(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> map);

    /*     获取帮助接口      */
    @GET("sysHelp")
    Call<String> getSystemHelp(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> map);

    /*     问题反馈接口      */
    @POST("userOpinion")
    @FormUrlEncoded
    Call<String> feedBack(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    @GET("personAccountLogs")
    Call<String> getAccountLog(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params);

    /*     获取图片接口      */
    @GET("sysFiles")
    Call<String> getIMG(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> map);

    /*     获取订单详情信息接口      */
    @GET("orderDetail")
    Call<String> getOrderDeatil(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> map);

        /*     通过id获取订单详情信息接口      */
    @GET("orderDetail")
    Call<String> getOrderDeatilById(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> map);

    /*     修改密码接口      */
    @POST("personChangPwd")
    @FormUrlEncoded
    Call<String> changePassword(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    /*     上传头像接口      */
    @POST("sysFiles/edit")
    @FormUrlEncoded
    Call<String> editHeadPhoto(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    /*	上传取货照片	*/
    @FormUrlEncoded
    @POST("sysFiles/upload")
    Call<BaseCallBackBean> upLoadOrderPhoto(
            @HeaderMap Map<String, String> headers,
            @FieldMap Map<String, Object> parameters
    );

    /*	上传错误日志文件	*/
    @FormUrlEncoded
    @POST("sysFiles/upload")
    Call<BaseCallBackBean> upLoadErrorFile(
            @HeaderMap Map<String, String> headers,
            @FieldMap Map<String, Object> parameters
    );

    /**
     * The absolute address here overrides the base URL, so this request goes to that host whatever
     * base the Retrofit instance was built with.
     */
    @FormUrlEncoded
    @POST("https://api.delivery.example/orderDetail/ChangeOrderState/")
    Call<String> pickUpGoods(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    /**
     * Unlike pickUpGoods, this order call posts under the base URL, although both take the same
     * header and field maps.
     */
    @POST("orderDetail/AcceptanceOrder")
    @FormUrlEncoded
    Call<String> signOrder(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

}
