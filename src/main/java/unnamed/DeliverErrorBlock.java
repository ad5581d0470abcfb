/*
 * Coroutine block that, when run, calls the owner's listener onFailure with a fixed decoded
 * message. create copies the owner into a fresh block, and invoke runs that copy's invokeSuspend
 * at once with Unit. The label field guards a body with a single state: a nonzero label throws,
 * and a failed Result passed in is rethrown before the listener is reached.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Reports a failed fetch to the listener with a fixed message.
 */
public final class DeliverErrorBlock extends SuspendLambda implements Function2<Object, Object, Object> {

    public int label;

    public DeliverErrorBlock(EndpointFetcher owner, Continuation continuation) {
        super(2, continuation);
        this.owner      = owner;
    }

    public final EndpointFetcher owner;


    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeliverErrorBlock(this.owner, continuation);
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return invoke((CoroutineScope) value, (Continuation) continuation);
    }

    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        // The body runs on a new block built by create, so this instance's label is never changed.
        return ((DeliverErrorBlock) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The suspended marker is fetched but not compared, since the body never suspends.
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(result);
        EndpointFetcher.getListener(this.owner).onFailure(StringDecoder.decode("", ""));
        return Unit.INSTANCE;
    }
}
