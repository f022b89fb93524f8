/*
 * Runs a sign-up screen with two routes: an account and password form, and a WeChat sign-in. Taps
 * reach registerBtnClick, which toggles password visibility or the agreement tick, opens a rules
 * page, or starts one of the two routes. The form route runs register's checks and then
 * doRegister. The WeChat route chains wechatLogin, getToken, getUserInfo and registerLocal, and
 * registerLocal falls back to doLoginOnNew when the server answers code 1. Each code 200 reply
 * stores the user through UserManager, may open VipCenterActivity, and finishes the screen; isBuy
 * is the only state these steps share.
 */
package com.galrerix.certificate.photo.loginAndVip.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.galrerix.certificate.photo.App
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.common.Md5Util
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.common.WeChatLogin
import com.galrerix.certificate.photo.activity.PrivacyActivity
import com.galrerix.certificate.photo.base.BaseActivity
import com.galrerix.certificate.photo.loginAndVip.model.ApiModel
import com.galrerix.certificate.photo.loginAndVip.model.User
import com.galrerix.certificate.photo.loginAndVip.wechatpay.WechatLoginModel
import com.galrerix.certificate.photo.loginAndVip.wechatpay.WechatUserInfo
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.functions.Consumer

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

/**
 * 账号注册页面
 */
class RegisterActivity : BaseActivity() {

    /**
     * Starts false and is overwritten from the launching intent at the end of init. Each success
     * handler reads it, so a later change applies to every route.
     */
    private var isBuy : Boolean = false

