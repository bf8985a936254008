/*
 * Broadcast receiver that starts the JPush DaemonService for any intent it receives, without
 * reading the intent's action or extras.
 */
package com.sollabex.hxr.ps.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.DaemonService;

public class LocationServiceReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent pushintent = new Intent(context, DaemonService.class);
        context.startService(pushintent);
    }
}
