package unnamed;

import android.content.Context;

import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClient;

public final class StartFetchAction extends CoroutineBlock implements TwoArgFunction {
    public final Context $context;
    public final VpnSettings $settings;
    public int label;

    public StartFetchAction(VpnSettings vpnSettings, Context context, CoroutineContinuation continuation) {
        super(2, continuation);
        this.$settings = vpnSettings;
        this.$context = context;
    }

    @Override
    public final CoroutineContinuation create(Object obj, CoroutineContinuation continuation) {
        return new StartFetchAction(this.$settings, this.$context, continuation);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invokeInScope((TaskScope) obj, (CoroutineContinuation) obj2);
    }

    public final Object invokeInScope(TaskScope taskScope, CoroutineContinuation continuation) {
        return ((StartFetchAction) create(taskScope, continuation)).invokeSuspend(VoidResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsJvm.getCOROUTINE_SUSPENDED();
        if (this.label != 0) {
            throw new IllegalStateException(Logger.decode("", ""));
        }
        ResultHolder.throwOnFailure(obj);
        this.$settings.setSecret(OpenVPNClient.aUrl(this.$context));
        return VoidResult.INSTANCE;
    }
}
