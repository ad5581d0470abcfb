/*
 * Shows a reorderable, searchable list of one of two stored collections, chosen by a mode string
 * from the launching intent. One collection is filtered saved profiles and the other is the full
 * network list, both kept as JSON arrays in shared preferences. loadAllProfiles or
 * loadFilteredProfiles parses the stored array, loadItems turns it into adapter rows plus a
 * name-to-index table, and ConfigAdapter renders them inside a DragListView. Drags and item
 * changes write the serialized list and position back through saveSelectionIndex. Picking an item
 * stores its index and closes the screen, and the search text and tab-filter flag are persisted so
 * they are restored on the next launch.
 */
package app.pridevex.vpncore.vsmkingv2ray.adapter;

import androidx.core.content.ContextCompat;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;
import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClientBase;
import app.pridevex.vpncore.vsmkingv2ray.view.swipe.ConfigAdapter;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfigEntry;
import unnamed.ConfigItem;
import unnamed.R;
import unnamed.SettingKeys;
import unnamed.StringDecoder;
import unnamed.DeviceInfo;
import unnamed.VpnSettings;

/**
 * An activity: it calls setTheme, setContentView, getIntent and finish. It implements SettingKeys
 * so preference key constants such as labelNetworks and labelFilterOn can be used unqualified.
 */
public class ConfigSpinnerAdapter extends OpenVPNClientBase implements SettingKeys {

    public DragListView dragList;
    public ConfigAdapter listAdapter;
    public EditText searchInput;
    public ImageView clearButton, confirmButton;
    /**
     * Raw list of ConfigEntry name/index pairs that loadItems rebuilds on every call;
     * onItemSelected scans it to map a chosen name back to its position.
     */
    public final ArrayList items = new ArrayList();
    public View reorderHint;

    /**
     * Numeric string taken from the intent; it selects the data source and which preference keys
     * are written, and is also parsed with Integer.parseInt for the adapter.
     */
    public String mode;

    public LinearLayout tabLeft, tabRight;
    public TextView leftLabel, rightLabel;

    public VpnSettings appConfig;

