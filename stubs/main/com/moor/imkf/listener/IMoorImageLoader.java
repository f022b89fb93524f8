// Stand-in for the 7moor SDK's IMoorImageLoader: the image loader an app hands to the chat UI.
package com.moor.imkf.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IMoorImageLoader {
    void loadImage(boolean assetFlag, boolean fileFlag, String url, ImageView imageView, int width, int height,
                   float radius, Drawable placeId, Drawable errorId, IMoorImageLoaderListener callback);

    void loadVideoImage(String path, ImageView imageView, int width, int height, int frameTime, float radius,
                        IMoorImageLoaderListener callback);

    void clear(ImageView target);
}
