package util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp to pixels as a float, for the page transformers' offsets.
 */
public class DensityUtils2 {

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