    public SharedPreferences prefs;
    /**
     * One shared editor is reused for every write, and each put is followed by apply(), which
     * updates the in-memory preferences at once, so later prefs reads in the same flow see the new
     * value.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Sets up the screen in a fixed order: theme, layout, mode, adapter, then the listeners.
     * bindTabs and updateSearchState both use listAdapter, so they must run after it is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call the superclass for any setup needed
        super.onCreate(savedInstanceState);

        // Reference to VpnSettings
        appConfig = VpnSettings.getInstance(this);

        // Settings/prefs
        prefs = PrideVexApplication.getAppPrefs();
        prefsEditor = prefs.edit();

        // Set theme first
        int themeResId = appConfig.isDarkTheme() ? R.style.theme_dark : R.style.theme_light;
        // The theme has to be applied before setContentView so the inflated views pick up its
        // attributes.
        setTheme(themeResId);

        // Load the layout for the activity
        setContentView(R.layout.activity_config_list);

        // Check if the activity was launched with extra data
        Bundle extras = getIntent().getExtras();
        // Without extras there is no mode to choose a list, so the activity closes at once instead
        // of building an empty screen.
        if (extras == null) {
            // If no extras passed, just finish
            finish();
            return;
        }

        // Find UI views
        searchInput = findViewById(R.id.search_input);
        dragList = findViewById(R.id.drag_list);
        TextView headerTitle = findViewById(R.id.header_title);
        View filterTabs = findViewById(R.id.filter_tabs);
        reorderHint = findViewById(R.id.reorder_hint);

        // Styles
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
        headerTitle.setTextColor(appConfig.isDarkTheme() ? Color.BLACK : Color.WHITE);

        // Layout
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // Get the mode from intent
        mode = extras.getString(StringDecoder.decode("",""));

        // Set the header title
        if (Objects.equals(mode, StringDecoder.decode("",""))) {
            headerTitle.setText(StringDecoder.decode("",""));
            // The filter tabs are shown only in this first mode; the end of onCreate recomputes
            // their visibility from the stored flag and the item count.
            filterTabs.setVisibility(View.VISIBLE); // Show tabs only in this mode
        } else if (Objects.equals(mode, StringDecoder.decode("",""))) {
            headerTitle.setText(StringDecoder.decode("",""));
            filterTabs.setVisibility(View.GONE);
        }

        dragList.setBackgroundColor(Color.TRANSPARENT);

        TextView color = findViewById(R.id.header_label);
        color.setTextColor(appConfig.isDarkTheme() ? Color.BLACK : Color.WHITE);

        TextView clear_icon_search = findViewById(R.id.clear_icon_search);
        clear_icon_search.setTextColor(appConfig.getIconAlt2());

        TextView confirm_icon_search = findViewById(R.id.confirm_icon_search);
        confirm_icon_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f);

        TextView default_icons_list = findViewById(R.id.default_icons_list);
        default_icons_list.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f);

        View default_icons_last_divider = findViewById(R.id.default_icons_last_divider);
        default_icons_last_divider.setBackgroundColor(appConfig.getDefaultPort());

        View sort_spacer = findViewById(R.id.sort_spacer);
        sort_spacer.setBackgroundColor(appConfig.isDarkTheme() ? ContextCompat.getColor(this, R.color.dark_background) : Color.WHITE);

        // Reorder hint labels
        reorderHint.setVisibility(prefs.getBoolean(SettingKeys.labelReorder, false) ? View.VISIBLE : View.GONE);

        // List screen scrollbars
        dragList.getRecyclerView().setVerticalScrollBarEnabled(false);
        dragList.setLayoutManager(layoutManager);

        // List adapter
        listAdapter = new ConfigAdapter(this,  loadItems(mode), R.layout.item_config, R.id.item_handle,  Integer.parseInt(mode));
        dragList.setAdapter(listAdapter, true);
        dragList.setCanDragHorizontally(false);
        dragList.setCanDragVertically(true);
        dragList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // After a drag, the whole reordered list is serialized and saved together with the
                // drop position, so the stored order and selected index stay in step.
                saveSelectionIndex(listAdapter.serializeItems(), toPosition);
            }
        });

        clearButton = findViewById(R.id.clear_button);
        confirmButton = findViewById(R.id.confirm_button);

        // Close and confirm containers
        RelativeLayout closepopup_containerb = findViewById(R.id.closepopup_containerb);
        RelativeLayout confirmpopup_containerb = findViewById(R.id.confirmpopup_containerb);

        // Restore the saved search text
        String text = prefs.getString(StringDecoder.decode("","") + mode,"");

        searchInput.setText(text);

        // Set up tabs
        bindTabs();

        // Listen for clicks on items
        listAdapter.setListener(new ConfigAdapter.ConfigListener() {

            @Override
            public void onItemChanged(int pos) {
                // Persists the current list and position, then scrolls so the changed row stays
                // visible.
                saveSelectionIndex(listAdapter.serializeItems(), pos);
                layoutManager.scrollToPosition(pos);
                onModeChanged(Objects.equals(mode, StringDecoder.decode("","")), prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
            }

            @Override
            public void onItemSelected(String s) {
                // Called only to refresh the items field from preferences; the adapter rows it
                // returns are discarded.
                loadItems(mode);

                int newPosition = 0;
                // Finds the index of the entry whose name equals the chosen name. If several
                // match, the last one wins; with no match the index stays 0. Example: entries
                // ("A",0),("B",1) and s = "B" give 1.
                for (ConfigEntry item : (ArrayList<ConfigEntry>) items) {

                    String entry = item.getName();
                    int n = item.getIndex();

                    if (entry.equals(s)) {
                        newPosition = n;
                    }
                }

                if (Objects.equals(mode, StringDecoder.decode("",""))) {
                    // The first mode stores the index as the selected config and resets a decoded
                    // boolean flag. The second mode also records the chosen name through setAlias
                    // and stores a network index.
                    prefsEditor.putInt(SettingKeys.labelConfigIndex, newPosition).apply();
                    prefsEditor.putBoolean(StringDecoder.decode("",""), false).apply();
                } else if (Objects.equals(mode, StringDecoder.decode("",""))) {
                    appConfig.setAlias(s);
                    prefsEditor.putInt(SettingKeys.labelNetworkIndex, newPosition).apply();
                }

                // Closing right after saving lets the calling screen read the new selection from
                // preferences.
                finish();
            }

        });

        // Enter key
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Handles the keyboard action: persists the trimmed query, filters (an empty query
            // clears the filter), rebuilds the list and hides the keyboard. Returning false leaves
            // the action unconsumed.
            String input = searchInput.getText().toString().trim();

            prefsEditor.putString(StringDecoder.decode("","") + mode, input).apply();
            if (TextUtils.isEmpty(input)) {
                listAdapter.filter("");
            } else {
                listAdapter.filter(input);
            }

            refreshList(dragList, listAdapter);
            // Tabs appear only when the decoded flag is on, the mode is the first one, and the
            // filtered list still has at least two rows.
            filterTabs.setVisibility(prefs.getBoolean(StringDecoder.decode("",""),false) && Objects.equals(mode, StringDecoder.decode("",""))  && listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);

            InputMethodManager imm = getSystemService(InputMethodManager.class);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return false;
        });

        // Watch typing to enable/disable buttons
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the query is saved and the list re-filtered and
                // rebuilt live; the clear and confirm buttons show only while the field has text.
                String text = searchInput.getText().toString().trim();

                prefsEditor.putString(StringDecoder.decode("","") + mode, text).apply();
                clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
                confirmButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(text)) {
                    listAdapter.filter("");
                } else {
                    listAdapter.filter(text);
                }

                refreshList(dragList, listAdapter);
                filterTabs.setVisibility(prefs.getBoolean(StringDecoder.decode("",""),false) && Objects.equals(mode, StringDecoder.decode("","")) && listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // Clear search text
        clearButton.setOnClickListener(view -> {
            // reset the text field, local variable, and buttons
            searchInput.getText().clear();

            // Clearing the field above already fires the text watcher; saving the empty string
            // again keeps the stored query empty even if that ordering changes.
            prefsEditor.putString(StringDecoder.decode("","") + mode,"").apply();
            // updateSearchState returns true only when no query and no tab filter are active, and
            // only then is it meaningful to jump to the saved position.
            boolean shouldScrollToNetwork = updateSearchState();
            if (shouldScrollToNetwork) {
                layoutManager.scrollToPosition(
                        Objects.equals(mode, StringDecoder.decode("",""))
                                ? prefs.getInt(SettingKeys.labelConfigIndex, 0) // Saved position for this mode
                                : getNetworkPositionN()              // Default scroll for non-tab mode
                );
            }
        });

        // Confirm search text
        confirmButton.setOnClickListener(view -> {
            // Same as the keyboard action but without recomputing tab visibility.
            String input = searchInput.getText().toString().trim();

            prefsEditor.putString(StringDecoder.decode("","") + mode,input).apply();

            if (TextUtils.isEmpty(input)) {
                listAdapter.filter("");
            } else {
                listAdapter.filter(input);
            }

            refreshList(dragList, listAdapter);

            InputMethodManager imm = getSystemService(InputMethodManager.class);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });

        // The tab strip's background reflects the decoded flag; tapping it sets that flag to true
        // and closes the screen.
        filterTabs.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("",""),false) ? R.drawable.bg_filter_on : R.drawable.bg_filter_off);
        filterTabs.setOnClickListener(v -> {
            prefsEditor.putBoolean(StringDecoder.decode("",""), true).apply();
            finish();
        });

        // Set colors and styles
        closepopup_containerb.setBackgroundTintList(ColorStateList.valueOf(appConfig.getDefaultPort()));
        confirmpopup_containerb.setBackgroundTintList(ColorStateList.valueOf(appConfig.getDefaultPort()));
        findViewById(R.id.menu_button).setBackgroundResource(appConfig.isDarkTheme() ? R.drawable.bg_menu_dark : R.drawable.bg_menu_light);
        TextView instructions = findViewById(R.id.t2_instructions);
        instructions.setTextColor(appConfig.getDefaultPort());

        // Close button
        closepopup_containerb.setOnClickListener(view -> finish());

        // Load and setup the menu button
        bindMenuButton();

        // Set visibility of confirm/clear buttons
         if (updateSearchState()) {
             // On start, the list scrolls to the saved selection only when no search or tab filter
             // narrows it, since a filtered list's positions would not match the saved index.
             layoutManager.scrollToPosition(
                     Objects.equals(mode, StringDecoder.decode("",""))
                             ? prefs.getInt(SettingKeys.labelConfigIndex, 0) // Saved position for this mode
                             : getNetworkPositionN()              // Default scroll for non-tab mode
             );
         }

        // Final tab visibility needs the decoded flag, the first mode, and at least two rows; in
        // every other case the tabs stay hidden.
        if (prefs.getBoolean(StringDecoder.decode("",""),false) && Objects.equals(mode, StringDecoder.decode("",""))) {
            filterTabs.setVisibility(listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);
        } else {
            filterTabs.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list view with a new layout manager and re-attaches the same adapter, then
     * scrolls: to the saved config index in the first mode, otherwise to the recent server's
     * position from getNetworkPositionN.
     */
    public final void refreshList(DragListView dragList, ConfigAdapter listAdapter) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // Re-reads the reorder toggle so the hint follows changes made from the popup menu.
        reorderHint.setVisibility(prefs.getBoolean(SettingKeys.labelReorder, false) ? View.VISIBLE : View.GONE);

