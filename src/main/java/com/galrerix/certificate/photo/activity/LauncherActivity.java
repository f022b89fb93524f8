/*
 * Runs the launch screen: it may fetch ad settings from the server, then starts the ad SDK, shows
 * a splash ad if allowed, and finally opens MainActivity and finishes. With ads enabled, init
 * calls requestAdConfig, which writes the static AdConfig and ChannelConfig fields and then calls
 * proceed. That happens on a response or after the third failed request. Without ads, init goes
 * straight to scheduleAdInit. scheduleAdInit waits 500 ms, and initAdSdk then chooses between the
 * splash and the main screen once the SDK reports success or failure. Every exit path ends in
 * goToMain, which starts Umeng only at that point, so a channel replaced from the server is the
 * one Umeng gets.
 */
package com.galrerix.certificate.photo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.ad.AdActivity;
import com.galrerix.certificate.photo.ad.AdConfig;
import com.galrerix.certificate.photo.ad.AdSdkHelper;
import com.galrerix.certificate.photo.ad.ScreenUtils;
import com.galrerix.certificate.photo.base.BaseActivity;
import com.galrerix.certificate.photo.loginAndVip.model.AdConfigModel;
import com.galrerix.certificate.photo.common.ChannelConfig;
import com.galrerix.certificate.photo.common.UserManager;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DisposableObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    @BindView(R.id.mSplashContainer)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * Counts config requests, starting at 1 for the first one. onError retries while the count is
     * 2 or less: 1 becomes 2 and retries, 2 becomes 3 and retries, then 3 moves on. A failing
     * server therefore gets three requests in total.
     */
    private int retryCount = 1;

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the window transition when this screen closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void init() {
        // When the app is reopened while its task already exists, Android relaunches this activity
        // with FLAG_ACTIVITY_BROUGHT_TO_FRONT. Finishing at once keeps the splash and config flow
        // from running a second time over the existing screens.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        UserManager.getInstance().loadUserAndRefresh(false);
        // Both static timestamps are reset, so the first AdActivity opened after launch passes the
        // two-minute interval check in showBannerAd.
        AdActivity.adStartTime = 0L;
        AdActivity.lastAdTime = 0L;

        if (ChannelConfig.clearChannelAtStart) {
            ChannelConfig.clearChannel();
        }

        if (AdConfig.adEnabled) {
            requestAdConfig();
        } else {
            // With ads turned off the SDK is still initialized, but false makes showSplashOrMain
            // go straight to the main screen.
            scheduleAdInit(false);
        }
    }

    private void initUmeng() {
        UMConfigure.init(this, ChannelConfig.channel, getString(R.string.channel_key), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initAdSdk(boolean showSplash) {
        Log.i("广告TAG", "开始初始化");
        AdSdkHelper.initAds(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i("广告TAG", "初始化成功");
                // runOnUiThread covers both cases: notifyWhenReady may call back at once on the
                // caller's thread, or later from TTAdSdk.start.
                runOnUiThread(() -> showSplashOrMain(showSplash));
            }

            @Override
            public void fail(int code, String message) {
                Log.i("广告TAG", "初始化失败");
                // Marking ads closed here also stops every later banner request, since
                // showBannerAd and showBannerBottom both return early on adClosed.
                AdConfig.adClosed = true;
                runOnUiThread(this::goMain);
            }

            private void showSplashOrMain(boolean showSplash) {
                // Any one of three conditions skips the splash. The server may have disabled it,
                // the caller may have passed false because ads are off, or ads may be closed, for
                // example by an empty splash code id in scheduleAdInit.
                if (!AdConfig.splashEnabled || !showSplash || AdConfig.adClosed) {
                    goMain();
                    return;
                }
                loadSplashAd();
            }

            private void goMain() {
                goToMain();
            }
        });
    }


    private void loadSplashAd() {
        if (!AdSdkHelper.isAdReady()) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);

        // The express size is given in dp, as the full screen width and the height converted from
        // pixels, while the image size below uses the raw pixel values.
        float expressViewWidth = ScreenUtils.getScreenWidthDp(this);
        float expressViewHeight = ScreenUtils.px2dp(this, height);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId()).setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(width, height)
                .build();
        // The trailing 3000 is the load timeout in milliseconds. A failure to load or render sends
        // the user to the main screen, while a successful load waits for onSplashRenderSuccess to
        // show the view.
        AdSdkHelper.getAdManager().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                goToMain();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                if (ad == null) {
                    return;
                }
                // The container is made visible only once a rendered ad exists, and the splash
                // view is attached before the close listener is set.
                mSplashContainer.setVisibility(View.VISIBLE);
                ad.showSplashView(mSplashContainer);

                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // Closing the splash, whatever the close type, is the normal path to the
                        // main screen.
                        goToMain();
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                goToMain();
            }
        }, 3000);
    }

    private void requestAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryAdIdByPackage");
        // The package name is sent as the fixed prefix plus the channel key; for example, channel
        // "oppo" gives com.galrerix.certificate.photo.oppo.
        request.add("packageName", "com.galrerix.certificate.photo." + App.getInstance().getString(R.string.channel_key));
        request
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel config) {
                        System.out.println(config);
                        // Only a response with code 200 and status 1 replaces the ad ids and the
                        // per-channel flags. Any other response sets adClosed from closeAd alone.
                        if (config.getCode() == 200 && 1 == config.getStatus()) {
                            AdConfig.setAdAppId(config.getAdAppId());
                            AdConfig.setSplashCodeId(config.getSplashCodeId());
                            AdConfig.setVideoCodeId(config.getVideoCodeId());
                            AdConfig.setDialogCodeId(config.getDialogCodeId());
                            AdConfig.setBannerCodeId(config.getBannerCodeId());

                            String channel = App.getInstance().getString(R.string.channel_key);
                            // Each channel has its own server field, and ads close for this
                            // channel when that field equals "1.8.1", ignoring case. A channel key
                            // outside these cases leaves adClosed at its previous value.
                            switch (channel) {
                                case "xiaomi":
                                    AdConfig.adClosed = "1.8.1".equalsIgnoreCase(config.getXiaomi());
                                    break;
                                case "oppo":
                                    AdConfig.adClosed = "1.8.1".equalsIgnoreCase(config.getOppo());
                                    break;
                                case "vivo":
                                    AdConfig.adClosed = "1.8.1".equalsIgnoreCase(config.getVivo());
                                    break;
                                case "baidu":
                                    AdConfig.adClosed = "1.8.1".equalsIgnoreCase(config.getBaidu());
                                    break;
                                case "huawei":
                                    AdConfig.adClosed = "1.8.1".equalsIgnoreCase(config.getHuawei());
                                    break;
                                case "three":
                                    AdConfig.adClosed = "1.8.1".equalsIgnoreCase(config.getThree());
                                    break;
                                case "tecent":
                                    AdConfig.adClosed = "1.8.1".equalsIgnoreCase(config.getTencent());
                                    break;
                                case "honor":
                                    AdConfig.adClosed = "1.8.1".equalsIgnoreCase(config.getHonor());
                                    break;
                            }
                            // A closeAd of 1 overrides the per-channel result, so ads stay closed
                            // even when the channel field did not match.
                            if (config.getCloseAd() == 1) {
                                AdConfig.adClosed = true;
                            }
                            AdConfig.adMode = config.getVacationNormal();
                            // An adMode of 5 makes showBannerAd skip banners on every screen.
                            AdConfig.adMode = config.getAdGeneralMode();
                            // The splash is disabled only when isShowSplashAd equals 1; any other
                            // value leaves it enabled.
                            AdConfig.splashEnabled = config.getIsShowSplashAd() != 1;
                            // An umeng id longer than five characters replaces the analytics
                            // channel, while null or shorter ids keep the default. For example, a
                            // six-character id is used and a five-character one is not.
                            if (config.getUmengId() != null && config.getUmengId().length() > 5) {
                                ChannelConfig.channel = config.getUmengId();
                            }
                        } else {
                            AdConfig.adClosed = 1 == config.getCloseAd();
                        }
                        // Both response branches continue to the SDK with the splash allowed.
                        proceed();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        // After the third failed request the launcher continues with whatever
                        // values AdConfig currently holds.
                        if (retryCount > 2) {
                            proceed();
                        } else {
                            retryCount++;
                            requestAdConfig();
                        }
                    }
                });
    }

    private void proceed() {
        scheduleAdInit(true);
    }

    private void scheduleAdInit(boolean showSplash) {
        // Without a splash code id, ads are closed for the whole session, which also blocks
        // banners.
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adClosed = true;
        }
        // The SDK is initialized after 500 ms on the main looper, and showSplash is carried
        // through to choose between the splash and the main screen.
        new Handler(getMainLooper()).postDelayed(() -> initAdSdk(showSplash), 500);
    }

    private void goToMain() {
        // Umeng starts here, after any channel update from the config response has been applied.
        initUmeng();
        // Calling finish after startActivity removes the launcher from the back stack, so Back
        // from MainActivity does not return to the splash.
        startActivity(new Intent(mActivity, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a view that was never bound. Clearing the container detaches the
        // splash ad view before the activity is destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
