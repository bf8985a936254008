/*
 * Shows a paged help list inside a pull-to-refresh layout. A pull-to-refresh, a load-more or
 * initData sets the shared page counter and calls getDataInServer. Its Retrofit callback parses
 * the reply into helpCallBackBean and posts a single status code to helpHandler. The handler
 * merges the parsed records into helpDataList, ends the refresh animations, switches load-more on
 * or off, and closes the progress dialog. The isRefresh and isLoadMore flags tell the handler
 * which gesture started the request.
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
import com.sollabex.hxr.ps.adapter.ItemHelpActivityListAdapter;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.HelpCallBackBean;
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

public class HelpActivity extends BaseActivity {
    protected SPUtils spUtils;
    protected CustomProgressDialog customProgressDialog;


    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;

    protected TextView helpListActivityNoDataTextView;
    protected ListView helpListActivityListView;
    protected SmartRefreshLayout helpActivityRefreshLayout;

    protected HelpCallBackBean helpCallBackBean;
    protected List<HelpCallBackBean.DataBean.RecordsBean> helpDataList = new ArrayList<>();
    protected ItemHelpActivityListAdapter itemHelpActivityListAdapter;

    /**
     * One-based page sent as pageNum. Load-more raises it before the request, and a failed
     * load-more lowers it again, so after each reply it names the last page that loaded.
     */
    protected int pageNumber = 1;
    protected int pageSize = 10;
    /**
     * Both flags are set by the listeners before a request and cleared by every handler branch. A
     * load from initData sets neither flag.
     */
    protected boolean isRefresh = false;
    protected boolean isLoadMore = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This preference store supplies the token and userId that getDataInServer reads for its
        // headers.
        spUtils = SPUtils.getInstance("applicationData");
        setContentView(R.layout.activity_help);
        // The dialog must exist before any request, because getDataInServer shows it
        // unconditionally.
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
        helpListActivityNoDataTextView = (TextView) findViewById(R.id.help_list_activity_no_data_text_view);
        helpListActivityListView = (ListView) findViewById(R.id.help_list_activity_list_view);
        helpActivityRefreshLayout = (SmartRefreshLayout) findViewById(R.id.help_activity_refresh_layout);

        baseTitleNameText.setText("帮助中心");
        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);

        helpActivityRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        helpActivityRefreshLayout.setRefreshFooter(new ClassicsFooter(this));

        helpActivityRefreshLayout.setEnableRefresh(true);
        // Load-more starts off. The handler turns it on only after a successful page reports more
        // pages than pageNumber.
        helpActivityRefreshLayout.setEnableLoadMore(false);

        // The adapter is given helpDataList. The handler changes only that list, in place, and
        // then calls notifyDataSetChanged, so the field should not be reassigned.
        itemHelpActivityListAdapter = new ItemHelpActivityListAdapter(this, helpDataList);
        helpListActivityListView.setAdapter(itemHelpActivityListAdapter);
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        helpActivityRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                // The refresh restarts at page 1. Old rows are cleared only once the reply
                // succeeds, so a failed refresh keeps them on screen.
                pageNumber = 1;
                getDataInServer();
            }
        });

        helpActivityRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                isLoadMore = true;
                // For example, with page 2 shown, load-more asks for page 3. If that fails, the
                // handler sets pageNumber back to 2.
                pageNumber++;
                getDataInServer();
            }
        });
    }

    @Override
    protected void initData() {
        // Empties the list and restarts at page 1 without setting isRefresh, so the successful
        // reply is appended to an empty list.
        helpDataList.clear();
        pageNumber = 1;
        getDataInServer();
    }

    /**
     * 获取信息数据
     */
    protected void getDataInServer() {
        // Shown for every request. Each handler branch that handles a known status code dismisses
        // it.
        customProgressDialog.show();

        Map<String, String> headers = new HashMap<>();
        // The token and userId are read again on each request, so values saved later are picked
        // up. TokenType is always "1".
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("pageNum", pageNumber);
        parameters.put("pageSize", pageSize);

        // The service returns the raw body as a String, which is parsed with fastjson below.
        Call<String> call = PaiSongApplication.apiService.getSystemHelp(headers,parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only HTTP 200 reaches parsing. Any other status logs the error body and is
                // reported as NETWORK_ERROR. Inside a 200 reply, the server's own code string
                // decides between success and NETWORK_FINAL.
                if (response.code() == 200) {
                    // The parsed bean is kept in a field because the message sent to the handler
                    // carries only its what code.
                    helpCallBackBean = JSON.parseObject(response.body(), HelpCallBackBean.class);
                    if (helpCallBackBean.getCode().equals("200")) {
                        helpHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                    } else {
                        ToastUtils.showShort(helpCallBackBean.getMsg());
                        helpHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    helpHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call that gets no response at all is handled the same way as a non-200 HTTP
                // status.
                XLog.makeLog().e(t);
                helpHandler.sendEmptyMessage(BroadcastConstant.NETWORK_ERROR);
            }
        });
    }

    /**
     * NETWORK_SUCCESS means the server answered with code "200", NETWORK_FINAL that it answered
     * with another code (its message is already toasted), and NETWORK_ERROR an HTTP error or a
     * network failure. The
     * handler is built during field setup, so it runs on the looper of the thread that creates the
     * activity.
     */
    protected Handler helpHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BroadcastConstant.NETWORK_SUCCESS:
                    // A pull-to-refresh replaces the list. A load-more appends to it, and so does
                    // a load from initData, which has emptied it first.
                    if (isRefresh) {
                        helpDataList.clear();
                    }
                    helpDataList.addAll(helpCallBackBean.getData().getRecords());
                    // The empty-data text is hidden while the list has entries and shown again when
                    // it has none.
                    if (helpDataList.size() > 0) {
                        helpListActivityNoDataTextView.setVisibility(View.GONE);
                    } else {
                        helpListActivityNoDataTextView.setVisibility(View.VISIBLE);
                    }
                    itemHelpActivityListAdapter.notifyDataSetChanged();

                    if (isRefresh) {
                        isRefresh = false;
                        helpActivityRefreshLayout.finishRefresh();
                    }
                    if (isLoadMore) {
                        isLoadMore = false;
                        helpActivityRefreshLayout.finishLoadMore();
                    }
                    // Decides whether another page exists. For example, with 3 pages and
                    // pageNumber 2, load-more stays on; at pageNumber 3 it is switched off.
                    if (helpCallBackBean.getData().getPages() > pageNumber) {
                        helpActivityRefreshLayout.setEnableLoadMore(true);
                    } else {
                        helpActivityRefreshLayout.setEnableLoadMore(false);
                    }
                    // The isShowing check makes sure dismiss is called only while the dialog is
                    // visible.
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                    break;
                // Failures end any running refresh or load-more animation and close the dialog,
                // but leave the list as it was; a failed load-more gives its page back.
                case BroadcastConstant.NETWORK_FINAL:
                    if (isRefresh) {
                        isRefresh = false;
                        helpActivityRefreshLayout.finishRefresh();
                    }
                    if (isLoadMore) {
                        isLoadMore = false;
                        pageNumber--;
                        helpActivityRefreshLayout.finishLoadMore();
                    }
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                    break;
                case BroadcastConstant.NETWORK_ERROR:
                    if (isRefresh) {
                        isRefresh = false;
                        helpActivityRefreshLayout.finishRefresh();
                    }
                    if (isLoadMore) {
                        isLoadMore = false;
                        pageNumber--;
                        helpActivityRefreshLayout.finishLoadMore();
                    }
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });
}
