/*
 * Turns an uncaught exception into a crash file, an optional mail and a listener call, in that
 * order, all on the thread that crashed. The configuration and cache folder come from XLog.init;
 * the listener is set afterwards through setCrashHandleListener.
 */
package com.bridevel.xlog.crash;

import android.text.TextUtils;
import android.util.Log;

import com.bridevel.xlog.XLog;
import com.bridevel.xlog.XLogConfiguration;
import com.bridevel.xlog.crash.listener.XLogCrashHandleListener;
import com.bridevel.xlog.mall.XLogMail;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: writes the crash to a new crash-*.txt in the cache folder,
 * mails it when smtp and to are set, then hands the file path to the listener.
 */
public class XLogCrashHandler implements CrashHandler, Thread.UncaughtExceptionHandler {
    private XLogConfiguration mConfiguration;
    private File mCacheFolder;
    private XLogCrashHandleListener mListener;

    public XLogCrashHandler(XLogConfiguration configuration, File cacheFolder) {
        mConfiguration = configuration;
        mCacheFolder = cacheFolder;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Forwards to crashHandler so both entry points share the same steps.
        crashHandler(thread, throwable);
    }

    @Override
    public void crashHandler(Thread thread, Throwable throwable) {
        Date now = new Date();
        // The stamp includes milliseconds, so two crashes in the same second still get separate
        // files.
        File file = new File(mCacheFolder, "crash-" + new SimpleDateFormat("yyyyMMddHHmmss-SSS", Locale.US).format(now) + ".txt");
        String content = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)
                + " Thread: " + thread.getName() + "\n" + Log.getStackTraceString(throwable);
        try {
            XLog.write(file, content);
        } catch (IOException e) {
            Log.e("XLog", "写崩溃日志失败", e);
        }

        XLogConfiguration.MailParames mail = mConfiguration.getMailParames();
        // file.exists() is false when the write above failed, so no mail goes out without a file;
        // TextUtils.isEmpty treats null and empty alike.
        if (file.exists() && !TextUtils.isEmpty(mail.mSmtp) && !TextUtils.isEmpty(mail.mTo)) {
            XLogMail xLogMail = new XLogMail();
            xLogMail.init(mConfiguration);
            xLogMail.sendAndCc("崩溃日志 " + file.getName(), content, file);
        }

        if (mListener != null) {
            // The path is passed even when writing failed, so the listener cannot assume the file
            // is there.
            mListener.crashHandle(file.getAbsolutePath());
        }
    }

    @Override
    public void setCrashHandleListener(XLogCrashHandleListener impl) {
        mListener = impl;
    }

    @Override
    public XLogCrashHandleListener getCrashHandleListener() {
        return mListener;
    }
}
