/*
 * Shows a first-run guide built from two stacked BGABanners. The background banner holds the guide
 * images, and a transparent foreground banner holds the enter and skip controls. Either control
 * opens MainActivity, leaves this screen through back() and stores isFirstOpen as true in the
 * "applicationData" preferences.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.utils.SPUtils;

public class GuideActivity extends BaseActivity {
    protected BGABanner mBackgroundBanner;
    protected BGABanner mForegroundBanner;
    protected SPUtils spUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        spUtils = SPUtils.getInstance("applicationData");
        initView();
        initListener();
        processLogic();
    }

    @Override
    protected void initView() {
        mBackgroundBanner = (BGABanner) findViewById(R.id.banner_guide_background);
        mForegroundBanner = (BGABanner) findViewById(R.id.banner_guide_foreground);
    }

    @Override
    protected void initListener() {
        mForegroundBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                // The next screen is started before back() is called, and the isFirstOpen flag is
                // written last, after both have been requested.
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                back();
                spUtils.put("isFirstOpen",true,true);
            }
        });
    }

    @Override
    protected void initData() {
        // Gives the background banner a white background. onCreate itself calls only initView,
        // initListener and processLogic.
        mBackgroundBanner.setBackgroundResource(android.R.color.white);
    }

    private void processLogic() {
        // Both banners hold three pages each, page for page, scaled as their layout says. The
        // foreground pages are transparent so the background images show through while the
        // foreground carries the enter and skip views.
        // 设置数据源
        mBackgroundBanner.setData(R.drawable.ydy_1,R.drawable.ydy_2,R.drawable.ydy_3);
        mForegroundBanner.setData(R.drawable.transparent,R.drawable.transparent,R.drawable.transparent);
    }
}
