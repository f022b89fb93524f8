/*
 * Sends a photo to Baidu's body segmentation service and reports the foreground result through an
 * UploadCallback. upload first wraps the callback so both outcomes are posted to the main looper.
 * It then has prepareImage bring the file within size limits, calls bodySeg on the calling thread,
 * and turns the JSON reply into a success or an error message. prepareImage writes any resized or
 * recompressed copies under App's reference bitmap path and returns the file to send.
 */
package com.galrerix.certificate.photo.util.bodyseg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.aip.bodyanalysis.AipBodyAnalysis;
import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.util.FileUtils;
import com.galrerix.certificate.photo.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class ImageUploader {
    /**
     * Blocks the calling thread through image preparation and the network request. Only the
     * callback invocations move to the main thread. A null callback stays null, and every result
     * is dropped.
     */
    public static void upload(UploadCallback callback, String filePath) {
        // Callers touch views in their callbacks, so results are delivered on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        UploadCallback target = callback;
        callback = target == null ? null : new UploadCallback() {
            @Override
            public void onSuccess(String foreground) {
                main.post(() -> target.onSuccess(foreground));
            }

            @Override
            public void onError(String msg) {
                main.post(() -> target.onError(msg));
            }
        };
        try {
            String preparedFile = prepareImage(filePath);

            AipBodyAnalysis client = new AipBodyAnalysis("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY");

            // 调用接口
            HashMap<String, String> params = new HashMap<>();
            JSONObject res = client.bodySeg(preparedFile, params);
            System.out.println(res.toString());

            if (callback != null) {
                // A foreground field takes precedence even when error fields are also present. An
                // empty foreground is reported as no portrait recognized.
                if (res.has("foreground")) {
                    String foreground = res.getString("foreground");
                    if (TextUtils.isEmpty(foreground)) {
                        callback.onError("未识别到人像！");
                    } else {
                        callback.onSuccess(foreground);
                    }
                } else if (res.has("error_msg")) {
                    int errorCode = res.getInt("error_code");
                    String errorMsg = res.getString("error_msg");
                    if (TextUtils.isEmpty(errorMsg)) {
                        callback.onError("未知错误！");
                    } else {
                        callback.onError(errorCode + "：" + errorMsg + "！");
                    }
                } else {
                    callback.onError("未知错误！");
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * Returns the path to send, either the original file or a generated JPEG. When either side
     * exceeds 4096 pixels, the bitmap is rotated by its EXIF angle, scaled so its longest side is
     * 4096, and saved with saveJpg. For example, 6000x3000 uses scale 0.683 and becomes 4096x2048.
     */
    private static String prepareImage(String filePath) {
        String destFilePath = filePath;

        Bitmap bmp = BitmapFactory.decodeFile(filePath);

        Matrix matrix = new Matrix();
        matrix.postRotate(BitmapUtils.getExifRotation(filePath));

        // 最长边超过4096时按比例缩小
        if (bmp.getWidth() > 4096 || bmp.getHeight() > 4096) {
            float scale = 4096f / Math.max(bmp.getWidth(), bmp.getHeight());
            matrix.postScale(scale, scale);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            destFilePath = BitmapUtils.saveJpg(App.getInstance(), bmp, App.getInstance().getRefBmpPath());
        }

        long fileLen = FileUtils.getFileSize(filePath);
        // 文件超过4M时循环压缩
        while (fileLen > 4 * 1024 *1024) {
            try {
                if (!destFilePath.equals(filePath)) {
                    FileUtils.delete(destFilePath);
                }

                destFilePath = App.getInstance().getRefBmpPath() + "/" + BitmapUtils.newJpgFileName();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);

                try (FileOutputStream fos = new FileOutputStream(destFilePath)) {
                    fos.write(baos.toByteArray());
                    fos.flush();
                }

                fileLen = FileUtils.getFileSize(destFilePath);

                bmp = BitmapFactory.decodeFile(destFilePath);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        return destFilePath;
    }
}
