package com.galrerix.certificate.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.ad.AdConfig;
import com.galrerix.certificate.photo.common.ChannelConfig;
import com.galrerix.certificate.photo.util.HttpInitializer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LauncherActivity asks for the ad config, applies it to AdConfig, then opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherConfigTest {
    private HttpServer server;
    /** The config answer's fields after code and ids; failures are answered 500 first. */
    private volatile String fields;
    private volatile int failures;
    private final List<String> asks = new ArrayList<>();

    @Before
    public void reset() {
        AdConfig.adEnabled = true;
        AdConfig.adClosed = false;
        AdConfig.splashEnabled = true;
        AdConfig.setSplashCodeId("s0");
        AdConfig.setBannerCodeId("b0");
        ChannelConfig.clearChannelAtStart = false;
        ChannelConfig.channel = "c0";
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Points the server setting at a tiny config server answering as fields and failures say. */
    private void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/queryAdIdByPackage", ex -> {
            synchronized (asks) {
                asks.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = ("{\"code\":200,\"adAppId\":\"a1\",\"splashCodeId\":\"s1\",\"bannerCodeId\":\"b1\"," + fields + "}")
                    .getBytes(StandardCharsets.UTF_8);
            boolean fail = failures-- > 0;
            ex.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : body.length);
            if (!fail) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        HttpInitializer.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the launcher as StartActivity does and waits until it opens MainActivity. */
    private void launch(String answer) {
        fields = answer;
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void backendConfigApplied() {
        Host.backend();
        AdConfig.adClosed = true;
        launch(null);
        // The stand-in's ids replace the defaults; its empty channel fields open ads, and its empty
        // umengId keeps the analytics channel.
        assertEquals("800000001", AdConfig.getSplashCodeId());
        assertEquals("940000001", AdConfig.getBannerCodeId());
        assertFalse(AdConfig.adClosed);
        assertTrue(AdConfig.splashEnabled);
        assertEquals("c0", ChannelConfig.channel);
    }

    @Test
    public void configRules() throws Exception {
        serve();
        // The vivo build reads the vivo field; isShowSplashAd 1 drops the splash; a six-character
        // umengId becomes the channel.
        launch("\"status\":1,\"vivo\":\"1.8.1\",\"isShowSplashAd\":1,\"umengId\":\"abcdef\"");
        assertTrue(asks.get(0).contains("packageName=com.galrerix.certificate.photo.vivo"));
        assertEquals("b1", AdConfig.getBannerCodeId());
        assertTrue(AdConfig.adClosed);
        assertFalse(AdConfig.splashEnabled);
        assertEquals("abcdef", ChannelConfig.channel);
        // Another channel's field does not close ads; five characters are too short for a channel.
        launch("\"status\":1,\"oppo\":\"1.8.1\",\"umengId\":\"abcde\"");
        assertFalse(AdConfig.adClosed);
        assertTrue(AdConfig.splashEnabled);
        assertEquals("abcdef", ChannelConfig.channel);
        // closeAd 1 closes ads whatever the channel field says.
        launch("\"status\":1,\"vivo\":\"\",\"closeAd\":1");
        assertTrue(AdConfig.adClosed);
        // A rejected config (status 0) applies no ids, only closeAd.
        AdConfig.setBannerCodeId("b0");
        launch("\"status\":0,\"closeAd\":0");
        assertEquals("b0", AdConfig.getBannerCodeId());
        assertFalse(AdConfig.adClosed);
        // An empty splash id closes ads for the session.
        launch("\"status\":1,\"splashCodeId\":\"\"");
        assertTrue(AdConfig.adClosed);
        // With ads disabled nothing is asked.
        AdConfig.adEnabled = false;
        launch("");
        assertEquals(5, asks.size());
    }

    @Test
    public void retriesThreeTimes() throws Exception {
        serve();
        // Two failures, then the third ask is answered and applied.
        failures = 2;
        launch("\"status\":1,\"closeAd\":1");
        assertEquals(3, asks.size());
        assertTrue(AdConfig.adClosed);
        // When every ask fails, the third failure goes on to MainActivity without config.
        AdConfig.adClosed = false;
        failures = 100;
        launch("");
        assertEquals(6, asks.size());
        assertFalse(AdConfig.adClosed);
        assertEquals("b1", AdConfig.getBannerCodeId());
    }
}
