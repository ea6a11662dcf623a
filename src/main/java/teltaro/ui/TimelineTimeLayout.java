/*
 * Positions a time balloon along a progress bar as recording time grows, and forwards times, pause
 * marks and delete highlighting to the TimeProgress child. setChild must run before any other call
 * because every method dereferences the two children. updateTime(0) hides the text, and reset uses
 * it to clear both children.
 */
package teltaro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bds.gzs.app.R;

public class TimelineTimeLayout extends RelativeLayout {
    TextView timeText;
    TimeProgress progressBar;
    /**
     * Maximum time, used as the denominator when converting a time to a fraction of the width.
     */
    long maxTime = 0;
    long minTime = 0;

    public TimelineTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimelineTimeLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TimelineTimeLayout(Context context) {
        this(context, null);
    }

    /**
     * The text starts invisible and appears only on the first nonzero updateTime.
     */
    public void setChild(TextView left, TimeProgress right){
        timeText = left;
        timeText.setVisibility(View.INVISIBLE);

        progressBar = right;
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setTime(long minTime, long maxTime) {
        this.minTime = minTime;
        this.maxTime = maxTime;
        progressBar.setTime(minTime,maxTime);
    }

    public void startProgress() {
        progressBar.startProgress();
    }
    public void stopProgress() {
        progressBar.stopProgress();
    }

    public void updateTime(long time){
        if (time == 0){
            timeText.setVisibility(View.GONE);
        }else {
            timeText.setVisibility(View.VISIBLE);
            // The fraction of maxTime places the balloon, e.g. 30000 of 60000 puts it at half the
            // width.
            setProgress((float)(time) / maxTime);
            // Milliseconds are shown as seconds, e.g. 2500 becomes 2.5 in the format string.
            String txt = getResources().getString(R.string.teltaro_recorder_timeline_time_format, (float) (time)/1000);
            timeText.setText(txt);
            if(progressBar != null){
                progressBar.updateTime(time);
            }
        }
    }

    public void setPause(long time){
        progressBar.setPause(time);
    }

    public void reset(){
        updateTime(0);
        progressBar.reset();
    }

    /**
     * If the balloon fits to the right of the point, it sits there with a left tip; otherwise it
     * ends at the point with a right tip. Example: width 1000 and balloon 120 give x 500 at 0.5,
     * but at 0.95, 950 + 120 is not below 1000, so x is 830.
     */
    public void setProgress(float progress){
        int width = getWidth();
        float tx = width * progress;

        int balloonWidth = timeText.getWidth();
        if( tx + balloonWidth < width ) {
            timeText.setBackgroundResource(R.drawable.recorder_teltaro_time_balloon_tip_bg_left);
            timeText.setX(tx);
        }   else {
            timeText.setBackgroundResource(R.drawable.recorder_teltaro_time_balloon_tip_bg_right);
            timeText.setX(tx - balloonWidth);
        }
    }
}
