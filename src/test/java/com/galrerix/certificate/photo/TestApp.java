package com.galrerix.certificate.photo;

import androidx.core.content.FileProvider;

import com.galrerix.certificate.photo.common.UserManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.util.ReflectionHelpers;

/** The app as tests and the start run it: its server setting points at the backend stand-in on loopback. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Host.backend();
        // Each test gets new data folders; FileProvider would keep the first test's in its static cache.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Screens of earlier tests are never destroyed, so they would stay subscribed to the app's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        super.onCreate();
        // The user singleton outlives the last test's app; a new process would read this app's store.
        UserManager.getInstance().loadUser();
    }
}
