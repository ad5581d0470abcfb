/*
 * Transport names as they appear in configs. fromString matches the exact lower-case name and
 * falls back to TCP for null or unknown text.
 */
package com.belvetec.ang.dto

enum class NetworkType(val type: String) {
    TCP("tcp"),
    KCP("kcp"),
    WS("ws"),
    HTTP_UPGRADE("httpupgrade"),
    XHTTP("xhttp"),
    HTTP("http"),
    H2("h2"),
    QUIC("quic"),
    GRPC("grpc");

    companion object {
        fun fromString(type: String?): NetworkType = entries.firstOrNull { it.type == type } ?: TCP
    }
}
