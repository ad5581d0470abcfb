package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 decoding of stored configs. */
public class Codec {
    private CodecPadding padding = new CodecPadding();

    public void setPadding(CodecPadding padding) {
        this.padding = padding;
    }

    /** Decodes the text; a negative count of rounds is refused. */
    public String transform(String text, int rounds) {
        if (rounds < 0) throw new IllegalArgumentException("rounds < 0");
        int flags = Base64.NO_WRAP | (padding.padded ? 0 : Base64.NO_PADDING);
        return new String(Base64.decode(text, flags), StandardCharsets.UTF_8);
    }
}
