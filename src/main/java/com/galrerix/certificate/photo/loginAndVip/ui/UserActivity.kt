/*
 * Shows the signed-in user's profile and membership status, and handles the screen's actions:
 * changing the password, opening the membership center, logging out and deleting the account. init
 * sets up the top bar and a result launcher, then draws the user and membership sections from the
 * user held by UserManager. Account deletion first asks for confirmation in a dialog, then sends a
 * form POST. A successful reply logs the user out and closes the screen, while any failure shows a
 * tip. Coming back from the membership center with RESULT_OK redraws only the membership section.
 */
package com.galrerix.certificate.photo.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.common.VipTypeNames
import com.galrerix.certificate.photo.base.BaseActivity
import com.galrerix.certificate.photo.loginAndVip.model.AdConfigModel
import io.reactivex.rxjava3.functions.Consumer
import org.jetbrains.anko.internals.AnkoInternals
import rxhttp.wrapper.param.RxHttp

class UserActivity : BaseActivity() {

    /**
     * Stays null until init registers it, and userBtnClick calls it with a safe call, so a renew
     * click before that does nothing.
     */
    private var vipResultLauncher: ActivityResultLauncher<Intent>? = null

    private fun deleteAccount() {
        showLoading("")
        // Sends the stored username and password as form fields. RxLife.toMain delivers the reply
        // on the main thread, tied to this activity's lifecycle.
        RxHttp.postForm("api/delAccount")
            .add("username", UserManager.getInstance().user.username)
            .add("appid", "YOUR_APP_ID")
            .add("password", UserManager.getInstance().user.password)
            .asClass(AdConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                Consumer { model ->
                    hideLoading()
                    // Only code 200 counts as success. Any other code, and a network error (the
                    // second Consumer), both show the same retry tip under the top bar.
                    if (model.code == 200){
                        //注销成功
                        UserManager.getInstance().logout()
                        Toast.makeText(this@UserActivity, "注销成功", Toast.LENGTH_SHORT).show()
                        // The screen closes only after a successful deletion, and a failure leaves
                        // the user here to retry.
                        finish()
                    } else {
                        showTip(findViewById(R.id.topBar), "注销失败，请重试")
                    }
                },Consumer{e ->
                    hideLoading()
                    showTip(findViewById(R.id.topBar), "注销失败，请重试")
                }
            )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("个人中心")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        vipResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    showVipState()
                }
            }
        showUserInfo()
        showVipState()
    }

    fun userBtnClick(view: View) {
        // The clicked view is compared with each looked-up view in turn, and a view that matches
        // none of them is ignored.
        when (view) {
            findViewById<RelativeLayout>(R.id.changePassword) -> {
                AnkoInternals.internalStartActivity(this, ChangePasswordActivity::class.java, arrayOf())
            }
            findViewById<TextView>(R.id.continueVip) -> {
                vipResultLauncher?.launch(Intent(this, VipCenterActivity::class.java))
            }
            findViewById<TextView>(R.id.loginOut) -> {
                // Logging out clears only local state through UserManager and makes no server
                // call, unlike account deletion.
                UserManager.getInstance().logout()
                Toast.makeText(this@UserActivity, "退出登录成功", Toast.LENGTH_SHORT).show()
                finish()
            }
            findViewById<TextView>(R.id.delAccount) -> {
                showDeleteAccountDialog()
            }
        }
    }

    /**
     * 注销
     */
    private fun showDeleteAccountDialog(){
        // The warning text goes in the dialog title. Only the second action, "注销", runs
        // deleteAccount, and it dismisses the dialog first.
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle(
                "1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复" +
                        "\n3.因您注销账号造成的会员权益损失，由用户个人承担。"
            )
            .addAction("取消",{dialog, index ->
                dialog.dismiss()
            }).addAction("注销",{dialog, index ->
                dialog.dismiss()
                deleteAccount()
            }).show()
    }

    /**
     * 显示用户信息
     */
    private fun showUserInfo() {
        val user = UserManager.getInstance().user
        // Login type "1" shows the username in both fields and offers password change. Any other
        // type shows nickName and hides the password row.
        if ("1" == user.loginType) {
            findViewById<TextView>(R.id.username).text = user.username
            findViewById<TextView>(R.id.nick).text = user.username
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.username).text = user.nickName
            findViewById<TextView>(R.id.nick).text = user.nickName
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.GONE
        }
    }

    /**
     * 显示会员信息
     */
    private fun showVipState() {
        val user = UserManager.getInstance().user
        if (UserManager.getInstance().isVip()) {
            findViewById<TextView>(R.id.continueVip).visibility = View.GONE//续费
            findViewById<TextView>(R.id.vipState).text = "已开通会员"
            findViewById<TextView>(R.id.vipType).text = VipTypeNames.getVipTypeName(user.vipType)
            // vipType "0" shows "长期" without changing limitDayLayout's visibility. Other types
            // show vipDay, or hide the days row when vipDay is null or empty.
            if ("0" == user.vipType) {
                findViewById<TextView>(R.id.vipAvailableDays).text = "长期"
            } else {
                if (TextUtils.isEmpty(user.vipDay)) {
                    findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.vipAvailableDays).text = user.vipDay
                }
            }
        } else {
            // Non-members see the renew button and "0" days, and the days row keeps whatever
            // visibility it already had.
            findViewById<TextView>(R.id.continueVip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vipState).text = "未开通会员"
            findViewById<TextView>(R.id.vipType).text = "普通用户"
            findViewById<TextView>(R.id.vipAvailableDays).text = "0"
        }
    }
}
