/*
 * Robolectric tests for start-up, the guide pages, the main-screen tabs, log-in by password and by
 * code, registration, password reset and change, and log-out from settings. Tests seed and read
 * the "applicationData" preferences through sp(), and move the main looper's clock with idle for
 * timed screens. They use next to wait for, and take, the intent an activity starts after a
 * network answer. A verification code is got by tapping a code button and then asking `server` for
 * the code sent to that phone. New phone numbers come from the static riders counter, so
 * registrations in one run never reuse a number.
 */
package com.sollabex.hxr.ps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollabex.hxr.ps.ui.activity.*;
import com.sollabex.hxr.ps.utils.SPUtils;

import cn.bingoogolapple.bgabanner.BGABanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Start, guide, main tabs, log in, register, passwords, settings. */
public class StartAndAccountTest extends AppTestBase {

    /**
     * Counter behind phone(); static, so it keeps rising across the tests of one JVM run and each
     * generated number differs.
     */
    private static int riders;

    @Test
    public void firstStartShowsSplashThenGuideAndEnteringIsRemembered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash waits 3000 ms: at 2900 ms nothing has started, and 100 ms more starts the
        // guide.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        // On a first start the splash leads to the guide and finishes itself.
        GuideActivity guide = build(GuideActivity.class, next(splash));
        assertTrue(splash.isFinishing());

