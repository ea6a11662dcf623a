package jobs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.PictureDetailActivity;
import com.example.wls.demo.SaiXuanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import custem.RangeSeekbar;
import fragment.RecommendFragment;
import fragment.RefreshPageFragment;
import testutil.App;
import transformer.fragment.CardFragment;
import util.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Discover cards (issue 11, job 1), their filter (job 2) and the news feed (job 3). */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** The device stands at lat/lng; the discover filter keeps what lies within the given distance. */
    private static void standAt(double lat, double lng, String distance) {
        SettingsStore.getInstance().setLat(lat);
        SettingsStore.getInstance().setLng(lng);
        // The distance is kept as text such as "1km", the same form the filter screen saves in
        // filterIsSavedAndTheFeedReloadsWithIt.
        SettingsStore.getInstance().setXuanDistance(distance);
    }

    /**
     * Returns the first child fragment of the discover feed whose view text contains the content.
     * Fragments without a view are skipped, and no match ends the test with an AssertionError. The
     * cast assumes the match is a CardFragment.
     */
    private static CardFragment card(String content) {
        for (Fragment f : RefreshPageFragment.instance.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && App.text(f.getView()).contains(content)) return (CardFragment) f;
        }
        throw new AssertionError("no card shows " + content);
    }

    @Test
    public void discoverCardShowsANearbyPostTakesALikeAndOpensThePost() {
        // The post is made by another user's session, so the like below comes from a different
        // account than the author's.
        String id = FeedSetup.as("13911000001").post("附近的一帖", "1", 31.001, 115.0, "");
        // The device stands 0.001° of latitude south of the post, about 0.001 × 111 km ≈ 111 m,
        // which the card is expected to show as "111m".
        standAt(31.0, 115.0, "1km");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.settle(800);
        CardFragment card = card("附近的一帖");
        assertTrue(App.text(card.getView()).contains("用户"));
        assertTrue(App.text(card.getView()).contains("111m"));

        // The like needs a signed-in user in the app itself, separate from the FeedSetup session
        // that wrote the post.
        App.login(main, "13911000002");
        card.getView().findViewById(R.id.prise_linear).performClick();
        App.settle(600);
        assertEquals("1", ((TextView) card.getView().findViewById(R.id.prise_img)).getText().toString());
        // The server's praise count is read through a fresh session of the author, to show the
        // like reached the server and not only the label.
        assertEquals("1", FeedSetup.as("13911000001").call("threadDetail", "thread_id", id).get("praise_num").getAsString());

        card.cardView.performClick();
        Activity detail = App.next(main);
        assertTrue(detail instanceof ArticalDetailActivity);
        App.settle(800);
        assertTrue(App.text(detail).contains("附近的一帖"));
    }

    @Test
    public void filterIsSavedAndTheFeedReloadsWithIt() {
        FeedSetup other = FeedSetup.as("13911000003");
        // 0.002° north is about 222 m away, and 0.036° north about 4 km, so both lie inside 10km
        // but only the first lies inside 1km.
        other.post("近处的帖子", "1", 32.002, 116.0, "");
        other.post("四公里外的帖子", "1", 32.036, 116.0, "");
        standAt(32.0, 116.0, "10km");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.settle(800);
        assertTrue(App.text(main).contains("四公里外的帖子"));

        main.findViewById(R.id.bt_left_back).performClick();
        Activity filter = App.next(main);
        assertTrue(filter instanceof SaiXuanActivity);
        RangeSeekbar distance = (RangeSeekbar) filter.findViewById(R.id.at_dragView_distance);
        // A press and release at x = 0 puts the distance bar at its lowest end, which the asserts
        // below expect to be saved as "1km".
        distance.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        distance.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10, 0));
        filter.findViewById(R.id.radio2).performClick();
        filter.findViewById(R.id.bt_right_to).performClick();
        assertTrue(filter.isFinishing());
        assertEquals("1km", SettingsStore.getInstance().getXuanDistance());
        assertEquals("0", SettingsStore.getInstance().getXuanSex());

        App.settle(800);
        assertTrue(App.text(main).contains("近处的帖子"));
        assertFalse(App.text(main).contains("四公里外的帖子"));
        // The age bar was never touched, and its saved range is expected to be the full "15-50+".
        assertEquals("15-50+", SettingsStore.getInstance().getXuanAge());

        // opened again, the age bar keeps its open upper end "50+" while the lower end moves
        main.findViewById(R.id.bt_left_back).performClick();
        filter = App.next(main);
        RangeSeekbar age = (RangeSeekbar) filter.findViewById(R.id.at_dragView_age);
        // A touch at a quarter of the bar's width moves the lower age end off 15, while the open
        // upper end stays "50+".
        age.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, age.getWidth() / 4f, 10, 0));
        age.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, age.getWidth() / 4f, 10, 0));
        filter.findViewById(R.id.bt_right_to).performClick();
        String saved = SettingsStore.getInstance().getXuanAge();
        assertTrue(saved, saved.endsWith("-50+") && !saved.startsWith("15"));
    }

    @Test
    public void discoverLoadsTheNextPageNearTheEndAndStopsAtTheLastCard() {
        FeedSetup other = FeedSetup.as("13911000004");
        // Twelve posts at one spot; the first page is expected to hold 10 of them, newest first.
        for (int i = 1; i <= 12; i++) other.post("第" + i + "张", "1", 33.001, 117.0, "");
        standAt(33.0, 117.0, "1km");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.settle(800);
        assertEquals(10, RefreshPageFragment.instance.articles.size());
        // each card's player carries the card's own number
        assertEquals(1, card("第12张").videoPlayer.getPlayPosition());
        assertEquals(2, card("第11张").videoPlayer.getPlayPosition());

        // Five taps on the button move toward the end of the first page, and the test expects the
        // last two posts to be appended as page 2, the oldest at index 11.
        for (int i = 0; i < 5; i++) main.findViewById(R.id.button).performClick();
        App.settle(800);
        assertEquals(12, RefreshPageFragment.instance.articles.size());
        assertEquals("第1张", RefreshPageFragment.instance.articles.get(11).getContent());

        // Past the end: page 3 is empty and the pager stays on the last card.
        for (int i = 0; i < 8; i++) main.findViewById(R.id.button).performClick();
        App.settle(800);
        assertEquals(12, RefreshPageFragment.instance.articles.size());
        assertTrue(App.text(card("第1张").getView()).contains("第1张"));

        // A view made again starts over from page 1, a card for each article.
        Fragment feed = RefreshPageFragment.instance;
        // Detaching and attaching with commitNow destroys the fragment's view and builds it again
        // at once, so the reload can be checked without recreating the activity.
        main.getSupportFragmentManager().beginTransaction().detach(feed).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(feed).commitNow();
        App.settle(800);
        assertEquals(10, RefreshPageFragment.instance.articles.size());
        assertEquals(10, ((ViewPager) feed.getView().findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /**
     * Calls the layout's refresh listener straight away, as a finished pull gesture would, with no
     * touch events. The listener sits in the private field mListener, so reflection is needed; if
     * the field is missing, getDeclaredField throws NoSuchFieldException.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void newsFeedShowsPostsRefreshesNewOnTopAndOpensAnItem() throws Exception {
        FeedSetup other = FeedSetup.as("13911000005");
        other.post("新闻甲", "1", 0, 0, "");
        // This post has type "2" and an image address; after the later refresh it sits at position
        // 2, and clicking that row is expected to open PictureDetailActivity.
        other.post("新闻乙", "2", 0, 0, "http://127.0.0.1:1/p.jpg");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_news).performClick();
        App.settle(800);
        RecyclerView list = (RecyclerView) RecommendFragment.instance.getView().findViewById(R.id.list_item);
        assertEquals("新闻乙", RecommendFragment.instance.newsList.get(0).getTitle());
        assertEquals("新闻甲", RecommendFragment.instance.newsList.get(1).getTitle());
        assertTrue(App.text(list).contains("新闻乙"));
        // The top row is expected to keep its video player hidden (GONE).
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.video_item_player).getVisibility());

        other.post("新闻丙", "1", 0, 0, "");
        other.post("新闻丁", "1", 0, 0, "");
        pull((SwipeRefreshLayout) RecommendFragment.instance.getView().findViewById(R.id.swipeRefresh));
        App.settle(800);
        // After the pull the two newer posts are expected above the older ones, newest at index 0.
        assertEquals("新闻丁", RecommendFragment.instance.newsList.get(0).getTitle());
        assertEquals("新闻丙", RecommendFragment.instance.newsList.get(1).getTitle());
        assertEquals("新闻乙", RecommendFragment.instance.newsList.get(2).getTitle());

        list.getLayoutManager().findViewByPosition(0).performClick();
        Activity article = App.next(main);
        assertTrue(article instanceof ArticalDetailActivity);
        App.settle(800);
        assertTrue(App.text(article).contains("新闻丁"));

        // Position 2 may lie below the screen, and findViewByPosition returns null for rows not
        // laid out, so the list scrolls there first.
        list.scrollToPosition(2);
        App.settle(100);
        list.getLayoutManager().findViewByPosition(2).performClick();
        Activity picture = App.next(main);
        assertTrue(picture instanceof PictureDetailActivity);
    }
}
