/*
 * Builds the tun2socks command line and runs the bundled binary through NativeProgram. The program
 * receives the tunnel only as the number of tun's file descriptor, so tun has to stay open while
 * it runs. Traffic goes to socksServer, and optional UDP and DNS gateways are added when given.
 */
package app.pridevex.vpncore.vsmkingv2ray.core.vpnutils;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs tun2socks: the tunnel's packets go to the local SOCKS proxy, DNS to the given gateway. */
public class Tun2Socks extends NativeProgram {
    private final ParcelFileDescriptor tun;
    private final int mtu;
    private final String router;
    private final String socksServer;
    private final String dnsQuery;
    private final String udpGateway;
    private final String dnsGateway;
    private final boolean transparentDns;

    public Tun2Socks(Context context, ParcelFileDescriptor tun, int mtu, String router, String socksServer,
                     String dnsQuery, String udpGateway, String dnsGateway, boolean transparentDns) {
        super(context, "libtun2socks.so");
        this.tun = tun;
        this.mtu = mtu;
        this.router = router;
        this.socksServer = socksServer;
        this.dnsQuery = dnsQuery;
        this.udpGateway = udpGateway;
        this.dnsGateway = dnsGateway;
        this.transparentDns = transparentDns;
    }

    @Override
    protected List<String> arguments(File program) {
        // The virtual interface takes router as its address under a fixed /24 netmask, matching
        // the /24 that VpnUtils.PrivateAddress builds.
        List<String> args = new ArrayList<>(Arrays.asList(program.getPath(),
                "--tunfd", String.valueOf(tun.getFd()), "--tunmtu", String.valueOf(mtu),
                "--netif-ipaddr", router, "--netif-netmask", "255.255.255.0",
                "--socks-server-addr", socksServer, "--dns-query", dnsQuery));
        // A null gateway leaves its flag out entirely instead of passing an empty value.
        if (udpGateway != null) args.addAll(Arrays.asList("--udpgw-remote-server-addr", udpGateway));
        if (dnsGateway != null) args.addAll(Arrays.asList("--dnsgw", dnsGateway));
        if (transparentDns) args.add("--udpgw-transparent-dns");
        return args;
    }
}
