package com.galrerix.certificate.photo;

/** The app as tests and the start run it: its server setting points at the backend stand-in on loopback. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Host.backend();
        super.onCreate();
    }
}
