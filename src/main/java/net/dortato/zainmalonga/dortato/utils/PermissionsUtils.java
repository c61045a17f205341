/*
 * Checks and requests Android runtime permissions in two fixed pairs: file system access (read and
 * write external storage) and location (fine and coarse). The two check methods share
 * hasPermissions, which requires every permission in a pair. The two request methods tag each
 * request with its own code, so the activity's result callback can tell which pair was answered.
 */
package net.dortato.zainmalonga.dortato.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests the permissions that MainActivity needs; the request codes are the ones
 * that its onRequestPermissionsResult handles.
 */
public class PermissionsUtils {
    /**
     * The two codes differ, so a result carrying 38311 can only belong to the file system request
     * and 54321 only to the location request.
     */
    public static final int FILE_SYSTEM_PERMISSIONS_REQUEST_CODE = 38311;
    public static final int LOCATION_SERVICES_PERMISSIONS_REQUEST_CODE = 54321;

    private static final String[] FILE_SYSTEM_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] LOCATION_SERVICES_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static boolean appHasFileSystemPermissions(Activity activity) {
        return hasPermissions(activity, FILE_SYSTEM_PERMISSIONS);
    }

    public static boolean appHasLocationServicesPermissions(Activity activity) {
        return hasPermissions(activity, LOCATION_SERVICES_PERMISSIONS);
    }

    /**
     * The request is asynchronous: the answer comes later through the activity's
     * onRequestPermissionsResult with FILE_SYSTEM_PERMISSIONS_REQUEST_CODE, not as a return value.
     */
    public static void requestFileSystemPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, FILE_SYSTEM_PERMISSIONS, FILE_SYSTEM_PERMISSIONS_REQUEST_CODE);
    }

    public static void requestLocationServicesPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, LOCATION_SERVICES_PERMISSIONS, LOCATION_SERVICES_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Returns false at the first permission not granted, so a pair with only read storage granted
     * fails on write storage; an empty array would return true.
     */
    private static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
