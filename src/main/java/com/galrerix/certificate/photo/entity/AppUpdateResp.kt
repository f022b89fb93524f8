/*
 * Wraps a response code and message; `obj` starts as an empty `AppUpdateModel`.
 */
package com.galrerix.certificate.photo.entity

class AppUpdateResp {
    var code: Int = 0
    var msg: String = ""
    var obj: AppUpdateModel = AppUpdateModel()
}
