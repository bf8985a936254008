/*
 * Shows the cash-withdrawal form, with name, account and amount fields and a confirm button under
 * the shared title bar. onCreate sets the layout, then initView finds the views and sets the
 * title, then initListener binds the click handlers. This order matters because the listeners use
 * the views found in initView.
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
 * 账户提现
 */
public class WithdrawCachActivity extends BaseActivity {

    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected EditText withdrawCashNameEditText;
    protected EditText withdrawCashAlipayAccountEditText;
    protected EditText withdrawCashAmountOfCashEditText;
    protected Button withdrawCashButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        // These four ids belong to the shared title bar layout, which is why SettingActivity makes
        // the same lookups.
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        withdrawCashNameEditText = (EditText) findViewById(R.id.withdraw_cash_name_edit_text);
        withdrawCashAlipayAccountEditText = (EditText) findViewById(R.id.withdraw_cash_alipay_account_edit_text);
        withdrawCashAmountOfCashEditText = (EditText) findViewById(R.id.withdraw_cash_amount_of_cash_edit_text);
        withdrawCashButton = (Button) findViewById(R.id.withdraw_cash_button);

        baseTitleNameText.setText("账户提现");
        // Only the back button and the title text are used here; the right-side text and image are
        // removed from the layout.
        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // back() comes from BaseActivity and leaves the form without reading any field.
                back();
            }
        });
        withdrawCashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确定
            }
        });
    }

    @Override
    protected void initData() {

    }
}
