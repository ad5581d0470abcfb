/*
 * Forwards default-network availability and loss to the subclass hooks onAvailable2 and onLost2.
 * It does this through one callback object, which register adds to ConnectivityManager and
 * unregister removes.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/** Listens for the default network coming and going, from register() until unregister(). */
public abstract class NetworkCallbackMonitor {
    public final Context context;
    /**
     * Created once per monitor, so unregister hands ConnectivityManager the very object that
     * register gave it.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            onAvailable2(network);
        }

        @Override
        public void onLost(Network network) {
            onLost2(network);
        }
    };

    public NetworkCallbackMonitor(Context context) {
        this.context = context;
    }

    public ConnectivityManager getConnectivityManager() {
        // Looked up again from the stored context on every call rather than cached.
        return context.getSystemService(ConnectivityManager.class);
    }

    public void register() {
        getConnectivityManager().registerDefaultNetworkCallback(callback);
    }

    public void unregister() {
        getConnectivityManager().unregisterNetworkCallback(callback);
    }

    public abstract void onAvailable2(Object network);

    public abstract void onLost2(Object network);
}
