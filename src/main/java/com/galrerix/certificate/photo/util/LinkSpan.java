/*
 * Package-private ClickableSpan whose onClick is empty, so a tap triggers nothing beyond the link
 * styling.
 */
package com.galrerix.certificate.photo.util;

import android.text.style.ClickableSpan;
import android.view.View;

class LinkSpan extends ClickableSpan {

    @Override
    public void onClick(View widget) {
    }
}
