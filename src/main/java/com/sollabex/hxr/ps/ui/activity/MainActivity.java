/*
 * Hosts three pages (home, orders and a personal page) in a pager below one shared title bar, with
 * a bottom navigation bar for moving between them. A tab tap runs the listener in initListener,
 * which sets itemNumber, rewrites the title bar for that page and moves the pager. The pager's
 * page listener then checks the matching tab, so tab state follows the page rather than the tap.
 * The order tab and the message icon both read the saved "isLoggedIn" flag and send a user without
 * it to LogInActivity instead. isForeground records whether this screen is between onResume and
 * onPause.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.adapter.ViewPagerAdapter;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.ui.customview.BottomNavigationViewHelper;
import com.sollabex.hxr.ps.ui.customview.ProhibitSlideViewPager;
import com.sollabex.hxr.ps.ui.fragment.HomeFragment;
import com.sollabex.hxr.ps.ui.fragment.MyFragment;
import com.sollabex.hxr.ps.ui.fragment.OrderFragment;
import com.sollabex.hxr.ps.utils.SPUtils;

public class MainActivity extends BaseActivity {

    protected RelativeLayout baseTitleRl;
    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected BottomNavigationView mainBottomNavigation;
    protected ProhibitSlideViewPager mainViewPager;
    /**
     * The tab checked by the last onPageSelected call; null until the first page change, when item
     * 0 is unchecked instead.
     */
    protected MenuItem menuItem;
    protected ViewPagerAdapter viewPagerAdapter;

    /**
     * Index of the page last chosen from the tabs: 0 is home, 1 orders, 2 the personal page,
     * matching the order in which fragments are added to the adapter.
     */
    protected int itemNumber = 0;

    /**
     * Opens the "applicationData" store, where the login flag read by the order tab and the
     * message icon is kept.
     */
    protected SPUtils spUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUtils = SPUtils.getInstance("applicationData");
        setContentView(R.layout.activity_main);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleRl = (RelativeLayout) findViewById(R.id.main_title);
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        mainViewPager = (ProhibitSlideViewPager) findViewById(R.id.main_viewpager);
        mainViewPager.setScanScroll(false);
        mainBottomNavigation = (BottomNavigationView) findViewById(R.id.main_bottom_navigation);
        BottomNavigationViewHelper.disableShiftMode(mainBottomNavigation);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Start-up title layout for the home page: no back button, the home title, and the message
        // icon on the right. The home tab branch in initListener repeats these same settings.
        baseTitleRl.setVisibility(View.VISIBLE);
        baseTitleBackBtn.setVisibility(View.GONE);
        baseTitleNameText.setVisibility(View.VISIBLE);
        baseTitleRightText.setVisibility(View.GONE);
        baseTitleRightImg.setVisibility(View.VISIBLE);
        baseTitleNameText.setText(R.string.home_fragment_title_text);
        baseTitleRightImg.setImageResource(R.drawable.message_icon);

        // The order of addition sets the page positions that the tab listener and onPageSelected
        // also use as menu indexes.
        viewPagerAdapter.addFragment(new HomeFragment());
        viewPagerAdapter.addFragment(new OrderFragment());
        viewPagerAdapter.addFragment(new MyFragment());
        mainViewPager.setAdapter(viewPagerAdapter);
        mainBottomNavigation.setSelectedItemId(itemNumber);
        mainViewPager.setCurrentItem(itemNumber);
    }

    @Override
    protected void initListener() {
        mainBottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning false at the end keeps the tap itself from checking the tab;
                // onPageSelected does the checking once the pager moves.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        itemNumber = 0;
                        baseTitleRl.setVisibility(View.VISIBLE);
                        baseTitleBackBtn.setVisibility(View.GONE);
                        baseTitleNameText.setVisibility(View.VISIBLE);
                        baseTitleRightText.setVisibility(View.GONE);
                        baseTitleRightImg.setVisibility(View.VISIBLE);
                        baseTitleNameText.setText(R.string.home_fragment_title_text);
                        baseTitleRightImg.setImageResource(R.drawable.message_icon);
                        mainViewPager.setCurrentItem(itemNumber);
                        break;
                    case R.id.navigation_order:
                        itemNumber = 1;
                        // Only a logged-in user reaches the order page. Otherwise the pager stays
                        // where it was and the login screen opens, so the previously checked tab
                        // stays checked.
                        if (spUtils.getBoolean("isLoggedIn", false)){
                            //已登录
                            baseTitleRl.setVisibility(View.VISIBLE);
                            baseTitleBackBtn.setVisibility(View.GONE);
                            baseTitleNameText.setVisibility(View.VISIBLE);
                            baseTitleRightText.setVisibility(View.GONE);
                            baseTitleRightImg.setVisibility(View.GONE);
                            baseTitleNameText.setText(R.string.order_fragment_title_text);
                            mainViewPager.setCurrentItem(itemNumber);
                        }else {
                            //未登录
                            Intent toLogIn = new Intent(MainActivity.this, LogInActivity.class);
                            startActivity(toLogIn);
                        }
                        break;
                    case R.id.navigation_my:
                        // The personal page hides the whole title bar; the other two tabs make it
                        // visible again.
                        baseTitleRl.setVisibility(View.GONE);
                        itemNumber = 2;
                        mainViewPager.setCurrentItem(itemNumber);
                        break;
                }
                return false;
            }
        });
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Unchecks the previous tab before checking the new one. Example: going from home
                // to the personal page for the first time finds menuItem null, unchecks item 0,
                // then checks and stores item 2.
                if (menuItem != null) {
                    menuItem.setChecked(false);
                } else {
                    mainBottomNavigation.getMenu().getItem(0).setChecked(false);
                }
                menuItem = mainBottomNavigation.getMenu().getItem(position);
                menuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        baseTitleRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开到消息中心
                /*
                 * 判断是否登录,
                 * 登录直接跳转到消息页面
                 * 未登录跳转到登录页面
                 * */
                if (spUtils.getBoolean("isLoggedIn", false)) {
                    Intent toMessage = new Intent(MainActivity.this, MessageActivity.class);
                    startActivity(toMessage);
                } else {
                    Intent toLogIn = new Intent(MainActivity.this, LogInActivity.class);
                    startActivity(toLogIn);
                }

            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Static, so it belongs to the class and can be read without an instance; it is true only
     * between onResume and onPause of this screen.
     */
    public static boolean isForeground = false;

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }
}
