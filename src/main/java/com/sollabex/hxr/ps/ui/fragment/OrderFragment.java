/*
 * Shows the signed-in user's orders in three tabs, each a pager page holding a pull-to-refresh
 * list: unfinished (states 3,4,9), finished (8) and all (3,4,8,9). Tapping a radio button moves
 * the pager. The pager's page listener keeps the buttons in step and loads page 1 of a tab whose
 * list is empty. The refresh and load-more listeners set a per-tab flag and page number, then call
 * getDataInServer, whose Retrofit callback posts the parsed reply to orderFragmentHandler. The
 * handler fills the tab's list and ends its animation. An ORDER_REFRESH local broadcast empties
 * all three lists and reloads only the tab on screen.
 */
package com.sollabex.hxr.ps.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.adapter.ItemOrderFragmentListviewAdapter;
import com.sollabex.hxr.ps.adapter.OrderFragmentViewPagerAdapter;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.OrderInfoCallBackBean;
import com.sollabex.hxr.ps.ui.activity.OrderDetailsActivity;
import com.sollabex.hxr.ps.ui.customview.CustomProgressDialog;
import com.sollabex.hxr.ps.ui.customview.ProhibitSlideViewPager;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderFragment extends Fragment {

    /**
     * Opened on the "applicationData" store; every request reads the "token" and "userId" entries
     * from it for its headers and its personId parameter.
     */
    protected SPUtils spUtils;
    /**
     * Shown at the start of every request and dismissed by the handler, so at most one loading
     * dialog covers the screen whichever tab asked.
     */
    protected CustomProgressDialog customProgressDialog;
    protected View rootView;
    protected RadioButton orderFragmentRadioButtonUnfinish;
    protected RadioButton orderFragmentRadioButtonFinished;
    protected RadioButton orderFragmentRadioButtonAll;
    protected RadioGroup orderFragmentRadioGroup;
    protected View orderFragmentRadioButtonUnfinishLine;
    protected View orderFragmentRadioButtonFinishedLine;
    protected View orderFragmentRadioButtonAllLine;
    protected ProhibitSlideViewPager orderFragmentViewPager;
    protected View orderFragmentViewPagerUnfinishView;
    protected View orderFragmentViewPagerFinishedView;
    protected View orderFragmentViewPagerAllView;
    /**
     * Pager pages in fixed order: unfinished, finished, all. The list outlives the view, which is
     * why initView empties it before adding the current views.
     */
    protected List<View> orderFragmentViews = new ArrayList<>();
    protected OrderFragmentViewPagerAdapter orderFragmentViewPagerAdapter;
    /**
     * Index 0, 1 or 2 of the chosen tab. Only the radio group listener writes it. As a field it
     * survives a rebuilt view, so initListener and initData can restore the tab, and the broadcast
     * receiver uses it to pick which tab to reload.
     */
    protected int viewPagerSelectedPosition = 0;
    protected TextView orderFragmentViewPagerUnfinishTextView;
    protected ListView orderFragmentViewPagerUnfinishListview;
    protected SmartRefreshLayout orderFragmentViewPagerUnfinishRefreshLayout;
    protected TextView orderFragmentViewPagerFinishedTextView;
    protected ListView orderFragmentViewPagerFinishedListview;
    protected SmartRefreshLayout orderFragmentViewPagerrFinishedRefreshLayout;
    protected TextView orderFragmentViewPagerAllTextView;
    protected ListView orderFragmentViewPagerAllListview;
    protected SmartRefreshLayout orderFragmentViewPagerAllRefreshLayout;
    /**
     * Backing lists for the three adapters built in initData. The handler appends to them, a
     * refresh empties them first, and the item click listeners index them by list position. They
     * live on the fragment, so their contents outlast a rebuilt view.
     */
    protected List<OrderInfoCallBackBean.DataBean.RecordsBean>  unfinishOrderBeans = new ArrayList();
    protected List<OrderInfoCallBackBean.DataBean.RecordsBean>  finishedOrderBeans = new ArrayList();
    protected List<OrderInfoCallBackBean.DataBean.RecordsBean>  allOrderBeans = new ArrayList();
    /**
     * Last parsed reply. onResponse writes it and handleMessage writes it again from message.obj,
     * so after an empty failure message it holds null.
     */
    protected OrderInfoCallBackBean orderInfoCallBackBean;
    protected ItemOrderFragmentListviewAdapter unfinishAdapter;
    protected ItemOrderFragmentListviewAdapter finishedAdapter;
    protected ItemOrderFragmentListviewAdapter allAdapter;
    /**
     * Page numbers are 1-based and each page size is fixed at 10. A load-more raises the page
     * number before the request, and finishAllLayout lowers it again if that request fails.
     */
    protected int unfinishPageNumber = 1;
    protected int unfinishPageSize = 10;
    protected int finishedPageNumber = 1;
    protected int finishedPageSize = 10;
    protected int allPageNumber = 1;
    protected int allPageSize = 10;
    /**
     * Each flag is set by a pull gesture just before its request. The handler uses the refresh
     * flag to decide whether to replace the list or append to it. The handler or finishAllLayout
     * clears each flag and ends the matching animation. Loads started by tab selection, initData
     * or the broadcast set neither flag, so their records are appended.
     */
    protected boolean unfinishIsRefresh = false;
    protected boolean unfinishIsLoadMore = false;
    protected boolean finishedIsRefresh = false;
    protected boolean finishedIsLoadMore = false;
    protected boolean allIsRefresh = false;
    protected boolean allIsLoadMore = false;
    /**
     * A new instance is made with each view and registered through the application's local
     * broadcast manager.
     */
    protected OrderFragmentBroadcastReceiver orderFragmentBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        spUtils = SPUtils.getInstance("applicationData");
        customProgressDialog = new CustomProgressDialog(getActivity(),"正在加载中..",R.drawable.drawable_loadding);
        // Inflated without a parent; the view returned from onCreateView is what the fragment
        // manager attaches.
        rootView = inflater.inflate(R.layout.fragment_order,null);
        // The three page views are inflated apart from the root so initView can hand them to the
        // pager adapter and look up each page's list, empty-state text and refresh layout.
        orderFragmentViewPagerUnfinishView = inflater.inflate(R.layout.order_fragment_view_pager_unfinish_view,null);
        orderFragmentViewPagerFinishedView = inflater.inflate(R.layout.order_fragment_view_pager_finished_view,null);
        orderFragmentViewPagerAllView = inflater.inflate(R.layout.order_fragment_view_pager_all_view,null);
        orderFragmentBroadcastReceiver = new OrderFragmentBroadcastReceiver();
        // The action is added to the application-wide filter before registering. The receiver
        // lives with the view, until onDestroyView, where it is unregistered.
        PaiSongApplication.intentFilter.addAction(BroadcastConstant.ORDER_REFRESH);
        PaiSongApplication.localBroadcastManager.registerReceiver(orderFragmentBroadcastReceiver, PaiSongApplication.intentFilter);
        // initView runs after all four inflations because it searches both the root and the three
        // page views for their children.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initListener restores the checked button before initData moves the pager and makes the
        // first request. Adapters are created in initData before that request is sent, so any
        // reply finds them ready.
        initListener();
        initData();
    }

    @Override
    public void onDestroyView() {
        // Unregistered with the view, matching its registration in onCreateView: the pager may
        // drop this view and build it again.
        PaiSongApplication.localBroadcastManager.unregisterReceiver(orderFragmentBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * 控件初始化
     * @param rootView
     */
    private void  initView(View rootView){
        orderFragmentRadioButtonUnfinish = (RadioButton) rootView.findViewById(R.id.order_fragment_radio_button_unfinish);
        orderFragmentRadioButtonFinished = (RadioButton) rootView.findViewById(R.id.order_fragment_radio_button_finished);
        orderFragmentRadioButtonAll = (RadioButton) rootView.findViewById(R.id.order_fragment_radio_button_all);
        orderFragmentRadioGroup = (RadioGroup) rootView.findViewById(R.id.order_fragment_radio_group);
        orderFragmentRadioButtonUnfinishLine = rootView.findViewById(R.id.order_fragment_radio_button_unfinish_line);
        orderFragmentRadioButtonFinishedLine = rootView.findViewById(R.id.order_fragment_radio_button_finished_line);
        orderFragmentRadioButtonAllLine = rootView.findViewById(R.id.order_fragment_radio_button_all_line);
        // The pager type's own behaviour is not shown here; only setAdapter, setCurrentItem and
        // the page change listener are used on it.
        orderFragmentViewPager = (ProhibitSlideViewPager) rootView.findViewById(R.id.order_fragment_view_pager);
        // The insertion order sets the pager positions 0, 1 and 2 used throughout. A rebuilt view
        // replaces the views of the old one.
        orderFragmentViews.clear();
        orderFragmentViews.add(orderFragmentViewPagerUnfinishView);
        orderFragmentViews.add(orderFragmentViewPagerFinishedView);
        orderFragmentViews.add(orderFragmentViewPagerAllView);
        // The adapter receives the list object itself, which holds exactly the three views added
        // above.
        orderFragmentViewPagerAdapter = new OrderFragmentViewPagerAdapter(orderFragmentViews);
        orderFragmentViewPager.setAdapter(orderFragmentViewPagerAdapter);
        orderFragmentViewPagerUnfinishTextView = orderFragmentViewPagerUnfinishView.findViewById(R.id.order_fragment_view_pager_unfinish_text_view);
        orderFragmentViewPagerUnfinishListview = orderFragmentViewPagerUnfinishView.findViewById(R.id.order_fragment_view_pager_unfinish_listview);
        orderFragmentViewPagerUnfinishRefreshLayout = orderFragmentViewPagerUnfinishView.findViewById(R.id.order_fragment_view_pager_unfinish_refresh_layout);
        // All three refresh layouts get the same setup: a classic header and footer, refresh on,
        // and load-more off.
        orderFragmentViewPagerUnfinishRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        orderFragmentViewPagerUnfinishRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        orderFragmentViewPagerUnfinishRefreshLayout.setEnableRefresh(true);//启用刷新
        // Load-more stays off until the handler sees that the server reports more pages than the
        // one just loaded.
        orderFragmentViewPagerUnfinishRefreshLayout.setEnableLoadMore(false);
        orderFragmentViewPagerFinishedTextView = orderFragmentViewPagerFinishedView.findViewById(R.id.order_fragment_view_pager_finished_text_view);
        orderFragmentViewPagerFinishedListview = orderFragmentViewPagerFinishedView.findViewById(R.id.order_fragment_view_pager_finished_listview);
        orderFragmentViewPagerrFinishedRefreshLayout = orderFragmentViewPagerFinishedView.findViewById(R.id.order_fragment_view_pagerr_finished_refresh_layout);
        orderFragmentViewPagerrFinishedRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        orderFragmentViewPagerrFinishedRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        orderFragmentViewPagerrFinishedRefreshLayout.setEnableRefresh(true);//启用刷新
        orderFragmentViewPagerrFinishedRefreshLayout.setEnableLoadMore(false);
        orderFragmentViewPagerAllTextView = orderFragmentViewPagerAllView.findViewById(R.id.order_fragment_view_pager_all_text_view);
        orderFragmentViewPagerAllListview = orderFragmentViewPagerAllView.findViewById(R.id.order_fragment_view_pager_all_listview);
        orderFragmentViewPagerAllRefreshLayout = orderFragmentViewPagerAllView.findViewById(R.id.order_fragment_view_pager_all_refresh_layout);
        orderFragmentViewPagerAllRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        orderFragmentViewPagerAllRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        orderFragmentViewPagerAllRefreshLayout.setEnableRefresh(true);//启用刷新
        orderFragmentViewPagerAllRefreshLayout.setEnableLoadMore(false);
    }

    /**
     * 监听
     */
    private void initListener(){
         // Turns a checked button id into pager position 0, 1 or 2 and moves the pager there.
         // Loading data is left to the page listener below.
         orderFragmentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.order_fragment_radio_button_unfinish:
                            viewPagerSelectedPosition = 0;
                            switchPage(viewPagerSelectedPosition);
                            break;
                        case R.id.order_fragment_radio_button_finished:
                            viewPagerSelectedPosition = 1;
                            switchPage(viewPagerSelectedPosition);
                            break;
                        case R.id.order_fragment_radio_button_all:
                            viewPagerSelectedPosition = 2;
                            switchPage(viewPagerSelectedPosition);
                            break;
                    }
             }
         });
        // Runs after the listener above is attached, so checking a different button here also
        // moves the pager to the saved tab.
        switch (viewPagerSelectedPosition){
            case 0:
                orderFragmentRadioGroup.check(R.id.order_fragment_radio_button_unfinish);
                break;
            case 1:
                orderFragmentRadioGroup.check(R.id.order_fragment_radio_button_finished);
                break;
            case 2:
                orderFragmentRadioGroup.check(R.id.order_fragment_radio_button_all);
                break;
        }
        // Attached after the restoring check, so restoring the tab makes no request from here;
        // initData makes the first one.
        orderFragmentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page sets all three buttons explicitly. It requests page 1 only when the
                // tab's list is empty, so returning to a tab that already holds orders reuses what
                // it has. Tabs emptied by the broadcast reload here when next shown.
                switch (position){
                    case 0:
                        orderFragmentRadioButtonUnfinish.setChecked(true);
                        orderFragmentRadioButtonFinished.setChecked(false);
                        orderFragmentRadioButtonAll.setChecked(false);
                        if(unfinishOrderBeans.size() < 1){
                            unfinishPageNumber = 1;
                            getDataInServer("3,4,9",unfinishPageNumber,unfinishPageSize);
                        }
                        break;
                    case 1:
                        orderFragmentRadioButtonUnfinish.setChecked(false);
                        orderFragmentRadioButtonFinished.setChecked(true);
                        orderFragmentRadioButtonAll.setChecked(false);
                        if(finishedOrderBeans.size() < 1){
                            finishedPageNumber = 1;
                            getDataInServer("8",finishedPageNumber,finishedPageSize);
                        }
                        break;
                    case 2:
                        orderFragmentRadioButtonUnfinish.setChecked(false);
                        orderFragmentRadioButtonFinished.setChecked(false);
                        orderFragmentRadioButtonAll.setChecked(true);
                        if(allOrderBeans.size() < 1){
                            allPageNumber = 1;
                            getDataInServer("3,4,8,9",allPageNumber,allPageSize);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Setting the flag makes the handler clear the list before adding page 1, so a pull
        // replaces the tab's orders instead of adding to them.
        orderFragmentViewPagerUnfinishRefreshLayout.setOnRefreshListener(new OnRefreshListener() {//未完成订单刷新监听
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                unfinishIsRefresh = true;
                unfinishPageNumber = 1;
                getDataInServer("3,4,9",unfinishPageNumber,unfinishPageSize);

            }
        });

        // For example, page 1 is shown and this raises the number to 2 before asking. On success
        // the handler appends page 2; on failure finishAllLayout lowers the number back to 1.
        orderFragmentViewPagerUnfinishRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//未完成订单加载更多监听
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                unfinishIsLoadMore = true;
                unfinishPageNumber = unfinishPageNumber + 1;
                getDataInServer("3,4,9",unfinishPageNumber,unfinishPageSize);
            }
        });

        // Same refresh steps as the unfinished tab, using state filter "8" and the finished tab's
        // flag and page number.
        orderFragmentViewPagerrFinishedRefreshLayout.setOnRefreshListener(new OnRefreshListener() {//已完成订单刷新监听
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                finishedIsRefresh = true;
                finishedPageNumber = 1;
                getDataInServer("8",finishedPageNumber,finishedPageSize);

            }
        });

        // Same load-more steps as the unfinished tab, using the finished tab's page number, which
        // is lowered again if the request fails.
        orderFragmentViewPagerrFinishedRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//已完成订单加载更多监听
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                finishedIsLoadMore = true;
                finishedPageNumber = finishedPageNumber + 1;
                getDataInServer("8",finishedPageNumber,finishedPageSize);
            }
        });

        // Same refresh steps, using the combined filter "3,4,8,9" so the all tab lists orders in
        // every state.
        orderFragmentViewPagerAllRefreshLayout.setOnRefreshListener(new OnRefreshListener() {//全部订单刷新监听
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                allIsRefresh = true;
                allPageNumber = 1;
                getDataInServer("3,4,8,9",allPageNumber,allPageSize);
            }
        });

        // Same load-more steps as the other tabs, using allPageNumber and the combined state
        // filter.
        orderFragmentViewPagerAllRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//全部订单加载更多监听
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                allIsLoadMore = true;
                allPageNumber = allPageNumber + 1;
                getDataInServer("3,4,8,9",allPageNumber,allPageSize);
            }
        });

        // Position i indexes unfinishOrderBeans directly, the same list the adapter shows. Only
        // the order id is passed to the details screen, under the key "orderId".
        orderFragmentViewPagerUnfinishListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent toOrderDetails = new Intent(getActivity(),OrderDetailsActivity.class);
                toOrderDetails.putExtra("orderId",unfinishOrderBeans.get(i).getOrderId());
                startActivity(toOrderDetails);
            }
        });

        // Same as the unfinished tab, but reading the id from finishedOrderBeans.
        orderFragmentViewPagerFinishedListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent toOrderDetails = new Intent(getActivity(),OrderDetailsActivity.class);
                toOrderDetails.putExtra("orderId",finishedOrderBeans.get(i).getOrderId());
                startActivity(toOrderDetails);
            }
        });

        // Same as the other tabs, but reading the id from allOrderBeans.
        orderFragmentViewPagerAllListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent toOrderDetails = new Intent(getActivity(),OrderDetailsActivity.class);
                toOrderDetails.putExtra("orderId",allOrderBeans.get(i).getOrderId());
                startActivity(toOrderDetails);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Each adapter wraps the live list, so the handler only has to change the list and call
        // notifyDataSetChanged for the rows to update.
        unfinishAdapter = new ItemOrderFragmentListviewAdapter(getActivity(),unfinishOrderBeans);
        finishedAdapter = new ItemOrderFragmentListviewAdapter(getActivity(),finishedOrderBeans);
        allAdapter = new ItemOrderFragmentListviewAdapter(getActivity(),allOrderBeans);
        orderFragmentViewPagerUnfinishListview.setAdapter(unfinishAdapter);
        orderFragmentViewPagerFinishedListview.setAdapter(finishedAdapter);
        orderFragmentViewPagerAllListview.setAdapter(allAdapter);
        // Moves the pager to the saved tab, which is 0 on first creation.
        orderFragmentViewPager.setCurrentItem(viewPagerSelectedPosition);
        // Setting the pager to the page it already shows does not report a selection, so the first
        // page of unfinished orders is requested here directly. A rebuilt view starts again from
        // page 1.
        unfinishOrderBeans.clear();
        unfinishPageNumber = 1;
        getDataInServer("3,4,9",unfinishPageNumber,unfinishPageSize);//默认第一页加载未完成订单数据
    }

    /**
     * 页面切换
     * @param position
     */
    protected void switchPage(int position) {
        // Only moves the pager. If the page changes, the pager's page listener updates the buttons
        // and may load data.
        orderFragmentViewPager.setCurrentItem(position);
    }

    /**
     *
     *  getDataInServer  orderState  订单状态，3、4、9表示未完成，8表示已完成，3、4、8、9表示全部
     */

    private void getDataInServer(final String orderState,int pageNumber,int pageSize){
        // Shown before every call. The handler dismisses it on a matched success message or
        // through finishAllLayout.
        customProgressDialog.show();
        // Session headers: the stored token and userId plus a fixed TokenType of "1". A missing
        // entry is sent as whatever SPUtils returns for it.
        Map<String,String> headers = new HashMap<>();
        headers.put("Authorization",spUtils.getString("token"));
        headers.put("TokenId",spUtils.getString("userId"));
        headers.put("TokenType","1");
        // The server filters by orderState and personId, sorts on updatetime with orderType "1",
        // and pages with pageNum (1-based) and pageSize.
        Map<String,Object> parameters = new HashMap<>();
        parameters.put("orderState",orderState);
        parameters.put("orderByField","updatetime");
        parameters.put("orderType","1");
        parameters.put("personId",spUtils.getString("userId"));
        parameters.put("pageNum",pageNumber);
        parameters.put("pageSize",pageSize);
        // The service method returns the raw body as a String, which onResponse parses with
        // fastjson into OrderInfoCallBackBean.
        Call<String> call = PaiSongApplication.apiService.getOrderDeatil(headers,parameters);
        // The request runs in the background, and results reach the UI only through messages to
        // orderFragmentHandler.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Two checks apply: the HTTP status must be 200, and then the body's own code must
                // be the string "200".
                if(response.code() == 200){
                    // The parsed reply goes with the message, and the handler puts it in the
                    // orderInfoCallBackBean field, so a reply for another tab that comes before the
                    // handler runs cannot take its place.
                    orderInfoCallBackBean = JSON.parseObject(response.body(),OrderInfoCallBackBean.class);
                    // orderState doubles as the routing key. It must be exactly one of the three
                    // strings used by the callers, or the body is parsed but no message is sent
                    // and the progress dialog stays open. A reply whose code is not "200" has no
                    // data; its message is shown.
                    if(!"200".equals(orderInfoCallBackBean.getCode()))
                        orderFragmentHandler.obtainMessage(BroadcastConstant.NETWORK_ERROR,orderInfoCallBackBean).sendToTarget();
                    else if(orderState.equals("3,4,9"))
                    orderFragmentHandler.obtainMessage(BroadcastConstant.UNFINISH_SUCCESS,orderInfoCallBackBean).sendToTarget();
                    else  if(orderState.equals("8"))
                        orderFragmentHandler.obtainMessage(BroadcastConstant.FINISHED_SUCCESS,orderInfoCallBackBean).sendToTarget();
                    else if(orderState.equals("3,4,8,9"))
                        orderFragmentHandler.obtainMessage(BroadcastConstant.ALL_SUCCESS,orderInfoCallBackBean).sendToTarget();
                }else{
                    // A non-200 HTTP reply carries no object, so the handler sets
                    // orderInfoCallBackBean to null and only ends animations and the dialog; no
                    // toast is shown.
                    XLog.makeLog().e(response.errorBody());
                    orderFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure also sends no object, so the NETWORK_ERROR branch sees null
                // and skips its toast.
                XLog.makeLog().e(t);
                orderFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
            }
        });
    }

    /**
     * 结束所有的layout刷新
     */
    private void finishAllLayout(){
        // Ends any pending animation on every tab, clears its flag and dismisses the dialog if it
        // is showing. A failed load-more steps back its page number, so the same page is asked
        // for again.
        if(unfinishIsRefresh) {
            unfinishIsRefresh = false;
            orderFragmentViewPagerUnfinishRefreshLayout.finishRefresh();
        }
        if(unfinishIsLoadMore){
            unfinishIsLoadMore = false;
            // For example, a load-more raised the page to 3 and failed: the number returns to 2,
            // and the next pull asks for 3 again. A failed refresh leaves the page at 1.
            unfinishPageNumber = unfinishPageNumber - 1;
            orderFragmentViewPagerUnfinishRefreshLayout.finishLoadMore();
        }

        if(finishedIsRefresh){
            finishedIsRefresh = false;
            orderFragmentViewPagerrFinishedRefreshLayout.finishRefresh();
        }
        if(finishedIsLoadMore){
            finishedIsLoadMore = false;
            finishedPageNumber = finishedPageNumber - 1;
            orderFragmentViewPagerrFinishedRefreshLayout.finishLoadMore();
        }

        if(allIsRefresh){
            allIsRefresh = false;
            orderFragmentViewPagerAllRefreshLayout.finishRefresh();
        }
        if(allIsLoadMore){
            allIsLoadMore = false;
            allPageNumber = allPageNumber - 1;
            orderFragmentViewPagerAllRefreshLayout.finishLoadMore();
        }
        // Closes the dialog left open by the failed request.
        if(customProgressDialog.isShowing())
            customProgressDialog.dismiss();
    }

    /**
     * Routes each response by message code: UNFINISH_SUCCESS for unfinished (states 3,4,9),
     * FINISHED_SUCCESS for finished (8), ALL_SUCCESS for all (3,4,8,9), NETWORK_FINAL for a non-200
     * reply and NETWORK_ERROR for a network failure or a body code other
     * than "200". The handler is bound to the looper of the thread that builds the fragment, so
     * list and view updates run there.
     */
    private Handler orderFragmentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Set before the switch so every branch reads the object of this message. Empty
            // messages leave the field null.
            orderInfoCallBackBean = (OrderInfoCallBackBean) message.obj;
            switch (message.what){
                case BroadcastConstant.UNFINISH_SUCCESS:
                    // Cleared only for a pull-to-refresh. Load-more, tab selection and initData
                    // append. The broadcast receiver empties the list itself before its reload.
                    if(unfinishIsRefresh == true)
                    unfinishOrderBeans.clear();
                    unfinishOrderBeans.addAll(orderInfoCallBackBean.getData().getRecords());
                    unfinishAdapter.notifyDataSetChanged();
                    // The empty-state text shows only while the tab has no orders.
                    orderFragmentViewPagerUnfinishTextView.setVisibility(unfinishOrderBeans.size() > 0 ? View.GONE : View.VISIBLE);
                    if(unfinishIsRefresh){
                        unfinishIsRefresh = false;
                        orderFragmentViewPagerUnfinishRefreshLayout.finishRefresh();
                    }
                    if(unfinishIsLoadMore){
                        unfinishIsLoadMore = false;
                        orderFragmentViewPagerUnfinishRefreshLayout.finishLoadMore();
                    }
                    // Example: with getPages() 3, loading page 1 or 2 turns load-more on, and
                    // loading page 3 turns it off because 3 > 3 is false.
                    if(orderInfoCallBackBean.getData().getPages() > unfinishPageNumber){
                        orderFragmentViewPagerUnfinishRefreshLayout.setEnableLoadMore(true);
                    }else{
                        orderFragmentViewPagerUnfinishRefreshLayout.setEnableLoadMore(false);
                    }
                    if(customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                    break;
                // Same steps as the unfinished branch, applied to the finished list, adapter,
                // flags, page number and refresh layout.
                case BroadcastConstant.FINISHED_SUCCESS:
                    if(finishedIsRefresh == true)
                    finishedOrderBeans.clear();
                    finishedOrderBeans.addAll(orderInfoCallBackBean.getData().getRecords());
                    finishedAdapter.notifyDataSetChanged();
                    orderFragmentViewPagerFinishedTextView.setVisibility(finishedOrderBeans.size() > 0 ? View.GONE : View.VISIBLE);
                    if(finishedIsRefresh){
                        finishedIsRefresh = false;
                        orderFragmentViewPagerrFinishedRefreshLayout.finishRefresh();
                    }
                    if(finishedIsLoadMore){
                        finishedIsLoadMore = false;
                        orderFragmentViewPagerrFinishedRefreshLayout.finishLoadMore();
                    }
                    // Load-more stays available only while the server reports pages beyond
                    // finishedPageNumber.
                    if(orderInfoCallBackBean.getData().getPages() > finishedPageNumber){
                        orderFragmentViewPagerrFinishedRefreshLayout.setEnableLoadMore(true);
                    }else{
                        orderFragmentViewPagerrFinishedRefreshLayout.setEnableLoadMore(false);
                    }
                    if(customProgressDialog.isShowing())
                    customProgressDialog.dismiss();
                    break;
                // Same steps again for the all tab, using allOrderBeans, allAdapter and
                // allPageNumber.
                case BroadcastConstant.ALL_SUCCESS:
                    if(allIsRefresh == true)
                    allOrderBeans.clear();
                    allOrderBeans.addAll(orderInfoCallBackBean.getData().getRecords());
                    allAdapter.notifyDataSetChanged();
                    orderFragmentViewPagerAllTextView.setVisibility(allOrderBeans.size() > 0 ? View.GONE : View.VISIBLE);
                    if(allIsRefresh){
                        allIsRefresh = false;
                        orderFragmentViewPagerAllRefreshLayout.finishRefresh();
                    }
                    if(allIsLoadMore){
                        allIsLoadMore = false;
                        orderFragmentViewPagerAllRefreshLayout.finishLoadMore();
                    }
                    // Same page check as the other tabs, against allPageNumber.
                    if(orderInfoCallBackBean.getData().getPages() > allPageNumber){
                        orderFragmentViewPagerAllRefreshLayout.setEnableLoadMore(true);
                    }else{
                        orderFragmentViewPagerAllRefreshLayout.setEnableLoadMore(false);
                    }
                    if(customProgressDialog.isShowing())
                    customProgressDialog.dismiss();
                    break;
                // Non-200 HTTP status: ends every pending animation and the dialog without a
                // message.
                case BroadcastConstant.NETWORK_FINAL:
                    finishAllLayout();
                    break;
                case BroadcastConstant.NETWORK_ERROR:
                    // orderInfoCallBackBean is the reply whose code is not "200", or null after a
                    // network failure, in which case no toast is shown.
                    if(orderInfoCallBackBean != null && orderInfoCallBackBean.getMsg() != null) {
                        ToastUtils.showShort(orderInfoCallBackBean.getMsg());
                    }
                    finishAllLayout();
                    break;
            }
            // Returning false lets Handler's own handleMessage run too; here it is not overridden.
            return false;
        }
    });

    /**
     * Handles ORDER_REFRESH. It empties all three lists and refreshes their adapters, then reloads
     * page 1 of the visible tab only. The other tabs stay empty until selected, when the page
     * listener sees an empty list and loads them.
     */
    private class OrderFragmentBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter is shared across the application and may hold other actions, so the
            // action is checked before anything is cleared.
            if (BroadcastConstant.ORDER_REFRESH.equals(intent.getAction())) {
                unfinishOrderBeans.clear();
                finishedOrderBeans.clear();
                allOrderBeans.clear();
                unfinishAdapter.notifyDataSetChanged();
                finishedAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetChanged();
                // No refresh flag is set; the list was just emptied, so appending page 1 gives a
                // fresh list.
                switch (viewPagerSelectedPosition){
                    case 0:
                        unfinishPageNumber = 1;
                        getDataInServer("3,4,9",unfinishPageNumber,unfinishPageSize);
                        // Scrolls the reloaded tab's list back to its first row.
                        orderFragmentViewPagerUnfinishListview.setSelection(0);
                        break;
                    case 1:
                        finishedPageNumber = 1;
                        getDataInServer("8",finishedPageNumber,finishedPageSize);
                        orderFragmentViewPagerFinishedListview.setSelection(0);
                        break;
                    case 2:
                        allPageNumber = 1;
                        getDataInServer("3,4,8,9",allPageNumber,allPageSize);
                        orderFragmentViewPagerAllListview .setSelection(0);
                        break;
                }
            }
        }
    }
}
