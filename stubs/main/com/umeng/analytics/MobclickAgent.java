// Stand-in for Umeng's MobclickAgent: analytics is not rebuilt, so every call is a no-op.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
