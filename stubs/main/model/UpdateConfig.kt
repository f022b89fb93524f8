// Stand-in for UpdateAppUtils 2.3.0's UpdateConfig: the update options the app sets (forced update, Wi-Fi check).
package model

data class UpdateConfig(
    var force: Boolean = false,
    var checkWifi: Boolean = false
)
