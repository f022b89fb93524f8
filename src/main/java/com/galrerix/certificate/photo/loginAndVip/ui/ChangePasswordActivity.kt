/*
 * Changes the logged-in user's password. init wires the back button and the submit button.
 * validateAndUpdate checks the three inputs, posts the old and new passwords as MD5 hex, and on
 * code 200 saves the new hash through UserManager.login before closing.
 */
package com.galrerix.certificate.photo.loginAndVip.ui

import android.text.TextUtils
import android.widget.Toast
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.base.BaseActivity
import com.galrerix.certificate.photo.common.Md5Util
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.loginAndVip.model.ApiModel
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_change_password.*
import rxhttp.wrapper.param.RxHttp

/**
 * 修改密码
 */
class ChangePasswordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_change_password
    }

    override fun init() {
        // topBar also serves as the view the tips belong to.
        topBar.setTitle("修改密码")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        updatePassword.setOnClickListener {
            validateAndUpdate()
        }
    }

    /**
     * The checks run in order (old present, new present, both new entries equal), and the first
     * failure shows its tip and stops.
     */
    private fun validateAndUpdate() {
        val oldPassword = et_password.text.toString()
        if (oldPassword.isEmpty()) {
            showTip(topBar, "请输入原密码")
            return
        }
        val newPassword = et_password1.text.toString()
        if (newPassword.isEmpty()) {
            showTip(topBar, "请输入新密码")
            return
        }
        // The comparison is exact, so "abc" against "abc " fails on the trailing space.
        if (newPassword != et_password2.text.toString()) {
            showTip(topBar, "两次输入的新密码不一致")
            return
        }
        // With nobody logged in, the method returns without any tip or request.
        val user = UserManager.getInstance().user ?: return
        // Passwords travel as MD5 hex, as login and register send them.
        val newPwdMd5 = Md5Util.md5Hex(newPassword)
        showLoading("")
        // The server checks the old password's hash against the username before accepting the new
        // one.
        RxHttp.postForm("api/updatePassword")
            .add("username", user.username)
            .add("password", Md5Util.md5Hex(oldPassword))
            .add("newPassword", newPwdMd5)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer { model: ApiModel ->
                hideLoading()
                if (model.code == 200) {
                    // The stored copy is kept in step with the server, so the saved user carries
                    // the new hash.
                    user.password = newPwdMd5
                    // login saves the user again and posts a UserEvent, so open screens refresh.
                    UserManager.getInstance().login(user)
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // An empty or null msg falls back to the generic failure text.
                    if (TextUtils.isEmpty(model.msg)) {
                        showErrorTip(topBar, "修改失败，请重试")
                    } else {
                        showErrorTip(topBar, model.msg)
                    }
                }
            }, Consumer { _: Throwable ->
                hideLoading()
                // Network or parse errors show the same generic text.
                showErrorTip(topBar, "修改失败，请重试")
            })
    }
}
