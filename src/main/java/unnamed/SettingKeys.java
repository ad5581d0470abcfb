/*
 * Collects the shared string constants for settings, labels and arguments. As interface fields
 * they are implicitly public, static and final. As compile-time constants their values are copied
 * into every class that uses them, so changing a value needs all of those classes recompiled.
 */
package unnamed;

/**
 * The setting keys, labels and argument keys that VpnSettings, the services and the adapters share.
 * Each holds its own name, so no two settings collide.
 */
public interface SettingKeys {

    /**
     * Each value spells out its own field name, so a key found in stored data maps straight back
     * to its constant; changing a value leaves entries saved under the old text out of reach of
     * this key.
     */
    String keyAdmin = "keyAdmin";
    String keyAllowBypass = "keyAllowBypass";
    String keyAllowNoCertCheck = "keyAllowNoCertCheck";
    String keyAuthToken = "keyAuthToken";
    String keyAutoStart = "keyAutoStart";
    String keyCacheA = "keyCacheA";
    String keyCacheB = "keyCacheB";
    String keyCacheC = "keyCacheC";
    String keyCertificate = "keyCertificate";
    String keyCipher = "keyCipher";
    String keyColorMode = "keyColorMode";
    String keyConfigLocked = "keyConfigLocked";
    String keyConfigPassword = "keyConfigPassword";
    String keyConnectTimeout = "keyConnectTimeout";
    String keyConnectionMode = "keyConnectionMode";
    String keyCredentials = "keyCredentials";
    /**
     * keyCustomDns, keyDnsEntries, keyDnsProfile and keyDnsServers are four separate entries, so
     * code that clears the DNS settings has to name each of them.
     */
    String keyCustomDns = "keyCustomDns";
    String keyDarkTheme = "keyDarkTheme";
    String keyDebug = "keyDebug";
    String keyDnsEntries = "keyDnsEntries";
    String keyDnsProfile = "keyDnsProfile";
    String keyDnsServers = "keyDnsServers";
    String keyDomain = "keyDomain";
    String keyEmailId = "keyEmailId";
    String keyEncryptedName = "keyEncryptedName";
    String keyEndpoint = "keyEndpoint";
    String keyExpiry = "keyExpiry";
    String keyExtraRoute = "keyExtraRoute";
    String keyFailInitError = "keyFailInitError";
    String keyFirstRun = "keyFirstRun";
    String keyGatewayAddress = "keyGatewayAddress";
    String keyHex = "keyHex";
    String keyHost = "keyHost";
    String keyHostname = "keyHostname";
    String keyIpAddress = "keyIpAddress";
    String keyIssuer = "keyIssuer";
    String keyKeepAlive = "keyKeepAlive";
    String keyLastError = "keyLastError";
    String keyLicense = "keyLicense";
    String keyLogText = "keyLogText";
    String keyLoggingEnabled = "keyLoggingEnabled";
    String keyM2 = "keyM2";
    String keyNotify = "keyNotify";
    String keyFlagJ = "keyFlagJ";
    String keyFlagM = "keyFlagM";
    String keyFlagQ = "keyFlagQ";
    String keyFlagR = "keyFlagR";
    String keyOptionFive = "keyOptionFive";
    String keyOptionFour = "keyOptionFour";
    String keyOptionOne = "keyOptionOne";
    String keyOptionSeven = "keyOptionSeven";
    String keyOptionSix = "keyOptionSix";
    String keyOptionThree = "keyOptionThree";
    String keyOptionTwo = "keyOptionTwo";
    String keyOptionalFeature = "keyOptionalFeature";
    String keyRangeExclusion = "keyRangeExclusion";
    String keyOwner = "keyOwner";
    String keyPath = "keyPath";
    String keyPayload = "keyPayload";
    String keyPort = "keyPort";
    String keyPreferredDevice = "keyPreferredDevice";
    String keyPreferredHostname = "keyPreferredHostname";
    String keyPreferredServer = "keyPreferredServer";
    String keyPreserveCase = "keyPreserveCase";
    String keyPriority = "keyPriority";
    String keyProfile = "keyProfile";
    String keyProfileName = "keyProfileName";
    String keyProxyHost = "keyProxyHost";
    String keyRecentServer = "keyRecentServer";
    String keyRefreshAndExpire = "keyRefreshAndExpire";
    String keyRemote = "keyRemote";
    String keyRemoteControl = "keyRemoteControl";
    String keyRemoteIndex = "keyRemoteIndex";
    String keyRetryCount = "keyRetryCount";
    String keyRetryOnTls = "keyRetryOnTls";
    String keyRoute = "keyRoute";
    String keyRouteInfo = "keyRouteInfo";
    String keyRouteInfoIndex = "keyRouteInfoIndex";
    String keySecondaryPort = "keySecondaryPort";
    String keySecondaryValue = "keySecondaryValue";
    String keySecret = "keySecret";
    String keySelectedApps = "keySelectedApps";
    String keySelectedIndex = "keySelectedIndex";
    String keyServerConfig = "keyServerConfig";
    String keyServerList = "keyServerList";
    String keyServerLocation = "keyServerLocation";
    String keyServerPrefix = "keyServerPrefix";
    String keySessionId = "keySessionId";
    String keyShowMenu = "keyShowMenu";
    String keySni = "keySni";
    String keySocket = "keySocket";
    String keyTitle = "keyTitle";
    String keyUpdatable = "keyUpdatable";
    String keyUseProxy = "keyUseProxy";
    String keyUsername = "keyUsername";
    String keyVerbose = "keyVerbose";
    String keyVerifyHost = "keyVerifyHost";
    /** ConfigSpinnerAdapter writes the chosen row under this name, ConfigAdapter reads it as keySelectedIndex. */
    String labelConfigIndex = keySelectedIndex;
    /**
     * Apart from the two aliases, one above and one below, every label has a value unlike any
     * setting key, so no label reads or overwrites a setting's entry.
     */
    String labelFilterKey = "labelFilterKey";
    String labelFilterOn = "labelFilterOn";
    String labelLeftTabKey = "labelLeftTabKey";
    String labelNetworkIndex = "labelNetworkIndex";
    /** ConfigSpinnerAdapter saves the network list under this name, ConfigAdapter reads it as keyServerList. */
    String labelNetworks = keyServerList;
    String labelP0 = "labelP0";
    String labelR0 = "labelR0";
    String labelReorder = "labelReorder";
    String labelT0 = "labelT0";
    /**
     * None of the three argument keys shares a value with a setting key or a label, so an argument
     * never collides with a stored entry of the same name.
     */
    String maskedArgKey = "maskedArgKey";
    String middleArgKey = "middleArgKey";
    String secondMaskedArgKey = "secondMaskedArgKey";

    /** Route choices read by index {@link #keyRouteInfoIndex}; "" takes the mode from the server name. */
    String[] routeInfoOptions = {""};

    /** Remote choices read by index {@link #keyRemoteIndex}; "" takes the typed remote. */
    String[] remoteOptions = {""};
}
