/*
 * upload runs ImageUploader.upload on a worker thread, joins that thread, then idles the main
 * looper so that any callback posted there runs before the asserts. The callback records which of
 * onSuccess or onError fired, with what, and on which thread. Two fixture inputs come from
 * picture: a grey 30 x 20 JPEG for success, and a 4100 px wide one that takes the downscale path.
 * A text file named .jpg covers input that can't be decoded.
 */
package com.galrerix.certificate.photo.util.bodyseg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** ImageUploader turns the segmentation answer into onSuccess(foreground) or onError, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    /**
     * This field and error are written by the callback. upload resets both first, so one run's
     * answer can't show up in the next run's checks.
     */
    private String success;
    private String error;
    /**
     * Holds the thread that ran the last callback; it is compared with the main looper's thread.
     */
    private Thread thread;

    @Before
    public void decodeLikeADevice() {
        // Unreadable files decode to null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    public void answersAreHandedToTheCallbackOnTheMainThread() throws Exception {
        upload(picture(30, 20));
        assertNull(error);
        assertSame(Looper.getMainLooper().getThread(), thread);
        // The foreground comes back as Base64 image data. Decoding it gives back the uploaded 30 x
        // 20 size.
        Bitmap foreground = BitmapUtils.decodeBase64(success);
        assertEquals(30, foreground.getWidth());
        assertEquals(20, foreground.getHeight());

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        // A file that can't be decoded ends in onError and never reaches onSuccess.
        upload(text);
        assertNull(success);
        assertNotNull(error);

        // A picture over 4096 px is downscaled into refBmp first; with that folder taken by a file the
        // copy can't be written, so the service gets no picture and answers error_code + error_msg.
        File refBmp = new File(App.getInstance().getRefBmpPath());
        refBmp.delete();
        refBmp.createNewFile();
        upload(picture(4100, 10));
        assertNull(success);
        // ImageUploader joins the code 216201 and the message with full-width punctuation.
        assertEquals("216201：image format error！", error);
    }

    private void upload(File file) throws InterruptedException {
        success = null;
        error = null;
        // upload is called off the main thread, so seeing the callback on the main looper's thread
        // shows that ImageUploader posted it there.
        Thread worker = new Thread(() -> ImageUploader.upload(new UploadCallback() {
            @Override
            public void onSuccess(String foreground) {
                success = foreground;
                thread = Thread.currentThread();
            }

            @Override
            public void onError(String msg) {
                // String.valueOf turns a null message into "null", so error is non-null whenever
                // onError runs.
                error = String.valueOf(msg);
                thread = Thread.currentThread();
            }
        }, file.getPath()));
        worker.start();
        // join waits until upload has finished on the worker. idle then runs what it posted to the
        // main looper, so a callback field is set before the caller asserts.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The width 4100 is past the 4096 limit, which sends upload into the downscale step.
     */
    private static File picture(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = File.createTempFile("pic", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
