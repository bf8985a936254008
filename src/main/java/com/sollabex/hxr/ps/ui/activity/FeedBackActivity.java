/*
 * Posts a free-text opinion to the feedback endpoint and closes the screen when the server answers
 * with HTTP 200. A tap on the submit button also passes any files found in the app's error folder
 * on external storage to ErrorFileUpLoadTask, separately from the feedback request. The stored
 * token and user id from the "applicationData" preferences go out as headers. That is why onCreate
 * sets spUtils before initListener wires the click handler that reads it.
 */
package com.sollabex.hxr.ps.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.network.ErrorFileUpLoadTask;
import com.sollabex.hxr.ps.ui.BaseActivity;
import com.sollabex.hxr.ps.utils.SPUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackActivity extends BaseActivity {
    protected ImageView baseTitleBackBtn;
    protected TextView baseTitleNameText;
    protected TextView baseTitleRightText;
    protected ImageView baseTitleRightImg;
    protected EditText feedbackActivityEditText;
    protected Button feedbackActivityButton;
    protected SPUtils spUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUtils = SPUtils.getInstance("applicationData");
        setContentView(R.layout.activity_feedback);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        baseTitleBackBtn = findViewById(R.id.base_title_back_btn);
        baseTitleNameText = findViewById(R.id.base_title_name_text);
        baseTitleRightText = findViewById(R.id.base_title_right_text);
        baseTitleRightImg = findViewById(R.id.base_title_right_img);
        feedbackActivityEditText = findViewById(R.id.feedback_activity_edit_text);
        feedbackActivityButton = findViewById(R.id.feedback_activity_button);

        baseTitleNameText.setText("意见反馈");
        baseTitleRightImg.setVisibility(View.GONE);
        baseTitleRightText.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        baseTitleBackBtn.setOnClickListener(view -> back());
        feedbackActivityButton.setOnClickListener(view -> {
            // Blank or whitespace-only input is ignored with no message, and in that case nothing
            // is uploaded or sent.
            if(!"".equals(feedbackActivityEditText.getText().toString().trim())){
                // The folder is the external storage root plus the package name plus "/error".
                // listFiles returns null when that path is missing or not a directory, and the
                // check below treats that like an empty folder.
                File file = new File((Environment.getExternalStorageDirectory()).getAbsolutePath() + "/" + getPackageName() + "/error");
                File[] errorFiles = file.listFiles();
                if(errorFiles != null && errorFiles.length > 0){
                    // The upload is started and not awaited, so the feedback request goes out
                    // whatever becomes of it.
                    ErrorFileUpLoadTask errorFileUpLoadTask = new ErrorFileUpLoadTask();
                    errorFileUpLoadTask.execute(errorFiles);
                }
                Map<String,String> headers = new HashMap<>();
                headers.put("Authorization", spUtils.getString("token"));
                headers.put("TokenId", spUtils.getString("userId"));
                headers.put("TokenType", "1");

                Map<String,Object> parameters = new HashMap<>();
                // The body carries only the trimmed opinion text, under opinionContent.
                parameters.put("opinionContent",feedbackActivityEditText.getText().toString().trim());

                Call<String> call = PaiSongApplication.apiService.feedBack(headers,parameters);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only the HTTP status is checked and the body is never parsed, so any 200
                        // closes the screen. Other codes and network failures are only logged, and
                        // the typed text stays in place for another tap.
                        if(response.code()==200){
                            back();
                        }else{
                            XLog.makeLog().e(response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        XLog.makeLog().e(t);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {

    }
}
