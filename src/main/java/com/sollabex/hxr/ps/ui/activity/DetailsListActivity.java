/*
 * Shows the user's account log as a paged list with pull-to-refresh and pull-up load-more. Every
 * onResume clears the list, resets to page 1 and calls getDataInServer, which shows a loading
 * dialog and requests one page. The network callback stores the parsed body in
 * detailsListCallBackBean and posts a status to detailsListHandler, which updates the list, the
 * empty-data text, the refresh animations and the dialog. The isRefresh and isLoadMore flags, set
 * by the gesture listeners, tell the handler whether to clear the list first and whether a failure
 * must roll back pageNumber.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.adapter.ItemDetailsListListViewAdapter;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.DetailsListCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.ui.customview.CustomProgressDialog;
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

/**
 * 明细
 */
public class DetailsListActivity extends BaseActivity {
    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected TextView detailsListActivityNoDataTextView;
    protected ListView detailsListActivityListView;
    protected SmartRefreshLayout detailsListActivityRefreshLayout;
    /**
     * Passed to the adapter in initView; it is only changed with clear and addAll, each batch
     * followed by notifyDataSetChanged, so the same list object stays in use.
     */
    protected List<DetailsListCallBackBean.DataBean.RecordsBean> detailsDataList = new ArrayList<>();
    protected ItemDetailsListListViewAdapter itemDetailsListListViewAdapter;
    /**
     * Page to request next, starting at 1; refresh resets it to 1, load-more adds 1, and a failed
     * load-more subtracts 1 again.
     */
    protected int pageNumber = 1;
    protected int pageSize = 10;
    protected boolean isRefresh = false;
    protected boolean isLoadMore = false;
    /**
     * Holds the last parsed response; the network callback writes it and the handler reads it when
     * NETWORK_SUCCESS arrives.
     */
    protected DetailsListCallBackBean detailsListCallBackBean;
    protected CustomProgressDialog customProgressDialog;
    protected SPUtils spUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_list);
        spUtils = SPUtils.getInstance("applicationData");
        //加载中提示文字/图片
        customProgressDialog = new CustomProgressDialog(DetailsListActivity.this, "正在加载中..", R.drawable.drawable_loadding);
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
        //无数据
        detailsListActivityNoDataTextView = (TextView) findViewById(R.id.details_list_activity_no_data_text_view);
        //listView
        detailsListActivityListView = (ListView) findViewById(R.id.details_list_activity_list_view);
        //刷新
        detailsListActivityRefreshLayout = (SmartRefreshLayout) findViewById(R.id.details_list_activity_refresh_layout);

        baseTitleNameText.setText("明细");

        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);

        //下拉刷新
        detailsListActivityRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //往上拉加载
        detailsListActivityRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        //允许下拉刷新
        detailsListActivityRefreshLayout.setEnableRefresh(true);
        //禁止上拉加载
        detailsListActivityRefreshLayout.setEnableLoadMore(false);

        //listView
        itemDetailsListListViewAdapter = new ItemDetailsListListViewAdapter(this, detailsDataList);
        detailsListActivityListView.setAdapter(itemDetailsListListViewAdapter);
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        //refresh
        detailsListActivityRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh asks for page 1 again; the handler clears the list only after a
                // successful answer, so a failed refresh keeps the old rows.
                isRefresh = true;
                pageNumber = 1;
                getDataInServer();
            }
        });
        detailsListActivityRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more is enabled only after a success reports more pages than pageNumber, so
                // this never runs before the first page has loaded.
                isLoadMore = true;
                pageNumber += 1;
                getDataInServer();
            }
        });
    }

    @Override
    protected void initData() {
        // initData runs from BaseActivity.onResume, so returning to this screen reloads from page
        // 1; the list is cleared here because isRefresh is false on this path.
        detailsDataList.clear();
        pageNumber = 1;

        //请求--数据
        getDataInServer();
    }

    /**
     * Each call shows the loading dialog, and each of the three status branches of the handler
     * dismisses it if it is still showing.
     */
    protected void getDataInServer() {
        customProgressDialog.show();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Page parameters follow pageNumber and pageSize; records are ordered by createtime and
        // filtered by the stored userId sent as palPersonId.
        parameters.put("pageNum", pageNumber);
        parameters.put("pageSize", pageSize);
        parameters.put("orderByField", "createtime");
        parameters.put("palPersonId", spUtils.getString("userId"));

        Call<String> call = PaiSongApplication.apiService.getAccountLog(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    // The bean is kept in the field rather than in the message, and it is assigned
                    // before NETWORK_SUCCESS is posted so the handler can read getData() from it.
                    detailsListCallBackBean = JSON.parseObject(response.body(), DetailsListCallBackBean.class);
                    if (detailsListCallBackBean.getCode().equals("200")) {
                        //更新ui
                        detailsListHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                    } else {
                        ToastUtils.showShort(detailsListCallBackBean.getMsg());
                        // NETWORK_FINAL and NETWORK_ERROR are handled the same way below; only
                        // this path also shows the server's message.
                        detailsListHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    detailsListHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                detailsListHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
            }
        });

    }

    /**
     * Built with the looper of the thread that creates the activity, the main thread, so the list,
     * adapter and refresh layout are updated on that thread.
     */
    protected Handler detailsListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // With isRefresh set, the old rows are replaced by the new page 1; otherwise the
                // page is appended, as for load-more or for the first load after initData cleared
                // the list.
                case BroadcastConstant.NETWORK_SUCCESS://列表数据
                    //下拉刷新
                    if (isRefresh) detailsDataList.clear();
                    //解析数据并添加
                    detailsDataList.addAll(detailsListCallBackBean.getData().getRecords());

                    //更新
                    if (detailsDataList.size() > 0) {
                        detailsListActivityNoDataTextView.setVisibility(View.GONE);
                    } else {
                        detailsListActivityNoDataTextView.setVisibility(View.VISIBLE);
                    }

                    //更新数据
                    itemDetailsListListViewAdapter.notifyDataSetChanged();

                    // Each gesture flag is cleared as its animation is finished, so the next
                    // gesture starts from a clean state.
                    if (isRefresh) {
                        isRefresh = false;
                        detailsListActivityRefreshLayout.finishRefresh();
                    }

                    if (isLoadMore) {
                        isLoadMore = false;
                        detailsListActivityRefreshLayout.finishLoadMore();
                    }

                    //判断页数
                    if (detailsListCallBackBean.getData().getPages() > pageNumber) {
                        // Example: getPages() of 3 after loading page 1 gives 3 > 1 and enables
                        // load-more; after page 3, 3 > 3 is false and load-more is disabled.
                        detailsListActivityRefreshLayout.setEnableLoadMore(true);
                    } else {
                        detailsListActivityRefreshLayout.setEnableLoadMore(false);
                    }
                    //关闭提示
                    if (customProgressDialog.isShowing()) customProgressDialog.dismiss();
                    break;
                case BroadcastConstant.NETWORK_FINAL://网络通信正常，数据异常
                    if (isRefresh) {
                        isRefresh = false;
                        detailsListActivityRefreshLayout.finishRefresh();
                    }

                    if (isLoadMore) {
                        isLoadMore = false;
                        // Rolls back the increment made by the load-more listener so the next pull
                        // asks for the same page again; for example, a failed page 2 leaves
                        // pageNumber at 1 and the retry requests 2.
                        pageNumber -= 1;
                        detailsListActivityRefreshLayout.finishLoadMore();
                    }
                    //关闭提示
                    if (customProgressDialog.isShowing()) customProgressDialog.dismiss();
                    break;
                case BroadcastConstant.NETWORK_ERROR://网络通信失败
                    if (isRefresh) {
                        isRefresh = false;
                        detailsListActivityRefreshLayout.finishRefresh();
                    }

                    if (isLoadMore) {
                        isLoadMore = false;
                        pageNumber -= 1;
                        detailsListActivityRefreshLayout.finishLoadMore();
                    }

                    //关闭提示
                    if (customProgressDialog.isShowing()) customProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback; it
            // does nothing here because the Handler is not subclassed.
            return false;
        }
    });
}
