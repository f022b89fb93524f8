/*
 * Lets the user enter a custom photo size in millimetres and returns it to the caller. The right
 * top-bar button runs submitSize. It validates both fields, builds an IdPhotoModel holding the
 * millimetre values as printing size and their pixel conversions as electronic size, sets it as
 * the RESULT_OK extra and finishes. The back button finishes without setting a result.
 */
package com.galrerix.certificate.photo.activity

import android.content.Intent
import android.graphics.Color
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.ad.AdActivity
import com.galrerix.certificate.photo.entity.IdPhotoModel
import kotlinx.android.synthetic.main.act_auto_size.*

class AutoSizeActivity : AdActivity() {

    override fun getLayoutId(): Int {
        return R.layout.act_auto_size
    }

    override fun init() {
        topBar.setTitle("")
        topBar.addLeftImageButton(
            R.mipmap.ic_back, R.id.tv_left
        ).setOnClickListener {
            finish()
        }
        topBar.addRightTextButton("", R.id.tv_right).setOnClickListener {
            submitSize()
        }
        topBar.findViewById<TextView>(R.id.tv_right)
            .setTextColor(ContextCompat.getColor(this, R.color.black))
    }

    /**
     * 提交改变尺寸
     */
    private fun submitSize() {
        val width = et_width.text.toString().trim()
        val height = et_height.text.toString().trim()
        // An empty field or a value of zero shows a toast and keeps the screen open. Width is
        // checked before height, so at most one toast appears per tap.
        if (TextUtils.isEmpty(width) || width.toInt() == 0) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        } else if (TextUtils.isEmpty(height) || height.toInt() == 0) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        } else {
            // Pixels come from the float form of the text and the printing size from its integer
            // form. For example, an input of 25 gives mmToPx(25f) for electronicWidth while
            // printingWidth is 25.
            val widthPx = mmToPx(width.toFloat())
            val heightPx = mmToPx(height.toFloat())
            val idPhotoModel = IdPhotoModel()
            idPhotoModel.title = ""
            idPhotoModel.electronicHeight = heightPx
            idPhotoModel.electronicWidth = widthPx
            idPhotoModel.printingWidth = width.toInt()
            idPhotoModel.printingHeight = height.toInt()
            setResult(RESULT_OK, Intent().apply {
                putExtra("IdPhotoModel",idPhotoModel)
            })
            finish()
        }
    }

    /**
     * MM->PX
     */
    private fun mmToPx(value: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, value, resources.displayMetrics).toInt()
    }
}
