/*
 * Starts MainActivity under Robolectric, checks its four tabs and pages, then follows the requests
 * the screen makes on start. The first test uses Host.backend(): it reports no update, so the
 * VipDialog promotion appears, and tapping its image opens VipCenterActivity. The second test
 * points HttpInitializer.baseUrl at a local HttpServer that answers each path from the answers map
 * and counts requests in asks. An update answer then brings up a dialog in place of the promotion.
 * The answers must be in place before setup, because the requests go out as the activity starts,
 * and stop tears down whichever server and activity are still open.
 */
package com.galrerix.certificate.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.adapter.FragmentAdapter;
import com.galrerix.certificate.photo.fragment.HomeFragment;
import com.galrerix.certificate.photo.fragment.RecordFragment;
import com.galrerix.certificate.photo.fragment.SizeFragment;
import com.galrerix.certificate.photo.loginAndVip.ui.MineFragment;
import com.galrerix.certificate.photo.loginAndVip.ui.VipCenterActivity;
import com.galrerix.certificate.photo.loginAndVip.ui.VipDialog;
import com.galrerix.certificate.photo.util.AppConfigManager;
import com.galrerix.certificate.photo.util.HttpInitializer;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.sun.net.httpserver.HttpServer;


import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's four tabs, the update check or else the VIP promotion, the switch values. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Only updateInsteadOfPromotion creates a server, so it stays null in the other test and stop
     * skips it.
     */
    private HttpServer server;
    /**
     * Kept in a field so stop destroys the current activity, including the second one that
     * updateInsteadOfPromotion starts in place of the first.
     */
    private ActivityController<MainActivity> main;

    @After
    public void stop() {
        if (main != null) main.pause().stop().destroy();
        // A delay of 0 closes the server without waiting for open exchanges to finish.
        if (server != null) server.stop(0);
    }

    @Test
    public void tabsPromotionAndSwitches() {
        String base = Host.backend().baseUrl();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = main.get();
        QMUITabSegment tabs = screen.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        PagerAdapter pages = ((QMUIViewPager) screen.findViewById(R.id.pager)).getAdapter();
        assertEquals(4, pages.getCount());
        Class<?>[] kinds = {HomeFragment.class, SizeFragment.class, RecordFragment.class, MineFragment.class};
        for (int i = 0; i < 4; i++) {
            // Each pager position must hold its fragment class in this order: Home, Size, Record,
            // Mine.
            assertEquals(kinds[i], ((FragmentAdapter) pages).getItem(i).getClass());
        }
        // The stand-in has no update (code 201), so its promotion image comes up; a tap opens the VIP centre.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipDialog);
        Dialog promo = ShadowDialog.getLatestDialog();
        // With no update there is no AlertDialog, so the promotion dialog is the only one shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(base, AppConfigManager.INSTANCE.getPayReferer());
        ((ViewGroup) promo.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(promo.isShowing());
        assertEquals(VipCenterActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void updateInsteadOfPromotion() throws Exception {
        Map<String, String> answers = new ConcurrentHashMap<>();
        Map<String, Integer> asks = new ConcurrentHashMap<>();
        // Port 0 lets the system choose a free port; the second 0 keeps the system's default
        // backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Drops the leading slash so request paths match the map keys, e.g. "/api/appIsRenew"
            // becomes "api/appIsRenew".
            String path = ex.getRequestURI().getPath().substring(1);
            // Counts requests per path: the first request stores 1 and each later one adds 1.
            asks.merge(path, 1, Integer::sum);
            byte[] body = answers.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            // A path with no answer, or an empty one, gets a 404 with length -1, meaning no body;
            // any other gets a 200 with its exact length.
            ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The trailing slash lets the app append paths such as "api/appIsRenew" directly.
        HttpInitializer.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        answers.put("api/appIsRenew", "{\"code\":200,\"obj\":{\"apkUrl\":\"http://127.0.0.1/a.apk\","
                + "\"versionName\":\"2.0\",\"renewContent\":\"fixes\",\"isRenew\":1}}");
        answers.put("api/switch/getSwitchValueByParam", "{\"code\":200,\"data\":{\"payReferer\":\"p1\"}}");
        answers.put("api/vip/queryVipCardConfig", "{\"code\":200,\"obj\":{\"imageUrl\":\"http://127.0.0.1/v.png\"}}");
        main = Robolectric.buildActivity(MainActivity.class).setup();

        // Code 200 shows the update; isRenew 1 makes it forced, so it cannot be cancelled.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the version name after its label, a newline, then renewContent.
        assertEquals("更新版本：2.0\nfixes", shadowOf(update).getMessage().toString());
        assertFalse(shadowOf(update).isCancelable());
        // The switch request is asynchronous, so the test polls until its payReferer has been
        // stored.
        Host.waitFor(() -> "p1".equals(AppConfigManager.INSTANCE.getPayReferer()));
        // The promotion is not asked for; a switch answer other than 200 keeps the last values.
        main.pause().stop().destroy();
        answers.put("api/appIsRenew", "{\"code\":201}");
        answers.put("api/switch/getSwitchValueByParam", "{\"code\":500,\"data\":{\"payReferer\":\"p2\"}}");
        answers.put("api/vip/queryVipCardConfig", "{\"code\":200,\"obj\":{\"imageUrl\":\"\"}}");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // asks.get for the switch path cannot be null here, because the first start already asked
        // it once; a count of 2 means the second start has asked as well.
        Host.waitFor(() -> asks.containsKey("api/vip/queryVipCardConfig") && asks.get("api/switch/getSwitchValueByParam") == 2);
        // An empty image url shows no promotion.
        long until = System.currentTimeMillis() + 500;
        // Polls for 500 ms so that any late response or dialog has a chance to arrive before the
        // checks below.
        Host.waitFor(() -> System.currentTimeMillis() > until);
        // Only the second start asked for the promotion, because the first start showed the update
        // and made no promotion request.
        assertEquals(1, (int) asks.get("api/vip/queryVipCardConfig"));
        // The code 500 answer is ignored, so "p1" from the first start remains.
        assertEquals("p1", AppConfigManager.INSTANCE.getPayReferer());
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof VipDialog));
    }
}
