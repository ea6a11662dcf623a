/*
 * Stacks pages into a card deck: pages at or left of position 0 stay flat and clickable, and pages
 * up to two positions to the right shrink and shift down by dp amounts converted to pixels.
 */
package transformer;

import android.content.Context;
import android.view.View;

import util.DensityUtils2;

/**
 * 自定义翻页转换器
 */
public class ZoomPageTransformer extends BasePageTransformer {
    private int maxShrinkDp = 20;   // 偏移量
    private int translationDp = 5;  // 叠加偏移量
    private Context context;

    public ZoomPageTransformer(Context context) {
        this.context = context;
    }

    /**
     * 带参数方法
     *
     * @param maxShrinkDp   偏移量
     * @param translationDp 叠加偏移量
     */
    public ZoomPageTransformer(Context context, int maxShrinkDp, int translationDp) {
        this.context = context;
        this.maxShrinkDp = maxShrinkDp;
        this.translationDp = translationDp;
    }

    @Override
    protected void transformView(View page, float position) {
        // Overrides the base reset's -height*position offset with 0 and makes this page the
        // clickable one.
        if (position <= 0f) {
            page.setAlpha(1);
            page.setTranslationY(0);
            page.setClickable(true);
        } else if (position <= 2f) {
            // For example, on a 1000 px wide page at position 1, if dp2px turns 20 dp into 40 px,
            // then scale is 0.96.
            float scale = (page.getWidth() - DensityUtils2.dp2px(context,
                    maxShrinkDp * position))
                    / page.getWidth();
            page.setAlpha(1);
            page.setClickable(false);
            page.setPivotX(page.getWidth() / 2f);
            page.setPivotY(page.getHeight() / 2f);
            page.setScaleX(scale);
            page.setScaleY(scale);

            // Scaling about the centre lifts the bottom edge by (1-scale)*h/2, and the first term
            // below moves the page back down by that amount. The y term repeats the base offset,
            // and translationDp*position adds the stacking gap.
            float y = -page.getHeight() * position;
            // 显示区域的偏移
            page.setTranslationY((1 - scale) * (page.getHeight() * 0.5f)
                    + y
                    + DensityUtils2.dp2px(context, translationDp) * position);
        }
    }
}
