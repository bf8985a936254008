/*
 * Abstract base for the app's screens: it sets the soft keyboard to pan the window, requires
 * initView, initListener and initData, and calls initData from onResume. Subclasses bind views and
 * listeners themselves in onCreate, so initData runs after them and again each time the screen
 * returns to the foreground.
 */
package com.sollabex.hxr.ps.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.sollabex.hxr.ps.utils.ActivityManagerUtils;

/**
 * 界面基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 初始化监听事件
     */
    protected abstract void initListener();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    //返回
    protected void back() {
        ActivityManagerUtils.getInstance().finishCurrentActivity();
    }


}
