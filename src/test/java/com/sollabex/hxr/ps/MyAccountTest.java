/*
 * Covers the "my" tab of `MainActivity` and the screens it opens. These are balance and the paged
 * balance details, messages with expandable long notices, the help list, feedback with its upload
 * of stored error files, and personal info with avatar upload. Shown figures are checked against
 * the server's own answer, fetched through `PaiSongApplication.apiService`. The "applicationData"
 * store from `SPUtils` holds the token, which is overwritten to make the server refuse, and the
 * photo URL saved after an upload. Coming back to a screen must reload its data without
 * duplicating rows or broadcast receivers.
 */
package com.sollabex.hxr.ps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sollabex.hxr.ps.ui.activity.BalanceActivity;
import com.sollabex.hxr.ps.ui.activity.DetailsListActivity;
import com.sollabex.hxr.ps.ui.activity.FeedBackActivity;
import com.sollabex.hxr.ps.ui.activity.HelpActivity;
import com.sollabex.hxr.ps.ui.activity.MainActivity;
import com.sollabex.hxr.ps.ui.activity.MessageActivity;
import com.sollabex.hxr.ps.ui.activity.PersonInfomationActivity;
import com.sollabex.hxr.ps.ui.activity.SettingActivity;
import com.sollabex.hxr.ps.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The "my" tab and the screens it opens. */
public class MyAccountTest extends AppTestBase {

    @Test
    public void myTabShowsTheAccountAndOpensItsEntries() throws Exception {
        logIn("13800000002", "123456"); // not reviewed: the phone stands for the name
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // The tab is clicked and the screen destroyed while the server is held, so its answers
        // come only after the screen is gone.
        synchronized (server) { // the server answers once the rider has left the screen
            left.get().findViewById(R.id.navigation_my).performClick();
            left.pause().stop().destroy();
        }
        long answered = System.currentTimeMillis() + 2000; // the photo answer then finds the tab gone
        // Waits 2 s so the late answers land on the destroyed tab before the next screen is built.
        waitUntil(() -> System.currentTimeMillis() > answered);

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.navigation_my).performClick();
        waitUntil(() -> "0.00".equals(text(main, R.id.my_fragment_account_balance_text_view)));
        assertEquals("13800000002", text(main, R.id.my_fragment_nick_name));
        assertEquals("工号：PS1002", text(main, R.id.my_fragment_person_number));
        waitUntil(() -> photo(main) != null); // no photo on the server: the logo
        // With no photo on the server the logo is shown, and it is square.
        assertEquals(photo(main).getWidth(), photo(main).getHeight());

        String token = logIn("13800000001", "123456").getToken();
        // Pausing and resuming reloads the tab with the new login.
        c.pause().resume();
        JSONObject account = account("1001", token);
        // The expected figure comes from the server's own account answer, formatted as the screen
        // shows it.
        String balance = money(account, "personBalance");
        waitUntil(() -> balance.equals(text(main, R.id.my_fragment_account_balance_text_view)));
        assertEquals("王师傅", text(main, R.id.my_fragment_nick_name));
        assertEquals("工号：PS1001", text(main, R.id.my_fragment_person_number));
        assertEquals(account.getString("todayOrderNum"), text(main, R.id.my_fragment_order_number_today_text_view));
        assertEquals(account.getString("todayFinishOrderNum"), text(main, R.id.myfragment_finish_order_number_text_view));
        assertEquals(account.getString("totalOrderNum"), text(main, R.id.my_fragment_total_order_number_text_view));
        assertEquals(money(account, "todayOrderMoney"), text(main, R.id.my_fragment_income_today_text_view));
        assertEquals(money(account, "todayOrderPreMoney"), text(main, R.id.my_fragment_estimate_income_text_view));

        int[] entries = {R.id.my_fragment_message_image_view, R.id.my_fragment_head_photo, R.id.my_fragment_account_balance_rl,
                R.id.my_fragment_help_rl, R.id.my_fragment_feedback_rl, R.id.my_fragment_settings_rl};
        Class<?>[] screens = {MessageActivity.class, PersonInfomationActivity.class, BalanceActivity.class,
                HelpActivity.class, FeedBackActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Intent next = click(main, entries[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Entry 2 opens the balance screen, which is passed the balance string under the key
            // "accountBlance".
            if (i == 2) assertEquals(balance, next.getStringExtra("accountBlance"));
        }
        // Without CALL_PHONE, the service entry opens the app's settings page instead of calling.
        Intent settings = click(main, R.id.my_fragment_service_rl);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = click(main, R.id.my_fragment_service_rl);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + main.getString(R.string.customer_service), call.getData().toString());

        // An invalid token makes the server refuse, and on reload the tab falls back to zeros.
        SPUtils.getInstance("applicationData").put("token", "expired", true); // the server refuses
        c.pause().resume();
        waitUntil(() -> "0.00".equals(text(main, R.id.my_fragment_account_balance_text_view)));
        assertEquals("0", text(main, R.id.my_fragment_total_order_number_text_view));
        assertEquals("0.00", text(main, R.id.my_fragment_estimate_income_text_view));

        // Receivers registered for the refresh broadcast before the tab's view is rebuilt.
        int receivers = receivers("com.sollabex.hxr.ps.refreshOrder");
        main.findViewById(R.id.navigation_home).performClick(); // the tab's view goes and comes back
        main.findViewById(R.id.navigation_my).performClick();
        // Rebuilding the tab's view must not register a second receiver.
        assertEquals(receivers, receivers("com.sollabex.hxr.ps.refreshOrder"));
    }

