/*
 * Shows a full-screen confirm dialog that the user cannot dismiss with back or an outside tap. Its
 * positive button's background comes from the caller. A tap reports `1` to the caller's `event`
 * callback, but at most once per 200 ms unless the view is `Checkable`.
 */
package com.galrerix.certificate.photo.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Checkable
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.util.clicktag.getClickTime
import com.galrerix.certificate.photo.util.clicktag.setClickTime
import kotlinx.android.synthetic.main.dialog_confirm.*

class ConfirmDialog(
    context: Context,
    backgroundRes: Int,
    event: (Int) -> Unit
) : Dialog(context, R.style.TransparentDialogTheme) {
    init {
        setContentView(R.layout.dialog_confirm)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        tvPositive.setBackgroundResource(backgroundRes)
        tvPositive.setOnClickListener {
            // Compared with the time stored on the view through `setClickTime`; the stored time is
            // only updated when a click is accepted.
            val time = System.currentTimeMillis()
            // 防止短时间内重复点击
            if ((time - it.getClickTime() > 200) || (it is Checkable)) {

                it.setClickTime(time)
                event.invoke(1)
            }
        }
    }
}
