/*
 * Shows the image file named by the "preview" extra, center-cropped into img, and closes if the
 * file is missing. The top-bar share button goes through the ad flow, and the overridden showAd
 * then shares the same file with ImageSharer.
 */
package com.galrerix.certificate.photo.activity

import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.ad.AdActivity
import com.galrerix.certificate.photo.ad.AdConfig
import com.galrerix.certificate.photo.util.ImageSharer
import kotlinx.android.synthetic.main.activity_preview.*
import java.io.File

class PreviewActivity : AdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_preview

    private lateinit var imgPath: String

    override fun init() {

        topBar.setTitle("预览")
        topBar.addLeftImageButton(R.mipmap.ic_close, R.id.top_bar_left_image).setOnClickListener {
            finish()
        }
        topBar.addRightImageButton(R.mipmap.ic_share, R.id.top_bar_right_image).setOnClickListener {
            if (AdConfig.adClosed) {
                showAd()
            } else {
                registerAdClose()
            }
        }

        // A missing extra becomes the string "null" through toString, which fails the exists check
        // and closes the screen.
        imgPath = intent.getStringExtra("preview").toString()
        if (File(imgPath).exists()) {
            Glide.with(mContext)
                .load(imgPath)
                .transform(CenterCrop())
                .into(img)
        } else {
            Toast.makeText(this, "图片丢失", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun showAd() {
        super.showAd()
        // Posting to topBar runs the share in a later pass of the UI thread's queue, after
        // super.showAd has returned.
        topBar.post {
            ImageSharer.share(this, imgPath)
        }
    }

}
