/*
 * Glide target that receives a decoded bitmap for the chat SDK's image loader. It relays start and
 * failure events to the SDK listener and hands the bitmap to PostBitmap, so the ImageView is
 * updated through the view's message queue.
 */
package com.galrerix.certificate.photo.kefu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.moor.imkf.listener.IMoorImageLoaderListener;

class BitmapTarget extends CustomTarget<Bitmap> {


    final ImageView view;
    final IMoorImageLoaderListener listener;

    BitmapTarget(GlideImageLoader glideImageLoader, ImageView imageView, IMoorImageLoaderListener callback) {
        this.view = imageView;
        this.listener = callback;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (listener != null) {
            listener.onLoadFailed(errorDrawable);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (listener != null) {
            listener.onLoadStarted(placeholder);
        }
    }

    /**
     * Nothing is released here, so the ImageView keeps whatever bitmap it last received.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        if (view != null) {
            // Posting defers setImageBitmap to the view's queue; PostBitmap reads the view field
            // of this target.
            view.post(new PostBitmap(this, resource));
        }
        // The listener hears of completion at once, possibly before the posted runnable has shown
        // the bitmap.
        if (listener != null) {
            listener.onLoadComplete(resource);
        }
    }

}
