/*
 * Restarts the active VPN service when the device's network changes. Each onAvailable2 or onLost2
 * call takes a VpnState snapshot from the ConnectivityManager. Only when it differs from the
 * stored one does applyStateChange choose between three cases: primary to secondary, secondary to
 * primary, or any other change while a network is available. The stored state is replaced only
 * after applyStateChange returns, so inside it the field holds the old snapshot and the argument
 * holds the new one.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.vsmkingv2ray.service.PrideVexService;
import app.pridevex.vpncore.vsmkingv2ray.service.OpenVPNService;

public class VpnStatusMonitor extends NetworkCallbackMonitor implements SettingKeys {
    /**
     * Seeded when the object is built, so the first callback compares against the connectivity
     * seen at construction.
     */
    public VpnState state = currentState();

    public VpnStatusMonitor(Context context) {
        super(context);
    }

    @Override
    public void onAvailable2(Object network) {
        refreshState();
    }

    @Override
    public void onLost2(Object network) {
        refreshState();
    }

    public final void refreshState() {
        VpnState next = currentState();
        if (state.differsFrom(next)) {
            applyStateChange(next);
        }
        // Assigned even when nothing differed; applyStateChange relies on this field still holding
        // the previous snapshot while it runs.
        state = next;
    }

    public final VpnState currentState() {
        return VpnState.from(getConnectivityManager());
    }

    public final void applyStateChange(VpnState next) {
        VpnSettings settings = VpnSettings.getInstance(context);
        // The preferred hostname is compared with three decoded strings: one match selects
        // OpenVPNService, and either of the other two makes the method return without acting.
        boolean isOpenVpn = settings.getPreferredHostname().equals(StringDecoder.decode("", ""));
        boolean isPrefB = settings.getPreferredHostname().equals(StringDecoder.decode("", ""));
        boolean isPrefC = settings.getPreferredHostname().equals(StringDecoder.decode("", ""));

        if (isPrefB || isPrefC) return;

        // The cases are tested in order. The generic restart runs only when neither directional
        // switch applies and DeviceInfo reports a network. Every case acts only while
        // AppLog.isActive.
        if (state.hasPrimaryNetwork() && next.hasSecondaryNetwork()) {
            if (AppLog.isActive()) {
                AppLog.updateStatus(StringDecoder.decode("", ""), context.getResources().getString(R.string.switchedToSecondaryMessage));
                if (isOpenVpn) {
                    context.startService(
                            new Intent(context, OpenVPNService.class)
                                    .setAction(StringDecoder.decode("", ""))
                    );
                } else {
                    // PrideVexService receives the status message as an extra, while
                    // OpenVPNService receives only the action.
                    context.startService(
                            new Intent(context, PrideVexService.class)
                                    .setAction(StringDecoder.decode("", ""))
                                    .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.switchedToSecondaryMessage))
                    );
                }
            }
        } else if (state.hasSecondaryNetwork() && next.hasPrimaryNetwork()) {
            if (AppLog.isActive()) {
                // This case and the generic one clear the log before posting a status; the
                // primary-to-secondary case does not.
                AppLog.clear();
                AppLog.updateStatus(StringDecoder.decode("", ""), context.getResources().getString(R.string.switchedToPrimaryMessage));
                if (isOpenVpn) {
                    context.startService(
                            new Intent(context, OpenVPNService.class)
                                    .setAction(StringDecoder.decode("", ""))
                    );
                } else {
                    context.startService(
                            new Intent(context, PrideVexService.class)
                                    .setAction(StringDecoder.decode("", ""))
                                    .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.switchedToPrimaryMessage))
                    );
                }
            }
        } else if (AppLog.isActive() && DeviceInfo.isNetworkAvailable(context)) {
            AppLog.clear();
            AppLog.updateStatus(StringDecoder.decode("", ""), context.getResources().getString(R.string.networkChangedMessage));
            if (isOpenVpn) {
                context.startService(
                        new Intent(context, OpenVPNService.class)
                                .setAction(StringDecoder.decode("", ""))
                );
            } else {
                context.startService(
                        new Intent(context, PrideVexService.class)
                                .setAction(StringDecoder.decode("", ""))
                                .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.networkChangedMessage))
                );
            }
        }
    }
}
