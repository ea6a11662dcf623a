/*
 * A round button with a fixed size of 56 dp. A state list background swaps in a darker circle
 * while pressed, and the icon is fitted inside a quarter-size padding. onMeasure ignores the
 * parent's constraints.
 */
package custem.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * A round action button with an icon in its middle.
 */
public class FloatingActionButton extends ImageButton {
    private static final int NORMAL_COLOR = Color.parseColor("#3F9FE0");
    private static final int PRESSED_COLOR = Color.parseColor("#2D7DB5");

    /**
     * The side length in pixels, fixed at construction; onMeasure reports it for both width and
     * height.
     */
    private final int size;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, circle(PRESSED_COLOR));
        // The empty state set matches every state, so it must come after the pressed entry,
        // because StateListDrawable uses the first entry that matches.
        background.addState(new int[]{}, circle(NORMAL_COLOR));
        setBackgroundDrawable(background);
        setScaleType(ScaleType.CENTER_INSIDE);
        // A quarter of the side on each edge leaves half the width for the icon; at 56 dp that is
        // 14 dp of padding and a 28 dp icon area.
        int padding = size / 4;
        setPadding(padding, padding, padding, padding);
    }

    private static ShapeDrawable circle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so XML layout sizes have no effect on this button.
        setMeasuredDimension(size, size);
    }
}
