package com.galrerix.certificate.photo.common;

/**
 * Analytics channel settings. channel is the analytics key handed to UMConfigure; the remote ad
 * config may replace it (umengId).
 */
public class ChannelConfig {

    /**
     * When set, LauncherActivity clears the channel at start.
     */
    public static boolean clearChannelAtStart = false;

    public static String channel = "YOUR_UMENG_ID";

    /**
     * AboutUsActivity shows customerService only when this is set.
     */
    public static boolean showCustomerService = false;

    public static String customerService = "";

    public static void clearChannel() {
        channel = "";
        clearChannelAtStart = false;
    }
}
