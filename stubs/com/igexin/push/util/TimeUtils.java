// Stand-in for the push SDK's TimeUtils (Getui internals): the quiet-hours check and whether polling
// may run (only with an alias bound: there is nobody to poll for otherwise).
package com.igexin.push.util;

import com.igexin.push.config.ConfigConstants;
import com.igexin.push.core.PushServiceManager;

import java.util.Calendar;

public class TimeUtils {
    public static boolean isRestrictedTime(long timeMillis) {
        if (ConfigConstants.silentHours <= 0) return false;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        int since = (c.get(Calendar.HOUR_OF_DAY) - ConfigConstants.silentStartHour + 24) % 24;
        return since < ConfigConstants.silentHours;
    }

    public static boolean isPollingAllowed() {
        return PushServiceManager.getInstance().getAlias() != null;
    }
}
