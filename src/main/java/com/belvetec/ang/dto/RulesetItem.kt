/*
 * One routing rule: IP and domain lists sent to an outbound tag, enabled by default.
 */
package com.belvetec.ang.dto

data class RulesetItem(
    var remarks: String? = "",
    var ip: List<String>? = null,
    var domain: List<String>? = null,
    var outboundTag: String = "",
    var enabled: Boolean = true,
)
