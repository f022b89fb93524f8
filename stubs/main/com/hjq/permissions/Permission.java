// Stand-in for XXPermissions' Permission: the permission name constants the app uses.
package com.hjq.permissions;

public final class Permission {

    private Permission() {
    }

    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String CAMERA = "android.permission.CAMERA";
}
