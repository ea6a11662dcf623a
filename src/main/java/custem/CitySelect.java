/*
 * Draws the 26 letters A to Z evenly spaced down the view's padded height and turns touches into
 * letter picks. onTouchEvent maps the touch's y to a row index, stores it in selected, tells the
 * listener and redraws, and onDraw colors and bolds the row in selected. While a finger is down
 * the bar gets a faint gray background, and lifting or cancelling clears both the background and
 * the selection.
 */
package custem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar beside the city list: touching or sliding over a letter reports it.
 */
public class CitySelect extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener listener;
    /**
     * -1 means no letter is highlighted; it is the only value outside 0..25 ever stored here.
     */
    private int selected = -1;

    public interface OnSelectListener {
        void onSelect(int position, String letter);
    }

    public CitySelect(Context context) {
        this(context, null);
    }

    public CitySelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each row is the padded height split into 26 equal parts; for example, 520 px with no
        // padding gives 20 px rows.
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? Color.parseColor("#3F9FE0") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == selected);
            // Centers the glyph in its row: ascent is negative, so subtracting half of descent
            // plus ascent moves the baseline down by half the text height.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        // A zero or negative row height gives -1, so nothing is picked. With 20 px rows and no
        // padding, y = 65 gives 3, which is "D". A touch past the bottom gives 26 or more and is
        // ignored below.
        int index = itemHeight <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / itemHeight);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#22000000"));
                // Fires only when the finger enters a different row, so sliding within one letter
                // reports it once.
                if (index != selected && index >= 0 && index < LETTERS.length) {
                    selected = index;
                    if (listener != null) {
                        listener.onSelect(index, LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true keeps the later MOVE and UP events of this gesture coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                selected = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
