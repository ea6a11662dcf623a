package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bds.gzs.app.R;
import com.example.wls.demo.GuideActivity;
import com.example.wls.demo.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import apistub.ApiServer;

import static testutil.App.next;
import static testutil.App.settle;
import static testutil.App.text;

/**
 * The README's start command: starts the API stand-in on this machine and the app under Robolectric
 * as Android would (AppContext, the launcher WelcomeActivity, GuideActivity on a first run, then
 * MainActivity and each of its tabs), printing the text of each screen and saving a PNG of it under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        ApiServer.start();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1000);
        show("1-welcome", welcome);
        // The welcome screen asks for its next activity only after time has passed; App.next
        // throws an AssertionError naming the class if nothing was started by then.
        settle(3500);
        Activity guide = next(welcome);
        show("2-guide", guide);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpage);
        // Passing false jumps to the third page without a scroll animation. Index 2 is also the
        // page whose close button is clicked below.
        pager.setCurrentItem(2, false);
        settle(300);
        show("3-guide-last", guide);
        ((GuideActivity) guide).guideViews.get(2).findViewById(R.id.btn_close_guide).performClick();
        Activity main = next(guide);
        settle(1500);
        String[] names = {"discover", "news", "channels", "notices", "me"};
        int[] tabs = {R.id.tab_discover, R.id.tab_news, R.id.tab_channel, R.id.tab_info, R.id.tab_mine};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle(1500);
            // The picture numbers continue after the three guide shots, so for example i = 0 gives
            // "4-main-discover".
            show((4 + i) + "-main-" + names[i], main);
        }
        ApiServer.stop();
    }

    static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + text(activity));
        int w = 720, h = 1280;
        // EXACTLY specs force the decor view to 720 x 1280 whatever display Robolectric reports.
        // The layout at the origin then lets the draw call fill the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
