/*
 * Sign-up screen that takes a phone number, an SMS verification code and a password entered twice,
 * and on success logs the courier straight in. Requesting a code disables its button; once the
 * server accepts the request, a main-thread Handler runs a 30-step countdown through delayed
 * messages and then re-enables the button. Submitting posts the phone, password and code. A
 * success reply is stored in a field, and a NETWORK_SUCCESS message then writes the session into
 * the applicationData preferences and opens the main screen. The network callbacks and the Handler
 * share countDown, registerCallBackBean and the button's state.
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
import com.sollabex.hxr.ps.entity.RegisterCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected EditText registerActivityPhoneNumberEditText;
    protected TextView registerActivityVerificationBtn;
    protected EditText registerActivityVerificationCodeEidtText;
    protected EditText registerActivityPasswordEditView;
    protected EditText registerAcitivityReinputPasswordEditText;
    protected TextView registerActivityUserUsageProtocolTextView;
    protected Button registerAcitivitySubmitBtn;
    protected LinearLayout registerActivityGoLoginLl;
    protected EditText registerActivityNickNameEditText;

    protected String userNickName;
    protected String userPhone;
    protected String userPassword;
    protected String reinputPassword;
    protected String verificationCode;
    protected String invitationCode;
    /**
     * Seconds left on the resend countdown; reset to 30 on each tap and decremented once per tick
     * message.
     */
    protected int countDown = 30;
    /**
     * Holds the parsed success reply between the network callback and the NETWORK_SUCCESS message
     * that reads it, so it must be set before that message is sent.
     */
    protected RegisterCallBackBean registerCallBackBean;
    protected BaseCallBackBean baseCallBackBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        registerActivityPhoneNumberEditText = (EditText) findViewById(R.id.register_activity_phone_number_edit_text);
        registerActivityVerificationBtn = (TextView) findViewById(R.id.register_activity_verification_btn);
        registerActivityVerificationCodeEidtText = (EditText) findViewById(R.id.register_activity_verification_code_eidt_text);
        registerActivityPasswordEditView = (EditText) findViewById(R.id.register_activity_password_edit_view);
        registerAcitivityReinputPasswordEditText = (EditText) findViewById(R.id.register_acitivity_reinput_password_edit_text);
        registerActivityUserUsageProtocolTextView = (TextView) findViewById(R.id.register_activity_user_usage_protocol_text_view);
        registerAcitivitySubmitBtn = (Button) findViewById(R.id.register_acitivity_submit_btn);
        registerActivityGoLoginLl = (LinearLayout) findViewById(R.id.register_activity_go_login_ll);
        baseTitleNameText.setText("注册");
        baseTitleRightText.setVisibility(View.GONE);
        baseTitleRightImg.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        registerActivityVerificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the trimmed number is kept in userPhone, which
                // getVerificationCode reads.
                userPhone = registerActivityPhoneNumberEditText.getText().toString().trim();
                if (!userPhone.isEmpty()) {
                    // Disabled before the request so repeated taps cannot send several codes; each
                    // failure path in getVerificationCode re-enables it, while on success the
                    // countdown re-enables it.
                    v.setEnabled(false);
                    countDown = 30;
                    getVerificationCode();
                } else {
                    ToastUtils.showShort("请先输入手机号码");
                }
            }
        });
        registerActivityUserUsageProtocolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        registerAcitivitySubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are read fresh on each tap, and the checks run in order:
                // password present, code present, passwords equal; the first failure shows its
                // toast and nothing is sent.
                userPhone = registerActivityPhoneNumberEditText.getText().toString().trim();
                userPassword = registerActivityPasswordEditView.getText().toString().trim();
                verificationCode = registerActivityVerificationCodeEidtText.getText().toString().trim();
                reinputPassword = registerAcitivityReinputPasswordEditText.getText().toString().trim();
                if (userPassword.isEmpty()) {
                    ToastUtils.showShort("请填写密码");
                } else if (verificationCode.isEmpty()) {
                    ToastUtils.showShort("请填写验证码");
                } else if (userPassword.equals(reinputPassword)) {
                    sendRegisterDataToServer(userPhone, userPassword, verificationCode);
                } else {
                    ToastUtils.showShort("两次密码不一致请重新输入");
                }
            }
        });
        registerActivityGoLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the login screen and then leaves this screen through back().
                Intent toLogin = new Intent(RegisterActivity.this, LogInActivity.class);
                startActivity(toLogin);
                back();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // Drops queued countdown ticks and any pending success message so the handler does not
        // touch this activity's views after it is destroyed.
        registerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created during construction on the main thread, so countdown ticks and the success step run
     * there and can update views directly.
     */
    private Handler registerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BroadcastConstant.NETWORK_SUCCESS:
                    SPUtils spUtils = SPUtils.getInstance("applicationData");
                    // The "token" and "userId" keys written here are the ones PickUpActivity reads
                    // for its request headers; the phone number is stored from personName because
                    // registration sends the phone under that name.
                    spUtils.put("userId", registerCallBackBean.getData().getPersonId(), true);
                    spUtils.put("userPhoneNumber", registerCallBackBean.getData().getPersonName(), true);
                    spUtils.put("userPassword", registerCallBackBean.getData().getPersonPwd(), true);
                    spUtils.put("userName", "未审核", true);
                    spUtils.put("userWorkNumber", registerCallBackBean.getData().getPersonNo(), true);
                    spUtils.put("token", registerCallBackBean.getData().getToken(), true);
                    spUtils.put("isReview", registerCallBackBean.getData().getPersonIsReview(), true);
                    spUtils.put("isLoggedIn", true, true);
                    spUtils.put("isAutomatic", true, true);
                    Intent toMain = new Intent(RegisterActivity.this, MainActivity.class);
                    // These flags clear any activities above an existing main screen, and back()
                    // then closes this registration screen.
                    toMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(toMain);
                    back();
                    break;
                case BroadcastConstant.VERIFICATION_CODE_SUCCESS:
                    // Each tick decrements first and then shows the value. The first tick arrives
                    // one second after the server accepts and shows 29. The thirtieth tick brings
                    // countDown to 0, restores the normal label and background, and re-enables the
                    // button about 30 seconds after the reply.
                    countDown--;
                    registerActivityVerificationBtn.setText("重新获取(" + countDown + ")");
                    registerActivityVerificationBtn.setTextColor(getResources().getColor(R.color.white));
                    registerActivityVerificationBtn.setBackgroundResource(R.drawable.verification_code_btn_can_not_click_bg);
                    registerActivityVerificationBtn.setEnabled(false);
                    if (countDown > 0) {
                        // Re-posting from inside the handler keeps exactly one tick queued at a
                        // time.
                        registerHandler.sendEmptyMessageDelayed(BroadcastConstant.VERIFICATION_CODE_SUCCESS, 1000);
                    } else {
                        registerActivityVerificationBtn.setText("重新获取");
                        registerActivityVerificationBtn.setTextColor(getResources().getColor(R.color.white));
                        registerActivityVerificationBtn.setBackgroundResource(R.drawable.verification_code_btn_bg);
                        registerActivityVerificationBtn.setEnabled(true);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("phone", userPhone);
        parameters.put("type", "0");
        Call<String> call = PaiSongApplication.apiService.getVerificationCode(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    // The server's message is shown whether or not the request succeeded; only
                    // code 200 starts the countdown, and its first tick is delayed by one second.
                    ToastUtils.showShort(baseCallBackBean.getMsg());
                    if (baseCallBackBean.getCode().equals("200")) {
                        registerHandler.sendEmptyMessageDelayed(BroadcastConstant.VERIFICATION_CODE_SUCCESS, 1000);
                    } else {
                        registerActivityVerificationBtn.setEnabled(true);
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    registerActivityVerificationBtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                registerActivityVerificationBtn.setEnabled(true);
            }
        });
    }

    /**
     * 向服务器发送注册数据
     */
    private void sendRegisterDataToServer(String userPhone, String userPassword, String verificationCode) {
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("personName", userPhone);
        parameters.put("personPwd", userPassword);
        parameters.put("verificationCode", verificationCode);
        Call<String> call = PaiSongApplication.apiService.toRegister(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    // The body is first read as a generic JSON object to check its code; only a
                    // 200 reply is bound to RegisterCallBackBean, and other codes are read as
                    // BaseCallBackBean for their message.
                    if (JSON.parseObject(response.body()).getString("code").equals("200")) {
                        registerCallBackBean = JSON.parseObject(response.body(), RegisterCallBackBean.class);
                        // Session storage and navigation run in the handler, after
                        // registerCallBackBean has been assigned on the line above.
                        registerHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                    }else{
                        BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                        ToastUtils.showShort(baseCallBackBean.getMsg());
                    }
                } else {
                    // Non-200 HTTP replies and network failures are only logged; the user sees no
                    // toast and can submit again.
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
