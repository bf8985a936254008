/*
 * Reacts only to custom-message broadcasts, reading the text and the JSON extras from the intent;
 * the text goes to TTSUtils and the orderId, if any, to JPushOrderInfoActivity, each independently
 * so either may happen alone.
 */
package com.sollabex.hxr.ps.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.ui.activity.JPushOrderInfoActivity;
import com.sollabex.hxr.ps.utils.StringUtils;
import com.sollabex.hxr.ps.utils.TTSUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送新订单：播报推送的文字，并用附加字段里的 orderId 打开订单弹窗
 */
public class JPushOrderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        String orderId = null;
        // Unparsable extras are only logged; orderId stays null and no activity starts, though the
        // text is still spoken.
        if (!StringUtils.isEmpty(extras)) {
            try {
                orderId = JSON.parseObject(extras).getString("orderId");
            } catch (JSONException e) {
                XLog.makeLog().e(e);
            }
        }
        if (!StringUtils.isEmpty(message)) {
            TTSUtils.getInstance().speak(message);
        }
        if (!StringUtils.isEmpty(orderId)) {
            Intent toOrderInfo = new Intent(context, JPushOrderInfoActivity.class);
            toOrderInfo.putExtra("orderId", orderId);
            // A receiver's context is not an Activity, so starting an activity from it needs a new
            // task.
            toOrderInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toOrderInfo);
        }
    }
}
