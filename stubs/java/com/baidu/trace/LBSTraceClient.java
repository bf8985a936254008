// Stand-in for the Baidu trace SDK's LBSTraceClient. Nothing is sent anywhere: starting the trace and
// the gathering just answer success (status 0).
package com.baidu.trace;

import android.content.Context;

import com.baidu.trace.model.OnTraceListener;

public class LBSTraceClient {
    public LBSTraceClient(Context context) {
    }

    public void setInterval(int gatherInterval, int packInterval) {
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        listener.onBindServiceCallback(0, "成功");
        listener.onStartTraceCallback(0, "成功");
    }

    public void startGather(OnTraceListener listener) {
        listener.onStartGatherCallback(0, "成功");
    }
}
