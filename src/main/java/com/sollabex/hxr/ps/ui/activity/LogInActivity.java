/*
 * Runs the sign-in screen, which offers two modes: account plus password, or phone plus SMS
 * verification code. onCreate opens the "applicationData" preferences and inflates the layout,
 * then initView binds the widgets and initListener wires the clicks; initView must run first
 * because every listener uses the bound fields. The mode tabs switch panels, set logInWay and copy
 * the typed phone number across. The login button checks the inputs for the current mode and sends
 * a Retrofit request; when the server answers with code "200", the callback posts NETWORK_SUCCESS
 * to logInHandler, which saves the profile, broadcasts ORDER_REFRESH and calls back(). Requesting
 * a code drives a one-second countdown through the same handler, using countDown.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.entity.LogInCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.utils.RegexUtils;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登陆界面
 */

public class LogInActivity extends BaseActivity {

    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;

    /**
     * Tab labels. The selected tab is drawn in main_color and the other in color_4c4c4c, and each
     * tab shows its own LinearLayout panel.
     */
    protected TextView loginActivityNormalLoginWay;
    protected TextView loginActivityQuickLoginWay;
    protected EditText loginActivityNormalAccountNumberEt;
    protected EditText loginActivityNormalAccountPasswordEt;
    protected TextView loginActivityNormalForgetPasswordTv;
    protected LinearLayout loginActivityNormalLoginWayLl;
    protected EditText loginActivityQuickLoginAccuontEt;
    protected TextView loginActivityQuickLoginVerificationCodeTvbtn;
    protected EditText loginActivityQuickLoginVerificationCodeEt;
    protected LinearLayout loginActivityQuickLoginWayLl;
    protected TextView loginActivityUserUsageProtocolTv;
    protected Button loginActivityLoginBtn;
    protected LinearLayout loginActivityGoRegisterLl;

    /**
     * Shared scratch values. Each click handler reads them again from the EditTexts of the active
     * mode before using them, so a stale value from the other mode is never sent.
     */
    protected String userLogInPhone;
    protected String userLogInPassword;
    protected String userLogInVerificationCode;
    /**
     * 1 selects the account/password panel and 2 the quick SMS panel; the login button uses this
     * to pick which fields to check and which request to send.
     */
    protected int logInWay = 1;
    /**
     * Seconds left before another code can be requested. It is reset to 30 on each tap and counted
     * down by VERIFICATION_CODE_SUCCESS messages.
     */
    protected int countDown = 30;

    /**
     * Preferences store for the "applicationData" file, where logInHandler writes the signed-in
     * profile.
     */
    protected SPUtils spUtils;

    /**
     * Parsed reply to the verification-code request, used only for its message and its code.
     */
    protected BaseCallBackBean baseCallBackBean;
    /**
     * Parsed reply from the most recent login request. The NETWORK_SUCCESS branch reads it, so it
     * must be assigned before that message is posted, which both login callbacks do.
     */
    protected LogInCallBackBean logInCallBackBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before setContentView so the store is ready before any listener can finish a
        // login.
        spUtils = SPUtils.getInstance("applicationData");

        setContentView(R.layout.activity_login);

