/*
 * Resets a password in two server round trips. A tap on the code button sends the phone number to
 * request a verification code, and the confirm button sends phone, new password and code together.
 * Once the server reports the code as sent, forgotPasswordHandler counts down on the main thread
 * and keeps the code button disabled until the count runs out. The click listener, the request
 * callbacks and the handler all share the button state and countDown. onDestroy drops any pending
 * ticks, and both requests go out with an empty header map.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.utils.StringUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {
    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected TextView forgotPasswordGetVerificationCodeBtn;
    protected EditText forgotPasswordUserPhoneNumberEditText;
    protected EditText forgotPasswordVerificationCodeEditText;
    protected EditText forgotPasswordUserPasswordEditText;
    protected Button forgotPasswordOkBtn;
    /**
     * Filled from the trimmed inputs at each tap and read by the request methods when they build
     * their parameters.
     */
    protected String userPhone;
    protected String userPassword;
    protected String verificationCode;
    /**
     * Seconds left in the resend countdown. It is reset to 30 at each code request and lowered by
     * one on each handler tick.
     */
    protected int countDown = 30;
    /**
     * VERIFICATION_CODE_SUCCESS is one countdown tick. Each tick lowers the count and reposts
     * itself 1000 ms later until the count reaches 0, then restores the label and background and
     * re-enables the button. Starting from 30 this shows "(29)" down to "(1)", about 30 s in all.
     * Returning false lets the Handler's own handleMessage also run.
     */
    protected Handler forgotPasswordHandler = new Handler(msg -> {
        switch (msg.what) {
            case BroadcastConstant.VERIFICATION_CODE_SUCCESS:
                countDown -= 1;
                forgotPasswordGetVerificationCodeBtn.setText("重新获取(" + countDown + ")");
                forgotPasswordGetVerificationCodeBtn.setTextColor(getResources().getColor(R.color.white));
                forgotPasswordGetVerificationCodeBtn.setBackgroundResource(R.drawable.verification_code_btn_can_not_click_bg);
                if (countDown > 0) {
                    this.forgotPasswordHandler.sendEmptyMessageDelayed(BroadcastConstant.VERIFICATION_CODE_SUCCESS, 1000);
                } else {
                    forgotPasswordGetVerificationCodeBtn.setText("重新获取");
                    forgotPasswordGetVerificationCodeBtn.setTextColor(getResources().getColor(R.color.white));
                    forgotPasswordGetVerificationCodeBtn.setBackgroundResource(R.drawable.verification_code_btn_bg);
                    forgotPasswordGetVerificationCodeBtn.setEnabled(true);
                }
                break;
        }
        return false;
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleBackBtn = findViewById(R.id.base_title_back_btn);
        baseTitleNameText = findViewById(R.id.base_title_name_text);
        baseTitleRightText = findViewById(R.id.base_title_right_text);
        baseTitleRightImg = findViewById(R.id.base_title_right_img);
        forgotPasswordGetVerificationCodeBtn = findViewById(R.id.forgot_password_get_verification_code_btn);
        forgotPasswordUserPhoneNumberEditText = findViewById(R.id.forgot_password_user_phone_number_edit_text);
        forgotPasswordVerificationCodeEditText = findViewById(R.id.forgot_password_verification_code_edit_text);
        forgotPasswordUserPasswordEditText = findViewById(R.id.forgot_password_user_password_edit_text);
        forgotPasswordOkBtn = findViewById(R.id.forgot_password_ok_btn);
        baseTitleNameText.setText("忘记密码");
        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);

    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(v -> back());
        //发送手机号码到后台服务器获取验证码
        forgotPasswordGetVerificationCodeBtn.setOnClickListener(v -> {
            userPhone = forgotPasswordUserPhoneNumberEditText.getText().toString().trim();
            if (!StringUtils.isEmpty(userPhone)) {
                // The button is disabled before the request so repeated taps cannot start parallel
                // requests; the end of the countdown, or a request that sent no code, enables it again.
                v.setEnabled(false);
                // Without this reset, a second request after a finished countdown would start from
                // 0. Its first tick would drop to -1, go straight to the else branch and re-enable
                // the button after one second.
                countDown = 30;
                getVerificationCode();
            } else {
                // An empty phone number leaves the button enabled and sends nothing.
                ToastUtils.showShort("请先输入手机号码");
            }
        });
        //确认
        forgotPasswordOkBtn.setOnClickListener(v -> {
            // All three inputs are read again at confirm time, so a phone number edited after the
            // code request is the one that gets sent.
            userPhone = forgotPasswordUserPhoneNumberEditText.getText().toString().trim();
            userPassword = forgotPasswordUserPasswordEditText.getText().toString().trim();
            verificationCode = forgotPasswordVerificationCodeEditText.getText().toString().trim();
            // The fields are checked in order: phone, then password, then code. Only the first
            // empty one gets a toast, and sendNewPasswordToServer runs only when all three are
            // non-empty after trimming.
            if (!StringUtils.isEmpty(userPhone)) {
                if (!StringUtils.isEmpty(userPassword)) {
                    if (!StringUtils.isEmpty(verificationCode)) {
                        sendNewPasswordToServer();
                    } else {
                        ToastUtils.showShort("请输入验证码");
                    }
                } else {
                    ToastUtils.showShort("请输入新密码");
                }
            } else {
                ToastUtils.showShort("请输入手机号码");
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // Clearing every pending message stops a queued countdown tick from touching the button
        // after the activity is destroyed.
        forgotPasswordHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // The request has no headers, and its body holds the phone number and a type field fixed
        // at "1".
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("phone", userPhone);
        parameters.put("type", "1");
        Call<String> call = PaiSongApplication.apiService.getVerificationCode(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success needs two levels: HTTP 200, then a code of "200" inside the JSON body.
                // Every other path, network failure included, enables the button again so the user
                // can ask once more.
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    ToastUtils.showShort(baseCallBackBean.getMsg());
                    // The countdown starts only once the body's code says the code was sent, with
                    // the first tick one second later; the message from the body is shown either way.
                    if (baseCallBackBean.getCode().equals("200")) {
                        forgotPasswordHandler.sendEmptyMessageDelayed(BroadcastConstant.VERIFICATION_CODE_SUCCESS, 1000);
                    } else {
                        forgotPasswordGetVerificationCodeBtn.setEnabled(true);
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    forgotPasswordGetVerificationCodeBtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                forgotPasswordGetVerificationCodeBtn.setEnabled(true);
            }
        });
    }

    /**
     * 发送新密码到服务器
     */
    private void sendNewPasswordToServer() {
        // Sends the phone number under the key personName, together with the new password and the
        // code, again with no headers.
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("personName", userPhone);
        parameters.put("pwd", userPassword);
        parameters.put("verificationCode", verificationCode);
        Call<String> call = PaiSongApplication.apiService.forgotPassword(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The code in the body decides whether the screen closes, and the server's message
                // is toasted in both cases, after back() when it succeeded. An HTTP error or a
                // network failure is only logged, with no message to the user.
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    if (baseCallBackBean.getCode().equals("200")) {
                        back();
                    }
                    ToastUtils.showShort(baseCallBackBean.getMsg());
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
}
