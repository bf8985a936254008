/*
 * Loads the waiting-order list page by page into one list shared with the adapter, and lets a
 * logged-in courier grab an order once a riding distance to its sender point is fetched. Network
 * callbacks only store the reply and post a message; homeFragmentHandler then changes the list,
 * the empty-text view, the load-more switch and the page number, and finishLayout stops the
 * spinners and the progress dialog. pageNumber, isRefresh and isLoadMore are shared by the
 * listeners, the handler and the ORDER_REFRESH receiver, which restarts from page 1 when that
 * local broadcast arrives.
 */
package com.sollabex.hxr.ps.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.adapter.ItemHomeFragmentListviewAdapter;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.entity.OrderInfoCallBackBean;
import com.sollabex.hxr.ps.entity.RidingRouteCallBackBean;
import com.sollabex.hxr.ps.ui.activity.LogInActivity;
import com.sollabex.hxr.ps.ui.customview.CustomProgressDialog;
import com.sollabex.hxr.ps.ui.customview.CustomViewAlertDialog;
import com.sollabex.hxr.ps.utils.ObjectUtils;
import com.sollabex.hxr.ps.utils.PermissionUtils;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页：等待接单（状态2）的订单列表，下拉刷新、上拉加载，行内按钮抢单。
 * A row tap opens OrderDetailsActivity (done by the adapter).
 */
public class HomeFragment extends Fragment {

