/*
 * An immutable flag that tells Codec whether its base64 input is '='-padded; the no-argument
 * constructor means padded.
 */
package unnamed;

/** Whether Codec's base64 text carries '=' padding. */
public class CodecPadding {
    public final boolean padded;

    public CodecPadding() {
        this(true);
    }

    public CodecPadding(boolean padded) {
        this.padded = padded;
    }
}
