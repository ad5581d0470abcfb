/*
 * Tests the share-link parsers and profile helpers: vmess links in base64 JSON and URI form, vless
 * links with reality and xhttp options, rejection of malformed bodies, custom JSON configs, and
 * the routing-rule check on the selected profile. Parsed ProfileItems are compared field by field
 * and then turned into V2rayConfig outbounds to check that the values reach the stream and user
 * settings. The routing test writes a profile, the server list and the selection straight into the
 * MMKV stores, and ProfileHelper then finds that profile as the selected one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareParsersTest {

    /**
     * The profile keeps the port as a string and the id under getPassword; assertOutbound checks
     * the same values with the port as an Integer.
     */
    private static void assertProfile(ProfileItem p, String server, String port, String id, String network, String security) {
        assertEquals(server, p.getServer());
        assertEquals(port, p.getServerPort());
        assertEquals(id, p.getPassword());
        assertEquals(network, p.getNetwork());
        assertEquals(security, p.getSecurity());
    }

    private static void assertOutbound(V2rayConfig.OutboundBean out, String server, int port, String id, String network, String security) {
        assertEquals(server, out.getServerAddress());
        assertEquals(Integer.valueOf(port), out.getServerPort());
        assertEquals(id, out.getPassword());
        assertEquals(network, out.getStreamSettings().getNetwork());
        assertEquals(security, out.getStreamSettings().getSecurity());
    }

    @Test
    public void vmessLinksInBothFormsBecomeProfilesAndOutbounds() throws Exception {
        String json = "{\"v\":\"2\",\"ps\":\"first\",\"add\":\"vm1.example\",\"port\":\"443\",\"id\":\"11111111-2222-3333-4444-555555555555\","
                + "\"net\":\"ws\",\"type\":\"none\",\"host\":\"cdn.example\",\"path\":\"/ws\",\"tls\":\"tls\",\"scy\":\"auto\"}";
        // NO_WRAP keeps the base64 body on one line with no line breaks inside the link.
        ProfileItem base64 = VmessParser.instance.parseQrCode("vmess://" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        assertEquals(EConfigType.VMESS, base64.getConfigType());
        assertProfile(base64, "vm1.example", "443", "11111111-2222-3333-4444-555555555555", "ws", "tls");
        V2rayConfig.OutboundBean out = VmessParser.instance.toOutbound(base64);
        assertOutbound(out, "vm1.example", 443, "11111111-2222-3333-4444-555555555555", "ws", "tls");
        assertEquals("/ws", out.getStreamSettings().getWsSettings().getPath());
        // The JSON has no sni field, so the TLS server name is taken from its host value.
        assertEquals("cdn.example", out.getStreamSettings().getTlsSettings().getServerName());

        // URI form: the id comes before @, type sets the network, security is read as given, and
        // the fragment is percent-decoded into the remarks.
        ProfileItem uri = VmessParser.instance.parseQrCode("vmess://abcd-ef@vm2.example:8443?type=grpc&security=none&serviceName=svc#second%20one");
        assertProfile(uri, "vm2.example", "8443", "abcd-ef", "grpc", "none");
        assertEquals("second one", uri.getRemarks());
        assertOutbound(VmessParser.instance.toOutbound(uri), "vm2.example", 8443, "abcd-ef", "grpc", "none");
    }

    @Test
    public void vlessLinksBecomeProfilesAndOutbounds() throws Exception {
        ProfileItem reality = VlessParser.instance.parseLink(
                "vless://uuid-one@vl1.example:443?type=tcp&security=reality&sni=www.example&pbk=KEY&sid=ab&flow=xtls-rprx-vision#one");
        assertProfile(reality, "vl1.example", "443", "uuid-one", "tcp", "reality");
        V2rayConfig.OutboundBean out = VlessParser.instance.toOutbound(reality);
        assertOutbound(out, "vl1.example", 443, "uuid-one", "tcp", "reality");
        // The pbk parameter becomes the reality public key, and flow lands on the first user of
        // the first vnext entry.
        assertEquals("KEY", out.getStreamSettings().getRealitySettings().getPublicKey());
        assertEquals("xtls-rprx-vision", out.getSettings().getVnext().get(0).getUsers().get(0).getFlow());

        ProfileItem xhttp = VlessParser.instance.parseLink(
                "vless://uuid-two@vl2.example:2053?type=xhttp&security=tls&path=%2Fx&extra=%7B%22a%22%3A1%7D#two");
        assertProfile(xhttp, "vl2.example", "2053", "uuid-two", "xhttp", "tls");
        V2rayConfig.OutboundBean out2 = VlessParser.instance.toOutbound(xhttp);
        assertOutbound(out2, "vl2.example", 2053, "uuid-two", "xhttp", "tls");
        assertEquals("{\"a\":1}", String.valueOf(out2.getStreamSettings().getXhttpSettings().getExtra()));
    }

    @Test
    public void badLinkBodiesGiveNoProfile() throws Exception {
        // An empty body gives null.
        assertNull(VmessParser.instance.parseQrCode("vmess://"));
        String noServer = Base64.encodeToString("{\"port\":\"443\",\"id\":\"x\",\"net\":\"tcp\"}".getBytes(), Base64.NO_WRAP);
        // Base64 JSON with no server address gives null.
        assertNull(VmessParser.instance.parseQrCode("vmess://" + noServer));
        // A vless link with no query part gives null.
        assertNull(VlessParser.instance.parseLink("vless://uuid@vl.example:443#no-query"));
    }

    @Test
    public void customJsonBecomesACustomProfile() {
        // The first outbound is freedom; the server values must be taken from the vless outbound
        // that follows it.
        String json = "{\"remarks\":\"mine\",\"outbounds\":[{\"protocol\":\"freedom\"},"
                + "{\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\"c.example\",\"port\":8443,\"users\":[{\"id\":\"cid\"}]}]}}]}";
        ProfileItem p = ProfileParser.INSTANCE.fromJson(json);
        assertEquals(EConfigType.CUSTOM, p.getConfigType());
        assertEquals("mine", p.getRemarks());
        assertEquals("c.example", p.getServer());
        // The numeric port 8443 in the JSON comes back as the string "8443".
        assertEquals("8443", p.getServerPort());
        assertEquals("cid", p.getPassword());
    }

    /**
     * Stores the profile's JSON under "guid", makes a server list holding only that id, marks it
     * selected and, when given, stores the raw config under the same id.
     */
    private static void select(ProfileItem profile, String rawConfig) {
        MMKV.mmkvWithID(Preferences.ID_PROFILES, 2).encode("guid", JsonUtils.INSTANCE.toJson(profile));
        MMKV.mmkvWithID(Preferences.ID_SERVERS, 2).encode(Preferences.KEY_SERVER_IDS, "[\"guid\"]");
        MMKV.mmkvWithID(Preferences.ID_SERVERS, 2).encode(Preferences.KEY_SELECTED, "guid");
        if (rawConfig != null) MMKV.mmkvWithID(Preferences.ID_RAW, 2).encode("guid", rawConfig);
    }

    // the rule's outbound tag and the entry looked for are hidden strings, "" here
    @Test
    public void routingRulesOfTheSelectedProfileAnswerTheRuleQuestion() {
        // Nothing has been selected yet, so the check answers false.
        assertFalse(ProfileHelper.INSTANCE.hasMatchingRoutingRule());

        ProfileItem custom = ProfileItem.Companion.create(EConfigType.CUSTOM);
        custom.setRemarks("custom one");
        select(custom, "{\"routing\":{\"rules\":[{\"outboundTag\":\"\",\"domain\":[\"\"]}]}}");
        // The custom profile's raw config has a matching rule, so the check answers true, and the
        // profile is also found by its remarks.
        assertTrue(ProfileHelper.INSTANCE.hasMatchingRoutingRule());
        assertEquals("custom one", ProfileHelper.INSTANCE.findProfileByRemarks("custom one").getRemarks());
        select(custom, "{\"routing\":{\"rules\":[{\"outboundTag\":\"\",\"domain\":[\"other\"]}]}}");
        // Changing only the rule's domain entry makes the check answer false.
        assertFalse(ProfileHelper.INSTANCE.hasMatchingRoutingRule());

        // A VLESS profile with no raw config; the check then relies on the rulesets kept in
        // settings storage.
        select(ProfileItem.Companion.create(EConfigType.VLESS), null);
        Preferences.INSTANCE.getSettingsStorage().encode(Preferences.KEY_RULESETS, "[{\"outboundTag\":\"\",\"ip\":[\"\"],\"enabled\":false}]");
        // A matching ruleset that is disabled does not count.
        assertFalse(ProfileHelper.INSTANCE.hasMatchingRoutingRule());
        Preferences.INSTANCE.getSettingsStorage().encode(Preferences.KEY_RULESETS, "[{\"outboundTag\":\"\",\"ip\":[\"\"],\"enabled\":true}]");
        // The same ruleset enabled makes the check answer true.
        assertTrue(ProfileHelper.INSTANCE.hasMatchingRoutingRule());
    }
}
