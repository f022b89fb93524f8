/*
 * Runs EditActivity as the camera screen would start it: with an IdPhotoModel and the path of a
 * small cut-out PNG. It then checks the colour, beauty and outfit tools, touch moves and zoom, and
 * the save gate. Accounts are registered and logged in by plain HTTP form posts to the loopback
 * backend. Saves are checked through LitePal rows and through the record list on MainActivity. The
 * helpers lay out list rows before clicking them, find dialog actions by their label, and build
 * one- or two-pointer touch events.
 */
package com.galrerix.certificate.photo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.ad.AdActivity;
import com.galrerix.certificate.photo.ad.AdCloseEvent;
import com.galrerix.certificate.photo.ad.AdConfig;
import com.galrerix.certificate.photo.adapter.ChangeAdapter;
import com.galrerix.certificate.photo.backend.Vip;
import com.galrerix.certificate.photo.common.UserManager;
import com.galrerix.certificate.photo.entity.IdPhotoModel;
import com.galrerix.certificate.photo.entity.PhotoEntity;
import com.galrerix.certificate.photo.fragment.RecordFragment;
import com.galrerix.certificate.photo.loginAndVip.model.ApiModel;
import com.galrerix.certificate.photo.loginAndVip.ui.RegisterActivity;
import com.galrerix.certificate.photo.loginAndVip.ui.VipCenterActivity;
import com.galrerix.certificate.photo.view.stickers.StickerView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

