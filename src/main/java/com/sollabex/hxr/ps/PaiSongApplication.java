/*
 * Application subclass that runs app-wide setup on start and handles crash files. onCreate sets
 * the static instance, creates a directory on external storage and registers activity tracking. It
 * then initialises the map and push SDKs and the shared Retrofit API service, starts
 * LocationService and the speech utility, and last configures XLog. Static fields expose the
 * broadcast manager, API service and other shared objects to the rest of the app. When XLog
 * reports a crash file, crashHandle uploads it Base64-encoded, deletes it on a "200" reply, then
 * schedules MainActivity to start again and kills the process.
 */
package com.sollabex.hxr.ps;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.bridevel.xlog.XLog;
import com.bridevel.xlog.XLogConfiguration;
import com.bridevel.xlog.crash.listener.XLogCrashHandleListener;
import com.iflytek.cloud.SpeechUtility;
import com.sollabex.hxr.ps.entity.BaseCallBackBean;
import com.sollabex.hxr.ps.network.APIService;
import com.sollabex.hxr.ps.service.LocationService;
import com.sollabex.hxr.ps.ui.activity.MainActivity;
import com.sollabex.hxr.ps.utils.ActivityManagerUtils;
import com.sollabex.hxr.ps.utils.PermissionUtils;
import com.sollabex.hxr.ps.utils.SPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PaiSongApplication extends MultiDexApplication implements XLogCrashHandleListener {

    /**
     * Set in onCreate, so getApplication returns null before the application has been created.
     */
    private static PaiSongApplication paiSongApplication = null;
    public static String FILEPATH;
    private SPUtils spUtils;
    public static IntentFilter intentFilter;
    public static LocalBroadcastManager localBroadcastManager;
    public static APIService apiService;
    public static BDLocation myLocation;

    public static PaiSongApplication getApplication() {
        return paiSongApplication;
    }

    /**
     * Keeps ActivityManagerUtils in step with the activity stack: created activities are added,
     * and the top reference moves on create, start and resume. Destroyed activities are removed,
     * and crashHandle later relies on this list when it calls exit().
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            //activity创建监听
            ActivityManagerUtils.getInstance().addActivity(activity);
            ActivityManagerUtils.getInstance().setTopActivityWeakRef(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ActivityManagerUtils.getInstance().setTopActivityWeakRef(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityManagerUtils.getInstance().setTopActivityWeakRef(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityManagerUtils.getInstance().removeActivity(activity);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        paiSongApplication = this;
        // Builds the storage root plus "/" plus the package name, for example <external
        // root>/<package name>. mkdir creates only this last level, so the storage root must
        // already exist.
        FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + paiSongApplication.getPackageName();
        File file = new File(FILEPATH);
        if (!file.exists()) {
            file.mkdir();
        }

        spUtils = SPUtils.getInstance("applicationData");

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        PermissionUtils.getPermissions();

        intentFilter = new IntentFilter();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());

        initRetrofit();

        // getApplication() already returns this instance here because paiSongApplication was
        // assigned earlier in onCreate.
        Intent serviceIntent = new Intent(PaiSongApplication.getApplication(), LocationService.class);
        startService(serviceIntent);

        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

        // Runs last, so XLog is configured only after the API service it needs for crash uploads
        // has been built.
        initLog();
    }

    private void initRetrofit() {
        // 创建okhttp
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // 设置 paisong.server (如 http://127.0.0.1:8080) 时, 每个请求都发往该服务器, 路径不变
                    Request request = chain.request();
                    // The property is read on every request, so setting or clearing it takes
                    // effect at once without rebuilding the client. Only scheme, host and port are
                    // replaced, while path and query stay the same. HttpUrl.get throws on a
                    // malformed value.
                    String server = System.getProperty("paisong.server");
                    if (server != null) {
                        HttpUrl to = HttpUrl.get(server);
                        request = request.newBuilder().url(request.url().newBuilder()
                                .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        // 创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                // Call<String> 取原始文本, 其余交给 fastjson
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                // 回调在主线程, 界面可直接更新
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .client(client)
                .build();

        // Stored in a static field so other classes can reach the service, and crashHandle uses it
        // for the upload.
        apiService = retrofit.create(APIService.class);
    }

    /**
     * Reads the whole file into a buffer sized by available(), then returns it Base64-encoded.
     * Base64.DEFAULT inserts line breaks into long output. It does the same work as the static
     * getFileStr.
     */
    public String getImageStr(File file) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            inputStream = new FileInputStream(file);
            data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(Base64.encode(data, Base64.DEFAULT));
    }


    private void initLog() {
        XLogConfiguration.Builder builder = new XLogConfiguration.Builder(this);
        builder.setCache(true);    // 缓存
        builder.setCrash(true);    // 崩溃日志
        builder.setDebug(true);    // 日志

        // This is a relative path string made from the package name plus "/error", not an absolute
        // directory.
        builder.setCacheDir(getPackageName() + "/error");// 设置Error目录

        //mail
        builder.setMailDebug(false);
        builder.setMailSmtp("smtp.126.com");
        builder.setMailUser("xx@126.com");
        builder.setMailPassword("xxxxxxx");
        builder.setMailFrom("xx@126.com");
        builder.setMailTo("xx@xxx.com");
        builder.setMailCopyto("xx@xxx.com");

        // XLog初始化
        XLog.makeLog().init(this, builder.create(), this);
    }


    /**
     * Does nothing when the path is null or does not point to an existing regular file, so in that
     * case there is no restart and no kill. Otherwise it uploads and then always reaches the
     * finally block.
     */
    @Override
    public void crashHandle(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                String fileString = getFileStr(file);

                Map<String, String> headers = new HashMap<>();
                // Authorization and TokenId come from the "token" and "userId" entries of the
                // "applicationData" preferences, and TokenType is fixed at "1".
                headers.put("Authorization", spUtils.getString("token"));
                headers.put("TokenId", spUtils.getString("userId"));
                headers.put("TokenType", "1");

                Map<String, Object> parameters = new HashMap<>();
                parameters.put("fileType", "txt");
                parameters.put("cid", "PaiSongError");
                parameters.put("fileName", file.getName());
                parameters.put("bs", fileString);

                Call<BaseCallBackBean> call = apiService.upLoadErrorFile(headers, parameters);

                try {
                    // execute() is synchronous and blocks the calling thread until the reply
                    // arrives. The file is deleted only when the code is "200", so a failed upload
                    // leaves it on disk.
                    BaseCallBackBean baseCallBackBean = call.execute().body();
                    if (baseCallBackBean.getCode().equals("200")) {
                        file.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after success, after an IOException and after any
                    // other exception. It schedules MainActivity one second ahead with an RTC
                    // alarm, closes the tracked activities and kills the process, so the alarm
                    // must be set before killProcess.
                    Intent toMain = new Intent(getApplicationContext(), MainActivity.class);
                    toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, toMain, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
                    ActivityManagerUtils.getInstance().exit();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }

    /**
     * Static, so callers can Base64-encode a file without an application instance. Like
     * getImageStr, it sizes the buffer with available().
     */
    public static String getFileStr(File file) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            inputStream = new FileInputStream(file);
            data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(Base64.encode(data, Base64.DEFAULT));
    }
}
