/*
 * Downloads the text at one endpoint on a background coroutine and hands the outcome to blocks
 * that run on the main dispatcher. The constructor builds a private scope on the IO dispatcher
 * with its own Job, and an OkHttpClient that may go through a local SOCKS proxy. startLoading
 * launches FetchCoroutine in that scope; the coroutine normalizes the endpoint through
 * KeyConstants, runs the blocking fetchText, then switches to the main dispatcher. cancel()
 * cancels the scope's Job, so nothing launched later in that scope runs either. HTTP failures and
 * I/O errors come back from fetchText as decoded strings rather than as exceptions.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

/**
 * Fetches text over HTTP on a coroutine and hands the result to a {@link Listener}.
 *
 * When {@code useProxy} is set, {@code strLib} selects one of two local SOCKS
 * proxies; any other value makes the requests go direct.
 */
public final class EndpointFetcher {

    /** Callback for fetch completion. */
    public interface Listener {
        void onSuccess(String body);
        void onFailure(String reason);
    }

    /**
     * The raw endpoint as given; it is normalized only when the coroutine runs, not at
     * construction.
     */
    public final String endpoint;
    /**
     * Owns every coroutine this fetcher launches; cancelling its Job is how cancel() stops them.
     */
    public final CoroutineScope scope;
    /**
     * Built once per fetcher with fixed settings, so a different proxy needs a new
     * EndpointFetcher.
     */
    public final OkHttpClient client;
    public final Listener listener;

