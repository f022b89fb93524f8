/*
 * Binds the splash FrameLayout from the inflated view into LauncherActivity's field.
 * findRequiredViewAsType fails if the id is missing or is not a FrameLayout, and unbind leaves the
 * field set.
 */
package com.galrerix.certificate.photo.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrerix.certificate.photo.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  @UiThread
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.mSplashContainer, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
