// Stand-in for Anko 0.10.8's SupportIntents.kt (anko-support-v4-commons, androidx Fragment): Fragment.startActivity<T>(vararg extras).
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
}
