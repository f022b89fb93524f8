/*
 * Keeps the system splash screen up until a background coroutine clears a flag, then shows the
 * privacy dialog once the activity is resumed. readyToEnter connects the coroutine and onResume:
 * whichever runs after the other shows the dialog. Accepting the dialog, or a dialog that isn't
 * shown, enters the app. Declining finishes the activity.
 */
package com.galrerix.certificate.photo.activity

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen as installAppSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.lifecycle.Lifecycle
import com.galrerix.certificate.photo.App
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.base.BaseActivity
import com.galrerix.certificate.photo.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    /**
     * Assigned in installSplashScreen. init reads it, so init before that call would throw on this
     * lateinit.
     */
    private lateinit var mSplashScreen: SplashScreen
    // Variable to track if your content is ready to display and variable to keep the splash screen visible
    private var readyToEnter = false
    private lateinit var mCoroutineScope: CoroutineScope
    //变量跟踪内容是否准备好显示，变量保持启动屏可见
    private val keepVisible = AtomicBoolean(true)

    override fun installSplashScreen() {
        super.installSplashScreen()
        // Install the Splash Screen framework.  安装启动屏框架
        mSplashScreen = installAppSplashScreen()
    }

    override fun init() {
        // 设置启动屏显示条件保持显示
        mSplashScreen.setKeepOnScreenCondition { keepVisible.get() }

        // onDestroy cancels this scope, so the inner launch cannot show the dialog after the
        // activity is destroyed.
        mCoroutineScope = CoroutineScope(Job() + Dispatchers.Main)
        mCoroutineScope.launch(Dispatchers.IO) {
            // The splash condition polls this flag. Clearing it releases the splash screen as soon
            // as the IO coroutine starts.
            keepVisible.compareAndSet(true, false)
            // Ready after onResume: show the dialog now, on the main thread, so one launch is enough
            launch(Dispatchers.Main) {
                readyToEnter = true
                // If the activity is not yet resumed, the dialog is not shown here; onResume shows
                // it later because readyToEnter is already true.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) showPrivacyDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Show the privacy dialog
        if (readyToEnter) {
            showPrivacyDialog()
        }

    }

    // Enters directly when the privacy dialog is not shown
    private fun showPrivacyDialog(splashScreenViewProvider: SplashScreenViewProvider? = null) {
        // showPrivacy returning false means no dialog was shown, so the app is entered at once
        // without waiting for a click.
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    splashScreenViewProvider?.remove()
                    enterApp()
                }

                override fun onNegtiveClick() {
                    splashScreenViewProvider?.remove()
                    finish()
                }
            })
        ) {
            splashScreenViewProvider?.remove()
            enterApp()
        }
    }

    private fun enterApp() {
        // Reports policy acceptance to UMConfigure before leaving. This also runs when the dialog
        // was not shown.
        UMConfigure.submitPolicyGrantResult(App.getInstance(), true)
        startActivity<LauncherActivity>()
        finish()
        // Zero resource ids turn off the transition animation into LauncherActivity.
        overridePendingTransition(0, 0)
    }
}
