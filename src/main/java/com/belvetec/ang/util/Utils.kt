/*
 * Text helpers for share-link parsing: base64 and URL decoding that fall back instead of throwing,
 * escaping spaces before a URI is built, and lenient int parsing.
 */
package com.belvetec.ang.util

import android.util.Base64
import java.net.URLDecoder

object Utils {

    /** Base64 decode, URL-safe or not, padded or not; "" where the text is no base64. */
    fun decodeBase64(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        // Trailing '=' are removed so that padded and unpadded text reach the decoder in the same
        // form.
        val trimmed = text.trim().trimEnd('=')
        // The standard alphabet is tried first, and an IllegalArgumentException moves on to the
        // URL-safe one, which uses '-' and '_'.
        for (flags in intArrayOf(Base64.NO_WRAP, Base64.NO_WRAP or Base64.URL_SAFE)) {
            try {
                return String(Base64.decode(trimmed, flags), Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                // try the next alphabet
            }
        }
        return ""
    }

    /** Makes a share link a parsable URI: a literal space becomes %20. */
    fun escapeSpaces(url: String): String = url.trim().replace(" ", "%20")

    /** URL decode. */
    fun urlDecode(text: String): String = try {
        URLDecoder.decode(text, "UTF-8")
    } catch (e: Exception) {
        text
    }

    /**
     * Surrounding spaces are trimmed, so " 42 " gives 42, while null or non-numeric text such as
     * "abc" gives the default.
     */
    fun parseInt(text: String?, default: Int): Int = text?.trim()?.toIntOrNull() ?: default
}
