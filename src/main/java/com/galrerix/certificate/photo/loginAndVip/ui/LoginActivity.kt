package com.galrerix.certificate.photo.loginAndVip.ui

import android.app.Activity
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.rxjava.rxlife.RxLife
import com.galrerix.certificate.photo.App
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.common.Md5Util
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.activity.PrivacyActivity
import com.galrerix.certificate.photo.base.BaseActivity
import com.galrerix.certificate.photo.loginAndVip.model.ApiModel
import com.galrerix.certificate.photo.loginAndVip.model.User
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class LoginActivity : BaseActivity() {

    private var buyRequested = false

    /**
     * 校验登录信息
     */
    private fun validateAndLogin() {
        val account = findViewById<EditText>(R.id.et_account).text.toString()
        if (account.isEmpty()) {
            showTip(agreeLayout, "请输入账号")
            return
        }
        val pwd = findViewById<EditText>(R.id.et_password).text.toString()
        if (pwd.isEmpty()) {
            showTip(agreeLayout, "请输入密码")
            return
        }

        val isAgree = agree.isSelected
        if (!isAgree) {
            showTip(agreeLayout, "请阅读并勾选用户协议")
            return
        }
        doLogin(account, pwd)

    }

    private fun finishOnClick(view: View) {
        finish()
    }

    private fun doLogin(account: String, password: String) {
        showLoading("正在登录...")
        val pwdMd5 = Md5Util.md5Hex(password)
        RxHttp.postForm("api/doLoginOnNew")
            .add("appid", "YOUR_APP_ID")
            .add("username", account)
            .add("pwd", pwdMd5)
            .add("loginType", "1")
            .add("appname",getString(R.string.app_name))
            .add("packageName", App.getInstance().getPackageName())
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    val user: User = it.obj
                    user.password = pwdMd5
                    UserManager.getInstance().login(user)

                    if (buyRequested && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {

                    if (TextUtils.isEmpty(it.msg))
                        showErrorTip(
                            agreeLayout,
                            "网络异常，请重试！"
                        )
                    else
                        showErrorTip(agreeLayout, it.msg)
                }
            }, {
                hideLoading()
                showErrorTip(agreeLayout, "登录失败")
            })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.ic_back, R.id.back)
            .setOnClickListener { finishOnClick(it) }
        topBar.setBottomDividerAlpha(0)

        buyRequested = intent.getBooleanExtra("isBuy", false)

    }

    fun loginBtnClick(v: View) {
        if (v == passwordOp) {
            passwordOp.isSelected = !passwordOp.isSelected
            if (passwordOp.isSelected) {
                passwordOp.setImageResource(R.mipmap.ic_pwd_show)
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                passwordOp.setImageResource(R.mipmap.ic_pwd_hide)
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            et_password.setSelection(et_password.length())
        } else if (v == login) {
            validateAndLogin()
        } else if (v == agreeLayout) {
            agree.isSelected = !agree.isSelected
            if (agree.isSelected) {
                agree.setImageResource(R.mipmap.ic_protocol_check)
            } else {
                agree.setImageResource(R.mipmap.ic_protocol_uncheck)
            }
        } else if (v == privateRule) {
            PrivacyActivity.startActivity(this, 0)
        } else if (v == userRule) {
            PrivacyActivity.startActivity(this, 1)
        }
    }

    override fun enableSwipeBack(): Boolean = true

}
