/*
 * XORs each character with the key, repeated along the text, so a second call with the same key
 * restores the text; index 5 with a 3-character key uses key character 2.
 */
package unnamed;

public final class Base64Utils {

    /** Each character of the text XOR the key's character at its place, the key repeating; an empty key leaves the text. */
    public static String combineWithKey(String text, String key) {
        if (key == null || key.isEmpty()) return text;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) out.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        return out.toString();
    }
}
