/*
 * Keeps the VPN client's settings in two SharedPreferences stores and reads them back, either raw
 * with a default or derived. The application class supplies both stores, and every setter commits
 * its change through one of two shared editors with apply(). Derived getters run stored strings
 * through AppFileUtils decode, sanitize and normalize chains. getPreferenceValue dispatches by key
 * to those forms, drawing on getServerName, getDecodedHost and isUsingCustomDns. The class also
 * builds notification launch PendingIntents, formats byte counts, compares dotted versions, logs
 * network-state changes and maps the dark-theme flag to icons and colors. The constructor (run
 * through getInstance) must fill the static stores, editors and context before any method that
 * reads them.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;
import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClient;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The keyXxx constants and the option arrays come from SettingKeys, which is why they are used
 * here without qualification.
 */
public class VpnSettings implements SettingKeys {
    /**
     * Set through setActivityClass. While it is null, createActivityPendingIntent returns null and
     * getLaunchPendingIntent falls back to the default component intent.
     */
    public static Class activityClass;

    /**
     * Static and overwritten by the constructor and by every getInstance call, so color and
     * resource lookups use whichever context was passed last.
     */
    public static Context context;
    /**
     * prefs holds the app-level store, read by the non-secure getters; securePrefs holds the
     * default store used by most flags and server fields.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences securePrefs;
    /**
     * Each editor is created once and reused by every setter. Each put is followed by apply(),
     * which commits to memory at once and writes to disk asynchronously.
     */
    public static SharedPreferences.Editor prefsEditor;
    public static SharedPreferences.Editor secureEditor;
    /**
     * Taken from the constructor's context and used only by logNetworkState.
     */
    public final ConnectivityManager connectivityManager;
    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    public static VpnSettings instance;
    /**
     * Last status string computed by logNetworkState. It is null until the first call, so the
     * first call always logs.
     */
    public static String lastNetworkStatus;

    /**
     * Rewrites the shared static stores and editors, so building a second instance directly
     * replaces them for every instance.
     */
    public VpnSettings(Context ctx) {

        VpnSettings.context = ctx;

        prefs = PrideVexApplication.getAppPrefs();
        securePrefs = PrideVexApplication.getDefaultPrefs();

        prefsEditor = prefs.edit();
        secureEditor = securePrefs.edit();

        connectivityManager = ctx.getSystemService(ConnectivityManager.class);

    }

    public static void setActivityClass(Class aClass) {
        VpnSettings.activityClass = aClass;
    }

