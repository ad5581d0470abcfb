/*
 * Prepares fetch URLs by trimming them and, for endpoints, by adding an http scheme when none is
 * given. It also holds the hex digit alphabet and a decrypt that hands back its text unchanged.
 */
package unnamed;

/** How the app prepares its fetch URLs, and the alphabet of its hex keys. */
public final class KeyConstants {

    /** The digits of the hex keys that AppFileUtils.hexToBytes reads. */
    public static final String alphabet = "0123456789ABCDEF";

    /** The URL that ConfigFetcher asks: trimmed of space. */
    public static String process(String url) {
        return url == null ? "" : url.trim();
    }

    /** The URL that EndpointFetcher asks: as process, with a scheme added where the endpoint has none. */
    public static String normalize(String endpoint) {
        String url = process(endpoint);
        return url.isEmpty() || url.contains("://") ? url : "http://" + url;
    }

    /** The stored value of a hidden default: given as it stands, as every hidden string is here. */
    public static String decrypt(String text, String key) {
        return text;
    }
}
