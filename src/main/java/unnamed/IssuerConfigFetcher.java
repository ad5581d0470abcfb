/*
 * Fetches a JSON document from the issuer URL held in VpnSettings and reports a boolean flag and a
 * config string for this app's package to a ResultListener. startFetching checks connectivity and
 * launches RunFetchCoroutine on an IO scope, and that coroutine calls fetchConfig. fetchConfig
 * only enqueues an OkHttp call, so the coroutine finishes at once and the outcome arrives later in
 * OkHttp's Callback. The body then goes through parseResponse, which looks up the package name as
 * a key. Errors reach the listener through postError on the main looper, and with no listener set,
 * results and errors are both dropped.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.BuildersKt;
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

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * This class handles fetching configuration data from a remote server.
 * It uses an HTTP client for network requests and coroutines for asynchronous operations.
 */
public final class IssuerConfigFetcher {

    // Interface for listening to fetch operation results
    public interface ResultListener {
        // Called when the configuration is loaded
        public abstract void onResult(boolean success, String config);

        // Called when an error occurs during fetching
        public abstract void onError(String error);
    }

    public final Context context;                // Application context
    public final VpnSettings settings;           // VPN settings instance
    public ResultListener listener;              // Callback for results
    public final OkHttpClient httpClient;        // HTTP client for network requests
    public Job job;                   // Current coroutine job
    public final CoroutineScope scope;           // Coroutine scope for async operations
    public final Handler mainHandler;            // Handler for main thread operations

    /**
     * Constructor initializes the fetcher with necessary components
     */
    public IssuerConfigFetcher(Context context, String proxyMode, boolean useProxy, VpnSettings settings) {
        // A null argument throws here through Kotlin's parameter checks; useProxy is a primitive
        // and needs no check.
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(proxyMode, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
        this.context = context;
        this.settings = settings;
        // A Handler on the main looper, which postError uses so that listener.onError runs on the
        // UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Initialize coroutine scope for background operations
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job((Job) null)));

