/*
 * Tests ConfigFetcher, IssuerConfigFetcher and EndpointFetcher: which address their start helpers
 * store in VpnSettings, how the parse methods turn a JSON body into the config callback or an
 * error, and how listener deliveries, failures and a cancel before loading behave. Results arrive
 * asynchronously, so every callback appends a line to heard and await polls for it, idling the
 * main looper between checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;
import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClientBase;

@RunWith(RobolectricTestRunner.class)
public class FetchersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append here in the order they arrive, and the assertions index into it by
     * position.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Polls up to 100 × 20 ms = 2 s and returns quietly on timeout, leaving the following
     * assertion to fail; idling the looper runs work posted to the main thread.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ConfigFetcher configFetcher() {
        ConfigFetcher fetcher = new ConfigFetcher(context, "", false, VpnSettings.getInstance(context));
        fetcher.setListener(new ConfigFetcher.ConfigCallback() {
            // Only the first flag and the top value are recorded, as "config <flag> <top>".
            @Override public void onConfig(boolean a, String top, String b, String c, String d, boolean e, String f) {
                heard.add("config " + a + " " + top);
            }
            @Override public void onError(String message) { heard.add("error " + message); }
        });
        return fetcher;
    }

    @Test
    public void startStoresTheEndpointSettingThatConfigFetcherAsks() throws Exception {
        // The server URL preference that start is expected to end up storing.
        PrideVexApplication.getDefaultPrefs().edit().putString(OpenVPNClientBase.keyServerUrl, "http://127.0.0.1:9/config").commit();
        VpnSettings settings = VpnSettings.getInstance(context);
        ConfigFetcher.start(context, settings);
        // start stores the address asynchronously, so the test waits until getLastCheck equals
        // what OpenVPNClient.aUrl returns.
        await(() -> settings.getLastCheck().equals(OpenVPNClient.aUrl(context)));
        assertEquals("http://127.0.0.1:9/config", settings.getLastCheck());
    }

    // the keys of the body are hidden strings, "" here
    @Test
    public void parseConfigDeliversThisPackagesEntryOrAnError() throws Exception {
        ConfigFetcher fetcher = configFetcher();
        // A body holding an entry for this package gives the config callback with true and the top
        // value.
        fetcher.parseConfig("{\"\":\"top\",\"" + context.getPackageName() + "\":{\"\":true}}");
        // A body with an entry only for another package gives an error with an empty message.
        fetcher.parseConfig("{\"\":\"top\",\"other.package\":{}}");
        // A body that is not JSON gives an error that starts with "Failed to parse data".
        fetcher.parseConfig("not json");
        await(() -> heard.size() == 3);
        assertEquals("config true top", heard.get(0));
        assertEquals("error ", heard.get(1));
        assertTrue(heard.get(2).startsWith("error Failed to parse data"));
    }

    @Test
    public void startFetchReportsNoNetworkAndARequestThatCannotBeBuilt() throws Exception {
        // The secret holds the URL that startFetch uses for its request.
        VpnSettings.getInstance(context).setSecret("http://127.0.0.1:9/config");
        configFetcher().startFetch();
        await(() -> heard.size() == 1);
        // OkHttp refuses the request's header names, which are hidden and "" here
        assertTrue(heard.get(0).startsWith("error Error: "));

        // With no active network, startFetch reports an error with an empty message.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        configFetcher().startFetch();
        await(() -> heard.size() == 2);
        assertEquals("error ", heard.get(1));
    }

    @Test
    public void issuerConfigFetcherReadsWhereApplyAkiUrlStoredAndDeliversTheFlag() throws Exception {
        VpnSettings settings = VpnSettings.getInstance(context);
        // applyAkiUrl stores OpenVPNClient.aKiUrl as the issuer asynchronously, hence the wait.
        IssuerConfigFetcher.applyAkiUrl(settings);
        await(() -> settings.getIssuer().equals(OpenVPNClient.aKiUrl()));
        assertEquals(OpenVPNClient.aKiUrl(), settings.getIssuer());

        IssuerConfigFetcher fetcher = new IssuerConfigFetcher(context, "", false, settings);
        fetcher.setListener(new IssuerConfigFetcher.ResultListener() {
            @Override public void onResult(boolean flag, String value) { heard.add(flag + " " + value); }
            @Override public void onError(String error) { heard.add("error " + error); }
        });
        fetcher.parseResponse("{\"\":\"top\",\"" + context.getPackageName() + "\":{\"\":true}}");
        // An empty object has no entry for this package, so the result is an error with an empty
        // message.
        fetcher.parseResponse("{}");
        await(() -> heard.size() == 2);
        assertEquals("true top", heard.get(0));
        assertEquals("error ", heard.get(1));
    }

    @Test
    public void endpointFetcherDeliversOnTheMainThreadAndCancelStopsIt() throws Exception {
        EndpointFetcher.Listener listener = new EndpointFetcher.Listener() {
            // Records the body and whether delivery ran on the main looper.
            @Override public void onSuccess(String body) { heard.add("success " + body + " " + (Looper.myLooper() == Looper.getMainLooper())); }
            @Override public void onFailure(String reason) { heard.add("failure " + reason); }
        };
        new EndpointFetcher("127.0.0.1:9/config", "", false, listener).startLoading();
        await(() -> heard.size() == 1);
        // the request's header names are hidden, "" here: fetchText gives its hidden answer, and it passes the check
        assertEquals("success  true", heard.get(0));

        // a delivery that fails reaches the listener as a failure
        new EndpointFetcher("127.0.0.1:9/config", "", false, new EndpointFetcher.Listener() {
            // The exception thrown from onSuccess is turned into onFailure with an empty reason.
            @Override public void onSuccess(String body) { throw new IllegalArgumentException("not taken"); }
            @Override public void onFailure(String reason) { heard.add("failure " + reason); }
        }).startLoading();
        await(() -> heard.size() == 2);
        assertEquals("failure ", heard.get(1));

        EndpointFetcher cancelled = new EndpointFetcher("127.0.0.1:9/config", "", false, listener);
        // Cancelling before startLoading means no callback may ever arrive.
        cancelled.cancel();
        cancelled.startLoading();
        // The condition is never met, so this waits the full two seconds before the count is
        // checked.
        await(() -> false);
        assertEquals(2, heard.size());
    }
}
