/*
 * Lazy singleton around the customer-service chat SDK. The first getInstance call sets the SDK's
 * request endpoint and installs GlideImageLoader. startChat sends app, device and account details
 * and opens a chat for the current user, while getUnreadCount asks the service for unread
 * messages. Both calls derive the chat user name from the login type in the same way.
 */
package com.galrerix.certificate.photo.kefu;

import android.os.Build;

import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;
import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.common.UserManager;
import com.galrerix.certificate.photo.loginAndVip.model.User;

import org.json.JSONException;
import org.json.JSONObject;
import com.galrerix.certificate.photo.R;

public class KefuManager {
    private KfStartHelper kfStartHelper;
    /**
     * Holder idiom: the JVM creates INSTANCE, and so runs init, on the first getInstance call, and
     * class initialization makes this happen once even across threads.
     */
    private static class SingletonHolder {
        private static final KefuManager INSTANCE = new KefuManager();
    }

    //获取单例
    public static KefuManager getInstance(){
        return KefuManager.SingletonHolder.INSTANCE;
    }

    private KefuManager(){
        init();
    }

    /**
     * Maps the stored login-type code to a readable label, e.g. '5' yields the phone-number label
     * and any unlisted code yields '未知'.
     */
    private String getLoginTypeName(String type){
        switch (type){
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
            default:
                return "未知";
        }
    }

    private void init(){
        kfStartHelper = KfStartHelper.getInstance();
        // Request routing is set here once, before any chat call uses the SDK.
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        kfStartHelper.setImageLoader(new GlideImageLoader());
    }

    /**
     * Builds a JSON object of app, device and account fields and sends it to the SDK as extra user
     * info. A JSONException only prints the trace, and startChat still opens the chat without
     * these fields.
     */
    private void setUserParams(User user){
        try {
            JSONObject params = new JSONObject();
            params.put("包名", "com.galrerix.certificate.photo");
            params.put("App版本", "v1.8.1");
            params.put("App名称", App.getInstance().getString(R.string.app_name));
            params.put("公司", App.getInstance().getString(R.string.app_company));
            params.put("渠道", App.getInstance().getString(R.string.channel));
            params.put("手机型号", Build.MODEL);
            params.put("手机类型", Build.BRAND);
            params.put("手机系统版本", Build.VERSION.RELEASE);
            params.put("AndroidSDK", Build.VERSION.SDK_INT);
            params.put("用户ID", user.getId());
            params.put("用户名", user.getUsername());
            params.put("用户昵称", user.getNickName());
            // VIP status is read when the parameters are built, so it reflects the state at the
            // moment startChat runs.
            params.put("会员用户",UserManager.getInstance().isVip()?"是":"不是");
            params.put("用户登录方式",getLoginTypeName(user.getLoginType()));
            IMChatManager.getInstance().setUserOtherParams("", params, false,null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取在线客服未读消息条数
     */
    public void getUnreadCount(IMChatManager.HttpUnReadListen listen){
        // Logged-out users get no request, and the listener is never called.
        if (!UserManager.getInstance().isLoggedIn()){
            return;
        }
        User user = UserManager.getInstance().getUser();
        // Account-login users (type '1') are identified by username and all others by nickname;
        // startChat uses the same rule, so both calls address the same chat user.
        String userName = "1".equals(user.getLoginType()) ?user.getUsername():user.getNickName();
        IMChatManager.getInstance().getMsgUnReadCountFromService(
                "YOUR_MOOR_ACCESS_ID",
                userName,
                user.getId(),listen);
    }

    public void startChat(){
        // Reads the user without the login check that getUnreadCount makes, so a user has to be
        // logged in before startChat is called.
        User user = UserManager.getInstance().getUser();
        // Extra user parameters are sent before the chat session is started.
        setUserParams(user);
        String userName = "1".equals(user.getLoginType()) ?user.getUsername():user.getNickName();
        // 这里前一个参数是初始化密钥 后面两个参数是 用户名 和 用户id
        kfStartHelper.initSdkChat(
                "YOUR_MOOR_ACCESS_ID",
                userName,
                user.getId());
    }

}
