/*
 * Implements ViewPager.PageTransformer so that each frame runs three hooks in a fixed order: reset
 * to a baseline, the subclass transform, then optional extras. Subclasses can change the fade and
 * parallax behaviour by overriding the two boolean hooks.
 */
package transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页转换器基类
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Reset comes first so that values a subclass set in an earlier frame never carry into
        // this one.
        resetView(page, position);
        transformView(page, position);
        applyExtra(page, position);
    }

    /**
     * 是否支持透明渐变
     */
    protected boolean isFadeEnabled() {
        return true;
    }

    /**
     * 是否支持视差
     */
    protected boolean isParallaxEnabled() {
        return false;
    }

    /**
     * 重置View的一些属性值
     * @param page  当前View
     * @param position 当前的位置
     */
    protected void resetView(View page, float position) {
        final float width = page.getWidth();
        final float height = page.getHeight();

        // 基线
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setRotation(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setPivotX(0f);
        page.setPivotY(0);
        page.setTranslationX(0f);
        // With parallax off, which is the default, a 400-pixel-tall page at position 0.5 gets
        // translationY -200.
        page.setTranslationY(isParallaxEnabled() ? 0 : -height * position);

        // 启用渐变时，位置在 (-1, 1) 之外的页面完全透明
        if (isFadeEnabled()) {
            // Positions -1 and 1 give alpha 0, while 0.3 gives 1. A NaN position fails both
            // comparisons and also gives 1.
            page.setAlpha(!(position <= -1f) && !(position >= 1f) ? 1f: 0f);
        } else {
            page.setAlpha(1f);
        }
    }

    /**
     * 应用除去重置和转换，从而方便的按实际的使用情况添加各自特有的其他效果。
     * @param page  当前View
     * @param position 当前的位置
     */
    protected void applyExtra(View page, float position) {

    }

    /**
     * 覆写该方法处理卡片式的效果
     * @param page 当前View
     * @param position 当前的位置
     */
    protected abstract void transformView(View page, float position);

    /**
     * 若value1不小于value2（或value1为NaN）返回value1，否则返回value2
     *
     * @param value1 比较值
     * @param value2 比较值
     */
    protected static final float min(float value1, float value2) {
        // Returns the larger argument: min(2, 5) and min(5, 2) both yield 5, and a NaN first
        // argument is returned unchanged.
        return !(value1 < value2) ? value1 : value2;
    }
}
