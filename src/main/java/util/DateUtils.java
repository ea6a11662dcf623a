package util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the API's timestamps (seconds since the epoch) for display.
 */
public class DateUtils {

    public static String formatTimestamp(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
