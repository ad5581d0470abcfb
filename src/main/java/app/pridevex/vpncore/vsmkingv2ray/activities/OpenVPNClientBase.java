/*
 * Base for the app's activities. All preference access goes through PrideVexApplication's static
 * accessors, so the application's onCreate must have run. The server address lives in the default
 * preference file, while getPref and getEditor use the separate app file.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;
import unnamed.R;
import unnamed.VpnSettings;

/** What every screen of the app shares: its settings, its preferences and its strings. */
public class OpenVPNClientBase extends AppCompatActivity {

    /** The default-preferences key of the server that aUrl, aKiUrl and resolveEndpoint point at. */
    public static final String keyServerUrl = "serverUrl";

    public static final class Companion {
        /** The server this app talks to: the setting, or R.string.server_url where none is set. */
        public static String resolveEndpoint(Context context) {
            return PrideVexApplication.getDefaultPrefs().getString(keyServerUrl, context.getString(R.string.server_url));
        }
    }

    public VpnSettings getConfig() {
        return VpnSettings.getInstance(this);
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getAppPrefs();
    }

    public SharedPreferences.Editor getEditor() {
        // Each call returns a new editor, so changes are saved only by calling commit or apply on
        // that same editor.
        return getPref().edit();
    }

    public String resString(int id) {
        return getString(id);
    }
}
