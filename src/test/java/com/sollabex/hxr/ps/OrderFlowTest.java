/*
 * Robolectric tests that drive the order screens as rider 13800000001 (id 1001), checking both
 * what the screens show and what the `server` object holds afterwards. Each test logs in, builds
 * activities through Robolectric controllers and taps views. It then polls with waitUntil or
 * waitWithClock until asynchronous answers have reached the UI. Expected list rows come from the
 * server's own order data through expected, and list contents are read through column, which asks
 * the adapter for every row instead of looking at laid-out children. Location broadcasts and
 * popups go through the shared main looper and the application shadow.
 */
package com.sollabex.hxr.ps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sollabex.hxr.ps.ui.activity.CarNavigationActivity;
import com.sollabex.hxr.ps.ui.activity.MainActivity;
import com.sollabex.hxr.ps.ui.activity.NavigationActivity;
import com.sollabex.hxr.ps.ui.activity.OrderDetailsActivity;
import com.sollabex.hxr.ps.ui.activity.PickUpActivity;
import com.sollabex.hxr.ps.ui.fragment.OrderFragment;
import com.sollabex.hxr.ps.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My orders, order details, pick up, arrive and sign, navigation (rider 1001). */
public class OrderFlowTest extends AppTestBase {

    @Test
    public void myOrdersTabsLoadOncePageAndOpenDetails() throws Exception {
        logIn("13800000001", "123456");
        // myOrders returns only once the unfinished tab already shows states 3, 4 and 9, so the
        // finished and all tabs below start from a known loaded state.
        MainActivity main = myOrders();
        main.findViewById(R.id.order_fragment_radio_button_finished).performClick();
        ListView finished = main.findViewById(R.id.order_fragment_view_pager_finished_listview);
        // The finished tab holds state 8 only, newest updatetime first, as expected computes it.
        waitUntil(() -> rows(finished).equals(expected("8")));
        // a tab already loaded is not asked for again: no loading dialog
        main.findViewById(R.id.order_fragment_radio_button_unfinish).performClick();
        // The latest dialog is the one left over from the earlier loads; it is still dismissed
        // after switching back, since the unfinished tab asks for nothing new.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.order_fragment_radio_button_all).performClick();
        ListView all = main.findViewById(R.id.order_fragment_view_pager_all_listview);
        List<String> everything = expected("3,4,8,9"); // more than one page of 10
        // The first page is compared with the first 10 expected addresses, so expected("3,4,8,9")
        // must hold more than 10 orders for the load-more steps to test anything.
        waitUntil(() -> rows(all).equals(everything.subList(0, 10)));
        SmartRefreshLayout layout = main.findViewById(R.id.order_fragment_view_pager_all_refresh_layout);
        failLoadMore(layout); // the page that failed is asked for again
        waitWithClock(layout::autoLoadMore); // taken once the layout is at rest
        waitWithClock(() -> rows(all).equals(everything));
        waitWithClock(layout::autoRefresh); // starts again from page 1 and replaces the list
        waitWithClock(() -> rows(all).equals(everything.subList(0, 10)));

        // Position 3 is the fourth row; the started intent's orderId is checked by comparing that
        // order's sender address with everything.get(3).
        all.performItemClick(null, 3, 3);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(everything.get(3), server.order(details.getStringExtra("orderId")).getString("orderAdress"));
    }

    @Test
    public void myOrdersTakeARefreshAViewBuiltAgainAndAnExpiredLogIn() throws Exception {
        logIn("13800000001", "123456");
        MainActivity main = myOrders();
        ListView unfinished = main.findViewById(R.id.order_fragment_view_pager_unfinish_listview);
        // The broadcast and a one-second idle of the main looper both run while this thread holds
        // the server's monitor, and the child count is checked before the block releases it.
        synchronized (server) { // emptied, the list shows no rows that can be tapped while the reload comes
            PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent("com.sollabex.hxr.ps.refreshOrder"));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(0, unfinished.getChildCount());
        }
        waitUntil(() -> rows(unfinished).equals(expected("3,4,9")));

