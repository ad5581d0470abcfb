/*
 * Robolectric tests of ProxyService's listener over real loopback sockets: start it with a port
 * extra, wait for the listener thread, check the foreground notification and that a client can
 * connect, then confirm that destroying it, or restarting it on another port, frees the old port.
 * The listener works on its own thread, so every check polls with short sleeps up to a bound
 * instead of asserting at once. A busy port must end the listener without taking the port from its
 * owner. The last test drives the wifiTethering screen with a port its check does not accept.
 */
package app.pridevex.vpncore.vsmkingv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.pridevex.vpncore.vsmkingv2ray.activities.wifiTethering;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {

    /**
     * Binds an ephemeral port and closes it again, returning the number so the service can bind it
     * afterwards.
     */
    private static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    private static ServiceController<ProxyService> start(int port) {
        // wifiTethering puts the port under its (hidden) extra key, which is "" here
        Intent intent = new Intent().putExtra("", port);
        return Robolectric.buildService(ProxyService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Binding succeeds only when nothing else listens on the port; the probe socket is closed
     * straight away.
     */
    private static boolean portIsFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException busy) {
            return false;
        }
    }

    @Test
    public void listensOnThePortInTheForegroundAndStopFreesIt() throws Exception {
        int port = freePort();
        ServiceController<ProxyService> service = start(port);
        // Waits up to 50 × 20 ms = 1 s for the static isRunning flag that the listener sets.
        for (int i = 0; i < 50 && !ProxyService.isRunning; i++) Thread.sleep(20);
        assertTrue(ProxyService.isRunning);
        assertTrue(shadowOf(service.get()).isLastForegroundNotificationAttached());

        Socket client = new Socket();
        // Up to 50 tries; after a failed connect the Socket is closed and cannot be reused, so
        // each retry makes a new one.
        for (int i = 0; i < 50 && !client.isConnected(); i++) {
            try {
                client.connect(new InetSocketAddress("127.0.0.1", port), 200);
            } catch (IOException notYet) {
                client = new Socket();
                Thread.sleep(50);
            }
        }
        assertTrue(client.isConnected());
        client.close();

        service.destroy();
        // The flag drops as soon as destroy returns, but the port itself may be released a little
        // later, so it is polled.
        assertFalse(ProxyService.isRunning);
        boolean free = false;
        for (int i = 0; i < 50 && !(free = portIsFree(port)); i++) Thread.sleep(50);
        assertTrue(free);
    }

    @Test
    public void startingAgainOnAnotherPortFreesTheFirst() throws Exception {
        int first = freePort();
        int second = freePort();
        ServiceController<ProxyService> service = start(first);
        // Waits until the listener has bound its socket, so the second start really has to replace
        // a bound listener.
        for (int i = 0; i < 50 && (service.get().listenerThread == null || service.get().listenerThread.socket == null); i++) {
            Thread.sleep(20);
        }
        // Same service instance and a new port: the first port has to be released.
        service.withIntent(new Intent().putExtra("", second)).startCommand(0, 2);
        boolean free = false;
        for (int i = 0; i < 50 && !(free = portIsFree(first)); i++) Thread.sleep(50);
        assertTrue(free);
        service.destroy();
    }

    @Test
    public void aBusyPortEndsTheListenerAndLeavesThePortToItsOwner() throws Exception {
        try (ServerSocket owner = new ServerSocket(0)) {
            // The owner holds the port, so the listener's bind fails.
            ServiceController<ProxyService> service = start(owner.getLocalPort());
            for (int i = 0; i < 50 && (service.get().listenerThread == null || service.get().listenerThread.isAlive()); i++) {
                Thread.sleep(50);
            }
            // The listener thread has ended and never kept a socket.
            assertFalse(service.get().listenerThread.isAlive());
            assertNull(service.get().listenerThread.socket);
            service.destroy();
        }
    }

    @Test
    public void theScreenRefusesAPortItsCheckDoesNotAccept() {
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class).setup().get();
        ((EditText) screen.findViewById(R.id.port_input)).setText("80a");
        screen.findViewById(R.id.start_button).performClick();

        // Nothing is started, the address stays empty and the start button stays visible for
        // another try.
        assertNull(shadowOf(screen).getNextStartedService());
        assertEquals("", ((TextView) screen.findViewById(R.id.address_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.start_button).getVisibility());
    }
}
