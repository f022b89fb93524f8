/*
 * Shows the VIP plans in a horizontal list and sends non-members on to the pay screen.
 * BasePayActivity calls initData first and then loads the plans; when they arrive, onVipDataResult
 * fills the adapter and marks the preselected plan.
 */
package com.galrerix.certificate.photo.loginAndVip.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.adapter.VipConfigAdapter
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.util.ClickThrottle
import kotlinx.android.synthetic.main.activity_vip_center.*
import org.jetbrains.anko.startActivity

/**
 * 会员中心: the plans on offer; opening VIP goes on to the pay dialog.
 */
class VipCenterActivity : BasePayActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            // A null context does nothing.
            context?.startActivity<VipCenterActivity>()
        }
    }

    /**
     * Assigned in initData, which runs before the plan request starts, so it is set by the time
     * onVipDataResult runs.
     */
    private lateinit var mVipConfigAdapter: VipConfigAdapter

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun getRootView(): View {
        return topBar
    }

    override fun getPageType(): Int {
        return BasePayActivity.PageTypeEnum.PAGE_TYPE_VIP_CENTER.type
    }

    override fun initData() {
        topBar.setTitle("会员中心")
        topBar.addLeftBackImageButton().setOnClickListener { onCloseRequested() }

        mVipConfigAdapter = VipConfigAdapter()
        // The horizontal layout keeps the plans side by side in one row.
        rvVipConfig.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvVipConfig.adapter = mVipConfigAdapter

        openVip.setOnClickListener {
            // Taps that ClickThrottle rejects are ignored.
            if (ClickThrottle.isThrottled()) {
                return@setOnClickListener
            }
            // isVip reads the stored user, so the check reflects the last refresh.
            if (UserManager.getInstance().isVip) {
                showErrorMessage("您已经是会员了")
                return@setOnClickListener
            }
            // The pay dialog takes the plan and the pay way.
            startActivity<VipPayActivity>()
        }
    }

    override fun onVipDataResult(code: Int) {
        if (code == 10002) {
            // setList comes first so the positions passed to selectPosition exist in the adapter.
            mVipConfigAdapter.setList(vipGoodsList)
            // Each plan with isSelect 1 is marked in list order; for flags [0, 1, 0]
            // selectPosition(1) is called once, and with no 1 nothing is marked here.
            vipGoodsList.forEachIndexed { index, vipGoodsModel ->
                if (vipGoodsModel.isSelect == 1) mVipConfigAdapter.selectPosition(index)
            }
        }
    }
}
