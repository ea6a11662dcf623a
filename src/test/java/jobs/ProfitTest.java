/*
 * A single Robolectric test walks the earnings screen, reached from the mine tab through
 * PointsTest.mine, and checks three things. The credit dial must paint pixels. The statistics
 * screen must show its empty state. The ad picture grid must add, delete and limit pictures. That
 * grid lists the picked pictures and then one add cell, so its count is pictures plus one. Each
 * picture takes about a second to compress, so waits are sized by the number of pictures.
 */
package jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.bds.gzs.app.R;
import com.example.wls.demo.ADSettingActivity;
import com.example.wls.demo.StatisticsActivity;

import imagelib.SelectPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import testutil.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My earnings: the credit dial, statistics and the ad pictures (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class ProfitTest {

    @Test
    public void earningsShowTheDialAndLeadToStatisticsAndAdPictures() throws Exception {
        FragmentActivity main = PointsTest.mine("13900150101");
        main.findViewById(R.id.setting_btn_profit).performClick();
        Activity profit = App.next(main);

        // the dial paints its model
        View panel = profit.findViewById(R.id.panel);
        // The dial gets an exact 480 px width and an unspecified height, then is laid out at its
        // measured size so draw has a non-empty area.
        panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(drawn));
        // Every second pixel is sampled in both directions. A pixel counts as painted when it is
        // not 0, the fully transparent value a new ARGB_8888 bitmap starts with.
        int painted = 0;
        for (int x = 0; x < drawn.getWidth(); x += 2)
            for (int y = 0; y < drawn.getHeight(); y += 2) if (drawn.getPixel(x, y) != 0) painted++;
        assertTrue(painted > 100);

        profit.findViewById(R.id.statistics_linear).performClick();
        StatisticsActivity statistics = (StatisticsActivity) App.next(profit);
        // With no data, the loading layout is hidden and content_null is shown.
        assertEquals(View.GONE, statistics.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.content_null).getVisibility());

        profit.findViewById(R.id.ad_setting).performClick();
        ADSettingActivity ads = (ADSettingActivity) App.next(profit);
        GridView grid = (GridView) ads.findViewById(R.id.gridview);
        // With no pictures, position 0 is the add cell.
        grid.performItemClick(null, 0, 0); // the add cell opens the picture picker
        Intent pick = shadowOf(ads).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for at most 10 pictures.
        assertEquals(10, pick.getIntExtra("intent_max_num", 0));

        ArrayList<String> picked = new ArrayList<>();
        picked.add(PointsTest.picture("ad1").getPath());
        picked.add(PointsTest.picture("ad2").getPath());
        shadowOf(ads).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", picked));
        App.settle(2600); // compressing, a second a picture
        // Three cells means two pictures and the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        // Position 0 is now ad1. Confirming the dialog deletes it, which leaves ad2 first.
        grid.performItemClick(null, 0, 0); // tap a picture: delete it
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(100);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(picked.get(1), grid.getAdapter().getItem(0));

        // With one picture left, position 1 is the add cell.
        grid.performItemClick(null, 1, 1);
        ArrayList<String> more = new ArrayList<>();
        more.add(PointsTest.picture("ad3").getPath());
        more.add(PointsTest.picture("ad4").getPath());
        shadowOf(ads).receiveResult(shadowOf(ads).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", more));
        // No settle runs before this tap, so position 2 is ad4 while it is still compressing.
        // Deleting it must keep it from reappearing once compression ends.
        grid.performItemClick(null, 2, 2); // ad4, still being compressed: delete it
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(2600);
        // Three cells means ad2, ad3 and the add cell.
        assertEquals(3, grid.getAdapter().getCount());
    }
}
