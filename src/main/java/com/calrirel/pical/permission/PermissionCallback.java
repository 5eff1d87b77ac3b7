/*
 * PermissionHelper calls exactly one of the two methods for each request it answers.
 */
package com.calrirel.pical.permission;

/**
 * The answer to one permission request made through PermissionHelper.
 */
public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied();
}
