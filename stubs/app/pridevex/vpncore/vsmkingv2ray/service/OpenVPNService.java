/*
 * Stand-in: the app's OpenVPN client is not rebuilt here. This plain service takes the intents its
 * callers send (the network monitors' restarts) and writes them to the app's log.
 */
package app.pridevex.vpncore.vsmkingv2ray.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppLog;

public class OpenVPNService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.log("OpenVPNService: " + (intent == null ? null : intent.getAction()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
