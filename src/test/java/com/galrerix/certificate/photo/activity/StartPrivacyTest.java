package com.galrerix.certificate.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.view.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The privacy dialog on first run only; refuse finishes, agree enters; its two links. */
@RunWith(RobolectricTestRunner.class)
public class StartPrivacyTest {

    /** Starts StartActivity once, as the system does. */
    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Waits on the main looper for a dialog other than the one shown before. */
    private static Dialog dialogAfter(Dialog before) {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dialogUntilAgreedAndItsLinks() {
        StartActivity first = start();
        Dialog dialog = dialogAfter(null);
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // The two links sit on the titles inside the book-title marks and open pages 0 and 1.
        TextView message = dialog.findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"隐私政策", "用户协议"};
        for (ClickableSpan link : links) {
            int type = text.getSpanStart(link) == 9 ? 0 : 1;
            assertEquals(titles[type], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(message);
            Intent page = Host.nextStarted();
            assertEquals(PrivacyActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(type, page.getIntExtra("type", -1));
        }

        // Refusing finishes the screen, enters nothing and stores nothing: the dialog comes back.
        dialog.findViewById(R.id.btn_negtive).performClick();
        assertTrue(first.isFinishing());
        assertNull(started());
        StartActivity second = start();
        Dialog again = dialogAfter(dialog);
        assertTrue(again.isShowing());

        // Agreeing enters the launcher; from then on the app enters without the dialog.
        again.findViewById(R.id.btn_positive).performClick();
        assertEquals(LauncherActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(second.isFinishing());
        StartActivity third = start();
        assertEquals(LauncherActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog() == again && !again.isShowing());
        assertTrue(third.isFinishing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).getBoolean("first", true));
    }
}
