/*
 * Nested data classes whose property names follow the Xray JSON config: outbounds with protocol
 * and stream settings, plus routing rules. Defaults make an empty instance valid to build on: an
 * outbound is tagged proxy, streams use TCP, and a vnext server uses port 443 with one blank user.
 * populateTransportSettings returns a host that can serve as populateTlsSettings' sni. The getters
 * read the first server from vnext or, failing that, servers.
 */
package com.belvetec.ang.dto

/** The parts of an Xray JSON config that the share parsers read and write. */
data class V2rayConfig(
    var remarks: String? = null,
    var outbounds: ArrayList<OutboundBean> = ArrayList(),
    var routing: RoutingBean = RoutingBean(),
) {
    data class RoutingBean(var rules: ArrayList<RulesBean> = ArrayList()) {
        data class RulesBean(
            var outboundTag: String = "",
            var ip: ArrayList<String>? = null,
            var domain: ArrayList<String>? = null,
        )
    }

    data class OutboundBean(
        var tag: String = "proxy",
        var protocol: String = "",
        var settings: OutSettingsBean? = null,
        var streamSettings: StreamSettingsBean? = null,
    ) {
        /**
         * vnext holds the VMess and VLESS servers with their users; servers holds the flat
         * address, port and password form.
         */
        data class OutSettingsBean(
            var vnext: List<VnextBean>? = null,
            var servers: List<ServersBean>? = null,
        ) {
            data class VnextBean(
                var address: String = "",
                var port: Int = 443,
                var users: List<UsersBean> = listOf(UsersBean()),
            ) {
                data class UsersBean(
                    var id: String = "",
                    var alterId: Int? = null,
                    var security: String? = null,
                    var encryption: String? = null,
                    var flow: String? = null,
                )
            }

            data class ServersBean(var address: String = "", var port: Int = 0, var password: String? = null)
        }

        data class StreamSettingsBean(
            var network: String = NetworkType.TCP.type,
            var security: String = "",
            var tcpSettings: TcpSettingsBean? = null,
            var kcpSettings: KcpSettingsBean? = null,
            var wsSettings: WsSettingsBean? = null,
            var httpupgradeSettings: WsSettingsBean? = null,
            var xhttpSettings: XhttpSettingsBean? = null,
            var httpSettings: HttpSettingsBean? = null,
            var quicSettings: QuicSettingBean? = null,
            var grpcSettings: GrpcSettingsBean? = null,
            var tlsSettings: TlsSettingsBean? = null,
            var realitySettings: TlsSettingsBean? = null,
        ) {
            data class TcpSettingsBean(var header: HeaderBean = HeaderBean())
            data class HeaderBean(var type: String = "none", var key: String? = null)
            data class KcpSettingsBean(var header: HeaderBean = HeaderBean(), var seed: String? = null)
            data class WsSettingsBean(var path: String? = null, var host: String? = null)
            data class XhttpSettingsBean(var path: String? = null, var host: String? = null, var mode: String? = null, var extra: Any? = null)
            data class HttpSettingsBean(var host: List<String> = ArrayList(), var path: String? = null)
            data class QuicSettingBean(var security: String = "none", var key: String = "", var header: HeaderBean = HeaderBean())
            data class GrpcSettingsBean(var serviceName: String = "", var authority: String? = null, var multiMode: Boolean? = null)
            data class TlsSettingsBean(
                var allowInsecure: Boolean = false,
                var serverName: String? = null,
                var alpn: List<String>? = null,
                var fingerprint: String? = null,
                var publicKey: String? = null,
                var shortId: String? = null,
                var spiderX: String? = null,
            )

            /** Fills the settings of [transport]; gives the host that TLS takes as its server name where none is set. */
            fun populateTransportSettings(
                transport: String, headerType: String?, host: String?, path: String?, seed: String?,
                quicSecurity: String?, key: String?, mode: String?, serviceName: String?, authority: String?,
            ): String? {
                var sni: String? = null
                // network is set to the given text before the switch, so an unknown transport
                // keeps its own name while its settings are filled as TCP.
                network = transport
                when (NetworkType.fromString(transport)) {
                    // A null or empty header type becomes "none"; KCP and QUIC follow the same
                    // rule.
                    NetworkType.TCP -> tcpSettings = TcpSettingsBean(HeaderBean(headerType.takeUnless { it.isNullOrEmpty() } ?: "none"))
                    NetworkType.KCP -> kcpSettings = KcpSettingsBean(HeaderBean(headerType.takeUnless { it.isNullOrEmpty() } ?: "none"), seed)
                    // WebSocket, HTTPUpgrade and XHTTP default an empty path to "/" and return
                    // their host as the SNI.
                    NetworkType.WS -> { wsSettings = WsSettingsBean(path.takeUnless { it.isNullOrEmpty() } ?: "/", host); sni = host }
                    NetworkType.HTTP_UPGRADE -> { httpupgradeSettings = WsSettingsBean(path.takeUnless { it.isNullOrEmpty() } ?: "/", host); sni = host }
                    NetworkType.XHTTP -> { xhttpSettings = XhttpSettingsBean(path.takeUnless { it.isNullOrEmpty() } ?: "/", host, mode); sni = host }
                    NetworkType.HTTP, NetworkType.H2 -> {
                        // HTTP is stored as h2. For example, the host text "a.example, ,b.example"
                        // becomes [a.example, b.example], and the SNI becomes a.example.
                        network = NetworkType.H2.type
                        val hosts = host.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
                        httpSettings = HttpSettingsBean(hosts, path.takeUnless { it.isNullOrEmpty() } ?: "/")
                        sni = hosts.firstOrNull()
                    }
                    NetworkType.QUIC -> quicSettings = QuicSettingBean(quicSecurity ?: "none", key.orEmpty(),
                        HeaderBean(headerType.takeUnless { it.isNullOrEmpty() } ?: "none"))
                    NetworkType.GRPC -> {
                        // multiMode is true only for mode "multi"; any other value, null included,
                        // gives false, never null.
                        grpcSettings = GrpcSettingsBean(serviceName.orEmpty(), authority, mode == "multi")
                        sni = authority
                    }
                }
                // Null for TCP, KCP and QUIC, and for the other transports when no host or
                // authority was given.
                return sni
            }

            fun populateTlsSettings(
                streamSecurity: String, allowInsecure: Boolean, sni: String?, fingerprint: String?, alpns: String?,
                publicKey: String?, shortId: String?, spiderX: String?,
            ) {
                // security is written before the early return, so "none" or empty text is stored
                // as given and the TLS fields stay untouched.
                security = streamSecurity
                if (streamSecurity.isEmpty() || streamSecurity == "none") return
                val tls = TlsSettingsBean(
                    allowInsecure = allowInsecure,
                    serverName = sni.takeUnless { it.isNullOrEmpty() },
                    alpn = alpns?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeUnless { it.isEmpty() },
                    fingerprint = fingerprint,
                    publicKey = publicKey,
                    shortId = shortId,
                    spiderX = spiderX,
                )
                // Only the exact text "reality" fills realitySettings; any other non-empty value,
                // such as "tls", fills tlsSettings.
                if (streamSecurity == "reality") realitySettings = tls else tlsSettings = tls
            }
        }

        /**
         * vnext wins whenever it has an entry. The result is null when settings is absent or both
         * lists are empty.
         */
        fun getServerAddress(): String? =
            settings?.vnext?.firstOrNull()?.address ?: settings?.servers?.firstOrNull()?.address

        /**
         * Follows the same vnext-then-servers order, so a vnext server with no explicit port
         * reports 443.
         */
        fun getServerPort(): Int? = settings?.vnext?.firstOrNull()?.port ?: settings?.servers?.firstOrNull()?.port

        /**
         * For vnext, the first user's id is the password. An empty id still counts, since only
         * null falls through to servers.
         */
        fun getPassword(): String? =
            settings?.vnext?.firstOrNull()?.users?.firstOrNull()?.id ?: settings?.servers?.firstOrNull()?.password

        companion object {
            /** A proxy outbound of [configType] with one server, one user and TCP transport. */
            fun create(configType: EConfigType): OutboundBean? = when (configType) {
                // The protocol is the lower-case enum name, for example "vless"; every other type
                // returns null.
                EConfigType.VMESS, EConfigType.VLESS -> OutboundBean(
                    protocol = configType.name.lowercase(),
                    settings = OutSettingsBean(vnext = listOf(OutSettingsBean.VnextBean())),
                    streamSettings = StreamSettingsBean(),
                )
                else -> null
            }
        }
    }

    /** The first outbound that carries a proxy protocol. */
    fun getProxyOutbound(): OutboundBean? {
        // The lower-case names vmess, custom, vless and hysteria2, matched case-insensitively. An
        // outbound such as "freedom" is skipped, and with no match the result is null.
        val protocols = EConfigType.entries.map { it.name.lowercase() }
        return outbounds.firstOrNull { it.protocol.lowercase() in protocols }
    }
}
