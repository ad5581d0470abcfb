/*
 * Writes a pdnsd configuration into the cache directory on every start, overwriting the previous
 * one, then launches the bundled binary with -c pointing at that file.
 */
package app.pridevex.vpncore.vsmkingv2ray.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

/** Runs pdnsd: a DNS proxy on the tunnel's address that asks the given servers. */
public class Pdnsd extends NativeProgram {
    private final String[] servers;
    private final int serverPort;
    private final String listenAddress;
    private final int listenPort;

    public Pdnsd(Context context, String[] servers, int serverPort, String listenAddress, int listenPort) {
        super(context, "libpdnsd.so");
        this.servers = servers;
        this.serverPort = serverPort;
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
    }

    @Override
    protected List<String> arguments(File program) throws IOException {
        File conf = new File(context.getCacheDir(), "pdnsd.conf");
        try (Writer out = new FileWriter(conf)) {
            // Permanent caching is off. The proxy listens on listenAddress:listenPort and asks
            // upstream over TCP only, without testing server availability. All servers share
            // serverPort, and an empty servers array writes an empty ip list.
            out.write("global {\n perm_cache = 0;\n cache_dir = \"" + context.getCacheDir() + "\";\n"
                    + " server_ip = " + listenAddress + ";\n server_port = " + listenPort + ";\n"
                    + " query_method = tcp_only;\n}\n"
                    + "server {\n label = \"upstream\";\n ip = " + String.join(", ", servers) + ";\n"
                    + " port = " + serverPort + ";\n uptest = none;\n}\n");
        }
        return Arrays.asList(program.getPath(), "-c", conf.getPath());
    }
}
