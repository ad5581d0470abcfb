/*
 * Nesting mirrors the sections of the hysteria2 client config: server and auth at the top, then
 * the socks5 listen address and TLS options.
 */
package com.belvetec.ang.dto

/** The client config that the hysteria2 program reads. */
data class Hysteria2Bean(
    val server: String?,
    val auth: String?,
    val socks5: Socks5Bean,
    val tls: TlsBean,
) {
    data class Socks5Bean(val listen: String)
    data class TlsBean(val sni: String?, val insecure: Boolean?)
}
