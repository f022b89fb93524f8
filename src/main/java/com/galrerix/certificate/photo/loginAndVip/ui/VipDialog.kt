package com.galrerix.certificate.photo.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import com.galrerix.certificate.photo.R

/**
 * The VIP promotion: its image, tapped to open the VIP center. Back or a tap outside closes it.
 */
class VipDialog(context: Context, private val drawable: Drawable, private val mListener: Listener?) :
    Dialog(context, R.style.DialogStyleTiming) {

    companion object {
        fun show(context: Context, drawable: Drawable, listener: Listener?) {
            VipDialog(context, drawable, listener).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageView = ImageView(context)
        imageView.adjustViewBounds = true
        imageView.setImageDrawable(drawable)
        imageView.setOnClickListener {
            dismiss()
            mListener?.onOpenVipCenter()
        }
        setContentView(imageView)
        // Four fifths of the screen width; the image keeps its proportions.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        setCanceledOnTouchOutside(true)
    }

    interface Listener {
        fun onOpenVipCenter()
    }
}
