/*
 * Shows the account balance passed in by the caller and links to the transaction detail list. Each
 * onResume calls initData, which reads the "accountBlance" intent extra into the amount view and
 * hides the withdraw button. The right side of the title bar reads 明细 and opens
 * DetailsListActivity. The withdraw button, if shown, opens a dialog whose confirm callback calls
 * the number in the phone_number string resource when CALL_PHONE is granted, and otherwise opens
 * the app's settings.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.ui.customview.CustomViewAlertDialog;
import com.sollabex.hxr.ps.utils.PermissionUtils;

/**
 * 帐户余额
 */
public class BalanceActivity extends BaseActivity {
    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected RelativeLayout baseTitleRl;
    protected TextView balanceActivityAmountsNumber;
    protected Button balanceActivityWithdrawCash;
    /**
     * Starts empty but is replaced in initData by getStringExtra, which returns null when the
     * caller put no extra under that key.
     */
    protected String balanceNumber = "";
    protected CustomViewAlertDialog customViewAlertDialog;
    protected CustomViewAlertDialog.CustomViewAlertDialogCallBack customViewAlertDialogCallBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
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

        baseTitleRl = (RelativeLayout) findViewById(R.id.base_title_rl);
        //money
        balanceActivityAmountsNumber = (TextView) findViewById(R.id.balance_activity_amounts_number);
        //提现
        balanceActivityWithdrawCash = (Button) findViewById(R.id.balance_activity_withdraw_cash);


        baseTitleNameText.setText("我的账户");

        baseTitleRightImg.setVisibility(View.GONE);
        //显示文字
        baseTitleRightText.setVisibility(View.VISIBLE);
        //“明细”文字
        baseTitleRightText.setText("明细");

    }

    @Override
    protected void initListener() {

        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        //明细
        baseTitleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到明细页面
                Intent toDetailsList = new Intent(BalanceActivity.this, DetailsListActivity.class);
                startActivity(toDetailsList);
            }
        });


        //提现
        balanceActivityWithdrawCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handler reads the customViewAlertDialogCallBack field at click time,
                // not when the listener is attached; the field is assigned further down in
                // initListener, which finishes before any click can be handled.
                customViewAlertDialog = new CustomViewAlertDialog(BalanceActivity.this, "系统提示", "暂不支持直接体现，请联系客服", customViewAlertDialogCallBack);
                customViewAlertDialog.show();
            }
        });

        customViewAlertDialogCallBack = new CustomViewAlertDialog.CustomViewAlertDialogCallBack() {
            @Override
            public void callBack() {
                // ACTION_CALL starts the call directly and requires the CALL_PHONE permission, so
                // the check comes first; without the permission the user is sent to the app
                // settings screen to grant it.
                if (PermissionUtils.isGranted(Manifest.permission.CALL_PHONE)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + getString(R.string.phone_number));
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    PermissionUtils.openAppSettings();
                }
            }
        };
    }

    @Override
    protected void initData() {
        balanceNumber = getIntent().getStringExtra("accountBlance");
        balanceActivityAmountsNumber.setText(balanceNumber);

        //隐藏提现功能
        balanceActivityWithdrawCash.setVisibility(View.GONE);
    }
}
