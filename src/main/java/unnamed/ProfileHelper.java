/*
 * Reads numeric and routing settings through Preferences. The two int getters parse a stored
 * string setting and fall back to a number parsed from a decoded string. findProfileByRemarks
 * scans saved profiles in server-ID order. hasMatchingRoutingRule asks whether the selected
 * profile sends a decoded domain or IP to a decoded outbound tag. For CUSTOM profiles it reads the
 * rules from the stored raw JSON config; for other profiles it reads the enabled rulesets.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ProfileHelper {
    public static final ProfileHelper INSTANCE = new ProfileHelper();

    /**
     * When the settings store is null, null is handed to Utils.parseInt and the fallback decides
     * the result. The fallback is parsed from a decoded string on every call, and Integer.parseInt
     * throws if that string is not a number.
     */
    public final int getPrimaryIntSetting() {
        MMKV settings = Preferences.INSTANCE.getSettingsStorage();
        return Utils.INSTANCE.parseInt(settings != null ? settings.decodeString(StringDecoder.decode("", "")) : null,
                Integer.parseInt(StringDecoder.decode("", "")));
    }

    /**
     * Returns the first profile, in getServerIds order, whose remarks equal the argument exactly.
     * Later duplicates are never returned, IDs with no stored profile are skipped, and null
     * remarks returns null without scanning.
     */
    public final ProfileItem findProfileByRemarks(String remarks) {
        if (remarks == null) {
            return null;
        }
        List<String> guids = Preferences.INSTANCE.getServerIds();
        for (String guid : guids) {
            ProfileItem p = Preferences.INSTANCE.getProfile(guid);
            if (p != null && Intrinsics.areEqual(p.getRemarks(), remarks)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Works like getPrimaryIntSetting but with its own decoded key and fallback.
     */
    public final int getSecondaryIntSetting() {
        MMKV settings = Preferences.INSTANCE.getSettingsStorage();
        return Utils.INSTANCE.parseInt(settings != null ? settings.decodeString(StringDecoder.decode("", "")) : null,
                Integer.parseInt(StringDecoder.decode("", "")));
    }

    /**
     * Returns false when the selected GUID or its profile is missing, and for CUSTOM profiles also
     * when no raw config is stored.
     */
    public final boolean hasMatchingRoutingRule() {
        String lastGuid = Preferences.INSTANCE.getSelectedGuid();
        if (lastGuid == null) {
            return false;
        }
        ProfileItem profile = Preferences.INSTANCE.getProfile(lastGuid);
        if (profile == null) {
            return false;
        }
        if (profile.getConfigType() == EConfigType.CUSTOM) {
            String content = Preferences.INSTANCE.getRawConfig(lastGuid);
            if (content == null) {
                return false;
            }
            V2rayConfig v2rayConfig = (V2rayConfig) JsonUtils.INSTANCE.fromJson(content, V2rayConfig.class);
            List<V2rayConfig.RoutingBean.RulesBean> routing = v2rayConfig.getRouting().getRules();
            Iterable rules = routing;
            // Keeps only rules whose outbound tag equals the decoded tag; any one of them listing
            // the decoded value in domain or ip gives true. Example: with two kept rules, where
            // the first has a null domain and an ip list without the value and the second lists it
            // in domain, the loop returns true on the second rule.
            Collection matched = new ArrayList();
            for (Object element : rules) {
                V2rayConfig.RoutingBean.RulesBean rule = (V2rayConfig.RoutingBean.RulesBean) element;
                if (Intrinsics.areEqual(rule.getOutboundTag(), StringDecoder.decode("", ""))) {
                    matched.add(element);
                }
            }
            List<V2rayConfig.RoutingBean.RulesBean> rulesetItem = (List<V2rayConfig.RoutingBean.RulesBean>) matched;
            if (!rulesetItem.isEmpty()) {
                for (V2rayConfig.RoutingBean.RulesBean r : rulesetItem) {
                    List<String> domain = r.getDomain();
                    if (domain != null && domain.contains(StringDecoder.decode("", ""))) {
                        return true;
                    }
                    List<String> ip = r.getIp();
                    if (ip != null && ip.contains(StringDecoder.decode("", ""))) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            // Rulesets are filtered on both enabled and outbound tag, so a disabled ruleset with
            // the matching tag never counts.
            Iterable rulesets = Preferences.INSTANCE.getRulesets();
            // hasMatch stays null when getRulesets returns null, and areEqual(null, TRUE) is
            // false, so a missing list counts as no match.
            Boolean hasMatch = null;
            if (rulesets != null) {
                Collection matchedRulesets = new ArrayList();
                for (Object element : rulesets) {
                    RulesetItem ruleset = (RulesetItem) element;
                    if (ruleset.getEnabled() && Intrinsics.areEqual(ruleset.getOutboundTag(), StringDecoder.decode("", ""))) {
                        matchedRulesets.add(element);
                    }
                }
                List<RulesetItem> matched = (List<RulesetItem>) matchedRulesets;
                boolean found = false;
                if (!matched.isEmpty()) {
                    for (RulesetItem item : matched) {
                        List<String> domains = item.getDomain();
                        // The domain list is checked first and ip only when domain is null or
                        // lacks the value; the loop stops at the first hit.
                        if (domains == null || !domains.contains(StringDecoder.decode("", ""))) {
                            List<String> ips = item.getIp();
                            if (ips != null && ips.contains(StringDecoder.decode("", ""))) {
                                found = true;
                                break;
                            }
                        } else {
                            found = true;
                            break;
                        }
                    }
                }
                hasMatch = Boolean.valueOf(found);
            }
            return Intrinsics.areEqual(hasMatch, Boolean.TRUE);
        }
    }
}
