/*
 * Hosts the app's four tabbed pages and runs startup work. init builds four QMUI tabs and four
 * fragments in matching order and binds them to a pager. It then loads the user, loads switch
 * values and checks the app version. When that check reports a code other than 200, loadVipConfig
 * may fetch a promotional image and show it in VipDialog. onResume shows OnlineDialog on every
 * resume and clears the banner for VIP users.
 */
package com.galrerix.certificate.photo.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.rxjava.rxlife.RxLife
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.common.UserManager
import com.galrerix.certificate.photo.ad.AdActivity
import com.galrerix.certificate.photo.adapter.FragmentAdapter
import com.galrerix.certificate.photo.base.BaseFragment
import com.galrerix.certificate.photo.fragment.HomeFragment
import com.galrerix.certificate.photo.fragment.RecordFragment
import com.galrerix.certificate.photo.fragment.SizeFragment
import com.galrerix.certificate.photo.loginAndVip.model.VipCardConfigModel
import com.galrerix.certificate.photo.loginAndVip.ui.MineFragment
import com.galrerix.certificate.photo.loginAndVip.ui.VipCenterActivity
import com.galrerix.certificate.photo.loginAndVip.ui.VipDialog
import com.galrerix.certificate.photo.util.AppConfigManager
import com.galrerix.certificate.photo.util.AppUpdateChecker
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.act_main.*
import mutil.OnlineDialog

class MainActivity : AdActivity() {
    override fun getLayoutId(): Int {
        return R.layout.act_main
    }

    override fun init() {
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out)
        initTabs()
        initFragments()
        UserManager.getInstance().loadUser()
        AppConfigManager.loadSwitchValues()
        AppUpdateChecker.checkAppVersion { code ->
            if (code != 200) {
                loadVipConfig()
            }
        }
    }

    override fun onResume() {
        OnlineDialog.show(this,"")
        super.onResume()
        if (UserManager.getInstance().isVip()) {
            // The VIP check runs on every resume, so a user who became VIP on another screen has
            // the banner views removed on returning here.
            if (bannerView.childCount > 0) {
                bannerView.removeAllViews()
            }
        }
    }

    /**
     * All tabs share one builder. Each call overwrites its icons and text before build, so the
     * size and colour settings made in initTabs carry over to every tab.
     */
    private fun buildTab(builder: QMUITabBuilder, icon: Int, selectedIcon: Int, title: String): QMUITab {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, icon))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedIcon))
        builder.setText(title)
        return builder.build(this)
    }

    private fun initTabs() {
        // Swiping is disabled, so pages change only through the tab bar.
        pager.setSwipeable(false)
        val tabTextSize: Int = QMUIDisplayHelper.sp2px(this, 10)
        val builder = tabs.tabBuilder()
        builder.setSelectedIconScale(1f)
        builder.setTextSize(tabTextSize, tabTextSize)
        builder.setColor(
            ContextCompat.getColor(this, R.color.normal_text),
            ContextCompat.getColor(this, R.color.black)
        )
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)
        tabs.addTab(buildTab(builder, R.mipmap.tab_icon_home, R.mipmap.tab_icon_home_select, ""))
        tabs.addTab(buildTab(builder, R.mipmap.tab_icon_model, R.mipmap.tab_icon_model_select, ""))
        tabs.addTab(buildTab(builder, R.mipmap.tab_icon_record, R.mipmap.tab_icon_record_select, ""))
        tabs.addTab(buildTab(builder, R.mipmap.icon_mine, R.mipmap.icon_mine_selected, ""))
        tabs.notifyDataChanged()
    }

    private fun initFragments() {
        val fragments = ArrayList<BaseFragment>()
        fragments.add(HomeFragment())
        fragments.add(SizeFragment())
        fragments.add(RecordFragment())
        fragments.add(MineFragment())
        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // The offscreen limit equals the fragment count, so all four pages stay alive once created
        // and switching tabs does not recreate them.
        pager.offscreenPageLimit = fragments.size
        // Passing false leaves the tab titles as built in initTabs rather than taking them from
        // the adapter.
        tabs.setupWithViewPager(pager, false)
    }

    private fun loadVipConfig() {
        // VIP users never see the offer, so no request is made.
        if (UserManager.getInstance().isVip()) {
            return
        }
        // RxLife.toMain delivers the response on the main thread and ties the subscription to this
        // activity's lifecycle.
        rxhttp.wrapper.param.RxHttp.postForm("api/vip/queryVipCardConfig")
            .add("key", "")
            .asClass(VipCardConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(object : Consumer<VipCardConfigModel> {
                override fun accept(vipConfigModel: VipCardConfigModel) {
                    // A non-200 code or a missing image URL ends silently. The dialog appears only
                    // after Glide has loaded the image into a drawable.
                    if (vipConfigModel.code != 200) {
                        return
                    }
                    if (vipConfigModel.obj.imageUrl.isNullOrEmpty()){
                        return
                    }

                    Glide.with(mContext)
                        .load(vipConfigModel.obj.imageUrl)
                        .into(object : CustomTarget<Drawable?>() {
                            override fun onLoadCleared(drawable: Drawable?) {}
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                                VipDialog.show(
                                    mContext,
                                    resource,
                                    object : VipDialog.Listener {
                                        override fun onOpenVipCenter() {
                                            VipCenterActivity.start(mContext)
                                        }
                                    })
                            }
                        })
                }
            })
    }
}
