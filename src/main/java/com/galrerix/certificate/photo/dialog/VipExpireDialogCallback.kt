/*
 * Singleton `(Int) -> Unit` callback that only prints the received value.
 */
package com.galrerix.certificate.photo.dialog

/**
 * 弹窗回调
 */
internal object VipExpireDialogCallback : (Int) -> Unit {
    override fun invoke(value: Int) {
        println(value)
    }
}
