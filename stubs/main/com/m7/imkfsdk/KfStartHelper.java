// Stand-in for the 7moor SDK's KfStartHelper: starting a chat only logs it and records the user.
package com.m7.imkfsdk;

import android.util.Log;

import com.moor.imkf.listener.IMoorImageLoader;

public class KfStartHelper {
    private static final KfStartHelper INSTANCE = new KfStartHelper();

    /** The user id of the last chat started, or null. */
    public static String lastChatUserId;

    public static KfStartHelper getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(IMoorImageLoader imageLoader) {
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        lastChatUserId = userId;
        Log.i("KfStartHelper", "initSdkChat userId=" + userId);
    }
}
