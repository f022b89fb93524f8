/*
 * Seeds LitePal with photo records, opens MainActivity on its third tab and exercises the records
 * list: rows in save order, delete behind a confirm dialog, a preview of a record whose file is
 * missing, and sharing from the preview. A second test opens PreviewActivity directly and walks
 * the share gate from logged out, to logged in without VIP, to VIP. Both tests touch static ad
 * flags, which the @Before method resets, and assertShared checks the chooser that a successful
 * share starts.
 */
package com.galrerix.certificate.photo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.activity.EditActivityTest;
import com.galrerix.certificate.photo.activity.MainActivity;
import com.galrerix.certificate.photo.activity.PreviewActivity;
import com.galrerix.certificate.photo.ad.AdActivity;
import com.galrerix.certificate.photo.ad.AdConfig;
import com.galrerix.certificate.photo.entity.PhotoEntity;
import com.galrerix.certificate.photo.loginAndVip.ui.RegisterActivity;
import com.galrerix.certificate.photo.loginAndVip.ui.VipCenterActivity;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The records tab of the main screen, and the preview's share gate. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    /** PreviewActivity gives its share button this id. */
    private static final int SHARE = R.id.top_bar_right_image;

    /**
     * AdConfig.adClosed and AdActivity.currentAdActivityName are static, and the first test sets
     * adClosed to true; resetting both here keeps one test's ad state out of the other.
     */
    @Before
    public void reset() {
        AdConfig.adClosed = false;
        AdActivity.currentAdActivityName = null;
    }

    @Test
    public void recordsListDeleteAndPreviewShare() throws Exception {
        // Three rows in this order: two with real PNG files and one whose path points nowhere; the
        // list shows them in save order, so position 0 is the first record.
        save("一寸", EditActivityTest.writePng());
        String second = save("二寸", EditActivityTest.writePng());
        // A record whose file is gone.
        String gone = save("护照", "/nonexistent/IMG_gone.png");

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ((QMUITabSegment) main.findViewById(R.id.tabs)).selectTab(2);
        // Index 2 of the fragment list is taken as the records tab, matching the tab selected just
        // above.
        RecordFragment records = (RecordFragment) main.getSupportFragmentManager().getFragments().get(2);
        RecyclerView list = records.requireView().findViewById(R.id.rv);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3);
        View item = EditActivityTest.item(list, 0);
        assertEquals("一寸", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // The size text is the saved row's width and height in px: 295 and 413 give 295x413px.
        assertEquals("295x413px", ((TextView) item.findViewById(R.id.tv_size)).getText().toString());

        // Delete asks first: cancel keeps the record, confirm removes it.
        item.findViewById(R.id.deleteSelectedItemIv).performClick();
        EditActivityTest.clickAction(ShadowDialog.getLatestDialog(), "取消");
        assertEquals(3, LitePal.findAll(PhotoEntity.class).size());
        item.findViewById(R.id.deleteSelectedItemIv).performClick();
        EditActivityTest.clickAction(ShadowDialog.getLatestDialog(), "确认");
        List<PhotoEntity> rows = LitePal.findAll(PhotoEntity.class);
        assertEquals(2, rows.size());
        // Deleting position 0 removed the first record, so the second is now the first row left,
        // and the adapter drops to two items in step with the table.
        assertEquals(second, rows.get(0).getFilePath());
        assertEquals(2, list.getAdapter().getItemCount());

        // The record without its file opens a preview that closes with a tip.
        EditActivityTest.clickItem(list, 1);
        // After the delete, position 1 is the record without a file, and the preview receives its
        // path in the preview extra.
        Intent preview = Host.nextStarted();
        assertEquals(gone, preview.getStringExtra("preview"));
        // With no file to show, the preview finishes during launch and leaves its tip as a toast.
        assertTrue(Host.launch(preview).isFinishing());
        assertEquals("图片丢失", ShadowToast.getTextOfLatestToast());

        // With ads closed, the preview shares the file at once.
        EditActivityTest.clickItem(list, 0);
        Activity shown = Host.launch(Host.nextStarted());
        // The flag is set after the preview is up and before the click, so the share button reads
        // it at click time and goes straight to the chooser without a login or VIP check.
        AdConfig.adClosed = true;
        shown.findViewById(SHARE).performClick();
        assertShared(second);

        // A reload whose rows arrive after the main screen has gone leaves it be.
        shadowOf(Looper.getMainLooper()).idle();
        // Posting a PhotoEntity starts a reload; the loop waits, up to 3000 tries of 10 ms, for
        // work to land on the main looper, then the screen is destroyed before that work runs, and
        // the final idle must run it without error.
        EventBus.getDefault().post(rows.get(0));
        for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareNeedsLoginAndVipUnlessAdsClosed() throws Exception {
        String path = EditActivityTest.writePng();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("preview", path);
        // Opened straight on a real PNG with nobody logged in, so the first share click can only
        // lead to registration.
        View share = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get().findViewById(SHARE);
        share.performClick();
        assertEquals(RegisterActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // login(false) gives a logged-in user without VIP, who is sent to the VIP centre instead.
        EditActivityTest.login(false);
        share.performClick();
        assertEquals(VipCenterActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // A VIP user: registerAdClose → checkLoginAndVip → ad-close event → showAd → share.
        EditActivityTest.login(true);
        share.performClick();
        assertShared(path);
    }

    /**
     * Every saved row gets the same 295 by 413 size; save must report success, and the path is
     * returned so callers can compare it with later reads.
     */
    private static String save(String name, String path) {
        PhotoEntity row = new PhotoEntity();
        row.setFilePath(path);
        row.setName(name);
        row.setWidth(295);
        row.setHeight(413);
        assertTrue(row.save());
        return path;
    }

    /**
     * A share is a chooser wrapping ACTION_SEND whose stream is the FileProvider URI of the file
     * under the app's provider authority; comparing the URI rather than the path also checks which
     * authority was used.
     */
    private static void assertShared(String path) {
        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "com.galrerix.certificate.photo.fileprovider", new java.io.File(path)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
