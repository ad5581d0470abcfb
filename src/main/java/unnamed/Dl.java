/*
 * Callers passing any key receive back the very String they passed as text.
 */
package unnamed;

/** Stands where the product hid its strings: gives its first argument as it stands. */
public final class Dl {

    public static String a(String text, String key) {
        return text;
    }
}
