/*
 * Gathers static helpers that read text from streams, content URIs, internal files, assets and raw
 * resources, write and rename files, use the clipboard, and turn stored config text back into
 * plain text through a chain of key-based steps. The two static fields are shared by every method:
 * settings supplies the keys the decode helpers read, and only the constructor assigns it, so an
 * instance must be built before any call that reads settings. readAssetText and readInternalFile
 * both go through readStreamLimited with no limit. readFileOrAsset hands its text to
 * decryptConfig, which runs decodeFifthKey, Base64Utils.combineWithKey and decodeWithKey in that
 * order.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Static helpers for files, assets, the clipboard and decoding with stored keys.
 */
public class AppFileUtils {

    // ── State ─────────────────────────────────────────────────────────────────

    public static Context appContext;
    /**
     * Source of every key used by the decode helpers; it is null until the constructor runs, so
     * helpers that read it without a catch throw a NullPointerException before then.
     */
    public static VpnSettings settings;

    /**
     * Caches the application context rather than the one passed in, then loads settings through
     * getContext, which now returns that cached context.
     */
    public AppFileUtils(Context context) {
        this.appContext = context.getApplicationContext();
        settings = VpnSettings.getInstance(getContext());
    }

    /**
     * Thrown by readStreamLimited; the message is formatted from a string resource with the source
     * name and the limit.
     */
    public static class LimitExceededException extends IOException {
        public LimitExceededException(String filePath, long limit) {
            super(String.format(PrideVexApplication.getStringResource(R.string.readLimitExceeded), filePath, limit));
        }
    }

