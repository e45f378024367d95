/*
 * getPermissionsRequestCode is matched against the system's answer, and the last two methods
 * receive the outcome.
 */
package com.torsalix.school.util.permission;

/**
 * Implemented by screens that ask for runtime permissions through PermissionHelper.
 */
public interface PermissionInterface {

    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
