/*
 * Drives the rider app's order-grabbing flows under Robolectric against the test server held in
 * `server`. The flows are the home list with its paging and refresh, the grab button's guards
 * (login, a location fix, account review), the grab from the order details screen, and orders that
 * arrive as JPush custom-message broadcasts. Before each test the server's `orders` list is taken
 * by reflection so a test can add orders to it. Every screen opened through `open` is recorded and
 * torn down after the test, and results are checked by reading the order back with
 * `server.order(id)`. Blocks synchronized on `server` keep it from answering while the test
 * changes data or acts first.
 */
package com.sollabex.hxr.ps;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechSynthesizer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sollabex.hxr.ps.ui.activity.JPushOrderInfoActivity;
import com.sollabex.hxr.ps.ui.activity.LogInActivity;
import com.sollabex.hxr.ps.ui.activity.MainActivity;
import com.sollabex.hxr.ps.ui.activity.OrderDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Home list and grab, grab in the order's details, pushed order. */
public class GrabOrderTest extends AppTestBase {

    /**
     * The application every intent and started-activity check goes through, set again before each
     * test.
     */
    private Application app;
    /**
     * The very list object the server keeps, not a copy, so orders added here are served by the
     * next list query.
     */
    private List<JSONObject> orders;
    /**
     * Controllers of the screens opened by `open`, kept so that `closeScreens` can end each one
     * after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    @SuppressWarnings("unchecked")
    public void keepOrders() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The field is read by reflection, and `setAccessible` lets the read work whatever access
        // the field declares.
        Field f = server.getClass().getDeclaredField("orders");
        f.setAccessible(true);
        orders = (List<JSONObject>) f.get(server);
    }

    @After
    public void closeScreens() {
        // Ending each screen in lifecycle order runs its pause, stop and destroy callbacks before
        // the next test starts.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    @Test
    public void homeListPagesOpensDetailsAndGuardsTheGrab() throws Exception {
        // Holding the server's monitor keeps it from serving the list while orders are being
        // added.
        synchronized (server) { // 13 waiting orders: two pages
            for (int i = 0; i < 10; i++) {
                // Cloning order 10001 keeps all of its other fields, and the ids run from 20000 to
                // 20009.
                JSONObject o = (JSONObject) server.order("10001").clone();
                o.put("orderId", "2000" + i);
                // An 800 m distance is shown as "800米", which is how row 9 is told apart from the
                // seeded orders.
                o.put("orderDistance", 800);
                // With update time 0 the clones come after the seeded orders: row 0 stays order
                // 10002, while row 9 is a clone.
                o.put("updatetime", 0);
                orders.add(o);
            }
        }
        MainActivity main = open(MainActivity.class, null);
        ListView list = main.findViewById(R.id.home_fragment_listview);
        // The first page holds 10 rows, so three of the 13 orders wait for the next page.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // The creation time is formatted in the default time zone with the same pattern the row
        // uses, so the strings match.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(server.order("10002").getLongValue("createtime"));
        // Row 0 is order 10002 with its type, state, both addresses, item, creation time, 2.1 km
        // distance, price and the grab button label.
        assertEquals("帮我送 等待接单> 发件地址 北京市西城区西单北大街133号 收件地址 北京市东城区天坛路1号 物品 鲜花 下单时间 "
                + time + " 2.1公里 12.00元 抢单 ", texts(row(list, 0)));
        assertTrue(texts(row(list, 9)).contains(" 800米 8.50元 "));

        SmartRefreshLayout refresh = main.findViewById(R.id.home_fragment_refresh);
        failLoadMore(refresh); // the page that failed is asked for again
        waitWithClock(refresh::autoLoadMore); // taken once the layout is at rest
        // 10 rows from the first page plus the remaining 3 make 13.
        waitWithClock(() -> list.getAdapter().getCount() == 13);
        waitWithClock(refresh::autoRefresh);
        // A refresh reloads only the first page, so the list drops back from 13 rows to 10.
        waitWithClock(() -> list.getAdapter().getCount() == 10);

        // Tapping the row body, not the grab button, opens the details screen for that order.
        row(list, 0).findViewById(R.id.item_home_fragment_ll).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("10002", details.getStringExtra("orderId"));

        // A grab while logged out goes to the login screen instead.
        grab(list, 0);
        assertEquals(LogInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        logIn("13800000001", "123456");
        // Logged in but with no location fix yet, the grab stops at the still-locating toast.
        grab(list, 0);
        assertEquals("正在定位中请稍后再试", ShadowToast.getTextOfLatestToast());
        // Neither refused grab changed the order: it is still in state 2.
        assertEquals("2", server.order("10002").getString("orderState"));
    }

    @Test
    public void homeGrabMovesOrderToMyOrdersUnlessAccountNotReviewed() throws Exception {
        // This account's orders are stored under person 1001, and its grabs go through the review
        // check.
        logIn("13800000001", "123456");
        MainActivity main = open(MainActivity.class, null);
        ListView home = main.findViewById(R.id.home_fragment_listview);
        ListView mine = main.findViewById(R.id.order_fragment_view_pager_unfinish_listview);
        // Both lists must have loaded, home with three waiting orders and "my orders" with at
        // least one, before anything is compared.
        waitUntil(() -> home.getAdapter().getCount() == 3 && mine.getAdapter() != null && mine.getAdapter().getCount() > 0);
        assertFalse(texts(mine).contains("西单北大街133号"));
        // The fix lies about 111 m from order 10002's sender, which gives a pick distance of 0.11
        // km.
        fix(39.9000, 116.3980);

        grab(home, 0); // 10002, about 111 m away
        waitUntil(() -> "3".equals(server.order("10002").getString("orderState")));
        // A successful grab removes the order from the home list (3 to 2) and adds it to the
        // unfinished orders.
        waitUntil(() -> home.getAdapter().getCount() == 2 && texts(mine).contains("西单北大街133号"));
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(home).contains("西单北大街133号"));
        assertEquals("1001", server.order("10002").getString("personId"));
        // 111 m divided by 1000 and written with two decimals gives "0.11".
        assertEquals("0.11", server.order("10002").getString("orderPickDistance"));

        // This second account is not reviewed, so its grab shows the dialog instead of changing
        // the order.
        logIn("13800000002", "123456");
        grab(home, 0);
        Dialog dialog = waitForDialog();
        assertEquals("您的账号暂未通过审核无法接取订单，请联系客服", ((TextView) dialog.findViewById(R.id.textView_tishi)).getText().toString());
        // Without the CALL_PHONE permission, "yes" opens the app's settings page.
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Once the permission is granted, the same dialog's "yes" places the call directly.
        shadowOf(app).grantPermissions(CALL_PHONE);
        grab(home, 0);
        waitForDialog().findViewById(R.id.yes).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
        // Order 10001, which the unreviewed account tried to grab, is still waiting.
        assertEquals("2", server.order("10001").getString("orderState"));
    }

    @Test
    public void detailsGrabInState2RedrawsInState3() throws Exception {
        logIn("13800000001", "123456");
        fix(39.9000, 116.3980);
        OrderDetailsActivity details = open(OrderDetailsActivity.class,
                new Intent(app, OrderDetailsActivity.class).putExtra("orderId", "10001"));
        TextView status = details.findViewById(R.id.order_details_order_status);
        // The "等待接单>" status shows the order loaded in state 2, with the grab bar in place of the
        // three-button bar.
        waitUntil(() -> "等待接单>".equals(status.getText().toString()));
        assertEquals(View.GONE, details.findViewById(R.id.order_details_bottom_three_button_ll).getVisibility());

        details.findViewById(R.id.order_details_bottom_get_order_ll).performClick();
        // After the grab the screen redraws with the state-3 status, whose text begins with "务必".
        waitUntil(() -> status.getText().toString().startsWith("务必"));
        assertEquals("3", server.order("10001").getString("orderState"));
        // In state 3 the three-button bar takes the place of the grab bar.
        assertEquals(View.VISIBLE, details.findViewById(R.id.order_details_bottom_three_button_ll).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.order_details_bottom_get_order_ll).getVisibility());
    }

    @Test
    public void pushedOrderIsSpokenShownAndGrabbed() throws Exception {
        logIn("13800000001", "123456");
        fix(39.9000, 116.3980);
        // `push` already checked that speech started and that the popup screen opened.
        JPushOrderInfoActivity popup = push("10001");
        // The spoken text is the push message itself, "新订单" followed by the order id.
        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.equals("新订单10001")));
        TextView distance = popup.findViewById(R.id.jpush_order_info_order_distance);
        // The distance is filled in only once the order's details have come.
        waitUntil(() -> distance.getText().length() > 0);
        assertEquals("距离所在地0.7km", distance.getText().toString());
        assertEquals("北京市东城区王府井大街88号", ((TextView) popup.findViewById(R.id.jpush_order_info_order_sender_address)).getText().toString());
        // Closing the popup stops the speech and finishes the screen.
        popup.findViewById(R.id.jpush_order_info_close_button).performClick();
        assertFalse(SpeechSynthesizer.getSynthesizer().isSpeaking());
        assertTrue(popup.isFinishing());

        popup = push("10001");
        // The back key must have the same effect as the close button.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(SpeechSynthesizer.getSynthesizer().isSpeaking());
        assertTrue(popup.isFinishing());

        JPushOrderInfoActivity grabbing = push("10001");
        waitUntil(() -> ((TextView) grabbing.findViewById(R.id.jpush_order_info_order_sender_address)).getText().length() > 0);
        grabbing.findViewById(R.id.jpush_order_info_rob_button).performClick();
        waitUntil(() -> "3".equals(server.order("10001").getString("orderState")));
        JSONObject o = server.order("10001"); // riding 0.7 km at 15 km/h: 2 whole minutes to the sender
        // 0.7 km at 15 km/h takes 2.8 minutes, which is cut to 2 whole minutes, so the expected
        // pre-pick time is 120000 ms after the rob time.
        assertEquals(2 * 60000, o.getLongValue("orderPrePickTime") - o.getLongValue("orderRobTime"));
        waitUntil(grabbing::isFinishing);
        // A successful grab from the popup finishes it and opens the order's details.
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("10001", details.getStringExtra("orderId"));
    }

    @Test
    public void pushedOrderGrabWaitsForItsDetailsKeepsTheReviewDialogAndTakesARouteError() throws Exception {
        logIn("13800000002", "123456"); // not reviewed
        fix(39.9000, 116.3980);
        JPushOrderInfoActivity popup;
        synchronized (server) { // grab before the order's details have come
            popup = push("10001");
            // The click lands while the server is still held, so the order's details have not come
            // yet.
            popup.findViewById(R.id.jpush_order_info_rob_button).performClick();
        }
        // A grab before the details have loaded is refused with the loading toast, and the order
        // is left unchanged.
        assertEquals("正在加载订单请稍后再试", ShadowToast.getTextOfLatestToast());
        TextView sender = popup.findViewById(R.id.jpush_order_info_order_sender_address);
        waitUntil(() -> sender.getText().length() > 0);
        shadowOf(app).grantPermissions(CALL_PHONE);
        popup.findViewById(R.id.jpush_order_info_rob_button).performClick();
        waitForDialog().findViewById(R.id.yes).performClick();
        // For the unreviewed account the popup stays open behind the review dialog, and its "yes"
        // still places the call.
        assertFalse(popup.isFinishing());
        assertEquals("tel:400-000-0000", shadowOf(app).getNextStartedActivity().getDataString());

        synchronized (server) { // a longitude as its latitude: the route service answers an error status
            // Order 10002's latitude is overwritten with the longitude value, so the ride route
            // asked for runs to an invalid point.
            server.order("10002").put("orderAdressX", "116.3980");
        }
        JPushOrderInfoActivity other = push("10002");
        waitUntil(() -> ((TextView) other.findViewById(R.id.jpush_order_info_order_sender_address)).getText().length() > 0);
        other.findViewById(R.id.jpush_order_info_rob_button).performClick();
        waitUntil(() -> "获取骑行路线失败请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // When the route fails, the popup stays open and only the toast is shown.
        assertFalse(other.isFinishing());
    }

    /** Sends the broadcast JPush sends for a custom message and opens the screen it starts. */
    private JPushOrderInfoActivity push(String orderId) {
        // The action and the category set to the package name are what a receiver of JPush custom
        // messages filters on. The extra carries the order id as a JSON object.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "新订单" + orderId)
                .putExtra("cn.jpush.android.EXTRA", "{\"orderId\":\"" + orderId + "\"}"));
        // Running the main looper delivers the broadcast, and its receiver starts the speech and
        // the popup screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpeechSynthesizer.getSynthesizer().isSpeaking());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(JPushOrderInfoActivity.class.getName(), next.getComponent().getClassName());
        // The popup is built from the very intent that was started, so it sees the same extras.
        return open(JPushOrderInfoActivity.class, next);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // `setup` takes the screen through create, start and resume, so it is on screen when
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void grab(ListView list, int position) {
        // Clicks the grab button inside the row, not the row body that opens the details.
        row(list, position).findViewById(R.id.item_home_fragment_order_robbing_orders_btn).performClick();
    }

    private static Dialog waitForDialog() {
        // The dialog shown before the call is remembered, so an earlier dialog is never taken for
        // the new one.
        Dialog old = ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
