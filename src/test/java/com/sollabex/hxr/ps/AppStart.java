package com.sollabex.hxr.ps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollabex.hxr.ps.ui.activity.GuideActivity;
import com.sollabex.hxr.ps.ui.activity.MainActivity;
import com.sollabex.hxr.ps.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's start on this machine (its host is Robolectric): starts the stand-in back end, opens the app at
 * SplashActivity, goes past the splash and the guide to the main screen and prints what it shows.
 * Run: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("back end: " + server.url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash -> " + next.getComponent().getShortClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        View enter = guide.findViewById(R.id.btn_guide_enter);
        for (int page = 1; page < 3 && enter.getVisibility() != View.VISIBLE; page++) {
            swipe(guide); // the enter button shows on the last page
        }
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        next = shadowOf(guide).getNextStartedActivity();
        System.out.println("guide -> " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.home_fragment_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("title: " + ((TextView) main.findViewById(R.id.base_title_name_text)).getText());
        BottomNavigationView tabs = main.findViewById(R.id.main_bottom_navigation);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            System.out.println("tab: " + tabs.getMenu().getItem(i).getTitle());
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("order: " + texts(row));
        }
    }
}
