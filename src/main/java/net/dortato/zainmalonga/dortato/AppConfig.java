/*
 * Fixed app settings: the app name, a debug flag, sync intervals, date and time patterns, and
 * named map zoom levels.
 */
package net.dortato.zainmalonga.dortato;

public class AppConfig {

    public final static String APP_NAME = "eBiz 242";
    public final static boolean IS_DEBUG_MODE = false;
    /**
     * 1000 * 60 * 1 = 60,000 ms.
     */
    public final static int GPS_COORDINATES_SYNC_INTERVAL_INTERVAL_MILLISECONDS = 1000  * 60 * 1 ; //1 minute
    public final static int GPS_COORDINATES_MIN_DISTANCE_BEFORE_UPDATE_IN_METERS = 0 ;
    /**
     * Computed in int arithmetic, then widened to long: 1000 * 60 * 60 * 3 = 10,800,000 ms, which
     * is three hours and fits in an int.
     */
    public final static long MESSAGES_SYNC_INTERVAL_MILLISECONDS = 1000 * 60 * 60 * 3;
    public final static long OFFLINE_DATA_SYNC_INTERVAL_MILLISECONDS = 1000 * 60 * 60 * 2;

    public final static String APP_DATE_FORMAT = "yyyy-MM-dd";
    public final static String APP_TIME_FORMAT = "HH:mm";
    public final static String APP_MONTH_YEAR_FORMAT = "MM yyyy";
    /**
     * Joins to "yyyy-MM-dd HH:mm:ss".
     */
    public final static String APP_DATETIME_FORMAT = APP_DATE_FORMAT + " " + APP_TIME_FORMAT + ":ss";

    public final static float MAP_ZOOM_LEVEL_WORLD = 1f;
    public final static float MAP_ZOOM_LEVEL_CONTINENT = 5f;
    public final static float MAP_ZOOM_LEVEL_COUNTRY = 10f;
    public final static float MAP_ZOOM_LEVEL_CITY = 13f;
    public final static float MAP_ZOOM_LEVEL_STREETS = 15f;
    public final static float MAP_ZOOM_LEVEL_BUILDIND = 20f;


}
