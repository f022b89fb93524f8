/*
 * Loads a single bottom express banner into a given container, and routes the ad-close gate
 * through login and VIP checks. The instance is cached only through a weak reference, so it may be
 * collected between screens and rebuilt. The activity set by withActivity stays in a strong field
 * until it is replaced. The TTAdNative is created from the application context once the SDK is
 * ready, either in the constructor or on a later getInstance call.
 */
package com.galrerix.certificate.photo.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.loginAndVip.ui.RegisterActivity;
import com.galrerix.certificate.photo.loginAndVip.ui.VipCenterActivity;
import com.galrerix.certificate.photo.common.UserManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerAdManager {
    private Activity activity;
    private TTAdNative adNative;
    /**
     * A weak reference lets the manager, and the activity it holds, be garbage collected when no
     * caller keeps it.
     */
    private static WeakReference<BannerAdManager> instance = new WeakReference<>(null);

    private BannerAdManager() {
        activity = null;
        adNative = null;
        if (AdSdkHelper.isAdReady()) {
            adNative = AdSdkHelper.getAdManager().createAdNative(App.getInstance());
        }
    }

    private void postAdCloseEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new AdCloseEvent());
    }

    /**
     * There are three outcomes. A null context or a VIP user posts AdCloseEvent at once. A
     * logged-out user is sent to registration, and a logged-in non-VIP user to the VIP center,
     * with no event posted in those two cases.
     */
    public void checkLoginAndVip(Context context) {
        if (context == null) {
            postAdCloseEvent();
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            RegisterActivity.start(context, false);
            return;
        }
        if (UserManager.getInstance().isVip()) {
            postAdCloseEvent();
        } else {
            VipCenterActivity.start(context);
        }
    }

    public static BannerAdManager getInstance() {
        BannerAdManager manager = instance.get();
        if (manager == null) {
            manager = new BannerAdManager();
            instance = new WeakReference<>(manager);
        }
        // Covers instances built before the SDK was ready, which still have a null adNative.
        if (manager.adNative == null && AdSdkHelper.isAdReady()) {
            manager.adNative = AdSdkHelper.getAdManager().createAdNative(App.getInstance());
        }
        return manager;
    }

    public BannerAdManager withActivity(Activity act) {
        this.activity = act;
        return this;
    }


    public void showBannerBottom(ViewGroup group) {
        if (!AdConfig.adEnabled || AdConfig.adClosed) {
            return;
        }
        if (adNative == null) {
            return;
        }
        // Skips loading for a finishing activity, which would otherwise supply the screen width
        // and host the dislike dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final float adWidthDp = ScreenUtils.getScreenWidthDp(activity);
        // Requests one ad sized to the full screen width in dp.
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(adWidthDp, 0)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.get(0) == null) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                // Sets the slide interval to 15 * 1000 = 15000 ms.
                ad.setSlideIntervalTime(15 * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        final View adView = ad.getExpressAdView();
                        if (adView == null) {
                            return;
                        }
                        if (group != null) {
                            // Existing children are removed first, so the container holds only
                            // this banner.
                            group.removeAllViews();
                            group.addView(adView);
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onAdClicked(View view, int type) {

                    }
                });
                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing a dislike reason removes the banner from the container.
                        group.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                    }

                });
                // Nothing is added to the container until rendering succeeds in onRenderSuccess.
                ad.render();
            }
        });
    }

}
