package com.galrerix.certificate.photo.loginAndVip.model;

import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.R;

public class ChannelIdConfig {

    /**
     * The app's channel, from the channel string resource.
     */
    public static String getValue() {
        return App.getInstance().getString(R.string.channel);
    }
}
