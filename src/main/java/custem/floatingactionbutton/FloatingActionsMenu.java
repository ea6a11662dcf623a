/*
 * A vertical LinearLayout that, once inflated, hides each child it was given, gives each a 12 dp
 * bottom margin, and appends a FloatingActionButton with a drawn "+" as its last child. Clicking
 * that button calls toggle. toggle shows or hides all the other children and turns the "+" 45
 * degrees while the menu is open. expanded records which state is shown, so changing child
 * visibility from elsewhere leaves it out of step.
 */
package custem.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of action buttons (its children) above a "+" button: the "+" shows or hides them.
 * The menu starts collapsed.
 */
public class FloatingActionsMenu extends LinearLayout {
    /**
     * Stays null until onFinishInflate runs, so expand, collapse and toggle need the menu to have
     * been inflated first.
     */
    private FloatingActionButton toggleButton;
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The cast relies on children inflated inside this layout carrying LinearLayout
            // params.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.bottomMargin = margin;
            // This runs before the "+" is added, so the loop never hides it.
            child.setVisibility(View.GONE);
        }
        toggleButton = new FloatingActionButton(getContext());
        toggleButton.setImageDrawable(new PlusDrawable());
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Added last, the "+" sits below the actions in the column.
        addView(toggleButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        setActionsVisibility(View.VISIBLE);
        // Turned 45 degrees, the "+" reads as an "x" while the menu is open.
        toggleButton.setRotation(45f);
        expanded = true;
    }

    public void collapse() {
        setActionsVisibility(View.GONE);
        toggleButton.setRotation(0f);
        expanded = false;
    }

    private void setActionsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Skips the toggle button so the "+" stays visible in both states.
            if (child != toggleButton) {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * A white "+" sized to its bounds.
     */
    private static class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlusDrawable() {
            paint.setColor(Color.WHITE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The stroke is an eighth of the width with a 2 px floor; at the 48 px intrinsic size
            // that gives 6 px.
            paint.setStrokeWidth(Math.max(2f, b.width() / 8f));
            // Both lines run edge to edge of the bounds, so the "+" fills whatever area it is
            // given.
            canvas.drawLine(b.left, b.exactCenterY(), b.right, b.exactCenterY(), paint);
            canvas.drawLine(b.exactCenterX(), b.top, b.exactCenterX(), b.bottom, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            // With CENTER_INSIDE, the 48 px size is shrunk only when the padded area is smaller;
            // it is never enlarged.
            return 48;
        }

        @Override
        public int getIntrinsicHeight() {
            return 48;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only the strokes are painted and the rest of the bounds stays see-through, hence
            // TRANSLUCENT.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
