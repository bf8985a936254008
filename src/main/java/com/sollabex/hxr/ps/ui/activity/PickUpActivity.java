/*
 * Pickup screen for a delivery order: the courier photographs the goods with the camera picker,
 * the photos fill a four-column grid, and a submit button reports the pickup. Submission runs in a
 * fixed order. First it needs enough photos and a known current location. Then a riding-route
 * request from the current location to the receiver's coordinates yields a travel time, and the
 * pickup report is posted with an estimated time derived from it. Only after the server accepts
 * the report are the compressed photo files uploaded in the background. selectList and
 * compressFilePath are kept index-aligned, one compressed path per selected photo.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridevel.xlog.XLog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.adapter.ItemPickUpRecycleGridViewAdapter;
import com.sollabex.hxr.ps.constants.AppConstants;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.entity.RidingRouteCallBackBean;
import com.sollabex.hxr.ps.network.PickUpImageUpLoadTask;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.ui.customview.FullyGridLayoutManager;
import com.sollabex.hxr.ps.utils.ObjectUtils;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.TimeUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 取件页面
 */

public class PickUpActivity extends BaseActivity {

    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected RecyclerView pickUpRecyclerView;
    protected Button pickUpSubmitButton;

    /**
     * Photos currently shown in the grid; each camera result replaces the whole list, and it is
     * passed to the picker as the existing selection when the picker is reopened.
     */
    protected List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Compressed file paths in the same order as selectList; these, not the original photo paths,
     * are what get uploaded after a successful pickup.
     */
    protected List<String> compressFilePath = new ArrayList<>();
    protected ItemPickUpRecycleGridViewAdapter itemPickUpRecycleGridViewAdapter;
    protected SPUtils spUtils;
    /**
     * Order id and receiver coordinates come from the launching Intent in initData; the
     * coordinates become the route destination, and orderId keys both the pickup report and the
     * image upload.
     */
    protected String orderId;
    protected String receiverAddressLat;
    protected String receiverAddressLon;

    protected long estimateDeliveredTime = 0;

