/*
 * Resolves an endpoint on the caller's dispatcher, then stores it in the settings on
 * Dispatchers.Main.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.VpnSettings

internal suspend fun resolveAndNotify(
    context: Context,
    settings: VpnSettings?
) {
    val resolved = OpenVPNClientBase
        .Companion
        .resolveEndpoint(context)

    withContext(Dispatchers.Main) {
        // With null settings the endpoint is still resolved, but the result is dropped.
        settings?.setEndpoint(resolved)
    }
}
