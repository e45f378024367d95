/*
 * A screen creates the helper with itself as callback and calls requestPermissions. It then passes
 * its onRequestPermissionsResult arguments to requestPermissionsResult, and both steps match on
 * the callback's request code.
 */
package com.torsalix.school.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions a screen names and tells it whether they were granted.
 */
public class PermissionHelper {

    /**
     * Held for the helper's life; the callback supplies the permission list and the request code
     * on each call.
     */
    Activity activity;
    PermissionInterface callback;

    public PermissionHelper(Activity activity, PermissionInterface callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Succeeds at once when everything is granted already; otherwise asks for what is missing. */
    public void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : callback.getPermissions()) {
            // Only permissions not yet granted are asked for, so a granted one is not shown again.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.requestPermissionsSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), callback.getPermissionsRequestCode());
        }
    }

    /** True when the answer was for this helper's request code (then success or fail has been called). */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers to other request codes are left to the screen's other handlers.
        if (requestCode != callback.getPermissionsRequestCode()) {
            return false;
        }
        // One denial anywhere makes the whole request fail; success needs that no entry is denied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.requestPermissionsFail();
                return true;
            }
        }
        callback.requestPermissionsSuccess();
        return true;
    }
}
