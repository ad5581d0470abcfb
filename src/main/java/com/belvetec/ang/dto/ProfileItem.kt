/*
 * Flat, mutable record of one server profile. Every field except configType is optional, so create
 * builds an empty profile that can be filled in one field at a time. The port is kept as text. The
 * transport, TLS and REALITY fields line up with the parameters of V2rayConfig's
 * populateTransportSettings and populateTlsSettings.
 */
package com.belvetec.ang.dto

data class ProfileItem(
    val configType: EConfigType,
    var remarks: String = "",
    var server: String? = null,
    var serverPort: String? = null,
    var password: String? = null,
    var method: String? = null,
    var flow: String? = null,
    var network: String? = null,
    var headerType: String? = null,
    var host: String? = null,
    var path: String? = null,
    var seed: String? = null,
    var quicSecurity: String? = null,
    var quicKey: String? = null,
    var mode: String? = null,
    var serviceName: String? = null,
    var authority: String? = null,
    var xhttpMode: String? = null,
    var xhttpExtra: String? = null,
    var security: String? = null,
    var sni: String? = null,
    var alpn: String? = null,
    var fingerPrint: String? = null,
    var insecure: Boolean? = null,
    var publicKey: String? = null,
    var shortId: String? = null,
    var spiderX: String? = null,
) {
    companion object {
        fun create(configType: EConfigType): ProfileItem = ProfileItem(configType = configType)
    }
}
