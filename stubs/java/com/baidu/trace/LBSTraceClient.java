// Stand-in for the Baidu trace SDK's LBSTraceClient. Nothing is sent anywhere: starting and stopping the trace
// and the gathering are logged (tag LBSTraceClient) and answer success (status 0).
package com.baidu.trace;

import android.content.Context;
import android.util.Log;

import com.baidu.trace.model.OnTraceListener;

public class LBSTraceClient {
    private static final String TAG = "LBSTraceClient";

    public LBSTraceClient(Context context) {
    }

    public void setInterval(int gatherInterval, int packInterval) {
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        Log.i(TAG, "startTrace");
        listener.onBindServiceCallback(0, "成功");
        listener.onStartTraceCallback(0, "成功");
    }

    public void startGather(OnTraceListener listener) {
        Log.i(TAG, "startGather");
        listener.onStartGatherCallback(0, "成功");
    }

    public void stopGather(OnTraceListener listener) {
        Log.i(TAG, "stopGather");
        listener.onStopGatherCallback(0, "成功");
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        Log.i(TAG, "stopTrace");
        listener.onStopTraceCallback(0, "成功");
    }
}
