/*
 * Serves the chat SDK's image requests through Glide, using the application context that the SDK
 * holds when the loader is created. loadImage takes one of three paths: a file download on a
 * background thread that reports to the callback, an animated GIF for asset requests, or a bitmap
 * decoded into a BitmapTarget that posts it to the view. clear cancels a view's request, and
 * loadVideoImage draws one frame of a video.
 */
package com.galrerix.certificate.photo.kefu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.galrerix.certificate.photo.R;
import com.moor.imkf.lib.utils.MoorDensityUtil;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.moor.imkf.utils.YKFUtils;

import java.io.File;
import java.util.concurrent.Future;

/**
 * 自定义图片加载器实现IMoorImageLoader
 */
public class GlideImageLoader implements IMoorImageLoader {

    /**
     * Taken from the SDK's registered application, so requests are not tied to an activity;
     * loadImage returns early when it is null.
     */
    private final Context appContext;

    {
        // Instance initializer that runs at construction, so the SDK needs its application before
        // the loader is built, or every loadImage call does nothing.
        appContext = YKFUtils.getInstance().getApplication();
    }


    @Override
    public void clear(ImageView target) {
        // Cancels any pending Glide request on the view and frees its resource.
        Glide.with(appContext).clear(target);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(boolean assetFlag, boolean fileFlag, final String url, final ImageView imageView, int width,
                          int height, float radius, Drawable placeId, Drawable errorId,
                          final IMoorImageLoaderListener callback) {
        // With no context no request can be built, so the call returns quietly and no callback
        // fires.
        if (appContext == null) {
            return;
        }
        // File mode blocks on future.get(), so it runs on its own thread. On failure the exception
        // is printed and the callback gets onLoadFailed.
        if (fileFlag) {
            // 下载文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // submit() starts the download without a view target; the future yields the
                    // downloaded file.
                    Future<File> future = Glide.with(appContext)
                            .asFile()
                            .load(url)
                            .error(R.drawable.ykfsdk_image_download_fail_icon)
                            .submit();
                    try {
                        // get() blocks this background thread until the download finishes or
                        // fails.
                        File file = future.get();
                        if (callback != null) {
                            callback.onResourceReady(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // A failed or interrupted download reports onLoadFailed with no
                            // drawable.
                            callback.onLoadFailed(null);
                        }
                    }
                }
            }).start();
        } else {
            // Options shared by the GIF and bitmap paths: no animation, and the image is scaled to
            // fit the view.
            RequestOptions options = new RequestOptions()
                    .dontAnimate().fitCenter();
            // Caller-supplied placeholder and error drawables win; otherwise the SDK's default
            // thumbnail and failure icons are used.
            if (placeId != null) {
                options = options.placeholder(placeId);
            } else {
                options = options.placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg);
            }
            if (errorId != null) {
                options = options.error(errorId);
            } else {
                options = options.error(R.drawable.ykfsdk_image_download_fail_icon);
            }
            // The radius goes through dp2px before RoundedCorners is built, and a radius of 0 or
            // less leaves the corners square.
            if (radius > 0) {//设置圆角
                options = options.apply(RequestOptions.bitmapTransform(new RoundedCorners(MoorDensityUtil.dp2px(radius))));
            }
            if (assetFlag) {
                // Asset requests load as GIFs and cache only the decoded resource on disk, and the
                // callback is not notified on this path.
                options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(appContext)
                        .asGif()
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } else {
                options = options.dontAnimate();
                // Both sides must be nonzero to force a decode size, e.g. 300x0 falls back to the
                // original size that BitmapTarget requests.
                if (width != 0 && height != 0) {
                    options = options.override(width, height);
                }
                // The bitmap goes to BitmapTarget rather than straight into the view, so the
                // callback also hears of start, failure and completion.
                Glide.with(appContext)
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(new BitmapTarget(this, imageView, callback));
            }
        }
    }

    @Override
    public void loadVideoImage(String path, ImageView imageView, int width, int height,
                               int frameTime, float radius, IMoorImageLoaderListener callback) {
        // Video thumbnails always use the SDK's default thumbnail and failure icons, scaled to fit
        // the view.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg)
                .error(R.drawable.ykfsdk_image_download_fail_icon)
                .fitCenter();
        // frameTime is passed to frame(), and the placeholder and error images are fixed.
        Glide.with(appContext)
                .load(path)
                .frame(frameTime)
                .apply(options)
                .into(imageView);
    }
}
