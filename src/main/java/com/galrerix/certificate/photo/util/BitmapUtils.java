/*
 * Static bitmap helpers for the photo pipeline: compositing an overlay onto a base image, painting
 * a solid backdrop behind a bitmap, snapshotting a View, reading EXIF rotation, rotating and
 * scaling a file into a compressed copy, decoding base64, and saving bitmaps. The save methods all
 * funnel into saveBitmapToFile, which writes under a timestamped IMG_ name, passes the path to the
 * media refresh helper and logs it. The upload preparation code reuses getExifRotation, saveJpg
 * and newJpgFileName from here.
 */
package com.galrerix.certificate.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.doris.media.picker.utils.MediaUtils;
import com.galrerix.certificate.photo.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Returns a new ARGB_8888 bitmap the size of bmp with overlay stretched to cover it exactly.
     * The two axes scale independently: a 500x400 overlay on a 1000x800 base scales by 2 and 2,
     * while a 500x500 one scales by 2 and 1.6. A null base yields null, and a null overlay returns
     * bmp itself rather than a copy.
     */
    public static Bitmap overlay(Bitmap bmp, Bitmap overlay) {
        if (bmp == null) return null;
        if (overlay == null) return bmp;
        int w1 = bmp.getWidth();
        int h1 = bmp.getHeight();
        int w2 = overlay.getWidth();
        int h2 = overlay.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) w1 / w2, (float) h1 / h2);
        Bitmap scaledOverlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);

        Bitmap bmOverlay = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp, 0, 0, null);
        canvas.drawBitmap(scaledOverlay, 0, 0, null);
        canvas.save();
        canvas.restore();
        return bmOverlay;
    }

    /**
     * Decodes sourceFile, rotates it by its EXIF angle, scales both axes by scale, compresses it
     * with the given format and quality, and writes the bytes to destFile. createBitmap sizes the
     * result to the transformed bounds, so a 4000x3000 photo tagged 90 degrees with scale 0.5
     * comes out 1500x2000. Write errors are printed rather than thrown, and destFile is returned
     * either way.
     */
    public static String rotateAndCompress(String sourceFile,
                                           float scale,
                                           Bitmap.CompressFormat format,
                                           int quality,
                                           String destFile) {
        Bitmap source = BitmapFactory.decodeFile(sourceFile);

        Matrix matrix = new Matrix();
        matrix.postRotate(getExifRotation(sourceFile));
        matrix.postScale(scale, scale);

        source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        source.compress(format, quality, baos);

        try (FileOutputStream fos = new FileOutputStream(new File(destFile))) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return destFile;
    }

    /**
     * Makes a bitmap with the same size and config as source, fills it with color, then draws
     * source on top with the same paint, so the color shows through source's transparent areas.
     */
    public static Bitmap withBackground(int color, Bitmap source) {
        Paint p = new Paint();
        p.setColor(color);

        Bitmap dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

        Canvas canvas = new Canvas(dest);
        canvas.drawRect(0, 0, source.getWidth(), source.getHeight(), p);
        canvas.drawBitmap(source, 0, 0, p);

        return dest;
    }

    public static String newJpgFileName() {
        return "IMG_" + FileUtils.getFileNameStamp() + ".jpg";
    }

    public static String newPngFileName() {
        return "IMG_" + FileUtils.getFileNameStamp() + ".png";
    }

    /**
     * Renders the view into a new bitmap of its laid-out width and height. A view that has not
     * been laid out has zero size, and createBitmap throws for zero dimensions.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private static void logInfo(String... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null && args.length > 0) {
            for (String s : args) {
                sb.append(s);
            }
        }

        Log.d(TAG, sb.toString());
    }

    /**
     * Converts the EXIF orientation tag to clockwise degrees. Only the 90, 180 and 270 rotation
     * values give a nonzero result. Normal, mirrored or transposed orientations, a missing tag, or
     * an unreadable file all give 0.
     */
    public static int getExifRotation(String photoPath) {
        int rotateDegree = 0;
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (value) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotateDegree;
    }

    /**
     * Writes bmp to dirPath/fileName, then passes the absolute path to
     * MediaUtils.refreshSystemMedia and logs it. Compression and file errors are printed, not
     * thrown, and the path is still refreshed and returned. For PNG, Bitmap.compress ignores
     * quality.
     */
    public static String saveBitmapToFile(Context context, Bitmap bmp, Bitmap.CompressFormat format, String dirPath, String fileName, int quality) {
        File file = new File(dirPath, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(format, quality, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ret = file.getAbsolutePath();

        MediaUtils.refreshSystemMedia(context, ret);

        logInfo("saveBitmap(): ", ret);

        return ret;
    }

    /**
     * The cache variants save into the directory returned by App.getZipPath(). The other variants
     * take dirPath and always use quality 100 with a fresh timestamped name.
     */
    public static String saveJpgToCache(Context context, Bitmap bmp) {
        return saveJpg(context, bmp, App.getInstance().getZipPath());
    }

    public static String saveJpg(Context context, Bitmap bmp, String dirPath) {
        return saveBitmapToFile(context, bmp, Bitmap.CompressFormat.JPEG, dirPath, newJpgFileName(), 100);
    }

    public static String savePngToCache(Context context, Bitmap bmp) {
        return savePng(context, bmp, App.getInstance().getZipPath());
    }

    public static String savePng(Context context, Bitmap bmp, String dirPath) {
        return saveBitmapToFile(context, bmp, Bitmap.CompressFormat.PNG, dirPath, newPngFileName(), 100);
    }

    /**
     * base64转为bitmap
     */
    public static Bitmap decodeBase64(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input. Decoded bytes that are
        // not an image make decodeByteArray return null.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
