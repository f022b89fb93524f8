/*
 * Base activity for screens that may show a bottom banner and that react to ad-close and login
 * events over EventBus. onCreate registers the subscriber and loads a banner into adContainer.
 * That load depends on the global AdConfig flags and on a two-minute interval kept in static
 * fields shared by all screens. registerAdClose records the calling class in currentAdActivityName
 * and starts the login and VIP check. Only the activity whose class name matches then acts on the
 * later AdCloseEvent or UserEvent, running onAdClose or onUserLogin.
 */
package com.galrerix.certificate.photo.ad;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.base.BaseActivity;
import com.galrerix.certificate.photo.dialog.ConfirmDialog;
import com.galrerix.certificate.photo.entity.event.EventBusBean;
import com.galrerix.certificate.photo.loginAndVip.model.UserEvent;
import com.galrerix.certificate.photo.loginAndVip.ui.VipCenterActivity;
import com.galrerix.certificate.photo.common.UserManager;
import com.galrerix.certificate.photo.util.AppConfigManager;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用来判断是否需要显示广告
 */
public abstract class AdActivity extends BaseActivity {

  /**
   * 加载广告的方法
   *
   * @param container 加载广告的容器
   */
  void showBannerAd(ViewGroup container) {
    if (!AdConfig.adEnabled || AdConfig.adClosed) {
      return;
    }
    // Mode 5 shows no banners at all.
    if (AdConfig.adMode == 5) {
      return;
    }
    final long ts = System.currentTimeMillis();
    // lastAdTime is static, so the interval spans all screens: a banner shown at 0 s blocks every
    // screen until 120 s have passed.
    if (ts - lastAdTime < adIntervalMillis) {
      // 间隔内只展示1次
      return;
    }
    // The time is recorded before loading, so a load that fails still uses up the interval.
    lastAdTime = ts;
    // 广告初始化，只取一个单例模式
    BannerAdManager bannerAdManager = BannerAdManager.getInstance();
    bannerAdManager.withActivity(this);
    bannerAdManager.showBannerBottom(container);
  }

  public static String currentAdActivityName;

  public static long lastAdTime = 0;
  public static long adStartTime = 0;
  // 横幅广告展示间隔 2分钟
  public static long adIntervalMillis = 120000L;


  protected void registerAdClose() {
    AppConfigManager.checkUserVip();
    // The full class name is the key that adClose and doUserEvent compare against.
    currentAdActivityName = this.getClass().getName();
    // 检测是否登录和vip，未登录进入注册页，不是vip进入vip中心
    BannerAdManager.getInstance().checkLoginAndVip(mContext);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration is needed for the @Subscribe handlers below to receive events.
    registerEventBus();
    final ViewGroup container = findViewById(R.id.adContainer);
    if (container != null && isAdEnabled()) {
      showBannerAd(container);
    }
  }

  /**
   * Screens that never show a banner return false.
   */
  protected boolean isAdEnabled() {
    return true;
  }

  private Unit openVipCenter(Integer result) {
    VipCenterActivity.start(mActivity);
    return null;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void doBaseEvent(EventBusBean event) {
    Log.d("testXX", "doEvent :" + event.getTag());
    // Tag 99999 shows a payment-success dialog whose callback opens the VIP center.
    if (event.getTag() == 99999) {
      new ConfirmDialog(mActivity, R.drawable.pay_success, this::openVipCenter).show();
    }
  }

  /**
   * 获得登录广告状态
   * @param userEvent 用户登陆事件
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void doUserEvent(UserEvent userEvent) {
    if (UserManager.getInstance().isVip()) {
      if (getClass().getName().equals(AdActivity.currentAdActivityName)) {
        onUserLogin();
      }
    }
  }


  /**
   * 广告关闭
   * @param event 广告关闭事件
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void adClose(AdCloseEvent event) {
    // The name is cleared before the callback, so only the first matching subscriber handles this
    // close.
    if (getClass().getName().equals(currentAdActivityName)) {
      currentAdActivityName = null;
      onAdClose();
    }
  }

  /**
   * 广告关闭回调
   */
  protected void onAdClose() {
    showAd();
    adCloseCallBack();
  }

  /**
   * Runs once the ad is closed; PreviewActivity shares here.
   */
  protected void showAd() {

  }

  /**
   * Runs once the ad is closed; EditActivity saves here.
   */
  protected void adCloseCallBack() {

  }

  /**
   * 用户登陆回调
   */
  protected void onUserLogin() {

  }
}
