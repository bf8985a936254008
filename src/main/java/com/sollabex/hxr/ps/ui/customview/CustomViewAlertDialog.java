/*
 * Shows a confirm dialog with a title, a message and yes/no buttons, and calls the caller's
 * callback only when yes is pressed. The constructor stores the texts and the callback. onCreate
 * sets the layout, then looks up the views, binds the buttons and fills in the texts, in that
 * order, because each later step needs the views found first.
 */
package com.sollabex.hxr.ps.ui.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;

/**
 * 自定义提示框view
 */
public class CustomViewAlertDialog extends AlertDialog {

    protected TextView title;
    protected TextView textViewTishi;
    protected Button no;
    protected Button yes;

    protected String titleString;
    protected String tishiString;
    protected CustomViewAlertDialogCallBack customViewAlertDialogCallBack;

    /**
     * Single-method hook run on yes. The dialog closes itself afterwards, so the callback need not
     * dismiss it.
     */
    public interface CustomViewAlertDialogCallBack {
        public void callBack();
    }

    public CustomViewAlertDialog(Context context, String titleString, String tishiString, CustomViewAlertDialogCallBack customViewAlertDialogCallBack) {
        super(context);
        this.titleString = titleString;
        this.tishiString = tishiString;
        this.customViewAlertDialogCallBack = customViewAlertDialogCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_layout);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        textViewTishi = (TextView) findViewById(R.id.textView_tishi);
        no = (Button) findViewById(R.id.no);
        yes = (Button) findViewById(R.id.yes);
    }

    private void initListener() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before cancel(), so it still sees the dialog showing. A null
                // callback passed to the constructor makes this click throw.
                customViewAlertDialogCallBack.callBack();
                cancel();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    private void initData() {
        title.setText(titleString);
        textViewTishi.setText(tishiString);
    }


}
