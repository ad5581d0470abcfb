/*
 * Static helpers for tunnel setup. selectPrivateAddress compares each interface's first three
 * octets with three fixed private /24 networks and takes the first free one. findAvailablePort
 * probes ports by binding them. getNetworkDnsServer reads the active network's DNS servers.
 * killProcess scans /proc for command lines that start with a given binary's path.
 */
package app.pridevex.vpncore.vsmkingv2ray.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Helpers of the VPN tunnel: its private address, free ports, the network's DNS, stray processes. */
public final class VpnUtils {

    /** The tunnel's own address, its network and the address of the router on the far side. */
    public static class PrivateAddress {
        public final String mIpAddress;
        public final String mSubnet;
        public final int mPrefixLength;
        public final String mRouter;

        public PrivateAddress(String prefix24) {
            mIpAddress = prefix24 + ".1";
            mSubnet = prefix24 + ".0";
            mPrefixLength = 24;
            mRouter = prefix24 + ".2";
        }
    }

    private static final String[] PRIVATE_NETWORKS = {"172.19.0", "10.111.222", "192.168.199"};

    /** The first private /24 that no interface of this machine uses. */
    public static PrivateAddress selectPrivateAddress() {
        List<String> used = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    String host = address.getAddress().getHostAddress();
                    // Text without a dot, as IPv6 text usually is, is skipped; for IPv4, the part
                    // before the last dot is its /24 prefix.
                    int cut = host.lastIndexOf('.');
                    if (cut > 0) used.add(host.substring(0, cut));
                }
            }
        } catch (Exception ignored) {
            // no interfaces to avoid
        }
        for (String network : PRIVATE_NETWORKS) {
            if (!used.contains(network)) return new PrivateAddress(network);
        }
        // Thrown only when all three networks are in use.
        throw new IllegalStateException("No free private network for the tunnel");
    }

    /** The first port from start on, among count ports, that can be bound. */
    public static int findAvailablePort(int start, int count) {
        for (int port = start; port < start + count; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                // The socket closes when the try block exits, so the caller gets a number, not a
                // held port. A count of 0 throws at once.
                return socket.getLocalPort();
            } catch (IOException busy) {
                // try the next one
            }
        }
        throw new IllegalStateException("No free port from " + start);
    }

    /** The DNS servers of the active network. */
    public static List<String> getNetworkDnsServer(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Returns an empty list when there is no ConnectivityManager or no link properties for the
        // active network.
        LinkProperties properties = cm == null ? null : cm.getLinkProperties(cm.getActiveNetwork());
        if (properties != null) {
            for (InetAddress server : properties.getDnsServers()) {
                servers.add(server.getHostAddress());
            }
        }
        return servers;
    }

    /** Kills the running processes of this program file. */
    public static void killProcess(File binary) throws IOException {
        String path = binary.getCanonicalPath();
        // listFiles returns null when /proc cannot be listed, and then nothing is killed.
        File[] processes = new File("/proc").listFiles();
        if (processes == null) return;
        for (File proc : processes) {
            if (!proc.getName().matches("\\d+")) continue;
            try {
                // cmdline holds NUL-separated arguments. Its first element, the program path, must
                // equal the canonical path exactly.
                String program = new String(Files.readAllBytes(new File(proc, "cmdline").toPath())).split("\0")[0];
                if (program.equals(path)) Process.killProcess(Integer.parseInt(proc.getName()));
            } catch (IOException | ArrayIndexOutOfBoundsException gone) {
                // the process ended meanwhile
            }
        }
    }
}
