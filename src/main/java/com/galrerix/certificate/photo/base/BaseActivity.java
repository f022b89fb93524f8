package com.galrerix.certificate.photo.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galrerix.certificate.photo.util.ToastUtils;
import com.galrerix.certificate.photo.view.ProgressLoadingDialog;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Sets the layout from getLayoutId, binds ButterKnife views, then calls init.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;
    protected Context mContext;

    private ProgressLoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mActivity = this;
        mContext = this;
        // Runs before the layout is set, as the splash screen requires.
        installSplashScreen();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        init();
    }

    /**
     * StartActivity installs the splash screen here.
     */
    protected void installSplashScreen() {
    }

    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * Screens that allow swiping back return true.
     */
    protected boolean enableSwipeBack() {
        return false;
    }

    /**
     * Screens that keep their top bar visible return true.
     */
    protected boolean shouldShowTopBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * Subclasses may ask first; calling this default runs the normal back handling.
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registers this screen once; it is unregistered in onDestroy.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void showLoading(String msg) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new ProgressLoadingDialog(this, msg, false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * view is the view the tip belongs to; the tip shows as a toast.
     */
    public void showTip(View view, String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showErrorTip(View view, String text) {
        ToastUtils.showError(text);
    }

    public void showWarnTip(View view, String text) {
        ToastUtils.showError(text);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