        // The pager drops the tab's view and builds it again.
        int receivers = receivers("com.sollabex.hxr.ps.refreshOrder");
        FragmentManager fragments = main.getSupportFragmentManager();
        // OrderFragment is found by type among the activity's fragments; get() throws if none is
        // attached.
        Fragment orders = fragments.getFragments().stream().filter(f -> f instanceof OrderFragment).findFirst().get();
        // commitNow runs each transaction at once, so the view is torn down and built again before
        // the receiver count is taken a second time.
        fragments.beginTransaction().detach(orders).commitNow();
        fragments.beginTransaction().attach(orders).commitNow();
        // The count of receivers for the refresh action must be unchanged after detach and attach,
        // so rebuilding the view may not register a second receiver.
        assertEquals(receivers, receivers("com.sollabex.hxr.ps.refreshOrder"));
        // The list view is looked up again each time because attach builds a new view hierarchy,
        // and the earlier reference belongs to the dropped one.
        waitWithClock(() -> main.findViewById(R.id.order_fragment_view_pager_unfinish_listview) != null
                && rows(main.findViewById(R.id.order_fragment_view_pager_unfinish_listview)).equals(expected("3,4,9")));

        SPUtils.getInstance("applicationData").put("token", "expired", true); // a log-in the server no longer knows
        SmartRefreshLayout layout = main.findViewById(R.id.order_fragment_view_pager_unfinish_refresh_layout);
        waitWithClock(layout::autoRefresh); // the refresh shown ends with the server's message
        // The wait needs both the toast and the end of the refresh, so a refresh layout left
        // spinning fails the test even after the message appears.
        waitWithClock(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()) && !layout.isRefreshing());
    }

    @Test
    public void detailsByStateTimelineCallsAndOtherRidersOrder() throws Exception {
        logIn("13800000001", "123456");
        fix(39.9300, 116.4000);
        OrderDetailsActivity done = open("10007").get();
        // Order 10007 is finished, so both distance fields show fixed texts instead of a distance
        // worked out from the fix.
        waitUntil(() -> text(done, R.id.order_details_to_receiver_distance_text).equals("已到达"));
        assertEquals("已取件", text(done, R.id.order_details_to_sender_distance_text));
        assertEquals("已完成>", text(done, R.id.order_details_order_status));
        assertEquals(View.GONE, done.findViewById(R.id.order_details_bottom_ll).getVisibility());
        JSONObject o = server.order("10007");
        // The status popup lists steps newest first; the delivery deadline comes from
        // orderPrePikTime and the pickup deadline from orderPrePickTime, each formatted by hm as
        // HH:mm.
        assertEquals(Arrays.asList("已完成", "等待签收", "务必" + hm(o, "orderPrePikTime") + "前送达",
                "务必" + hm(o, "orderPrePickTime") + "前取件", "已接单"), timeline(done));

        Application app = RuntimeEnvironment.getApplication();
        // Without CALL_PHONE granted, the sender phone tap opens the app's settings details
        // screen, read from the application shadow; after the grant the same tap starts a tel:
        // intent from the activity.
        done.findViewById(R.id.order_details_sender_phone_image).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        done.findViewById(R.id.order_details_sender_phone_image).performClick();
        assertEquals("tel:13900000017", shadowOf(done).getNextStartedActivity().getDataString());
        done.findViewById(R.id.order_details_receiver_phone_image).performClick();
        assertEquals("tel:13900000027", shadowOf(done).getNextStartedActivity().getDataString());

        OrderDetailsActivity arrived = open("10006").get();
        assertEquals("已到达等待签收>", text(arrived, R.id.order_details_order_status));
        assertEquals("签收", text(arrived, R.id.order_details_bottom_three_button_right));
        // For an arrived order the centre button is disabled and the right button carries the sign
        // label.
        assertFalse(arrived.findViewById(R.id.order_details_bottom_three_button_center).isEnabled());
        o = server.order("10006");
        assertEquals(Arrays.asList("等待签收", "务必" + hm(o, "orderPrePikTime") + "前送达",
                "务必" + hm(o, "orderPrePickTime") + "前取件", "已接单"), timeline(arrived));

        OrderDetailsActivity cancelled = open("10009").get();
        assertEquals("订单已取消>", text(cancelled, R.id.order_details_order_status));
        assertEquals(View.GONE, cancelled.findViewById(R.id.order_details_bottom_ll).getVisibility());

        // Logged in as rider 13800000002, opening 10007, which belongs to rider 1001, makes the
        // details screen finish itself.
        logIn("13800000002", "123456");
        OrderDetailsActivity others = open("10007").get();
        assertTrue(others.isFinishing());
    }

    @Test
    public void pickUpWithPhotosGoesToState4AndUploadsThem() throws Exception {
        logIn("13800000001", "123456");
        fix(39.9020, 116.4180); // 0.01° (1113 m) south of the sender of 10004
        ActivityController<OrderDetailsActivity> controller = open("10004");
        OrderDetailsActivity details = controller.get();
        // 0.01° of latitude is about 1113 m, which the screen shows with two decimals as 1.11 km.
        waitUntil(() -> text(details, R.id.order_details_to_sender_distance_text).equals("1.11公里"));
        assertEquals("务必" + hm(server.order("10004"), "orderPrePickTime") + "前取货>", text(details, R.id.order_details_order_status));
        // Before pickup the right button is disabled; only the centre button leads on, to the
        // pickup screen.
        assertFalse(details.findViewById(R.id.order_details_bottom_three_button_right).isEnabled());

        details.findViewById(R.id.order_details_bottom_three_button_center).performClick();
        Intent toPickUp = shadowOf(details).getNextStartedActivity();
        // The real latitude is kept so it can be put back after the failing submit.
        String lat = toPickUp.getStringExtra("receiverAddressLat");
        toPickUp.putExtra("receiverAddressLat", "116.4170"); // a longitude: the route service answers an error status
        ActivityController<PickUpActivity> pickUpController = Robolectric.buildActivity(PickUpActivity.class, toPickUp).setup();
        PickUpActivity pickUp = pickUpController.get();
        // With no photos picked, submit stops at the photo-count toast.
        pickUp.findViewById(R.id.pick_up_submit_button).performClick();
        assertEquals("请最少拍摄两张物品图片", ShadowToast.getTextOfLatestToast());

        // Three small files go into the public pictures folder, each holding its own name as
        // bytes, so uploaded data can later be matched to the file it came from.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        List<File> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File photo = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(name.getBytes());
            }
            photos.add(photo);
        }
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = pickUp.findViewById(R.id.pick_up_recycler_view);
        grid.getChildAt(0).findViewById(R.id.item_pickup_image_img).performClick(); // the "add" cell
        // With nothing picked yet, no earlier photos are handed back in.
        assertEquals(Arrays.asList(), pick(pickUp, "a.jpg", "c.jpg"));
        shadowOf(getMainLooper()).idle();
        // After two photos the add cell has moved to position 2, behind them.
        grid.getChildAt(2).findViewById(R.id.item_pickup_image_img).performClick(); // "add", after two photos
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), pick(pickUp, "b.jpg")); // the app hands its photos back in
        pickUp.findViewById(R.id.pick_up_submit_button).performClick();
        // The failure toast arrives and the order is still in state 3, so a failed route leaves
        // the pickup unrecorded.
        waitUntil(() -> "获取骑行路线失败请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", server.order("10004").getString("orderState"));
        pickUp.getIntent().putExtra("receiverAddressLat", lat);
        // With the saved latitude back in the same intent and the screen paused and resumed, the
        // second submit has valid coordinates.
        pickUpController.pause().resume();
        pickUp.findViewById(R.id.pick_up_submit_button).performClick();

        waitUntil(() -> "4".equals(server.order("10004").getString("orderState")));
        // 3.65 km at 15 km/h is 0.2433 h, or 14.6 minutes, cut to 14 whole minutes; the check
        // below allows 1000 ms either way between the two stored times.
        JSONObject o = server.order("10004");
        // riding 3.65 km from the fix to the receiver at 15 km/h: 14 whole minutes
        assertEquals(14 * 60000, o.getLongValue("orderPrePikTime") - o.getLongValue("orderPickTime"), 1000);
        waitUntil(() -> server.files("10004").size() == 3);
        List<String> sent = new ArrayList<>();
        // Each uploaded file's bytes are decoded back to the name written into it, so the list
        // proves all three files went up, in the order a, b, c.
        for (JSONObject f : server.files("10004")) sent.add(new String(server.fileData(f.getString("fileId"))));
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), sent);
        assertTrue(photos.stream().allMatch(File::exists)); // the rider's own photos stay

        // After the details screen is paused and resumed, its status must show the new delivery
        // deadline and the centre button must be disabled.
        controller.pause().resume();
        waitUntil(() -> text(details, R.id.order_details_order_status).equals("务必" + hm(o, "orderPrePikTime") + "前送达>"));
        assertFalse(details.findViewById(R.id.order_details_bottom_three_button_center).isEnabled());
        // The goods grid's first child is itself a group, whose children are the uploaded photos.
        ViewGroup goods = (ViewGroup) ((ViewGroup) details.findViewById(R.id.order_details_goods_image_grid_view)).getChildAt(0);
        waitUntil(() -> goods.getChildCount() == 3);
    }

    @Test
    public void arriveThenSignWithTheReceiversCodeRefreshesTheList() throws Exception {
        logIn("13800000001", "123456");
        fix(39.9310, 116.4170); // 0.01° (1113 m) south of the receiver of 10005
        MainActivity main = myOrders();
        ListView unfinished = main.findViewById(R.id.order_fragment_view_pager_unfinish_listview);
        String address = server.order("10005").getString("orderAdress");
        // The row is found by sender address, so the tap reaches 10005 wherever its updatetime
        // places it.
        int row = rows(unfinished).indexOf(address);
        unfinished.performItemClick(null, row, row);
        // The intent started by the row tap is built into a real details activity.
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(details, R.id.order_details_to_receiver_distance_text).equals("1.11公里"));
        assertEquals("已取件", text(details, R.id.order_details_to_sender_distance_text));

        details.findViewById(R.id.order_details_bottom_three_button_right).performClick();
        // The arrive tap asks for confirmation in a dialog; its yes view moves the order to state
        // 9 and turns the right button into the sign button.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitUntil(() -> text(details, R.id.order_details_bottom_three_button_right).equals("签收"));
        assertEquals("9", server.order("10005").getString("orderState"));

        details.findViewById(R.id.order_details_bottom_three_button_right).performClick();
        PopupWindow sign = popup();
        EditText code = sign.getContentView().findViewById(R.id.sign_order_code_edit);
        String right = server.signCode("10005");
        // A wrong code is the right one plus one, modulo 1000000, padded to six digits: 123456
        // gives 123457 and 999999 gives 000000, so it always differs from the right code.
        code.setText(String.format("%06d", (Integer.parseInt(right) + 1) % 1000000));
        sign.getContentView().findViewById(R.id.sign_order_confirm_btn).performClick();
        waitUntil(() -> "签收码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the popup stays open for another try.
        assertTrue(sign.isShowing());
        code.setText(right);
        sign.getContentView().findViewById(R.id.sign_order_confirm_btn).performClick();
        waitUntil(() -> text(details, R.id.order_details_order_status).equals("已完成>"));
        assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isShowing());
        assertEquals("8", server.order("10005").getString("orderState"));
        // After signing, the unfinished list reloads without 10005, now in state 8.
        waitUntil(() -> rows(unfinished).equals(expected("3,4,9")));
        assertFalse(rows(unfinished).contains(address));
    }

    @Test
    public void detailsTakeLocationsOnceLoadedAndOnlyWhileOpen() throws Exception {
        logIn("13800000001", "123456");
        // The intent is built by hand instead of through open, which would wait for the order
        // before returning.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("orderId", "10005");
        ActivityController<OrderDetailsActivity> controller;
        synchronized (server) { // a location broadcast comes before the order
            controller = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
            located();
        }
        OrderDetailsActivity details = controller.get();
        String no = server.order("10005").getString("orderNo");
        waitUntil(() -> no.equals(text(details, R.id.order_details_order_number_text)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no fix yet, so no route search to close it
        fix(39.9310, 116.4170);
        located();
        // Once the order is shown, a fix 0.01° south of the receiver plus one broadcast gives 1.11
        // km at once, since located idles the looper.
        assertEquals("1.11公里", text(details, R.id.order_details_to_receiver_distance_text));
        controller.pause().stop().destroy(); // closed, it follows the rider no more
        // The new fix is only 0.001° (about 111 m) south of the receiver, so the text would change
        // if the destroyed screen still handled broadcasts.
        fix(39.9400, 116.4170);
        located();
        assertEquals("1.11公里", text(details, R.id.order_details_to_receiver_distance_text));
    }

    @Test
    public void navigationStopsAtTheKeyCheckAndItsScreensShowTheirRoute() throws Exception {
        logIn("13800000001", "123456");
        fix(39.9240, 116.4450);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrderDetailsActivity details = open("10006").get();
        // The key check fails when the details open, and afterwards the left button starts no
        // activity.
        assertTrue(ShadowToast.showedToast("key校验失败, 无法连接授权服务器"));
        details.findViewById(R.id.order_details_bottom_three_button_left).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());

        Bundle route = new Bundle();
        // The node is built with 116.445 then 39.924, and the car screen prints its start as
        // 39.924,116.445.
        route.putSerializable(OrderDetailsActivity.ROUTE_PLAN_NODE, new BNRoutePlanNode(116.445, 39.924, "", null, BNRoutePlanNode.CoordinateType.BD09LL));
        CarNavigationActivity car = Robolectric.buildActivity(CarNavigationActivity.class, new Intent().putExtras(route)).setup().get();
        assertEquals("导航起点 39.924,116.445", texts(car.findViewById(R.id.car_navigation_container)).trim());
        // The riding screen is built with no intent and shows only its title text.
        NavigationActivity bike = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertEquals("骑行导航", texts(bike.findViewById(R.id.navigation_container)).trim());
    }

    // ---- helpers ----

    /** The main screen on its orders tab, once the unfinished list shows rider 1001's orders. */
    private static MainActivity myOrders() {
        // Callers log in first; logged out, the order tab starts the log-in screen instead, as
        // StartAndAccountTest's tab test shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_order).performClick();
        ListView unfinished = main.findViewById(R.id.order_fragment_view_pager_unfinish_listview);
        waitUntil(() -> rows(unfinished).equals(expected("3,4,9")));
        return main;
    }

    /** The broadcast the location service sends for a move, handled. */
    private static void located() {
        PaiSongApplication.localBroadcastManager.sendBroadcast(new Intent("com.sollabex.hxr.ps.locationServer"));
        // Idling the main looper runs the receivers before located returns, so callers can assert
        // on the screen straight after.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds the details screen for one order and returns its controller once the order number
     * from the server is shown, which callers take as the sign that the order has loaded.
     */
    private static ActivityController<OrderDetailsActivity> open(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("orderId", orderId);
        ActivityController<OrderDetailsActivity> c = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        String no = server.order(orderId).getString("orderNo");
        waitUntil(() -> no.equals(text(c.get(), R.id.order_details_order_number_text)));
        return c;
    }

    /** Sender addresses of rider 1001's orders in these states, last changed first, as the server holds them. */
    private static List<String> expected(String states) {
        List<JSONObject> orders = new ArrayList<>();
        // Ids are walked upward from 10001 and the loop ends at the first id with no order, so
        // only an unbroken run of ids is seen.
        for (int id = 10001; server.order(String.valueOf(id)) != null; id++) {
            JSONObject o = server.order(String.valueOf(id));
            // states.contains is a substring test on the comma list: state "9" matches in "3,4,9"
            // while "8" does not.
            if ("1001".equals(o.getString("personId")) && states.contains(o.getString("orderState"))) {
                orders.add(o);
            }
        }
        // compare(b, a) reverses the order, so the latest updatetime comes first, as in the app's
        // lists.
        orders.sort((a, b) -> Long.compare(b.getLongValue("updatetime"), a.getLongValue("updatetime")));
        List<String> rows = new ArrayList<>();
        orders.forEach(o -> rows.add(o.getString("orderAdress")));
        return rows;
    }

    /**
     * Sender addresses of every adapter row, in adapter order.
     */
    private static List<String> rows(ListView list) {
        return column(list, R.id.order_fragment_item_sender_address);
    }

    /** Titles of the status popup opened from the order's status text. */
    private static List<String> timeline(OrderDetailsActivity details) {
        details.findViewById(R.id.order_details_order_status).performClick();
        assertTrue(popup().isShowing());
        return column(popup().getContentView().findViewById(R.id.order_status_details_list), R.id.item_order_status_detail_right_title_text_view);
    }

    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Each row is built through the adapter with no view to reuse, so rows never laid out on
        // screen are read too, and the count follows the adapter rather than the visible children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String hm(JSONObject order, String time) {
        // Formats the stored epoch milliseconds as hours and minutes in the JVM's default time
        // zone.
        return new SimpleDateFormat("HH:mm").format(order.getLongValue(time));
    }

    private static PopupWindow popup() {
        // The latest popup from the application shadow, so repeated calls return the same popup
        // until another one opens.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