/** The edit screen as the camera screen starts it, and its save gate. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Opaque colour of the cut-out's person. Its red channel of 0x80 leaves room for whitening to
     * raise it, and the pixel waits compare against it.
     */
    private static final int PERSON = 0xFF806040;

    /**
     * Runs before each test. adClosed lets a save skip login and VIP, so a true value left by one
     * test would skip the gate in the next.
     */
    @Before
    public void reset() {
        AdConfig.adClosed = false;
        AdActivity.currentAdActivityName = null;
    }

    @Test
    public void vipUserEditsAndSavesPhotoAsRecord() throws Exception {
        // A VIP login lets the save later in this test pass the gate.
        login(true);
        // Without the photo path the screen closes at once.
        Intent noPath = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("IdPhotoModel", model());
        ActivityController<EditActivity> closed = Robolectric.buildActivity(EditActivity.class, noPath).setup();
        assertTrue(closed.get().isFinishing());
        // destroy ends the closed screen's lifecycle before the main screen is built.
        closed.destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third fragment is the records tab. The test waits until its list is empty and the
        // empty label shows, so the one row expected later can only come from this save.
        RecordFragment records = (RecordFragment) main
                .getSupportFragmentManager().getFragments().get(2);
        RecyclerView list = records.requireView().findViewById(R.id.rv);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 0
                && records.requireView().findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

        EditActivity edit = start(writePng());
        // Top label is the model's pixel width, 295. The side label is its printing height, 35 mm.
        assertEquals("295px", ((TextView) edit.findViewById(R.id.tv_top)).getText().toString());
        assertEquals("35mm", ((TextView) edit.findViewById(R.id.tv_right)).getText().toString());
        // Six colours; the third is red, and the frame previews it.
        RecyclerView colors = edit.findViewById(R.id.rv_color);
        assertEquals(6, colors.getAdapter().getItemCount());
        // clickItem lays out the row first, since a row that is not laid out has no view holder to
        // click.
        clickItem(colors, 2);
        assertEquals(0xFFFE0000, ((ColorDrawable) edit.findViewById(R.id.fl_edit).getBackground()).getColor());

        // Whitening lifts the person's pixels; smoothing on top blurs the person's edge into the cut-out.
        ImageView image = edit.findViewById(R.id.image_view);
        edit.findViewById(R.id.rb_beauty).performClick();
        edit.findViewById(R.id.iv2_beauty).performClick();
        // (20, 28) lies inside the person, which spans x 10 to 29 and y 8 to 55. Whitening lands
        // later, so the test waits for the pixel's red to pass 0x80.
        Host.waitFor(() -> Color.red(pixel(image, 20, 28)) > Color.red(PERSON));
        // (10, 28) is the person's leftmost column, next to transparent x 9. It is read after
        // whitening, so the next wait sees only what smoothing changes.
        int edge = pixel(image, 10, 28);
        edit.findViewById(R.id.iv2_bu).performClick();
        Host.waitFor(() -> pixel(image, 10, 28) != edge);

        // The man's outfits, then one put on.
        edit.findViewById(R.id.rb_change).performClick();
        edit.findViewById(R.id.qtv_man).performClick();
        RecyclerView outfits = edit.findViewById(R.id.recycler_woman);
        List<?> ids = ((ChangeAdapter) outfits.getAdapter()).getData();
        // In the man's set the first outfit sits at index 1. Index 0 is the clearing entry, as the
        // child list in the third test shows.
        assertEquals(R.mipmap.ic_sticker_man01, ids.get(1));
        clickItem(outfits, 3);
        StickerView stickers = edit.findViewById(R.id.sticker_view);
        assertFalse(stickers.isNoneSticker());

        // Save: VIP → ad-close event → adCloseCallBack → "apply the outfit?" → record.
        edit.findViewById(R.id.top_bar_right_text_view).performClick();
        // The dialog appears only after the save chain runs on the looper, so the test waits until
        // it is showing before clicking its confirm label.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickAction(ShadowDialog.getLatestDialog(), "应用");
        Host.waitFor(edit::isFinishing);
        List<PhotoEntity> rows = LitePal.findAll(PhotoEntity.class);
        assertEquals(1, rows.size());
        assertEquals("一寸", rows.get(0).getName());
        assertEquals(413, rows.get(0).getHeight());
        // The saved file must decode at the model's 295 by 413 pixels, not at the 40 by 56 source
        // size.
        Bitmap saved = BitmapFactory.decodeFile(rows.get(0).getFilePath());
        assertEquals(295, saved.getWidth());
        assertEquals(413, saved.getHeight());
        // The record list refreshes by itself. Waiting for one row and a hidden empty label ties
        // the save to the list.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1
                && records.requireView().findViewById(R.id.tv_empty).getVisibility() == View.GONE);
    }

    @Test
    public void savingNeedsLoginAndVipUnlessAdsClosed() throws Exception {
        EditActivity edit = start(writePng());
        View save = edit.findViewById(R.id.top_bar_right_text_view);
        save.performClick();
        // With no user logged in, save starts RegisterActivity.
        assertEquals(RegisterActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        login(false);
        save.performClick();
        // A logged-in user without VIP is sent to VipCenterActivity instead.
        assertEquals(VipCenterActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // An ad-close event for another screen does not save here.
        AdActivity.currentAdActivityName = PreviewActivity.class.getName();
        EventBus.getDefault().post(new AdCloseEvent());
        // Runs whatever main-looper work the event caused, so the asserts below would see a save
        // if one had happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
        assertEquals(0, LitePal.findAll(PhotoEntity.class).size());

        // With ads closed the same user saves straight away.
        UserManager.getInstance().logout();
        // Logged out but with adClosed set, the click saves without any register or VIP screen.
        AdConfig.adClosed = true;
        save.performClick();
        Host.waitFor(edit::isFinishing);
        assertEquals(1, LitePal.findAll(PhotoEntity.class).size());
    }

    @Test
    public void outfitListsMoveZoomAndDroppedOutfit() throws Exception {
        EditActivity edit = start(writePng());
        edit.findViewById(R.id.rb_change).performClick();
        RecyclerView outfits = edit.findViewById(R.id.recycler_woman);
        ChangeAdapter adapter = (ChangeAdapter) outfits.getAdapter();
        // The default woman list holds woman10 at index 10, so it has at least eleven entries.
        assertEquals(R.mipmap.ic_sticker_woman10, (int) adapter.getData().get(10));
        edit.findViewById(R.id.qtv_child).performClick();
        // The child set has 11 entries: the clearing sticker at 0 and the first child outfit at 1.
        assertEquals(11, adapter.getItemCount());
        assertEquals(R.mipmap.ic_sticker_0, (int) adapter.getData().get(0));
        assertEquals(R.mipmap.ic_change_er01, (int) adapter.getData().get(1));

        // The first entry clears the outfit; later choices swap the one sticker.
        StickerView stickers = edit.findViewById(R.id.sticker_view);
        clickItem(outfits, 2);
        clickItem(outfits, 5);
        assertFalse(stickers.isNoneSticker());
        clickItem(outfits, 0);
        assertTrue(stickers.isNoneSticker());

        // With no sticker, a drag on the sticker layer moves the photo, a pinch zooms it.
        ImageView image = edit.findViewById(R.id.image_view);
        float[] before = values(image.getImageMatrix());
        // A drag from (50, 50) to (80, 70) is a 30 by 20 move, expected as the same shift in the
        // matrix's translation.
        touch(stickers, MotionEvent.ACTION_DOWN, 50, 50);
        touch(stickers, MotionEvent.ACTION_MOVE, 80, 70);
        float[] moved = values(image.getImageMatrix());
        assertEquals(before[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.01);
        touch(stickers, MotionEvent.ACTION_UP, 80, 70);
        // A second finger within 10 px starts no zoom: the first, unmoved, keeps dragging.
        touch(stickers, MotionEvent.ACTION_DOWN, 50, 50);
        // The pointer index sits in the action's index bits, here 1 << 8 for the second finger.
        // The fingers start 5 px apart, and the move that follows spreads them to 100 px, yet the
        // matrix must not change.
        touch(stickers, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 50, 55);
        touch(stickers, MotionEvent.ACTION_MOVE, 50, 50, 50, 150);
        assertArrayEquals(moved, values(image.getImageMatrix()), 0.01f);
        touch(stickers, MotionEvent.ACTION_UP, 50, 50);
        touch(stickers, MotionEvent.ACTION_DOWN, 50, 50);
        // Fingers 50 px apart spread to 100 px, a factor of 2, so the x scale must double.
        touch(stickers, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 50, 100);
        touch(stickers, MotionEvent.ACTION_MOVE, 50, 50, 50, 150);
        assertEquals(2 * moved[Matrix.MSCALE_X], values(image.getImageMatrix())[Matrix.MSCALE_X], 0.01);

        // Cancelling "apply the outfit?" drops it and saves the photo as it is (ads closed here).
        clickItem(outfits, 4);
        AdConfig.adClosed = true;
        edit.findViewById(R.id.top_bar_right_text_view).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickAction(ShadowDialog.getLatestDialog(), "取消");
        // Cancelling clears the sticker, and the screen still saves one record.
        assertTrue(stickers.isNoneSticker());
        Host.waitFor(edit::isFinishing);
        assertEquals(1, LitePal.findAll(PhotoEntity.class).size());
    }

    /**
     * The shared size that start passes: 295 by 413 px, 25 by 35 mm, with the title shown on saved
     * records.
     */
    public static IdPhotoModel model() {
        IdPhotoModel model = new IdPhotoModel();
        model.setTitle("一寸");
        model.setElectronicWidth(295);
        model.setElectronicHeight(413);
        model.setPrintingWidth(25);
        model.setPrintingHeight(35);
        return model;
    }

    /** A cut-out as the segmentation leaves it: transparent, with an opaque person in the middle. */
    public static String writePng() throws IOException {
        // 40 by 56 pixels, transparent until set. The person fills x 10 to 29 and y 8 to 55,
        // leaving a 10 px clear margin at each side and 8 px at the top.
        Bitmap bitmap = Bitmap.createBitmap(40, 56, Bitmap.Config.ARGB_8888);
        for (int y = 8; y < 56; y++) {
            for (int x = 10; x < 30; x++) {
                bitmap.setPixel(x, y, PERSON);
            }
        }
        // Written as a temp file in the app's cache directory. Its path becomes the screen's path
        // extra.
        File file = File.createTempFile("cutout", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Returns only when the image view holds a drawable, since the PNG loads after setup and the
     * tools need the image.
     */
    private static EditActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("IdPhotoModel", model()).putExtra("path", path);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        Host.waitFor(() -> ((ImageView) edit.findViewById(R.id.image_view)).getDrawable() != null);
        return edit;
    }

    /** Registers an account on the backend stand-in, makes it VIP if asked, and logs it in with the backend's answer. */
    public static void login(boolean vip) throws IOException {
        // nanoTime gives each call its own account name.
        String name = "edituser" + System.nanoTime();
        post("api/doRegisterOnNew", "username=" + name + "&pwd=secret1&loginType=1");
        if (vip) {
            // VIP is applied on the backend before logging in, so the login answer handed to
            // UserManager already reflects it.
            Vip.make(Host.backend(), name, 1, 30);
        }
        String answer = post("api/doLoginOnNew", "username=" + name + "&pwd=secret1");
        UserManager.getInstance().login(new Gson().fromJson(answer, ApiModel.class).getObj());
    }

    /**
     * Posts a form to the loopback backend and returns the body as UTF-8. The form is sent without
     * encoding, so the values passed must be form-safe. An error status makes getInputStream
     * throw, which fails the test.
     */
    private static String post(String path, String form) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(Host.backend().baseUrl() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void clickItem(RecyclerView list, int position) {
        item(list, position).performClick();
    }

    /** The list's row at the position, laid out. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Each poll measures and lays out the list by hand at its current size. The position's
        // holder exists only after a layout pass has bound it.
        Host.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the dialog's action that carries the label. */
    public static void clickAction(Dialog dialog, String label) {
        // Searches the dialog's whole view tree for a TextView with exactly this text. If none
        // matches, find returns null and the click throws.
        View action = find(dialog.getWindow().getDecorView(), label);
        action.performClick();
        // Idles the main looper so work the click posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, returning the first match in child order, or null.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int pixel(ImageView image, int x, int y) {
        // Reads the current drawable on each call, so a wait sees the bitmap as the tools replace
        // or change it.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(x, y);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        // Fills the nine values row by row, indexed by Matrix's MSCALE_X, MTRANS_X and MTRANS_Y
        // constants.
        matrix.getValues(values);
        return values;
    }

    /** One touch event with one or two pointers at the given x, y pairs. */
    private static void touch(View view, int action, float... xy) {
        // Two floats per pointer. (50, 50, 50, 100) makes two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, button state, device, edge flags,
        // source and flags are 0, and the x and y precision are 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
