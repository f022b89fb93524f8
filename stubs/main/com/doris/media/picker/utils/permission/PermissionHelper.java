// Stand-in for the media picker's PermissionHelper: the Fragment form of PermissionUtils.requestPermissions with its own Callback type.
package com.doris.media.picker.utils.permission;

import androidx.fragment.app.Fragment;

public class PermissionHelper {

    public interface Callback {
        void onGranted();
    }

    public static void requestPermission(Fragment fragment, String reason, final Callback callback, String... permissions) {
        PermissionUtils.requestPermissions(fragment, reason, callback::onGranted, permissions);
    }
}