    @Test
    public void balanceShowsItsFigureAndDetailsPageThroughTheLogs() throws Exception {
        logIn("13800000001", "123456");
        Intent toBalance = new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class).putExtra("accountBlance", "256.50");
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class, toBalance).setup().get();
        // The balance comes from the intent extra and is shown as it was passed.
        assertEquals("256.50", text(balance, R.id.balance_activity_amounts_number));
        Intent toDetails = click(balance, R.id.base_title_right_text);
        DetailsListActivity details = Robolectric.buildActivity(DetailsListActivity.class, toDetails).setup().get();
        ListView list = details.findViewById(R.id.details_list_activity_list_view);
        SmartRefreshLayout refresh = details.findViewById(R.id.details_list_activity_refresh_layout);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // The first page holds 10 entries.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("提现", text(row(list, 2), R.id.item_details_list_remark));
        // A withdrawal is signed "-" and written with two decimals and "元".
        assertEquals("-100.00元", text(row(list, 2), R.id.item_details_list_money));
        failLoadMore(refresh); // the page that failed is asked for again
        waitWithClock(refresh::autoLoadMore); // more pages remain
        waitWithClock(() -> list.getAdapter().getCount() > 10);
        // The last row after loading more is the oldest entry, an order income signed "+".
        View oldest = row(list, list.getAdapter().getCount() - 1);
        assertEquals("订单收入 PS19940", text(oldest, R.id.item_details_list_remark));
        assertEquals("+9.00元", text(oldest, R.id.item_details_list_money));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // `autoLoadMore` returns false once the last page is in.
        assertFalse(refresh.autoLoadMore()); // the last page is in
    }

    @Test
    public void messagesAreToldApartAndLongOnesExpand() throws Exception {
        logIn("13800000001", "123456");
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.message_activity_list_view);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        // Coming back reloads the list, which must replace its rows rather than add to them.
        leaveAndComeBack(screen);
        assertEquals(3, list.getAdapter().getCount());
        View order = row(list, 0), notice = row(list, 1), shortNotice = row(list, 2);
        assertEquals("订单消息", text(order, R.id.message_activity_item_name));
        assertEquals("您有一个新订单PS20004，请尽快前往取件", text(order, R.id.message_activity_item_content));
        assertEquals("系统消息", text(shortNotice, R.id.message_activity_item_name));
        assertEquals(View.GONE, shortNotice.findViewById(R.id.message_activity_is_open).getVisibility());
        assertEquals("系统消息", text(notice, R.id.message_activity_item_name));
        TextView content = notice.findViewById(R.id.message_activity_item_content);
        // A long notice starts collapsed to one line, with its expand button visible.
        assertEquals(1, content.getMaxLines());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.message_activity_is_open).getVisibility());
        notice.findViewById(R.id.message_activity_is_open).performClick();
        // The adapter is asked again for row 1 with the same view, so the view is rebound with the
        // expanded state.
        notice = list.getAdapter().getView(1, notice, list);
        // Expanded, the notice shows up to 10 lines, and the button reads "收起".
        assertEquals(10, content.getMaxLines());
        assertEquals("收起", text(notice, R.id.message_activity_is_open));
    }

    @Test
    public void helpCentreListsTheServersEntries() {
        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.help_list_activity_list_view);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(4, list.getAdapter().getCount());
        leaveAndComeBack(screen);
        // Reloading on return keeps the same 4 entries, not 8.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("如何签收？", text(row(list, 2), R.id.item_help_list_title));
        assertTrue(text(row(list, 2), R.id.item_help_list_content).startsWith("到达收件地址后"));
    }

    @Test
    public void feedbackReachesTheServerAndErrorFilesAreUploaded() throws Exception {
        logIn("13800000001", "123456");
        // The error directory under external storage named after the package, where the feedback
        // screen looks for files to upload.
        File dir = new File(Environment.getExternalStorageDirectory(), "com.sollabex.hxr.ps/error");
        dir.mkdirs();
        File crash = new File(dir, "crash-1.log"), empty = new File(dir, "crash-2.log");
        Files.write(crash.toPath(), "java.lang.NullPointerException".getBytes());
        empty.createNewFile(); // the server refuses an empty file, so it stays
        int sent = server.feedback().size();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // With nothing typed, the feedback is not sent, the error file is not uploaded, and the
        // screen stays open.
        feedback.findViewById(R.id.feedback_activity_button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(sent, server.feedback().size());
        assertTrue(crash.exists() && !feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_activity_edit_text)).setText(" 提示音太小 ");
        feedback.findViewById(R.id.feedback_activity_button).performClick();
        waitUntil(feedback::isFinishing);
        // The text is sent with its leading and trailing spaces trimmed.
        assertEquals("提示音太小", server.feedback().get(sent));
        CountDownLatch uploaded = new CountDownLatch(1); // runs once the upload task is through
        // The serial executor runs tasks in the order they are queued, so the latch counts down
        // only after the earlier upload task has run.
        AsyncTask.SERIAL_EXECUTOR.execute(uploaded::countDown);
        assertTrue(uploaded.await(15, TimeUnit.SECONDS));
        // An uploaded file is deleted locally.
        assertFalse(crash.exists());
        JSONObject file = server.files("PaiSongError").stream().filter(f -> f.getString("fileName").equals("crash-1.log")).findFirst().get();
        assertEquals("java.lang.NullPointerException", new String(server.fileData(file.getString("fileId"))));
        // The empty file is kept because the server refuses it.
        assertTrue(empty.exists());
    }

    @Test
    public void personalInfoUploadsThePickedImageAsAvatar() throws Exception {
        logIn("13800000001", "123456");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File image = new File(pictures, "avatar.png");
        // A 90x30 picture, wider than tall, so the tab can tell it from the square logo.
        ImageIO.write(new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB), "png", image);
        SPUtils sp = SPUtils.getInstance("applicationData");
        // The server's file list before the test, to show that a cancelled pick uploads nothing.
        String before = server.files("1001").toString();
        PersonInfomationActivity info = Robolectric.buildActivity(PersonInfomationActivity.class).setup().get();
        assertEquals("13800000001", text(info, R.id.person_infomation_my_phone_text_view));
        assertEquals("王师傅", text(info, R.id.person_infomation_my_name_text_view));

        info.findViewById(R.id.person_infomation_my_head_rl).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // A cancelled pick returns no data, so no upload starts and no photo URL is saved.
        shadowOf(info).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, server.files("1001").toString());
        assertEquals("", sp.getString("userPhoto", ""));

        info.findViewById(R.id.person_infomation_my_head_rl).performClick();
        pick(info, "avatar.png");
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Entry 0 of the rider's file list is taken as the uploaded avatar.
        JSONObject avatar = server.files("1001").get(0);
        assertArrayEquals(Files.readAllBytes(image.toPath()), server.fileData(avatar.getString("fileId")));
        // The saved photo URL is the one the server returned for the upload.
        assertEquals(avatar.getString("fileUrl"), sp.getString("userPhoto"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_my).performClick();
        waitUntil(() -> photo(main) != null);
        assertTrue(photo(main).getWidth() > photo(main).getHeight()); // the 90x30 picture, not the round logo
    }

    /** Leaves the screen and comes back to it, then waits for the load that coming back starts. */
    private static void leaveAndComeBack(ActivityController<?> screen) {
        screen.pause().resume();
        // Each load shows a dialog that closes when the load ends, so a closed latest dialog means
        // the reload is through.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static Bitmap photo(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.my_fragment_head_photo)).getDrawable();
        // Null when the photo view holds a drawable that is not a bitmap, for example before the
        // photo has loaded.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static JSONObject account(String id, String token) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        headers.put("TokenId", id);
        // The same headers the app sends, a token in "Authorization" and the person id in
        // "TokenId", fetched through the app's own API service.
        String body = PaiSongApplication.apiService.getAccountNumber(server.url() + "/personDetail/getAccount/" + id, headers).execute().body();
        return JSON.parseObject(body).getJSONObject("data");
    }

    private static String money(JSONObject o, String key) {
        // `Locale.ROOT` keeps "." as the decimal mark, so 256.5 gives "256.50" as on screen.
        return String.format(Locale.ROOT, "%.2f", o.getDoubleValue(key));
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The intent the click started, taken from the activity's shadow.
        return shadowOf(a).getNextStartedActivity();
    }
}
