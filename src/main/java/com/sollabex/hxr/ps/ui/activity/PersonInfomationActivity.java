/*
 * Shows the signed-in user's saved phone number, name and photo, and lets the user replace the
 * photo. Tapping the photo row opens a single-image picker whose result comes back through
 * onActivityResult, which passes the compressed file's path to uploadIMGFile. That method sends
 * the image to the server. On the server's success code it shows the local file in the avatar and
 * saves the returned value as the new "userPhoto". The password row opens ChangePasswordActivity,
 * and text and photo are filled in initData from the "applicationData" store, not in initView.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridevel.xlog.XLog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.ui.customview.CircleImageView;
import com.sollabex.hxr.ps.ui.customview.CustomProgressDialog;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class PersonInfomationActivity extends BaseActivity {

    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected CircleImageView personInfomationCircleImageView;
    protected RelativeLayout personInfomationMyHeadRl;
    protected TextView personInfomationMyPhoneTextView;
    protected TextView personInfomationMyNameTextView;
    protected RelativeLayout personInfomationMyNameRl;
    protected RelativeLayout personInfomationMyPwdRl;
    protected CustomProgressDialog customProgressDialog;

    /**
     * Last picked images, handed to the picker as its current selection and replaced by each new
     * result.
     */
    protected List<LocalMedia> selectList = new ArrayList<>();
    protected SPUtils spUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUtils = SPUtils.getInstance("applicationData");
        customProgressDialog = new CustomProgressDialog(this, "正在加载中", R.drawable.drawable_loadding);
        setContentView(R.layout.activity_personal_infomation);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleBackBtn = (ImageView) findViewById(R.id.base_title_back_btn);
        baseTitleNameText = (TextView) findViewById(R.id.base_title_name_text);
        baseTitleRightText = (TextView) findViewById(R.id.base_title_right_text);
        baseTitleRightImg = (ImageView) findViewById(R.id.base_title_right_img);
        personInfomationCircleImageView = (CircleImageView) findViewById(R.id.person_infomation_circleImageView);
        personInfomationMyHeadRl = (RelativeLayout) findViewById(R.id.person_infomation_my_head_rl);
        personInfomationMyPhoneTextView = (TextView) findViewById(R.id.person_infomation_my_phone_text_view);
        personInfomationMyNameTextView = (TextView) findViewById(R.id.person_infomation_my_name_text_view);
        personInfomationMyNameRl = (RelativeLayout) findViewById(R.id.person_infomation_my_name_rl);
        personInfomationMyPwdRl = (RelativeLayout) findViewById(R.id.person_infomation_my_pwd_rl);
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        personInfomationMyHeadRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker set to exactly one image, with the camera offered, compression on and
                // cropping off. The result arrives in onActivityResult under
                // PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(PersonInfomationActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .previewVideo(false)
                        .enablePreviewAudio(false)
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
        });

        personInfomationMyNameRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        personInfomationMyPwdRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改密码
                Intent toChangePassword = new Intent(PersonInfomationActivity.this, ChangePasswordActivity.class);
                startActivity(toChangePassword);
            }
        });
    }

    @Override
    protected void initData() {
        baseTitleNameText.setText("个人信息");
        // Values come from the local store rather than a server request; the logo placeholder
        // shows until the saved photo loads.
        personInfomationMyPhoneTextView.setText(spUtils.getString("userPhoneNumber"));
        personInfomationMyNameTextView.setText(spUtils.getString("userName"));

        Glide.with(this).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.logo_zc)).load(spUtils.getString("userPhoto")).into(personInfomationCircleImageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; only a completed choice is uploaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                    }
                    // The compressed copy is uploaded because the picker was asked to compress.
                    // With one image allowed, the first entry is the only choice.
                    uploadIMGFile(selectList.get(0).getCompressPath());
                    break;
            }
        }
    }

    /**
     * filePath is final so the callback can load the same local file into the avatar after a
     * successful upload. The progress dialog opened first is closed on every path: a missing file,
     * an HTTP error, a network failure or a parsed reply.
     */
    private void uploadIMGFile(final String filePath) {
        customProgressDialog.show();
        File file = new File(filePath);
        // A missing file sends nothing and shows no message; only the dialog is closed below.
        if (file.exists()) {
            String fileString = PaiSongApplication.getApplication().getImageStr(file);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", spUtils.getString("token"));
            headers.put("TokenId", spUtils.getString("userId"));
            headers.put("TokenType", "1");
            // The file's contents go in the body under "bs" as the string built by getImageStr,
            // with the file's name and a fixed "jpg" type; "cid" carries the user id.
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("fileType", "jpg");
            parameters.put("cid", spUtils.getString("userId"));
            parameters.put("fileName", file.getName());
            parameters.put("bs", fileString);
            Call<String> call = PaiSongApplication.apiService.editHeadPhoto(headers, parameters);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.code() == 200) {
                        BaseCallBackBean baseCallBackBean = JSON.parseObject(response.body(), BaseCallBackBean.class);
                        // Only a body code of "200" changes the avatar and the saved photo. The
                        // avatar shows the local file, while the store keeps whatever the server
                        // returned in data, which initData later loads.
                        if (baseCallBackBean.getCode().equals("200")) {
                            Glide.with(PersonInfomationActivity.this).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.logo_zc)).load(filePath).into(personInfomationCircleImageView);
                            spUtils.put("userPhoto", baseCallBackBean.getData(), true);
                        }
                        if (customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        // The server's message is toasted whether or not its code was "200".
                        ToastUtils.showShort(baseCallBackBean.getMsg());
                    } else {
                        // A non-200 HTTP status, like a network failure, is only logged; the user
                        // sees the dialog close with no message.
                        if (customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        XLog.makeLog().e(response.body());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                    XLog.makeLog().e(t);
                }
            });
        } else {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
        }
    }
}
