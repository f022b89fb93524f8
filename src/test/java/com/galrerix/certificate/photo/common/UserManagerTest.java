/*
 * Checks that UserManager's login, expired VIP and logout survive a restart. restart sets the
 * private static instance to null so that getInstance builds a new manager, which can only know
 * what was stored.
 */
package com.galrerix.certificate.photo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrerix.certificate.photo.loginAndVip.model.User;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UserManager keeps the user in SharedPreferences: what a fresh instance (a restart) reads back. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /** Drops the singleton, as a new process would start without it. */
    private static UserManager restart() throws ReflectiveOperationException {
        // Reflection reaches the private static field; setting it to null forces getInstance to
        // create a fresh manager.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return UserManager.getInstance();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Every test then begins with a new manager.
        restart();
    }

    @Test
    public void loginExpiryAndLogoutSurviveRestarts() throws ReflectiveOperationException {
        assertFalse(UserManager.getInstance().isLoggedIn());
        User user = new User();
        user.setId("7");
        user.setUsername("keeper1");
        user.setIsVip(1);
        UserManager.getInstance().login(user);

        UserManager fresh = restart();
        assertEquals("keeper1", fresh.getUser().getUsername());
        assertEquals("7", fresh.getUserId());
        assertTrue(fresh.isVip());

        // An expired VIP keeps the login but loses VIP, and both survive the restart below.
        fresh.markVipExpired();
        fresh = restart();
        assertTrue(fresh.isLoggedIn());
        assertFalse(fresh.isVip());

        fresh.logout();
        fresh = restart();
        assertFalse(fresh.isLoggedIn());
        // After logout the user id reads back as an empty string rather than null.
        assertEquals("", fresh.getUserId());
    }
}