    companion object {
        /**
         * A null context is ignored without error. Otherwise the screen is launched with the flag
         * under the "isBuy" extra, which is the key init reads back.
         */
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            if (context != null) {
                context.startActivity<RegisterActivity>("isBuy" to isBuy)
            }
        }
    }

    override fun shouldShowTopBar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun init() {
        // The left top-bar button closes the screen without registering.
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(com.galrerix.certificate.photo.R.drawable.nav_close, com.galrerix.certificate.photo.R.id.ll_back).setOnClickListener(View.OnClickListener { finish() })
        // An alpha of 0 hides the divider under the top bar.
        findViewById<QMUITopBarLayout>(R.id.topBar).setBottomDividerAlpha(0)
        //登陆启动器
        val turnLogin = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from the login screen means the user signed in there, so this screen
                // closes too. Any other result leaves it open.
                finish()
            }
        }
        if (!"".isNotEmpty()) {
            findViewById<QMUIAlphaImageButton>(R.id.wechatLogin).setVisibility(View.GONE)
        }
        // The right top-bar button opens LoginActivity through turnLogin. The launcher is
        // registered in init because AndroidX requires registration before the activity is
        // started.
        val button: Button = findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("", com.galrerix.certificate.photo.R.id.ll_login)
        button.setTextColor(ContextCompat.getColor(this, R.color.black))
        button.setOnClickListener(View.OnClickListener {
            //点击去登陆后，进入登陆页面
            val intent = Intent(this, LoginActivity::class.java)
            // isBuy is read when the button is tapped, not when the listener is set, so it already
            // holds the intent value even though it is assigned only at the end of init.
            intent.putExtra("isBuy", isBuy)
            turnLogin.launch(intent)
        })
        WXAPIFactory.createWXAPI(this, "", false).registerApp("")
        isBuy = intent.getBooleanExtra("isBuy", false)
    }

    /**
     * Finds which view was tapped by identity (===) against each view looked up by id. At most one
     * branch runs, and a view that matches no branch does nothing.
     */
    fun registerBtnClick(v: View) {
        if (v === findViewById<QMUIAlphaImageButton>(R.id.passwordOp)) {
            // The selected state doubles as the visibility flag: selected shows the password as
            // plain text, unselected masks it.
            findViewById<QMUIAlphaImageButton>(R.id.passwordOp).setSelected(!findViewById<QMUIAlphaImageButton>(R.id.passwordOp).isSelected())
            if (findViewById<QMUIAlphaImageButton>(R.id.passwordOp).isSelected()) {
                findViewById<QMUIAlphaImageButton>(R.id.passwordOp).setImageResource(com.galrerix.certificate.photo.R.drawable.password_visible)
                findViewById<EditText>(R.id.et_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.passwordOp).setImageResource(com.galrerix.certificate.photo.R.drawable.password_hide)
                findViewById<EditText>(R.id.et_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the text, so the user can keep typing after the
            // transformation changes.
            findViewById<EditText>(R.id.et_password).setSelection(findViewById<EditText>(R.id.et_password).getText().length)
        } else if (v === findViewById<QMUIAlphaImageButton>(R.id.password1Op)) {
            // Same toggle as above, applied to the confirmation field.
            findViewById<QMUIAlphaImageButton>(R.id.password1Op).setSelected(!findViewById<QMUIAlphaImageButton>(R.id.password1Op).isSelected())
            if (findViewById<QMUIAlphaImageButton>(R.id.password1Op).isSelected()) {
                findViewById<QMUIAlphaImageButton>(R.id.password1Op).setImageResource(com.galrerix.certificate.photo.R.drawable.password_visible)
                findViewById<EditText>(R.id.et_password1).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.password1Op).setImageResource(com.galrerix.certificate.photo.R.drawable.password_hide)
                findViewById<EditText>(R.id.et_password1).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.et_password1).setSelection(findViewById<EditText>(R.id.et_password1).getText().length)
        } else if (v === findViewById<QMUIAlphaImageButton>(R.id.register)) {
            //注册
            register()
        } else if (v === findViewById<QMUIAlphaImageButton>(R.id.wechatLogin)) {
            wechatLogin()
        } else if (v === findViewById<LinearLayout>(R.id.agreeLayout)) {
            // The agreement tick is kept only in the ImageView's selected state. register and
            // wechatLogin both read it from there.
            findViewById<ImageView>(R.id.agree).setSelected(!findViewById<ImageView>(R.id.agree).isSelected())
            if (findViewById<ImageView>(R.id.agree).isSelected()) {
                findViewById<ImageView>(R.id.agree).setImageResource(com.galrerix.certificate.photo.R.drawable.agree_select)
            } else {
                findViewById<ImageView>(R.id.agree).setImageResource(com.galrerix.certificate.photo.R.drawable.agree)
            }
        } else if (v === findViewById<TextView>(R.id.privateRule)) {
            // Argument 0 opens the privacy rules and 1 the user rules. These are the only two
            // values used here.
            PrivacyActivity.startActivity(this, 0)
        } else if (v === findViewById<TextView>(R.id.userRule)) {
            PrivacyActivity.startActivity(this, 1)
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a tip and stops. Example: "abc12"
     * (5 characters) fails the length check, while "abc123" passes. The agreement tick is checked
     * last, so it is reported only once every field is valid.
     */
    private fun register() {
        val account = findViewById<EditText>(R.id.et_account).getText().toString()
        if (account.isEmpty()) {
            showTip(findViewById<View>(R.id.agreeLayout), "")
            return
        }
        if (account.length < 6) {
            showTip(findViewById<View>(R.id.agreeLayout), "账号的长度不能少于6个字符")
            return
        }
        val password = findViewById<EditText>(R.id.et_password).getText().toString()
        if (password.isEmpty()) {
            showTip(findViewById<View>(R.id.agreeLayout), "")
            return
        }
        if (password.length < 6) {
            showTip(findViewById<View>(R.id.agreeLayout), "密码的长度不能少于6个字符")
            return
        }
        // The confirmation must equal the password exactly, with no trimming.
        if (password != findViewById<EditText>(R.id.et_password1).getText().toString()) {
            showTip(findViewById<View>(R.id.agreeLayout), "")
            return
        }

        if (!findViewById<ImageView>(R.id.agree)!!.isSelected()) {
            showTip(findViewById<View>(R.id.agreeLayout), "")
            return
        }

        //进行注册
        doRegister(account, password)
    }

    /**
     * The agreement tick must be set before WeChat sign-in starts, the same as for form
     * registration.
     */
    private fun wechatLogin() {
        if (!findViewById<ImageView>(R.id.agree).isSelected()) {
            showTip(findViewById<View>(R.id.agreeLayout), "")
            return
        }
        // The login runs on the singleton that was set up on the line above, so init must come
        // before getInstance.
        WeChatLogin.init(this, "")
        WeChatLogin.getInstance().login(object : WeChatLogin.LoginCallback {

            // Only the returned code moves the chain forward. Cancel and failure only show a tip.
            override fun onSuccess(code: String) {
                //将code转化为微信用户
                getToken(code)
            }

            override fun onCancel() {
                showTip(findViewById<View>(R.id.agreeLayout), "")
            }

            override fun onFail() {
                showTip(findViewById<View>(R.id.agreeLayout), "")
            }
        })
    }

    /**
     * Opens the loading indicator that the rest of the WeChat chain closes. On success it stays up
     * and getUserInfo takes over; on error it is hidden here.
     */
    private fun getToken(code: String) {
        showLoading("")
        val url = String.format(
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            "",
            "",
            code
        )
        // RxLife.toMain delivers the result on the main thread and ties the request to this
        // activity's lifecycle, so the UI calls in the callbacks run on the right thread.
        RxHttp.get(url).asClass(WechatLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer<WechatLoginModel> { dataVoReturn ->
                val openid = dataVoReturn.openid
                val accessToken = dataVoReturn.access_token
                // Passes the openid and access token from the token reply into the user-info
                // request.
                getUserInfo(openid, accessToken)
            }, Consumer<Throwable> { throwable ->
                hideLoading()
                showTip(findViewById<View>(R.id.agreeLayout), "")
            })
    }

    private fun getUserInfo(openid: String, accessToken: String) {
        val url = String.format(
            "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            accessToken,
            openid
        )
        // A reply counts as failed when errcode is non-null and non-empty. Only then is loading
        // hidden here; otherwise registerLocal takes over the indicator.
        RxHttp.get(url).asClass(WechatUserInfo::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer<WechatUserInfo> { dataVoReturn ->
                if (!dataVoReturn.errcode.isNullOrEmpty()) {
                    hideLoading()
                    showTip(findViewById<View>(R.id.agreeLayout), "")
                } else {
                    //本地注册
                    registerLocal(dataVoReturn)
                }
            }, Consumer<Throwable> { throwable ->
                hideLoading()
                showTip(findViewById<View>(R.id.agreeLayout), "")
            })
    }

    /**
     * The WeChat openid is both the username and the source of the password. Its MD5 hex is sent,
     * and login type "2" marks this route, where doRegister sends "1".
     */
    private fun registerLocal(userInfoDataVo: WechatUserInfo) {
        //先注册，注册返回1时改为登录
        val password = userInfoDataVo.openid
        val pwdMd5 = Md5Util.md5Hex(password)
        val request = RxHttp.postForm("api/doRegisterOnNew")
        request.add("appid", "")
        request.add("username", userInfoDataVo.openid)
        request.add("", pwdMd5)
        request.add("loginType", "2")
        // nickName is sent only on the WeChat route. doRegister has no nickname to send.
        request.add("nickName", userInfoDataVo.nickname)
        request.add("appname", getString(R.string.app_name))
        request.add("packageName", App.getInstance().packageName)
        request.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer<ApiModel> { dataVoReturn ->
                if (dataVoReturn.getCode() == 200) {
                    hideLoading()
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                    // The hashed password is stored on the user before UserManager.login, so the
                    // saved user holds the same hash that was sent.
                    val user: User = dataVoReturn.getObj()
                    user.setPassword(pwdMd5)
                    UserManager.getInstance().login(user)
                    // The VIP page opens only when the screen was started for a purchase and the
                    // user's isVip is 0. The screen finishes in both cases.
                    if(isBuy && user.getIsVip() == 0) {
                        //言外是进行购买的，这里展示购买页面
                        startActivity<VipCenterActivity>()
                    }
                    // Code 1 does not hide loading. doLoginOnNew hashes the openid again, so it
                    // sends the same hash as pwdMd5, and it hides the indicator on every outcome.
                    finish()
                } else if (dataVoReturn.getCode() == 1) {
                    //注册返回1时改为登录
                    doLoginOnNew(userInfoDataVo.openid, userInfoDataVo.openid)
                } else {
                    // A non-empty server message is shown when present; otherwise a fallback tip
                    // is shown.
                    hideLoading()
                    //注册失败
                    if (TextUtils.isEmpty(dataVoReturn.getMsg())) {
                        showErrorTip(findViewById<View>(R.id.agreeLayout), "")
                    } else {
                        showErrorTip(findViewById<View>(R.id.agreeLayout), dataVoReturn.getMsg())
                    }
                }
            }, Consumer<Throwable> { throwable ->
                hideLoading()
                //注册失败
                showErrorTip(findViewById<View>(R.id.agreeLayout), "")
            })
    }

    /**
     * Hides loading as soon as any reply arrives. This ends the indicator that getToken opened for
     * the WeChat chain.
     */
    private fun doLoginOnNew(account: String, password: String) {
        val pwdMd5 = Md5Util.md5Hex(password)
        val request = RxHttp.postForm("api/doLoginOnNew")
        request.add("appid", "")
        request.add("username", account)
        request.add("", pwdMd5)
        request.add("loginType", "2")
        request.add("appname", getString(R.string.app_name))
        request.add("packageName", App.getInstance().packageName)
        request.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer<ApiModel> { dataVoReturn ->
                hideLoading()
                // On success it stores the hashed password, logs in, may open the VIP page and
                // finishes, the same as the registration success paths.
                if (dataVoReturn.getCode() == 200) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                    val user : User = dataVoReturn.getObj()
                    user.setPassword(pwdMd5)
                    UserManager.getInstance().login(user)
                    if(isBuy && user.getIsVip() == 0) {
                        //言外是进行购买的，这里展示购买页面
                        startActivity<VipCenterActivity>()
                    }
                    finish()
                } else {
                    //登录失败
                    if (TextUtils.isEmpty(dataVoReturn.getMsg())) {
                        showErrorTip(findViewById<View>(R.id.agreeLayout), "")
                    } else {
                        showErrorTip(findViewById<View>(R.id.agreeLayout), dataVoReturn.getMsg())
                    }
                }
            }, Consumer<Throwable> { throwable ->
                hideLoading()
                //登录失败
                showErrorTip(findViewById<View>(R.id.agreeLayout), "")
            })
    }

    /**
     * Form registration opens its own loading indicator, and the reply handler hides it before
     * branching.
     */
    private fun doRegister(account: String, password: String) {
        showLoading("")
        val pwdMd5 = Md5Util.md5Hex(password)
        val request = RxHttp.postForm("api/doRegisterOnNew")
        request.add("appid", "")
        request.add("username", account)
        request.add("", pwdMd5)
        // Login type "1" marks account and password sign-up, as opposed to "2" on the WeChat
        // route.
        request.add("loginType", "1")
        request.add("appname", getString(R.string.app_name))
        request.add("packageName", App.getInstance().packageName)
        request.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer<ApiModel> { dataVoReturn ->
                hideLoading()
                if (dataVoReturn.getCode() == 200) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                    val user : User = dataVoReturn.getObj()
                    user.setPassword(pwdMd5)
                    UserManager.getInstance().login(user)
                    if(isBuy && user.getIsVip() == 0) {
                        //言外是进行购买的，这里展示购买页面
                        startActivity<VipCenterActivity>()
                    }
                    finish()
                } else if (dataVoReturn.getCode() == 1) {
                    showErrorTip(findViewById<View>(R.id.agreeLayout), "")
                } else {
                    //注册失败
                    if (TextUtils.isEmpty(dataVoReturn.getMsg())) {
                        showErrorTip(findViewById<View>(R.id.agreeLayout), "")
                    } else {
                        showErrorTip(findViewById<View>(R.id.agreeLayout), dataVoReturn.getMsg())
                    }
                }
            }, Consumer<Throwable> { throwable ->
                hideLoading()
                //注册失败
                showErrorTip(findViewById<View>(R.id.agreeLayout), "")
            })
    }
}
