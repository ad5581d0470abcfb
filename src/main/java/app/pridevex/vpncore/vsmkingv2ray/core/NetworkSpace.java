package app.pridevex.vpncore.vsmkingv2ray.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The tunnel's routing table: networks that are included or excluded. Where they overlap, the
 * longer prefix decides; getPositiveIPList gives the routes that cover exactly the included space.
 */
public class NetworkSpace {

    /**
     * The constructor clears the host bits, so the same network written with different host bits
     * compares as equal.
     */
    public static class ipAddress implements Comparable<ipAddress> {
        public final long network;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.address, ip.len, include);
        }

        public ipAddress(long address, int prefix, boolean include) {
            networkMask = prefix;
            network = address & mask(prefix);
            included = include;
        }

        static long mask(int prefix) {
            // For example, prefix 24 gives 0xFFFFFF00, and prefix 0 gives 0, which matches every
            // address.
            return prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        }

        public String getIPv4Address() {
            return (network >> 24 & 255) + "." + (network >> 16 & 255) + "." + (network >> 8 & 255) + "." + (network & 255);
        }

        /** Whether the other network lies wholly inside this one. */
        public boolean containsNet(ipAddress other) {
            // Requires a prefix at least as long that agrees with this network under this mask, so
            // a network contains itself.
            return other.networkMask >= networkMask && (other.network & mask(networkMask)) == network;
        }

        @Override
        public int compareTo(ipAddress other) {
            int byNetwork = Long.compare(network, other.network);
            return byNetwork != 0 ? byNetwork : Integer.compare(networkMask, other.networkMask);
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }

    private final List<ipAddress> ips = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        ips.add(new ipAddress(ip, include));
    }

    public void clear() {
        ips.clear();
    }

    public Collection<ipAddress> getNetworks(boolean included) {
        List<ipAddress> result = new ArrayList<>();
        for (ipAddress ip : ips) {
            if (ip.included == included) result.add(ip);
        }
        return result;
    }

    public Collection<ipAddress> getPositiveIPList() {
        List<ipAddress> routes = new ArrayList<>();
        if (collect(new ipAddress(0, 0, true), routes)) routes.add(new ipAddress(0, 0, true));
        Collections.sort(routes);
        return routes;
    }

    /** True when the whole block is included; otherwise adds the block's included parts to routes. */
    private boolean collect(ipAddress block, List<ipAddress> routes) {
        boolean inner = false;
        ipAddress decides = null;
        // A network strictly inside the block forces a split. Among the networks covering the
        // block, the longest prefix decides, and on equal prefixes an excluded one wins.
        for (ipAddress ip : ips) {
            if (ip.networkMask > block.networkMask && block.containsNet(ip)) {
                inner = true;
            } else if (ip.containsNet(block) && (decides == null || ip.networkMask > decides.networkMask
                    || (ip.networkMask == decides.networkMask && !ip.included))) {
                decides = ip;
            }
        }
        // An undivided block is included only if its decider is; a block with no covering network
        // counts as excluded.
        if (!inner || block.networkMask == 32) {
            return decides != null && decides.included;
        }
        int prefix = block.networkMask + 1;
        ipAddress low = new ipAddress(block.network, prefix, true);
        ipAddress high = new ipAddress(block.network | (1L << (32 - prefix)), prefix, true);
        List<ipAddress> parts = new ArrayList<>();
        boolean lowWhole = collect(low, parts);
        boolean highWhole = collect(high, parts);
        // The parent is reported whole instead of its two halves, so the caller adds it or merges
        // it further.
        if (lowWhole && highWhole) return true;
        if (lowWhole) parts.add(low);
        if (highWhole) parts.add(high);
        routes.addAll(parts);
        return false;
    }
}
