/*
 * A singleton function that builds a fresh LazyComponent on every invoke and caches nothing.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities

import kotlin.jvm.internal.Lambda
import unnamed.LazyComponent

internal object ObjectFactory : Lambda<LazyComponent>(0), () -> LazyComponent {
    override fun invoke(): LazyComponent = LazyComponent()
}
