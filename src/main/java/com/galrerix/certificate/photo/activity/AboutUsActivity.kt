/*
 * Shows the about screen. It sets a top bar whose back button calls onBackPressed, fills the
 * version text, and shows or hides the customer-service views according to ChannelConfig.
 */
package com.galrerix.certificate.photo.activity

import android.annotation.SuppressLint
import android.view.View
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.common.ChannelConfig
import com.galrerix.certificate.photo.base.BaseActivity
import kotlinx.android.synthetic.main.act_about_us.*

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
       return R.layout.act_about_us
    }

    @SuppressLint("")
    override fun init() {
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        tv_app_version.text=""
        // Both service views switch together. They are visible only when
        // ChannelConfig.showCustomerService is true; otherwise they are GONE and take no layout
        // space.
        if (ChannelConfig.showCustomerService){
            tv_customer_service.visibility=View.VISIBLE
            tv_service_des.visibility=View.VISIBLE
            tv_customer_service.text= ""+ChannelConfig.customerService
            tv_service_des.text=""
        }else{
            tv_customer_service.visibility=View.GONE
            tv_service_des.visibility=View.GONE
        }
    }
}
