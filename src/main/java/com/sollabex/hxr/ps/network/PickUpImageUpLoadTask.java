/*
 * Uploads the pickup photos for one order in the background. The caller sets orderId and then
 * executes the task with a list of paths. upLoadImage encodes each existing file and posts it as
 * jpg, with the order id as cid. A file is deleted only when the HTTP status and the reply code
 * are both 200, so failed photos stay on disk. An IOException is logged and the next path is
 * tried.
 */
package com.sollabex.hxr.ps.network;

import android.os.AsyncTask;

import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class PickUpImageUpLoadTask extends AsyncTask<List<String>, Object, Object> {

    protected String orderId;
    protected SPUtils spUtils;

    @Override
    protected Object doInBackground(List<String>... params) {

        List<String> filePathList = params[0];
        for (String filePath : filePathList) {
            upLoadImage(filePath);
        }

        return null;
    }

    /**
     * Call this before execute(), because every upload reads orderId for the cid field.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    protected void upLoadImage(String filePath) {
        // The preferences handle is fetched once per image here, whereas the error-file task
        // fetches it once per run; in both tasks the token and user id are read again for each
        // request.
        spUtils = SPUtils.getInstance("applicationData");
        File file = new File(filePath);
        if (file.exists()) {
            /*	图片编码为字符串	*/
            String fileString = PaiSongApplication.getApplication().getImageStr(file);
            /*	设置请求头	*/
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", spUtils.getString("token"));
            headers.put("TokenId", spUtils.getString("userId"));
            headers.put("TokenType", "1");

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("fileType", "jpg");
            parameters.put("cid", orderId);
            parameters.put("fileName", file.getName());
            parameters.put("bs", fileString);

            Call<BaseCallBackBean> call = PaiSongApplication.apiService.upLoadOrderPhoto(headers, parameters);
            try {
                Response<BaseCallBackBean> response = call.execute();
                if (response.code() == 200) {
                    BaseCallBackBean baseCallBackBean = response.body();
                    if (baseCallBackBean.getCode().equals("200")) {
                        file.delete();
                    }
                }
            } catch (IOException e) {
                XLog.makeLog().e(e);
            }
        }
    }
}
