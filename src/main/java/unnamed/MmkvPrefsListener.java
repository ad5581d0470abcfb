/*
 * Copies changes in the app's default SharedPreferences into an MMKV store, key by key. The store
 * is opened lazily through MmkvFactory on the first getMmkv call. registerListener attaches this
 * ViewModel to the default preferences and onCleared detaches it, so nothing is copied before
 * registerListener runs or after the ViewModel is cleared. onSharedPreferenceChanged picks a value
 * type for each recognised key. Most keys go to a shared string write or a shared boolean write. A
 * few are written inline with other defaults or as a string set, and unknown keys are ignored.
 */
package unnamed;

import kotlin.collections.SetsKt;
import kotlin.LazyKt;
import kotlin.Lazy;
import androidx.lifecycle.AndroidViewModel;
import kotlin.jvm.internal.Intrinsics;
import android.app.Application;
import android.content.SharedPreferences;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;

import com.tencent.mmkv.MMKV;

import org.jetbrains.annotations.NotNull;

public final class MmkvPrefsListener extends AndroidViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The delegate opens the store only on first access and hands back that same instance on later
     * getMmkv calls.
     */
    public final Lazy<MMKV> mmkvDelegate = LazyKt.lazy(MmkvFactory.INSTANCE);

    public MmkvPrefsListener(@NotNull Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, StringDecoder.decode("", ""));
    }

    @Override
    protected void onCleared() {
        // This pairs with registerListener, so a cleared ViewModel stops receiving preference
        // changes.
        PrideVexApplication.getDefaultPrefs().unregisterOnSharedPreferenceChangeListener(this);
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        super.onCleared();
    }

    public final MMKV getMmkv() {
        return mmkvDelegate.getValue();
    }

    /**
     * No preference change reaches MMKV until this has been called; onCleared undoes it.
     */
    public final void registerListener() {
        PrideVexApplication.getDefaultPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Intrinsics.checkNotNullParameter(prefs, StringDecoder.decode("", ""));
        StringDecoder.decode("", "");
        // A null key names no value to copy, so the call returns without touching MMKV.
        if (key == null) return;

        // "break stringValue" stores the key as a string, a plain "break" stores it as a boolean
        stringValue:
        {
            // Each key is matched by hash code first, then confirmed with equals, because
            // different strings can share a hash. A failed equals check, or a hash not listed,
            // returns without writing. For example, a key hashing to 694952602 that equals its
            // decoded name leaves through a plain break and is stored as a boolean defaulting to
            // false.
            switch (key.hashCode()) {
                case -1910065640:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case -1909446324:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case -1718014385:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                // Unlike the shared boolean write below, this key defaults to true, so an absent
                // value is stored as true.
                case -1717226734: {
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    MMKV mmkv = getMmkv();
                    if (mmkv != null) {
                        mmkv.encode(key, prefs.getBoolean(key, true));
                    }
                    return;
                }
                case -1299698113:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case -802623608:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    // Stored as a string, but with a decoded default rather than the empty-string
                    // default of the shared string write.
                    getMmkv().encode(key, prefs.getString(key, StringDecoder.decode("", "")));
                    return;
                case -783427457:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    // A plain break leaves only the switch, not the labelled block, so control
                    // reaches the boolean write after the switch.
                    break;
                case -740927166:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case -725812793:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case -691948295:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case -534189624:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    getMmkv().encode(key, prefs.getString(key, StringDecoder.decode("", "")));
                    return;
                case -473904161:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case -255866035:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 361622204:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case 535711524:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case 694952602:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 774988273:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 884186182:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case 1060325085:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1105294893:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1162431150: {
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    MMKV mmkv = getMmkv();
                    if (mmkv != null) {
                        mmkv.encode(key, prefs.getBoolean(key, true));
                    }
                    return;
                }
                case 1202848693: {
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    MMKV mmkv = getMmkv();
                    if (mmkv != null) {
                        // This key holds a string set; an absent value is stored as an empty set.
                        mmkv.encode(key, prefs.getStringSet(key, SetsKt.emptySet()));
                    }
                    return;
                }
                case 1214153284:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case 1254054971:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1307046162:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1341101704:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1757397293:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                case 1791749558:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    // Written inline as a boolean with default false, the same value the shared
                    // boolean write would store.
                    getMmkv().encode(key, prefs.getBoolean(key, false));
                    return;
                case 1974004137:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    // Written inline as a string with default "", matching the shared string
                    // write.
                    getMmkv().encode(key, prefs.getString(key, ""));
                    return;
                case 2133055988:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break stringValue;
                default:
                    return;
            }
            // Reached only through a plain break: the value is stored as a boolean with default
            // false. The return then skips the string write below.
            MMKV mmkv = getMmkv();
            if (mmkv != null) {
                mmkv.encode(key, prefs.getBoolean(key, false));
            }
            return;
        }
        // Reached only through break stringValue: the value is stored as a string, with an absent
        // value written as "". For example, a key hashing to -1910065640 that equals its decoded
        // name ends here.
        MMKV mmkv = getMmkv();
        if (mmkv != null) {
            mmkv.encode(key, prefs.getString(key, ""));
        }
    }
}
