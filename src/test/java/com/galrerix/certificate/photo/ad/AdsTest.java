package com.galrerix.certificate.photo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.activity.MainActivity;
import com.galrerix.certificate.photo.activity.PreviewActivity;
import com.galrerix.certificate.photo.fragment.RecordFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The banner in a screen with an adContainer, and the ad-close event reaching only the named screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void reset() {
        Host.backend();
        AdConfig.adEnabled = true;
        AdConfig.adClosed = false;
        AdConfig.adMode = 1;
        AdActivity.lastAdTime = 0;
        AdActivity.currentAdActivityName = null;
        // The launcher starts the ad SDK stand-in before any ad screen opens.
        AdSdkHelper.initAds(null);
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static long noFills() {
        return ShadowLog.getLogsForTag("广告TAG").stream().filter(l -> l.msg.startsWith("showBannerBottom code==20001")).count();
    }

    @Test
    public void bannerAskedOncePerInterval() {
        MainActivity main = open(MainActivity.class, null);
        // One load is asked for (the record tab's banner waits out the interval); nothing fills.
        assertEquals(1, noFills());
        assertTrue(AdActivity.lastAdTime > 0);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adContainer)).getChildCount());
        open(MainActivity.class, null);
        assertEquals(1, noFills());
        // adMode 5 or closed ads ask for none, even once the interval is over.
        AdActivity.lastAdTime = 0;
        AdConfig.adMode = 5;
        open(MainActivity.class, null);
        AdConfig.adMode = 1;
        AdConfig.adClosed = true;
        open(MainActivity.class, null);
        assertEquals(1, noFills());
        assertEquals(0, AdActivity.lastAdTime);
    }

    @Test
    public void closeEventReachesOnlyTheNamedScreen() throws Exception {
        open(MainActivity.class, null);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        Files.write(photo.toPath(), new byte[]{1});
        open(PreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("preview", photo.getPath()));
        // Named for the record tab (an AdFragment): it takes the event; the preview does not share.
        AdActivity.currentAdActivityName = RecordFragment.class.getName();
        EventBus.getDefault().post(new AdCloseEvent());
        assertNull(AdActivity.currentAdActivityName);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Named for the preview: onAdClose runs its showAd, which shares the photo, once.
        AdActivity.currentAdActivityName = PreviewActivity.class.getName();
        EventBus.getDefault().post(new AdCloseEvent());
        assertNull(AdActivity.currentAdActivityName);
        Intent share = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        EventBus.getDefault().post(new AdCloseEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
