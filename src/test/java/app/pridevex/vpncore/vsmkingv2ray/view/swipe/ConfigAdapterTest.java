/*
 * Tests ConfigAdapter on ConfigItems held in memory. Adding a pasted config while a search filter
 * shows only part of the list must still save the whole list, which the listener records by
 * capturing serializeItems on each change. Binding one view holder to a config with a note and
 * then to one without must hide the note again, since holders are reused across rows.
 */
package app.pridevex.vpncore.vsmkingv2ray.view.swipe;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ConfigItem;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigAdapterTest {

    // a config's name is under a hidden key, "" here
    @Test
    public void addingWhileASearchShowsPartOfTheListKeepsTheRest() throws Exception {
        ArrayList<ConfigItem> configs = new ArrayList<>();
        configs.add(new ConfigItem(0L, "{\"\":\"alpha\"}"));
        configs.add(new ConfigItem(1L, "{\"\":\"beta\"}"));
        ConfigAdapter adapter = new ConfigAdapter(RuntimeEnvironment.getApplication(), configs,
                R.layout.item_config, R.id.item_handle, 0);
        List<String> saved = new ArrayList<>();
        adapter.setListener(new ConfigAdapter.ConfigListener() {
            // Every change notification captures the full serialized list, so the saved JSON can
            // be inspected afterwards.
            @Override public void onItemChanged(int position) { saved.add(adapter.serializeItems()); }
            @Override public void onItemSelected(String config) { }
        });

        // "bet" matches only beta, so the visible list drops to one item.
        adapter.filter("bet");
        assertEquals(1, adapter.getItemList().size());
        adapter.appendPastedConfig(new ArrayList(), new JSONObject("{\"\":\"gamma\"}"));

        JSONArray list = new JSONArray(saved.get(0));
        // The first snapshot still holds all three configs: alpha kept first and gamma appended at
        // the end of the full list, not the filtered one.
        assertEquals(3, list.length());
        assertEquals("alpha", list.getJSONObject(0).getString(""));
        assertEquals("gamma", list.getJSONObject(2).getString(""));
    }

    // the note is under the same hidden key as the name
    @Test
    public void aRowReusedForAConfigWithoutANoteHidesTheNote() {
        ArrayList<ConfigItem> configs = new ArrayList<>();
        configs.add(new ConfigItem(0L, "{\"\":\"a note\"}"));
        configs.add(new ConfigItem(1L, "{\"\":\"\"}"));
        ConfigAdapter adapter = new ConfigAdapter(RuntimeEnvironment.getApplication(), configs,
                R.layout.item_config, R.id.item_handle, 0);
        ConfigAdapter.ConfigViewHolder row = (ConfigAdapter.ConfigViewHolder)
                adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);

        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.noteText.getVisibility());
        adapter.bindViewHolder(row, 1);
        // Binding resets the note's visibility instead of keeping the VISIBLE left by the first
        // bind.
        assertEquals(View.GONE, row.noteText.getVisibility());
    }
}
