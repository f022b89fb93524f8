// Stand-in for the Baidu AI body-analysis client: bodySeg answers locally, the whole picture as the foreground.
package com.baidu.aip.bodyanalysis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class AipBodyAnalysis {

    /**
     * The credentials are ignored here, whereas the real client uses them to authenticate its
     * requests to Baidu's service.
     */
    public AipBodyAnalysis(String appId, String apiKey, String secretKey) {
    }

    public JSONObject bodySeg(String image, HashMap<String, String> options) {
        JSONObject res = new JSONObject();
        try {
            Bitmap bmp = image == null ? null : BitmapFactory.decodeFile(image);
            if (bmp == null) {
                res.put("error_code", 216201);
                res.put("error_msg", "image format error");
                return res;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            res.put("log_id", System.currentTimeMillis());
            res.put("foreground", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return res;
    }
}
