package unnamed;

/**
 * Hands the fetched text to the listener: {@code onSuccess} when it passes
 * the check, {@code onFailure} otherwise.
 */
public final class DeliverResultBlock extends Zl implements ta {

    public int label;

    public DeliverResultBlock(String text, J3 owner, Y5 continuation) {
        super(2, continuation);
        this.text         = text;
        this.owner      = owner;
    }

    public final String text;
    public final J3 owner;


    @Override
    public final Y5 a(Object value, Y5 continuation) {
        return new DeliverResultBlock(this.text, this.owner, continuation);
    }

    @Override
    public Object j(Object value, Object continuation) {
        return invoke((l6) value, (Y5) continuation);
    }

    public final Object invoke(l6 coroutineScope, Y5 continuation) {
        return ((DeliverResultBlock) this.a(coroutineScope, continuation)).h(ho.a);
    }

    @Override
    public final Object h(Object result) {
        Hb.c();
        if (label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        Dj.b(result);
        if (Nl.B(text, StringDecoder.decode("", ""), false, 2, null)) {
            J3.getListener(this.owner).onSuccess(this.text);
        } else {
            J3.getListener(this.owner).onFailure(this.text);
        }
        return ho.a;
    }
}