    /**
     * Opened with the name applicationData; holds the token, userId and isLoggedIn values used
     * below.
     */
    protected SPUtils spUtils;
    /**
     * Shown at the start of each list request and dismissed only in finishLayout.
     */
    protected CustomProgressDialog customProgressDialog;
    protected View rootView;
    protected SmartRefreshLayout homeFragmentRefresh;
    protected ListView homeFragmentListview;
    protected TextView homeFragmentTextView;
    /**
     * The adapter keeps this list instance; it is only changed with clear and addAll.
     */
    protected List<OrderInfoCallBackBean.DataBean.RecordsBean> orderBeans = new ArrayList<>();
    /**
     * Latest parsed list reply, written by the Retrofit callback and read by the handler; it is
     * what NETWORK_SUCCESS and NETWORK_FINAL act on.
     */
    protected OrderInfoCallBackBean orderInfoCallBackBean;
    protected ItemHomeFragmentListviewAdapter homeAdapter;
    protected ItemHomeFragmentListviewAdapter.HomeListViewCallBack homeListViewCallBack;
    protected CustomViewAlertDialog customViewAlertDialog;
    protected CustomViewAlertDialog.CustomViewAlertDialogCallBack customViewAlertDialogCallBack;
    /**
     * Page being shown or requested, counted from 1; load-more raises it before the request and a
     * failed load-more lowers it again.
     */
    protected int pageNumber = 1;
    protected int pageSize = 10;
    /**
     * Set by the pull-down listener and cleared in finishLayout; while true a successful reply
     * clears the list first.
     */
    protected boolean isRefresh = false;
    /**
     * Set by the load-more listener and cleared in finishLayout; while true a failed reply undoes
     * the page increment.
     */
    protected boolean isLoadMore = false;
    protected HomeFragmentBroadcastReceiver homeFragmentBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        spUtils = SPUtils.getInstance("applicationData");
        customProgressDialog = new CustomProgressDialog(getActivity(), "正在加载中..", R.drawable.drawable_loadding);
        rootView = inflater.inflate(R.layout.fragment_home, null);
        homeFragmentBroadcastReceiver = new HomeFragmentBroadcastReceiver();
        // ORDER_REFRESH is added to the application's shared IntentFilter before registering, so
        // this receiver may also get other actions added there.
        PaiSongApplication.intentFilter.addAction(BroadcastConstant.ORDER_REFRESH);
        // Registered here and unregistered in onDestroyView, so it lives exactly as long as the
        // view.
        PaiSongApplication.localBroadcastManager.registerReceiver(homeFragmentBroadcastReceiver, PaiSongApplication.intentFilter);
        // initView runs before onViewCreated, so the views exist when initListener and initDate
        // run.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListener();
        // initListener must come first: initDate hands homeListViewCallBack to the adapter, and a
        // null callback would be stored otherwise.
        initDate();
    }

    @Override
    public void onDestroyView() {
        // The pager may drop this view and build it again, so the receiver goes with the view.
        PaiSongApplication.localBroadcastManager.unregisterReceiver(homeFragmentBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * 控件初始化
     */
    private void initView(View rootView) {
        homeFragmentRefresh = (SmartRefreshLayout) rootView.findViewById(R.id.home_fragment_refresh);
        homeFragmentListview = (ListView) rootView.findViewById(R.id.home_fragment_listview);
        homeFragmentTextView = (TextView) rootView.findViewById(R.id.home_fragment_text_view);
        homeFragmentRefresh.setRefreshHeader(new ClassicsHeader(getActivity()));
        homeFragmentRefresh.setRefreshFooter(new ClassicsFooter(getActivity()));
        homeFragmentRefresh.setEnableRefresh(true);//启用刷新
        // Switched on by the handler while the server reports more pages.
        homeFragmentRefresh.setEnableLoadMore(false);
    }

    /**
     * 监听
     */
    private void initListener() {
        homeFragmentRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down always restarts at page 1; the handler then clears the old rows
                // because isRefresh is set.
                isRefresh = true;
                pageNumber = 1;
                getDataInServer(pageNumber, pageSize);
            }
        });

        homeFragmentRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isLoadMore = true;
                // Example: after page 2 this requests page 3; if that fails the handler sets
                // pageNumber back to 2.
                pageNumber = pageNumber + 1;
                getDataInServer(pageNumber, pageSize);
            }
        });

        // Built before initDate passes it to the adapter; rows call it with the order's id and
        // sender point.
        homeListViewCallBack = new ItemHomeFragmentListviewAdapter.HomeListViewCallBack() {
            @Override
            public void itemButtonClicked(String orderId, String sendPointx, String sendPointy) {
                // Grabbing needs a login and a location fix; the riding distance to the sender
                // is fetched first and sent with the grab.
                if (spUtils.getBoolean("isLoggedIn", false)) {
                    if (PaiSongApplication.myLocation != null) {
                        getRidingRoute(orderId, sendPointx, sendPointy);
                    } else {
                        ToastUtils.showShort("正在定位中请稍后再试");
                    }
                } else {
                    Intent toLogIn = new Intent(getActivity(), LogInActivity.class);
                    startActivity(toLogIn);
                }
            }
        };

        customViewAlertDialogCallBack = new CustomViewAlertDialog.CustomViewAlertDialogCallBack() {
            @Override
            public void callBack() {
                // Used by the not-approved dialog shown for a 401 grab reply: its callback dials
                // the customer service number.
                makeATelCall(getString(R.string.customer_service));
            }
        };
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        homeAdapter = new ItemHomeFragmentListviewAdapter(getActivity(), orderBeans, homeListViewCallBack);
        homeFragmentListview.setAdapter(homeAdapter);
        // A rebuilt view starts again from page 1.
        orderBeans.clear();
        pageNumber = 1;
        getDataInServer(pageNumber, pageSize);
    }

    /**
     * 获取等待接单的订单（orderState 2）
     */
    private void getDataInServer(int pageNumber, int pageSize) {
        // Every list request shows the dialog; each handler outcome ends in finishLayout, which
        // dismisses it.
        customProgressDialog.show();
        Map<String, String> headers = new HashMap<>();
        // Token and user id come from stored preferences; if none is stored the headers carry
        // whatever getString returns for a missing key.
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<>();
        // Only waiting orders ("2") of type "1", sorted by the server on updatetime.
        parameters.put("orderState", "2");
        parameters.put("orderByField", "updatetime");
        parameters.put("orderType", "1");
        parameters.put("pageNum", pageNumber);
        parameters.put("pageSize", pageSize);
        Call<String> call = PaiSongApplication.apiService.getOrderDeatil(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // HTTP 200 only means the call arrived; the body's own code must also be "200" and
                // data non-null for NETWORK_SUCCESS.
                if (response.code() == 200) {
                    orderInfoCallBackBean = JSON.parseObject(response.body(), OrderInfoCallBackBean.class);
                    if ("200".equals(orderInfoCallBackBean.getCode()) && orderInfoCallBackBean.getData() != null) {
                        // The reply is stored in the field before the message is posted, and the
                        // handler reads that field, not the message.
                        homeFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                    } else {
                        homeFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    homeFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                homeFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
            }
        });
    }

    /**
     * 获取当前位置到发件地址的骑行距离和时间，然后抢单
     */
    private void getRidingRoute(final String orderId, String sendPointx, String sendPointy) {
        Map<String, String> parameters = new HashMap<>();
        // Origin is the current fix as latitude,longitude; the destination joins the row's x and y
        // in the same order.
        parameters.put("origins", PaiSongApplication.myLocation.getLatitude() + "," + PaiSongApplication.myLocation.getLongitude());
        parameters.put("destinations", sendPointx + "," + sendPointy);
        parameters.put("output", "json");
        parameters.put("ak", "YOUR_BAIDU_MAP_AK");
        Call<String> call = PaiSongApplication.apiService.getRidingRoute("https://api.map.baidu.com/routematrix/v2/riding", parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    RidingRouteCallBackBean ridingRouteCallBackBean = JSON.parseObject(response.body(), RidingRouteCallBackBean.class);
                    // 路线服务出错（如key无效）时没有结果，不抢单
                    if (ObjectUtils.isEmpty(ridingRouteCallBackBean.getResult())) {
                        ToastUtils.showShort("获取骑行路线失败请稍后再试");
                    } else {
                        // Example: distance 1234 and duration 300 give distance "1234" (metres)
                        // and date "5"; integer division drops seconds, so 119 seconds sends "1".
                        robOrder(orderId, String.valueOf(ridingRouteCallBackBean.getResult().get(0).getDistance().getValue()),
                                String.valueOf(ridingRouteCallBackBean.getResult().get(0).getDuration().getValue() / 60));
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    ToastUtils.showShort("获取骑行路线失败请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                ToastUtils.showShort("获取骑行路线失败请稍后再试");
            }
        });
    }

    /**
     * 抢单
     */
    private void robOrder(String orderId, String distance, String time) {
        // Same three auth headers as the list request.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orderId", orderId);
        parameters.put("distance", distance);
        // The minutes from the route reply travel under the key date.
        parameters.put("date", time);
        Call<String> call = PaiSongApplication.apiService.robOrder(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    // Only "200" and "401" post a handler message; any other code just shows the
                    // server's msg in the toast below.
                    if ("200".equals(baseCallBackBean.getCode())) {
                        homeFragmentHandler.sendEmptyMessage(BroadcastConstant.ROB_ORDER_SUCCESS);
                    } else if ("401".equals(baseCallBackBean.getCode())) {
                        //账号未通过审核
                        homeFragmentHandler.sendEmptyMessage(BroadcastConstant.ROB_ORDER_FAIL);
                    }
                    // Shown for every reply that reached here, including success and 401.
                    ToastUtils.showShort(baseCallBackBean.getMsg());
                } else {
                    // A non-200 HTTP status or a failure is only logged; the courier sees no
                    // message.
                    XLog.makeLog().e(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
            }
        });
    }

    /**
     * 拨打电话（无拨号权限时打开应用设置）
     */
    private void makeATelCall(String phoneNum) {
        // With the permission the number is dialled directly via ACTION_CALL; without it the user
        // is sent to the app's settings page and the call is not made.
        if (PermissionUtils.isGranted(Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        } else {
            PermissionUtils.openAppSettings();
        }
    }

    /**
     * 结束刷新和加载动画
     */
    private void finishLayout() {
        // Each flag is cleared as its animation stops, so the next response is not treated as a
        // refresh or load-more.
        if (isRefresh) {
            isRefresh = false;
            homeFragmentRefresh.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            homeFragmentRefresh.finishLoadMore();
        }
        if (customProgressDialog.isShowing())
            customProgressDialog.dismiss();
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, normally
     * the main thread, so every case may touch views.
     */
    private Handler homeFragmentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case BroadcastConstant.NETWORK_SUCCESS:
                    // A refresh replaces the list; the first load and load-more append.
                    if (isRefresh)
                        orderBeans.clear();
                    // The records of the latest reply are appended to the adapter's list; notify
                    // must follow so the ListView redraws.
                    orderBeans.addAll(orderInfoCallBackBean.getData().getRecords());
                    homeAdapter.notifyDataSetChanged();
                    // The empty-text view shows only while the list holds no orders.
                    homeFragmentTextView.setVisibility(orderBeans.size() > 0 ? View.GONE : View.VISIBLE);
                    // Load-more stays on only while pages exceeds the page just loaded; e.g. pages
                    // 1 on page 1 turns it off.
                    homeFragmentRefresh.setEnableLoadMore(orderInfoCallBackBean.getData().getPages() > pageNumber);
                    finishLayout();
                    break;
                case BroadcastConstant.NETWORK_FINAL:
                    // NETWORK_FINAL may follow a reply whose msg is null, so the toast is guarded.
                    if (orderInfoCallBackBean != null && orderInfoCallBackBean.getMsg() != null)
                        ToastUtils.showShort(orderInfoCallBackBean.getMsg());
                    // 加载更多失败时页码退回，下次仍加载这一页
                    if (isLoadMore)
                        pageNumber = pageNumber - 1;
                    finishLayout();
                    break;
                case BroadcastConstant.NETWORK_ERROR:
                    // Transport errors get no toast, only the same page rollback and cleanup.
                    if (isLoadMore)
                        pageNumber = pageNumber - 1;
                    finishLayout();
                    break;
                case BroadcastConstant.ROB_ORDER_SUCCESS:
                    // Reloads this list (through its own receiver) and the order lists.
                    PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent(BroadcastConstant.ORDER_REFRESH));
                    break;
                case BroadcastConstant.ROB_ORDER_FAIL:
                    // A new dialog is built for each 401 reply; its callback dials customer
                    // service.
                    customViewAlertDialog = new CustomViewAlertDialog(getActivity(),
                            "系统提示", "您的账号暂未通过审核无法接取订单，请联系客服", customViewAlertDialogCallBack);
                    customViewAlertDialog.show();
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    private class HomeFragmentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter is shared, so the action is checked here.
            if (BroadcastConstant.ORDER_REFRESH.equals(intent.getAction())) {
                // Empties the list and requests page 1 with isRefresh false, so the success case
                // appends to an already empty list.
                orderBeans.clear();
                homeAdapter.notifyDataSetChanged();
                pageNumber = 1;
                getDataInServer(pageNumber, pageSize);
                // Jumps to the top at once, before the new page has arrived.
                homeFragmentListview.setSelection(0);
            }
        }
    }
}
