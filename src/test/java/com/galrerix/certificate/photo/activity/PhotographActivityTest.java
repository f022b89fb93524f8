/*
 * Drives PhotographActivity under Robolectric. It checks that the shutter depends on onFaceDetect,
 * that the outfit guide panel opens, and that an album result leads to EditActivity with a PNG
 * path. It also checks the appearance layout, closing without a model, and the recompression of
 * large picks. open builds the screen with an IdPhotoModel extra, shutter presses the button and
 * reads the toast, picture writes a gray JPEG grown to a chosen size, and firstQuantiser reads the
 * first quantisation value of a JPEG. The recompression loop shares the app's temp cache directory
 * across its cases, so each copy is deleted once it has been checked.
 */
package com.galrerix.certificate.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.entity.IdPhotoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The camera screen: shutter only after a face, outfit guides, album pick → cut-out PNG → EditActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhotographActivityTest {

    @Test
    public void albumPictureIsCutOutAndOpensTheEditor() throws IOException {
        Activity camera = open(false);
        // No camera under the host: no face is ever seen, so the shutter refuses.
        assertEquals("未检测到人脸，请保持正脸看向镜头", shutter(camera));
        // A frame without a face keeps it refused; a face seen lets it take the picture, which fails here.
        ((PhotographActivity) camera).onFaceDetect(false, 0);
        assertEquals("未检测到人脸，请保持正脸看向镜头", shutter(camera));
        ((PhotographActivity) camera).onFaceDetect(true, 1);
        // Once a face is seen, the press tries a real capture; with no camera it fails and shows
        // this toast.
        assertEquals("拍摄异常！", shutter(camera));

        camera.findViewById(R.id.qib_position).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.clt_position).getVisibility());
        RecyclerView outfits = camera.findViewById(R.id.recycler_woman);
        // The list is laid out asynchronously, so the test waits until row 1 has a view holder
        // before clicking it.
        Host.waitFor(() -> outfits.findViewHolderForAdapterPosition(1) != null);
        outfits.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.img_position).getVisibility());

        // A cancelled pick does nothing; a picked picture goes through segmentation to the editor.
        camera.findViewById(R.id.qib_ablum).performClick();
        Intent pick = Host.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled result carries null data; the screen must neither start anything nor finish.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(camera.getApplication()).getNextStartedActivity());
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.qib_ablum).performClick();
        shadowOf(camera).receiveResult(Host.nextStarted(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(60, 40, 0))));
        Intent edit = Host.nextStarted();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("一寸", ((IdPhotoModel) edit.getParcelableExtra("IdPhotoModel")).getTitle());
        byte[] png = Files.readAllBytes(new File(edit.getStringExtra("path")).toPath());
        // Bytes 1 to 3 of the standard PNG signature are the ASCII letters "PNG".
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap cut = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The cut-out keeps the 60 x 40 size of the picked picture.
        assertEquals(60, cut.getWidth());
        assertEquals(40, cut.getHeight());
        // The camera screen finishes once it has handed the photo to the editor.
        assertTrue(camera.isFinishing());

        Activity appearance = open(true);
        assertEquals(View.VISIBLE, appearance.findViewById(R.id.clt_ap).getVisibility());
        // In appearance mode the appearance panel shows and cl1 and img_shape are hidden.
        assertEquals(View.GONE, appearance.findViewById(R.id.cl1).getVisibility());
        assertEquals(View.GONE, appearance.findViewById(R.id.img_shape).getVisibility());

        // Without a model the screen closes at once, and closing it releases no camera.
        assertTrue(Robolectric.buildActivity(PhotographActivity.class).setup().destroy().get().isFinishing());
    }

    /** Files of 1.5 MiB and more are recompressed first, at quality 100 * limit / size. */
    @Test
    public void largePicturesAreRecompressedBeforeUpload() throws IOException {
        // 1536 * 1024 = 1,572,864 bytes, i.e. 1.5 MiB.
        int limit = 1536 * 1024;
        // One byte under the limit, exactly at it, and twice it: quality 100 * 1572864 / 3145728 =
        // 50 for the last.
        int[] sizes = {limit - 1, limit, 2 * limit};
        // First luminance quantisation value of the copy: none, quality 100 (1), quality 50 (16).
        int[] quantiser = {-1, 1, 16};
        for (int i = 0; i < sizes.length; i++) {
            Activity camera = open(false);
            // The recompressed copy is expected in this directory as a .jpg file.
            File temp = new File(App.getInstance().getCacheTempPath());
            camera.findViewById(R.id.qib_ablum).performClick();
            shadowOf(camera).receiveResult(Host.nextStarted(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture(50, 50, sizes[i]))));
            assertEquals(EditActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
            File[] copies = temp.listFiles((dir, name) -> name.endsWith(".jpg"));
            // Below the limit no copy is written; at or above it exactly one is.
            assertEquals(quantiser[i] < 0 ? 0 : 1, copies.length);
            if (copies.length == 1) {
                assertEquals(quantiser[i], firstQuantiser(Files.readAllBytes(copies[0].toPath())));
                // Deleted so the next case counts only its own copy.
                copies[0].delete();
            }
        }
    }

    private static Activity open(boolean appearance) {
        // Called for its backend setup before the activity starts; its return value is not used.
        Host.backend();
        IdPhotoModel model = new IdPhotoModel();
        model.setTitle("一寸");
        model.setElectronicWidth(295);
        model.setElectronicHeight(413);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographActivity.class)
                .putExtra("IdPhotoModel", model);
        if (appearance) {
            intent.putExtra("is_appearance", true);
        }
        return Robolectric.buildActivity(PhotographActivity.class, intent).setup().get();
    }

    /** Presses the shutter and returns the tip it shows. */
    private static String shutter(Activity camera) {
        camera.findViewById(R.id.qib_photograph).performClick();
        // Reads the custom toast view's message; if the press shows no toast, getLatestToast is
        // null and this throws.
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        return tip.getText().toString();
    }

    /** A JPEG picture, padded with zeros after its end to the given file size. */
    private static File picture(int width, int height, int size) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A uniform gray image, so the JPEG content is the same in every case and only the file
        // size varies.
        bitmap.eraseColor(Color.GRAY);
        File file = File.createTempFile("pick", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A size of 0 or less leaves the file as written; a larger size extends it past the JPEG
        // data.
        if (size > 0) {
            try (RandomAccessFile padded = new RandomAccessFile(file, "rw")) {
                padded.setLength(size);
            }
        }
        return file;
    }

    private static int firstQuantiser(byte[] jpeg) {
        // Searches for the DQT marker 0xFF 0xDB; offset 5 skips the two marker bytes, the two
        // length bytes and the precision/table byte, so i + 5 must stay in bounds.
        for (int i = 0; i + 5 < jpeg.length; i++) {
            if ((jpeg[i] & 0xff) == 0xff && (jpeg[i + 1] & 0xff) == 0xdb) {
                return jpeg[i + 5] & 0xff;
            }
        }
        // -1 means no quantisation table was found.
        return -1;
    }
}
