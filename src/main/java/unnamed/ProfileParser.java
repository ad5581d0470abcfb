/*
 * Turns a JSON config string into a custom-type profile item. Remarks, server, port and password
 * are copied from the parsed config and its proxy outbound. Without an outbound, server, port and
 * password are left null. Without remarks, the current time in milliseconds, written as decimal
 * text, is used instead.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

/**
 * Profile parser
 */
public final class ProfileParser extends BaseShareParser {
    public static final ProfileParser INSTANCE = new ProfileParser();

    public final ProfileItem fromJson(String str) {
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        ProfileItem config = ProfileItem.Companion.create(EConfigType.CUSTOM);
        V2rayConfig v2rayConfig = (V2rayConfig) JsonUtils.INSTANCE.fromJson(str, V2rayConfig.class);
        V2rayConfig.OutboundBean outbound = v2rayConfig.getProxyOutbound();
        String remarks = v2rayConfig.getRemarks();
        if (remarks == null) {
            remarks = String.valueOf(System.currentTimeMillis());
        }
        config.setRemarks(remarks);
        config.setServer(outbound != null ? outbound.getServerAddress() : null);
        // The port is null when the outbound is missing or has no port. Otherwise a numeric port
        // is stored as its decimal string.
        config.setServerPort(outbound != null && outbound.getServerPort() != null ? String.valueOf(outbound.getServerPort()) : null);
        config.setPassword(outbound != null ? outbound.getPassword() : null);
        return config;
    }
}
