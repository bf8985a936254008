/*
 * Works with the app's runtime permissions through the application context. getPermissions reads
 * the manifest's requested list, and isGranted checks names one by one. permission asks the top
 * activity from ActivityManagerUtils for only the missing ones. openAppSettings sends the user to
 * the system page where refused permissions can be granted by hand.
 */
package com.sollabex.hxr.ps.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sollabex.hxr.ps.PaiSongApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {

    /**
     * The answer to a request comes back to the asking activity's onRequestPermissionsResult under
     * this code.
     */
    private static final int REQUEST_CODE = 1000;

    private PermissionUtils() {
    }

    /**
     * The permissions the manifest asks for.
     */
    public static List<String> getPermissions() {
        PaiSongApplication app = PaiSongApplication.getApplication();
        try {
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                // Arrays.asList gives a fixed-size list, so callers cannot add to it or remove
                // from it, while the empty fallback below allows both.
                return Arrays.asList(permissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * True when every given permission is granted.
     */
    public static boolean isGranted(String... permissions) {
        // With no arguments the loop never runs and the result is true; the first refused
        // permission ends the check.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(PaiSongApplication.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not granted yet from the top activity. The answer is not waited for.
     */
    public static void permission(String... permissions) {
        Activity activity = ActivityManagerUtils.getInstance().getTopActivity();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                denied.add(permission);
            }
        }
        // With no tracked activity, or with nothing missing, no request is made and the caller is
        // not told.
        if (activity != null && !denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Opens this app's details page in the system settings.
     */
    public static void openAppSettings() {
        PaiSongApplication app = PaiSongApplication.getApplication();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + app.getPackageName()));
        // The start comes from the application context, not an activity, and so needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
