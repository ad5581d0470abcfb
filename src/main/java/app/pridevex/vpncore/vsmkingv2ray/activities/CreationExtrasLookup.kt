/*
 * Supplies view-model creation extras, preferring the caller's producer and otherwise using the
 * activity's defaults.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

internal class CreationExtrasLookup(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : Lambda<CreationExtras>(0), () -> CreationExtras {
    /**
     * The defaults are used when the producer is absent and also when it returns null.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