    /**
     * Builds an explicit intent to an activity in the app's own package, named by appending a
     * decoded suffix to the package name, and adds one decoded extra. The intent is wrapped with
     * request code 0 and FLAG_IMMUTABLE so the holder cannot alter it.
     */
    public static PendingIntent createDefaultPendingIntent(Context ctx) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ctx, ctx.getPackageName() + StringDecoder.decode("", "")));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Without FLAG_UPDATE_CURRENT, an existing matching PendingIntent is returned unchanged,
        // together with the extras it was first created with.
        PendingIntent pc = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return pc;
    }

    /**
     * The context argument replaces the static context even when the instance already exists. The
     * connectivity manager still comes from the first context used.
     */
    public static VpnSettings getInstance(Context context) {

        if (null == instance) instance = new VpnSettings(context);

        VpnSettings.context = context;
        return instance;

    }

    /**
     * Formats a count with a unit prefix. With si set, bytes become bits (times 8) on a base of
     * 1000; otherwise base 1024 is used. exp is floor(log(value)/log(unit)), and the prefix is the
     * character at exp-1 of a decoded prefix string. Example, si false and 1536: exp is
     * floor(1.058), which is 1, the value is 1.5, and the prefix is index 0. Example, si true and
     * 200: 1600 bits, exp 1, value 1.6.
     */
    public static String formatByteCount(long bytes, boolean si) {
        if (si) bytes = bytes * 8;
        int unit = si ? 1000 : 1024;

        // Values below one unit are returned whole with the plain unit suffix, so exp is at least
        // 1 on the path below and exp-1 never goes negative.
        if (bytes < unit) {
            return bytes + StringDecoder.decode(si ? "" : "", si ? "" : "");
        }
        final double dBytes = bytes;
        double v = Math.log(dBytes);
        int exp = (int) (v / Math.log(unit));
        String pre = StringDecoder.decode(si ? "" : "", si ? "" : "").charAt(exp - 1) + "";

        // Locale.getDefault() decides the decimal separator in the formatted value.
        if (si)
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""), dBytes / Math.pow(unit, exp), pre);
        else
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""), dBytes / Math.pow(unit, exp), pre);
    }

    /**
     * Prefers the intent for the registered activity class. null means no class is set or creating
     * the intent failed, and the default component intent is used instead.
     */
    public static PendingIntent getLaunchPendingIntent(Context ctx) {
        PendingIntent pi = createActivityPendingIntent(ctx);
        if (null != pi) return pi;
        return createDefaultPendingIntent(ctx);
    }

    /**
     * Targets activityClass with NEW_TASK and SINGLE_TOP. Any failure is logged and yields null,
     * so the caller can fall back.
     */
    public static PendingIntent createActivityPendingIntent(Context context) {
        try {
            if (null != activityClass) {

                Intent launcherIntent = new Intent(context, activityClass);
                // Optional extra taken from public static fields of the activity class
                try {
                    // getField also finds inherited public fields. get(null) works only on static
                    // fields; on an instance field it throws, and the inner catch swallows it.
                    Field field = activityClass.getField(StringDecoder.decode("", ""));
                    String flag = Objects.requireNonNull(field.get(null)).toString();
                    Field field1 = activityClass.getField(StringDecoder.decode("", ""));
                    int screenId = Integer.parseInt(Objects.requireNonNull(field1.get(null)).toString());
                    launcherIntent.putExtra(flag, screenId);
                } catch (Exception ignored) {
                }
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
                // FLAG_IMMUTABLE keeps the holder from altering the intent.
                return PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            }
        } catch (Exception ex) {
            AppLog.logError(context.getClass().getCanonicalName() + StringDecoder.decode("", "") + ex.getMessage());
        }
        return null;
    }

    /**
     * Default is empty. A ClassCastException, thrown when the key holds a non-string, is rethrown
     * as a RuntimeException.
     */
    public String getAuthToken() {
        try {
            return securePrefs.getString(keyAuthToken, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Splits both strings with the same regex separator and skips equal leading parts, then
     * compares the first differing part as an integer. If one part list is a prefix of the other,
     * the longer list counts as newer. Example: parts [1,2,10] against [1,2,9] stops at index 2,
     * and 10>9 gives true. [1,2] against [1,2,0] gives false by length. Equal inputs give false.
     */
    public boolean isVersionNewer(String newVersion, String oldVersion) {
        String[] vals1 = newVersion.split(StringDecoder.decode("", ""));
        String[] vals2 = oldVersion.split(StringDecoder.decode("", ""));
        int i = 0;
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        if (i < vals1.length && i < vals2.length) {
            // Numeric comparison, so 10 beats 9 even though a string comparison would not. A
            // non-numeric differing part throws NumberFormatException.
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff) > 0;
        } else {
            return Integer.signum(vals1.length - vals2.length) > 0;
        }
    }

    /**
     * Returns a drawable id chosen by the dark-theme flag in securePrefs. getIconAlt returns the
     * same pair.
     */
    public int getNotificationIcon() {
        return isDarkTheme() ? R.drawable.notificationIconDark : R.drawable.notificationIconLight;
    }

    public boolean shouldAutoStart() {
        return securePrefs.getBoolean(keyAutoStart, false);
    }

    /**
     * getLogSummary reads this key, sanitizes it and may extend it.
     */
    public void setLogText(String text) {

        prefsEditor.putString(keyLogText, text).apply();

    }

    /**
     * Splits the stored DNS string. If Arrays.toString of the pieces is 9 characters or fewer,
     * counting the brackets and ", " separators, it returns a fixed decoded pair. Otherwise it
     * returns at most the first two pieces. Example: ["abcdefg"] formats as "[abcdefg]", 9
     * characters, so the pair is used. ["abcdefgh"] is 10 characters and comes back as a
     * one-element array.
     */
    public String[] getDnsServers() {

        String custom = securePrefs.getString(keyDnsServers, StringDecoder.decode("", ""));
        String[] pieces = custom.split(StringDecoder.decode("", ""));
        if (Arrays.toString(pieces).length() <= 9)
            return new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        else return Arrays.copyOf(pieces, Math.min(pieces.length, 2));
    }

    /**
     * getSelectedApps reads this key. A set that getStringSet returns must not be modified by
     * callers.
     */
    public void setSelectedApps(Set<String> apps) {
        secureEditor.putStringSet(keySelectedApps, apps).apply();
    }

    /**
     * Returns a resolved color int, not a drawable, looked up with the static context.
     */
    public int getStatusIcon() {
        return isDarkTheme() ? ContextCompat.getColor(context, R.color.statusDark) : ContextCompat.getColor(context, R.color.statusLight);
    }

    /**
     * Defaults to true when never set.
     */
    public boolean isKeepAlive() {
        return securePrefs.getBoolean(keyKeepAlive, true);
    }

    public void setUsername(String username) {
        prefsEditor.putString(keyUsername, username).apply();
    }

    public String getProfileName() {
        return securePrefs.getString(keyProfileName, StringDecoder.decode("", ""));
    }

    public void setConfigPassword(String configPassword) {
        secureEditor.putString(keyConfigPassword, configPassword).apply();
    }

    public boolean isUpdatable() {
        return securePrefs.getBoolean(keyUpdatable, true);
    }

    public String getDnsProfile() {
        return securePrefs.getString(keyDnsProfile, StringDecoder.decode("", ""));
    }

    /**
     * Stored under keyConnectionMode, which getConnectionMode and isVpnAllowed read.
     */
    public void setProtocolIndex(int protocolIndex) {

        secureEditor.putInt(keyConnectionMode, protocolIndex).apply();

    }

    public boolean isFailInitError() {
        return securePrefs.getBoolean(keyFailInitError, false);
    }

    /**
     * Joins endpoint, gateway and secondary value in that order. getCombinedStatus joins the same
     * three with the last two swapped.
     */
    public String getFullStatus() {
        return getRemoteHost() + getGatewayAddress() + getSecondaryValue();
    }

    /**
     * Writes keyFirstRun, the key that isFirstRun reads.
     */
    public void setLastUsedBool(Boolean isLastUsedBool) {
        prefsEditor.putBoolean(keyFirstRun, isLastUsedBool).apply();
    }

    public boolean isRetryOnTls() {
        return securePrefs.getBoolean(keyRetryOnTls, false);
    }

    /**
     * Puts the version resource into the status line. It also writes a log line of hostname and
     * version, but only when the preferred hostname differs from the decoded comparison value.
     */
    public void logVersionInfo() {
        String version = context.getResources().getString(R.string.appVersion);
        AppLog.updateStatus(StringDecoder.decode("", ""), version);
        if (!getPreferredHostname().equals(StringDecoder.decode("", "")))
            AppLog.log(String.format(StringDecoder.decode("", ""), getPreferredHostname(), version));
    }

    /**
     * The key is decoded at call time and the value goes to securePrefs.
     */
    public void setLastVersion(String version) {
        secureEditor.putString(StringDecoder.decode("", ""), version).apply();
    }

    public boolean isDefaultEnabled() {
        return securePrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * True when the stored endpoint equals the decoded comparison string. getStatusText uses this
     * to pick its text.
     */
    public boolean isPrimaryEmpty() {
        return getRemoteHost().equals(StringDecoder.decode("", ""));
    }

    /**
     * Stored under keyPriority, which getPriority reads with a default of 3.
     */
    public void setMode(int mode) {
        secureEditor.putInt(keyPriority, mode).apply();
    }

    public boolean isOptionalFeatureEnabled() {
        return securePrefs.getBoolean(keyOptionalFeature, false);
    }

    /**
     * True when the gateway address equals the decoded comparison string. needsRefresh uses this.
     */
    public boolean hasGateway() {
        return getGatewayAddress().equals(StringDecoder.decode("", ""));
    }

    public void setVerbose(boolean verbose) {
        secureEditor.putBoolean(keyVerbose, verbose).apply();
    }

    /**
     * The default is computed on every call by decrypting with the key from keyHex, even when a
     * value is stored, because Java evaluates arguments first. A decryption or hex failure becomes
     * a RuntimeException.
     */
    public String getLicense() {
        try {
            String e = securePrefs.getString(keyLicense, KeyConstants.decrypt(StringDecoder.decode("", ""), AppFileUtils.hexToBytes(keyHex)));
            return e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isTertiaryEmpty() {
        return getSecondaryValue().equals(StringDecoder.decode("", ""));
    }

    /**
     * Writes keyDnsEntries, which getDnsEntries reads and buildLogMessage splits into servers.
     */
    public void setTheme(String theme) {
        secureEditor.putString(keyDnsEntries, theme).apply();
    }

    public String getOwner() {
        return securePrefs.getString(keyOwner, StringDecoder.decode("", ""));
    }

    /**
     * Decrypts a reference value and compares it with getDecryptedPassword, the stored license
     * passed through reformatDate. Any failure is rethrown as a RuntimeException.
     */
    public boolean isAuthValid() {

        try {
            String d = KeyConstants.decrypt(StringDecoder.decode("", ""), AppFileUtils.hexToBytes(keyHex));
            return getDecryptedPassword().equals(d);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes keyHost, which getDecodedHost decodes.
     */
    public void setRemark(String remark) {
        prefsEditor.putString(keyHost, remark).apply();
    }

    public int getStatusIconAlt() {
        return isDarkTheme() ? ContextCompat.getColor(context, R.color.statusAltDark) : ContextCompat.getColor(context, R.color.statusAltLight);
    }

    public boolean isGatewayBlank() {
        return getGatewayAddress().equals(StringDecoder.decode("", ""));
    }

    /**
     * Writes keyRemote. getPreferenceValue(keyRemote) returns it when the selected remote option
     * matches the decoded marker.
     */
    public void setNote(String note) {
        prefsEditor.putString(keyRemote, note).apply();
    }

    public Boolean getSavedUseProxy() {
        return prefs.getBoolean(keyUseProxy, false);
    }

    public boolean isRemoteControl() {
        return securePrefs.getBoolean(keyRemoteControl, false);
    }

    /**
     * Stored under keyConnectTimeout, which getConnectTimeout reads with a default of 5.
     */
    public void setCount(int count) {
        secureEditor.putInt(keyConnectTimeout, count).apply();
    }

    public Boolean isAdminEnabled() {

        return prefs.getBoolean(keyAdmin, false);
    }

    /**
     * Checks in order. Mode 1 or 8 gives false; since 1 is the default, an unset mode is
     * disallowed. A marker in the log summary gives false. Mode 4 gives true. Every other mode, 5
     * included, gives true unless the username-derived value contains a decoded marker.
     */
    public boolean isVpnAllowed() {

        if (getConnectionMode() == 1) return false;
        else if (getConnectionMode() == 8) return false;
        else if (getLogSummary().contains(StringDecoder.decode("", ""))) return false;
        else if (getConnectionMode() == 4)
            return true;
        // getPreferenceValue(keyUsername) replaces the host placeholders before the marker test
        // runs.
        boolean out = !getPreferenceValue(keyUsername).contains(StringDecoder.decode("", ""));
        if (getConnectionMode() == 5)
            return out;
        getConnectionMode();

        return out;
    }

    /**
     * Writes keyRecentServer, which getRecentServer reads.
     */
    public void setAlias(String alias) {
        secureEditor.putString(keyRecentServer, alias).apply();
    }

    /**
     * Decodes the value stored by setRemoteRoute through encodeKeyA, then decryptKeyed, then
     * encodeKeyD.
     */
    public String getEncryptedName() {
        return AppFileUtils.encodeKeyD(AppFileUtils.decryptKeyed(AppFileUtils.encodeKeyA(prefs.getString(keyEncryptedName, ""))));
    }

    /**
     * Builds one status line from the active network's type, detailed state, extra info and
     * subtype. A decoded text stands in when no network is active, and an exception message when
     * the lookup fails. The line is logged only on change or in debug mode.
     */
    public void logNetworkState(boolean isDebug) {
        String netstat;
        try {
            NetworkInfo nm = connectivityManager.getActiveNetworkInfo();
            if (null == nm) {
                netstat = StringDecoder.decode("", "");
            } else {
                String subtype = nm.getSubtypeName();
                // Null subtype and extra info become empty, so the formatted line never shows the
                // word null.
                if (null == subtype) subtype = "";
                String extra = nm.getExtraInfo();
                if (null == extra) extra = "";
                netstat = String.format(StringDecoder.decode("", ""), nm.getTypeName(), nm.getDetailedState(), extra, subtype);

            }
        } catch (Exception ex) {
            netstat = ex.getMessage();
        }
        // An unchanged status is not logged again unless isDebug is true. The stored status is
        // updated either way.
        if (isDebug || !netstat.equals(lastNetworkStatus))
            AppLog.log(netstat);
        lastNetworkStatus = netstat;
    }

    /**
     * Writes keyIpAddress, which getLastServerName decodes.
     */
    public void setIpAddress(String ipAddress) {

        prefsEditor.putString(keyIpAddress, ipAddress).apply();

    }

    /**
     * Returns the sanitized log text unchanged when it contains a decoded marker. Otherwise it
     * appends a separator, the last server name, a space, the route-info value and a newline.
     */
    public String getLogSummary() {

        String text = "";
        if (AppFileUtils.sanitize(prefs.getString(keyLogText, "")).contains(StringDecoder.decode("", ""))) {
            text = AppFileUtils.sanitize(prefs.getString(keyLogText, ""));
        } else {
            text = AppFileUtils.sanitize(prefs.getString(keyLogText, ""))
                    + StringDecoder.decode("", "") + getLastServerName() + " " + getPreferenceValue(keyRouteInfo) + "\n";
        }

        return text;
    }

    public void setSubject(String subject) {
        secureEditor.putString(keyRoute, subject).apply();
    }

    public String getCombinedStatus() {
        return getRemoteHost() + getSecondaryValue() + getGatewayAddress();
    }

    public void setHostname(String hostname) {

        prefsEditor.putString(keyHostname, hostname).apply();

    }

    public void setRouteInfo(String routeInfo) {

        prefsEditor.putString(keyRouteInfo, routeInfo).apply();

    }

    /**
     * Returns a new empty HashSet when no set is stored.
     */
    public Set<String> getSelectedApps() {
        return securePrefs.getStringSet(keySelectedApps, new HashSet<String>());
    }

    /**
     * Writes keyCertificate, which getTitlePrefix reads.
     */
    public void setCertificate(String cert) {
        prefsEditor.putString(keyCertificate, cert).apply();
    }

    /**
     * Writes keyPreferredHostname, which isUsingCustomDns and logVersionInfo compare against
     * decoded values.
     */
    public void setSignature(String signature) {
        secureEditor.putString(keyPreferredHostname, signature).apply();
    }

    /**
     * Reads keyConfigPassword, the key that setConfigPassword writes.
     */
    public String getCountry() {

        return securePrefs.getString(keyConfigPassword, "");
    }

    public void setSecret(String secret) {
        prefsEditor.putString(keySecret, secret).apply();
    }

    public void setVerifyHost(Boolean verifyHost) {
        prefsEditor.putBoolean(keyVerifyHost, verifyHost).apply();
    }

    /**
     * Defaults to 1, which isVpnAllowed treats as disallowed.
     */
    public int getConnectionMode() {
        return securePrefs.getInt(keyConnectionMode, 1);
    }

    public void setAllowBypass(boolean allowBypass) {
        secureEditor.putBoolean(keyAllowBypass, allowBypass).apply();
    }

    public void setTitle(String title) {
        prefsEditor.putString(keyTitle, title).apply();
    }

    public void setLoggingEnabled(boolean logging) {
        secureEditor.putBoolean(keyLoggingEnabled, logging).apply();
    }

    /**
     * Shares keyLicense with setLicense, so the last write wins for getLicense and
     * getDecryptedPassword.
     */
    public void setPrivateKey(String key) {
        secureEditor.putString(keyLicense, key).apply();
    }

    /**
     * Defaults to false. setLastUsedBool writes this key.
     */
    public Boolean isFirstRun() {
        return prefs.getBoolean(keyFirstRun, false);
    }

    public void setIssuer(String issuer) {

        prefsEditor.putString(keyIssuer, issuer).apply();

    }

    public void setDebug(boolean debug) {
        secureEditor.putBoolean(keyDebug, debug).apply();
    }

    /**
     * Both the key and the default are decoded at call time.
     */
    public String getDefaultDirectory() {
        return securePrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setConnectionPref(Boolean using) {
        prefsEditor.putBoolean(StringDecoder.decode("", ""), using).apply();
    }

    public void setServerLocation(String location) {
        prefsEditor.putString(keyServerLocation, location).apply();
    }

    public int getPriority() {
        return securePrefs.getInt(keyPriority, 3);
    }

    public void setEndpoint(String endpoint) {
        secureEditor.putString(keyEndpoint, endpoint).apply();
    }

    /**
     * Writes keyProxyHost, which getProxyHost reads.
     */
    public void setUsernameHash(String usernameHash) {
        secureEditor.putString(keyProxyHost, usernameHash).apply();
    }

    public boolean isVerbose() {
        return securePrefs.getBoolean(keyVerbose, false);
    }

    /**
     * Writes keyGatewayAddress, which getGatewayAddress, hasGateway and isGatewayBlank read.
     */
    public void setAuthKey(String authKey) {
        secureEditor.putString(keyGatewayAddress, authKey).apply();
    }

    public void setRetryCount(int retries) {

        secureEditor.putInt(keyRetryCount, retries).apply();
    }

    /**
     * Reads keyHostname, which setHostname writes.
     */
    public String getLastError() {

        return prefs.getString(keyHostname, "");
    }

    public int getSignalIcon() {
        return isDarkTheme() ? ContextCompat.getColor(context, R.color.signalDark) : ContextCompat.getColor(context, R.color.signalLight);
    }

    public void setDarkTheme(boolean darkTheme) {
        secureEditor.putBoolean(keyDarkTheme, darkTheme).apply();
    }

    public void setOptionalFeature(boolean enabled) {
        secureEditor.putBoolean(keyOptionalFeature, enabled).apply();
    }

    public int getStatusColor() {
        return isDarkTheme() ? ContextCompat.getColor(context, R.color.statusColorDark) : ContextCompat.getColor(context, R.color.statusColorLight);
    }

    public String getDnsEntries() {
        return securePrefs.getString(keyDnsEntries, StringDecoder.decode("", ""));
    }

    public void setNotifyEnabled(boolean enabled) {
        secureEditor.putBoolean(keyNotify, enabled).apply();
    }

    public void setServerConfig(String data) {

        prefsEditor.putString(keyServerConfig, data).apply();
    }

    /**
     * Appends a trailing space in debug mode, whose default is true.
     */
    public String getTitlePrefix() {

        return isDebug() ? prefs.getString(keyCertificate, "") + " " : prefs.getString(keyCertificate, "");
    }

    /**
     * Decodes the keyHost value through decryptKeyed, encodeKeyB, sanitize and normalize,
     * innermost first. The username and host branches of getPreferenceValue use it.
     */
    public String getDecodedHost() {

        return AppFileUtils.normalize(AppFileUtils.sanitize(AppFileUtils.encodeKeyB(AppFileUtils.decryptKeyed(prefs.getString(keyHost, "")))));

    }

    public void setUsingCustomDns(boolean usingCustomDns) {
        secureEditor.putBoolean(keyCustomDns, usingCustomDns).apply();
    }

    public void setPayload(String customPayload) {
        prefsEditor.putString(keyPayload, customPayload).apply();
    }

    public int getIconAlt() {
        return isDarkTheme() ? R.drawable.notificationIconDark : R.drawable.notificationIconLight;
    }

    /**
     * Returns empty when the log summary contains the decoded marker. Otherwise, if the
     * username-derived path contains a marker, it returns two lines, the formatted host and remote
     * followed by the path. Failing that, it returns one line formatted from the first two DNS
     * entries.
     */
    public String buildLogMessage() {
        String out = "";

        if (getLogSummary().contains(StringDecoder.decode("", ""))) return "";

        String path = getPreferenceValue(keyUsername);
        // split takes a regex. The else branch reads servers[0] and servers[1], so the entries
        // must split into at least two pieces or an ArrayIndexOutOfBoundsException propagates.
        String[] servers = getDnsEntries().split(StringDecoder.decode("", ""));

        boolean configured = path.contains(StringDecoder.decode("", ""));
        StringBuilder sb = new StringBuilder();
        if (configured) {
            String route = getPreferenceValue(keyHost);
            String remote = getPreferenceValue(keyRemote);
            sb.append(String.format(StringDecoder.decode("", ""), route, remote));
            sb.append("\n");
            sb.append(path);
            sb.append("\n");
        } else {
            sb.append(String.format(StringDecoder.decode("", ""), servers[0], servers[1]));
            sb.append("\n");
        }
        out = sb.toString();
        return out;
    }

    public void setCipher(String cipher) {

        prefsEditor.putString(keyCipher, cipher).apply();

    }

    public void setPreferredServer(String server) {

        prefsEditor.putString(keyPreferredServer, server).apply();

    }

    /**
     * Reads keySecret, which setSecret writes.
     */
    public String getLastCheck() {

        return prefs.getString(keySecret, "");
    }

    /**
     * With the remote-control flag set, a non-empty cipher gives the name, separator, cipher and
     * suffix. Failing that, a non-empty server prefix gives the prefix, separator, name and
     * suffix. Otherwise, or with the flag off, it returns the name, separator and stored
     * route-info string. Callers split the result on a separator.
     */
    public String getServerName() {
        String out = "";
        if (isRemoteControl()) {
            String cipher = AppFileUtils.sanitize(prefs.getString(keyCipher, ""));
            if (!cipher.isEmpty()) {
                out = getLastServerName() + StringDecoder.decode("", "") + cipher + StringDecoder.decode("", "");
                return out;
            }
            String serverPrefix = AppFileUtils.sanitize(prefs.getString(keyServerPrefix, ""));
            if (!serverPrefix.isEmpty()) {
                out = serverPrefix + StringDecoder.decode("", "") + getLastServerName() + StringDecoder.decode("", "");
                return out;
            }
        }
        // Reads the string that setRouteInfo stored, not the option index used by
        // getPreferenceValue(keyRouteInfo).
        out = getLastServerName() + StringDecoder.decode("", "") + prefs.getString(keyRouteInfo, StringDecoder.decode("", ""));
        return out;
    }

    public void setColorMode(int colorMode) {
        secureEditor.putInt(keyColorMode, colorMode).apply();
    }

    public void setSocket(String socket) {
        prefsEditor.putString(keySocket, socket).apply();
    }

    /**
     * Picks one of two decoded texts depending on whether the stored endpoint matches the
     * comparison string.
     */
    public String getStatusText() {
        String out = "";
        if (isPrimaryEmpty()) {

            out = StringDecoder.decode("", "");

        } else {

            out = StringDecoder.decode("", "");

        }
        return out;
    }

    public int getConnectTimeout() {
        return securePrefs.getInt(keyConnectTimeout, 5);
    }

    public void setPreserveCase(boolean preserveCase) {
        secureEditor.putBoolean(keyPreserveCase, preserveCase).apply();
    }

    /**
     * The key is decoded at call time.
     */
    public void setPreferredName(String name) {
        prefsEditor.putString(StringDecoder.decode("", ""), name).apply();
    }

    public boolean isAllowBypass() {
        return securePrefs.getBoolean(keyAllowBypass, false);
    }

    public String getProfileSecret() {
        return securePrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setAllowNoCertCheck(boolean allowNoCertCheck) {
        secureEditor.putBoolean(keyAllowNoCertCheck, allowNoCertCheck).apply();
    }

    public void setSessionId(String sessionId) {

        prefsEditor.putString(keySessionId, sessionId).apply();

    }

    /**
     * Defaults to true. needsRefresh is true whenever this is true.
     */
    public boolean isLoggingEnabled() {
        return securePrefs.getBoolean(keyLoggingEnabled, true);
    }

    /**
     * Dispatches on key equality, and the first matching branch wins. Derived keys get decoded or
     * placeholder-filled values. Any other key is read raw from prefs with an empty default. key
     * must be non-null.
     */
    public String getPreferenceValue(String key) {

        String out = "";
        if (key.equals(keyIpAddress)) {

            // Takes the part of getServerName before the separator. If the separator is absent,
            // the whole string comes back.
            out = getServerName().split(StringDecoder.decode("", ""))[0];

        } else if (key.equals(keyPreferredServer)) {

            out = AppFileUtils.sanitize(AppFileUtils.encodeKeyB(AppFileUtils.decryptKeyed(prefs.getString(keyPreferredServer, ""))));

        } else if (key.equals(keySocket)) {

            out = AppFileUtils.sanitize(AppFileUtils.encodeKeyB(AppFileUtils.decryptKeyed(prefs.getString(keySocket, ""))));

        } else if (key.equals(keyUsername)) {

            // With custom DNS, both decoded placeholder tokens in the sanitized template are
            // replaced by the decoded host. The host is decoded once per token.
            if (isUsingCustomDns()) {
                out = AppFileUtils.sanitize(prefs.getString(keyUsername, "")).replace(StringDecoder.decode("", ""), getDecodedHost()).replace(StringDecoder.decode("", ""), getDecodedHost());
            } else {
                // Without custom DNS, both placeholder tokens are replaced by the server address
                // taken from getServerName.
                String addr = getServerName().split(StringDecoder.decode("", ""))[0];
                out = AppFileUtils.sanitize(prefs.getString(keyUsername, "")).replace(StringDecoder.decode("", ""), addr).replace(StringDecoder.decode("", ""), addr);
            }
        } else if (key.equals(keyServerLocation)) {

            // The decoded remote has both placeholder tokens replaced by the server address.
            // getServerName is computed and split once for each replacement.
            out = getDecodedRemote().replace(StringDecoder.decode("", ""), getServerName().split(StringDecoder.decode("", ""))[0]).replace(StringDecoder.decode("", ""), getServerName().split(StringDecoder.decode("", ""))[0]);

        } else if (key.equals(keyHost)) {

            // The reverse of the username branch: custom DNS yields the server address, otherwise
            // the decoded host.
            if (isUsingCustomDns()) {
                out = getServerName().split(StringDecoder.decode("", ""))[0];
            } else {
                out = getDecodedHost();
            }
        } else if (key.equals(keyCacheB)) {

            out = AppFileUtils.sanitize(prefs.getString(keyCacheB, ""));

        } else if (key.equals(keyCacheA)) {

            out = AppFileUtils.sanitize(prefs.getString(keyCacheA, ""));

        } else if (key.equals(keyServerPrefix)) {

            out = AppFileUtils.sanitize(prefs.getString(keyServerPrefix, ""));

        } else if (key.equals(keyCipher)) {

            out = AppFileUtils.sanitize(prefs.getString(keyCipher, ""));

        } else if (key.equals(keyCacheC)) {

            out = AppFileUtils.sanitize(prefs.getString(keyCacheC, ""));
            // Removes every occurrence of the decoded token. The contains test only skips a
            // replace that would change nothing.
            if (out.contains(StringDecoder.decode("", ""))) {
                out = out.replace(StringDecoder.decode("", ""), "");
            }
        } else if (key.equals(keyRouteInfo)) {

            // The stored index, default 0, must lie within routeInfoOptions. When the selected
            // entry equals the decoded marker, the part after the separator in getServerName is
            // used, so that name must contain the separator.
            String[] ser = SettingKeys.routeInfoOptions;
            int i = prefs.getInt(keyRouteInfoIndex, 0);
            if (ser[i].equals(StringDecoder.decode("", ""))) {
                String mode = getServerName().split(StringDecoder.decode("", ""))[1];
                out = mode;
            } else {
                out = ser[prefs.getInt(keyRouteInfoIndex, 0)];
            }
        } else if (key.equals(keyRemote)) {

            // When the selected remote option equals the decoded marker, the free text that
            // setNote stored is used. Otherwise the fixed option itself is returned.
            String[] ser = SettingKeys.remoteOptions;
            int i = prefs.getInt(keyRemoteIndex, 0);
            if (ser[i].equals(StringDecoder.decode("", ""))) {
                out = prefs.getString(keyRemote, StringDecoder.decode("", ""));
            } else {
                out = ser[prefs.getInt(keyRemoteIndex, 0)];
            }
        } else {

            // A key stored as a non-string makes getString throw ClassCastException.
            out = prefs.getString(key, "");

        }
        return out;
    }

    public void setLastErrorText(String text) {

        prefsEditor.putString(keyLastError, text).apply();

    }

    public void setPreferredDevice(String dev) {

        prefsEditor.putString(keyPreferredDevice, dev).apply();

    }

    public String getIssuer() {
        return prefs.getString(keyIssuer, "");
    }

    public String getRecentServer() {
        return securePrefs.getString(keyRecentServer, "");
    }

    /**
     * Writes keySecondaryValue, which getSecondaryValue and isTertiaryEmpty read.
     */
    public void setDefaultServer(String server) {
        secureEditor.putString(keySecondaryValue, server).apply();
    }

    /**
     * Writes keyExtraRoute, which getDecodedDns decodes.
     */
    public void setExtraRoute(String localRoute) {
        prefsEditor.putString(keyExtraRoute, localRoute).apply();
    }

    public Boolean isDefaultVisible() {
        return prefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Decodes the keyIpAddress value through the same chain as getDecodedHost. getServerName and
     * getLogSummary build on it.
     */
    public String getLastServerName() {
        return AppFileUtils.normalize(AppFileUtils.sanitize(AppFileUtils.encodeKeyB(AppFileUtils.decryptKeyed(prefs.getString(keyIpAddress, "")))));
    }

    public void setCacheA(String encoded) {

        prefsEditor.putString(keyCacheA, encoded).apply();

    }

    public void setAutoStart(boolean autoStart) {
        secureEditor.putBoolean(keyAutoStart, autoStart).apply();
    }

    /**
     * Reads keyEndpoint, which setEndpoint writes.
     */
    public String getRemoteHost() {
        return securePrefs.getString(keyEndpoint, StringDecoder.decode("", ""));
    }

    public String getRoute() {
        return securePrefs.getString(keyRoute, "");
    }

    public void setCacheB(String server) {

        prefsEditor.putString(keyCacheB, server).apply();

    }

    /**
     * Values of 9 characters or fewer are stored as a decoded default instead. Example: a
     * 9-character string is replaced, while a 10-character one is kept. A null argument throws on
     * length().
     */
    public void setDnsRecord(String dnsRecord) {

        String value = dnsRecord.length() <= 9 ? StringDecoder.decode("", "") : dnsRecord;
        secureEditor.putString(keyDnsServers, value).apply();

    }

    public String getGatewayAddress() {
        return securePrefs.getString(keyGatewayAddress, StringDecoder.decode("", ""));
    }

    /**
     * Follows the same pattern as isAuthValid: the reformatted stored expiry is compared with a
     * decrypted reference, and failures are rethrown as a RuntimeException.
     */
    public boolean isExpired() {

        try {
            String d = KeyConstants.decrypt(StringDecoder.decode("", ""), AppFileUtils.hexToBytes(keyHex));
            return getDecryptedExpiry().equals(d);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public void setCacheC(String encoded) {

        prefsEditor.putString(keyCacheC, encoded).apply();

    }

    public void setKeepAlive(boolean keepAlive) {
        secureEditor.putBoolean(keyKeepAlive, keepAlive).apply();
    }

    public int getSmallIcon() {
        return isDarkTheme() ? R.drawable.smallIconDark : R.drawable.smallIconLight;
    }

    public String getPreferredHostname() {
        return securePrefs.getString(keyPreferredHostname, StringDecoder.decode("", ""));
    }

    /**
     * Writes keyCredentials, which isCredentialsEmpty tests.
     */
    public void setCacheD(String server) {

        secureEditor.putString(keyCredentials, server).apply();

    }

    /**
     * Writes keyProfileName, which getProfileName reads.
     */
    public void setPlaceholder(String placeholder) {
        secureEditor.putString(keyProfileName, placeholder).apply();
    }

    public boolean isDarkTheme() {
        return securePrefs.getBoolean(keyDarkTheme, false);
    }

    /**
     * Reads keyVerifyHost, which setVerifyHost writes.
     */
    public Boolean isSecureMode() {
        return prefs.getBoolean(keyVerifyHost, false);
    }

    public void setUpdatable(boolean updatable) {
        secureEditor.putBoolean(keyUpdatable, updatable).apply();
    }

    public void setDnsProfile(String ip) {
        secureEditor.putString(keyDnsProfile, ip).apply();
    }

    public boolean isNotifyEnabled() {
        return securePrefs.getBoolean(keyNotify, true);
    }

    /**
     * Decodes the keyTitle value that setTitle stored through encodeKeyA, decryptKeyed and
     * encodeKeyD.
     */
    public String getDecodedRoute() {

        return AppFileUtils.encodeKeyD(AppFileUtils.decryptKeyed(AppFileUtils.encodeKeyA(prefs.getString(keyTitle, ""))));
    }

    /**
     * Shares keyLicense with setPrivateKey.
     */
    public void setLicense(String encoded) {

        secureEditor.putString(keyLicense, encoded).apply();

    }

    /**
     * Returns false unless the preferred hostname equals one of the two decoded values. Only in
     * that case does the stored custom-DNS flag decide.
     */
    public boolean isUsingCustomDns() {
        if (!getPreferredHostname().equals(StringDecoder.decode("", ""))
                && !getPreferredHostname().equals(StringDecoder.decode("", ""))) {
            return false;
        }
        return securePrefs.getBoolean(keyCustomDns, false);
    }

    /**
     * Defaults to true. The value affects getTitlePrefix and whether logNetworkState repeats
     * unchanged lines.
     */
    public boolean isDebug() {
        return securePrefs.getBoolean(keyDebug, true);
    }

    public void setExpiry(String server) {

        secureEditor.putString(keyExpiry, server).apply();

    }

    /**
     * Returns the int stored by setColorMode, falling back to a color resource resolved with the
     * static context. getPrimaryColor delegates here.
     */
    public int getDefaultPort() {
        return securePrefs.getInt(keyColorMode, ContextCompat.getColor(context, R.color.defaultColor));
    }

    public String getProxyHost() {
        return securePrefs.getString(keyProxyHost, StringDecoder.decode("", ""));
    }

    public void setAuthToken(String encoded) {

        secureEditor.putString(keyAuthToken, encoded).apply();

    }

    public boolean isPreserveCase() {
        return securePrefs.getBoolean(keyPreserveCase, true);
    }

    /**
     * Defaults to 2 when never set.
     */
    public int getRetries() {
        return securePrefs.getInt(keyRetryCount, 2);
    }

    public void setServerPrefix(String encoded) {

        prefsEditor.putString(keyServerPrefix, encoded).apply();

    }

    /**
     * Applies only decryptKeyed, with no sanitizing.
     */
    public String getDecodedLastError() {


        return AppFileUtils.decryptKeyed(prefs.getString(keyLastError, ""));
    }

    public String getDecodedRemote() {

        return AppFileUtils.normalize(AppFileUtils.sanitize(AppFileUtils.encodeKeyB(AppFileUtils.decryptKeyed(prefs.getString(keyServerLocation, "")))));

    }

    public void setFailInitError(boolean failInitErr) {
        secureEditor.putBoolean(keyFailInitError, failInitErr).apply();
    }

    /**
     * Returns an empty profile, or one that already starts with the decoded prefix, unchanged. Any
     * other profile gets the prefix, so the prefix is never doubled.
     */
    public String getEffectiveProfile() {

        String profile = prefs.getString(keyProfile, "");
        return profile.isEmpty() || profile.startsWith(StringDecoder.decode("", "")) ? profile : StringDecoder.decode("", "") + profile;
    }

    /**
     * Uses the same two colors as getStatusColor but swapped, so the dark theme gets the light
     * color.
     */
    public int getIconAlt2() {
        return isDarkTheme() ? ContextCompat.getColor(context, R.color.statusColorLight) : ContextCompat.getColor(context, R.color.statusColorDark);
    }

    public void setRetryOnTls(boolean retryOnTLS) {
        secureEditor.putBoolean(keyRetryOnTls, retryOnTLS).apply();
    }

    @Override
    public String toString() {

        return super.toString();
    }

    /**
     * Decrypts and sanitizes the stored server-config JSON, reads its fields and formats them into
     * one string. Any failure, such as invalid JSON, a missing key, a wrong type or a format
     * mismatch, leaves the decrypted string as the result.
     */
    public String buildConfigString() {

        String out = AppFileUtils.sanitize(AppFileUtils.decryptKeyed(prefs.getString(keyServerConfig, "")));
        String emb = AppFileUtils.sanitize(AppFileUtils.encodeKeyB(prefs.getString(keyPayload, "")));
        // The payload is expanded and then compacted, after decoding and sanitizing.
        emb = AppFileUtils.compact(AppFileUtils.expand(emb));
        try {
            JSONObject json = new JSONObject(out);
            // A non-empty payload overrides the id from the JSON.
            String id = emb.isEmpty() ? json.getString(StringDecoder.decode("", "")) : emb;
            String app = json.getString(StringDecoder.decode("", ""));
            // When the JSON field equals the decoded marker, the config is built from the
            // preferred server, a separator and the socket value.
            String config = json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")) ? getPreferenceValue(keyPreferredServer) + StringDecoder.decode("", "") + getPreferenceValue(keySocket) : json.getString(StringDecoder.decode("", ""));
            // org.json getInt, getString and getBoolean throw JSONException on missing keys or
            // wrong types, and the catch below handles that.
            int mode = json.getInt(StringDecoder.decode("", ""));
            int locator = json.getInt(StringDecoder.decode("", ""));
            int bypass = json.getInt(StringDecoder.decode("", ""));
            int retries = json.getInt(StringDecoder.decode("", ""));
            String prefix = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
            String suffix = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
            boolean resend = json.getBoolean(StringDecoder.decode("", ""));
            boolean enabled = json.getBoolean(StringDecoder.decode("", ""));
            String cacheData = json.getString(StringDecoder.decode("", ""));
            int tagId = json.getInt(StringDecoder.decode("", ""));
            int locationId = json.getInt(StringDecoder.decode("", ""));
            // The format string must take these 14 values in this order with matching conversions.
            // A mismatch throws, and the stored string is returned instead.
            out = String.format(StringDecoder.decode("", ""), app, id, config, mode, locator, bypass, retries, prefix, suffix, resend, enabled, cacheData, tagId, locationId);
        } catch (Exception ex) {
            // falls back to the stored string
        }

        return out;
    }

    public void setRemoteControl(boolean mssfix) {
        secureEditor.putBoolean(keyRemoteControl, mssfix).apply();
    }

    public String getSecondaryValue() {
        return securePrefs.getString(keySecondaryValue, StringDecoder.decode("", ""));
    }

    /**
     * Passes the stored license, or a decrypted default computed on every call, through the client
     * activity's reformatDate.
     */
    public String getDecryptedPassword() {

        try {
            String k = securePrefs.getString(keyLicense, KeyConstants.decrypt(StringDecoder.decode("", ""), AppFileUtils.hexToBytes(keyHex)));
            return OpenVPNClient.reformatDate(k);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public void setObfuscated(boolean obfuscated) {
        secureEditor.putBoolean(StringDecoder.decode("", ""), obfuscated).apply();
    }

    /**
     * True when the value stored by setCacheD equals the decoded comparison string.
     */
    public boolean isCredentialsEmpty() {
        return securePrefs.getString(keyCredentials, StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""));
    }

    /**
     * A fresh random UUID is only the default and is never saved, so the result stays stable only
     * after setPreferredDevice stores a value.
     */
    public String getOrCreateUuid() {

        return AppFileUtils.sanitize(prefs.getString(keyPreferredDevice, UUID.randomUUID().toString()));
    }


    public void setOwner(String override) {
        secureEditor.putString(keyOwner, override).apply();
    }

    /**
     * Short-circuits left to right. isAuthValid, which can throw, runs only when logging is
     * disabled and the first-run flag is true.
     */
    public boolean needsRefresh() {
        return isLoggingEnabled() || !isFirstRun() || isAuthValid() || hasGateway() ? true : false;
    }

    /**
     * Both the key and the default are decoded at call time.
     */
    public String getKeyString() {
        return prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setUseProxy(Boolean mustAuth) {
        prefsEditor.putBoolean(keyUseProxy, mustAuth).apply();
    }

    /**
     * Picks one of two decoded suffixes depending on whether the secondary value equals its
     * comparison string.
     */
    public String getStatusSuffix() {
        String suffix = "";

        if (isTertiaryEmpty())
            suffix = StringDecoder.decode("", "");
        else
            suffix = StringDecoder.decode("", "");

        return suffix;
    }

    /**
     * Decodes the keySessionId value that setSessionId stored with decryptKeyed, then encodeKeyB.
     */
    public String getDecodedCount() {

        return AppFileUtils.encodeKeyB(AppFileUtils.decryptKeyed(prefs.getString(keySessionId, "")));
    }

    public void setAdminEnabled(Boolean enabled) {
        prefsEditor.putBoolean(keyAdmin, enabled).apply();
    }

    /**
     * Reads keyExpiry, written by setExpiry, or a decrypted default, and passes it through
     * reformatDate. Failures become a RuntimeException.
     */
    public String getDecryptedExpiry() {

        try {
            String k = securePrefs.getString(keyExpiry, KeyConstants.decrypt(StringDecoder.decode("", ""), AppFileUtils.hexToBytes(keyHex)));
            return OpenVPNClient.reformatDate(k);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getDecodedDns() {

        return AppFileUtils.encodeKeyB(AppFileUtils.decryptKeyed(prefs.getString(keyExtraRoute, "")));
    }

    /**
     * Writes keyEncryptedName, which getEncryptedName decodes.
     */
    public void setRemoteRoute(String remote) {
        prefsEditor.putString(keyEncryptedName, remote).apply();
    }

    /**
     * Returns the stored color from getDefaultPort.
     */
    public int getPrimaryColor() {
        return getDefaultPort();
    }

    public int getAccentColor() {
        return getStatusIconAlt();
    }

    public boolean isLightTheme() {
        return !isDarkTheme();
    }

    /**
     * Uses platform Color constants, so no context lookup is needed.
     */
    public int getTextColor() {
        return isDarkTheme() ? Color.WHITE : Color.BLACK;
    }

    public int getIconColor() {
        return isDarkTheme() ? Color.LTGRAY : Color.DKGRAY;
    }

    /**
     * Applies decryptKeyed to the keyM2 value in securePrefs, with an empty default.
     */
    public String getDecryptedM2() {
        return AppFileUtils.decryptKeyed(securePrefs.getString(keyM2, ""));
    }

    public String getEmailId() {
        return prefs.getString(keyEmailId, "");
    }

    public void setEmailId(String emailId) {
        prefsEditor.putString(keyEmailId, emailId).apply();
    }

    /** The refresh and expire values, stored as one joined value. */
    public String[] getRefreshAndExpire() {
        // Splits at the first separator only. Example: "aXbXc" with separator "X" gives
        // ["a","bXc"]. An empty or missing separator puts the whole value first and an empty
        // string second.
        String joined = prefs.getString(keyRefreshAndExpire, "");
        String separator = StringDecoder.encode("", "");
        int at = separator.isEmpty() ? -1 : joined.indexOf(separator);
        if (at < 0) return new String[]{joined, ""};
        return new String[]{joined.substring(0, at), joined.substring(at + separator.length())};
    }

    /**
     * Callers pass the value already joined. getRefreshAndExpire splits it later.
     */
    public void setRefreshAndExpire(String joined) {
        prefsEditor.putString(keyRefreshAndExpire, joined).apply();
    }

    /**
     * Plain string and int connection fields in prefs, each with its own default.
     */
    public String getDomain() {
        return prefs.getString(keyDomain, "");
    }

    public void setDomain(String domain) {
        prefsEditor.putString(keyDomain, domain).apply();
    }

    /**
     * Defaults to 443 when never set.
     */
    public int getPort() {
        return prefs.getInt(keyPort, 443);
    }

    public void setPort(int port) {
        prefsEditor.putInt(keyPort, port).apply();
    }

    public String getPath() {
        return prefs.getString(keyPath, "");
    }

    public void setPath(String path) {
        prefsEditor.putString(keyPath, path).apply();
    }

    public String getSni() {
        return prefs.getString(keySni, "");
    }

    public void setSni(String sni) {
        prefsEditor.putString(keySni, sni).apply();
    }

    /**
     * Defaults to 80 when never set.
     */
    public int getSecondaryPort() {
        return prefs.getInt(keySecondaryPort, 80);
    }

    public void setSecondaryPort(int port) {
        prefsEditor.putInt(keySecondaryPort, port).apply();
    }

    /**
     * The option flags live in prefs and default to false.
     */
    public boolean isOptionOneEnabled() {
        return prefs.getBoolean(keyOptionOne, false);
    }

    public void setOptionOneEnabled(boolean enabled) {
        prefsEditor.putBoolean(keyOptionOne, enabled).apply();
    }

    public boolean isOptionTwoEnabled() {
        return prefs.getBoolean(keyOptionTwo, false);
    }

    public void setOptionTwoEnabled(boolean enabled) {
        prefsEditor.putBoolean(keyOptionTwo, enabled).apply();
    }

    public boolean isOptionThreeEnabled() {
        return prefs.getBoolean(keyOptionThree, false);
    }

    public void setOptionThreeEnabled(boolean enabled) {
        prefsEditor.putBoolean(keyOptionThree, enabled).apply();
    }

    public boolean isOptionFourEnabled() {
        return prefs.getBoolean(keyOptionFour, false);
    }

    public void setOptionFourEnabled(boolean enabled) {
        prefsEditor.putBoolean(keyOptionFour, enabled).apply();
    }

    public boolean isOptionFiveEnabled() {
        return prefs.getBoolean(keyOptionFive, false);
    }

    public void setOptionFiveEnabled(boolean enabled) {
        prefsEditor.putBoolean(keyOptionFive, enabled).apply();
    }

    public boolean isOptionSixEnabled() {
        return prefs.getBoolean(keyOptionSix, false);
    }

    public void setOptionSixEnabled(boolean enabled) {
        prefsEditor.putBoolean(keyOptionSix, enabled).apply();
    }

    public boolean isOptionSevenEnabled() {
        return prefs.getBoolean(keyOptionSeven, false);
    }

    public void setOptionSevenEnabled(boolean enabled) {
        prefsEditor.putBoolean(keyOptionSeven, enabled).apply();
    }

    /**
     * These flags are read from securePrefs, default to false, and have no setters in this class.
     */
    public boolean isFlagJEnabled() {
        return securePrefs.getBoolean(keyFlagJ, false);
    }

    public boolean isFlagMEnabled() {
        return securePrefs.getBoolean(keyFlagM, false);
    }

    public boolean isFlagQEnabled() {
        return securePrefs.getBoolean(keyFlagQ, false);
    }

    public boolean isFlagREnabled() {
        return securePrefs.getBoolean(keyFlagR, false);
    }

    public boolean isRangeExclusionEnabled() {
        return securePrefs.getBoolean(keyRangeExclusion, false);
    }

}
