/*
 * Lets the user change the login password. Clicking submit trims the three fields, checks in turn
 * that the old, new and repeated passwords are non-empty and that the last two match, and toasts
 * the first failure found. When all checks pass, sendNewPasswordToServer posts the old and new
 * passwords with the stored token. A body code of "200" saves the new password locally and closes
 * the screen.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.os.Bundle;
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
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.StringUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {
    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected EditText changePasswordOldPassword;
    protected EditText changePasswordNewPassword;
    protected EditText changePasswordAssignNewPassword;
    protected Button changePasswordSubmintButton;
    /**
     * Preferences store named "applicationData"; the token and userId for the request headers are
     * read from it and the new password is written to it.
     */
    protected SPUtils spUtils;
    /**
     * Filled on each submit click and read again in sendNewPasswordToServer and its callback, so
     * the callback saves whatever newPassword holds when the response arrives.
     */
    protected String oldPassword;

    protected String newPassword;

    protected String assignNewPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        spUtils = SPUtils.getInstance("applicationData");
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        //顶部返回按钮
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        //标题
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        //右边文字
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        //右边图片
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        //修改密码
        changePasswordOldPassword = (EditText) findViewById(R.id.change_password_old_password);
        changePasswordNewPassword = (EditText) findViewById(R.id.change_password_new_password);
        changePasswordAssignNewPassword = (EditText) findViewById(R.id.change_password_assign_new_password);
        changePasswordSubmintButton = (Button) findViewById(R.id.change_password_submint_button);

        baseTitleNameText.setText(R.string.change_password_text);

        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);


    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        //提交
        changePasswordSubmintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                oldPassword = changePasswordOldPassword.getText().toString().trim();
                newPassword = changePasswordNewPassword.getText().toString().trim();
                assignNewPassword = changePasswordAssignNewPassword.getText().toString().trim();
                //验证密码规则
                if (!StringUtils.isEmpty(oldPassword)) {
                    if (!StringUtils.isEmpty(newPassword)) {
                        if (!StringUtils.isEmpty(assignNewPassword)) {
                            //两次密码验证
                            if (StringUtils.equals(newPassword, assignNewPassword)) {
                                //请求--修改密码
                                sendNewPasswordToServer();
                            } else {
                                ToastUtils.showShort("两次新密码输入不一致，请重新输入");
                            }
                        } else {
                            ToastUtils.showShort("请再次输入新密码");
                        }
                    } else {
                        ToastUtils.showShort("请输入新密码");
                    }
                } else {
                    ToastUtils.showShort("请输入旧密码");
                }
            }
        });
    }

    @Override
    protected void initData() {

    }


    /**
     * Sends the request asynchronously; only the old and new passwords go in the body, as the
     * repeated password is used solely for the client-side comparison.
     */
    private void sendNewPasswordToServer() {
        Map<String, String> headers = new HashMap<String, String>();
        // Both authenticated requests shown in these screens carry the same three headers: the
        // saved token, the user ID as TokenId, and TokenType fixed at "1".
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("pwd", oldPassword);
        parameters.put("newPwd", newPassword);

        Call<String> call = PaiSongApplication.apiService.changePassword(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success is checked at two levels: the HTTP code must be 200, then the JSON
                // body's own code string must be "200"; an HTTP error is only logged, with no
                // message to the user.
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    //请求成功
                    if (baseCallBackBean.getCode().equals("200")) {
                        //更新新密码
                        spUtils.put("userPassword", newPassword, true);
                        // The server message is toasted after this whether or not the change
                        // succeeded, so the user sees it even as the screen closes.
                        back();
                    }
                    //提示信息
                    ToastUtils.showShort(baseCallBackBean.getMsg());

                } else {
                    XLog.makeLog().e(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures show the exception's text as the toast.
                ToastUtils.showShort(t.toString());
            }
        });
    }
}
