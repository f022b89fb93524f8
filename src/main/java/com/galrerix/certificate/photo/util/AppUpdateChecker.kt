/*
 * Asks the server whether a newer build exists, passes the response code to the caller's callback,
 * and on code 200 opens the update dialog of UpdateAppUtils. The request, the callback and the
 * dialog run in that order, all on the main thread.
 */
package com.galrerix.certificate.photo.util

import com.galrerix.certificate.photo.App
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.entity.AppUpdateModel
import com.galrerix.certificate.photo.entity.AppUpdateResp
import model.UpdateConfig
import rxhttp.wrapper.param.RxHttp
import update.UpdateAppUtils

/**
 * The request in this file returns only through the callback; nothing is returned to the caller.
 */
object AppUpdateChecker {

    /**
     * 检查应用版本，服务器返回的code通过event回调
     */
    fun checkAppVersion(event: (Int) -> Unit = {}) {
        RxHttp.postForm("api/appIsRenew")
            .apply {
                add("appid", "YOUR_APP_ID")
                // The versionCode sent is this fixed literal, so the server's answer depends on it
                // and not on the installed package.
                add("versionCode", 181)
                add("channel", App.getInstance().getString(R.string.channel))
            }
            .asClass(AppUpdateResp::class.java)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { resp -> handleUpdateResponse(event, resp) }
    }

    /**
     * 处理更新响应并决定是否显示更新对话框
     */
    private fun handleUpdateResponse(event: (Int) -> Unit, resp: AppUpdateResp) {
        // 上报返回的code值到外部监听
        event.invoke(resp.code)

        // 只有服务器返回的成功状态才处理更新逻辑
        if (resp.code == 200) {
            // The callback has already received the code by this point, so callers hear about
            // every response, including ones that show no dialog.
            showUpdateDialog(resp.obj)
        }
    }

    /**
     * 显示更新对话框
     */
    private fun showUpdateDialog(model: AppUpdateModel) {
        val config = UpdateConfig().apply {
            // Only isRenew == 1 makes the update forced; every other value leaves it optional.
            force = model.isRenew == 1
            checkWifi = true
        }

        UpdateAppUtils.getInstance().apply {
            apkUrl(model.apkUrl)
            updateTitle("版本更新")
            updateConfig(config)
            updateContent("更新版本：${model.versionName}\n${model.renewContent}")
            // update() is called last so that the URL, title, config and content are all set
            // before the dialog is built.
            update()
        }
    }
}
