/*
 * Converts a VLESS share link into a ProfileItem, and a ProfileItem into an outbound config
 * object. parseLink takes the server, port, user id and remarks from the URI itself. It takes the
 * method from a query parameter with a fixed default, and passes the other parameters to the
 * shared applyParams step along with the stored insecure preference. toOutbound fills the first
 * vnext entry and its first user, then the transport, xhttp and TLS parts of the stream settings.
 * When no SNI is set, the value returned by the transport step becomes the TLS server name.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * Serializer for vless://
 */
public final class VlessParser extends BaseShareParser {

    /**
     * This is a single shared instance. The class keeps no fields, so callers can reuse it across
     * parses.
     */
    public static final VlessParser instance = new VlessParser();

    public final ProfileItem parseLink(String str) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        // The insecure preference is read from settings storage, is false when unset, and applies
        // to every profile parsed here.
        boolean allowInsecure = Preferences.INSTANCE.getSettingsStorage().decodeBool(StringDecoder.decode("", ""), false);
        ProfileItem config = ProfileItem.Companion.create(EConfigType.VLESS);
        // Spaces are escaped first because java.net.URI rejects raw spaces, which a link's remark
        // may contain.
        URI uri = new URI(Utils.INSTANCE.escapeSpaces(str));
        // A link with no query, or an empty one, gives null instead of a profile.
        if (uri.getRawQuery() == null || Intrinsics.areEqual(uri.getRawQuery(), "")) {
            return null;
        }
        Map<String, String> queryParam = parseQuery(uri);
        String fragment = uri.getFragment();
        if (fragment == null) {
            fragment = "";
        }
        config.setRemarks(Utils.INSTANCE.urlDecode(fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        // URI.getPort returns -1 when the link has no port, so the stored port is then the string
        // "-1".
        config.setServerPort(String.valueOf(uri.getPort()));
        // The user-info part before the @ is stored as the password, and toOutbound later writes
        // it as the user id.
        config.setPassword(uri.getUserInfo());

        String method = queryParam.get(StringDecoder.decode("", ""));
        if (method == null) {
            method = StringDecoder.decode("", "");
        }
        config.setMethod(method);

        applyParams(config, queryParam, allowInsecure);
        return config;
    }

    public final V2rayConfig.OutboundBean toOutbound(ProfileItem profileItem) {
        Intrinsics.checkNotNullParameter(profileItem, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean outboundBean = V2rayConfig.OutboundBean.Companion.create(EConfigType.VLESS);

        if (outboundBean != null) {
            V2rayConfig.OutboundBean.OutSettingsBean outSettingsBean = outboundBean.getSettings();
            if (outSettingsBean != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean> vnext = outSettingsBean.getVnext();
                if (vnext != null) {
                    // Only the first vnext entry is filled. If the template list is empty,
                    // firstOrNull gives null and the server block stays unset.
                    V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextBean = (V2rayConfig.OutboundBean.OutSettingsBean.VnextBean) CollectionsKt.firstOrNull(vnext);

                    if (vnextBean != null) {
                        String server = profileItem.getServer();
                        if (server == null) {
                            server = "";
                        }
                        vnextBean.setAddress(server);
                        String port = profileItem.getServerPort();
                        if (port == null) {
                            port = "";
                        }
                        // A missing port becomes an empty string, which Integer.parseInt rejects
                        // with NumberFormatException, so the profile must hold a numeric port.
                        vnextBean.setPort(Integer.parseInt(port));
                        // The template must hold at least one user, because index 0 is read
                        // without a size check.
                        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean usersBean = vnextBean.getUsers().get(0);
                        String password = profileItem.getPassword();
                        if (password == null) {
                            password = "";
                        }
                        usersBean.setId(password);
                        vnextBean.getUsers().get(0).setEncryption(profileItem.getMethod());
                        vnextBean.getUsers().get(0).setFlow(profileItem.getFlow());
                    }
                }
            }
        }

        String newNetwork = null;
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = outboundBean.getStreamSettings();
            if (streamSettings != null) {
                String network = profileItem.getNetwork();

                if (network == null) {
                    network = "";
                }
                // The value returned here is kept as newNetwork and used again below as the
                // fallback TLS server name.
                newNetwork = streamSettings.populateTransportSettings(
                        network, 
                        profileItem.getHeaderType(),
                        profileItem.getHost(), 
                        profileItem.getPath(), 
                        profileItem.getSeed(),
                        profileItem.getQuicSecurity(),
                        profileItem.getQuicKey(), 
                        profileItem.getMode(), 
                        profileItem.getServiceName(), 
                        profileItem.getAuthority()
                );
            }
        }

        V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xhttp = null;
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings2 = outboundBean.getStreamSettings();
            if (streamSettings2 != null) {
                xhttp = streamSettings2.getXhttpSettings();
            }
        }
        // Both xhttp blocks read the xhttp bean from the same stream settings. When that bean is
        // null, neither the mode nor the extra is set.
        if (xhttp != null) {
            xhttp.setMode(profileItem.getXhttpMode());
        }

        V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xhttpExtra = null;
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings3 = outboundBean.getStreamSettings();
            if (streamSettings3 != null) {
                xhttpExtra = streamSettings3.getXhttpSettings();
            }
        }
        if (xhttpExtra != null) {
            String xhttpExtraStr = profileItem.getXhttpExtra();
            // The stored extra text is parsed as JSON before it is attached.
            xhttpExtra.setExtra(JsonUtils.INSTANCE.parseJson(xhttpExtraStr));
        }
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings4 = outboundBean.getStreamSettings();
            if (streamSettings4 != null) {

                String security = profileItem.getSecurity();
                if (security == null) security = "";

                // Only an explicit TRUE counts, so a null insecure value is treated as false.
                boolean insecureAllowed = Intrinsics.areEqual(
                        profileItem.getInsecure(), Boolean.TRUE
                );

                CharSequence sniChar = profileItem.getSni();
                boolean sniEmpty = (sniChar == null || sniChar.length() == 0);
                // An SNI that is null or of length zero falls back to the transport step's result.
                // Otherwise the profile's SNI is passed on.
                String override = !sniEmpty ? profileItem.getSni() : newNetwork;

                streamSettings4.populateTlsSettings(
                        security,
                        insecureAllowed,
                        override,
                        profileItem.getFingerPrint(),
                        profileItem.getAlpn(),
                        profileItem.getPublicKey(),
                        profileItem.getShortId(),
                        profileItem.getSpiderX()
                );
            }
        }
        return outboundBean;
    }
}
