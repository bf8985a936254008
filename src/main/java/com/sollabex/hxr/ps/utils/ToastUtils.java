package com.sollabex.hxr.ps.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sollabex.hxr.ps.PaiSongApplication;

/**
 * Short toasts on the application context. Calls from other threads are posted to the main thread.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(final CharSequence text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PaiSongApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
