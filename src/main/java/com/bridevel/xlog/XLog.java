/*
 * Provides one shared logger that init configures: it stores the configuration, resolves the cache
 * folder below external storage and, when crash handling is on, installs XLogCrashHandler as the
 * default handler for uncaught exceptions. e() turns a message into text and sends it to Logcat,
 * to a per-day file, or both, according to the stored flags. write is the one append routine, used
 * by both e() and the crash handler.
 */
package com.bridevel.xlog;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bridevel.xlog.crash.XLogCrashHandler;
import com.bridevel.xlog.crash.listener.XLogCrashHandleListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one logger of the app. e() writes to Logcat when debug is set and appends to
 * log-yyyyMMdd.txt in the cache folder when cache is set; init installs the crash handler.
 */
public class XLog {
    private static final String TAG = "XLog";
    private static final XLog sLog = new XLog();

    private XLogConfiguration mConfiguration;
    private File mCacheFolder;

    public static XLog makeLog() {
        return sLog;
    }

    public void init(Context context, XLogConfiguration configuration, XLogCrashHandleListener listener) {
        mConfiguration = configuration;
        // File throws NullPointerException on a null child, so setCacheDir must be called on the
        // builder before init.
        mCacheFolder = new File(Environment.getExternalStorageDirectory(), configuration.getCacheDir());
        if (configuration.isCrash()) {
            XLogCrashHandler crashHandler = new XLogCrashHandler(configuration, mCacheFolder);
            crashHandler.setCrashHandleListener(listener);
            // Replaces whatever default handler was set before.
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    public void e(Object msg) {
        // A Throwable becomes its full stack trace; anything else goes through String.valueOf, so
        // e(null) logs the text null.
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        // Before init the configuration is null, so messages go to Logcat only and no file is
        // written.
        if (mConfiguration == null || mConfiguration.isDebug()) {
            Log.e(TAG, text);
        }
        if (mConfiguration != null && mConfiguration.isCache()) {
            Date now = new Date();
            // One Date feeds both formats so the file name and the line stamp agree; a new
            // formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            String name = "log-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt";
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
            try {
                write(new File(mCacheFolder, name), time + " " + text + "\n");
            } catch (IOException e) {
                // A failed write is reported to Logcat even when debug is off.
                Log.e(TAG, "写日志失败", e);
            }
        }
    }

    /** Appends text (UTF-8) to a file, creating its folder first. */
    public static synchronized void write(File file, String text) throws IOException {
        // Being static synchronized, concurrent appends from e() and the crash handler never
        // interleave; the folders come first because FileOutputStream cannot create them.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file, true);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
