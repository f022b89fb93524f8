// Stand-in for the online-config dialog SDK's OnlineDialog: there is no online config here, so the key's text is the whole message and an empty key shows nothing.
package mutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

public class OnlineDialog {

    public static void show(Activity activity, String key) {
        if (TextUtils.isEmpty(key) || activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(key)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