    /**
     * Reads the whole stream as text. When {@code maxBytes} is positive, fails once
     * more than that many characters were read. The stream is always closed.
     */
    public static String readStreamLimited(InputStream inputStream, long maxBytes, String sourceName) throws IOException {
        // The limit counts characters, not bytes, and is checked after each append, so a read can
        // overshoot before failing: with a limit of 5000, the first 4096 characters pass and the
        // second chunk brings 8192 and throws.
        char[] buffer = new char[4096];
        try {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                int charsRead = reader.read(buffer, 0, 4096);
                // A return of -1 marks the end of the stream; a zero is also treated as the end.
                if (charsRead <= 0) {
                    return builder.toString();
                }
                builder.append(buffer, 0, charsRead);

                // A zero or negative limit disables the check, which is how readAssetText and
                // readInternalFile call it.
                if (maxBytes > 0 && builder.length() > maxBytes) {
                    throw new LimitExceededException(sourceName, maxBytes);
                }
            }
        } finally {
            // Closing in finally also covers the limit exception and any read error.
            inputStream.close();
        }
    }

    /**
     * Reads line by line and ends every line with a newline, so a last line without one gains it;
     * an IOException is printed and the text read so far is returned.
     */
    public static String readUriText(Context context, Uri uri) {
        StringBuilder builder = new StringBuilder();

        BufferedReader reader = null;
        try {
            try {
                reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return builder.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false for a null path, otherwise whatever File.renameTo reports.
     */
    public static boolean renameFile(String from, String to) {
        if (from == null || to == null)
            return false;
        return new File(from).renameTo(new File(to));
    }

    /**
     * Decodes a stored config. Returns an empty string when the input is empty,
     * the stored credentials are empty, or decoding fails.
     */
    public static String decryptConfig(String config) {
        // Any exception from the three steps, such as a null config or a key that is not a number,
        // yields "" through the catch below.
        try {
            if (config.isEmpty() || settings.isCredentialsEmpty()) return "";

            String step1 = decodeFifthKey(config);
            String masked = Base64Utils.combineWithKey(step1, getKey());
            return decodeWithKey(masked);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Turns each pair of characters into one byte from their positions in KeyConstants.alphabet,
     * high times 16 plus low, keeping the low 8 bits; positions 3 and 10 give 58. An odd final
     * character is ignored because the length is halved with integer division, and the bytes
     * become a String in the platform default charset.
     */
    public static String hexToBytes(String hex) {
        String alphabet = KeyConstants.alphabet;

        int length  = hex.length()/2;
        char[] c     = hex.toCharArray();
        byte[] bytes = new byte[length];

        for (int i = 0; i < length; i++) {
            int high = alphabet.indexOf( c[2*i] );
            int low = alphabet.indexOf(c[2*i+1]);
            int byteValue = ((high*16) + low) & 0xFF;
            bytes[i] = (byte)byteValue;
        }

        return new String(bytes);
    }

    /**
     * Keys PrefCrypto.transformQ with the title prefix from getStoredKey; on any exception a fixed
     * decoded string is returned instead. Only empty input short-circuits; null reaches isEmpty
     * and throws.
     */
    public static String decryptKeyed(String pref) {
        if (pref.isEmpty()) return "";

        String storedKey = getStoredKey();
        try
        {
            return PrefCrypto.transformQ(storedKey, pref);
        }
        catch (Exception e)
        {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name; the bytes use the platform default
     * charset and the stream is closed even if the write fails.
     */
    public static void writeFile(Context context, String filename, String contents) throws IOException {
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            fos.write(contents.getBytes());
        } finally {
            fos.close();
        }
    }

    /**
     * Copies a bundled asset into the app's files directory. Returns null on any exception.
     */
    public static File copyAssetToFile(Context context) {
        // Both the asset name and the target name come from StringDecoder; the copy runs in 1 KB
        // chunks and any exception gives null.
        try {
            File f = new File(context.getFilesDir(), StringDecoder.decode("", ""));
            InputStream is = context.getAssets().open(StringDecoder.decode("", ""));
            OutputStream os = new FileOutputStream(f);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf, 0, buf.length)) > 0) {
                os.write(buf, 0, len);
            }
            os.flush();
            os.close();
            is.close();
            return f;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each of the five numbered helpers returns "" for null or empty input and otherwise passes
     * the value to one PrefCrypto routine keyed by a different settings getter; within these files
     * only decodeFifthKey is called, by decryptConfig.
     */
    public static String decodeFirstKey(String value) {
        if (value == null || value.isEmpty()) return "";
        return PrefCrypto.encryptSalted(settings.getSecondaryValue(), value);
    }

    public static String decodeSecondKey(String value) {
        if (value == null || value.isEmpty()) return "";
        return PrefCrypto.decryptWithKey(settings.getDecryptedM2(), value);
    }

    public static String decodeThirdKey(String value) {
        if (value == null || value.isEmpty()) return "";
        return PrefCrypto.encodeWithKey(settings.getGatewayAddress(), value);
    }

    public static String decodeFourthKey(String value) {
        if (value == null || value.isEmpty()) return "";
        return PrefCrypto.encryptAp(settings.getFullStatus(), value);
    }

    public static String decodeFifthKey(String value) {
        if (value == null || value.isEmpty()) return "";
        return PrefCrypto.encryptPbe(settings.getLicense(), value);
    }

    /**
     * Runs the codec twice over the input, using the stored key as a number.
     */
    public static String decodeWithKey(String key) {
        // getKey must parse as an int, or NumberFormatException is thrown, which decryptConfig
        // turns into "". The same codec and number run twice, the second pass over the first one's
        // output.
        Codec b64 = new Codec();
        b64.setPadding(new CodecPadding());
        int n = Integer.parseInt(getKey());
        String decoded = b64.transform(key, n);
        return b64.transform(decoded, n);
    }

    /**
     * Any failure, including a missing ClipboardManager, is logged and reported as false; the clip
     * label comes from StringDecoder.
     */
    public static boolean copyTextToClipboard(Context ctx, String content) {
        try {
            ClipboardManager clipboard = ctx.getSystemService(ClipboardManager.class);
            ClipData clip = ClipData.newPlainText(StringDecoder.decode("", ""), content);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            AppLog.log(e.getMessage());
            return false;
        }
    }

    /**
     * The title prefix setting serves as the key for decryptKeyed and decryptKeyedAlt; any
     * exception, such as settings still being null, gives "".
     */
    public static String getStoredKey() {
        try
        {
            return settings.getTitlePrefix();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * The last-error setting serves as the number parsed by decodeWithKey and the key combined in
     * decryptConfig; updateKeyFromStore compares against it.
     */
    public static String getKey() {
        return settings.getLastError();
    }

    /**
     * Writes only when the pulled value differs from getTitlePrefix, and writes it through
     * setCertificate; every exception, including a null pull, is dropped.
     */
    public static void updateSecretFromStore(Context ctx) {
        try {
            String pull = PrefCrypto.getPrefX(ctx);
            if (!pull.equals(settings.getTitlePrefix())) {
                settings.setCertificate(pull);
            }
        } catch (Exception e) { /* swallow */ }
    }


    /**
     * Compares the pulled value with getLastError and writes it through setHostname when they
     * differ; exceptions are dropped.
     */
    public static void updateKeyFromStore(Context ctx) {
        try {
            String pull = PrefCrypto.getPrefAlt(ctx);
            if (!pull.equals(settings.getLastError())) {
                settings.setHostname(pull);
            }
        } catch (Exception e) { /* swallow */ }
    }

    /**
     * Each of the four lettered helpers returns "" for null or empty input and otherwise hands it
     * to one PrefCrypto routine without any key from settings.
     */
    public static String encodeKeyA(String input) {
        if (input == null || input.isEmpty()) return "";
        return PrefCrypto.decryptX(input);
    }

    public static String encodeKeyB(String input) {
        if (input == null || input.isEmpty()) return "";
        return PrefCrypto.decryptSalted(input);
    }

    /**
     * Gives null for a null path, and File.getParent also gives null when the path has no parent
     * part, as with "a.txt".
     */
    public static String getParentPath(String path) {
        if (path != null) return new File(path).getParent();
        return null;
    }

    public static String encodeKeyC(String input) {
        if (input == null || input.isEmpty()) return "";
        return PrefCrypto.encryptX(input);
    }

    public static String encodeKeyD(String input) {
        if (input == null || input.isEmpty()) return "";
        return PrefCrypto.encryptBase(input);
    }

    /**
     * Shifts each upper- and lower-case letter five places, wrapping within the
     * alphabet; non-letters are copied unchanged.
     */
    public static String rotateLetters(String txt) {
        // Adding (pos + 5) % 26 - pos moves a letter five places with wrap: 'X' at 23 becomes 28 %
        // 26 = 2, 'C', and 'z' becomes 'e'. A letter that is neither upper- nor lower-case is not
        // appended.
        StringBuilder sb = new StringBuilder();
        char c[]=txt.toCharArray();
        for(int i=0;i<c.length;i++){
            if(Character.isLetter(c[i])){
                if(Character.isUpperCase(c[i])){
                    c[i]+= (c[i] - 'A' + 5) % 26 - (c[i] - 'A');
                    sb.append((char)c[i]);
                }else if (Character.isLowerCase(c[i])){
                    c[i]+= (c[i] - 'a' + 5) % 26 - (c[i] - 'a');
                    sb.append((char)c[i]);}
            }else{
                sb.append((char)c[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Same as decryptKeyed, but through PrefCrypto.transformO.
     */
    public static String decryptKeyedAlt(String token) {
        if (token.isEmpty()) return "";

        String storedKey = getStoredKey();
        try
        {
            return PrefCrypto.transformO(storedKey, token);
        }
        catch (Exception e)
        {
            return StringDecoder.decode("", "");
        }
    }

    /** Appends the same fixed piece once for every character of the input. */
    public static String repeatPerChar(String str) {
        // The result's length is the input length times the piece's length; empty input gives "",
        // and null input throws.
        StringBuilder v = new StringBuilder();
        for(int n = 0 ; n < str.length() ; n++) v.append(StringDecoder.decode("", ""));
        return v.toString();
    }

    /** A stored text with no surrounding space; null gives "". */
    public static String sanitize(String text) {
        // trim removes only characters up to U+0020, not other Unicode spaces.
        return text == null ? "" : text.trim();
    }

    /** As sanitize, with each run of white space one space. */
    public static String normalize(String text) {
        // For example "  a \t\n b " becomes "a b"; \s matches ASCII white space only.
        return sanitize(text).replaceAll("\\s+", " ");
    }

    /** The text with no white space at all. */
    public static String compact(String text) {
        return sanitize(text).replaceAll("\\s", "");
    }

    /** The text with its escaped line breaks ("\\n") made real. */
    public static String expand(String text) {
        // Unlike sanitize, there is no null check, so null input throws NullPointerException.
        return text.replace("\\n", "\n");
    }

    // ── Misc helpers ──────────────────────────────────────────────────────────

    /**
     * Returns the cached application context, or the application instance when none is cached.
     */
    public static Context getContext() {
        // The constructor reads settings through this, so it gets the cached context it has just
        // stored.
        return appContext == null ? PrideVexApplication.getInstance() : appContext;
    }

    /**
     * Splits the input on a separator and returns one random part, trimmed.
     * Input without the separator is only trimmed; null or empty input is returned as is.
     */
    public static String pickRandomLine(String content) {
        // The separator comes from StringDecoder and split treats it as a regular expression;
        // trailing empty parts are dropped, so text made only of separators splits to nothing and
        // is returned trimmed instead. A new Random is made on each call.
        if (content == null || content.isEmpty()) {
            return content;
        }
        if (!content.contains(StringDecoder.decode("", ""))) {
            return content.trim();
        }

        String[] lines = content.split(StringDecoder.decode("", ""));
        if (lines.length == 0) {
            return content.trim();
        }

        int randomIndex = new java.util.Random().nextInt(lines.length);
        return lines[randomIndex].trim();
    }

    /**
     * No size limit applies, since the limit passed is 0.
     */
    public static String readAssetText(Context ctx, String name) throws IOException {
        InputStream inputStream = ctx.getResources().getAssets().open(name);
        return readStreamLimited(inputStream, 0, name);
    }

    /**
     * Only the first clip item is used, coerced to text; null comes back when there is no
     * clipboard service, no clip, or no text.
     */
    public static String readClipboard(Context ctx) {
        ClipboardManager manager = ctx.getSystemService(ClipboardManager.class);
        if (manager != null && manager.hasPrimaryClip()) {
            ClipData clipData = manager.getPrimaryClip();
            CharSequence text = clipData.getItemAt(0).coerceToText(ctx);
            if (text != null) return text.toString();
        }
        return null;
    }

    /**
     * openFileInput throws FileNotFoundException when the file is missing; no size limit applies.
     */
    public static String readInternalFile(Context ctx, String fileName) throws IOException {
        InputStream inputStream = ctx.openFileInput(fileName);
        return readStreamLimited(inputStream, 0, fileName);
    }

    /**
     * Reads the named file from the files directory, or the asset of the same name
     * when no such file exists, and decodes it with {@link #decryptConfig}.
     * Shows a toast and returns null on failure.
     */
    public static String readFileOrAsset(Context ctx, String name) {
        // A file in the files directory takes precedence over the asset of the same name, so one
        // written by copyAssetToFile or writeFile is read instead of the bundled copy.
        try {
            File internalFile = new File(ctx.getFilesDir(), name);
            StringBuilder content = new StringBuilder();

            BufferedReader reader;
            char[] buffer = new char[1024];
            if (internalFile.exists()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(internalFile)));
            } else {
                reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open(name)));
            }
            while (true) {
                int charsRead = reader.read(buffer, 0, 1024);
                if (charsRead <= 0) break;
                String data = new String(buffer, 0, charsRead);
                content.append(data);
            }
            reader.close();
            String encryptedConfig = content.toString();
            // decryptConfig returns "" instead of throwing, so text that cannot be decoded yields
            // "" rather than null and no toast.
            String strConfig = decryptConfig(encryptedConfig);
            return strConfig;
        } catch(Exception e) {
            // Only exceptions from opening or reading reach here; they show a toast of a fixed
            // prefix and the message.
            Toast.makeText(ctx, StringDecoder.decode("", "") + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    public static String readRawResource(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        // The charset and delimiter come from StringDecoder; tokens are joined with nothing
        // between them, so the delimiter text is dropped from the result.
        java.util.Scanner scanner = new java.util.Scanner(inputStream, StringDecoder.decode("", "")).useDelimiter(StringDecoder.decode("", ""));
        StringBuilder sb = new StringBuilder();
        while (scanner.hasNext()) sb.append(scanner.next());
        scanner.close();
        return sb.toString();
    }
}
