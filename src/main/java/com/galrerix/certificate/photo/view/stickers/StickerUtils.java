package com.galrerix.certificate.photo.view.stickers;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class StickerUtils {

    /** Adds the drawable resource to the sticker view as a new sticker. */
    public static void addSticker(StickerView stickerView, @DrawableRes int resId) {
        stickerView.addSticker(ContextCompat.getDrawable(stickerView.getContext(), resId));
    }
}
