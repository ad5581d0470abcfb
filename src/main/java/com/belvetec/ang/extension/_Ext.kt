package com.belvetec.ang.extension

import java.net.IDN
import java.net.URI

/** The URI's host, IPv6 brackets taken off and an internationalised name in its Unicode form. */
fun URI.getIdnHost(): String = IDN.toUnicode(host ?: "").removePrefix("[").removeSuffix("]")
