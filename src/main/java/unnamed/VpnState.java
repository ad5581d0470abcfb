/*
 * Snapshots the active network's type and its connected flag from ConnectivityManager. Callers can
 * then ask whether Wi-Fi or mobile data is up, and compare two snapshots to spot a change.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Which kind of network is connected: Wi-Fi is the primary network, mobile data the secondary. */
public final class VpnState {
    public final int type;
    public final boolean connected;

    private VpnState(int type, boolean connected) {
        this.type = type;
        this.connected = connected;
    }

    public static VpnState from(ConnectivityManager cm) {
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A null manager, or no active network, gives type -1 and not connected, which matches
        // neither TYPE_WIFI nor TYPE_MOBILE.
        return info == null ? new VpnState(-1, false) : new VpnState(info.getType(), info.isConnected());
    }

    public boolean hasPrimaryNetwork() {
        return connected && type == ConnectivityManager.TYPE_WIFI;
    }

    public boolean hasSecondaryNetwork() {
        return connected && type == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean differsFrom(VpnState other) {
        // other must not be null; two snapshots differ when either the type or the connected flag
        // has changed.
        return type != other.type || connected != other.connected;
    }
}
