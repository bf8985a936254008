/*
 * Shows the user agreement layout under the shared title bar: initView finds the bar's views, sets
 * the title and hides the right-hand text and image, and initListener ties the back button to
 * BaseActivity's back().
 */
package com.sollabex.hxr.ps.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.ui.BaseActivity;

/**
 * 用户协议界面
 */
public class ProtocolActivity extends BaseActivity {

    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
        // The listener step uses baseTitleBackBtn, so initView must run first.
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        baseTitleNameText.setText("用户协议");
        // GONE rather than INVISIBLE, so the hidden items take no space in the bar.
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
    }

    /**
     * Left empty; onCreate does not call it.
     */
    @Override
    protected void initData() {

    }
}