        View enter = guide.findViewById(R.id.btn_guide_enter), skip = guide.findViewById(R.id.tv_guide_skip);
        BGABanner background = guide.findViewById(R.id.banner_guide_background);
        assertEquals(View.GONE, enter.getVisibility());
        // Each swipe turns one page; both banners stay on the same page, and enter appears only on
        // the last page, index 2, where skip is hidden.
        swipe(guide);
        assertEquals(1, background.getCurrentItem());
        assertEquals(View.GONE, enter.getVisibility());
        swipe(guide);
        assertEquals(2, ((BGABanner) guide.findViewById(R.id.banner_guide_foreground)).getCurrentItem());
        assertEquals(2, background.getCurrentItem());
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(View.GONE, skip.getVisibility());
        click(guide, R.id.btn_guide_enter);
        assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
        // Entering finishes the guide and stores isFirstOpen as true; a guide opened later can
        // also be left by skip.
        assertTrue(guide.isFinishing() && sp().getBoolean("isFirstOpen", false));
        GuideActivity again = build(GuideActivity.class, null);
        click(again, R.id.tv_guide_skip);
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());

        // With isFirstOpen stored, the next splash goes straight to the main screen after 3000 ms.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void laterStartLogsInByItselfOrOpensLoggedOutWhenRefused() {
        // These stored flags and credentials make the splash log in on its own.
        sp().put("isFirstOpen", true, true);
        sp().put("isAutomatic", true, true);
        sp().put("userPhoneNumber", "13800000001", true);
        sp().put("userPassword", "123456", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(sp().getBoolean("isLoggedIn", false));
        assertEquals("王师傅", sp().getString("userName"));
        assertFalse(sp().getString("token").isEmpty());

        // With a stored password the server refuses, the splash still opens the main screen, but
        // logged out and with the refusal toast.
        sp().put("userPassword", "654321", true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertFalse(sp().getBoolean("isLoggedIn", true));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainTabsSwitchPagesAndTitleAndAskForLogInWhenLoggedOut() throws Exception {
        // Logged out, the order tab and the title's right image each start the log-in screen, and
        // the pager stays on page 0.
        MainActivity main = build(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        TextView title = main.findViewById(R.id.base_title_name_text);
        click(main, R.id.navigation_order);
        assertEquals(LogInActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());
        click(main, R.id.base_title_right_img);
        assertEquals(LogInActivity.class.getName(), next(main).getComponent().getClassName());

        // Logging in after the main screen was built is enough for the same tabs to switch pages,
        // so the screen reads the log-in state at click time.
        logIn("13800000001", "123456");
        click(main, R.id.navigation_order);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("我的订单", title.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.base_title_right_img).getVisibility());
        click(main, R.id.navigation_my);
        assertEquals(2, pager.getCurrentItem());
        // The my page hides the shared title bar and checks its own bottom-navigation item.
        assertEquals(View.GONE, main.findViewById(R.id.main_title).getVisibility());
        assertTrue(((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.main_bottom_navigation))
                .getMenu().findItem(R.id.navigation_my).isChecked());
        click(main, R.id.navigation_home);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("抢单大厅", title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_title).getVisibility());
        // On the home page, logged in, the right image opens messages instead of the log-in
        // screen.
        click(main, R.id.base_title_right_img);
        assertEquals(MessageActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void logInByPasswordChecksItsFieldsAndSavesTheUser() {
        // A one-element array, so the anonymous receiver can count the refreshOrder broadcasts the
        // log-in sends.
        int[] refreshes = {0};
        PaiSongApplication.localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter("com.sollabex.hxr.ps.refreshOrder"));
        LogInActivity logIn = build(LogInActivity.class, null);
        View button = logIn.findViewById(R.id.login_activity_login_btn);
        // Checks come in order: empty account, then a phone of 11 digits (10 fail), then empty
        // password, each stopping at its own toast.
        assertToast(logIn, R.id.login_activity_login_btn, "请输入登陆账号");
        type(logIn, R.id.login_activity_normal_account_number_et, "1380000000");
        assertToast(logIn, R.id.login_activity_login_btn, "请输入正确的手机号码");
        type(logIn, R.id.login_activity_normal_account_number_et, "13800000001");
        assertToast(logIn, R.id.login_activity_login_btn, "请输入登陆密码");

        type(logIn, R.id.login_activity_normal_account_password_et, "1234567");
        button.performClick();
        // The button is disabled while the request is out and enabled again once the refusal
        // arrives; the screen stays open.
        assertFalse(button.isEnabled());
        waitUntil(button::isEnabled);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(logIn.isFinishing());

        type(logIn, R.id.login_activity_normal_account_password_et, "123456");
        button.performClick();
        waitUntil(logIn::isFinishing);
        assertEquals("1001", sp().getString("userId"));
        assertEquals("13800000001", sp().getString("userPhoneNumber"));
        assertEquals("123456", sp().getString("userPassword"));
        assertEquals("PS1001", sp().getString("userWorkNumber"));
        assertFalse(sp().getString("token").isEmpty());
        assertTrue(sp().getBoolean("isLoggedIn", false) && sp().getBoolean("isAutomatic", false));
        // A successful log-in sends exactly one refresh broadcast.
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void quickLogInWithTheCodeFromTheCodeButtonAndItsCountdown() {
        LogInActivity logIn = build(LogInActivity.class, null);
        click(logIn, R.id.login_activity_quick_login_way);
        assertEquals(View.VISIBLE, logIn.findViewById(R.id.login_activity_quick_login_way_ll).getVisibility());
        TextView codeButton = logIn.findViewById(R.id.login_activity_quick_login_verification_code_tvbtn);
        assertToast(logIn, codeButton.getId(), "请先输入手机号码");

        type(logIn, R.id.login_activity_quick_login_accuont_et, "13800000002");
        // Getting the code starts a 30-second countdown: one second later the button reads 29 and
        // is disabled, and after 30 s more it is back to its plain label and enabled.
        String code = code(codeButton, "13800000002");
        idle(1000);
        assertEquals("重新获取(29)", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        idle(30000);
        assertEquals("重新获取", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        type(logIn, R.id.login_activity_quick_login_verification_code_et, code);
        click(logIn, R.id.login_activity_login_btn);
        waitUntil(logIn::isFinishing);
        assertEquals("1002", sp().getString("userId"));
        assertTrue(sp().getBoolean("isLoggedIn", false));
    }

    @Test
    public void registerChecksThePasswordTwiceAndLandsLoggedInNotReviewed() {
        String phone = phone();
        RegisterActivity register = build(RegisterActivity.class, null);
        type(register, R.id.register_activity_phone_number_edit_text, phone);
        type(register, R.id.register_activity_verification_code_eidt_text,
                code(register.findViewById(R.id.register_activity_verification_btn), phone));
        type(register, R.id.register_activity_password_edit_view, "abc123");
        // Passwords that differ stop the submit with a toast, and no rider exists for the phone
        // yet.
        type(register, R.id.register_acitivity_reinput_password_edit_text, "abc12");
        assertToast(register, R.id.register_acitivity_submit_btn, "两次密码不一致请重新输入");
        assertNull(server.rider(phone));

        type(register, R.id.register_acitivity_reinput_password_edit_text, "abc123");
        click(register, R.id.register_acitivity_submit_btn);
        MainActivity main = build(MainActivity.class, next(register));
        // A newly registered rider is stored with personIsReview "2", and the saved user name is
        // the not-reviewed label.
        assertEquals("2", server.rider(phone).getString("personIsReview"));
        assertEquals("未审核", sp().getString("userName"));
        click(main, R.id.navigation_my);
        // The my tab shows the phone as nickname and the server's personNo as work number.
        assertEquals(phone, ((TextView) main.findViewById(R.id.my_fragment_nick_name)).getText().toString());
        assertEquals("工号：" + server.rider(phone).getString("personNo"),
                ((TextView) main.findViewById(R.id.my_fragment_person_number)).getText().toString());
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatThenLogsIn() throws Exception {
        String phone = newRider();
        ActivityController<LogInActivity> controller = Robolectric.buildActivity(LogInActivity.class).setup();
        LogInActivity logIn = controller.get();
        click(logIn, R.id.login_activity_normal_forget_password_tv);
        ForgotPasswordActivity forgot = build(ForgotPasswordActivity.class, next(logIn));
        type(forgot, R.id.forgot_password_user_phone_number_edit_text, phone);
        View codeButton = forgot.findViewById(R.id.forgot_password_get_verification_code_btn);
        System.setProperty("paisong.server", "http://127.0.0.1:1"); // a code request that gets no answer
        codeButton.performClick();
        assertFalse(codeButton.isEnabled());
        waitUntil(codeButton::isEnabled); // a code can be asked for again
        // The property is set back to the test server's address before the real code request.
        System.setProperty("paisong.server", server.url());
        type(forgot, R.id.forgot_password_verification_code_edit_text,
                code(forgot.findViewById(R.id.forgot_password_get_verification_code_btn), phone));
        type(forgot, R.id.forgot_password_user_password_edit_text, "654321");
        click(forgot, R.id.forgot_password_ok_btn);
        waitUntil(forgot::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming brings the log-in screen back to the foreground once the reset
        // screen has finished.
        controller.pause().resume();
        type(logIn, R.id.login_activity_normal_account_number_et, phone);
        type(logIn, R.id.login_activity_normal_account_password_et, "654321");
        click(logIn, R.id.login_activity_login_btn);
        waitUntil(logIn::isFinishing);
        assertTrue(sp().getBoolean("isLoggedIn", false));
    }

    @Test
    public void changePasswordFromPersonalInfoNeedsTheOldOne() throws Exception {
        String phone = newRider();
        logIn(phone, "123456");
        PersonInfomationActivity info = build(PersonInfomationActivity.class, null);
        click(info, R.id.person_infomation_my_pwd_rl);
        ChangePasswordActivity change = build(ChangePasswordActivity.class, next(info));
        // A wrong old password gives its toast and leaves the screen open.
        type(change, R.id.change_password_old_password, "111111");
        type(change, R.id.change_password_new_password, "654321");
        type(change, R.id.change_password_assign_new_password, "654321");
        click(change, R.id.change_password_submint_button);
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        type(change, R.id.change_password_old_password, "123456");
        click(change, R.id.change_password_submint_button);
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", sp().getString("userPassword"));
        // The new password is checked both in the saved preferences and on the server's rider
        // record.
        assertEquals("654321", server.rider(phone).getString("personPwd"));
    }

    @Test
    public void settingsShowTheProtocolAndLogOut() throws Exception {
        logIn("13800000001", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.navigation_my);
        TextView name = main.findViewById(R.id.my_fragment_nick_name);
        assertEquals("王师傅", name.getText().toString());
        click(main, R.id.my_fragment_settings_rl);
        // The settings screen is built from the intent the my tab's settings row started.
        ActivityController<SettingActivity> settingsController = Robolectric.buildActivity(SettingActivity.class, next(main)).setup();
        SettingActivity settings = settingsController.get();
        click(settings, R.id.setting_activity_protocol_rl);
        ProtocolActivity protocol = build(ProtocolActivity.class, next(settings));
        assertTrue(((TextView) protocol.findViewById(R.id.protocol_activity_text)).getText().toString().startsWith("配送员服务协议"));
        click(protocol, R.id.base_title_back_btn);
        assertTrue(protocol.isFinishing());
        // The settings screen is resumed, as it is once the protocol screen closes.
        settingsController.pause().resume();

        click(settings, R.id.setting_activity_go_exit_button);
        assertTrue(settings.isFinishing());
        // Log-out empties userId and token and clears both log-in flags.
        assertEquals("", sp().getString("userId"));
        assertEquals("", sp().getString("token"));
        assertFalse(sp().getBoolean("isLoggedIn", true) || sp().getBoolean("isAutomatic", true));
        // Resuming the main screen makes the my tab show the logged-out label.
        controller.pause().resume();
        assertEquals("点击登陆", name.getText().toString());
    }

    // ---- helpers ----

    private static SPUtils sp() {
        // Every test reads the same "applicationData" store the app keeps its log-in state in.
        return SPUtils.getInstance("applicationData");
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock on by the given time and runs every task due by
        // then, which drives the splash delay and the code countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are laid out
        // before the test taps them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity starts, once a network answer has led to it. */
    private static Intent next(Activity activity) {
        // peek leaves the intent queued while polling; get then takes it off, so the next call
        // sees the following start.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void assertToast(Activity activity, int button, String toast) {
        // The toast record is cleared first, so an earlier toast with the same text cannot pass
        // the check.
        ShadowToast.reset();
        click(activity, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a code button and returns the code the server then sent to the phone. */
    private static String code(View button, String phone) {
        // Clearing first means the wait below can only end on the toast from this tap.
        ShadowToast.reset();
        button.performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return server.smsCode(phone);
    }

    private static String phone() {
        // "1377777" plus a four-digit counter makes 11 digits while riders stays below 10000; the
        // first call returns 13777770001.
        return String.format("1377777%04d", ++riders);
    }

    /** A rider registered through the app's API with password 123456, for tests that change it. */
    private static String newRider() throws Exception {
        String phone = phone();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("phone", phone);
        parameters.put("type", "0");
        // The code request and registration go straight through the app's API service; execute()
        // blocks until the answer, so the rider exists when newRider returns.
        PaiSongApplication.apiService.getVerificationCode(new HashMap<>(), parameters).execute();
        // The same map is cleared and refilled for the register call, with the code the server
        // sent for this phone.
        parameters.clear();
        parameters.put("personName", phone);
        parameters.put("personPwd", "123456");
        parameters.put("verificationCode", server.smsCode(phone));
        PaiSongApplication.apiService.toRegister(new HashMap<>(), parameters).execute();
        return phone;
    }
}
