/*
 * Checks and requests the camera and write-external-storage permissions for one Activity through
 * the support library. A request only opens the system dialog; the answer arrives in the
 * Activity's onRequestPermissionsResult with the matching request code.
 */
package com.miritix.security;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Runtime permissions: request code 3 asks for the camera, 2 for external storage. */
public class MarshMallowPermission {
    /**
     * Compare these with the requestCode the Activity receives to tell the two requests apart.
     */
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    private final Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only checks and never prompts, so callers request the permission when this returns false.
     */
    public boolean checkPermissionForCamera() {
        return granted(Manifest.permission.CAMERA);
    }

    public boolean checkPermissionForExternalStorage() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
