package com.galrerix.certificate.photo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.loginAndVip.model.ApiModel;
import com.galrerix.certificate.photo.loginAndVip.model.User;
import com.galrerix.certificate.photo.loginAndVip.model.UserEvent;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;

/**
 * Holds the logged-in user. The user is kept as JSON in SharedPreferences, so it survives
 * restarts; login, logout and VIP expiry post a UserEvent.
 */
public class UserManager {
    private static final String PREFS_NAME = "user";
    private static final String KEY_USER = "user";

    private static UserManager instance;

    private final Gson gson = new Gson();
    private User user;
    private boolean loaded = false;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void ensureLoaded() {
        if (!loaded) {
            loadUser();
        }
    }

    /**
     * Reads the stored user, if any.
     */
    public void loadUser() {
        loaded = true;
        String json = prefs().getString(KEY_USER, null);
        user = TextUtils.isEmpty(json) ? null : gson.fromJson(json, User.class);
    }

    /**
     * Reads the stored user, then asks the server for its VIP state and stores the answer. With
     * postEvent true a UserEvent follows the update.
     */
    public void loadUserAndRefresh(boolean postEvent) {
        loadUser();
        if (user == null) {
            return;
        }
        RxHttp.postForm("api/userIsVip")
                .add("appid", "YOUR_APP_ID")
                .add("userId", getUserId())
                .asClass(ApiModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (model.getCode() == 200 && model.getObj() != null && user != null) {
                        User serverUser = model.getObj();
                        user.setIsVip(serverUser.getIsVip());
                        user.setVipType(serverUser.getVipType());
                        user.setVipDay(serverUser.getVipDay());
                        save();
                        if (postEvent) {
                            EventBus.getDefault().post(new UserEvent());
                        }
                    } else if (model.getCode() == -1) {
                        markVipExpired();
                    }
                }, throwable -> {
                    // Offline starts keep the stored state.
                });
    }

    public boolean isLoggedIn() {
        ensureLoaded();
        return user != null;
    }

    /**
     * True only when the stored user has isVip 1.
     */
    public boolean isVip() {
        ensureLoaded();
        return user != null && user.getIsVip() == 1;
    }

    /**
     * Null when nobody is logged in.
     */
    public User getUser() {
        ensureLoaded();
        return user;
    }

    /**
     * Empty when nobody is logged in.
     */
    public String getUserId() {
        ensureLoaded();
        if (user == null || user.getId() == null) {
            return "";
        }
        return user.getId();
    }

    public void login(User user) {
        loaded = true;
        this.user = user;
        save();
        EventBus.getDefault().post(new UserEvent());
    }

    public void logout() {
        loaded = true;
        user = null;
        prefs().edit().remove(KEY_USER).apply();
        EventBus.getDefault().post(new UserEvent());
    }

    /**
     * Clears the VIP state of the stored user.
     */
    public void markVipExpired() {
        ensureLoaded();
        if (user == null) {
            return;
        }
        user.setIsVip(0);
        save();
        EventBus.getDefault().post(new UserEvent());
    }

    private void save() {
        if (user == null) {
            return;
        }
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }
}
