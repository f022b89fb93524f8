/*
 * Full-screen VIP purchase dialog that shows plans in a horizontal list, lets the user pick a
 * payment method and accept the agreement, then hands the chosen plan to the base class's doPay.
 * Plans arrive through onVipDataResult, which fills the adapter and highlights flagged items.
 * Tapping a plan updates the shared selectedGoods. The buyNow text view works as the agreement
 * checkbox: its selected state gates purchase, and when it is unselected, purchase goes through
 * BuyTipDialog first. payRequested records a purchase attempt, so closing as a non-VIP then opens
 * VipRetentionDialogActivity instead of the login tip.
 */
package com.galrerix.certificate.photo.loginAndVip.ui

import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.activity.PrivacyActivity
import com.galrerix.certificate.photo.adapter.VipConfigAdapter
import com.galrerix.certificate.photo.loginAndVip.model.VipGoodsModel
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.util.ClickThrottle
import com.blankj.utilcode.util.SpanUtils
import com.galrerix.certificate.photo.view.BuyTipDialog
import kotlinx.android.synthetic.main.activity_vip_dialog_pay.*

class VipPayActivity : BasePayActivity() {

    // Set only in startPurchase after all its checks pass and never cleared here, so one attempt
    // changes close behaviour for the rest of this activity's life.
    private var payRequested = false
    private lateinit var mVipConfigAdapter: VipConfigAdapter

    override fun getLayoutId(): Int = R.layout.activity_vip_dialog_pay

    override fun getRootView(): View {
        return topBar
    }

    override fun getPageType(): Int {
        return BasePayActivity.PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(2130772016, 2130772018)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(2130772018, 2130772017)
    }

    // Non-VIP users never close directly: either the retention dialog opens while this activity
    // stays, or LoginTipDialog must be confirmed first.
    override fun onCloseRequested() {
        if (!UserManager.getInstance().isVip) {
            // After a purchase attempt on a priced plan, offer the retention dialog instead
            if (payRequested && selectedGoods != null && !TextUtils.isEmpty(selectedGoods?.zPrice)) {
                VipRetentionDialogActivity.show(mContext, selectedGoods)
                return
            }
            LoginTipDialog.showDialog(mContext, object : LoginTipDialog.Listener {
                override fun onConfirm() {
                    // The qualified super is needed because a plain call inside the anonymous
                    // listener would not reach the activity's base close, and calling the override
                    // again would reopen the dialog.
                    super@VipPayActivity.onCloseRequested()
                }
            })
        } else {
            super.onCloseRequested()
        }
    }


    override fun onVipDataResult(code: Int) {
        // Only result code 10002 fills the list; any other code leaves the adapter unchanged.
        if (code == 10002) {
            mVipConfigAdapter.setList(vipGoodsList)
            // This only highlights flagged items in the adapter; selectedGoods is not assigned
            // here.
            vipGoodsList.forEachIndexed { index, vipGoodsModel ->
                if (vipGoodsModel.isSelect == 1) mVipConfigAdapter.selectPosition(index)
            }
        }
    }

    override fun initData() {
        // Stretches the window to match_parent in both directions before the views are wired.
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams

        ivClose.setOnClickListener {
            onCloseRequested()
        }

        tvVipDesc.text = "" + resources.getString(R.string.app_name) + "会员享如下4大权益"

        // WeChat is the default. Because vipBtnClick always selects exactly one of the two icons,
        // the payment-method check in startPurchase passes on this screen.
        ivWechat.isSelected = true

        setupAgreementText()

        setupVipList()
    }

    // Single click dispatcher that compares the clicked view by identity. The two payment rows
    // toggle their icons as a radio pair.
    fun vipBtnClick(view: View) {
        when (view) {
            viewWechat -> {
                ivWechat.isSelected = true
                ivAlipay.isSelected = false
            }
            viewAlipay -> {
                ivWechat.isSelected = false
                ivAlipay.isSelected = true
            }
            openVip -> {
                startPurchase(selectedPrice, selectedGoods)
            }
            tvGoVip -> {
                VipCenterActivity.start(mContext)
                finish()
            }
        }
    }

    // Checks run in order (throttle, already VIP, payment method, price present), and the first
    // failure returns before payRequested is set. For example, a null or empty price only shows
    // the load-failed tip.
    private fun startPurchase(price: String?, model: VipGoodsModel?) {
        if (ClickThrottle.isThrottled()) {
            return
        }
        if (UserManager.getInstance().isVip) {
            showErrorMessage("您已经是会员了")
            return
        }
        if (!ivAlipay.isSelected && !ivWechat.isSelected) {
            showErrorMessage("请选择支付方式")
            return
        }
        if (price == null || price.isEmpty()) {
            showTipMessage("会员数据加载失败")
            return
        }
        payRequested = true
        if (buyNow.isSelected) {
            doPay(ivWechat.isSelected, model)
        } else {
            BuyTipDialog.showDialog(mContext, object : BuyTipDialog.TipListener {
                override fun doBuy() {
                    // Accepting in BuyTipDialog also marks the agreement as accepted, so later
                    // attempts skip the dialog.
                    buyNow.isSelected = true
                    doPay(ivWechat.isSelected, model)
                }
            })
        }
    }

    private fun setupVipList() {
        mVipConfigAdapter = VipConfigAdapter()
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rvVipConfig.layoutManager = manager
        rvVipConfig.adapter = mVipConfigAdapter
        // A tap updates both the adapter highlight and selectedGoods. Rebuilding the agreement
        // text leaves buyNow's selected state as it was.
        mVipConfigAdapter.setOnItemClickListener { _, _, position ->
            mVipConfigAdapter.selectPosition(position)
            selectedGoods = mVipConfigAdapter.getItem(position)
            setupAgreementText()
        }
    }

    // The first span toggles buyNow's selected state, which startPurchase reads as agreement
    // acceptance. The second span opens PrivacyActivity with argument 2.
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
        // ClickableSpans receive taps only with LinkMovementMethod set; the transparent highlight
        // hides the pressed-span background.
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = Color.TRANSPARENT
    }
}
