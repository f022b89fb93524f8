/*
 * Shows a loading dialog with a tip message and sizes its window to the full screen width. The
 * nullable cancel flag controls both the back key and outside touches.
 */
package com.galrerix.certificate.photo.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.galrerix.certificate.photo.R
import kotlinx.android.synthetic.main.dialog_progress_loading.*

/**
 * （进度加载dialog）
 */
class ProgressLoadingDialog(
    mContext: Context,
    private var tipsContent: String = "请稍后...",
    private var isCancelable: Boolean? = false,
) : Dialog(mContext, R.style.Dialog) {
    var mContext: Context = mContext
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress_loading)
        window?.attributes?.width = QMUIDisplayHelper.getScreenWidth(mContext)
        // Comparing with true makes a null flag behave like false, so the dialog is not
        // cancelable.
        setCanceledOnTouchOutside(isCancelable == true)
        setCancelable(isCancelable == true)
        tvTipsContent.text = tipsContent
    }
}
