/*
 * Builds the hysteria2 client config from a HYSTERIA2 profile, with the server address, the
 * password, the SNI and insecure flag, and a SOCKS5 listener on the loopback port given.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;

/** The hysteria2 program's client config for a profile. */
public final class BeanFactory {
    public static final BeanFactory INSTANCE = new BeanFactory();

    /** Null unless the profile is a HYSTERIA2 one with a server. */
    public final Hysteria2Bean toHysteria2Bean(ProfileItem config, int socksPort) {
        if (config.getConfigType() != EConfigType.HYSTERIA2 || config.getServer() == null) return null;
        // An address that contains ':' is treated as IPv6 and bracketed, so ::1 with port 443
        // gives [::1]:443.
        String server = config.getServer().contains(":") ? "[" + config.getServer() + "]" : config.getServer();
        return new Hysteria2Bean(server + ":" + config.getServerPort(), config.getPassword(),
                new Hysteria2Bean.Socks5Bean("127.0.0.1:" + socksPort),
                new Hysteria2Bean.TlsBean(config.getSni(), config.getInsecure()));
    }
}