        dragList.setLayoutManager(layoutManager);
        dragList.setAdapter(listAdapter, true);
        dragList.setCanDragHorizontally(false);
        dragList.setCanDragVertically(true);
        layoutManager.scrollToPosition(
                Objects.equals(mode, StringDecoder.decode("",""))
                        ? prefs.getInt(SettingKeys.labelConfigIndex, 0) // Saved position for this mode
                        : getNetworkPositionN()           // Default scroll for non-tab mode
        );
    }

    public final void onModeChanged(boolean isServer, String key) {}

    /**
     * Returns the index of the first stored network whose name field matches
     * appConfig.getRecentServer() ignoring case. It returns 0 when the name is null or empty,
     * nothing matches, or the JSON does not parse. Example: names ["x","Home"] with recent "home"
     * give 1.
     */
    public int getNetworkPositionN(){
        try {
            String flatList = prefs.getString(SettingKeys.labelNetworks, StringDecoder.decode("",""));

            JSONArray allProfiles = new JSONArray(flatList);

            // Get the name to find
            String targetName = appConfig.getRecentServer();
            if (targetName == null || targetName.isEmpty()) return 0;

            // Loop through array to find match
            for (int i = 0; i < allProfiles.length(); i++) {
                JSONObject obj = allProfiles.getJSONObject(i);
                String name = obj.optString(StringDecoder.decode("",""), "");

                if (name.equalsIgnoreCase(targetName)) {
                    return i; // This is the index
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0; // 0 if not found
    }

    // Load items
    public final ArrayList loadItems(String mode) {

            // Builds two parallel lists from the mode's JSON array: ConfigEntry(name, i) into the
            // items field and ConfigItem(i, object JSON) as the returned adapter rows. Index i is
            // the position within the loaded array, which after filtering differs from the
            // position in the full stored list.
            ArrayList items = new ArrayList();
            // The field is cleared before loading, so it never keeps rows from an earlier mode or
            // filter.
            this.items.clear();
        try {
            JSONArray fullList = null;

            if (Objects.equals(mode, StringDecoder.decode("",""))) {
                fullList = loadFilteredProfiles();
            } else if (Objects.equals(mode, StringDecoder.decode("",""))) {
                fullList = loadAllProfiles();
            }

                for (int i = 0; i < fullList.length(); i++) {
                    String name = fullList.getJSONObject(i).getString(StringDecoder.decode("",""));
                    ConfigEntry entry = new ConfigEntry(name, i);

                    this.items.add(entry);
                    items.add(new ConfigItem(Long.valueOf(i), fullList.getJSONObject(i).toString()));
                }
        } catch(Exception e) {
            // Any failure, including a mode that matches neither branch and leaves fullList null,
            // returns null; rows added to the items field before the failure remain.
            items = null;
        }

        return items;
    }

    /**
     * Parses the stored network array and copies each object into a new array. On a parse error it
     * shows a toast and returns null.
     */
    public JSONArray loadAllProfiles() {
        try {
            JSONArray fullList = new JSONArray();
            JSONArray flatList = new JSONArray(prefs.getString(labelNetworks, StringDecoder.decode("","")));

            for (int i = 0; i < flatList.length(); i++) {
                JSONObject obj = flatList.getJSONObject(i);

                fullList.put(obj);
            }
            return fullList;
        } catch (JSONException e) {
            DeviceInfo.showToast(StringDecoder.decode("",""), e.getMessage());
            return null;
        }
    }

    // Add filter to list items
    public JSONArray loadFilteredProfiles() {
        // Chooses a subset of stored profiles by a decoded integer preference: 0, 1, 2 and 4 keep
        // objects whose type field equals that number, and 3 keeps type-3 objects tied to the
        // selected network. Any other value gives an empty array.
        int typeARA  = 0;
        int typeIP   = 1;
        int typeCIDR = 2;
        int typeSITE = 4;

        try {
            JSONArray list = new JSONArray();
            int pos = prefs.getInt(StringDecoder.decode("",""), 0);

            if (pos == 0) {
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));

                for (int i = 0; i < all.length(); i++) {
                    JSONObject obj = all.getJSONObject(i);
                    if (obj.getInt(StringDecoder.decode("","")) == typeARA) {
                        list.put(obj);
                    }
                }
            } else if (pos == 1) {
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));

                for (int i = 0; i < all.length(); i++) {
                    JSONObject obj = all.getJSONObject(i);
                    if (obj.getInt(StringDecoder.decode("","")) == typeIP) {
                        list.put(obj);
                    }
                }
            } else if (pos == 2) {
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));

                for (int i = 0; i < all.length(); i++) {
                    JSONObject obj = all.getJSONObject(i);
                    if (obj.getInt(StringDecoder.decode("","")) == typeCIDR) {
                        list.put(obj);
                    }
                }
            } else if (pos == 3) {
                // Filter by the selected network
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
                JSONArray net = loadAllProfiles();

                // The selected network is the one at getNetworkPositionN(), so it falls back to
                // the first network when the recent server is not found. Its decoded field value
                // is then compared with each type-3 profile's matching field.
                int networkSelectionIndex = net.getJSONObject(getNetworkPositionN()).getInt(StringDecoder.decode("",""));

                for (int i = 0; i < all.length(); i++) {
                    JSONObject obj = all.getJSONObject(i);
                    if (obj.getInt(StringDecoder.decode("","")) == 3) {
                        // Profiles without the linking field are skipped instead of throwing from
                        // getInt.
                        if (obj.has(StringDecoder.decode("",""))) {
                            int ipNetworkSelection = obj.getInt(StringDecoder.decode("",""));
                            if (ipNetworkSelection == networkSelectionIndex) {
                                list.put(obj);
                            }
                        }
                    }
                }
            } else if (pos == 4) {
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));

                for (int i = 0; i < all.length(); i++) {
                    JSONObject obj = all.getJSONObject(i);
                    if (obj.getInt(StringDecoder.decode("","")) == typeSITE) {
                        list.put(obj);
                    }
                }
            }

            // Records whether the result has at least two entries. Example: three matching
            // profiles store true, one stores false.
            prefsEditor.putBoolean(StringDecoder.decode("",""), list.length() >= 2).apply();

            return list;
        } catch (JSONException e) {
            // On a parse error both decoded flags are reset to false before the toast, so no stale
            // flag from an earlier load survives.
            prefsEditor.putBoolean(StringDecoder.decode("",""), false).apply();
            prefsEditor.putBoolean(StringDecoder.decode("",""), false).apply();
            DeviceInfo.showToast(StringDecoder.decode("",""), e.getMessage());
            return null;
        }
    }

    // Set up the filter tabs
    public final void bindTabs() {
        // The left tab's filter key is read once here and captured by its click listener; a later
        // change to that preference takes effect only after bindTabs runs again.
        String key = prefs.getString(SettingKeys.labelLeftTabKey, "");

        tabLeft  = findViewById(R.id.tab_left);
        tabRight = findViewById(R.id.tab_right);

        leftLabel  = findViewById(R.id.tab_left_label);
        rightLabel = findViewById(R.id.tab_right_label);

        leftLabel.setText(StringDecoder.decode("",""));

        // refreshList uses dragList and listAdapter, so bindTabs must be called after both are set
        // up.
        refreshList(dragList, listAdapter);

        // Highlight the filtered tab
        updateTabColors();

        tabLeft.setOnClickListener(v -> selectLeftTab(key, v));
        tabRight.setOnClickListener((v) -> selectRightTab(v));
    }

    // Left tab click
    public final void selectLeftTab(String key, View view) {
        // A non-empty key filters the list and persists both the key and the filter-on flag. An
        // empty key only clears the filter and leaves the stored flags as they were.
        if (!TextUtils.isEmpty(key)) {
            listAdapter.filter(key);
            prefsEditor.putString(SettingKeys.labelFilterKey, key).apply();
            prefsEditor.putBoolean(labelFilterOn, true).apply();
        }  else {
            listAdapter.filter("");
        }

        updateTabColors();
        scrollToSelected(view);
    }

    // Right tab click
    public final void selectRightTab(View view) {
        // Turns the tab filter off in both the adapter and preferences, mirroring selectLeftTab.
        listAdapter.filter("");
        prefsEditor.putString(SettingKeys.labelFilterKey, "").apply();
        prefsEditor.putBoolean(labelFilterOn, false).apply();
        updateTabColors();
        scrollToSelected(view);
    }

    // Update tab highlight
    public final void updateTabColors() {
        // Hide tabs in the other mode
        if (StringDecoder.decode("","").equals(mode)) {
            // In one mode the tab row is hidden entirely and nothing else is styled.
            View tabsList = findViewById(R.id.tabs_list);
            tabsList.setVisibility(View.GONE);
            return;
        }

        if (StringDecoder.decode("","").equals(mode)) {
            // In the other mode the two tabs swap colors by the filter flag: with the filter on,
            // the left tab takes the default-port tint and the right the status color, and the
            // labels invert. The menu button is hidden while the filter is on.
            boolean filterOn = prefs.getBoolean(labelFilterOn, false);

            tabLeft.setBackgroundTintList(ColorStateList.valueOf(filterOn ? appConfig.getDefaultPort() : appConfig.getStatusColor()));
            tabRight.setBackgroundTintList(ColorStateList.valueOf(filterOn ? appConfig.getStatusColor() : appConfig.getDefaultPort()));
            findViewById(R.id.tabs_list).setBackgroundTintList(ColorStateList.valueOf(appConfig.getDefaultPort()));
            leftLabel.setTextColor(filterOn ? ContextCompat.getColor(this, R.color.tab_text) : appConfig.getDefaultPort());
            rightLabel.setTextColor(filterOn ? appConfig.getDefaultPort() : ContextCompat.getColor(this, R.color.tab_text));

            findViewById(R.id.menu_button).setVisibility(!filterOn ? View.VISIBLE : View.GONE);
        }
    }

    // Scroll to selected item in list
    private void scrollToSelected(View view) {
        // Hides the keyboard, then installs a fresh layout manager without re-attaching the
        // adapter and scrolls to the saved position for the mode.
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dragList.setLayoutManager(layoutManager);
        layoutManager.scrollToPosition(
                Objects.equals(mode, StringDecoder.decode("",""))
                        ? prefs.getInt(SettingKeys.labelConfigIndex, 0) // Saved position for this mode
                        : getNetworkPositionN()           // Default scroll for non-tab mode
        );
    }

    // Load and setup menu button
    public final void bindMenuButton() {
        // The popup is built on each tap, so its labels always reflect the current reorder flag
        // and settings.
        findViewById(R.id.menu_button).setOnClickListener(this::showPopupMenu);
    }

    // Show popup menu with options
    public final void showPopupMenu(View anchor) {
        // The reorder flag is read once and captured by the click listener, which writes its
        // opposite, so each menu pick toggles it exactly once.
        boolean reorder = prefs.getBoolean(SettingKeys.labelReorder, false);

        final PopupMenu popup = new PopupMenu(ConfigSpinnerAdapter.this, anchor);
        popup.getMenu().add(0, 0, 0, reorder ? StringDecoder.decode("","") : StringDecoder.decode("",""));
        if (appConfig.getPreferredHostname().equals(StringDecoder.decode("",""))) {
            // Item 1's label depends on the preferred hostname and a decoded integer preference.
            // Item 2 (pick a file) is added only in the final branch and only for one mode, while
            // items 0 and 3 are always present.
            popup.getMenu().add(1, 1, 1, Objects.equals(mode, StringDecoder.decode("","")) ? StringDecoder.decode("","") : StringDecoder.decode("",""));
        } else if (!(prefs.getInt(StringDecoder.decode("",""),0) == 0) && !appConfig.getPreferredHostname().equals(StringDecoder.decode("",""))) {
            popup.getMenu().add(1, 1, 1, Objects.equals(mode, StringDecoder.decode("","")) ? StringDecoder.decode("","") : StringDecoder.decode("",""));
        } else {
            popup.getMenu().add(1, 1, 1, Objects.equals(mode, StringDecoder.decode("","")) ? StringDecoder.decode("","") : StringDecoder.decode("",""));
            if (Objects.equals(mode, StringDecoder.decode("",""))) {
                popup.getMenu().add(2, 2, 2, StringDecoder.decode("",""));
            }
        }

        popup.getMenu().add(3, 3, 3, StringDecoder.decode("",""));
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                if (reorder) {
                    prefsEditor.putBoolean(SettingKeys.labelReorder, false).apply();
                    refreshList(dragList, listAdapter);
                } else {
                    prefsEditor.putBoolean(SettingKeys.labelReorder, true).apply();
                    refreshList(dragList, listAdapter);
                }
            } else if (item.getItemId() == 1) {
                if (listAdapter != null) {
                    // The boolean returned by cycleDisplayMode chooses the action: false starts a
                    // QR scan and true pastes a config.
                    if (!listAdapter.cycleDisplayMode()) {
                        listAdapter.scanQrConfig();
                    } else {
                        listAdapter.pasteConfig();
                    }
                }
            } else if (item.getItemId() == 2) {
                if (listAdapter != null) {
                    listAdapter.pickConfigFile();
                }
            } else if (item.getItemId() == 3) {
                if (listAdapter != null) {
                    listAdapter.importFromClipboard();
                }
            }

            popup.dismiss();
            return false;
        });

        popup.show();
    }

    // Save the list and the selected position
    public final void saveSelectionIndex(String key, int position) {
        // The first argument is the serialized list from serializeItems, not a key. In the first
        // mode the position is stored as the config index and the list is stored under a key
        // chosen by the decoded filter preference (0, 4, 1, 2 or 3, else the initial value).
        try {
            if (Objects.equals(mode, StringDecoder.decode("",""))) {
                String alias = StringDecoder.decode("","");
                prefsEditor.putInt(SettingKeys.labelConfigIndex, position).apply();

                if (prefs.getInt(StringDecoder.decode("",""), 0) == 0) {
                    alias = StringDecoder.decode("","");
                } else if (prefs.getInt(StringDecoder.decode("",""), 0) == 4) {
                    alias = StringDecoder.decode("","");
                } else if (prefs.getInt(StringDecoder.decode("",""), 0) == 1) {
                    alias = StringDecoder.decode("","");
                } else if (prefs.getInt(StringDecoder.decode("",""), 0) == 2) {
                    alias = StringDecoder.decode("","");
                } else if (prefs.getInt(StringDecoder.decode("",""), 0) == 3) {
                    alias = StringDecoder.decode("","");
                }

                prefsEditor.putString(alias, key).apply();

            } else if (Objects.equals(mode, StringDecoder.decode("",""))) {
                // The second mode overwrites the whole stored network array, so a drag reorder
                // here becomes the new order used by loadAllProfiles and getNetworkPositionN.
                prefsEditor.putInt(SettingKeys.labelNetworkIndex, position).apply();
                prefsEditor.putString(labelNetworks, key).apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the active filter in priority order: the saved tab key when the tab filter is on in
     * that mode, then the search text, then none. It also refreshes the buttons and tab colors. It
     * returns true only for an empty query with the tab filter off; for example, an empty field
     * with the filter off returns true.
     */
    public final boolean updateSearchState() {
        String searchInput = this.searchInput.getText().toString().trim();
        String key = prefs.getString(SettingKeys.labelFilterKey, "");

        clearButton.setVisibility(!searchInput.isEmpty() ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(!searchInput.isEmpty() ? View.VISIBLE : View.GONE);

        // If the tab filter is on, filter by the saved key
        if (prefs.getBoolean(labelFilterOn, false) && StringDecoder.decode("","").equals(mode)) {
            listAdapter.filter(key);
        } else if (!TextUtils.isEmpty(searchInput)){
            listAdapter.filter(searchInput);
        } else {
            listAdapter.filter("");
        }

        updateTabColors();

        return TextUtils.isEmpty(searchInput) && !prefs.getBoolean(labelFilterOn, false);
    }

    /**
     * Same dispatch as the listener inside showPopupMenu: 0 toggles reorder, 1 scans or pastes, 2
     * picks a file, 3 imports from the clipboard. The reorder argument must be the value read when
     * the menu was built.
     */
    public final boolean onMenuItemSelected(boolean reorder, PopupMenu popup, MenuItem item) {
        if (item.getItemId() == 0) {
            if (reorder) {
                prefsEditor.putBoolean(SettingKeys.labelReorder, false).apply();
                refreshList(dragList, listAdapter);
            } else {
                prefsEditor.putBoolean(SettingKeys.labelReorder, true).apply();
                refreshList(dragList, listAdapter);
            }
        } else if (item.getItemId() == 1) {
            if (listAdapter != null) {
                if (!listAdapter.cycleDisplayMode()) {
                    listAdapter.scanQrConfig();
                } else {
                    listAdapter.pasteConfig();
                }
            }
        } else if (item.getItemId() == 2) {
            if (listAdapter != null) {
                listAdapter.pickConfigFile();
            }
        } else if (item.getItemId() == 3) {
            if (listAdapter != null) {
                listAdapter.importFromClipboard();
            }
        }

        popup.dismiss();
        return false;
    }

    /**
     * Same steps as the clear button's listener, but it scrolls the layout manager passed in by
     * the caller.
     */
    public final void clearSearch(LinearLayoutManager layoutManager, View view) {
        // reset the text field, local variable, and buttons
        this.searchInput.getText().clear();

        prefsEditor.putString(StringDecoder.decode("","") + mode,"").apply();
        boolean shouldScrollToNetwork = updateSearchState();
        if (shouldScrollToNetwork) {
            layoutManager.scrollToPosition(
                    Objects.equals(mode, StringDecoder.decode("",""))
                            ? prefs.getInt(SettingKeys.labelConfigIndex, 0) // Saved position for this mode
                            : getNetworkPositionN()           // Default scroll for non-tab mode
            );
        }
    }

    /**
     * Same effect as tapping the tab strip: sets the decoded flag to true and closes the screen.
     */
    public final void confirmAndSave(View view) {
        prefsEditor.putBoolean(StringDecoder.decode("",""), true).apply();
        finish();
    }

    public final void closeActivity(View view) {
        finish();
    }

    /**
     * Same steps as the inline keyboard-action handler, with the tab strip passed in instead of
     * captured.
     */
    public final boolean onSearchAction(View filterTabs, TextView v, int actionId, KeyEvent event) {
        String input = searchInput.getText().toString().trim();

        prefsEditor.putString(StringDecoder.decode("","") + mode, input).apply();
        if (TextUtils.isEmpty(input)) {
            listAdapter.filter("");
        } else {
            listAdapter.filter(input);
        }

        refreshList(dragList, listAdapter);
        filterTabs.setVisibility(prefs.getBoolean(StringDecoder.decode("",""),false) && Objects.equals(mode, StringDecoder.decode("",""))  && listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);

        InputMethodManager imm = getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
    }
}
