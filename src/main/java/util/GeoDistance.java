package util;

/**
 * Distance on the earth's surface between two points given in degrees, as a short text: metres
 * below one kilometre ("850m"), kilometres with one decimal above ("3.2km").
 */
public class GeoDistance {
    private static final double EARTH_RADIUS = 6378137.0;

    public static String formatDistance(double lat1, double lng1, double lat2, double lng2) {
        double metres = distance(lat1, lng1, lat2, lng2);
        if (metres < 1000) {
            return (int) Math.round(metres) + "m";
        }
        return String.format(java.util.Locale.US, "%.1fkm", metres / 1000);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
