/*
 * Shows a generic two-button dialog with a title and a message, and it closes only through its
 * buttons. Each button passes the dialog to the matching TipListener method and then dismisses it,
 * whether or not a listener is set. The two color parameters are color resource IDs that
 * ContextCompat resolves, not ARGB values. TipListener gives doLeftEvent an empty default, so
 * implementers only have to supply doRightEvent.
 */
package com.galrerix.certificate.photo.view

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.galrerix.certificate.photo.R
import kotlinx.android.synthetic.main.dialog_common_tips.*
import org.jetbrains.anko.textColor

class CommonTipsDialog(
    context: Context,
    private var title: String = "提示",
    private var content: String,
    private var leftText: String = "取消",
    private var leftTextColor: Int = R.color.black,
    private var rightText: String = "确认",
    private var rightTextColor: Int = R.color.black,
    private var mListener: TipListener?,
) :
    Dialog(context, R.style.DialogStyleTiming) {
    companion object {
        /**
         * content and listener have no defaults, so a caller that skips the defaulted parameters
         * before them must pass these two by name.
         */
        fun showDialog(
            context: Context,
            title: String = "提示",
            content: String,
            leftText: String = "取消",
            leftTextColor: Int = R.color.black,
            rightText: String = "确认",
            rightTextColor: Int = R.color.black,
            listener: TipListener?,
        ) {
            CommonTipsDialog(
                context,
                title,
                content,
                leftText,
                leftTextColor,
                rightText,
                rightTextColor,
                listener,
            ).show()
        }
    }

    private fun initViewAndData() {
        tvTitle.text = title
        tvContent.text = content
        tvLeftBtn.text = leftText
        // getColor looks up a resource, so passing a raw color int here instead of an R.color ID
        // fails at runtime.
        tvLeftBtn.textColor = ContextCompat.getColor(context, leftTextColor)
        tvRightBtn.text = rightText
        tvRightBtn.textColor = ContextCompat.getColor(context, rightTextColor)
        tvLeftBtn.setOnClickListener {
            // The dialog is passed before dismiss, so the listener can still read it; dismiss
            // follows even when the listener is null.
            mListener?.doLeftEvent(this)
            dismiss()
        }
        tvRightBtn.setOnClickListener {
            mListener?.doRightEvent(this)
            dismiss()
        }
    }

    private fun setWidth() {
        val wm: WindowManager? = this.window?.windowManager
        val display: Display? = wm?.defaultDisplay
        val params: WindowManager.LayoutParams? = window?.attributes
        val point = Point()
        display?.getSize(point)
        // Sets the width to three quarters of the screen; for example, 720 px becomes 540.
        params?.width = (point.x * 0.75).toInt()
        window?.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_tips)
        setWidth()
        setCanceledOnTouchOutside(false)
        // With both cancel paths disabled, the left and right buttons are the only ways to close
        // the dialog.
        setCancelable(false)
        initViewAndData()
    }

    /**
     * doLeftEvent has an empty body, so by default the left button only dismisses.
     */
    interface TipListener {
        //左侧点击事件
        fun doLeftEvent(dialog: CommonTipsDialog) {

        }

        //右侧点击事件
        fun doRightEvent(dialog: CommonTipsDialog)
    }
}