        // Order matters: initListener dereferences the views that initView looks up, so swapping
        // these calls would throw a NullPointerException on the first setOnClickListener.
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);

        loginActivityNormalLoginWay = (TextView) findViewById(R.id.login_activity_normal_login_way);
        loginActivityQuickLoginWay = (TextView) findViewById(R.id.login_activity_quick_login_way);
        loginActivityNormalAccountNumberEt = (EditText) findViewById(R.id.login_activity_normal_account_number_et);
        loginActivityNormalAccountPasswordEt = (EditText) findViewById(R.id.login_activity_normal_account_password_et);
        loginActivityNormalForgetPasswordTv = (TextView) findViewById(R.id.login_activity_normal_forget_password_tv);
        loginActivityNormalLoginWayLl = (LinearLayout) findViewById(R.id.login_activity_normal_login_way_ll);
        loginActivityQuickLoginAccuontEt = (EditText) findViewById(R.id.login_activity_quick_login_accuont_et);
        loginActivityQuickLoginVerificationCodeTvbtn = (TextView) findViewById(R.id.login_activity_quick_login_verification_code_tvbtn);
        loginActivityQuickLoginVerificationCodeEt = (EditText) findViewById(R.id.login_activity_quick_login_verification_code_et);
        loginActivityQuickLoginWayLl = (LinearLayout) findViewById(R.id.login_activity_quick_login_way_ll);
        loginActivityUserUsageProtocolTv = (TextView) findViewById(R.id.login_activity_user_usage_protocol_tv);
        loginActivityLoginBtn = (Button) findViewById(R.id.login_activity_login_btn);
        loginActivityGoRegisterLl = (LinearLayout) findViewById(R.id.login_activity_go_register_ll);

        // The title bar is shared layout, so the screen sets its own title here and hides the
        // right-side text and image it does not use.
        baseTitleNameText.setText("登陆");
        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Switches to account/password mode. Whatever is in the quick-mode phone field is copied
        // into the account field, so a number typed in one tab follows the user to the other.
        loginActivityNormalLoginWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginActivityNormalLoginWayLl.setVisibility(View.VISIBLE);
                loginActivityNormalLoginWay.setTextColor(getApplicationContext().getResources().getColor(R.color.main_color));
                loginActivityQuickLoginWayLl.setVisibility(View.GONE);
                loginActivityQuickLoginWay.setTextColor(getApplicationContext().getResources().getColor(R.color.color_4c4c4c));

                logInWay = 1;

                // Copy only a non-empty value, so switching tabs with an empty quick field leaves
                // what is already in the account field.
                userLogInPhone = loginActivityQuickLoginAccuontEt.getText().toString().trim();
                if(!userLogInPhone.isEmpty()){
                    loginActivityNormalAccountNumberEt.setText(userLogInPhone);
                }
            }
        });

        loginActivityQuickLoginWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginActivityNormalLoginWayLl.setVisibility(View.GONE);
                loginActivityNormalLoginWay.setTextColor(getApplicationContext().getResources().getColor(R.color.color_4c4c4c));
                loginActivityQuickLoginWayLl.setVisibility(View.VISIBLE);
                loginActivityQuickLoginWay.setTextColor(getApplicationContext().getResources().getColor(R.color.main_color));

                logInWay = 2;

                // Mirror of the normal-tab handler: the account field's trimmed text moves to the
                // quick-mode phone field when it is not empty.
                userLogInPhone = loginActivityNormalAccountNumberEt.getText().toString().trim();
                if(!userLogInPhone.isEmpty()){
                    loginActivityQuickLoginAccuontEt.setText(userLogInPhone);
                }
            }
        });

        loginActivityNormalForgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到忘记密码界面
                Intent toForgotPassword = new Intent(LogInActivity.this,ForgotPasswordActivity.class);
                startActivity(toForgotPassword);
            }
        });

        // Requests an SMS code for the phone typed in quick mode. An empty field shows a toast and
        // sends no request.
        loginActivityQuickLoginVerificationCodeTvbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLogInPhone = loginActivityQuickLoginAccuontEt.getText().toString().trim();
                if(!userLogInPhone.isEmpty()){
                    // Disabled at once so repeated taps cannot queue several requests; each
                    // failure path in getVerificationCode turns it back on.
                    v.setEnabled(false);
                    // Reset before the request so the countdown always starts from 30, even if an
                    // earlier countdown ran to zero.
                    countDown = 30;
                    getVerificationCode();
                }else{
                    ToastUtils.showShort("请先输入手机号码");
                }
            }
        });

        loginActivityUserUsageProtocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Opens registration and then calls back() on this screen.
        loginActivityGoRegisterLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至注册页面
                Intent toRegister = new Intent(LogInActivity.this,RegisterActivity.class);
                startActivity(toRegister);
                back();
            }
        });

        // Validates by mode. Mode 1 requires a non-empty phone that passes
        // RegexUtils.isMobileSimple and a non-empty password; mode 2 requires only a non-empty
        // phone and a non-empty code.
        loginActivityLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, logInWay 1 with phone "" shows "请输入登陆账号" and stops before the regex
                // or the password are checked.
                if(logInWay == 1){
                    userLogInPhone = loginActivityNormalAccountNumberEt.getText().toString().trim();
                    userLogInPassword = loginActivityNormalAccountPasswordEt.getText().toString().trim();

                    if(userLogInPhone.isEmpty()){
                        ToastUtils.showShort("请输入登陆账号");
                    }else if(!RegexUtils.isMobileSimple(userLogInPhone)){
                        ToastUtils.showShort("请输入正确的手机号码");
                    }else if(userLogInPassword.isEmpty()){
                        ToastUtils.showShort("请输入登陆密码");
                    }else{
                        // Disabled before the request so it cannot be sent twice; each failure
                        // callback of doNormalLogIn enables it again.
                        loginActivityLoginBtn.setEnabled(false);
                        doNormalLogIn();
                    }
                }else{
                    userLogInPhone = loginActivityQuickLoginAccuontEt.getText().toString().trim();
                    userLogInVerificationCode = loginActivityQuickLoginVerificationCodeEt.getText().toString().trim();

                    if(userLogInPhone.isEmpty()){
                        ToastUtils.showShort("请输入登陆账号");
                    }else if(userLogInVerificationCode.isEmpty()){
                        ToastUtils.showShort("请输入验证码");
                    }else{
                        doQuickLogIn();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so none run against this activity's views after it is
        // destroyed.
        logInHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // Shows the login title from resources and resets the panels to account/password mode.
        baseTitleNameText.setText(R.string.login_btn_text);
        loginActivityNormalLoginWayLl.setVisibility(View.VISIBLE);
        loginActivityQuickLoginWayLl.setVisibility(View.GONE);
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(){
        Map<String,String> headers = new HashMap<>();
        Map<String,Object> parameters = new HashMap<>();
        parameters.put("phone",userLogInPhone);
        parameters.put("type","0");

        // Both maps are built on each call. The headers map is sent empty, and the parameters
        // carry the phone and a fixed "type" value.
        Call<String> call = PaiSongApplication.apiService.getVerificationCode(headers,parameters);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Two checks: the HTTP status must be 200, and then the JSON body's own "code"
                // string must be "200" before the countdown starts.
                if (response.code() == 200){
                    baseCallBackBean = JSON.parseObject(response.body(),BaseCallBackBean.class);
                    // The server's message is shown whether or not the request succeeded.
                    ToastUtils.showShort(baseCallBackBean.getMsg());
                    if(baseCallBackBean.getCode().equals("200")){
                        // The first tick comes one second later, so the button moves from its tap
                        // state to "重新获取(29)".
                        logInHandler.sendEmptyMessageDelayed(BroadcastConstant.VERIFICATION_CODE_SUCCESS,1000);
                    }else{
                        loginActivityQuickLoginVerificationCodeTvbtn.setEnabled(true);
                    }
                }else{
                    // The HTTP error body and transport failures are logged, and the button is
                    // enabled again so the user can retry at once.
                    XLog.makeLog().e(response.errorBody());
                    loginActivityQuickLoginVerificationCodeTvbtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                loginActivityQuickLoginVerificationCodeTvbtn.setEnabled(true);
            }
        });
    }

    /**
     * Handler bound to the looper of the thread that builds the activity. It serves two message
     * kinds: saving a successful login and ticking the code countdown. The callback returns false,
     * so Handler.handleMessage still runs after it.
     */
    private Handler logInHandler =  new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case BroadcastConstant.NETWORK_SUCCESS://保存登陆个人信息
                    // The profile comes from the data object of the last login reply.
                    // userPhoneNumber is filled from getPersonName and userPassword from
                    // getPersonPwd.
                    spUtils.put("userId",logInCallBackBean.getData().getPersonId(),true);
                    spUtils.put("userPhoneNumber",logInCallBackBean.getData().getPersonName(),true);
                    spUtils.put("userPassword",logInCallBackBean.getData().getPersonPwd(),true);
                    spUtils.put("userName",logInCallBackBean.getData().getPersonRealname(),true);
                    spUtils.put("userWorkNumber",logInCallBackBean.getData().getPersonNo(),true);
                    spUtils.put("token",logInCallBackBean.getData().getToken(),true);
                    spUtils.put("isReview",logInCallBackBean.getData().getPersonIsReview(),true);
                    // These two flags are written last, after every profile field, so they are in
                    // the store only together with the data.
                    spUtils.put("isLoggedIn",true,true);//登陆成功，将标志保存到sp中
                    spUtils.put("isAutomatic",true,true);//登陆成功，将标志保存到sp中，为首页判断进入哪个界面做准备

                    //登陆成功，通知刷新数据，然后结束页面
                    PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent(BroadcastConstant.ORDER_REFRESH));
                    // Runs after the local broadcast is sent, so receivers are told to refresh
                    // before this screen goes away.
                    back();
                    break;
                case BroadcastConstant.VERIFICATION_CODE_SUCCESS:
                    // Each tick lowers the count, relabels the button as "重新获取(n)", draws the
                    // disabled background and keeps it disabled.
                    countDown --;
                    loginActivityQuickLoginVerificationCodeTvbtn.setText("重新获取("+countDown+")");
                    loginActivityQuickLoginVerificationCodeTvbtn.setTextColor(getResources().getColor(R.color.white));
                    loginActivityQuickLoginVerificationCodeTvbtn.setBackgroundResource(R.drawable.verification_code_btn_can_not_click_bg);
                    loginActivityQuickLoginVerificationCodeTvbtn.setEnabled(false);
                    // With a count of 30, ticks arrive at 1s, 2s … 30s. The 30th tick brings the
                    // count to 0, so no new message is posted and this branch restores the button.
                    if(countDown > 0){
                        logInHandler.sendEmptyMessageDelayed(BroadcastConstant.VERIFICATION_CODE_SUCCESS,1000);
                    }else{
                        // Overwrites the "(0)" label set earlier in this same tick, so the user
                        // never sees it.
                        loginActivityQuickLoginVerificationCodeTvbtn.setText("重新获取");
                        loginActivityQuickLoginVerificationCodeTvbtn.setTextColor(getResources().getColor(R.color.white));
                        loginActivityQuickLoginVerificationCodeTvbtn.setBackgroundResource(R.drawable.verification_code_btn_bg);
                        loginActivityQuickLoginVerificationCodeTvbtn.setEnabled(true);
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * 账号密码登陆
     */
    private void doNormalLogIn(){
        // Sends username and password as request parameters with an empty headers map.
        Map<String,String> headers = new HashMap<>();
        Map<String,Object> parameters = new HashMap<>();
        parameters.put("username",userLogInPhone);
        parameters.put("password",userLogInPassword);

        Call<String> call = PaiSongApplication.apiService.doNormalLogIn(headers,parameters);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success needs HTTP 200 and a body code of "200". Any other body code shows the
                // server's message and enables the button again.
                if (response.code() == 200){
                    logInCallBackBean = JSON.parseObject(response.body(),LogInCallBackBean.class);
                    if(logInCallBackBean.getCode().equals("200")){
                        // The state change is handed to logInHandler instead of being done here.
                        // The reply was already stored in logInCallBackBean, which the handler
                        // reads.
                        logInHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                    }else{
                        ToastUtils.showShort(logInCallBackBean.getMsg());
                        loginActivityLoginBtn.setEnabled(true);
                    }
                }else{
                    XLog.makeLog().e(response.errorBody());
                    loginActivityLoginBtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network or parsing failure the error is only logged and the button is
                // enabled again, with no toast.
                XLog.makeLog().e(t);
                loginActivityLoginBtn.setEnabled(true);
            }
        });
    }

    /**
     * 快速登陆
     */
    private void doQuickLogIn(){
        // Same shape as doNormalLogIn, but the parameter keys are "userName" and
        // "verificationCode".
        Map<String,String> headers = new HashMap<>();
        Map<String,Object> parameters = new HashMap<>();
        parameters.put("userName",userLogInPhone);
        parameters.put("verificationCode",userLogInVerificationCode);

        Call<String> call = PaiSongApplication.apiService.doQuickLogIn(headers,parameters);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Uses the same checks and success path as doNormalLogIn: HTTP 200, then a body
                // code of "200", then NETWORK_SUCCESS through logInHandler.
                if (response.code() == 200){
                    logInCallBackBean = JSON.parseObject(response.body(),LogInCallBackBean.class);
                    if(logInCallBackBean.getCode().equals("200")){
                        logInHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                    }else{
                        ToastUtils.showShort(logInCallBackBean.getMsg());
                        // The failure paths here enable the login button again, matching
                        // doNormalLogIn.
                        loginActivityLoginBtn.setEnabled(true);
                    }
                }else{
                    XLog.makeLog().e(response.errorBody());
                    loginActivityLoginBtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                loginActivityLoginBtn.setEnabled(true);
            }
        });
    }
}
