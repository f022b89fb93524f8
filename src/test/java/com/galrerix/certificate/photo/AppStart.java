package com.galrerix.certificate.photo;

import android.app.Activity;
import android.content.Intent;

import com.galrerix.certificate.photo.activity.MainActivity;
import com.galrerix.certificate.photo.activity.StartActivity;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here: the backend stand-in on loopback, StartActivity,
 * agreement to the privacy dialog, then each screen the app starts, until MainActivity shows its tabs.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Host.backend();
        Activity shown = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("StartActivity");
        // The splash marks itself ready on a worker thread; the dialog shows on the main looper.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        while (!(shown instanceof MainActivity)) {
            Intent next = Host.nextStarted();
            shown = Host.launch(next);
            System.out.println(shown.getClass().getSimpleName());
        }
        QMUITabSegment tabs = shown.findViewById(R.id.tabs);
        System.out.println("tabs: " + tabs.getTabCount());
    }
}
