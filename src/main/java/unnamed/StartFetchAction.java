/*
 * Coroutine body that computes a value from the given Context via OpenVPNClient.aUrl and stores it
 * in VpnSettings through setSecret. Companion.start launches it on the IO dispatcher, so the work
 * runs off the main thread. It has no suspension points and finishes in one step.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClient;

public final class StartFetchAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final VpnSettings settings;
    public int label;

    public StartFetchAction(VpnSettings vpnSettings, Context context, Continuation continuation) {
        super(2, continuation);
        this.settings = vpnSettings;
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StartFetchAction(this.settings, this.context, continuation);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invokeInScope((CoroutineScope) obj, (Continuation) obj2);
    }

    public final Object invokeInScope(CoroutineScope taskScope, Continuation continuation) {
        return ((StartFetchAction) create(taskScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Zero is the only state; a second resume of a completed instance throws.
        if (this.label != 0) {
            throw new IllegalStateException(Logger.decode("", ""));
        }
        // Rethrows if the coroutine was started with a failed result, before any work is done.
        ResultKt.throwOnFailure(obj);
        // Any exception from aUrl or setSecret propagates out of the coroutine; it is not caught
        // here.
        this.settings.setSecret(OpenVPNClient.aUrl(this.context));
        return Unit.INSTANCE;
    }
}
