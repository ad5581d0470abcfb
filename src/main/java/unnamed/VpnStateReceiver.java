/*
 * Handles broadcasts in two steps. First, two specific actions set or clear a stored flag, and any
 * other action leaves it unchanged. Then, only if logging is active, the network is available and
 * a second stored flag is on, it posts a status message and starts a service. The
 * preferred-hostname check decides which of the two service classes starts. The default-enabled
 * setting decides the message and action.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.vsmkingv2ray.service.PrideVexService;
import app.pridevex.vpncore.vsmkingv2ray.service.OpenVPNService;

/**
 * Updates a stored flag from the received action and, when the VPN is active and the network
 * is available, starts the matching VPN service with a status message.
 */
public class VpnStateReceiver extends BroadcastReceiver implements SettingKeys {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        final VpnSettings store = VpnSettings.getInstance(context);
        // The hostname is compared with a fixed value, and the result picks which of the two
        // service classes is started further down.
        boolean isDefaultHost = store.getPreferredHostname().equals(StringDecoder.decode("", ""));
        boolean flagCheck = store.isFlagJEnabled();

        // A null action skips the flag update but still reaches the start logic below.
        if (action != null) {
            if (StringDecoder.decode("", "").equals(action)) {
                store.setObfuscated(true);
            } else if (StringDecoder.decode("", "").equals(action)) {
                store.setObfuscated(false);
            }
        }

        if (AppLog.isActive() && DeviceInfo.isNetworkAvailable(context) && flagCheck) {
            if (store.isDefaultEnabled()) {
                // The log is cleared only on the enabled path. The disabled path keeps its entries
                // and only updates the status.
                AppLog.clear();
                AppLog.updateStatus(StringDecoder.decode("", ""), context.getResources().getString(R.string.enabledStatusMessage));
                if (isDefaultHost) {
                    // When the hostname matches, the intent carries only an action. The other
                    // service also receives the status message as an extra.
                    context.startService(new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
                } else {
                    context.startService(new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.enabledStatusMessage)));
                }
            } else {
                AppLog.updateStatus(StringDecoder.decode("", ""), context.getResources().getString(R.string.disabledStatusMessage));
                if (isDefaultHost) {
                    context.startService(new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
                } else {
                    context.startService(new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.disabledStatusMessage)));
                }
            }
        }
    }
}
