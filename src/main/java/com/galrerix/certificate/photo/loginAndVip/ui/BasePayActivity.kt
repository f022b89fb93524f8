package com.galrerix.certificate.photo.loginAndVip.ui

import android.app.Activity
import android.view.View
import com.alipay.sdk.app.PayTask
import com.galrerix.certificate.photo.base.BaseActivity
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.loginAndVip.model.VipConfigModel
import com.galrerix.certificate.photo.loginAndVip.model.VipGoodsModel
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import rxhttp.wrapper.param.RxHttp

/**
 * Base of the VIP purchase screens: loads the plans, keeps the chosen plan and pays for it.
 */
abstract class BasePayActivity : BaseActivity() {

    enum class PageTypeEnum(val type: Int) {
        PAGE_TYPE_VIP_CENTER(0),
        PAGE_TYPE_DIALOG_VIP(1),
        PAGE_TYPE_DIALOG_RETENTION_VIP(2)
    }

    val vipGoodsList = ArrayList<VipGoodsModel>()

    var selectedGoods: VipGoodsModel? = null

    val selectedPrice: String?
        get() = selectedGoods?.zPrice

    /** The view the tips belong to. */
    abstract fun getRootView(): View

    abstract fun getPageType(): Int

    abstract fun initData()

    /** 10002: the plans have arrived in vipGoodsList. */
    abstract fun onVipDataResult(code: Int)

    /** Closes the page. */
    open fun onCloseRequested() {
        finish()
    }

    override fun init() {
        initData()
        loadVipData()
    }

    private fun loadVipData() {
        RxHttp.postForm("api/queryVipPriceByKey")
            .add("key", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().userId)
            .asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer { model: VipConfigModel ->
                val goods = model.obj
                if (model.code == 200 && goods != null) {
                    vipGoodsList.clear()
                    vipGoodsList.addAll(goods)
                    // A plan chosen before the list arrived (the retention dialog's) is kept.
                    if (selectedGoods == null) {
                        selectedGoods = vipGoodsList.firstOrNull { it.isSelect == 1 } ?: vipGoodsList.firstOrNull()
                    }
                    onVipDataResult(10002)
                }
            }, Consumer { _: Throwable -> })
    }

    /**
     * Pays for the plan through the payment SDK (both pay ways go through PayTask). Only a paid
     * answer (9000) changes anything: the user is refreshed from the server so VIP shows.
     */
    fun doPay(wechat: Boolean, model: VipGoodsModel?, type: Int = 0) {
        if (model == null) {
            showTipMessage("会员数据加载失败")
            return
        }
        val orderInfo = "subject=" + model.accName + "&total_amount=" + model.zPrice +
                "&pay_way=" + (if (wechat) "wechat" else "alipay") + "&type=" + type
        showLoading("")
        Observable.fromCallable { PayTask(this).payV2(orderInfo, true) }
            .subscribeOn(Schedulers.io())
            .to(RxLife.toMain(this))
            .subscribe(Consumer { result: Map<String, String> ->
                hideLoading()
                if ("9000" == result["resultStatus"]) {
                    UserManager.getInstance().loadUserAndRefresh(true)
                    showTipMessage("支付成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showErrorMessage("支付未完成")
                }
            }, Consumer { _: Throwable ->
                hideLoading()
                showErrorMessage("支付未完成")
            })
    }

    fun showErrorMessage(msg: String) {
        showErrorTip(getRootView(), msg)
    }

    fun showTipMessage(msg: String) {
        showTip(getRootView(), msg)
    }
}
