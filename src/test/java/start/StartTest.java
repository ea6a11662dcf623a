package start;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bds.gzs.app.R;
import com.example.wls.demo.GuideActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import apistub.ApiServer;
import fragment.CaegoryFragment;
import fragment.InformationFragment;
import fragment.MineFragment;
import fragment.RecommendFragment;
import fragment.RefreshPageFragment;
import testutil.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesThroughGuideToMainAndItsTabs() {
        App.server();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        App.settle(3500);
        GuideActivity guide = (GuideActivity) App.next(welcome);
        // The close button clicked next lives in guideViews at index 2, so the pager is moved to
        // that page first.
        guide.viewPager.setCurrentItem(2, false);
        guide.guideViews.get(2).findViewById(R.id.btn_close_guide).performClick();
        FragmentActivity main = (FragmentActivity) App.next(guide);
        assertTrue(main instanceof MainActivity);

        int[] tabs = {R.id.tab_discover, R.id.tab_news, R.id.tab_channel, R.id.tab_info, R.id.tab_mine};
        Class<?>[] shown = {RefreshPageFragment.class, RecommendFragment.class, CaegoryFragment.class,
                InformationFragment.class, MineFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            App.settle(300);
            Fragment visible = null;
            // If several fragments are visible, the last one in the list wins. If none is visible,
            // visible stays null and getClass throws a NullPointerException instead of failing the
            // assertion.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) visible = f;
            }
            assertEquals(shown[i], visible.getClass());
        }
        // The last tab clicked is the "me" tab and no login has happened, so the login prompt text
        // must appear in the window's visible text.
        assertTrue(App.text(main).contains("请登录"));

        // The guide is shown once: the next start goes straight to the main screen.
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        App.settle(3500);
        assertTrue(App.next(again) instanceof MainActivity);
    }

    @Test
    public void aSplashLeftEarlyOpensNothingAndALateAdvertDoesNotOpenMainTwice() {
        App.server();
        // commit() writes the preference synchronously, so the value is stored before the welcome
        // activity below is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_pref_bds", 0).edit().putString("guide_activity", "false").commit();
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        left.get().onBackPressed();
        // The activity is taken through pause, stop and destroy before any time passes. Any launch
        // it scheduled at creation therefore comes due on an activity that has already gone.
        left.pause().stop().destroy();
        App.settle(3500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // the 2 s launch runs before the advert's reply is in (the stand-in answers under this lock)
        Activity welcome;
        // serve() answers inside a block synchronized on ApiServer.class, so holding that lock
        // keeps the advert request unanswered for the whole 2100 ms idle.
        synchronized (ApiServer.class) {
            welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        }
        App.settle(4000);
        // getNextStartedActivity removes the intent it returns. The null on the second call shows
        // that exactly one activity was started.
        assertTrue(shadowOf(welcome).getNextStartedActivity() != null);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
