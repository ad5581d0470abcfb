package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

/**
 * Fetches text over HTTP on a coroutine and hands the result to a {@link Listener}.
 *
 * When {@code usePrefix} is set, {@code strLib} selects one of two local SOCKS
 * proxies; any other value makes the requests go direct.
 */
public final class J3 {

    /** Callback for fetch completion. */
    public interface Listener {
        void onSuccess(String body);
        void onFailure(String reason);
    }

    public final String endpoint;
    public final l6 scope;
    public final Oe client;
    public final Listener listener;

    public J3(
            String endpoint,
            String strLib,
            boolean usePrefix,
            Listener listener) {

        this.endpoint = endpoint;
        this.listener = listener;
        final j dispatcher = m7.b();
        Proxy proxy = null;
        this.scope    = m6.a(dispatcher.I(Tl.b(null, 1, null)));

        if (usePrefix) {
            if (Objects.equals(strLib, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Objects.equals(strLib, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }

        Oe.a builder = new Oe.a();
        if (proxy != null) builder.I(proxy);

        this.client = builder
                .b(60L, TimeUnit.SECONDS)
                .J(60L, TimeUnit.SECONDS)
                .K(60L, TimeUnit.SECONDS)
                .d(true)
                .c(true)
                .a();
    }

    // ── Public actions ────────────────────────────────────────────────────────

    public void startLoading() {
        W2.b(scope, null, null, new FetchCoroutine(null), 3, null);
    }

    public void cancel() {
        m6.d(scope, StringDecoder.decode("", ""), null, 2, null);
    }

    // ── Fetch logic ──────────────────────────────────────────────────────────

    public final String fetchText(String url) {
        try {
            final kj request = new kj.a()
                    .g(url)
                    .b(StringDecoder.decode("", ""),  requestHeaderValue())
                    .b(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""))
                    .b(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""))
                    .a();

            final xj response = client.v(request).b();
            String text;
            try {
                if (!response.y()) {
                    text = StringDecoder.decode("", "");
                } else {
                    final zj body = response.a();
                    text = null;
                    if (body != null) {
                        try {
                            text = body.h();
                        } catch (Throwable bodyError) {
                            Y3.a(body, bodyError);
                            throw bodyError;
                        }
                        Y3.a(body, null);
                    }
                    if (text == null) {
                        text = StringDecoder.decode("", "");
                    }
                }
            } catch (Throwable error) {
                Y3.a(response, error);
                throw error;
            }
            Y3.a(response, null);
            return text;
        } catch (Exception e) {
            if (e instanceof IOException) {
                return StringDecoder.decode("", "");
            }
            return StringDecoder.decode("", "");
        }
    }

    public final String requestHeaderValue() {
        return StringDecoder.decode(
                "",
                ""
        );
    }

    // ── Coroutines ───────────────────────────────────────────────────────────

    private final class FetchCoroutine extends Zl implements ta {
        int label;

        FetchCoroutine(Y5 continuation) {
            super(2, continuation);
        }

        @Override
        public final Y5 a(Object value, Y5 continuation) {
            return new FetchCoroutine(continuation);
        }

        @Override
        public final Object h(Object result) {
            Object suspended = Hb.c();
            switch (label) {
                case 0:
                    Dj.b(result);
                    try {
                        final String url = KeyConstants.normalize(J3.getEndpoint(J3.this));
                        final String body = J3.fetch(J3.this, url);

                        final yd deliveryDispatcher = m7.c();
                        final DeliverResultBlock deliverBlock = new DeliverResultBlock(body, J3.this, null);
                        this.label = 1;
                        if (W2.c(deliveryDispatcher, deliverBlock, this) == suspended) {
                            return suspended;
                        }
                    } catch (CancellationException e) {
                        AppLog.log(StringDecoder.decode("", ""));
                    } catch (Exception e) {
                        AppLog.log(StringDecoder.decode("", ""));
                        final yd deliveryDispatcher = m7.c();
                        final DeliverErrorBlock deliverErrBlock = new DeliverErrorBlock(J3.this, null);
                        this.label = 2;
                        if (W2.c(deliveryDispatcher, deliverErrBlock, this) == suspended) {
                            return suspended;
                        }
                    }
                    break;
                case 1:
                    try {
                        Dj.b(result);
                    } catch (CancellationException e) {
                        AppLog.log(StringDecoder.decode("", ""));
                    } catch (Exception e) {
                        AppLog.log(StringDecoder.decode("", ""));
                        final yd deliveryDispatcher = m7.c();
                        final DeliverErrorBlock deliverErrBlock = new DeliverErrorBlock(J3.this, null);
                        this.label = 2;
                        if (W2.c(deliveryDispatcher, deliverErrBlock, this) == suspended) {
                            return suspended;
                        }
                    }
                    break;
                case 2:
                    Dj.b(result);
                    break;
                default:
                    throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            return ho.a;
        }

        @Override
        public Object j(Object value, Object continuation) {
            return invoke((l6) value, (Y5) continuation);
        }

        public final Object invoke(l6 coroutineScope, Y5 continuation) {
            return ((FetchCoroutine) this.a(coroutineScope, continuation)).h(ho.a);
        }
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    public static final String fetch(J3 j3, String url) {
        return j3.fetchText(url);
    }

    public static final Listener getListener(J3 j3) { return j3.listener; }
    public static final String   getEndpoint(J3 j3) { return j3.endpoint; }
}
