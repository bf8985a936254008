/*
 * Checks location tracking, crash handling and the boot receiver. GPS fixes reach
 * `LocationService` through the shadow location manager, update `PaiSongApplication.myLocation`,
 * and are sent to the server after a move of over five metres while logged in. A crash is written
 * by XLog, mailed to a loopback SMTP sink, uploaded and deleted, and ends in a restart alarm and a
 * killed process. Boot, connectivity and user-present broadcasts each start the JPush daemon
 * service. `nextFix` spaces the fixes apart by a running elapsed-time counter kept in `fixTime`.
 */
package com.sollabex.hxr.ps;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bridevel.xlog.XLog;
import com.bridevel.xlog.XLogConfiguration;
import com.sollabex.hxr.ps.service.LocationService;
import com.sollabex.hxr.ps.ui.activity.MainActivity;
import com.sollabex.hxr.ps.ui.activity.OrderDetailsActivity;
import com.sollabex.hxr.ps.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import cn.jpush.android.service.DaemonService;

/** Location tracking, crash handling, the boot / keep-alive receiver. */
public class LocationCrashBootTest extends AppTestBase {

    /**
     * The application under test, cast so its own type is used throughout.
     */
    private final PaiSongApplication app = (PaiSongApplication) RuntimeEnvironment.getApplication();
    /**
     * Elapsed realtime, in nanoseconds, given to the most recent fix; it starts at zero, so the
     * first fix is stamped 2 s.
     */
    private long fixTime;

    /** Gives the platform a GPS fix, 2 s after the last one. */
    private void nextFix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Adds 2_000_000_000 ns (2 s) to the counter before stamping, so each fix is 2 s later
        // than the one before.
        location.setElapsedRealtimeNanos(fixTime += 2_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        waitUntil(() -> true);
    }

    private static String metres(double lat, double lng, double toLat, double toLng) {
        // Rounded to whole metres with the "米" suffix, the same form the receiver-distance text is
        // compared in.
        return Math.round(DistanceUtil.getDistance(new LatLng(lat, lng), new LatLng(toLat, toLng))) + "米";
    }

    @Test
    public void fixesReachAppAndMovesOverFiveMetresGoToServerWhenLoggedIn() throws Exception {
        // Application start has already asked for the location service, before the test builds
        // one.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Started twice, before location is granted.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).startCommand(0, 2);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the next scan
        // The rider's stored points before the test, so only points added later are counted.
        int sent = server.locations("1001").size();

        // Logged out: the first fix becomes myLocation, a move of ~85 m is not sent.
        nextFix(39.9400, 116.4160);
        // While logged out the fix still reaches `myLocation`, but nothing is sent.
        assertEquals(39.9400, PaiSongApplication.myLocation.getLatitude(), 1e-9);
        assertEquals(116.4160, PaiSongApplication.myLocation.getLongitude(), 1e-9);
        // 0.001° of longitude at latitude 39.94 is about 85 m: the move is taken locally but not
        // sent.
        nextFix(39.9400, 116.4170);
        assertEquals(116.4170, PaiSongApplication.myLocation.getLongitude(), 1e-9);

        // Logged in, order 10005 (picked up, receiver at 39.9410,116.4170) shows the distance to its receiver.
        logIn("13800000001", "123456");
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(app, OrderDetailsActivity.class).putExtra("orderId", "10005")).setup().get();
        TextView toReceiver = details.findViewById(R.id.order_details_to_receiver_distance_text);
        // 39.9400 to 39.9410 in latitude is about 111 m, shown once the details screen has the
        // fix.
        waitUntil(() -> toReceiver.getText().toString().equals(metres(39.9400, 116.4170, 39.9410, 116.4170)));

        // A move of ~2 m changes nothing and sends nothing.
        nextFix(39.94002, 116.4170);
        assertEquals(39.9400, PaiSongApplication.myLocation.getLatitude(), 1e-9);
        // A move of ~55 m is sent (latitude as locationX, longitude as locationY) and redraws the distance.
        nextFix(39.9405, 116.4170);
        waitUntil(() -> server.locations("1001").size() > sent);
        assertEquals(metres(39.9405, 116.4170, 39.9410, 116.4170), toReceiver.getText().toString());
        List<double[]> stored = server.locations("1001");
        assertEquals(sent + 1, stored.size());
        // The new point sits at index `sent` and holds latitude first, then longitude.
        assertArrayEquals(new double[]{39.9405, 116.4170}, stored.get(sent), 1e-9);

