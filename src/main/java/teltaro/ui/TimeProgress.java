package teltaro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording time bar: the recorded time as a share of the maximum, a mark at the minimum, a
 * mark at the end of each kept part, and, while started, the last part blinking as the one a
 * second delete tap removes.
 */
public class TimeProgress extends View {
    private static final long BLINK_MILLIS = 400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Long> pauses = new ArrayList<>();
    private long minTime;
    private long maxTime;
    private long time;
    private boolean selecting;
    private boolean blinkOn;

    public TimeProgress(Context context) {
        this(context, null);
    }

    public TimeProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            blinkOn = !blinkOn;
            invalidate();
            if (selecting) postDelayed(this, BLINK_MILLIS);
        }
    };

    public void setTime(long minTime, long maxTime) {
        this.minTime = minTime;
        this.maxTime = maxTime;
        invalidate();
    }

    /** Marks the last part as selected (it blinks) until stopProgress. */
    public void startProgress() {
        selecting = true;
        blinkOn = true;
        removeCallbacks(blink);
        postDelayed(blink, BLINK_MILLIS);
        invalidate();
    }

    public void stopProgress() {
        selecting = false;
        removeCallbacks(blink);
        invalidate();
    }

    /** The recorded time; part marks beyond it (deleted parts) are dropped. */
    public void updateTime(long time) {
        this.time = time;
        while (!pauses.isEmpty() && pauses.get(pauses.size() - 1) > time) pauses.remove(pauses.size() - 1);
        invalidate();
    }

    /** Marks the end of a part at time. */
    public void setPause(long time) {
        if (pauses.isEmpty() || pauses.get(pauses.size() - 1) < time) pauses.add(time);
        invalidate();
    }

    public void reset() {
        stopProgress();
        pauses.clear();
        time = 0;
        invalidate();
    }

    private float x(long t) {
        return maxTime <= 0 ? 0 : getWidth() * Math.min(1f, (float) t / maxTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), h, paint);
        paint.setColor(Color.rgb(0xff, 0xc1, 0x07));
        canvas.drawRect(0, 0, x(time), h, paint);
        if (selecting && blinkOn) {
            long from = 0;
            for (long p : pauses) if (p < time) from = p;
            paint.setColor(Color.RED);
            canvas.drawRect(x(from), 0, x(time), h, paint);
        }
        paint.setColor(Color.WHITE);
        for (long p : pauses) canvas.drawRect(x(p) - 2, 0, x(p), h, paint);
        if (minTime > 0) canvas.drawRect(x(minTime), 0, x(minTime) + 2, h, paint);
    }
}
