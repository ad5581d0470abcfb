/*
 * Proxy kinds, each with a numeric code and the link prefix that marks it; CUSTOM has an empty
 * prefix.
 */
package com.belvetec.ang.dto

enum class EConfigType(val value: Int, val protocolScheme: String) {
    VMESS(1, "vmess://"),
    CUSTOM(2, ""),
    VLESS(5, "vless://"),
    HYSTERIA2(9, "hysteria2://");
}
