/*
 * A zero-argument function that yields the activity's view-model store, read on each call rather
 * than at construction.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

internal class ActivityStoreLookup(
    private val activity: ComponentActivity
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
