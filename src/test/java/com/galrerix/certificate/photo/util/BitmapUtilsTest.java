/*
 * These tests check BitmapUtils under Robolectric: overlay is checked by reading the shadow canvas
 * description of its result, and getExifRotation and rotateAndCompress by JPEG fixtures. The
 * tagged helper writes each fixture into the app's cache dir, and each fixture differs only in its
 * EXIF orientation tag. The 60 x 40 size of those fixtures is what makes the swap to 40 x 60 after
 * a 90 degree turn visible.
 */
package com.galrerix.certificate.photo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /** The outfit is stretched to the photo on each axis and drawn over a new copy of it. */
    @Test
    public void overlayStretchesTheOutfitOverACopy() {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.RGB_565);
        photo.eraseColor(Color.RED);
        Bitmap outfit = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A null photo gives null. A null outfit gives back the same photo object, not a copy.
        assertNull(BitmapUtils.overlay(null, outfit));
        assertSame(photo, BitmapUtils.overlay(photo, null));

        Bitmap dressed = BitmapUtils.overlay(photo, outfit);
        assertNotSame(photo, dressed);
        assertEquals(40, dressed.getWidth());
        assertEquals(20, dressed.getHeight());
        // The copy is ARGB_8888 even though the photo was RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, dressed.getConfig());
        // Red away from the origin shows that the photo's pixels were copied, not just its size.
        assertEquals(Color.RED, dressed.getPixel(30, 15));
        // The host's canvas records what was drawn: the photo first, then the outfit scaled 10 x 5.
        String drawn = shadowOf(dressed).getDescription();
        int photoAt = drawn.indexOf(shadowOf(photo).getDescription());
        // The scale factors are photo size over outfit size: 40 / 4 = 10 across and 20 / 4 = 5
        // down.
        int outfitAt = drawn.indexOf("post=[scale 10.0 5.0]");
        // Passing drawn as the message prints the whole canvas record when the order check fails.
        assertTrue(drawn, photoAt >= 0 && outfitAt > photoAt);
    }

    /** EXIF orientation → clockwise degrees; mirrored, missing tags and unreadable files give 0. */
    @Test
    public void exifRotationTurnsThePictureUpright() throws IOException {
        // Each pair is an EXIF orientation and the degrees expected. A value of -1 makes tagged
        // write no tag at all.
        int[][] cases = {
                {ExifInterface.ORIENTATION_ROTATE_90, 90},
                {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270},
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0},
                {-1, 0},
        };
        for (int[] c : cases) {
            assertEquals(c[1], BitmapUtils.getExifRotation(tagged(c[0]).getPath()));
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A path with no file behind it also gives 0 instead of throwing.
        assertEquals(0, BitmapUtils.getExifRotation(new File(dir, "missing.jpg").getPath()));

        // A photo taken sideways comes out upright: 60 x 40 tagged 90 degrees becomes 40 x 60.
        String upright = BitmapUtils.rotateAndCompress(tagged(ExifInterface.ORIENTATION_ROTATE_90).getPath(), 1f,
                Bitmap.CompressFormat.JPEG, 80, new File(dir, "upright.jpg").getPath());
        // rotateAndCompress returns a path, which is decoded here. Scale 1f keeps the size, so
        // only the turn swaps the sides: 60 x 40 becomes 40 x 60.
        Bitmap result = BitmapFactory.decodeFile(upright);
        assertEquals(40, result.getWidth());
        assertEquals(60, result.getHeight());
    }

    /** A 60 x 40 JPEG with the given EXIF orientation (none when negative). */
    private static File tagged(int orientation) throws IOException {
        // Each call makes a new temp file, so no case inherits another's tag.
        File jpeg = File.createTempFile("exif", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tag is added to the saved JPEG in place; saveAttributes rewrites the file with it.
        if (orientation >= 0) {
            ExifInterface exif = new ExifInterface(jpeg.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return jpeg;
    }
}
