/*
 * Draws the credit dial from whatever SesameModel setDataModel last stored, and draws nothing
 * until one is set. onDraw sizes the dial from the view, then draws the thin outer arc, one inner
 * band per item with its label, a marker dot at the user's score, and the stacked centre texts.
 * angleOf maps band edges and the score alike onto the same 210-degree sweep, so the bands and the
 * marker line up. The three paints are reused for every step, so each step sets the colour, size
 * and stroke it needs before drawing.
 */
package panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * A credit dial: an arc from totalMin to totalMax split into the model's bands (each named under
 * its part of the arc), a marker at the user's score, and in the middle the first text, the
 * score, the assessment and the update text; the top text sits above the dial.
 */
public class SesameCreditPanel extends View {
    /**
     * Canvas angles are in degrees, clockwise from the positive x axis, so the sweep runs from
     * just below the left side, over the top, to 15 degrees below the right side (165 + 210 =
     * 375).
     */
    private static final float START_ANGLE = 165f;
    private static final float SWEEP_ANGLE = 210f;

    private SesameModel model;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public SesameCreditPanel(Context context) {
        this(context, null);
    }

    public SesameCreditPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setColor(Color.WHITE);
    }

    public void setDataModel(SesameModel model) {
        this.model = model;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height follows width at 85 percent, e.g. 400 px wide asks for 340 px, which the parent's
        // height spec can still cap or override.
        setMeasuredDimension(width, resolveSize((int) (width * 0.85f), heightMeasureSpec));
    }

    /**
     * The angle of a score on the arc; scores outside the range sit at its ends.
     */
    private float angleOf(int value) {
        int min = model.getTotalMin();
        int max = model.getTotalMax();
        // An empty or inverted range would divide by zero or reverse the sweep, so every value is
        // put at the start instead.
        if (max <= min) {
            return START_ANGLE;
        }
        // Example: range 350 to 950 and score 650 give fraction 0.5 and angle 165 + 105 = 270, the
        // top of the dial; a score of 1000 clamps to 1 and sits at 375.
        float fraction = Math.max(0f, Math.min(1f, (value - min) / (float) (max - min)));
        return START_ANGLE + SWEEP_ANGLE * fraction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model == null) {
            return;
        }
        float width = getWidth();
        float cx = width / 2f;
        float topTextHeight = sp(14) + dp(16);
        // Takes the smaller of the radius the width allows (30 dp side margin) and the one the
        // height below the top text allows (10 dp margin), so the dial fits both ways; a view too
        // small for these margins gets no dial.
        float radius = Math.min(width / 2f - dp(30), (getHeight() - topTextHeight) / 2f - dp(10));
        if (radius <= 0) {
            return;
        }
        float cy = topTextHeight + dp(10) + radius;

        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(false);
        if (model.getTopText() != null) {
            textPaint.setTextSize(sp(14));
            canvas.drawText(model.getTopText(), cx, dp(8) + sp(14), textPaint);
        }

        // outer thin arc and the inner band arc
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(dp(2));
        arcPaint.setColor(Color.argb(120, 255, 255, 255));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);

        // The 10 dp band stroke centred 14 dp inside the outer 2 dp stroke leaves a gap between
        // the two rings.
        float bandRadius = radius - dp(14);
        arcRect.set(cx - bandRadius, cy - bandRadius, cx + bandRadius, cy + bandRadius);
        arcPaint.setStrokeWidth(dp(10));
        List<SesameItemModel> items = model.getSesameItemModels();
        textPaint.setTextSize(sp(10));
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SesameItemModel item = items.get(i);
                float from = angleOf(item.getMin());
                float to = angleOf(item.getMax());
                arcPaint.setColor(Color.argb(80 + 30 * (i % 2), 255, 255, 255));
                // One degree is trimmed from each band as a gap to the next; a band narrower than
                // a degree, or with max below min, gets a zero sweep instead of running backwards.
                canvas.drawArc(arcRect, from, Math.max(0f, to - from - 1f), false, arcPaint);
                if (item.getArea() != null) {
                    double middle = Math.toRadians((from + to) / 2);
                    // Labels sit 20 dp inside the band at its middle angle; adding a third of the
                    // text size to y moves the baseline down so the text sits roughly centred on
                    // that point.
                    float labelRadius = bandRadius - dp(20);
                    float x = cx + (float) (labelRadius * Math.cos(middle));
                    float y = cy + (float) (labelRadius * Math.sin(middle)) + sp(10) / 3;
                    textPaint.setColor(Color.argb(200, 255, 255, 255));
                    canvas.drawText(item.getArea(), x, y, textPaint);
                }
            }
        }
        // marker on the outer arc at the user's score
        double angle = Math.toRadians(angleOf(model.getUserTotal()));
        // Uses the outer radius, so the marker rides on the thin arc rather than on the bands.
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                dp(5), dotPaint);

        // texts in the middle
        textPaint.setColor(Color.WHITE);
        // Centre texts stack downward from 35 percent of the radius above the centre; the score
        // always advances y by 48 sp, while a null assessment skips its 28 sp step, so the last
        // line moves up.
        float y = cy - radius * 0.35f;
        if (model.getFirstText() != null) {
            textPaint.setTextSize(sp(12));
            canvas.drawText(model.getFirstText(), cx, y, textPaint);
        }
        textPaint.setTextSize(sp(44));
        textPaint.setFakeBoldText(true);
        y += sp(48);
        canvas.drawText(String.valueOf(model.getUserTotal()), cx, y, textPaint);
        textPaint.setFakeBoldText(false);
        if (model.getAssess() != null) {
            textPaint.setTextSize(sp(18));
            y += sp(28);
            canvas.drawText(model.getAssess(), cx, y, textPaint);
        }
        if (model.getFourText() != null) {
            textPaint.setTextSize(sp(11));
            textPaint.setColor(Color.argb(200, 255, 255, 255));
            y += sp(22);
            canvas.drawText(model.getFourText(), cx, y, textPaint);
        }
    }
}
