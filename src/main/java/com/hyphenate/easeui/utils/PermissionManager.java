/*
 * Wraps runtime permission checks for several permission groups. Each set*Permission method checks
 * one permission from its group. If that one is granted it returns true; otherwise it asks the
 * activity to request the whole group and returns false at once. A false result therefore means a
 * request was started, not that it was refused, and the outcome arrives later in the activity's
 * permission callback. checkPermission is static and works differently: it asks PackageManager
 * about coarse location and falls back to whether the GPS provider is on.
 */
package com.hyphenate.easeui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

public class PermissionManager {

    /**
     * A public instance field holding 1; every request in this class passes it, so the callback
     * gets request code 1 whichever group was asked for.
     */
    public int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * The result reflects only READ_EXTERNAL_STORAGE; the write permission is requested alongside
     * it but never checked on its own.
     */
    public boolean setWritePermission(Context context) {
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        boolean permissionsBoolean = false;
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // context must be an Activity, because the cast throws ClassCastException for any
            // other Context, such as an application context.
            ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            permissionsBoolean = true;
        }
        return permissionsBoolean;
    }

    /**
     * Same pattern with a single permission: true only when CAMERA is already granted.
     */
    public boolean setCameraPermission(Context context) {
        String[] CAMERA = {
                Manifest.permission.CAMERA,
        };
        boolean permissionsBoolean = false;
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, CAMERA,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            permissionsBoolean = true;
        }
        return permissionsBoolean;
    }

    /**
     * Only fine location is checked, so a user who granted just coarse location still gets false
     * and a new request.
     */
    public boolean setLocationPermission(Context context) {
        String[] LOCATION = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        boolean permissionsBoolean = false;
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, LOCATION,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            permissionsBoolean = true;
        }
        return permissionsBoolean;
    }

    /**
     * READ_CALENDAR decides the result; both calendar permissions are requested together when it
     * is missing.
     */
    public boolean setCalendarPermission(Context context) {
        String[] CALENDAR = {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        };
        boolean permissionsBoolean = false;
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALENDAR);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, CALENDAR,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            permissionsBoolean = true;
        }
        return permissionsBoolean;
    }

    /**
     * READ_CONTACTS decides the result, even though GET_ACCOUNTS is also in the requested array.
     */
    public boolean setAccountsPermission(Context context) {
        String[] CONTACTS = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS
        };
        boolean permissionsBoolean = false;
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, CONTACTS,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            permissionsBoolean = true;
        }
        return permissionsBoolean;
    }


    /**
     * Single-permission check on RECORD_AUDIO; a false result starts a request for it.
     */
    public boolean setAudioPermission(Context context) {
        String[] AUDI = {
                Manifest.permission.RECORD_AUDIO
        };
        boolean permissionsBoolean = false;
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, AUDI,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            permissionsBoolean = true;
        }
        return permissionsBoolean;
    }

    /**
     * Only READ_PHONE_STATE is checked, while the whole array of call-related permissions is
     * requested if it is missing.
     */
    public boolean setPhonePermission(Context context) {
        String[] PHONE = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.USE_SIP,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_PHONE_STATE
        };
        boolean permissionsBoolean = false;
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, PHONE,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            permissionsBoolean = true;
        }
        return permissionsBoolean;
    }

    /**
     * Single-permission check on BODY_SENSORS, built the same way as the others.
     */
    public boolean setSensorsPermission(Context context) {
        String[] SENSORS = {
                Manifest.permission.BODY_SENSORS,
        };
        boolean permissionsBoolean = false;
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.BODY_SENSORS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, SENSORS,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            permissionsBoolean = true;
        }
        return permissionsBoolean;
    }

    /**
     * SEND_SMS decides the result; the other SMS and MMS permissions ride along in the same
     * request.
     */
    public boolean setSMSPermission(Context context) {
        String[] SMS = {
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_WAP_PUSH,
                Manifest.permission.RECEIVE_MMS
        };
        boolean permissionsBoolean = false;
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.SEND_SMS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, SMS,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            permissionsBoolean = true;
        }
        return permissionsBoolean;
    }

    /**
     * 检查权限
     *
     * @param context
     * @return true 已有定位权限或GPS已开启
     */
    public static boolean checkPermission(Context context) {
        PackageManager pm = context.getPackageManager();
        // Unlike the methods above, this never starts a request; it only reads the current grant
        // state for this package.
        boolean permission = (pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (permission) {
            return true;
        }
        // 检查GPS是否开启
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reached only without coarse location; the result is then whether the GPS provider is
        // enabled in settings, which matches the javadoc's "or".
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }
}
