/*
 * Uploads log files in the background. doInBackground walks the given array, and upLoadFile sends
 * each existing file as an encoded string with fileType txt under a fixed cid. A local file is
 * deleted only when both the HTTP status and the body's code are 200, so a file that fails stays
 * on disk for a later run. An IOException is logged and the loop goes on to the next file.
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
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ErrorFileUpLoadTask extends AsyncTask<File[],Object,Object> {

    protected String orderId;
    private SPUtils spUtils;

    @Override
    protected Object doInBackground(File[]... params) {
        // This must be set before upLoadFile, which reads the token and user id from it.
        spUtils = SPUtils.getInstance("applicationData");

        // Only the first array passed to execute() is read; any further arrays are ignored.
        File[] files = params[0];
        for (File file : files) {
            upLoadFile(file.getPath());
        }
        return null;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    protected void upLoadFile(String filePath) {
        // A path that no longer exists is skipped without a request or a log entry.
        File file = new File(filePath);
        if (file.exists()) {
            /*	文件内容编码为字符串	*/
            String fileString = PaiSongApplication.getApplication().getFileStr(file);
            /*	设置请求头	*/
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", spUtils.getString("token"));
            headers.put("TokenId", spUtils.getString("userId"));
            headers.put("TokenType", "1");

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("fileType", "txt");
            parameters.put("cid", "PaiSongError");
            parameters.put("fileName", file.getName());
            parameters.put("bs", fileString);

            Call<BaseCallBackBean> call = PaiSongApplication.apiService.upLoadErrorFile(headers, parameters);
            try {
                // execute() blocks the thread, which is acceptable here because it runs on the
                // AsyncTask worker thread; files are sent one at a time in array order.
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