    public EndpointFetcher(
            String endpoint,
            String strLib,
            boolean useProxy,
            Listener listener) {

        this.endpoint = endpoint;
        this.listener = listener;
        // The HTTP calls block, so the coroutines run on the IO dispatcher rather than the main
        // one.
        final CoroutineDispatcher dispatcher = Dispatchers.getIO();
        Proxy proxy = null;
        // A new Job with no parent ties all launched work to this instance, so cancelling it
        // affects no other fetcher.
        this.scope    = CoroutineScopeKt.CoroutineScope(dispatcher.plus(JobKt.Job((Job) null)));

        // strLib is compared with two decoded names: the first selects a SOCKS proxy on port 10808
        // and the second one on port 1080. An unmatched value, or useProxy false, leaves proxy
        // null, and the client then connects without one.
        if (useProxy) {
            if (Objects.equals(strLib, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Objects.equals(strLib, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A proxy is set only when one was chosen, so otherwise OkHttp's default proxy selection
        // applies.
        if (proxy != null) builder.proxy(proxy);

        // Connect, read and write each get 60 seconds; OkHttp may retry after certain connection
        // failures, and it follows redirects.
        this.client = builder
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .build();
    }

    // ── Public actions ────────────────────────────────────────────────────────

    public void startLoading() {
        // Each call launches a new FetchCoroutine, so two calls run two fetches and deliver twice;
        // after cancel() the new coroutine is cancelled at once.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchCoroutine(null));
    }

    public void cancel() {
        // Cancels the scope's Job with a decoded message as the CancellationException text. A
        // fetch already blocked in execute() is not interrupted by this; the cancellation is seen
        // when the coroutine next calls withContext.
        CoroutineScopeKt.cancel(scope, StringDecoder.decode("", ""), null);
    }

    // ── Fetch logic ──────────────────────────────────────────────────────────

    public final String fetchText(String url) {
        // Blocks the calling thread, which is an IO dispatcher thread when this is reached through
        // FetchCoroutine.
        try {
            // Three headers are added; the first one's value comes from requestHeaderValue(), and
            // all other names and values come from StringDecoder.
            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader(StringDecoder.decode("", ""),  requestHeaderValue())
                    .addHeader(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""))
                    .addHeader(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""))
                    .build();

            // execute() blocks until the response headers arrive, or it throws on a timeout or I/O
            // failure.
            final Response response = client.newCall(request).execute();
            String text;
            try {
                // A non-2xx status does not throw; it returns a decoded string as the text.
                if (!response.isSuccessful()) {
                    text = StringDecoder.decode("", "");
                } else {
                    final ResponseBody body = response.body();
                    text = null;
                    if (body != null) {
                        // string() reads the whole body, and closeFinally closes the body on both
                        // paths; when reading fails, a failure to close is added to the original
                        // error as a suppressed exception.
                        try {
                            text = body.string();
                        } catch (Throwable bodyError) {
                            CloseableKt.closeFinally(body, bodyError);
                            throw bodyError;
                        }
                        CloseableKt.closeFinally(body, null);
                    }
                    // A response with no body gives a decoded default, so this path never returns
                    // null.
                    if (text == null) {
                        text = StringDecoder.decode("", "");
                    }
                }
            } catch (Throwable error) {
                // The response is closed even when reading fails, and the error is then rethrown
                // to the outer catch.
                CloseableKt.closeFinally(response, error);
                throw error;
            }
            CloseableKt.closeFinally(response, null);
            return text;
        } catch (Exception e) {
            // Every Exception is caught: an IOException, such as a network failure or timeout, and
            // any other exception each map to a decoded string, so no Exception leaves fetchText;
            // an Error still propagates.
            if (e instanceof IOException) {
                return StringDecoder.decode("", "");
            }
            return StringDecoder.decode("", "");
        }
    }

    /**
     * The value for the first request header, decoded again on every call.
     */
    public final String requestHeaderValue() {
        return StringDecoder.decode(
                "",
                ""
        );
    }

    // ── Coroutines ───────────────────────────────────────────────────────────

    private final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
        /**
         * The resume point of the state machine: 0 before the fetch, 1 after the result delivery,
         * and 2 after the error delivery.
         */
        int label;

        FetchCoroutine(Continuation continuation) {
            super(2, continuation);
        }

        @Override
        public final Continuation create(Object value, Continuation continuation) {
            return new FetchCoroutine(continuation);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            // The marker that withContext returns when it suspends; returning it releases the
            // thread until the main dispatcher resumes this object.
            Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            switch (label) {
                case 0:
                    // On first entry, any failure carried into the coroutine is rethrown before
                    // any work is done.
                    ResultKt.throwOnFailure(result);
                    try {
                        // The endpoint is normalized on each run, so the stored field stays raw;
                        // the fetch that follows blocks this IO thread.
                        final String url = KeyConstants.normalize(EndpointFetcher.getEndpoint(EndpointFetcher.this));
                        final String body = EndpointFetcher.fetch(EndpointFetcher.this, url);

                        final CoroutineDispatcher deliveryDispatcher = Dispatchers.getMain();
                        // label is set before withContext so that, on resumption, invokeSuspend
                        // goes to case 1 with withContext's outcome in result.
                        final DeliverResultBlock deliverBlock = new DeliverResultBlock(body, EndpointFetcher.this, null);
                        this.label = 1;
                        // If withContext completes without suspending, control falls through to
                        // break, and the coroutine ends without entering case 1.
                        if (BuildersKt.withContext(deliveryDispatcher, deliverBlock, this) == suspended) {
                            return suspended;
                        }
                    } catch (CancellationException e) {
                        AppLog.log(StringDecoder.decode("", ""));
                    } catch (Exception e) {
                        AppLog.log(StringDecoder.decode("", ""));
                        final CoroutineDispatcher deliveryDispatcher = Dispatchers.getMain();
                        final DeliverErrorBlock deliverErrBlock = new DeliverErrorBlock(EndpointFetcher.this, null);
                        this.label = 2;
                        if (BuildersKt.withContext(deliveryDispatcher, deliverErrBlock, this) == suspended) {
                            return suspended;
                        }
                    }
                    break;
                case 1:
                    try {
                        // Resumed after the result delivery: a failure thrown inside
                        // DeliverResultBlock surfaces here and, unless it is a cancellation, is
                        // turned into an error delivery.
                        ResultKt.throwOnFailure(result);
                    } catch (CancellationException e) {
                        AppLog.log(StringDecoder.decode("", ""));
                    } catch (Exception e) {
                        AppLog.log(StringDecoder.decode("", ""));
                        final CoroutineDispatcher deliveryDispatcher = Dispatchers.getMain();
                        final DeliverErrorBlock deliverErrBlock = new DeliverErrorBlock(EndpointFetcher.this, null);
                        this.label = 2;
                        if (BuildersKt.withContext(deliveryDispatcher, deliverErrBlock, this) == suspended) {
                            return suspended;
                        }
                    }
                    break;
                case 2:
                    // Resumed after the error delivery; a failure there is rethrown, which fails
                    // the coroutine and, through the scope's plain Job, the scope itself.
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    // Any other label means this object was resumed in a state it never sets.
                    throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            // Unit marks completion once no further suspension is pending.
            return Unit.INSTANCE;
        }

        @Override
        public Object invoke(Object value, Object continuation) {
            return invoke((CoroutineScope) value, (Continuation) continuation);
        }

        public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
            // launch calls this: create gives a new instance bound to the completion continuation,
            // and invokeSuspend starts it at label 0.
            return ((FetchCoroutine) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    public static final String fetch(EndpointFetcher fetcher, String url) {
        // Static bridges that FetchCoroutine uses to reach the members of the outer instance.
        return fetcher.fetchText(url);
    }

    public static final Listener getListener(EndpointFetcher fetcher) { return fetcher.listener; }
    public static final String   getEndpoint(EndpointFetcher fetcher) { return fetcher.endpoint; }
}
