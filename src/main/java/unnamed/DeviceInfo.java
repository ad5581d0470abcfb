/*
 * Static helpers: a connectivity check through ConnectivityManager, and short toasts shown with
 * the application instance, so callers need no Context for them.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;

public final class DeviceInfo {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String title, String message) {
        // A null or empty title shows only the message, ("Error", "x") gives "Error: x", and a
        // null message is shown as "null".
        String text = title == null || title.isEmpty() ? String.valueOf(message) : title + ": " + message;
        Toast.makeText(PrideVexApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
