/*
 * Shows one of three web pages chosen by the integer "type" extra, then fills in app-specific text
 * by calling JavaScript functions on the loaded page. For type 0 it asks the server for the
 * privacy policy page's URL and falls back to the bundled asset when the reply code isn't 200 or
 * the request fails. The loadedBundledPolicy flag links the network callbacks to the page-finished
 * listener, so text is injected only into bundled pages. Types 2 and others load local assets
 * directly and are always injected.
 */
package com.galrerix.certificate.photo.activity

import android.content.Context
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.ad.AdSdkHelper
import com.galrerix.certificate.photo.base.BaseActivity
import com.galrerix.certificate.photo.loginAndVip.model.ChannelIdConfig
import com.galrerix.certificate.photo.loginAndVip.model.PolicyInfoModel
import com.galrerix.certificate.photo.util.HttpInitializer
import com.galrerix.certificate.photo.view.ProgressWebView
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class PrivacyActivity : BaseActivity() {

    /**
     * 0 means privacy policy, 2 means VIP page, and any other value means user agreement.
     */
    private var type = 0
    /**
     * Set only on the fallback paths; it stays false when the server page loads, so no text is
     * injected into it.
     */
    private var loadedBundledPolicy = false
    
    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    private fun requestPolicyInfo() {
        showLoading("")
        RxHttp.postForm("api/getPolicyInfo")
            .add("umengid", "YOUR_UMENG_ID") //友盟统计id
            .add("channelId", ChannelIdConfig.getValue())
            .asParser(PolicyInfoParser())
            .to(RxLife.toMain(this))
            .subscribe(Consumer { policyInfoModel: PolicyInfoModel ->
                    hideLoading()
                    println("onNext: $policyInfoModel")
                    if (policyInfoModel.code == 200) {
                        // The URL is baseUrl + "m/" + pageUrl; for example, pageUrl "p.html" gives
                        // "<baseUrl>m/p.html".
                        webView.loadUrl("${HttpInitializer.baseUrl}m/${policyInfoModel.obj.pageUrl}")

                    } else {
                        // The flag is set before loadUrl so it is already true when the
                        // page-finished listener runs.
                        loadedBundledPolicy = true
                        webView.loadUrl("file:///android_asset/privacy_policy.html")
                    }
                },
                Consumer { throwable: Throwable ->
                    hideLoading()
                    // A request failure takes the same fallback as a non-200 code: the flag is
                    // set, then the bundled page is loaded.
                    loadedBundledPolicy = true
                    println("onError: ${throwable.printStackTrace()}")
                    webView.loadUrl("file:///android_asset/privacy_policy.html")
                }
            )
    }

    /**
     * Calls functions that the bundled pages define, passing the company name, the app name and
     * the VIP benefits text. Results are ignored.
     */
    private fun injectPageContent() {
        //插入公司名称
        webView.evaluateJavascript("setCompany('${getString(R.string.app_company)}')") { s: String? -> }
        //插入应用名称
        webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") { s: String? -> }
        //插入 VIP 权益
        webView.evaluateJavascript("setVipContent('证件照制作、精美形象照、智能换底色、无广告打扰')") { s: String? -> }

        // Only special channels get the extra notice about switching off personalized ads.
        val isSpecialChannel = AdSdkHelper.isSpecialChannel()
        if (isSpecialChannel) {
            webView.evaluateJavascript(
                "setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')"
            ) { s: String? -> }
        }
        if ("" == getString(R.string.ad_verify_code)) {
            webView.evaluateJavascript("") { s: String? -> }
        }
    }

    override fun init() {
        val topbar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        type = intent.getIntExtra("type", 0)
        // This looks up the same R.id.webView view that the synthetic webView property refers to.
        val mWebView = findViewById<ProgressWebView>(R.id.webView)
        webView.settings.defaultTextEncodingName = "UTF-8"
        // The listener is registered before any load starts, so the first page that finishes
        // already triggers injection.
        webView.setOnPageFinishedListener {
            if (type == 0) {
                if (loadedBundledPolicy) {
                    injectPageContent()
                }
            } else {
                injectPageContent()
            }
        }
        when (type) {
            0 -> {
                topbar.setTitle("")
                requestPolicyInfo()
            }
            2 -> {
                topbar.setTitle("")
                mWebView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                topbar.setTitle("")
                mWebView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context?, type: Int) {
            // With a null context nothing is started.
            if (context == null) {
                return
            }
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }
}