        // Once the service ends, neither its fixes nor its trace go on.
        service.destroy();
        nextFix(39.9500, 116.4170);
        // After `destroy` a fix no longer reaches `myLocation`, which stays at the last point
        // taken.
        assertEquals(39.9405, PaiSongApplication.myLocation.getLatitude(), 1e-9);
        List<ShadowLog.LogItem> trace = ShadowLog.getLogsForTag("LBSTraceClient");
        assertEquals("stopTrace", trace.get(trace.size() - 1).msg);
        assertTrue(trace.stream().anyMatch(l -> l.msg.equals("stopGather")));
    }

    @Test
    public void crashIsWrittenMailedUploadedAndAppRestarts() throws Exception {
        // A screen kept open so the test can check that the crash handling finishes it.
        SettingActivity open = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Port 0 lets the system pick a free port, and the backlog of 1 is enough for the single
        // mail.
        ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        StringBuilder mail = new StringBuilder();
        Thread sink = new Thread(() -> serveOneMail(smtp, mail));
        sink.start();
        // The mail server points at the loopback sink, and the cache directory matches the one
        // `errors` is built from.
        XLog.makeLog().init(app, new XLogConfiguration.Builder(app).setCache(true).setCrash(true).setDebug(false)
                .setCacheDir(app.getPackageName() + "/error").setMailSmtp("127.0.0.1:" + smtp.getLocalPort())
                .setMailUser("rider").setMailPassword("secret").setMailFrom("app@example.com")
                .setMailTo("dev@example.com").setMailCopyto("ops@example.com").create(), app);
        File errors = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/error");

        XLog.makeLog().e("log line");
        // An error log line is written at once to a file whose name starts with "log-".
        assertTrue(new String(Files.readAllBytes(errors.listFiles((d, n) -> n.startsWith("log-"))[0].toPath()), UTF_8)
                .contains("log line"));

        int uploaded = server.files("PaiSongError").size();
        // An uncaught exception on its own thread hands control to the crash handler that
        // `setCrash(true)` turned on.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "crasher");
        crashing.start();
        // The joins bound the wait on the crash handling and on the single mail.
        crashing.join(20000);
        sink.join(5000);
        smtp.close();

        // Uploaded, then deleted on the server's "200".
        List<JSONObject> files = server.files("PaiSongError");
        assertEquals(uploaded + 1, files.size());
        JSONObject file = files.get(files.size() - 1);
        String name = file.getString("fileName");
        // The name is "crash-", 14 digits, "-", 3 digits and ".txt".
        assertTrue(name.matches("crash-\\d{14}-\\d{3}\\.txt"));
        String text = new String(server.fileData(file.getString("fileId")), UTF_8);
        assertTrue(text.contains("Thread: crasher") && text.contains("boom"));
        // The server's "200" reply led to the local copy being deleted.
        assertFalse(new File(errors, name).exists());
        // Mailed with the file attached.
        assertTrue(mail.toString(), mail.toString().contains("filename=" + name) && mail.toString().contains("boom"));
        // MainActivity restarts a second later; the activities are finished and the process killed.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // An RTC alarm is set to start `MainActivity` again.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(open.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** A loopback SMTP server that takes one mail and keeps its DATA. */
    private static void serveOneMail(ServerSocket smtp, StringBuilder mail) {
        // Serves one connection only, then closes it.
        try (Socket s = smtp.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
            OutputStream out = s.getOutputStream();
            // The 220 greeting opens the session before the client sends anything.
            out.write("220 sink\r\n".getBytes(UTF_8));
            boolean data = false;
            // Each command is answered "250 ok" unless the cases below choose another reply.
            for (String line; (line = in.readLine()) != null; ) {
                String reply = "250 ok";
                if (data) {
                    // Inside DATA, the line "." ends the message and gets a "250 ok". Any other
                    // line is kept without a reply.
                    data = !line.equals(".");
                    if (data) {
                        mail.append(line).append('\n');
                        continue;
                    }
                } else if (line.toUpperCase().startsWith("DATA")) {
                    data = true;
                    // 354 tells the client to send the message body.
                    reply = "354 go on";
                } else if (line.toUpperCase().startsWith("QUIT")) {
                    reply = "221 bye";
                }
                out.write((reply + "\r\n").getBytes(UTF_8));
                out.flush();
                // After "221" to QUIT the session is over, so the sink returns and the socket
                // closes.
                if (reply.startsWith("221")) {
                    return;
                }
            }
        } catch (Exception e) {
            // An error is written into the mail text, so the assertion message that prints it
            // shows what went wrong.
            mail.append(e);
        }
    }

    @Test
    public void bootNetworkAndUserPresentStartThePushDaemon() {
        // Services started earlier are cleared, so each check sees only the service its own
        // broadcast started.
        shadowOf(app).clearStartedServices();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_USER_PRESENT}) {
            app.sendBroadcast(new Intent(action));
            waitUntil(() -> true);
            Intent started = shadowOf(app).getNextStartedService();
            // The action is the assertion message, naming which broadcast failed to start the
            // daemon.
            assertEquals(action, DaemonService.class.getName(), started.getComponent().getClassName());
        }
    }
}
