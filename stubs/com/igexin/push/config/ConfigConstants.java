// Stand-in for the push SDK's ConfigConstants (Getui internals): polling settings.
package com.igexin.push.config;

public class ConfigConstants {
    /** Time between polls while the long connection is down, in milliseconds. */
    public static long pollingInterval = 60 * 1000L;
    /** Daily quiet hours in which no poll is made: start hour and length in hours (0 = none). */
    public static int silentStartHour = 0;
    public static int silentHours = 0;
}
