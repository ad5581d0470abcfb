/*
 * A profile summary in which server and serverPort may be null and the other strings default to
 * "".
 */
package com.belvetec.ang.dto

data class ProfileLiteItem(
    val configType: EConfigType,
    var subscriptionId: String = "",
    var remarks: String = "",
    var server: String?,
    var serverPort: Int?
)
