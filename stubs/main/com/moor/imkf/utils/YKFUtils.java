// Stand-in for the 7moor SDK's YKFUtils: the chat SDK is never initialised, so there is no application.
package com.moor.imkf.utils;

import android.app.Application;

public class YKFUtils {
    private static final YKFUtils INSTANCE = new YKFUtils();

    public static YKFUtils getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return null;
    }
}
