/*
 * Holds one VipConfigModel in memory for the process; it stays null until setVipConfig runs, and
 * passing null clears it.
 */
package com.galrerix.certificate.photo.util

import com.galrerix.certificate.photo.loginAndVip.model.VipConfigModel

object VipConfigHolder {
    private var vipConfig: VipConfigModel? = null

    @JvmStatic
    fun getVipConfig() = vipConfig

    @JvmStatic
    fun setVipConfig(config: VipConfigModel?) {
        vipConfig = config
    }
}
