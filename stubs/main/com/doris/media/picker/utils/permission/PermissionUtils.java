// Stand-in for the media picker's PermissionUtils: requests runtime permissions and calls back once all of them are granted.
package com.doris.media.picker.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class PermissionUtils {

    public interface Callback {
        void onGranted();
    }

    private static final int REQUEST_CODE = 0x5045;

    /**
     * Calls onGranted at once when every permission is already granted. Otherwise asks the system
     * for them and calls onGranted only if the user grants all; a refusal calls nothing. The
     * reason text is not shown by this stand-in.
     */
    public static void requestPermissions(Activity activity, String reason, Callback callback, String... permissions) {
        if (allGranted(activity, permissions)) {
            callback.onGranted();
        } else if (activity instanceof FragmentActivity) {
            request(((FragmentActivity) activity).getSupportFragmentManager(), callback, permissions);
        } else {
            // A plain Activity has no place to receive the answer, so only the request is made.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    public static void requestPermissions(Fragment fragment, String reason, Callback callback, String... permissions) {
        if (allGranted(fragment.requireContext(), permissions)) {
            callback.onGranted();
        } else {
            request(fragment.getChildFragmentManager(), callback, permissions);
        }
    }

    private static boolean allGranted(android.content.Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void request(FragmentManager manager, Callback callback, String[] permissions) {
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        fragment.setArguments(args);
        manager.beginTransaction().add(fragment, "PermissionUtils").commitAllowingStateLoss();
    }

    /** Headless fragment that owns one permission request and receives its answer. */
    public static class RequestFragment extends Fragment {

        private Callback callback;

        @Override
        @SuppressWarnings("deprecation")
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null && callback != null) {
                requestPermissions(requireArguments().getStringArray("permissions"), REQUEST_CODE);
            } else {
                // Recreated after a configuration change: the callback is gone, so nothing waits for the answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null && permissions.length > 0 && allGranted(requireContext(), permissions)) {
                callback.onGranted();
            }
        }
    }
}
