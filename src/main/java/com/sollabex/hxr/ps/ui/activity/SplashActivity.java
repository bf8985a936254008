/*
 * Shows the launch screen for three seconds, then sends the user to the guide on first use, or
 * otherwise to the main screen, optionally after an automatic login with the stored account and
 * password. A delayed message to splashHandler starts doOpenJudgement. doLogin reports its outcome
 * back to the same handler as NETWORK_SUCCESS or NETWORK_FINAL, and the handler writes the result
 * to preferences before starting MainActivity. onDestroy drops pending messages, so no navigation
 * happens after this screen is gone.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.LogInCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.StringUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 启动屏的界面
 */
public class SplashActivity extends BaseActivity {

    private SPUtils spUtils;

    /**
     * Splash duration in milliseconds, used once in onCreate as the delay for SPLASH_FINISH.
     */
    private int delayMillis = 3000;

    // SPLASH_FINISH: 打开判断, NETWORK_SUCCESS: 登录成功, NETWORK_FINAL: 登录失败
    private Handler splashHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BroadcastConstant.SPLASH_FINISH:
                    doOpenJudgement();
                    break;
                case BroadcastConstant.NETWORK_SUCCESS:
                    // This case reads logInCallBackBean, so it depends on doLogin assigning the
                    // bean before it sends NETWORK_SUCCESS. Each field of the parsed login data is
                    // then copied into preferences.
                    spUtils.put("userId", logInCallBackBean.getData().getPersonId(), true);
                    spUtils.put("userPhoneNumber", logInCallBackBean.getData().getPersonName(), true);
                    spUtils.put("userPassword", logInCallBackBean.getData().getPersonPwd(), true);
                    spUtils.put("userName", logInCallBackBean.getData().getPersonRealname(), true);
                    spUtils.put("userWorkNumber", logInCallBackBean.getData().getPersonNo(), true);
                    spUtils.put("token", logInCallBackBean.getData().getToken(), true);
                    spUtils.put("isReview", logInCallBackBean.getData().getPersonIsReview(), true);
                    spUtils.put("isLoggedIn", true, true);
                    startMainActivity();
                    break;
                case BroadcastConstant.NETWORK_FINAL:
                    // On a failed login the stored credentials are kept and only isLoggedIn is
                    // reset, so the main screen opens logged out.
                    spUtils.put("isLoggedIn", false, true);
                    startMainActivity();
                    break;
            }
            return false;
        }
    });

    private LogInCallBackBean logInCallBackBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        spUtils = SPUtils.getInstance("applicationData");

        splashHandler.sendEmptyMessageDelayed(BroadcastConstant.SPLASH_FINISH, delayMillis);

    }

    @Override
    protected void onDestroy() {
        // Removes a pending SPLASH_FINISH or login result, so closing early neither opens another
        // screen nor writes preferences.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    private void doOpenJudgement() {
        //判断第一次进入
        if (!spUtils.getBoolean("isFirstOpen", false)) {
            // A missing isFirstOpen flag counts as first use and leads to the guide; this screen
            // finishes either way, so pressing back cannot return to it.
            Intent toGuide = new Intent(SplashActivity.this, GuideActivity.class);
            startActivity(toGuide);
            back();
            return;
        } else {
            //判断是否需要自动登录
            if (spUtils.getBoolean("isAutomatic", false)) {
                String userAccount = spUtils.getString("userPhoneNumber");
                String userPassword = spUtils.getString("userPassword");
                // The network is skipped only when both values are empty. With a stored account
                // and an empty password, doLogin still runs and the server decides.
                if (StringUtils.isEmpty(userAccount) && StringUtils.isEmpty(userPassword)) {
                    startMainActivity();
                } else {
                    doLogin(userAccount, userPassword);
                }
            } else {
                startMainActivity();
            }
        }
    }

    private void doLogin(String userAccount, String userPassword) {
        // Headers are sent empty; the credentials travel as the username and password parameters.
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("username", userAccount);
        parameters.put("password", userPassword);
        Call<String> call = PaiSongApplication.apiService.doNormalLogIn(headers, parameters);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success needs both an HTTP 200 and a "200" code inside the JSON body. An HTTP
                // 200 with another body code shows the server message as a toast and counts as a
                // failure.
                if (response.code() == 200) {
                    logInCallBackBean = JSON.parseObject(response.body(), LogInCallBackBean.class);
                    if (logInCallBackBean.getCode().equals("200")) {
                        splashHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                    } else {
                        ToastUtils.showShort(logInCallBackBean.getMsg());
                        splashHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    splashHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network errors are logged and handled the same way as a rejected login.
                XLog.makeLog().e(t);
                splashHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
            }
        });
    }


    //启动主界面
    private void startMainActivity() {
        // Each handler case ends here, and back() finishes the splash.
        Intent toMain = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(toMain);
        back();
    }
}
