/*
 * Retention dialog that receives one plan through the "param_vip_model" extra, lists it, and
 * labels the buy button with that plan's price and name. It also runs a one-minute countdown. When
 * the countdown ends, it restarts if payRequested is set, either by a purchase attempt or by any
 * payment radio change, and otherwise dismisses the dialog. Closing through onCloseRequested also
 * goes through dismissDialog, which stops the timer, posts EventBusBean(10000) and finishes.
 * Purchase follows the same checks as VipPayActivity, but reads the payment method from radio
 * buttons and passes an extra argument 1 to doPay.
 */
package com.galrerix.certificate.photo.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.activity.PrivacyActivity
import com.galrerix.certificate.photo.adapter.VipRetentionVipAdapter
import com.galrerix.certificate.photo.entity.event.EventBusBean
import com.galrerix.certificate.photo.loginAndVip.model.VipGoodsModel
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.util.ClickThrottle
import com.blankj.utilcode.util.SpanUtils
import com.galrerix.certificate.photo.view.BuyTipDialog
import kotlinx.android.synthetic.main.activity_vip_retention_dialog_pay.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class VipRetentionDialogActivity : BasePayActivity() {

    private var payRequested = false

    companion object {
        /**
         * A null model is accepted, but initData then builds no list and selectedGoods stays unset
         * here.
         */
        fun show(context: Context, model: VipGoodsModel?) {
            context.startActivity<VipRetentionDialogActivity>("param_vip_model" to model)
        }
    }

    /**
     * 1000 × 60 = 60,000 ms, so each countdown round lasts one minute.
     */
    private val downTimeMillis: Long = 1000 * 60

    override fun getLayoutId(): Int = R.layout.activity_vip_retention_dialog_pay

    override fun getRootView(): View {
        return topBar
    }

    override fun getPageType(): Int {
        return BasePayActivity.PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(2130772016, 2130772018)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(2130772018, 2130772017)
    }

    override fun onCloseRequested() {
        dismissDialog()
    }

    /**
     * Left empty because the plan comes from the intent, not from loaded VIP data.
     */
    override fun onVipDataResult(code: Int) {}

    @SuppressLint("")
    override fun initData() {
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        // This is null when the extra is absent, and the type check then skips the list.
        val goods = intent.getSerializableExtra("param_vip_model")

        if (goods is VipGoodsModel) {
            setupVipList(arrayListOf(goods))
        }

        setupAgreementText()

        startCountDown()

        // Any payment radio change counts as interaction, so the next countdown expiry restarts
        // the timer instead of dismissing.
        rgPayWay.setOnCheckedChangeListener { _, _ ->
            payRequested = true
        }
    }

    fun vipBtnClick(view: View) {
        when (view) {
            openVip -> {
                // A missing plan becomes an empty price, so startPurchase shows the load-failed
                // tip instead of paying.
                startPurchase(selectedGoods?.zPrice ?: "", selectedGoods)
            }
            ivClose -> {
                onCloseRequested()
            }
        }
    }

    /**
     * Stops the countdown first, then posts event code 10000 and finishes.
     */
    private fun dismissDialog() {
        downTimeView.cancelDownTimer()
        EventBus.getDefault().post(EventBusBean(10000))
        finish()
    }

    /**
     * Same check order as the other purchase screen. Here, if neither rbAlipay nor rbWechat is
     * checked, an error is shown.
     */
    private fun startPurchase(price: String?, model: VipGoodsModel?) {
        if (ClickThrottle.isThrottled()) {
            return
        }
        if (UserManager.getInstance().isVip) {
            showErrorMessage("您已经是会员了")
            return
        }
        if (!rbAlipay.isChecked && !rbWechat.isChecked) {
            showErrorMessage("请选择支付方式")
            return
        }
        if (price == null || price.isEmpty()) {
            showTipMessage("会员数据加载失败")
            return
        }
        payRequested = true

        if (buyNow.isSelected) {
            // Unlike VipPayActivity, doPay receives a third argument, 1.
            doPay(rbWechat.isChecked, model, 1)
        } else {
            BuyTipDialog.showDialog(mContext, object : BuyTipDialog.TipListener {
                override fun doBuy() {
                    buyNow.isSelected = true
                    doPay(rbWechat.isChecked, model, 1)
                }
            })
        }
    }

    @SuppressLint("")
    private fun setupVipList(plans: List<VipGoodsModel>) {
        rvVipConfig.layoutManager = LinearLayoutManager(mContext)
        val adapter = VipRetentionVipAdapter()
        rvVipConfig.adapter = adapter
        adapter.setList(plans)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectPosition(position)
            selectedGoods = adapter.getItem(position)
            openVip.text = "" + selectedGoods?.zPrice + "" + selectedGoods?.accName
        }
        selectedGoods = adapter.getItem(0)
        openVip.text = "" + selectedGoods?.zPrice + "" + selectedGoods?.accName
    }

    /**
     * The first span toggles buyNow's selected state, which startPurchase treats as agreement
     * acceptance. The second span opens PrivacyActivity with argument 2.
     */
    private fun setupAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        spanUtils.setClickSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                buyNow.isSelected = !buyNow.isSelected
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.normal_text)
            }

        })
        spanUtils.append("")
        spanUtils.setForegroundColor(ContextCompat.getColor(mContext, R.color.vip_vip_text_color))
        spanUtils.setClickSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startActivity(mContext, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.vip_vip_text_color)
                ds.isUnderlineText = false
            }

        })
        buyNow.text = spanUtils.create()
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = Color.TRANSPARENT
    }

    // Keeps counting down while the user interacts with the payment options, otherwise closes the dialog
    private fun startCountDown() {
        // Each round resets to downTimeMillis and registers a fresh listener before starting. For
        // example, with no interaction, dismissDialog runs at 60 s. After a radio change at 20 s,
        // a new 60 s round starts at the 60 s mark.
        downTimeView.setDownTime(downTimeMillis)
        downTimeView.setDownTimerListener {
            if (payRequested) {
                startCountDown()
            } else {
                dismissDialog()
            }
        }
        downTimeView.startDownTimer()
    }
}
