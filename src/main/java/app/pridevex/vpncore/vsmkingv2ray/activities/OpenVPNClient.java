/*
 * Launcher activity. onCreate builds the toolbar, log list and traffic views in the configured
 * primary color. onResume starts a one-second traffic tick on the main thread, and onPause stops
 * it. The options menu either opens another screen, handing it the server address, or sends a
 * connect or disconnect action to PrideVexService. The static helpers read the server address from
 * the default preferences and turn stored dates into display text.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.vsmkingv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.vsmkingv2ray.service.PrideVexService;
import app.pridevex.vpncore.vsmkingv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.vsmkingv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.vsmkingv2ray.view.LinearInView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.LogAdapter;
import unnamed.R;
import unnamed.StringDecoder;
import unnamed.TrafficTracker;
import unnamed.VpnSettings;

/** The launcher screen: the log, the traffic graph, and the way to every other screen. */
public class OpenVPNClient extends OpenVPNClientBase {

    /**
     * onOptionsItemSelected switches on these same values, so changing an id here changes which
     * screen its menu entry opens.
     */
    public static final int MENU_ADVANCED = 1, MENU_DNS = 2, MENU_WEB = 3, MENU_TETHERING = 4,
            MENU_CONNECT = 5, MENU_DISCONNECT = 6, MENU_CONFIGS = 7, MENU_NETWORKS = 8;

    public LinearInView trafficGraph;
    public CircleProgressBar progressBar;
    public TextView trafficText;
    /**
     * Bound to the main looper so showTraffic, which updates views, always runs on the UI thread.
     */
    public final Handler ticker = new Handler(Looper.getMainLooper());

    /** Where ConfigFetcher gets the per-package config. */
    public static String aUrl(Context context) {
        // Delegates to the shared resolver, so this and aKiUrl always give the same address.
        return OpenVPNClientBase.Companion.resolveEndpoint(context);
    }

    /** Where IssuerConfigFetcher gets its config. */
    public static String aKiUrl() {
        // Uses the application instance as the Context, so it works without an activity but needs
        // PrideVexApplication.onCreate to have run.
        return aUrl(app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication.getInstance());
    }

    /** A stored "yyyy-MM-dd" date as the screens show it; any other text as it is. */
    public static String reformatDate(String date) {
        // The stored pattern is parsed and reprinted as day, short month and year. Locale.US keeps
        // month names in English whatever the device language. parse(null) throws
        // NullPointerException, so null comes back as null. Text whose start is not a yyyy-MM-dd
        // date comes back unchanged.
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        VpnSettings config = getConfig();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.appName);
        toolbar.setBackgroundColor(config.getPrimaryColor());
        setSupportActionBar(toolbar);

        RecyclerView logList = findViewById(R.id.log_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        logList.setLayoutManager(layoutManager);
        logList.setAdapter(new LogAdapter(layoutManager, this));

        trafficGraph = findViewById(R.id.traffic_graph);
        progressBar = findViewById(R.id.circle_progress);
        progressBar.setColor(config.getPrimaryColor());
        trafficText = findViewById(R.id.traffic_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post makes the first tick run after onResume returns; each tick then schedules the next
        // one.
        ticker.post(this::showTraffic);
    }

    @Override
    protected void onPause() {
        // The null token removes every pending tick, so showTraffic never runs on a paused screen
        // and the chain restarts cleanly in onResume.
        ticker.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /** Each second: the bytes since the last tick go into TrafficTracker and onto the graph. */
    public void showTraffic() {
        TrafficTracker.TrafficSession stats = TrafficTracker.getInstance().getStats();
        // A negative delta is clamped to zero, so it adds nothing to the totals or the graph; for
        // example, -512 counts as 0.
        long rx = Math.max(0, stats.getRxDelta());
        long tx = Math.max(0, stats.getTxDelta());
        stats.addRx(rx);
        stats.addTx(tx);
        trafficGraph.addValue(rx + tx);
        trafficText.setText(VpnSettings.formatByteCount(stats.rxTotal + stats.txTotal, false));
        // The 1000 ms delay gives one graph value per second while the screen is resumed.
        ticker.postDelayed(this::showTraffic, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ADVANCED, 0, R.string.advance_settings_title);
        menu.add(0, MENU_DNS, 0, R.string.dnsTitle);
        menu.add(0, MENU_WEB, 0, R.string.webTitle);
        menu.add(0, MENU_TETHERING, 0, R.string.wifi_tethering_title);
        menu.add(0, MENU_CONNECT, 0, R.string.connect);
        menu.add(0, MENU_DISCONNECT, 0, R.string.disconnect);
        menu.add(0, MENU_CONFIGS, 0, R.string.configs);
        menu.add(0, MENU_NETWORKS, 0, R.string.networks);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        // Screen items fall through to the shared startActivity after the switch. Service and list
        // items return early, and unknown ids go to the superclass.
        switch (item.getItemId()) {
            case MENU_ADVANCED: screen = advanceSettings.class; break;
            case MENU_DNS: screen = dnsActivity.class; break;
            case MENU_WEB: screen = webActivity.class; break;
            case MENU_TETHERING: screen = wifiTethering.class; break;
            case MENU_CONNECT:
            case MENU_DISCONNECT:
                // If the service is already running, Android delivers this intent to its
                // onStartCommand instead of creating it again.
                startService(new Intent(this, PrideVexService.class).setAction(item.getItemId() == MENU_CONNECT
                        ? PrideVexService.ACTION_CONNECT : PrideVexService.ACTION_DISCONNECT));
                return true;
            case MENU_CONFIGS:
            case MENU_NETWORKS:
                // the list reads its mode under its hidden extra key: "0" configs, "1" networks
                startActivity(new Intent(this, ConfigSpinnerAdapter.class)
                        .putExtra(StringDecoder.decode("", ""), item.getItemId() == MENU_CONFIGS ? "0" : "1"));
                return true;
            default: return super.onOptionsItemSelected(item);
        }
        // webActivity reads its start page under its hidden extra key
        startActivity(new Intent(this, screen).putExtra(StringDecoder.decode("", ""), aUrl(this)));
        return true;
    }
}
