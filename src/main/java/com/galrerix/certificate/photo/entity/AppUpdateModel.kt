/*
 * Holds app update details: name, APK URL, change notes, version name and `isRenew` flag.
 */
package com.galrerix.certificate.photo.entity

class AppUpdateModel {
    var appName: String = ""
    var apkUrl: String = ""
    var renewContent: String = ""
    var versionName: String = ""
    var isRenew: Int = 1
}
