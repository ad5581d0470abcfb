/*
 * Both methods return their first argument unchanged, so encode followed by decode gives back the
 * same text whatever key is passed.
 */
package unnamed;

/** Stands where the product hid its strings: every call site holds "", and each call gives its first argument as it stands. */
public final class StringDecoder {

    public static String decode(String text, String key) {
        return text;
    }

    public static String encode(String text, String key) {
        return text;
    }
}
