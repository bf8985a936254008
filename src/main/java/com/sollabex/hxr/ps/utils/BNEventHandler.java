/*
 * Receives navigation SDK events: handleNaviEvent writes each event's code, both integer arguments
 * and its Bundle to the log at error level.
 */
package com.sollabex.hxr.ps.utils;

import android.os.Bundle;

import com.bridevel.xlog.XLog;

/**
 * 导航事件处理：导航 SDK 的事件只记入日志
 */
public class BNEventHandler {
    private static final BNEventHandler instance = new BNEventHandler();

    public static BNEventHandler getInstance() {
        return instance;
    }

    public void handleNaviEvent(int what, int arg1, int arg2, Bundle bundle) {
        XLog.makeLog().e("navi event what=" + what + " arg1=" + arg1 + " arg2=" + arg2 + " bundle=" + bundle);
    }
}
