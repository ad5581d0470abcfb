/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach the two private preference files, the string resources and the instance. onCreate also
 * starts MMKV and gives VpnSettings the activity class to open. Every static getter here needs
 * onCreate to have run first, or instance is null.
 */
package app.pridevex.vpncore.vsmkingv2ray;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClient;
import unnamed.VpnSettings;

public class PrideVexApplication extends Application {
    private static PrideVexApplication instance;

    public static PrideVexApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getAppPrefs() {
        return instance.getSharedPreferences(instance.getPackageName() + "_app", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultPrefs() {
        // The package name plus "_preferences" is the file name Android uses for default shared
        // preferences.
        return instance.getSharedPreferences(instance.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getStringResource(int id) {
        return instance.getString(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        VpnSettings.setActivityClass(OpenVPNClient.class);
    }
}
