/*
 * Holds a pay referer string and a flag saying whether VIP is needed.
 */
package com.galrerix.certificate.photo.entity

import androidx.annotation.Keep

@Keep
class SwitchSetData {
    var payReferer: String = ""
    var if_need_vip: Boolean = false
}
