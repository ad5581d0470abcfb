/*
 * Coroutine block that hands the fetched text to the owner's listener: onSuccess when the text
 * starts with a fixed decoded prefix, onFailure with the same text otherwise. create builds a
 * fresh block carrying the text and owner, and invoke runs its invokeSuspend at once with Unit. A
 * nonzero label throws, and a failed Result passed in is rethrown before either listener call.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Hands the fetched text to the listener: {@code onSuccess} when it passes
 * the check, {@code onFailure} otherwise.
 */
public final class DeliverResultBlock extends SuspendLambda implements Function2<Object, Object, Object> {

    public int label;

    public DeliverResultBlock(String text, EndpointFetcher owner, Continuation continuation) {
        super(2, continuation);
        this.text         = text;
        this.owner      = owner;
    }

    public final String text;
    public final EndpointFetcher owner;


    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeliverResultBlock(this.text, this.owner, continuation);
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return invoke((CoroutineScope) value, (Continuation) continuation);
    }

    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((DeliverResultBlock) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(result);
        // Passing false makes the prefix test case-sensitive, so a prefix differing only in case
        // goes to onFailure.
        if (StringsKt.startsWith(text, StringDecoder.decode("", ""), false)) {
            EndpointFetcher.getListener(this.owner).onSuccess(this.text);
        } else {
            EndpointFetcher.getListener(this.owner).onFailure(this.text);
        }
        return Unit.INSTANCE;
    }
}
