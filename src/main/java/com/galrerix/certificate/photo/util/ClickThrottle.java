/*
 * Debounces clicks through static state shared by every caller. Only accepted calls move the
 * window.
 */
package com.galrerix.certificate.photo.util;

/**
 * 防抖：同一key在最小间隔内的重复点击会被拦截。
 */
public class ClickThrottle {
    private static long lastTime = 0L;
    private static long minInterval = 600L;
    private static int lastKey = -1;

    public static boolean isThrottled() {
        return checkAndRecord(-1, minInterval);
    }

    public static boolean checkAndRecord(int key, long minIntervalMs) {
        long now = System.currentTimeMillis();
        long diff = now - lastTime;
        if (diff < 0) { // 时间回拨保护
            return false;
        }
        // With 600 ms, key 1 accepted at t=1000 and repeated at t=1400 is rejected. A different
        // key at t=1400 is accepted and resets the window.
        if (lastKey == key && lastTime > 0 && diff < minIntervalMs) {
            return true; // 同一目标、窗口内，抖动，拦截
        }
        lastTime = now;
        lastKey = key;
        return false;
    }
}
