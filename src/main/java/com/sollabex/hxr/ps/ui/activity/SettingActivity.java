/*
 * Shows the settings screen with a shared title bar and rows for the protocol page, about-us,
 * cache clearing and logout. onCreate sets the layout and opens the "applicationData" preferences
 * before initView looks up the views. initListener must run after initView because it binds to
 * those views. The logout row overwrites the login data that SplashActivity keeps in the same
 * preferences file, so the next launch finds no logged-in or auto-login state.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.utils.SPUtils;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    /**
     * Title-bar views come from the shared title layout; only the back button and the name text
     * stay visible on this screen.
     */
    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected RelativeLayout settingActivityProtocolRl;
    protected RelativeLayout settingActivityAboutUsRl;
    protected RelativeLayout settingClearCacheRl;
    protected RelativeLayout settingActivityGoExitButton;

    /**
     * Same "applicationData" store that SplashActivity reads and writes; it is opened in onCreate
     * before any listener can fire.
     */
    protected SPUtils spUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_setting);
        spUtils = SPUtils.getInstance("applicationData");
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        settingActivityProtocolRl = (RelativeLayout) findViewById(R.id.setting_activity_protocol_rl);
        settingActivityAboutUsRl = (RelativeLayout) findViewById(R.id.setting_activity_about_us_rl);
        settingClearCacheRl = (RelativeLayout) findViewById(R.id.setting_clear_cache_rl);
        settingActivityGoExitButton = (RelativeLayout) findViewById(R.id.setting_activity_go_exit_button);
        baseTitleNameText.setText("设置");
        // The right-side text and image of the shared title bar are unused here, and GONE removes
        // them from the layout rather than leaving empty space.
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
        settingActivityProtocolRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the protocol page on top of this one, so this screen stays on the back
                // stack.
                Intent toProtocol = new Intent(SettingActivity.this, ProtocolActivity.class);
                startActivity(toProtocol);
            }
        });
        settingActivityAboutUsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关于我们
            }
        });
        settingClearCacheRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除缓存
            }
        });
        settingActivityGoExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出
                spUtils.put("userId","", true);
                // Logout writes an empty string into each user field instead of removing the key,
                // so the keys remain but hold empty values.
                spUtils.put("userPhoneNumber","", true);
                spUtils.put("userPassword","", true);
                spUtils.put("userPhoto","", true);
                spUtils.put("userName","", true);
                spUtils.put("userWorkNumber","", true);
                spUtils.put("token","", true);
                spUtils.put("isReview","", true);
                // Clearing isAutomatic stops SplashActivity from trying an automatic login on the
                // next start, and isLoggedIn false marks the session as ended.
                spUtils.put("isLoggedIn",false, true);
                spUtils.put("isAutomatic",false, true);
                // The screen closes only after every write above has been issued.
                back();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
