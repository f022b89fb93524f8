/*
 * Follows one account through the user centre: register, check the shown state, change the
 * password, log out, gain VIP through the backend, then delete the account and confirm it can no
 * longer log in. Each stage opens a fresh centre or login screen so it reads current state from
 * UserManager. changePassword fills the change screen's three fields and submits; clickText finds
 * a dialog button by its text.
 */
package com.galrerix.certificate.photo.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.backend.Vip;
import com.galrerix.certificate.photo.common.Md5Util;
import com.galrerix.certificate.photo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre — state shown, renew, change password, log out, delete account. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    private static Activity userCentre() {
        return Host.launch(new Intent(RegisterLoginTest.caller(), UserActivity.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void changePassword(Activity a, String old, String now, String again) {
        ((EditText) a.findViewById(R.id.et_password)).setText(old);
        ((EditText) a.findViewById(R.id.et_password1)).setText(now);
        ((EditText) a.findViewById(R.id.et_password2)).setText(again);
        a.findViewById(R.id.updatePassword).performClick();
    }

    /** Clicks the view showing exactly this text under root. */
    private static boolean clickText(View root, String text) {
        // Depth-first over the view tree; the first matching view's performClick result is
        // returned, true only if that view had a click listener, and false comes back when no view
        // shows the text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void stateRenewPasswordLogoutDelete() {
        RegisterLoginTest.register("centre01", "secret1");
        Activity user = userCentre();
        assertEquals("centre01", text(user, R.id.username));
        // A fresh account has no VIP, so the renew button is shown and leads to the VIP centre.
        assertEquals("未开通会员", text(user, R.id.vipState));
        user.findViewById(R.id.continueVip).performClick();
        assertEquals(VipCenterActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        user.findViewById(R.id.changePassword).performClick();
        Activity change = Host.launch(Host.nextStarted());
        // An empty old password and mismatched new ones are refused with toasts before any
        // request; the valid triple finishes the screen and stores the MD5 hex of the new
        // password.
        changePassword(change, "", "secret2", "secret2");
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        changePassword(change, "secret1", "secret2", "secret3");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        changePassword(change, "secret1", "secret2", "secret2");
        Host.waitFor(change::isFinishing);
        assertEquals(Md5Util.md5Hex("secret2"), UserManager.getInstance().getUser().getPassword());

        // Logging out finishes the centre at once, and logging in again must then succeed with the
        // new password.
        user.findViewById(R.id.loginOut).performClick();
        assertTrue(user.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
        // The backend takes the new password.
        Host.waitFor(RegisterLoginTest.login("centre01", "secret2")::isFinishing);

        // The last argument matches the 30 days the centre shows afterwards; loadUserAndRefresh
        // pulls the new state and the wait lasts until UserManager reports VIP.
        Vip.make(Host.backend(), "centre01", 1, 30);
        UserManager.getInstance().loadUserAndRefresh(false);
        Host.waitFor(UserManager.getInstance()::isVip);
        // The earlier centre finished at logout, so a new one is opened to read the VIP state;
        // with VIP the renew button is hidden.
        user = userCentre();
        assertEquals("已开通会员", text(user, R.id.vipState));
        assertEquals("30", text(user, R.id.vipAvailableDays));
        assertEquals(View.GONE, user.findViewById(R.id.continueVip).getVisibility());

        // Deleting asks in a dialog whose confirm button is found by its text; afterwards the
        // centre closes, the user is logged out, and a login with the same details gets the
        // wrong-credentials error.
        user.findViewById(R.id.delAccount).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销"));
        Host.waitFor(user::isFinishing);
        assertFalse(UserManager.getInstance().isLoggedIn());
        Activity gone = RegisterLoginTest.login("centre01", "secret2");
        Host.waitFor(() -> "用户名或密码错误".equals(RegisterLoginTest.errorToast()));
        assertFalse(gone.isFinishing());
    }
}
