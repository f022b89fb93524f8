package com.galrerix.certificate.photo.util

import android.view.View

/**
 * 获取上次点击的TAG
 */
fun <T : View> T.getClickTime(): Long {
    // A missing tag, or one that is not a Long, reads as 0.
    val lastClickTime = getTag(1766613352) as? Long
    return lastClickTime ?: 0L
}
/**
 * 设置点击TAG
 */
fun <T : View> T.setClickTime(time: Long) {
    setTag(1766613352, time)
}
