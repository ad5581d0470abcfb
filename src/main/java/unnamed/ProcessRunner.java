/*
 * Starts an external command in the app's files directory and watches it in the background until
 * it exits. startProcess builds the process with stderr merged into stdout and stores it in the
 * process field. It then launches a coroutine on the IO dispatcher and returns without waiting.
 * The coroutine reads the merged output to its end and then waits for the process to exit. A
 * failure to start is rethrown wrapped in a RuntimeException.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import java.io.File;
import java.util.List;

public final class ProcessRunner {

    public final String tag = StringDecoder.decode("", "");
    /**
     * Set by startProcess before the coroutine is launched, and read by the coroutine through the
     * outer instance. A second call replaces it.
     */
    public Process process;

    public final void startProcess(Context context, List<String> cmd) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(cmd, StringDecoder.decode("", ""));
        StringDecoder.decode("", "");
        cmd.toString();
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            // With stderr merged, a single input stream carries all output, so reading it alone is
            // enough.
            processBuilder.redirectErrorStream(true);
            // The working directory is the context's files directory, so relative paths in cmd
            // resolve there.
            File processPath = context.getFilesDir();
            Process start = processBuilder.directory(processPath)
                    .start();
            Intrinsics.checkNotNullExpressionValue(start, StringDecoder.decode("", ""));
            this.process = start;
            CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
            // Waits in the background until the started process exits
            final class ProcessWaiterCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
                int label;

                ProcessWaiterCoroutine(Continuation completion) {

                    // Arity 2 matches the receiver-plus-continuation form that launch invokes.
                    super(2, completion);
                }


                @Override // Function2


    public final Object invoke(Object object, Object object2) {
        // Each invoke builds a fresh instance bound to the given continuation and runs its body
        // with Unit as the incoming result.
        return ((ProcessWaiterCoroutine)create(object, (Continuation)object2)).invokeSuspend(Unit.INSTANCE);
    }


                public final Continuation create(Object value, Continuation completion) {
                    ProcessWaiterCoroutine processWaiterCoroutine = new ProcessWaiterCoroutine(completion);
                    return processWaiterCoroutine;
                }


                public final Object invokeSuspend(Object result) {
                    try {
                        IntrinsicsKt.getCOROUTINE_SUSPENDED();
                        // label starts at 0 and is never changed. Any state other than 0 means the
                        // body was resumed unexpectedly, which is an error.
                        if (this.label != 0)
                            throw new IllegalStateException(StringDecoder.decode("", ""));
                        // If the incoming result carries a failure, it is rethrown here before any
                        // work starts.
                        ResultKt.throwOnFailure(result);
                        // A short pause of 50 ms before the process is read.
                        Thread.sleep(50L);
                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                        Process process = ProcessRunner.this.process;
                        if (process == null)
                            StringDecoder.decode("", "");
                        // the merged output is read to its end, so the process never blocks on a full pipe
                        byte[] output = new byte[8192];
                        // The bytes read are discarded. Only reaching end of stream matters.
                        while (process.getInputStream().read(output) != -1) { }
                        // Blocks this IO thread until the process exits. The exit code is not
                        // used.
                        process.waitFor();
                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                        return Unit.INSTANCE;
                    } catch (Throwable thrown) {
                        throwUnchecked(thrown);
                        return null;
                    }
                }

                // Rethrows checked exceptions unchanged, as the overridden method declares none
                @SuppressWarnings("unchecked")
                private <E extends Throwable> void throwUnchecked(Throwable thrown) throws E {
                    throw (E) thrown;
                }
            }

            CoroutineScope coroutineScope = scope;
            CoroutineContext coroutineContext = EmptyCoroutineContext.INSTANCE;
            CoroutineStart coroutineStart = CoroutineStart.DEFAULT;
            // The completion is null here. launch calls invoke, which creates the instance that
            // actually runs, with a real continuation.
            Function2 function21 = new ProcessWaiterCoroutine(null);
            int n = 3;
            // launch returns at once, so startProcess finishes while the coroutine keeps running.
            BuildersKt.launch(coroutineScope, coroutineContext, coroutineStart, function21);
            String string = StringDecoder.decode("", "");
            Process process = this.process;
            if (process == null)
                string = StringDecoder.decode("", "");
            process.toString();
            return;
        } catch (Exception e) {
            String string = StringDecoder.decode("", "");
            Exception exception = e;
            exception.toString();
            // IOException from start and other exceptions reach the caller as unchecked
            // RuntimeException.
            throw new RuntimeException(exception);
        }

    }
}
