/*
 * Runs a one-shot coroutine body that reads a value from OpenVPNClient.aKiUrl() and stores it in
 * the shared VpnSettings through setIssuer. The two-argument invoke calls create to build a fresh
 * instance and then runs invokeSuspend on it directly, so each launch starts with label at 0; the
 * body has no suspension point and finishes in one pass.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClient;

public final class AkiUrlCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VpnSettings settings;
    public int label;

    public AkiUrlCoroutine(VpnSettings vpnSettings, Continuation continuation) {
        super(2, continuation);
        this.settings = vpnSettings;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AkiUrlCoroutine(this.settings, continuation);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invoke((CoroutineScope) obj, (Continuation) obj2);
    }

    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((AkiUrlCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // The label can only be 0 here because nothing suspends; any other value means an instance
        // is being resumed or reused, and that is rejected.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        // A failure passed in as the resume value is rethrown before the settings are touched.
        ResultKt.throwOnFailure(obj);
        this.settings.setIssuer(OpenVPNClient.aKiUrl());
        return Unit.INSTANCE;
    }
}
