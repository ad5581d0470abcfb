/*
 * Wraps a caller-supplied SharedPreferences with boolean and string get, put and remove calls,
 * plus "scoped" string entries whose real key is built by buildKey from a key and a second value.
 * Reads return the default, or null, when an entry is stored as another type, because the
 * ClassCastException is caught. Every write ends with apply(). Loading the class loads a native
 * library and declares native string functions that no method of this class calls.
 */
package app.pridevex.vpncore.vsmkingv2ray.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.StringDecoder;
import unnamed.AppFileUtils;

public class PrefUtil {

    static {
        // Runs once when the class is first initialized; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary(StringDecoder.decode("", ""));
    }


    /**
     * Implemented in the library loaded above; calling one before that load has succeeded fails.
     */
    public static native String Ap(String p0, String p1);

    public static native String DeEx(String p0);

    public static native String EnEx(String p0);

    public static native String Nx(String p0, String p1);

    public static native String PbX(String p0, String p1);

    public static native String aBx(Context p0);

    public static native String aX(Context p0);

    public static native String dX(String p0);

    public static native String deS(String p0);

    public static native String eX(String p0);

    public static native String enS(String p0);

    public static native String sEn(String p0, String p1);

    public static native String sN(String p0, String p1);

    public static native String xO(String p0, String p1);

    public static native String xQ(String p0, String p1);

    /**
     * All reads and writes of this instance go to this one store.
     */
    public final SharedPreferences prefs;

    public PrefUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @SuppressWarnings("unused")
    public static final String PREFIX = StringDecoder.decode("", "");

    /**
     * A missing key returns defaultValue from getBoolean itself; a key holding another type throws
     * ClassCastException, which also ends in defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            boolean value = prefs.getBoolean(key, defaultValue);
            String.format(StringDecoder.decode("", ""), key, value);
            return  value;
        } catch (ClassCastException e) {
            // ignore
            String.format(StringDecoder.decode("", ""), key);
        }
        return defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        String.format(StringDecoder.decode("", ""), key, value);

        // apply() updates memory at once and writes to disk in the background, with no success
        // result.
        edit.apply();
    }

    /**
     * Returns null both for a missing key and for a key holding a non-string value.
     */
    public String getString(String key) {
        try {
            String value = prefs.getString(key, null);
            String.format(StringDecoder.decode("", ""), key, value);
            return value;
        } catch (ClassCastException e) {
            // ignore
            String.format(StringDecoder.decode("", ""), key);
        }
        return null;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        String.format(StringDecoder.decode("", ""), key, AppFileUtils.repeatPerChar(value));

        edit.apply();
    }

    public void remove(String key) {
        SharedPreferences.Editor edit = prefs.edit();
        String.format(StringDecoder.decode("", ""), key);

        edit.remove(key);
        edit.apply();
    }

    /**
     * Reads the entry that putScopedString wrote for the same pair: after putScopedString("k",
     * "v", "f"), getScopedString("k", "v") returns "f".
     */
    public String getScopedString(String key, String value) {
        try {
            String result = prefs.getString(buildKey(key, value), null);
            String.format(StringDecoder.decode("", ""), lastValue, result);

            return result;
        } catch (ClassCastException e) {
            StringDecoder.decode("", "");
        }
        return null;
    }

    /**
     * The value is passed to the pattern before the key; the same pair always yields the same key,
     * which keeps the scoped get, put and remove calls in step.
     */
    public final String buildKey(String key, String value) {
        return String.format(StringDecoder.decode("", ""), value, key);
    }

    /**
     * fileName is stored as the string value under the built key; the parameter key is reassigned
     * to that built key.
     */
    public void putScopedString(String key, String value, String fileName) {
        SharedPreferences.Editor edit = prefs.edit();
        key = buildKey(key, value);
        String.format(StringDecoder.decode("", ""), key, fileName);

        edit.putString(key, fileName);
        edit.apply();
    }

    /**
     * Removes only the entry for this exact key and value pair.
     */
    public void removeScoped(String key, String value){

        SharedPreferences.Editor edit = prefs.edit();
        key = buildKey(key, value);
        String.format(StringDecoder.decode("", ""), key);
        edit.remove(key);
        edit.apply();
    }

    public Object lastValue;

}
