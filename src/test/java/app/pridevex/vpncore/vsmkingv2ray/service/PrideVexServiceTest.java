/*
 * Robolectric tests that drive PrideVexService through the same intents the client activity sends,
 * then check the connection lifecycle: the consent prompt, the core thread, starting and stopping
 * VPNTunnelService, network callback registration, and the restart intent with its message extra.
 * Other tests cover SocketRelay pairs, ProcessRunner draining a chatty child, VpnStateReceiver's
 * restart choice and NetworkSpace route arithmetic. setUp resets the shared static state (the
 * AppLog active flag, the VpnSettings instance, the prepare result, the active network) so one
 * test's leftovers do not change the next. Tests that start a core join its thread and call
 * disconnect at the end so nothing keeps running after them.
 */
package app.pridevex.vpncore.vsmkingv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;

import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;
import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.vsmkingv2ray.core.CIDRIP;
import app.pridevex.vpncore.vsmkingv2ray.core.NetworkSpace;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.AppLog;
import unnamed.ProcessRunner;
import unnamed.SocketRelay;
import unnamed.R;
import unnamed.SettingKeys;
import unnamed.VpnSettings;
import unnamed.VpnStateReceiver;

@RunWith(RobolectricTestRunner.class)
public class PrideVexServiceTest {

