/*
 * Draws a track with one label under each evenly spaced stop, a highlighted stretch up to the
 * right cursor and round knobs, and lets the user drag the cursors between stops. Labels come from
 * android:entries; the right cursor starts on the last label and the left on the first. On
 * touch-down the nearer cursor is stored in dragging. Each event then snaps x to the nearest stop
 * through indexAt, and moveCursor keeps left from passing right, redraws and reports the change.
 * xOf and indexAt use the view's width, so positions are only meaningful after layout.
 */
package custem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over a row of labels (given by android:entries) with a right cursor and, when two-way,
 * a left cursor. Cursors stop on labels; each move reports the label's index and text.
 */
public class RangeSeekbar extends View {
    /**
     * Says which cursor the current gesture moves; it is NONE between gestures, and then
     * moveCursor does nothing.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private CharSequence[] marks = new CharSequence[0];
    private boolean twoWay = true;
    /**
     * In two-way mode, setLeftSelection, setRightSelection and moveCursor keep leftIndex at or
     * below rightIndex.
     */
    private int leftIndex = 0;
    private int rightIndex = 0;
    private int dragging = NONE;
    private OnCursorChangeListener listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These sizes are fixed in pixels at construction. cursorRadius also insets both ends of the
     * track, so a knob at the first or last stop stays inside the padding.
     */
    private final float cursorRadius;
    private final float lineWidth;
    private final float gap;

    private final int normalColor = Color.parseColor("#DDDDDD");
    private final int selectedColor = Color.parseColor("#3F9FE0");
    private final int textColor = Color.parseColor("#666666");

    public interface OnCursorChangeListener {
        void onLeftCursorChanged(int select_index, String message);

        void onRightCursorChanged(int select_index, String message);
    }

    public RangeSeekbar(Context context) {
        this(context, null);
    }

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            CharSequence[] entries = a.getTextArray(0);
            a.recycle();
            if (entries != null) {
                marks = entries;
            }
        }
        // With no entries this stays 0, so indexes never go negative; with five labels the right
        // cursor starts on index 4.
        rightIndex = Math.max(0, marks.length - 1);
        cursorRadius = dp(10);
        lineWidth = dp(3);
        gap = dp(8);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * One-way bars show only the right cursor; the left one stays where it was put.
     */
    public void setTwoWay(boolean twoWay) {
        this.twoWay = twoWay;
        invalidate();
    }

    public void setLeftSelection(int index) {
        if (index < 0 || index >= marks.length) {
            return;
        }
        leftIndex = index;
        if (rightIndex < leftIndex) {
            rightIndex = leftIndex;
        }
        invalidate();
    }

    public void setRightSelection(int index) {
        if (index < 0 || index >= marks.length) {
            return;
        }
        rightIndex = index;
        if (twoWay && leftIndex > rightIndex) {
            leftIndex = rightIndex;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The wanted height is a knob's diameter, a gap, one line of text and a bottom gap, plus
        // vertical padding. resolveSize lets an exact or smaller parent size win.
        int wanted = (int) (getPaddingTop() + getPaddingBottom() + cursorRadius * 2 + gap
                + (fm.descent - fm.ascent) + gap);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    private float lineStart() {
        return getPaddingLeft() + cursorRadius;
    }

    private float lineEnd() {
        return getWidth() - getPaddingRight() - cursorRadius;
    }

    private float xOf(int index) {
        if (marks.length <= 1) {
            return lineStart();
        }
        // Stops are evenly spaced from lineStart to lineEnd. For example, five labels over a 400
        // px track put index 2 at lineStart + 200. A single label sits at lineStart.
        return lineStart() + (lineEnd() - lineStart()) * index / (marks.length - 1);
    }

    private int indexAt(float x) {
        if (marks.length <= 1) {
            return 0;
        }
        float step = (lineEnd() - lineStart()) / (marks.length - 1);
        // Rounds to the nearest stop and clamps into range, so a touch past either end picks the
        // end label. With a 100 px step, lineStart + 149 gives 1 and lineStart + 151 gives 2.
        int index = Math.round((x - lineStart()) / step);
        return Math.max(0, Math.min(marks.length - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marks.length == 0) {
            return;
        }
        float cy = getPaddingTop() + cursorRadius;
        linePaint.setColor(normalColor);
        canvas.drawLine(lineStart(), cy, lineEnd(), cy, linePaint);
        // In one-way mode the highlight runs from the first stop to the right cursor, and
        // leftIndex is not used.
        int from = twoWay ? leftIndex : 0;
        linePaint.setColor(selectedColor);
        canvas.drawLine(xOf(from), cy, xOf(rightIndex), cy, linePaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting it puts the top of the labels one gap below the
        // knobs.
        float textY = cy + cursorRadius + gap - fm.ascent;
        for (int i = 0; i < marks.length; i++) {
            boolean chosen = i == rightIndex || (twoWay && i == leftIndex);
            textPaint.setColor(chosen ? selectedColor : textColor);
            canvas.drawText(marks[i].toString(), xOf(i), textY, textPaint);
        }

        // The left knob is drawn first, so when both cursors share a stop the right knob is on
        // top.
        if (twoWay) {
            drawCursor(canvas, xOf(leftIndex), cy);
        }
        drawCursor(canvas, xOf(rightIndex), cy);
    }

    private void drawCursor(Canvas canvas, float x, float cy) {
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, cursorRadius, cursorPaint);
        cursorPaint.setStyle(Paint.Style.STROKE);
        // The ring is centered 1 dp inside the radius with a 2 dp stroke, so it spans from radius
        // minus 2 dp out to the radius and stays within the white fill.
        cursorPaint.setStrokeWidth(dp(2));
        cursorPaint.setColor(selectedColor);
        canvas.drawCircle(x, cy, cursorRadius - dp(1), cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while the bar is empty or disabled leaves the touch for other views.
        if (marks.length == 0 || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // In two-way mode the cursor nearer the touch is dragged, and a tie goes to the
                // right one. The exception is when both share one stop and the touch is left of
                // it; then the left cursor is taken, so the pair can be pulled apart either way.
                if (twoWay && Math.abs(x - xOf(leftIndex)) < Math.abs(x - xOf(rightIndex))) {
                    dragging = LEFT;
                } else if (twoWay && leftIndex == rightIndex && x < xOf(leftIndex)) {
                    dragging = LEFT;
                } else {
                    dragging = RIGHT;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag over as a scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The touch-down itself moves the chosen cursor, so tapping a label jumps there.
                moveCursor(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveCursor(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift or cancel position is applied before dragging is cleared.
                moveCursor(x);
                dragging = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveCursor(float x) {
        int index = indexAt(x);
        if (dragging == LEFT) {
            // The left cursor never passes the right one. The right cursor is clamped only in
            // two-way mode, where the left one is shown.
            index = Math.min(index, rightIndex);
            if (index != leftIndex) {
                leftIndex = index;
                invalidate();
                // The listener hears only real index changes, after a redraw has been requested.
                if (listener != null) {
                    listener.onLeftCursorChanged(index, marks[index].toString());
                }
            }
        } else if (dragging == RIGHT) {
            if (twoWay) {
                index = Math.max(index, leftIndex);
            }
            if (index != rightIndex) {
                rightIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onRightCursorChanged(index, marks[index].toString());
                }
            }
        }
    }
}
