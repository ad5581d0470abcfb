package app.pridevex.vpncore.vsmkingv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.vsmkingv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.vsmkingv2ray.utils.dnsUtil.dnsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.AppLog;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {

    @Test
    public void startsWithTheLogAndReachesEveryScreen() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        String title = ((Toolbar) client.findViewById(R.id.toolbar)).getTitle().toString();
        System.out.println("OpenVPNClient is up, its toolbar says: " + title);
        assertEquals("PrideVex VPN", title);

        AppLog.log("hello");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) client.findViewById(R.id.log_list)).getAdapter().getItemCount());

        Class<?>[] screens = {advanceSettings.class, dnsActivity.class, webActivity.class, wifiTethering.class};
        int[] items = {OpenVPNClient.MENU_ADVANCED, OpenVPNClient.MENU_DNS, OpenVPNClient.MENU_WEB, OpenVPNClient.MENU_TETHERING};
        for (int i = 0; i < screens.length; i++) {
            client.onOptionsItemSelected(new RoboMenuItem(items[i]));
            Intent started = shadowOf(client).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Robolectric.buildActivity((Class<? extends android.app.Activity>) screens[i], started).setup();
        }
        // the config list in its two modes, under its hidden extra key ("" here)
        int[] lists = {OpenVPNClient.MENU_CONFIGS, OpenVPNClient.MENU_NETWORKS};
        for (int i = 0; i < lists.length; i++) {
            client.onOptionsItemSelected(new RoboMenuItem(lists[i]));
            Intent started = shadowOf(client).getNextStartedActivity();
            assertEquals(ConfigSpinnerAdapter.class.getName(), started.getComponent().getClassName());
            assertEquals(String.valueOf(i), started.getStringExtra(""));
        }
    }
}
