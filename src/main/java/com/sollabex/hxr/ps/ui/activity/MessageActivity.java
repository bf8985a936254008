/*
 * Shows the signed-in user's system messages as a paged list with pull-to-refresh and load-more.
 * Every load goes through getDataInServer, whose asynchronous callback stores the parsed reply in
 * messageCallBackBean and posts a code to messageHandler. The handler then updates messageList,
 * the adapter, the empty-state text, the paging controls and the progress dialog. pageNumber,
 * isRefresh and isLoadMore are set by the caller before a request and are read or reset by the
 * handler after it, so they describe the request in flight until the handler has run.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.adapter.ItemMessageActivityListViewAdapter;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.MessageCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.ui.customview.CustomProgressDialog;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MessageActivity extends BaseActivity {

    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected TextView messageActivityNoDataTextView;
    protected ListView messageActivityListView;
    protected SmartRefreshLayout messageActivityRefreshLayout;
    protected ItemMessageActivityListViewAdapter itemMessageActivityListViewAdapter;
    /**
     * The same list object is handed to the adapter in initView and is afterwards only cleared and
     * added to, never reassigned.
     */
    protected List<MessageCallBackBean.DataBean.RecordsBean> messageList = new ArrayList<>();
    protected CustomProgressDialog customProgressDialog;

    /**
     * Page asked for by the next request, starting at 1; pageSize rows are requested per page.
     */
    protected int pageNumber = 1;
    protected int pageSize = 10;
    /**
     * These flags mark which gesture started the request in flight, so the handler knows whether
     * to clear the list first and which animation to finish.
     */
    protected boolean isRefresh = false;
    protected boolean isLoadMore = false;
    /**
     * Reply of the most recent successful HTTP call, written in the network callback and read by
     * the success branch of messageHandler.
     */
    protected MessageCallBackBean messageCallBackBean;

    protected SPUtils spUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        spUtils = SPUtils.getInstance("applicationData");
        customProgressDialog = new CustomProgressDialog(this, "正在加载中..", R.drawable.drawable_loadding);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        messageActivityNoDataTextView = (TextView) findViewById(R.id.message_activity_no_data_text_view);
        messageActivityListView = (ListView) findViewById(R.id.message_activity_list_view);
        messageActivityRefreshLayout = (SmartRefreshLayout) findViewById(R.id.message_activity_refresh_layout);

        baseTitleNameText.setText("消息列表");
        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);

        // Load-more starts off. The success branch turns it on only while the server reports more
        // pages than the one just loaded.
        messageActivityRefreshLayout.setEnableRefresh(true);
        messageActivityRefreshLayout.setEnableLoadMore(false);
        messageActivityRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //加载适配器
        itemMessageActivityListViewAdapter = new ItemMessageActivityListViewAdapter(this, messageList);
        messageActivityListView.setAdapter(itemMessageActivityListViewAdapter);
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        messageActivityRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts from page 1. The list is cleared only when the new page
                // arrives, so a failed refresh keeps the old rows.
                isRefresh = true;
                pageNumber = 1;
                getDataInServer();
            }
        });

        messageActivityRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Asks for the next page, and a failure gives the increment back in the handler.
                // Example: with page 2 shown this asks for 3; an error sets pageNumber back to 2,
                // so the next pull asks for 3 again.
                isLoadMore = true;
                pageNumber++;
                getDataInServer();
            }
        });
    }

    @Override
    protected void initData() {
        // Each load through here (on every resume) starts the list again from page 1. It sets
        // neither flag, so no refresh animation is finished.
        messageList.clear();
        pageNumber = 1;
        getDataInServer();
    }


    /**
     * Sends the saved token and user id as headers. The outcome goes to messageHandler:
     * NETWORK_SUCCESS on success, NETWORK_FINAL when the body's code is not "200", NETWORK_ERROR
     * on an HTTP error or a network failure.
     */
    protected void getDataInServer() {
        // The dialog opened here is closed by whichever handler branch receives the outcome.
        customProgressDialog.show();
        Map<String, String> headers = new HashMap<>();
        // Credentials come from the saved store, and TokenType is always sent as "1".
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<>();
        // The user id is sent again as a body parameter, together with the page number and page
        // size.
        parameters.put("userId", spUtils.getString("userId"));
        parameters.put("pageNum", pageNumber);
        parameters.put("pageSize", pageSize);
        Call<String> call = PaiSongApplication.apiService.getSystemMessage(headers, parameters);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The transport status is checked first. Only a 200 body is parsed, and the body's
                // own code then decides between success and a server-side rejection.
                if (response.code() == 200) {
                    messageCallBackBean = JSON.parseObject(response.body(), MessageCallBackBean.class);
                    if (messageCallBackBean.getCode().equals("200")) {
                        //数据请求成功
                        messageHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                    } else {
                        ToastUtils.showShort(messageCallBackBean.getMsg());
                        messageHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    messageHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                messageHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
            }
        });
    }

    protected Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BroadcastConstant.NETWORK_SUCCESS:
                    /*
                     * 数据请求成功
                     * */
                    if (isRefresh) {
                        // A refresh replaces the list. A load-more, or a load from initData (which
                        // has already cleared the list), only appends.
                        messageList.clear();
                    }
                    messageList.addAll(messageCallBackBean.getData().getRecords());
                    // The empty-state text is hidden once at least one record exists, and shown
                    // again when none do.
                    if (messageList.size() > 0) {
                        messageActivityNoDataTextView.setVisibility(View.GONE);
                    } else {
                        messageActivityNoDataTextView.setVisibility(View.VISIBLE);
                    }
                    itemMessageActivityListViewAdapter.notifyDataSetChanged();
                    if (isRefresh) {
                        isRefresh = false;
                        messageActivityRefreshLayout.finishRefresh();
                    }
                    if (isLoadMore) {
                        isLoadMore = false;
                        messageActivityRefreshLayout.finishLoadMore();
                    }
                    // Example: with 3 pages reported, loading page 1 or 2 leaves load-more on.
                    // After two load-mores pageNumber is 3, which is not below 3, so load-more is
                    // turned off.
                    if (messageCallBackBean.getData().getPages() > pageNumber) {
                        messageActivityRefreshLayout.setEnableLoadMore(true);
                    } else {
                        //全部加载完成
                        messageActivityRefreshLayout.setEnableLoadMore(false);
                    }
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                    break;
                // A server-side rejection keeps the current list. It only stops the animations,
                // gives a failed load-more's page back and closes the dialog, after the toast
                // shown in the callback.
                case BroadcastConstant.NETWORK_FINAL:
                    //数据请求失败
                    if (isRefresh) {
                        isRefresh = false;
                        messageActivityRefreshLayout.finishRefresh();
                    }
                    if (isLoadMore) {
                        isLoadMore = false;
                        pageNumber--;
                        messageActivityRefreshLayout.finishLoadMore();
                    }
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                    break;
                // Same clean-up as a server rejection, but nothing is shown to the user; the error
                // body or exception was only logged in the callback.
                case BroadcastConstant.NETWORK_ERROR:
                    //网络异常导致数据请求失败
                    if (isRefresh) {
                        isRefresh = false;
                        messageActivityRefreshLayout.finishRefresh();
                    }
                    if (isLoadMore) {
                        isLoadMore = false;
                        pageNumber--;
                        messageActivityRefreshLayout.finishLoadMore();
                    }
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards as well.
            return false;
        }
    });
}
