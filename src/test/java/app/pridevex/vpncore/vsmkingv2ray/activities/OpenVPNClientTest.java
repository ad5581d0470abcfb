/*
 * Runs OpenVPNClient under Robolectric. The first test checks the toolbar title and that one
 * logged line reaches the log list. It also checks that each menu item starts its screen, and that
 * the screen can then be set up from that intent. The second test drives the TrafficStats totals
 * second by second and checks the per-second samples and the graph scale.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.vsmkingv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.vsmkingv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.vsmkingv2ray.view.LinearInView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.AppLog;
import unnamed.R;
import unnamed.TrafficTracker;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {

    @Test
    public void startsWithTheLogAndReachesEveryScreen() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        String title = ((Toolbar) client.findViewById(R.id.toolbar)).getTitle().toString();
        System.out.println("OpenVPNClient is up, its toolbar says: " + title);
        assertEquals("PrideVex VPN", title);

        AppLog.log("hello");
        // AppLog's line reaches the list through the main looper, so the looper is idled before
        // counting; a count of 1 also requires the list to start out empty.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) client.findViewById(R.id.log_list)).getAdapter().getItemCount());

        Class<?>[] screens = {advanceSettings.class, dnsActivity.class, webActivity.class, wifiTethering.class};
        // items and screens are parallel arrays, so entry i of one must match entry i of the
        // other.
        int[] items = {OpenVPNClient.MENU_ADVANCED, OpenVPNClient.MENU_DNS, OpenVPNClient.MENU_WEB, OpenVPNClient.MENU_TETHERING};
        for (int i = 0; i < screens.length; i++) {
            client.onOptionsItemSelected(new RoboMenuItem(items[i]));
            Intent started = shadowOf(client).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Building each started screen with its intent checks that the screen can be created
            // from exactly what the client sends.
            Robolectric.buildActivity((Class<? extends android.app.Activity>) screens[i], started).setup();
        }
        // the config list in its two modes, under its hidden extra key ("" here)
        int[] lists = {OpenVPNClient.MENU_CONFIGS, OpenVPNClient.MENU_NETWORKS};
        for (int i = 0; i < lists.length; i++) {
            client.onOptionsItemSelected(new RoboMenuItem(lists[i]));
            Intent started = shadowOf(client).getNextStartedActivity();
            assertEquals(ConfigSpinnerAdapter.class.getName(), started.getComponent().getClassName());
            // The extra's value is the list's position in lists, so MENU_CONFIGS must send "0" and
            // MENU_NETWORKS must send "1".
            assertEquals(String.valueOf(i), started.getStringExtra(""));
        }
    }

    @Test
    public void eachSecondsTrafficGoesIntoOneBucketAndOntoTheGraph() {
        // Clears the singleton so that a new tracker takes 1000 received bytes as its starting
        // total, rather than a total left over from an earlier test.
        TrafficTracker.instance = null;
        ShadowTrafficStats.setTotalRxBytes(1000);
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        // no traffic yet: a flat line at the bottom
        LinearInView graph = client.findViewById(R.id.traffic_graph);
        assertNotNull(graph.bounds);
        // Even with every sample at zero the scale must stay finite, so the graph cannot be
        // dividing by a zero maximum.
        assertTrue(Float.isFinite(graph.yScale));

        // under 1 KiB in all: the traffic text's unit letters are hidden
        ShadowTrafficStats.setTotalRxBytes(1500);
        main.idleFor(Duration.ofSeconds(1));
        ShadowTrafficStats.setTotalRxBytes(1570);
        main.idleFor(Duration.ofSeconds(1));
        List<TrafficTracker.TrafficSession.TrafficSample> samples = TrafficTracker.getInstance().getStats().secondSamples;
        // Traced: 1500 - 1000 = 500 in the first second and 1570 - 1500 = 70 in the next, each
        // kept as its own sample with the newest last.
        assertEquals(70, samples.get(samples.size() - 1).rxBytes);
        assertEquals(500, samples.get(samples.size() - 2).rxBytes);
        assertTrue(graph.yScale > 0 && Float.isFinite(graph.yScale));
    }
}
