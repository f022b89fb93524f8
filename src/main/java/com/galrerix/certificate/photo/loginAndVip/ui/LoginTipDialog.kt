/*
 * Builds a two-action confirm dialog each time showDialog is called.
 */
package com.galrerix.certificate.photo.loginAndVip.ui

import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * Asks before leaving the purchase; only the confirm action calls the listener.
 */
object LoginTipDialog {

    /**
     * The context must be able to host a dialog, such as an activity.
     */
    fun showDialog(context: Context, listener: Listener?) {
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("提示")
            .setMessage("您还未开通会员，确定要放弃开通吗？")
            .addAction("继续开通") { dialog, _ -> dialog.dismiss() }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // A null listener makes confirm only close the dialog.
                listener?.onConfirm()
            }
            .show()
    }

    interface Listener {
        fun onConfirm()
    }
}
