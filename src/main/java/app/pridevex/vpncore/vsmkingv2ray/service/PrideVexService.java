/*
 * Started service that handles one connection at a time. connect marks AppLog active, restarts
 * traffic counting, stores the selected apps, and starts the core thread and Hysteria2. It then
 * starts VPNTunnelService, or asks for VPN consent, and registers a network monitor. disconnect
 * undoes these steps, and the AppLog active flag is the shared state telling whether a connection
 * is up.
 */
package app.pridevex.vpncore.vsmkingv2ray.service;

import android.app.Service;
import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;

import java.util.HashSet;
import java.util.Set;

import unnamed.AppInfo;
import unnamed.AppLog;
import unnamed.CoreProcessThread;
import unnamed.Hysteria2Launcher;
import unnamed.Preferences;
import unnamed.TrafficTracker;
import unnamed.VpnSettings;
import unnamed.VpnStatusMonitor;

/**
 * Runs the connection: the core process, Hysteria2 for a Hysteria2 profile, and the VPN tunnel,
 * and watches the network. Its other callers send a hidden action (here "") with a
 * message under a hidden key: they all ask for a restart.
 */
public class PrideVexService extends Service {
    public static final String ACTION_CONNECT = "app.pridevex.vpncore.vsmkingv2ray.CONNECT";
    public static final String ACTION_DISCONNECT = "app.pridevex.vpncore.vsmkingv2ray.DISCONNECT";
    /** The key the restart callers put their message under: hidden there, so "" here. */
    public static final String EXTRA_MESSAGE = "";

    public CoreProcessThread coreThread;
    public VpnStatusMonitor monitor;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action and message, which leads to a reconnect only while a
        // connection is active.
        String action = intent == null ? null : intent.getAction();
        String message = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);
        if (message != null) AppLog.log(message);
        if (ACTION_CONNECT.equals(action)) {
            connect();
        } else if (ACTION_DISCONNECT.equals(action)) {
            disconnect();
        } else if (AppLog.isActive()) {
            disconnect();
            connect();
        }
        // If the system kills the service, it is not recreated until another start request
        // arrives.
        return START_NOT_STICKY;
    }

    public void connect() {
        AppLog.setActive(true);
        TrafficTracker.getInstance().getStats().start();
        Set<String> apps = new HashSet<>();
        for (Object app : AppInfo.loadApps(this, PrideVexApplication.getDefaultPrefs())) {
            if (((AppInfo) app).isSelected()) apps.add(((AppInfo) app).packageName);
        }
        VpnSettings.getInstance(this).setSelectedApps(apps);

        // The core thread's callback sends this service a disconnect intent, so teardown runs
        // through onStartCommand.
        coreThread = new CoreProcessThread(this, () ->
                startService(new Intent(this, PrideVexService.class).setAction(ACTION_DISCONNECT)));
        coreThread.start();
        try {
            // A Hysteria2 failure is only logged, and the tunnel is started either way.
            Hysteria2Launcher.instance.startHysteria2(this,
                    Preferences.INSTANCE.getProfile(Preferences.INSTANCE.getSelectedGuid()), VPNTunnelService.localProxyAddress);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        Intent consent = VpnService.prepare(this);
        // prepare returns an intent while VPN permission has not been granted, and the tunnel is
        // then not started here. A service has no task, so the consent screen needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (consent != null) {
            startActivity(consent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            startService(new Intent(this, VPNTunnelService.class).setAction(VPNTunnelService.ACTION_START));
        }
        monitor = new VpnStatusMonitor(this);
        monitor.register();
    }

    public void disconnect() {
        AppLog.setActive(false);
        TrafficTracker.getInstance().getStats().reset();
        // Every step tolerates a part that was never started, so disconnect can run without an
        // earlier connect.
        if (coreThread != null) coreThread.interrupt();
        if (Hysteria2Launcher.vpnLauncher != null && Hysteria2Launcher.vpnLauncher.process != null) {
            Hysteria2Launcher.vpnLauncher.process.destroy();
        }
        stopService(new Intent(this, VPNTunnelService.class));
        if (monitor != null) monitor.unregister();
        // Cleared so that a second disconnect does not unregister the same monitor again.
        monitor = null;
    }

    @Override
    public void onDestroy() {
        // Tears down only while a connection is marked active.
        if (AppLog.isActive()) disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
