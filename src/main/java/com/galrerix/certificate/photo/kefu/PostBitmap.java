/*
 * Runnable posted by BitmapTarget that sets the loaded bitmap on the target's ImageView when the
 * view's queue runs it.
 */
package com.galrerix.certificate.photo.kefu;

import android.graphics.Bitmap;

class PostBitmap implements Runnable{

    final BitmapTarget target;
    final Bitmap bitmap;

    PostBitmap(BitmapTarget bitmapTarget, Bitmap bitmap){
        this.target = bitmapTarget;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        target.view.setImageBitmap(bitmap);
    }

}
