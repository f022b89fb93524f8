/*
 * Fetches switch settings and the user's VIP status from the server with RxHttp form posts, and
 * keeps the switch data in memory for the process. Each request parses its JSON into a model and
 * passes it to a private handler on the main thread, so the fields and UserManager are only
 * touched from that thread. switchData stays null until a load returns code 200, so getPayReferer
 * gives an empty string before then. The VIP check does not store anything here; it compares the
 * server's flag with UserManager's local flag and leaves any refresh to UserManager.
 */
package com.galrerix.certificate.photo.util

import com.galrerix.certificate.photo.App
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.entity.SwitchSetData
import com.galrerix.certificate.photo.entity.SwitchSetModel
import com.galrerix.certificate.photo.loginAndVip.model.ApiModel
import com.galrerix.certificate.photo.common.UserManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

/**
 * 应用配置管理类
 * 负责处理应用的各项配置信息，包括开关配置、支付链接和用户VIP状态等
 */
object AppConfigManager {
    // 存储开关配置数据
    private var switchData: SwitchSetData? = null

    /**
     * 加载应用开关配置
     * 从服务器获取各项功能开关状态和配置信息
     */
    @JvmStatic
    fun loadSwitchValues() {
        RxHttp.postForm("api/switch/getSwitchValueByParam")
            .apply {
                add("appid", "YOUR_APP_ID")
                add("channel", App.getInstance().getString(R.string.channel))
            }
            .asClass(SwitchSetModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { model ->
                saveSwitchData(model)
            }
    }

    /**
     * 保存开关配置数据
     */
    private fun saveSwitchData(model: SwitchSetModel) {
        // A response that is not 200 keeps whatever an earlier successful load stored, so one
        // failed reload does not clear the settings.
        if (model.code == 200) {
            switchData = model.data
        }
    }

    /**
     * 检查用户VIP状态
     * 验证用户当前VIP状态是否与服务器一致，若不一致则更新本地状态
     */
    @JvmStatic
    fun checkUserVip() {
        // A mismatch reloads the server's VIP state into the stored user; code -1 calls
        // markVipExpired. Other codes that are not 200 leave local state unchanged.
        RxHttp.postForm("api/userIsVip")
            .apply {
                add("appid", "YOUR_APP_ID")
                add("userId", UserManager.getInstance().userId)
            }
            .asClass(ApiModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { model ->
                handleVipResult(model)
            }
    }

    /**
     * 处理VIP状态判定结果
     * 根据服务器返回的VIP状态与本地状态比较，确保状态一致
     */
    private fun handleVipResult(model: ApiModel) {
        if (model.code == 200) {
            val user = model.obj

            // 检查VIP状态是否匹配（服务器和本地不一致时进行更新）
            val localVipStatus = UserManager.getInstance().isVip
            // The server flag is an Int and the local one a Boolean: local true with server 0, or
            // local false with server 1, triggers a reload. Any other server value, such as 2,
            // never does.
            if (localVipStatus && user.isVip == 0 || !localVipStatus && user.isVip == 1) {
                UserManager.getInstance().loadUserAndRefresh(true)
            }
        } else if (model.code == -1) {
            // 服务器返回特殊错误码，同样更新VIP状态
            UserManager.getInstance().markVipExpired()
        }
    }

    /**
     * 获取支付引荐链接
     * @return 开关配置中的payReferer，如果没有则返回空字符串
     */
    fun getPayReferer(): String {
        // Returns an empty string rather than null, both before any successful load and when the
        // server sent no payReferer.
        return switchData?.payReferer ?: ""
    }
}
