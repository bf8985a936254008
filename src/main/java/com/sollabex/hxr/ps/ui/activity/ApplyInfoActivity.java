/*
 * Shows the application-info form under the shared title bar: real name, ID type, ID number, two
 * ID card images and a submit button. onCreate inflates the layout, initView binds each view by ID
 * and sets the title, and initListener then attaches click handlers. The title bar's back button
 * finishes the screen through back().
 */
package com.sollabex.hxr.ps.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.ui.BaseActivity;

/**
 * 申请信息,填写真实姓名,身份类型,身份证号
 */
public class ApplyInfoActivity extends BaseActivity {
    /**
     * Views of the shared title bar; they stay null until initView runs.
     */
    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected EditText applyInfoActivityRealNameEditText;
    protected EditText applyInfoActivityIDTypeEditText;
    protected EditText applyInfoActivityIDCodeEditText;
    protected ImageView applyInfoAcitivtyIDCardPositive;
    protected ImageView applyInfoAcitivtyIDCardReverseSide;
    protected Button applyInfoActivitySubmitButton;
    /**
     * setContentView must come before initView, since findViewById only finds views in the
     * inflated layout and returns null otherwise; initListener comes last because it dereferences
     * the fields initView fills.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info);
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
        //申请信息输入项
        applyInfoActivityRealNameEditText = (EditText) findViewById(R.id.apply_info_activity_real_name_edit_text);
        applyInfoActivityIDTypeEditText = (EditText) findViewById(R.id.apply_info_activity_ID_type_edit_text);
        applyInfoActivityIDCodeEditText = (EditText) findViewById(R.id.apply_info_activity_ID_code_edit_text);
        applyInfoAcitivtyIDCardPositive = (ImageView) findViewById(R.id.apply_info_acitivty_ID_card_positive);
        applyInfoAcitivtyIDCardReverseSide = (ImageView) findViewById(R.id.apply_info_acitivty_ID_card_reverse_side);
        applyInfoActivitySubmitButton = (Button) findViewById(R.id.apply_info_activity_submit_button);


        // The title bar layout is shared by screens, so each one sets its own title and hides the
        // right-side text and image it does not use.
        baseTitleNameText.setText("申请信息");

        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);

    }

    @Override
    protected void initListener() {
        // back() is inherited from BaseActivity and finishes the current activity through
        // ActivityManagerUtils.
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        applyInfoAcitivtyIDCardPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        applyInfoAcitivtyIDCardReverseSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        applyInfoActivitySubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void initData() {

    }
}
