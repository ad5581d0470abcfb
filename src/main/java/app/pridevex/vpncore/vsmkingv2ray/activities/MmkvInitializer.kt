/*
 * A singleton function that opens an MMKV store on each call, using the ID from Dl.a and mode 2.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities

import com.tencent.mmkv.MMKV
import kotlin.jvm.internal.Lambda
import unnamed.Dl

object MmkvInitializer : Lambda<MMKV>(0), () -> MMKV {
    override fun invoke(): MMKV = MMKV.mmkvWithID(Dl.a("", ""), 2)
}
