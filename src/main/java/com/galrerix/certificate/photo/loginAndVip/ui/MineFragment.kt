package com.galrerix.certificate.photo.loginAndVip.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rxjava.rxlife.RxLife
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.activity.AboutUsActivity
import com.galrerix.certificate.photo.activity.PrivacyActivity
import com.galrerix.certificate.photo.ad.AdSdkHelper
import com.galrerix.certificate.photo.adapter.LoginMineAdapter
import com.galrerix.certificate.photo.kefu.KefuManager
import com.galrerix.certificate.photo.base.BaseFragment
import com.galrerix.certificate.photo.loginAndVip.model.UserEvent
import com.galrerix.certificate.photo.loginAndVip.model.VipConfigModel
import com.galrerix.certificate.photo.util.VipConfigHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class MineFragment : BaseFragment() {

    private lateinit var mineAdapter: LoginMineAdapter
    private val refreshHandler = RefreshHandler(Looper.getMainLooper())
    private var refreshPending = false

    inner class RefreshHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (refreshPending && this@MineFragment::mineAdapter.isInitialized) {
                KefuManager.getInstance().getUnreadCount { count ->
                    mineAdapter.setUnreadCount(count)
                }
            }
            scheduleRefresh()
        }

        fun scheduleRefresh(): Boolean {
            return sendEmptyMessageDelayed(MSG_REFRESH, 3000)
        }
    }


    private fun updateUserInfo() {
        if (UserManager.getInstance().isLoggedIn()) {
            val user = UserManager.getInstance().getUser()
            if ("1" == user.loginType) {
                requireView().findViewById<TextView>(R.id.tv_personal).setText(user.username)
            } else {
                requireView().findViewById<TextView>(R.id.tv_personal).setText(user.nickName)
            }
            loadVipPrice()
        } else {
            requireView().findViewById<TextView>(R.id.tv_personal).setText("登录/注册")
        }
    }

    private fun loadVipPrice() {

        if (UserManager.getInstance().isLoggedIn()) {
            RxHttp.postForm("api/queryVipPriceByKey")
                .add("key", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().getUserId())
                .add("isNewOld", 1)
                .add("bullet", "welcome_page")
                .asClass(VipConfigModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe({ configModel ->
                    if (configModel.code == 200) {
                        VipConfigHolder.setVipConfig(configModel)
                    }
                })
        }
    }

    private fun onUserInfoClick(view: View) {
        openUserCenter()
    }

    private fun onVipClick(view: View) {
        openVipCenter()
    }

    private fun openUserCenter() {
        if (UserManager.getInstance().isLoggedIn()) {
            requireActivity().startActivity<UserActivity>()
        } else {
            RegisterActivity.start(context, false)
        }
    }

    private fun openVipCenter() {
        if (UserManager.getInstance().isLoggedIn()) {
            requireActivity().startActivity<VipCenterActivity>()
        } else {
            RegisterActivity.start(context, true)
        }
    }

    private fun onMenuItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {

        when (mineAdapter.getItem(position)) {
            R.mipmap.ic_mine_uesrinfo -> {
                openUserCenter()
            }
            R.mipmap.ic_mine_about -> {
                requireActivity().startActivity<AboutUsActivity>()
            }
            R.mipmap.ic_mine_privacy -> {
                PrivacyActivity.startActivity(getActivity(), 0)
            }
            R.mipmap.ic_mine_protocal -> {
                PrivacyActivity.startActivity(getActivity(), 1)
            }
            R.mipmap.ic_mine_service -> {
                if (UserManager.getInstance().isLoggedIn()) {
                    KefuManager.getInstance().startChat()
                    refreshPending = true
                } else {
                    RegisterActivity.start(mContext, false)
                }
            }
            R.mipmap.ic_ad_close -> {
                if (AdSdkHelper.isAdOpen()) {
                    mineAdapter.setData(position, R.mipmap.ic_ad_open)
                    AdSdkHelper.setAdOpen(false)
                    Toast.makeText(requireActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                } else {
                    mineAdapter.setData(position, R.mipmap.ic_ad_close)
                    AdSdkHelper.setAdOpen(true)
                    Toast.makeText(requireActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                }
            }
            R.mipmap.ic_ad_open -> {
                if (AdSdkHelper.isAdOpen()) {
                    mineAdapter.setData(position, R.mipmap.ic_ad_open)
                    AdSdkHelper.setAdOpen(false)
                    Toast.makeText(requireActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                } else {
                    mineAdapter.setData(position, R.mipmap.ic_ad_close)
                    AdSdkHelper.setAdOpen(true)
                    Toast.makeText(requireActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(userEvent: UserEvent) {
        updateUserInfo()
    }

    override fun initView() {
        registerEventBus()
        updateUserInfo()

        requireView().findViewById<TextView>(R.id.tv_personal).setOnClickListener(this::onUserInfoClick)
        requireView().findViewById<ImageView>(R.id.iv_vip).setOnClickListener(this::onVipClick)

        val icons = arrayListOf(
            R.mipmap.ic_mine_uesrinfo,
            R.mipmap.ic_mine_about,
            R.mipmap.ic_mine_service,
            R.mipmap.ic_mine_privacy,
            R.mipmap.ic_mine_protocal
        )

        if (AdSdkHelper.isSpecialChannel()) {
            if (AdSdkHelper.isAdOpen()) {
                icons.add(R.mipmap.ic_ad_close)
            } else {
                icons.add(R.mipmap.ic_ad_open)
            }
        }
        mineAdapter = LoginMineAdapter(icons)
        mineAdapter.setOnItemClickListener(this::onMenuItemClick)
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).layoutManager =
            LinearLayoutManager(getContext())
        (requireView().findViewById<RecyclerView>(R.id.recycler_mine).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).adapter = mineAdapter
        refreshHandler.scheduleRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // initView starts the refresh again when the view is made anew.
        refreshHandler.removeMessages(MSG_REFRESH)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    companion object {
        private const val MSG_REFRESH = 258
    }
}