    /** The JVM's InetAddress lacks the Android method that the framework's addAddress(String, int) calls. */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        /**
         * Robolectric injects the builder being shadowed here, so the shadow method can hand it
         * back and chained builder calls keep working.
         */
        @RealObject
        VpnService.Builder real;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            // The address is not recorded anywhere; the call only returns the builder so
            // establishing a tunnel can go on past it in the JVM.
            return real;
        }
    }
    private Application app;
    /**
     * Kept so setNetwork can swap the active network and tests can count the network callbacks the
     * service has registered.
     */
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cm = app.getSystemService(ConnectivityManager.class);
        // Connect and restart set this flag, so it starts false and the later isActive assertions
        // reflect only the current test.
        AppLog.setActive(false);
        // Drops the VpnSettings object that an earlier test may have configured, for example with
        // a signature.
        VpnSettings.instance = null;
        // A null prepare result makes VpnService.prepare report consent as already given, so
        // connects go straight on unless a test sets an intent.
        ShadowVpnService.setPrepareResult(null);
        // Connect paths and the state receiver see a connected mobile network unless a test
        // changes it.
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
    }

    private void setNetwork(int type, boolean connected) {
        // DetailedState and State are both derived from the one flag, so any check the code makes
        // agrees; the sub-type is 0 and the network is marked available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Installs a package flagged FLAG_SYSTEM under the given uid and maps that uid back to the
     * name, so code that lists apps or resolves uids sees it.
     */
    private void installSystemApp(String name, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setNameForUid(uid, name);
    }

    /** The service that OpenVPNClient's connect entry starts, run with that intent. */
    private PrideVexService connectFromClient() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        client.onOptionsItemSelected(new RoboMenuItem(OpenVPNClient.MENU_CONNECT));
        // getNextStartedService pops the oldest recorded intent, which here is the one the menu
        // item just sent.
        Intent connect = shadowOf(app).getNextStartedService();
        assertEquals(PrideVexService.ACTION_CONNECT, connect.getAction());
        // The service is built with that intent, created and sent one start command with flags 0
        // and start id 1.
        return Robolectric.buildService(PrideVexService.class, connect).create().startCommand(0, 1).get();
    }

    /**
     * Pops recorded started-service intents in order and throws away those aimed at other classes
     * until one targets the given class; it returns null once the queue is empty. Discarded
     * intents cannot be popped again, so for a queue of [VPNTunnelService START, PrideVexService
     * DISCONNECT], a lookup for PrideVexService drops the tunnel intent and returns the second.
     */
    private Intent nextStarted(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        return null;
    }

    @Test
    public void connectStartsCoreAndTunnelAndDisconnectStopsThem() throws Exception {
        // Two system apps, so the selection has one chosen package and one that must be left out.
        installSystemApp("org.example.allowed", 10001);
        installSystemApp("org.example.other", 10002);
        // AppInfo.loadApps reads the chosen apps under its hidden key, "" here
        PrideVexApplication.getDefaultPrefs().edit().putString("", "org.example.allowed").commit();

        // A non-null prepare result makes the first connect open the consent activity before
        // anything else.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        PrideVexService service = connectFromClient();
        assertTrue(AppLog.isActive());
        // the user's consent comes first
        assertEquals("android.net.vpn.PREPARE", shadowOf(app).getNextStartedActivity().getAction());
        // Consent is then treated as granted, so the second connect goes through without the
        // prompt.
        ShadowVpnService.setPrepareResult(null);
        // Only the package stored in preferences is selected, not the other installed app.
        assertEquals(Collections.singleton("org.example.allowed"), VpnSettings.getInstance(app).getSelectedApps());
        // The wait is bounded at five seconds so a core that hangs cannot stall the test.
        service.coreThread.join(5000);
        // the core's file name is hidden, so it fails to start and its exit listener asks to disconnect
        service.onStartCommand(nextStarted(PrideVexService.class), 0, 2);
        assertFalse(AppLog.isActive());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // With consent granted, the connect starts the tunnel service and registers exactly one
        // network callback.
        service = connectFromClient();
        assertEquals(VPNTunnelService.ACTION_START, nextStarted(VPNTunnelService.class).getAction());
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        service.coreThread.join(5000);
        // Cleared so the next popped intent is the disconnect the client sends and not something
        // left from the connect.
        shadowOf(app).clearStartedServices();

        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        client.onOptionsItemSelected(new RoboMenuItem(OpenVPNClient.MENU_DISCONNECT));
        // Robolectric only records started services, so the disconnect intent is handed to the
        // running service by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertFalse(AppLog.isActive());
        // Disconnect stops the tunnel service and removes the callback the connect registered.
        assertEquals(VPNTunnelService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void aCoreThatExitsByItselfAsksToDisconnect() throws Exception {
        // the core's file name is hidden (""), so the core is the native library folder's own path
        app.getApplicationInfo().nativeLibraryDir = "/bin/true";
        PrideVexService service = connectFromClient();
        service.coreThread.join(5000);
        // The core exits on its own, and the service answers by sending itself a disconnect
        // intent.
        assertEquals(PrideVexService.ACTION_DISCONNECT, nextStarted(PrideVexService.class).getAction());
        // Called directly so the connection this test opened does not outlast it.
        service.disconnect();
    }

    @Test
    public void aLauncherProcessWithMuchOutputRunsToItsEnd() throws Exception {
        ProcessRunner runner = new ProcessRunner();
        // The child writes a million bytes; if its output were left undrained it could block on a
        // full pipe and never exit.
        runner.startProcess(app, Arrays.asList("sh", "-c", "head -c 1000000 /dev/zero"));
        // A true result within ten seconds shows the process ran to its end.
        assertTrue(runner.process.waitFor(10, TimeUnit.SECONDS));
    }

    @Test
    public void aRelayPairClosesBothSidesWhenOneEnds() throws Exception {
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        // A backlog of 2 lets the server hold both pending connections, giving two connected
        // pairs: clientFar to clientNear and remoteNear to remoteFar.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            Socket clientFar = new Socket(server.getInetAddress(), server.getLocalPort());
            Socket clientNear = server.accept();
            Socket remoteNear = new Socket(server.getInetAddress(), server.getLocalPort());
            Socket remoteFar = server.accept();
            // The relay copies between clientNear and remoteNear, so bytes written at clientFar
            // must arrive at remoteFar.
            SocketRelay.startPair(clientNear, remoteNear, "4096", "4096", service);
            clientFar.getOutputStream().write("hello".getBytes());
            // Closing clientFar ends the client side, so the relay has to close the remote side
            // too.
            clientFar.close();
            // Makes the read fail after five seconds rather than hang if the relay never closes
            // remoteNear.
            remoteFar.setSoTimeout(5000);
            // readAllBytes returns only at end of stream, so getting exactly "hello" shows both
            // the data and the close passed through.
            assertEquals("hello", new String(remoteFar.getInputStream().readAllBytes()));
            remoteFar.close();
        }
    }

    @Test
    @Config(shadows = ShadowVpnBuilder.class)
    public void tunnelThatCannotBeBuiltAsksForARestart() throws Exception {
        VpnSettings.getInstance(app).setSignature("v2ray");
        // The service is only created; establishTunnel is called directly, with no start command.
        VPNTunnelService tunnel = Robolectric.buildService(VPNTunnelService.class,
                new Intent().setAction(VPNTunnelService.ACTION_START)).create().get();
        tunnel.establishTunnel(false, new String[]{"10.0.0.53"}, "203.0.113.7", true, false,
                Collections.singleton("org.example.allowed"), true, false);
        // the tunnel's hidden route addresses are "" here, which is no network: the code falls back to a stop
        Intent restart = nextStarted(PrideVexService.class);
        // A tunnel that cannot be built sends PrideVexService a restart intent carrying the
        // restartMessage string.
        assertEquals(app.getString(R.string.restartMessage), restart.getStringExtra(PrideVexService.EXTRA_MESSAGE));
        // The running flag is left false after the failed build.
        assertFalse(tunnel.running.get());
    }

    @Test
    public void restartIntentRestartsOnlyAConnectionThatIsUp() throws Exception {
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        Intent restart = new Intent(app, PrideVexService.class).putExtra(PrideVexService.EXTRA_MESSAGE, "network changed");
        // With AppLog inactive the restart intent is ignored, so no core thread is made and the
        // flag stays off.
        service.onStartCommand(restart, 0, 1);
        assertNull(service.coreThread);
        assertFalse(AppLog.isActive());

        // An active flag stands for a connection that is up, which is the only case the restart
        // handles.
        AppLog.setActive(true);
        service.onStartCommand(restart, 0, 2);
        assertTrue(AppLog.isActive());
        // The restart stops the tunnel service first and then starts it again with ACTION_START.
        assertEquals(VPNTunnelService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(VPNTunnelService.ACTION_START, nextStarted(VPNTunnelService.class).getAction());
        unnamed.LogEntry[] log = AppLog.getEntries();
        // The message from the intent's extra is written to the log as one entry.
        assertTrue(java.util.Arrays.stream(log).anyMatch(e -> e.formatMessage(app).equals("network changed")));
        service.coreThread.join(5000);
        service.disconnect();
    }

    @Test
    public void networkChangeSendsTheRestartIntentWithItsMessage() throws Exception {
        VpnSettings.getInstance(app).setSignature("v2ray");
        PrideVexService service = connectFromClient();
        // Cleared so the restart intent is not mistaken for one the connect sent.
        shadowOf(app).clearStartedServices();

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // Iterating over a copy keeps the loop valid if a callback changes the registration list
        // while it runs.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        Intent restart = nextStarted(PrideVexService.class);
        // A switch to Wi-Fi leads to a restart intent carrying the switchedToPrimaryMessage
        // string.
        assertEquals(app.getString(R.string.switchedToPrimaryMessage), restart.getStringExtra(PrideVexService.EXTRA_MESSAGE));
        service.coreThread.join(5000);
        service.disconnect();
    }

    @Test
    public void stateReceiverRestartsOnlyWithANetwork() {
        VpnSettings.getInstance(app).setSignature("v2ray");
        PrideVexApplication.getDefaultPrefs().edit().putBoolean(SettingKeys.keyFlagJ, true).commit();
        // The receiver is tested as if a connection had been up.
        AppLog.setActive(true);

        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        new VpnStateReceiver().onReceive(app, new Intent(""));
        // With no connected network the receiver starts nothing.
        assertNull(nextStarted(PrideVexService.class));

        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        new VpnStateReceiver().onReceive(app, new Intent(""));
        // With a network back, the receiver sends PrideVexService a restart intent carrying
        // enabledStatusMessage.
        assertEquals(app.getString(R.string.enabledStatusMessage),
                nextStarted(PrideVexService.class).getStringExtra(PrideVexService.EXTRA_MESSAGE));

        // the default (hidden, "") hostname is the OpenVPN one
        VpnSettings.getInstance(app).setSignature("");
        new VpnStateReceiver().onReceive(app, new Intent(""));
        // With that signature the receiver starts OpenVPNService instead of PrideVexService.
        assertEquals(OpenVPNService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppLog.setActive(false);
    }

    @Test
    public void routesLeaveOutExcludedRangesAndTheMulticastBlockHoldsItsNetworks() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.0.0.0", 8), false);
        space.addIP(new CIDRIP("10.1.0.0", 16), true);
        List<String> routes = new ArrayList<>();
        NetworkSpace.ipAddress excluded = new NetworkSpace.ipAddress(new CIDRIP("10.0.0.0", 8), false);
        for (NetworkSpace.ipAddress route : space.getPositiveIPList()) {
            routes.add(route.toString());
            // No route may fall inside the removed 10/8 except the /16 that was added back.
            assertTrue(!excluded.containsNet(route) || route.toString().equals("10.1.0.0/16"));
        }
        assertTrue(routes.contains("10.1.0.0/16") && routes.contains("11.0.0.0/8") && routes.contains("128.0.0.0/1"));

        NetworkSpace.ipAddress multicast = new NetworkSpace.ipAddress(new CIDRIP("224.0.0.0", 3), true);
        assertTrue(multicast.containsNet(new NetworkSpace.ipAddress(new CIDRIP("239.1.2.0", 24), true)));
        assertFalse(multicast.containsNet(new NetworkSpace.ipAddress(new CIDRIP("192.168.0.0", 16), true)));
    }
}
