/*
 * Reads saved profiles and settings from MMKV stores. Server ids and the selected guid share one
 * store. Each profile's JSON and its raw config sit in two further stores, keyed by the same guid,
 * and the rulesets come from the settings store. Lists and profiles are stored as JSON, which
 * JsonUtils decodes.
 */
package unnamed;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The saved profiles, their raw configs, the selected one and the routing rulesets, over MMKV. */
public final class Preferences {
    public static final Preferences INSTANCE = new Preferences();

    public static final String ID_SERVERS = "servers", ID_PROFILES = "profiles", ID_RAW = "raw_configs";
    public static final String KEY_SERVER_IDS = "server_ids", KEY_SELECTED = "selected_guid", KEY_RULESETS = "rulesets";

    /** The settings store, the one that MmkvPrefsListener fills. */
    public final MMKV getSettingsStorage() {
        return MmkvFactory.INSTANCE.invoke();
    }

    public final List<String> getServerIds() {
        String json = MMKV.mmkvWithID(ID_SERVERS, 2).decodeString(KEY_SERVER_IDS);
        // Returns a new mutable list on each call, and an empty one when no ids were saved.
        return json == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(JsonUtils.INSTANCE.fromJson(json, String[].class)));
    }

    public final ProfileItem getProfile(String guid) {
        String json = MMKV.mmkvWithID(ID_PROFILES, 2).decodeString(guid);
        // Null when no profile is stored under the guid.
        return json == null ? null : JsonUtils.INSTANCE.fromJson(json, ProfileItem.class);
    }

    public final String getSelectedGuid() {
        return MMKV.mmkvWithID(ID_SERVERS, 2).decodeString(KEY_SELECTED);
    }

    public final String getRawConfig(String guid) {
        return MMKV.mmkvWithID(ID_RAW, 2).decodeString(guid);
    }

    public final List<RulesetItem> getRulesets() {
        String json = getSettingsStorage().decodeString(KEY_RULESETS);
        // Unlike getServerIds, this answers null when nothing is saved, and the returned list is
        // fixed-size because it wraps the decoded array.
        return json == null ? null : Arrays.asList(JsonUtils.INSTANCE.fromJson(json, RulesetItem[].class));
    }
}
