package com.galrerix.certificate.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.util.HttpInitializer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The policy page from the backend or else the assets, the agreement and VIP pages, the injected page functions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrivacyPagesTest.ScriptLog.class)
public class PrivacyPagesTest {

    /** Robolectric's web view keeps only the last script run; this one keeps them all. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void clear() {
        ScriptLog.scripts.clear();
    }

    /** Opens page type as PrivacyActivity.startActivity does, waits for its url (an asset must exist) and finishes loading it. */
    private static String open(int type) throws Exception {
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", type)).setup().get();
        WebView web = page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        Host.waitFor(() -> shadow.getLastLoadedUrl() != null);
        String url = shadow.getLastLoadedUrl();
        if (url.startsWith("file:///android_asset/")) {
            page.getAssets().open(url.substring(22)).close();
        }
        shadow.getWebViewClient().onPageFinished(web, url);
        return url;
    }

    private static final List<String> INJECTED = Arrays.asList("setCompany('Example Co., Ltd.')", "textModify('ID Photo')",
            "setVipContent('证件照制作、精美形象照、智能换底色、无广告打扰')");

    @Test
    public void policyFromBackendElseAssets() throws Exception {
        String base = Host.backend().baseUrl();
        // The backend names its page; the page is its own, so nothing is injected.
        assertEquals(base + "m/privacy.html", open(0));
        assertEquals(0, ScriptLog.scripts.size());
        // With no backend listening the assets copy loads and gets the page functions.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HttpInitializer.baseUrl = "http://127.0.0.1:" + gone.getLocalPort() + "/";
        }
        assertEquals("file:///android_asset/privacy_policy.html", open(0));
        assertTrue(ScriptLog.scripts.containsAll(INJECTED));
    }

    @Test
    public void agreementAndVipPagesInjected() throws Exception {
        assertEquals("file:///android_asset/user_agreement.html", open(1));
        assertTrue(ScriptLog.scripts.containsAll(INJECTED));
        // The vivo build is a personal-ads channel, so the notice goes in too.
        assertTrue(ScriptLog.scripts.get(3).startsWith("setNotice('6."));
        ScriptLog.scripts.clear();
        assertEquals("file:///android_asset/vip.html", open(2));
        assertTrue(ScriptLog.scripts.containsAll(INJECTED));
    }
}
