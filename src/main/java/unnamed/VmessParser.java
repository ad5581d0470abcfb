/*
 * Converts VMess share data into a ProfileItem, and a ProfileItem into an outbound config.
 * parseQrCode accepts two forms. Text that has both a query mark and an ampersand past index 0
 * goes to parseUri, which reads it as a standard link. Anything else is treated as a scheme prefix
 * followed by base64-encoded JSON. toOutbound fills the first vnext entry and its first user, then
 * the transport and TLS settings, and uses the transport step's return value as the TLS server
 * name when no SNI is set.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import android.text.TextUtils;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.dto.VmessQRCode;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * Serializer for vmess://
 */
public final class VmessParser extends BaseShareParser {

    public static final VmessParser instance = new VmessParser();

    public final ProfileItem parseQrCode(String str) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        // Both characters must sit past index 0. A query mark at position 0 gives 0, which fails
        // the test, and a missing one gives -1.
        int indexSplit = StringsKt.indexOf(str, '?', 0, false);
        if (indexSplit > 0 && StringsKt.indexOf(str, '&', 0, false) > 0) {
            return parseUri(str);
        }
        boolean allowInsecure = Preferences.INSTANCE.getSettingsStorage().decodeBool(StringDecoder.decode("", ""), false);
        ProfileItem config = ProfileItem.Companion.create(EConfigType.VMESS);
        String remark = EConfigType.VMESS.getProtocolScheme();
        // StringsKt.replace removes every occurrence of the scheme text, not only a leading one,
        // before the rest is base64-decoded.
        String encoded = StringsKt.replace(str, remark, "", false);
        String json = Utils.INSTANCE.decodeBase64(encoded);
        // An empty decode result means there is no payload to read, so null is returned.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JsonUtils jsonUtils = JsonUtils.INSTANCE;
        VmessQRCode vmessQRCode = (VmessQRCode) jsonUtils
                .fromJson(json, VmessQRCode.class);
        // The address, port, id and network are all required. If any one is empty, the whole
        // payload gives null.
        if (TextUtils.isEmpty(vmessQRCode.getAdd())
                || TextUtils.isEmpty(vmessQRCode.getPort())
                || TextUtils.isEmpty(vmessQRCode.getId())
                || TextUtils.isEmpty(vmessQRCode.getNet())) {
            return null;
        }
        config.setRemarks(vmessQRCode.getPs());
        config.setServer(vmessQRCode.getAdd());
        config.setServerPort(vmessQRCode.getPort());
        config.setPassword(vmessQRCode.getId());
        // An empty or missing scy falls back to a fixed method value.
        config.setMethod(TextUtils.isEmpty(vmessQRCode.getScy()) ? StringDecoder.decode("", "") : vmessQRCode.getScy());
        String s = vmessQRCode.getNet();
        s = (s != null ? s : NetworkType.TCP.getType());
        config.setNetwork(s);
        config.setHeaderType(vmessQRCode.getType());
        config.setHost(vmessQRCode.getHost());
        config.setPath(vmessQRCode.getPath());
        // Some JSON fields are reused according to the network type. For KCP, the path becomes the
        // seed. For QUIC, the host becomes the quic security and the path the key. For gRPC, the
        // type becomes the mode, the path the service name and the host the authority. Other types
        // keep only the header type, host and path set above.
        NetworkType netowrkType = NetworkType.Companion.fromString(config.getNetwork());
        switch (netowrkType) {
            case KCP:
                config.setSeed(vmessQRCode.getPath());
                break;
            case QUIC:
                config.setQuicSecurity(vmessQRCode.getHost());
                config.setQuicKey(vmessQRCode.getPath());
                break;
            case GRPC:
                config.setMode(vmessQRCode.getType());
                config.setServiceName(vmessQRCode.getPath());
                config.setAuthority(vmessQRCode.getHost());
                break;
        }

        config.setSecurity(vmessQRCode.getTls());
        // The insecure value comes from the stored preference, not from the payload.
        config.setInsecure(allowInsecure);
        config.setSni(vmessQRCode.getSni());
        config.setFingerPrint(vmessQRCode.getFp());
        config.setAlpn(vmessQRCode.getAlpn());
        return config;
    }

    public final ProfileItem parseUri(String str) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        boolean allowInsecure = Preferences.INSTANCE.getSettingsStorage().decodeBool(StringDecoder.decode("", ""), false);
        ProfileItem config = ProfileItem.Companion.create(EConfigType.VMESS);

        URI uri = new URI(Utils.INSTANCE.escapeSpaces(str));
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
        config.setServerPort(String.valueOf(uri.getPort()));
        config.setPassword(uri.getUserInfo());
        // The URI form carries no method, so a fixed value is always used here instead of a query
        // parameter.
        config.setMethod(StringDecoder.decode("", ""));

        // The other query parameters are applied by the shared base-class step, along with the
        // insecure preference.
        applyParams(config, queryParam, allowInsecure);
        return config;
    }

    public final V2rayConfig.OutboundBean toOutbound(ProfileItem profileItem) {
        Intrinsics.checkNotNullParameter(profileItem, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean outboundBean = V2rayConfig.OutboundBean.Companion.create(EConfigType.VMESS);

        if (outboundBean != null) {
            V2rayConfig.OutboundBean.OutSettingsBean outSettingsBean = outboundBean.getSettings();
            if (outSettingsBean != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean> vnext = outSettingsBean.getVnext();
                if (vnext != null) {
                    // Only the first vnext entry and its first user are written. An empty template
                    // list leaves them unset.
                    V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextBean = (V2rayConfig.OutboundBean.OutSettingsBean.VnextBean) CollectionsKt.firstOrNull(vnext);
                    if (vnextBean != null) {

                        String server = profileItem.getServer();
                        if (server == null) {
                            server = "";
                        }
                        vnextBean.setAddress(server);

                        String serverPort = profileItem.getServerPort();
                        if (serverPort == null) {
                            serverPort = "";
                        }
                        // A missing port becomes an empty string, which Integer.parseInt rejects
                        // with NumberFormatException.
                        vnextBean.setPort(Integer.parseInt(serverPort));

                        String password = profileItem.getPassword();
                        if (password == null) {
                            password = "";
                        }
                        vnextBean.getUsers().get(0).setId(password);
                        // The profile's method is written as the user's security setting.
                        vnextBean.getUsers().get(0).setSecurity(profileItem.getMethod());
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
                // The return value is kept as newNetwork for the server-name fallback below.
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
                        profileItem.getAuthority());
            }
        }
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings2 = outboundBean.getStreamSettings();
            if (streamSettings2 != null) {

                String security = profileItem.getSecurity();
                if (security == null) {
                    security = "";
                }
                boolean insecureAllowed = Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE);

                String serverName;
                boolean sniBlank = (profileItem.getSni() == null);
                // A null or empty SNI falls back to newNetwork. Otherwise the profile's SNI is
                // used.
                if (sniBlank || profileItem.getSni().length() == 0) {
                    serverName = newNetwork;
                } else {
                    serverName = profileItem.getSni();
                }

                // The last three TLS inputs are always null here, whereas the VLESS path passes
                // the public key, short id and spiderX.
                streamSettings2.populateTlsSettings(
                        security,
                        insecureAllowed,
                        serverName,
                        profileItem.getFingerPrint(),
                        profileItem.getAlpn(),
                        null,
                        null,
                        null);
            }
        }
        return outboundBean;
    }
}
