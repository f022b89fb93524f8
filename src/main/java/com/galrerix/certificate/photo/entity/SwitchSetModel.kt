/*
 * Wraps a response code and message with a `SwitchSetData` payload.
 */
package com.galrerix.certificate.photo.entity

import androidx.annotation.Keep

@Keep
class SwitchSetModel {
    var code:Int=0
    var msg:String=""
    var data:SwitchSetData=SwitchSetData()

}
