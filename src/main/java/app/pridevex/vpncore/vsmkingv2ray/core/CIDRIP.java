/*
 * Parses a dotted IPv4 string and a prefix length into a numeric address. Bad input throws
 * IllegalArgumentException, which includes NumberFormatException from a non-numeric octet.
 */
package app.pridevex.vpncore.vsmkingv2ray.core;

/** An IPv4 network: an address and its prefix length. */
public class CIDRIP {
    public final long address;
    public final int len;

    public CIDRIP(String ip, int len) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4 || len < 0 || len > 32) {
            throw new IllegalArgumentException("Not an IPv4 network: " + ip + "/" + len);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("Not an IPv4 address: " + ip);
            }
            value = (value << 8) | octet;
        }
        this.address = value;
        this.len = len;
    }
}
