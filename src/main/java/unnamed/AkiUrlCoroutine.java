package unnamed;

import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClient;

public final class AkiUrlCoroutine extends SuspendLambda implements Function2 {
    public final VpnSettings $settings;
    public int label;

    public AkiUrlCoroutine(VpnSettings vpnSettings, Continuation continuation) {
        super(2, continuation);
        this.$settings = vpnSettings;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AkiUrlCoroutine(this.$settings, continuation);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invoke((CoroutineScope) obj, (Continuation) obj2);
    }

    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((AkiUrlCoroutine) create(coroutineScope, continuation)).h(Unit.a);
    }

    @Override
    public final Object h(Object obj) {
        CoroutineSuspend.getSuspendedMarker();
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultHolder.throwOnFailure(obj);
        this.$settings.setIssuer(OpenVPNClient.aKiUrl());
        return Unit.a;
    }
}
