// Stand-in for UpdateAppUtils 2.3.0's UpdateAppUtils: shows the update notice on the resumed activity and opens the APK link.
package update

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import model.UpdateConfig
import java.lang.ref.WeakReference

object UpdateAppUtils {

    private var apkUrl: String = ""
    private var title: CharSequence = ""
    private var content: CharSequence = ""
    private var config = UpdateConfig()

    private var currentActivity: WeakReference<Activity>? = null
    private var application: Application? = null

    @JvmStatic
    fun getInstance() = this

    /** Called from Application.onCreate so update() knows the resumed activity. */
    @JvmStatic
    fun init(context: Context) {
        val app = context.applicationContext as Application
        if (application === app) return
        application = app
        app.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {
                    currentActivity = WeakReference(activity)
                }
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {
                    if (currentActivity?.get() === activity) currentActivity = null
                }
            })
    }

    fun apkUrl(apkUrl: String): UpdateAppUtils {
        this.apkUrl = apkUrl
        return this
    }

    fun updateTitle(title: CharSequence): UpdateAppUtils {
        this.title = title
        return this
    }

    fun updateContent(content: CharSequence): UpdateAppUtils {
        this.content = content
        return this
    }

    fun updateConfig(config: UpdateConfig): UpdateAppUtils {
        this.config = config
        return this
    }

    /** Shows the notice; a forced update cannot be dismissed. Without a live activity nothing is shown. */
    fun update() {
        val activity = currentActivity?.get() ?: return
        if (activity.isFinishing) return
        val url = apkUrl
        // Only force is read from the config; the library's other UpdateConfig settings have no
        // effect in this stub.
        val force = config.force
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(!force)
                .setPositiveButton("立即更新", null)
            if (!force) builder.setNegativeButton("暂不更新", null)
            val dialog = builder.show()
            // Replacing the button's listener keeps a forced dialog open after the link is opened.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                try {
                    // The library downloads the APK and starts its install itself; this stub only
                    // hands the link to whatever app handles ACTION_VIEW, such as a browser.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                if (!force) dialog.dismiss()
            }
        }
    }
}
