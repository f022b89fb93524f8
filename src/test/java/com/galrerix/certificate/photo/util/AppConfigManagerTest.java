/*
 * Each test registers a user through RegisterLoginTest, may give that user a VIP record on
 * Host.backend(), and then calls checkUserVip. UserManager is polled with Host.waitFor until its
 * VIP flag changes, rather than being read as soon as the call returns.
 */
package com.galrerix.certificate.photo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.backend.Vip;
import com.galrerix.certificate.photo.common.UserManager;
import com.galrerix.certificate.photo.loginAndVip.model.User;
import com.galrerix.certificate.photo.loginAndVip.ui.RegisterLoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppConfigManager.checkUserVip: the server's VIP answer (api/userIsVip) decides the stored user's state. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    @Test
    public void vipStateFollowsTheServer() {
        RegisterLoginTest.register("syncuser1", "secret1");
        // Gives syncuser1 a VIP record on the backend. The 30 is what must come back as the stored
        // user's vipDay, as the string "30".
        Vip.make(Host.backend(), "syncuser1", 1, 30);
        AppConfigManager.checkUserVip();
        Host.waitFor(UserManager.getInstance()::isVip);
        assertEquals("30", UserManager.getInstance().getUser().getVipDay());
    }

    @Test
    public void localVipTheServerDeniesIsExpired() {
        RegisterLoginTest.register("syncuser2", "secret1");
        // Only the local copy is marked VIP. The backend has no record for syncuser2, so the check
        // has to clear the flag.
        UserManager.getInstance().getUser().setIsVip(1);
        AppConfigManager.checkUserVip();
        Host.waitFor(() -> !UserManager.getInstance().isVip());

        // An id the server does not know (code -1) is marked expired too.
        User unknown = new User();
        unknown.setId("99999");
        unknown.setUsername("ghost01");
        unknown.setIsVip(1);
        UserManager.getInstance().login(unknown);
        AppConfigManager.checkUserVip();
        Host.waitFor(() -> !UserManager.getInstance().isVip());
        // Clearing VIP for an unknown id keeps the user logged in.
        assertTrue(UserManager.getInstance().isLoggedIn());
    }
}
