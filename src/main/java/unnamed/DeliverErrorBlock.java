package unnamed;

/**
 * Reports a failed fetch to the listener with a fixed message.
 */
public final class DeliverErrorBlock extends Zl implements ta {

    public int label;

    public DeliverErrorBlock(J3 owner, Y5 continuation) {
        super(2, continuation);
        this.owner      = owner;
    }

    public final J3 owner;


    @Override
    public final Y5 a(Object value, Y5 continuation) {
        return new DeliverErrorBlock(this.owner, continuation);
    }

    @Override
    public Object j(Object value, Object continuation) {
        return invoke((l6) value, (Y5) continuation);
    }

    public final Object invoke(l6 coroutineScope, Y5 continuation) {
        return ((DeliverErrorBlock) this.a(coroutineScope, continuation)).h(ho.a);
    }

    @Override
    public final Object h(Object result) {
        Hb.c();
        if (label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        Dj.b(result);
        J3.getListener(this.owner).onSuccess(StringDecoder.decode("", ""));
        return ho.a;
    }
}
