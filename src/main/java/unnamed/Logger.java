/*
 * Returns its first argument unchanged; the second argument plays no part in the result.
 */
package unnamed;

/** Stands where the product hid its strings: gives its first argument as it stands. */
public final class Logger {

    public static String decode(String text, String key) {
        return text;
    }
}
