package com.sollabex.hxr.ps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.PictureSelectorActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sollabex.hxr.ps.entity.LogInCallBackBean;
import com.sollabex.hxr.ps.service.LocationService;
import com.sollabex.hxr.ps.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Starts the stand-in back end from its seed for each test and points every request of the app at it. App statics
 * that a new process would not have (the shared LocalBroadcastManager and its receivers, the last fix) start afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("paisong.server", server.url());
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PaiSongApplication.localBroadcastManager = LocalBroadcastManager.getInstance(PaiSongApplication.getApplication());
        PaiSongApplication.myLocation = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: network answers arrive on it. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitUntil, with the clock going too, so that animations and delays the condition waits behind end. */
    public static void waitWithClock(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A load-more that fails on the network (nothing listens on port 1), waited for until the failure is logged. */
    protected static void failLoadMore(SmartRefreshLayout layout) {
        int logged = ShadowLog.getLogsForTag("XLog").size();
        System.setProperty("paisong.server", "http://127.0.0.1:1");
        waitWithClock(layout::autoLoadMore);
        waitWithClock(() -> ShadowLog.getLogsForTag("XLog").size() > logged);
        System.setProperty("paisong.server", server.url());
    }

    /** How many receivers the app has registered for an action. */
    @SuppressWarnings("unchecked")
    protected static int receivers(String action) throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) actions.get(PaiSongApplication.localBroadcastManager)).get(action);
        return records == null ? 0 : records.size();
    }

    /** Logs in through the app's own API and stores the user as LogInActivity does. */
    protected static LogInCallBackBean.DataBean logIn(String phone, String password) throws Exception {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("username", phone);
        parameters.put("password", password);
        String body = PaiSongApplication.apiService.doNormalLogIn(new HashMap<>(), parameters).execute().body();
        LogInCallBackBean.DataBean data = JSON.parseObject(body, LogInCallBackBean.class).getData();
        SPUtils sp = SPUtils.getInstance("applicationData");
        sp.put("userId", data.getPersonId(), true);
        sp.put("userPhoneNumber", data.getPersonName(), true);
        sp.put("userName", data.getPersonRealname(), true);
        sp.put("userWorkNumber", data.getPersonNo(), true);
        sp.put("token", data.getToken(), true);
        sp.put("isReview", data.getPersonIsReview(), true);
        sp.put("isLoggedIn", true, true);
        return data;
    }

    /** A GPS fix through the app's location service, which the location stand-in hands on. */
    protected static void fix(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PaiSongApplication.myLocation != null);
    }

    /** A finger swiping the guide one page on, from the right edge to the left, through the activity's window. */
    protected static void swipe(Activity guide) {
        View pages = (View) guide.findViewById(R.id.banner_guide_foreground).getParent();
        float width = pages.getWidth(), y = pages.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            guide.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.1f), y, 0));
        }
        guide.dispatchTouchEvent(MotionEvent.obtain(down, down + 180, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        // The pages settle as the screen draws its frames, so a second of frames is drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap((int) width, (int) y * 2, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            guide.getWindow().getDecorView().draw(screen);
        }
    }

    /**
     * Answers the picker that the activity opened, as a rider would: taps the named files, confirms, and hands the
     * result back. Returns the files that were checked as the picker opened.
     */
    protected static List<String> pick(Activity asker, String... names) {
        ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get();
        ListView files = picker.findViewById(R.id.picture_list);
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < files.getCount(); i++) if (files.isItemChecked(i)) checked.add((String) files.getItemAtPosition(i));
        for (String name : names) {
            for (int i = 0; i < files.getCount(); i++) if (name.equals(files.getItemAtPosition(i))) files.performItemClick(row(files, i), i, i);
        }
        picker.findViewById(R.id.picture_ok).performClick();
        shadowOf(asker).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return checked;
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a view and of all it holds (a list's rows too), each followed by a space. */
    protected static String texts(View view) {
        if (view instanceof ListView) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) s.append(texts(row((ListView) view, i)));
            return s.toString();
        }
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }
}
