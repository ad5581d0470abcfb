/*
 * Derives a password-based secret key from a random salt kept in SharedPreferences, and manages
 * the prefixed preference names stored alongside it. The constructor calls initialize, which loads
 * the salt. On reset, or if no salt is found, it first deletes every entry under keyPrefix, then
 * stores and reloads a fresh salt before building secretKey and iv. Entry names are formatted from
 * keyPrefix plus a key and type, so removal must use the same formats as storage.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoPrefs {
    public static final String defaultPrefix = StringDecoder.decode("", "");
    public IvParameterSpec iv;
    public SecretKey secretKey;
    public String keyAlgorithm;
    public final SharedPreferences prefs;
    public String keyPrefix = StringDecoder.decode("", "");
    public byte[] salt;

    public CryptoPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
        initialize(false);
    }

    /**
     * Writes 16 fresh random bytes as NO_WRAP Base64; apply updates the in-memory map at once, so
     * the loadSalt call that follows in initialize already sees the new value.
     */
    public final void storeSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), Base64.encodeToString(salt, Base64.NO_WRAP));
        editor.apply();
    }

    /**
     * Returns null when the entry is absent or decoding throws; initialize treats null as a signal
     * to generate a new salt.
     */
    public final byte[] loadSalt() {
        byte[] salt = null;

        try {
            String saltString = prefs.getString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
            if (saltString != null) {
                salt = Base64.decode(saltString, Base64.DEFAULT);
            }
        } catch (Exception e) {
        }

        return salt;
    }

    /**
     * A null key selects the prefix-only format, which removeKeysWithPrefix uses to match every
     * entry under keyPrefix.
     */
    public final String prefixedKey(String key){
        if(null == key){
            return String.format(StringDecoder.decode("", ""), keyPrefix);
        }else {
            return String.format(StringDecoder.decode("", ""), keyPrefix, key);
        }
    }

    public final String buildKey(String key, String type) {
        return String.format(StringDecoder.decode("", ""), keyPrefix, key, type);
    }

    /**
     * Only the success path returns early; if the salt is still null or key derivation throws,
     * control falls through and both secretKey and keyPrefix end up null.
     */
    public void initialize(boolean reset) {
        keyAlgorithm = StringDecoder.decode("", "");
        byte[] ivBytes = {};
        String password = StringDecoder.decode("", "");

        this.salt = null;
        if (!reset) {
            this.salt = loadSalt();
        }

        if (reset || (salt == null)) {
            removeKeysWithPrefix(null);
            storeSalt();
            this.salt = loadSalt();
        }

        if (salt != null) {
            // 16 << 3 gives 128, so the derived key is 16 bytes.
            int keyLengthInBits = 16 << 3;
            int iterations = 16;
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance(StringDecoder.decode("", ""));
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLengthInBits);
                SecretKey tmp = factory.generateSecret(spec);
                byte[] encodedKey = tmp.getEncoded();

                secretKey = new SecretKeySpec(encodedKey, keyAlgorithm);
                iv = new IvParameterSpec(ivBytes);
                return; // success!
            } catch (Exception e) {
                StringDecoder.decode("", "");
            }
        }
        secretKey = null;
        keyPrefix = null;
    }

    /**
     * Each matching entry is queued on one editor and applied together.
     */
    public void removeKeysWithPrefix(String type) {
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> keys = prefs.getAll().keySet();
        String prefix = prefixedKey(type);

        for (String key : keys) {

            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Uses buildKey so the removed name matches the one produced when the entry was stored.
     */
    public void removeKey(String key, String type) {
        SharedPreferences.Editor editor = prefs.edit();
        String fullKey = buildKey(key, type);
        editor.remove(fullKey);
        editor.apply();
    }
}
