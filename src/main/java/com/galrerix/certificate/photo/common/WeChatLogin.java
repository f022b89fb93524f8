/*
 * Wraps one WeChat API handle that is registered with an app id and used to send an authorization
 * request. init builds the shared instance, and getInstance returns it; it stays null until init
 * has run with a non-null context. login only checks that WeChat is installed and that the request
 * was sent.
 */
package com.galrerix.certificate.photo.common;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts a WeChat authorization request. init must run before getInstance().login.
 */
public class WeChatLogin {

    public interface LoginCallback {
        void onSuccess(String code);

        void onCancel();

        void onFail();
    }

    private static WeChatLogin instance;

    private final IWXAPI api;

    private WeChatLogin(IWXAPI api) {
        this.api = api;
    }

    public static void init(Context context, String appId) {
        // A null context leaves any earlier instance in place.
        if (context == null) {
            return;
        }
        // The application context is used, so the handle does not hold on to an activity.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        instance = new WeChatLogin(api);
    }

    public static WeChatLogin getInstance() {
        return instance;
    }

    /**
     * Fails at once when WeChat is not installed or refuses the request.
     */
    public void login(LoginCallback callback) {
        if (!api.isWXAppInstalled()) {
            callback.onFail();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // When the request is sent, this method returns without calling the callback; only onFail
        // is reached here.
        if (!api.sendReq(req)) {
            callback.onFail();
        }
    }
}
