/*
 * Decodes base64 text to a UTF-8 string; whether '=' padding is expected comes from the
 * CodecPadding that is set, which is padded by default.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 decoding of stored configs. */
public class Codec {
    private CodecPadding padding = new CodecPadding();

    public void setPadding(CodecPadding padding) {
        this.padding = padding;
    }

    /** Decodes the text. */
    public String transform(String text, int rounds) {
        int flags = Base64.NO_WRAP | (padding.padded ? 0 : Base64.NO_PADDING);
        return new String(Base64.decode(text, flags), StandardCharsets.UTF_8);
    }
}
