package com.galrerix.certificate.photo;

import android.app.Application;

import com.galrerix.certificate.photo.common.ChannelConfig;
import com.galrerix.certificate.photo.util.HttpInitializer;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

import java.io.File;

import update.UpdateAppUtils;

public class App extends Application {

    /**
     * Set in onCreate; read as App.instance or App.getInstance().
     */
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HttpInitializer.init(this);
        LitePal.initialize(this);
        // Analytics only pre-initialize here; LauncherActivity runs the full init once the remote
        // config is in.
        UMConfigure.preInit(this, ChannelConfig.channel, getString(R.string.channel_key));
        UpdateAppUtils.init(this);
    }

    /**
     * Each getter creates its folder when missing and returns its absolute path.
     */
    private String folder(String name) {
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Temporary files of the camera and edit screens; EditActivity deletes the folder when it closes.
     */
    public String getCacheTempPath() {
        return folder("cacheTemp");
    }

    /**
     * Saved photos (the records) live here.
     */
    public String getZipPath() {
        return folder("zip");
    }

    /**
     * Downscaled copies made before the body-segmentation upload.
     */
    public String getRefBmpPath() {
        return folder("refBmp");
    }
}