        // Create HTTP client with proper configuration
        this.httpClient = createClient(proxyMode,useProxy);
    }

    /**
     * Creates and configures an OkHttpClient instance with proxy settings if needed
     */
    public final OkHttpClient createClient(String proxyMode, boolean useProxy) {
        // Build client with timeouts and redirect settings
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true);

        // Setup proxy if enabled
        Proxy proxy = null;
        // proxyMode selects a local SOCKS proxy, on port 10808 or 1080, only when useProxy is
        // true, and any other value leaves the client without a proxy. No write timeout is set
        // here, so OkHttp's default applies.
        if (useProxy) {
            if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
                // SOCKS proxy setup
                proxy = new Proxy(Proxy.Type.SOCKS,
                        new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
                // SOCKS proxy setup
                proxy = new Proxy(Proxy.Type.SOCKS,
                        new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }

        if (proxy != null) {
            builder.proxy(proxy);
        }
        return builder.build();
    }

    /**
     * Cancels any ongoing fetch operation
     */
    public final void cancelJob() {
        // Cancel any running coroutine job
        if (job != null) {
            // Cancels the coroutine launched by startFetching; the HTTP call it enqueued is
            // separate and keeps running, so its callback may still reach the listener.
            job.cancel((java.util.concurrent.CancellationException) null);
        }
    }

    /**
     * Main method to fetch configuration from server
     */
    public final void fetchConfig() {
        // Build the request URL
        String url = KeyConstants.process(settings.getIssuer());
        // KeyConstants.process derives the request URL from the stored issuer value.
        Request.Builder builder = new Request.Builder();

        // A null URL fails here with a NullPointerException, which RunFetchCoroutine catches and
        // reports as "Error: " plus the message.
        Intrinsics.checkNotNull(url);
        // Construct request with headers
        Request request = builder
                .url(url)
                .addHeader(StringDecoder.decode("", ""), getHeaderValue())
                .addHeader(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))
                .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

                .build();
        // Execute asynchronous GET request
        httpClient.newCall(request).enqueue(new Callback() {
            // onResponse runs on an OkHttp worker thread, outside the coroutine, so an exception
            // thrown here is not caught by RunFetchCoroutine.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));

                // try-with-resources closes the response on every path, including the early
                // return.
                try (Response response2 = response) {
                    // Report unsuccessful responses
                    if (!response2.isSuccessful() || response2.body() == null) {
                        // A non-2xx status or a missing body is reported with the status code, for
                        // example "HTTP error: 404".
                        IssuerConfigFetcher.reportError(IssuerConfigFetcher.this, "HTTP error: " + response2.code());
                        return;
                    }
                // Read response body
                String body = null;
                // The body is read fully and closed in its own block before parsing begins.
                try (ResponseBody body2 = response2.body()) {
                    body = body2 != null ? body2.string() : null;
                }
                    // A null body string falls back to a decoded default, and parsing then runs on
                    // this callback thread.
                    IssuerConfigFetcher.handleResponse(IssuerConfigFetcher.this, body != null ? body : StringDecoder.decode("", ""));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancelled calls arrive here and are reported
                // as "Failed to fetch data: " plus the exception's message.
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));

                // Report network/connection errors
                IssuerConfigFetcher.reportError(IssuerConfigFetcher.this, "Failed to fetch data: " + e.getMessage());
            }
        });
    }

    /**
     * Handles the API response, parses JSON, and notifies listener
     */
    public final void parseResponse(String responseBody) {
        // A null body skips parsing and posts a decoded error message.
        if (responseBody != null) {
            String packageName = context.getPackageName();
            try {
                // The JSON must be an object: the config value is read from a top-level key, and
                // the flag from the object stored under the app's package name.
                JSONObject json = new JSONObject(responseBody);
                // A missing config key gives a decoded default instead of failing.
                String configValue = json.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                // A missing package key posts an error and gives no result, even when the config
                // key is present. If the key's value is not a JSON object, getJSONObject throws
                // and the catch reports "Failed to parse data: ", and a missing flag reads as
                // false.
                if (!json.has(packageName)) {
                    // Error: no entry for this package
                    postError(StringDecoder.decode("", ""));
                    return;
                }

                // Read the flag from this package's entry
                boolean packageFlag = json.getJSONObject(packageName).optBoolean(StringDecoder.decode("", ""), false);
                // Notify listener with results
                if(listener!=null){
                    Intrinsics.checkNotNull(configValue);
                    // onResult is called directly on the thread running parseResponse, which is
                    // OkHttp's callback thread when reached from fetchConfig; errors instead go
                    // through mainHandler.
                    listener.onResult(packageFlag, configValue);
                }
            } catch (Exception e) {
                // Handle JSON parsing errors
                postError("Failed to parse data: " + e.getMessage());
            }
            // A body that was handled, whether it parsed or not, returns here, so the null-body
            // error below is not posted as well.
            return;
        }
        // Handle missing response
        postError(StringDecoder.decode("", ""));
    }

    /**
     * Posts error messages to the main thread's listener
     */
    public final void postError(String message) {
        // Use main handler to ensure UI operations happen on main thread
        mainHandler.post(() -> notifyListener(this, message));
    }



    // Companion object with static-like methods
    public static final class Companion {
        /**
         * Launches AkiUrlCoroutine on a new IO scope with no parent, and no handle to it is kept,
         * so this fetcher cannot cancel that work.
         */
        public final void applyAkiUrl(VpnSettings settings) {
            Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            // Launch the coroutine
             BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AkiUrlCoroutine(settings, null));
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // Static reference to companion object
    public static final IssuerConfigFetcher.Companion companion = new IssuerConfigFetcher.Companion(null);
    /**
     * The value for the first request header, decoded again on every call.
     */
    public final String getHeaderValue(){
        return StringDecoder.decode("", "");
    }

    /**
     * Sets the listener for fetch results
     */
    public final void setListener(ResultListener listener) {
        // Rejects null; the callbacks read this field when they fire, so a listener set after
        // startFetching still receives that fetch's outcome.
        Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    /**
     * Begins the configuration fetching process
     */
    public final void startFetching() {
        // Verify network connectivity before attempting fetch
        if (DeviceInfo.isNetworkAvailable(context)) {
            // Launch coroutine in our scope
            job = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RunFetchCoroutine(null));
        } else {
            // Report network unavailability
            postError(StringDecoder.decode("", ""));
        }
    }

    /**
     * Coroutine that handles the actual fetching process
     * This runs in the coroutine scope
     */
    final class RunFetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
        /**
         * Only state 0 is valid: the body never suspends, so a resume with any other label throws.
         */
        public int label;

        public RunFetchCoroutine(Continuation continuation) {
            super(2, continuation);
        }

        @Override
        public final Continuation create(Object obj, Continuation continuation) {
            return new RunFetchCoroutine(continuation);
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            return invoke((CoroutineScope) obj, (Continuation) obj2);
        }

        public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
            return ((RunFetchCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            if (this.label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            // A failure passed in at launch is rethrown before fetching.
            ResultKt.throwOnFailure(obj);

            try {
                // fetchConfig only enqueues the call and returns at once, so an exception caught
                // here comes from building the request, for example from a null or malformed URL.
                runFetch(IssuerConfigFetcher.this); // Execute the actual fetch operation
            } catch (Exception e) {
                // Handle unexpected errors
                reportError(IssuerConfigFetcher.this,"Error: " + e.getMessage());
            }
            // The coroutine completes right after enqueueing, and the HTTP outcome arrives later
            // in the Callback.
            return Unit.INSTANCE;
        }


    }

    /**
     * Runs on the main thread when reached through postError, and a null listener drops the error
     * without notice.
     */
    public static final void notifyListener(IssuerConfigFetcher fetcher, String error) {
        Intrinsics.checkNotNullParameter(fetcher, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(error, StringDecoder.decode("", ""));

        // Notify the listener, if one is set
        if (fetcher.listener != null) {
            fetcher.listener.onError(error);
        }
    }

    /**
     * Static bridges from the inner classes to the instance methods; reportError always goes
     * through the main-thread post.
     */
    public static final void reportError(IssuerConfigFetcher fetcher, String error) {
        fetcher.postError(error);
    }

    public static final void handleResponse(IssuerConfigFetcher fetcher,
                                             String responseBody) {
        fetcher.parseResponse(responseBody);
    }

    public static final void runFetch(IssuerConfigFetcher fetcher) {
        fetcher.fetchConfig();
    }

    /**
     * A static entry point to the Companion's launch that needs no IssuerConfigFetcher instance.
     */
    public static final void applyAkiUrl(VpnSettings settings) {
        companion.applyAkiUrl(settings);
    }
}
