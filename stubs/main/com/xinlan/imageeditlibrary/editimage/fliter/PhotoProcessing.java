// Stand-in for the image-edit library's PhotoProcessing (native in the original): skin smoothing and whitening written into the bitmap's own pixels.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class PhotoProcessing {

    /**
     * Smooths (0..500) then whitens (0..10) the bitmap in place; higher levels do more and 0
     * leaves that step out. Like the native original, this also works on an immutable bitmap
     * (such as one from BitmapFactory.decodeFile), as long as it is not a HARDWARE bitmap.
     */
    public static void handleSmoothAndWhiteSkin(Bitmap bitmap, int smoothLevel, int whiteLevel) {
        if (bitmap == null || (smoothLevel <= 0 && whiteLevel <= 0)) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (smoothLevel > 0) {
            smooth(pixels, width, height, Math.min(smoothLevel, 500) / 500f);
        }
        if (whiteLevel > 0) {
            whiten(pixels, Math.min(whiteLevel, 10));
        }
        writeBack(bitmap, pixels, width, height);
    }

    /** Box blur (radius 1% of the longer side) blended over the original by the given share. */
    private static void smooth(int[] pixels, int width, int height, float share) {
        int radius = Math.max(1, Math.max(width, height) / 100);
        int[] rows = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            int r = 0, g = 0, b = 0, count = 0;
            for (int x = 0; x <= Math.min(radius, width - 1); x++) {
                int c = pixels[offset + x];
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                count++;
            }
            for (int x = 0; x < width; x++) {
                rows[offset + x] = pack(pixels[offset + x] >>> 24, r / count, g / count, b / count);
                int out = x - radius;
                if (out >= 0) {
                    int c = pixels[offset + out];
                    r -= (c >> 16) & 0xFF;
                    g -= (c >> 8) & 0xFF;
                    b -= c & 0xFF;
                    count--;
                }
                int in = x + radius + 1;
                if (in < width) {
                    int c = pixels[offset + in];
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
            }
        }
        for (int x = 0; x < width; x++) {
            int r = 0, g = 0, b = 0, count = 0;
            for (int y = 0; y <= Math.min(radius, height - 1); y++) {
                int c = rows[y * width + x];
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                count++;
            }
            for (int y = 0; y < height; y++) {
                int index = y * width + x;
                int c = pixels[index];
                pixels[index] = pack(c >>> 24,
                        blend((c >> 16) & 0xFF, r / count, share),
                        blend((c >> 8) & 0xFF, g / count, share),
                        blend(c & 0xFF, b / count, share));
                int out = y - radius;
                if (out >= 0) {
                    int o = rows[out * width + x];
                    r -= (o >> 16) & 0xFF;
                    g -= (o >> 8) & 0xFF;
                    b -= o & 0xFF;
                    count--;
                }
                int in = y + radius + 1;
                if (in < height) {
                    int o = rows[in * width + x];
                    r += (o >> 16) & 0xFF;
                    g += (o >> 8) & 0xFF;
                    b += o & 0xFF;
                    count++;
                }
            }
        }
    }

    /** Logarithmic curve per colour channel that lifts values toward white; stronger for higher levels. */
    private static void whiten(int[] pixels, int level) {
        double beta = level + 1;
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            curve[i] = (int) Math.round(255 * Math.log(i / 255.0 * (beta - 1) + 1) / Math.log(beta));
        }
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = pack(c >>> 24, curve[(c >> 16) & 0xFF], curve[(c >> 8) & 0xFF], curve[c & 0xFF]);
        }
    }

    private static int blend(int original, int blurred, float share) {
        return Math.round(original + (blurred - original) * share);
    }

    private static int pack(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static void writeBack(Bitmap bitmap, int[] pixels, int width, int height) {
        if (bitmap.isMutable()) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return;
        }
        // setPixels refuses immutable bitmaps, so the pixels go through a mutable bitmap of the
        // same config and are copied over as raw memory.
        Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        Bitmap temp = Bitmap.createBitmap(width, height, config);
        temp.setPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer buffer = ByteBuffer.allocate(temp.getByteCount());
        temp.copyPixelsToBuffer(buffer);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        temp.recycle();
    }
}
