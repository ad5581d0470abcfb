/*
 * Downloads a remote JSON configuration over OkHttp and hands the entry for this app's package to
 * a registered ConfigCallback. startFetch checks connectivity and then launches a coroutine on the
 * IO dispatcher, which builds the request in fetchConfig and enqueues it. The OkHttp callback then
 * reads the body and passes it to parseConfig. Every failure path ends in reportError, which posts
 * onError to the main looper, while a successful parse calls onConfig directly on OkHttp's
 * callback thread. The listener must be set before a fetch completes, or results and errors are
 * silently dropped.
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

public final class ConfigFetcher {

    /**
     * Receives the outcome of one fetch: onConfig with six per-package fields plus one root-level
     * string, or onError with a readable message.
     */
    public interface ConfigCallback {
        void onConfig(boolean z, String str, String str2, String str3, String str4, boolean z2, String str5);

        void onError(String str);
    }

    public final Context context;
    /**
     * Holds the coroutine from the most recent startFetch, so cancelJob can cancel it; it stays
     * null until the first fetch is launched.
     */
    public Job job;
    public ConfigCallback listener;
    public final Handler mainHandler;
    public final OkHttpClient client;
    public final CoroutineScope scope;
    public final VpnSettings settings;
    public static final Companion companion = new Companion(null);

    public ConfigFetcher(Context context, String proxyMode, boolean useProxy, VpnSettings vpnSettings) {
        Intrinsics.checkNotNullParameter(context, Logger.decode("", ""));
        Intrinsics.checkNotNullParameter(proxyMode, Logger.decode("", ""));
        Intrinsics.checkNotNullParameter(vpnSettings, Logger.decode("", ""));
        this.context = context;
        this.settings = vpnSettings;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The scope gets its own Job, so every coroutine launched from it shares that parent; the
        // scope itself is never cancelled here.
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job((Job) null)));
        this.client = createClient(proxyMode, useProxy);
    }

    public final OkHttpClient createClient(String proxyMode, boolean useProxy) {
        // Both timeouts are 60 seconds, and OkHttp also retries on connection failure, so a dead
        // network can keep a call pending well beyond one minute.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).retryOnConnectionFailure(true).followRedirects(true);
        Proxy proxy = null;
        // When enabled, the proxy mode picks which local SOCKS proxy the client goes through
        if (useProxy) {
            // Only two mode values select a proxy: the first uses SOCKS port 10808, the second
            // port 1080, and any other mode leaves proxy null, so the client connects directly
            // even when useProxy is true.
            if (Intrinsics.areEqual(proxyMode, Logger.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(Logger.decode("", ""), 10808));
            } else {
                proxy = Intrinsics.areEqual(proxyMode, Logger.decode("", "")) ? new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(Logger.decode("", ""), 1080)) : null;
            }
        }
        if (proxy != null) {
            builder.proxy(proxy);
        }
        return builder.build();
    }

    /**
     * Cancellation reaches only the coroutine; once fetchConfig has enqueued the request, the
     * OkHttp call runs on its own dispatcher.
     */
    public final void cancelJob() {
        Job job = this.job;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
    }

    public final void fetchConfig() {
        // The URL is derived from the stored last-check value; if process returns null,
        // checkNotNull throws inside the launching coroutine and is reported there as an "Error:"
        // message.
        String process = KeyConstants.process(this.settings.getLastCheck());
        Request.Builder builder = new Request.Builder();
        Intrinsics.checkNotNull(process);
        Request build = builder
                .url(process)
                .addHeader(Logger.decode("", ""), getHeaderValue())
                .addHeader(Logger.decode("", ""), Logger.decode("", ""))
                .addHeader(Logger.decode("", ""), Logger.decode("", ""))
                .build();
        this.client.newCall(build).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException iOException) {
                Intrinsics.checkNotNullParameter(call, Logger.decode("", ""));
                Intrinsics.checkNotNullParameter(iOException, Logger.decode("", ""));
                ConfigFetcher.reportErrorFrom(ConfigFetcher.this, "Failed to fetch data: " + iOException.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Intrinsics.checkNotNullParameter(call, Logger.decode("", ""));
                Intrinsics.checkNotNullParameter(response, Logger.decode("", ""));
                ConfigFetcher configFetcher = ConfigFetcher.this;
                Throwable th = null;
                try {
                    // A non-2xx status or a missing body is reported with its code, for example
                    // "HTTP error: 404", and parseConfig is not reached.
                    if (response.isSuccessful() && response.body() != null) {
                        ResponseBody body = response.body();
                        String string = null;
                        if (body != null) {
                            Throwable th2 = null;
                            try {
                                // string() reads the whole body into memory; closeFinally closes
                                // the body whether reading succeeds or throws, rethrowing the
                                // original failure.
                                string = body.string();
                            } catch (Throwable t) {
                                th2 = t;
                                throw t;
                            } finally {
                                CloseableKt.closeFinally(body, th2);
                            }
                        }
                        // A null body string is replaced by a fixed fallback before parsing, so
                        // parseConfig's own null branch is not reached from this path.
                        if (string == null) {
                            string = Logger.decode("", "");
                        }
                        ConfigFetcher.onConfigLoaded(configFetcher, string);
                    } else {
                        ConfigFetcher.reportErrorFrom(configFetcher, "HTTP error: " + response.code());
                    }
                } catch (Throwable t) {
                    th = t;
                    throw t;
                } finally {
                    // The response is closed on every path, including after a rethrown exception.
                    CloseableKt.closeFinally(response, th);
                }
            }
        });
    }

    public static final void fetchConfigFrom(ConfigFetcher configFetcher) {
        configFetcher.fetchConfig();
    }

    public final String getHeaderValue() {
        return Logger.decode("", "");
    }

    public static final void onConfigLoaded(ConfigFetcher configFetcher, String str) {
        configFetcher.parseConfig(str);
    }

    /**
     * Parses the root object, reads one root-level string, and then looks up a nested object keyed
     * by this app's package name. Missing keys fall back to false or the empty string, while a
     * missing package entry and malformed JSON each produce an error. With {"x":{…}} and package
     * "x", the six fields come from that inner object.
     */
    public final void parseConfig(String str) {
        if (str != null) {
            String packageName = this.context.getPackageName();
            try {
                JSONObject jSONObject = new JSONObject(str);
                String optString = jSONObject.optString(Logger.decode("", ""), Logger.decode("", ""));
                if (jSONObject.has(packageName)) {
                    JSONObject jSONObject2 = jSONObject.getJSONObject(packageName);
                    boolean optBoolean = jSONObject2.optBoolean(Logger.decode("", ""), false);
                    boolean optBoolean2 = jSONObject2.optBoolean(Logger.decode("", ""), false);
                    String optString2 = jSONObject2.optString(Logger.decode("", ""), "");
                    String optString3 = jSONObject2.optString(Logger.decode("", ""), "");
                    String optString4 = jSONObject2.optString(Logger.decode("", ""), "");
                    String optString5 = jSONObject2.optString(Logger.decode("", ""), "");
                    ConfigCallback configCallback = this.listener;
                    // With no listener the parsed values are dropped and no error is raised.
                    if (configCallback != null) {
                        Intrinsics.checkNotNull(optString);
                        configCallback.onConfig(optBoolean, optString, optString2, optString3, optString4, optBoolean2, optString5);
                        return;
                    }
                    return;
                }
                reportError(Logger.decode("", ""));
            } catch (Exception e) {
                reportError("Failed to parse data: " + e.getMessage());
            }
        } else {
            reportError(Logger.decode("", ""));
        }
    }

    /**
     * Posting to the main Handler lets errors raised on IO or OkHttp threads reach the callback on
     * the UI thread; the listener is read when the Runnable runs, not when it is posted.
     */
    public final void reportError(final String str) {
        this.mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                deliverError(ConfigFetcher.this, str);
            }
        });
    }

    public static final void deliverError(ConfigFetcher configFetcher, String str) {
        Intrinsics.checkNotNullParameter(configFetcher, Logger.decode("", ""));
        Intrinsics.checkNotNullParameter(str, Logger.decode("", ""));
        ConfigCallback configCallback = configFetcher.listener;
        if (configCallback != null) {
            configCallback.onError(str);
        }
    }

    public final void setListener(ConfigCallback configCallback) {
        Intrinsics.checkNotNullParameter(configCallback, Logger.decode("", ""));
        this.listener = configCallback;
    }

    public static final void start(Context context, VpnSettings vpnSettings) {
        companion.start(context, vpnSettings);
    }

    public final void startFetch() {
        // Without connectivity no coroutine is launched, job keeps its previous value, and only
        // the error is posted.
        if (DeviceInfo.isNetworkAvailable(this.context)) {
            // A single-step coroutine body: it has no suspension points, so it runs fetchConfig to
            // completion on the first resume.
            final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
                public int label;

                public FetchCoroutine(Continuation continuation) {
                    super(2, continuation);
                }

                @Override
                public final Continuation create(Object obj, Continuation continuation) {
                    return new FetchCoroutine(continuation);
                }

                @Override
                public final Object invokeSuspend(Object obj) {
                    IntrinsicsKt.getCOROUTINE_SUSPENDED();
                    // Label 0 is the only valid state; resuming an already-finished instance
                    // throws.
                    if (this.label != 0) {
                        throw new IllegalStateException(Logger.decode("", ""));
                    }
                    ResultKt.throwOnFailure(obj);
                    try {
                        ConfigFetcher.fetchConfigFrom(ConfigFetcher.this);
                    } catch (Exception e) {
                        ConfigFetcher.reportErrorFrom(ConfigFetcher.this, "Error: " + e.getMessage());
                    }
                    return Unit.INSTANCE;
                }

                @Override
                public Object invoke(Object obj, Object obj2) {
                    return invokeInScope((CoroutineScope) obj, (Continuation) obj2);
                }

                public final Object invokeInScope(CoroutineScope taskScope, Continuation continuation) {
                    return ((FetchCoroutine) create(taskScope, continuation)).invokeSuspend(Unit.INSTANCE);
                }
            }
            // Each call replaces the stored job reference without cancelling the previous
            // coroutine, so cancelJob then reaches only the newest one.
            this.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchCoroutine(null));
        } else {
            reportError(Logger.decode("", ""));
        }
    }

    public static final void reportErrorFrom(ConfigFetcher configFetcher, String str) {
        configFetcher.reportError(str);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Launches StartFetchAction on a fresh, unowned IO scope; no ConfigFetcher is created, and
         * the coroutine is not tied to any instance's scope or job.
         */
        public final void start(Context context, VpnSettings vpnSettings) {
            Intrinsics.checkNotNullParameter(context,
                    Logger.decode("", ""));
            Intrinsics.checkNotNullParameter(vpnSettings,
                    Logger.decode("", ""));
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartFetchAction(vpnSettings, context, null));
        }
    }
}
