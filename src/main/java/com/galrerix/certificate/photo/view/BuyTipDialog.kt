/*
 * Shows a purchase confirmation dialog that ignores the back key and outside touches, so only its
 * two buttons close it. onCreate sets the layout, sizes the window, then wires the views;
 * initEvent must come after setContentView because the synthetic view references need the inflated
 * layout. The open button calls TipListener.doBuy and then closes the dialog; the cancel button
 * only closes it. The agreement link in the text opens PrivacyActivity with argument 2.
 */
package com.galrerix.certificate.photo.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Display
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.activity.PrivacyActivity
import com.blankj.utilcode.util.SpanUtils
import kotlinx.android.synthetic.main.dialog_suan_tips.*

class BuyTipDialog(context: Context, private var mListener: TipListener?) :
    Dialog(context, R.style.DialogStyleTiming) {
    companion object {
        fun showDialog(context: Context, listener: TipListener?) {
            BuyTipDialog(context, listener).show()
        }
    }

    private fun initEvent() {
        //设置协议样式
        setProtocolStyle()
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvOpenVip.setOnClickListener {
            // The listener runs before dismiss; with a null listener the button just closes the
            // dialog.
            mListener?.doBuy()
            dismiss()
        }
    }

    private fun setProtocolStyle() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(context, R.color.red))
        // SpanUtils applies the color and the click span to the last appended piece, so only the
        // bracketed agreement text is clickable.
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startActivity(context, 2)
            }

            // Keeps the link red and removes the underline that ClickableSpan draws by default.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.red)
                ds.isUnderlineText = false
            }
        })
        tvContent.text = spanUtils.create()
        // Without LinkMovementMethod the ClickableSpan never receives taps, and the transparent
        // highlight hides the press background.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.highlightColor = Color.TRANSPARENT
    }

    private fun setWidth() {
        val wm: WindowManager? = this.window?.windowManager
        val display: Display? = wm?.defaultDisplay
        val params: WindowManager.LayoutParams? = window?.attributes
        val point = Point()
        display?.getSize(point)
        // The window is 75% of the screen width; on a 1080 px wide display this gives 810 px.
        params?.width = (point.x * 0.75).toInt()
        window?.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_suan_tips)
        setWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initEvent()
    }

    interface TipListener {
        fun doBuy()
    }
}