    protected PickUpImageUpLoadTask pickUpImageUpLoadTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUtils = SPUtils.getInstance("applicationData");
        setContentView(R.layout.activity_pickup);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        pickUpRecyclerView = (RecyclerView) findViewById(R.id.pick_up_recycler_view);
        pickUpSubmitButton = (Button) findViewById(R.id.pick_up_submit_button);
        baseTitleNameText.setText("取件");
        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);

        // Four columns, vertical; the adapter is handed selectList here, so any later reassignment
        // of selectList has to be passed to it again with setList.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        pickUpRecyclerView.setLayoutManager(manager);
        itemPickUpRecycleGridViewAdapter = new ItemPickUpRecycleGridViewAdapter(this, onAddPicClickListener);
        // Initial cap on the grid; it is lowered to the actual photo count once the pickup is
        // accepted.
        itemPickUpRecycleGridViewAdapter.setSelectMax(AppConstants.MAX_PICTURE_NUMBER);
        itemPickUpRecycleGridViewAdapter.setList(selectList);
        pickUpRecyclerView.setAdapter(itemPickUpRecycleGridViewAdapter);
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        itemPickUpRecycleGridViewAdapter.setOnItemClickListener(new ItemPickUpRecycleGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Ignores taps while nothing is selected; position indexes selectList directly, so
                // it must match the adapter's order.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // The media type code picks the preview: images open a preview over the whole
                    // list starting at the tapped one, while video and audio open a player for
                    // that single path.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            // 全部预览
                            PictureSelector.create(PickUpActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(PickUpActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(PickUpActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });

        pickUpSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, photo count first and then location; only when both pass
                // does the route request start, and each failure just shows a toast and leaves the
                // screen as it is.
                if (selectList.size() < AppConstants.MIN_PICTURE_NUMBER) {
                    ToastUtils.showShort("请最少拍摄两张物品图片");
                } else {
                    // The current fix is the route origin, so submitting is refused until the
                    // application has a location.
                    if (PaiSongApplication.myLocation != null) {
                        getRidingRoute();
                    } else {
                        ToastUtils.showShort("正在定位中请稍后再试");
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The extras read here are the only source of the order id and destination used by
        // getRidingRoute and sendPickUpDataToServer.
        orderId = getIntent().getStringExtra("orderId");
        receiverAddressLat = getIntent().getStringExtra("receiverAddressLat");
        receiverAddressLon = getIntent().getStringExtra("receiverAddressLon");
    }

    /**
     * 添加图片点击事件
     */
    private ItemPickUpRecycleGridViewAdapter.onAddPicClickListener onAddPicClickListener = new ItemPickUpRecycleGridViewAdapter.onAddPicClickListener() {

        @Override
        public void onAddPicClick() {
            // Opens the camera directly for images only, with compression on so each result
            // carries a compressed path; onActivityResult replaces both lists with whatever the
            // picker returns rather than appending to them.
            PictureSelector.create(PickUpActivity.this)
                    .openCamera(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(AppConstants.MAX_PICTURE_NUMBER)
                    .minSelectNum(AppConstants.MIN_PICTURE_NUMBER)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true)
                    .enableCrop(false)
                    .compress(true)
                    .glideOverride(160, 160)
                    .hideBottomControls(true)
                    .isGif(false)
                    .selectionMedia(selectList)
                    .previewEggs(false)
                    .cropCompressQuality(90)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }

        @Override
        public void deletePicClick(int position) {
            // Removes the path at the deleted grid position so compressFilePath stays
            // index-aligned with the photos shown; position is the index before removal.
            compressFilePath.remove(position);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker run leaves the current photos and paths untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    compressFilePath.clear();
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia localMedia : selectList) {
                        compressFilePath.add(localMedia.getCompressPath());
                    }
                    // selectList now refers to a new list object, so it is passed to the adapter
                    // again before the refresh.
                    itemPickUpRecycleGridViewAdapter.setList(selectList);
                    itemPickUpRecycleGridViewAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * 获取百度地图骑行路线
     */
    private void getRidingRoute() {
        Map<String, String> parameters = new HashMap<>();
        // The origin is the device location and the destination is the receiver, each written as
        // "lat,lon"; with one origin and one destination the result holds a single pair, which is
        // read as element 0 below.
        parameters.put("origins", PaiSongApplication.myLocation.getLatitude() + "," + PaiSongApplication.myLocation.getLongitude());
        parameters.put("destinations", receiverAddressLat + "," + receiverAddressLon);
        parameters.put("output", "json");
        parameters.put("ak", "YOUR_BAIDU_MAP_AK");
        Call<String> call = PaiSongApplication.apiService.getRidingRoute("https://api.map.baidu.com/routematrix/v2/riding", parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only HTTP 200 is parsed; other status codes and network failures are only
                // logged, so the courier gets no toast and can press submit again.
                if (response.code() == 200) {
                    RidingRouteCallBackBean ridingRouteCallBackBean = JSON.parseObject(response.body(), RidingRouteCallBackBean.class);
                    // 路线服务出错（如key无效）时没有结果，不上报取件
                    if (ObjectUtils.isEmpty(ridingRouteCallBackBean.getResult())) {
                        ToastUtils.showShort("获取骑行路线失败请稍后再试");
                    } else {
                        // The route duration value is divided by 60 with integer division, and
                        // sendPickUpDataToServer treats its argument as minutes; a value of 754
                        // becomes 12, and the remaining 34 is dropped.
                        sendPickUpDataToServer(ridingRouteCallBackBean.getResult().get(0).getDuration().getValue() / 60);
                    }
                } else {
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
     * 将取件所需数据上报至服务器
     */
    private void sendPickUpDataToServer(int time) {
        // Authenticates with the stored token and user id from the applicationData preferences,
        // the same keys RegisterActivity writes after sign-up.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orderId", orderId);
        // The estimated time is now plus time minutes in milliseconds; for example, 12 minutes
        // adds 12*60*1000 = 720000 ms to the current timestamp.
        parameters.put("orderPrePikTime", TimeUtils.millis2String(TimeUtils.getNowMills() + time * 60 * 1000));
        // The pickup itself is stamped with the current time, as formatted by TimeUtils.
        parameters.put("orderPickTime", TimeUtils.getNowString());
        parameters.put("orderState", "4");
        Call<String> call = PaiSongApplication.apiService.pickUpGoods(headers, parameters);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                    // Both the HTTP status and the body's own code must be 200; any other reply
                    // changes nothing on screen.
                    if (baseCallBackBean.getCode().equals("200")) {
                        // After acceptance the grid stops taking edits: its maximum drops to the
                        // current photo count, delete is switched off, and the submit button
                        // disappears so the pickup cannot be reported again from this screen.
                        itemPickUpRecycleGridViewAdapter.setSelectMax(selectList.size());
                        itemPickUpRecycleGridViewAdapter.setShowDelete(false);
                        itemPickUpRecycleGridViewAdapter.notifyDataSetChanged();
                        pickUpSubmitButton.setVisibility(View.GONE);
                        // Notifies local receivers registered for ORDER_REFRESH that this order's
                        // state has changed.
                        PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent(BroadcastConstant.ORDER_REFRESH));
                        // Photos are uploaded only after the pickup is recorded, using the
                        // compressed paths and the same orderId.
                        pickUpImageUpLoadTask = new PickUpImageUpLoadTask();
                        pickUpImageUpLoadTask.setOrderId(orderId);
                        pickUpImageUpLoadTask.execute(compressFilePath);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
            }
        });
    }
}
