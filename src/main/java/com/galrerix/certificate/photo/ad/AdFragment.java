/*
 * Lets fragments share AdActivity's banner and ad-close handling. A fragment registers with
 * EventBus on create and reacts to an AdCloseEvent only when its own class name was recorded as
 * currentAdActivityName.
 */
package com.galrerix.certificate.photo.ad;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdFragment extends BaseFragment {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Uses the same claim-and-clear rule as AdActivity.adClose.
        if (getClass().getName().equals(AdActivity.currentAdActivityName)) {
            AdActivity.currentAdActivityName = null;
            onAdClosed();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    protected void onAdClosed() {

    }

    /**
     * Loads the bottom banner into the view's adContainer, as the hosting AdActivity does for its own.
     */
    protected void loadAd() {
        final View root = getView();
        // getView is null before the view exists or after it is destroyed, so loadAd must run
        // after onCreateView.
        if (root != null && getActivity() instanceof AdActivity) {
            ((AdActivity) getActivity()).showBannerAd(root.findViewById(R.id.adContainer));
        }
    }
}
