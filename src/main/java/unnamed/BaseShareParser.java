/*
 * Shared by the share-link parsers: parseQuery turns a URI's raw query into a map, and applyParams
 * copies the transport and TLS keys from that map onto a ProfileItem. The map from parseQuery is
 * what applyParams expects as input, together with the caller's default for insecure TLS.
 */
package unnamed;

import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/** What the share-link parsers share: the query of a link, and its transport and TLS parameters. */
public class BaseShareParser {

    /** The link's query as name to URL-decoded value. */
    public final Map<String, String> parseQuery(URI uri) {
        Map<String, String> params = new HashMap<>();
        // The raw query is split before any decoding, so an encoded '&' or '=' inside a value does
        // not break the pairs apart.
        String query = uri.getRawQuery();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or with an empty name (eq is 0) is dropped, a repeated name keeps
            // its last value, and "a=b=c" maps a to "b=c".
            if (eq > 0) params.put(pair.substring(0, eq), Utils.INSTANCE.urlDecode(pair.substring(eq + 1)));
        }
        return params;
    }

    /** Puts the link's transport and TLS parameters on the profile. */
    public final void applyParams(ProfileItem config, Map<String, String> params, boolean allowInsecure) {
        String type = params.get("type");
        // A link without a type gets TCP's network type.
        config.setNetwork(type != null ? type : NetworkType.TCP.getType());
        config.setHeaderType(params.get("headerType"));
        config.setHost(params.get("host"));
        config.setPath(params.get("path"));
        config.setSeed(params.get("seed"));
        config.setQuicSecurity(params.get("quicSecurity"));
        config.setQuicKey(params.get("key"));
        config.setMode(params.get("mode"));
        config.setServiceName(params.get("serviceName"));
        config.setAuthority(params.get("authority"));
        // The same "mode" value feeds both setMode and setXhttpMode.
        config.setXhttpMode(params.get("mode"));
        config.setXhttpExtra(params.get("extra"));
        config.setSecurity(params.get("security"));
        String insecure = params.get("allowInsecure");
        // An allowInsecure value in the link overrides the caller's default: "1" or "true" turns
        // it on, and any other value turns it off; when the key is absent, the argument is used.
        config.setInsecure(insecure == null ? allowInsecure : "1".equals(insecure) || "true".equals(insecure));
        config.setSni(params.get("sni"));
        config.setFingerPrint(params.get("fp"));
        config.setAlpn(params.get("alpn"));
        config.setPublicKey(params.get("pbk"));
        config.setShortId(params.get("sid"));
        config.setSpiderX(params.get("spx"));
        config.setFlow(params.get("flow"));
    }
}
