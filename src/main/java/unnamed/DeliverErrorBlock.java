package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reports a failed fetch to the listener with a fixed message.
 */
public final class DeliverErrorBlock extends SuspendLambda implements Function2<Object, Object, Object> {

    public int label;

    public DeliverErrorBlock(J3 owner, Continuation continuation) {
        super(2, continuation);
        this.owner      = owner;
    }

    public final J3 owner;


    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeliverErrorBlock(this.owner, continuation);
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return invoke((CoroutineScope) value, (Continuation) continuation);
    }

    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((DeliverErrorBlock) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(result);
        J3.getListener(this.owner).onSuccess(StringDecoder.decode("", ""));
        return Unit.INSTANCE;
    }
}
