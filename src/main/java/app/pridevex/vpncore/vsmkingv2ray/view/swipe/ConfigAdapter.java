/*
 * Shows a reorderable list of configuration entries, each held in a ConfigItem as a JSON object
 * string, and lets the user add, filter, select, edit, delete and share them. The full list lives
 * in items, while the drag library's own list (mItemList, the same object as visibleItems) holds
 * what is shown, which differs only while a filter is active. Every change follows one path:
 * serializeItems turns the full list into a JSONArray, the array is edited, ConfigItems are
 * rebuilt with ids equal to their positions, both lists are replaced, the view is notified and the
 * listener gets an index. Row binding and selection depend on mode, and the per-row popup menu
 * drives the edit, delete and share actions through ConfigViewHolder.
 */
package app.pridevex.vpncore.vsmkingv2ray.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;

import com.woxthebox.draglistview.DragItemAdapter;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.R;
import unnamed.AppFileUtils;
import unnamed.ConfigDialog;
import unnamed.ConfigItem;
import unnamed.DeviceInfo;
import unnamed.QrScanner;
import unnamed.SettingKeys;
import unnamed.StringDecoder;
import unnamed.VpnConfigDialog;
import unnamed.VpnSettings;

public class ConfigAdapter extends DragItemAdapter implements SettingKeys {
    /**
     * Set through setListener and called with no null check from the add, edit, delete and click
     * paths, so it must be set before the user can act on the list.
     */
    public ConfigListener listener;
    /**
     * True only while a non-empty query is applied; it makes serializeItems and fullIndex use the
     * full list and hides each row's handle layout.
     */
    public boolean filtering = false;
    public final Context context;
    public final SharedPreferences prefs;
    /**
     * One editor is created here and reused; each put in this class is followed by apply, so
     * writes go out asynchronously.
     */
    public final SharedPreferences.Editor prefsEditor;
    public final VpnSettings settings;
    /**
     * The full list; while filtering it is the only place that still holds rows that do not match.
     * Every rebuild clears and refills it so it stays equal to the new shown list.
     */
    public final ArrayList items;
    /**
     * Value 0 selects one binding, selection and edit path; any other value selects the second.
     * cycleDisplayMode also reports whether it is 0.
     */
    public final int mode;
    /**
     * Inflated once per row; the layout must contain every view id that ConfigViewHolder and
     * bindItem look up, or the holder constructor fails on a null view.
     */
    public final int layoutId;
    public final int swipeWidth;
    public final boolean swipeEnabled;
    /**
     * Holds the caller's list object itself, which is also handed to setItemList, so filter
     * refills the shown list in place through this field.
     */
    public final ArrayList visibleItems;

    public interface ConfigListener {
        /**
         * Receives the full-list index of the entry just added or edited, or 0 after a delete.
         */
        void onItemChanged(int position);

        /**
         * Receives one string field of the tapped row, or null when getConfigJson cannot read it.
         */
        void onItemSelected(String config);
    }

    /**
     * items gets its own copy, but the caller's list becomes both visibleItems and the shown list,
     * so later filtering and rebuilding change what the caller sees in that list until a rebuild
     * replaces it.
     */
    public ConfigAdapter(Context context, ArrayList items, int layoutId, int swipeWidth, int mode) {
        this.context = context;
        this.prefs = PrideVexApplication.getAppPrefs();
        this.prefsEditor = prefs.edit();
        this.settings = VpnSettings.getInstance(context);
        this.items = new ArrayList<>();
        this.mode = mode;
        this.layoutId = layoutId;
        this.swipeWidth = swipeWidth;
        this.swipeEnabled = false;
        this.visibleItems = items;
        this.items.addAll(items);
        setItemList(items);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Ids are the positions assigned at the last rebuild, so they stay unique from 0 to size
        // minus 1 as long as every change goes through a full rebuild.
        return (long) ((ConfigItem) mItemList.get(position)).id;
    }

    /**
     * A fresh empty list is made for each scan and filled by appendScannedConfig when the scanner
     * reports a config.
     */
    public void scanQrConfig() {
        ArrayList newItems = new ArrayList();
        QrScanner scanner = new QrScanner(context);
        scanner.buildView();
        scanner.setOnConfigListener(config -> appendScannedConfig(newItems, config));
        scanner.show();
    }

    /**
     * Same flow as scanQrConfig, with a file-based dialog feeding appendPickedConfig.
     */
    public void pickConfigFile() {
        ArrayList newItems = new ArrayList();
        ConfigDialog dialog = new ConfigDialog(context);
        dialog.buildView();
        dialog.bindButtons(config -> appendPickedConfig(newItems, config));
        dialog.show();
    }

    /**
     * Same flow again, with a paste dialog feeding appendPastedConfig.
     */
    public void pasteConfig() {
        ArrayList newItems = new ArrayList();
        VpnConfigDialog dialog = new VpnConfigDialog(context);
        dialog.buildView();
        dialog.bindClickListeners(config -> appendPastedConfig(newItems, config));
        dialog.show();
    }

    /**
     * Narrows the shown rows to those whose name, host or ip field contains the query, ignoring
     * case; an empty query restores the full list and ends filtering.
     */
    public void filter(String query) {
        try {
            // Both the query and each field are lower-cased with the default locale, so the
            // comparison ignores case; a null query throws here and is reported by the catch.
            query = query.toLowerCase(Locale.getDefault());
            if (!filtering) {
                // the whole list as shown, reordered or not, is what a filter picks from
                items.clear();
                items.addAll(getItemList());
            }
            // visibleItems and the shown list may be one object; the snapshot in items was taken
            // before this point, so clearing both loses nothing.
            visibleItems.clear();
            getItemList().clear();
            if (query.isEmpty()) {
                filtering = false;
                // Restores rows in the order they had when filtering began, including any drag
                // reordering done before it.
                visibleItems.addAll(items);
            } else {
                filtering = true;
                // Each entry's JSON is parsed again for every field read. The name field is
                // required, and a missing one throws into the catch, while host and ip fall back
                // to an empty string.
                for (ConfigItem item : (ArrayList<ConfigItem>) items) {
                    String name = new JSONObject(item.json).getString(StringDecoder.decode("", ""));
                    String ip = new JSONObject(item.json).has(StringDecoder.decode("", ""))
                            ? new JSONObject(item.json).getString(StringDecoder.decode("", "")) : "";
                    String host = new JSONObject(item.json).has(StringDecoder.decode("", ""))
                            ? new JSONObject(item.json).getString(StringDecoder.decode("", "")) : "";

                    // For example, the query "DE" becomes "de" and matches an entry named
                    // "Germany-DE", or one whose host contains "de".
                    if (name.toLowerCase(Locale.getDefault()).contains(query)
                            || host.toLowerCase(Locale.getDefault()).contains(query)
                            || ip.toLowerCase(Locale.getDefault()).contains(query)) {
                        visibleItems.add(item);
                    }
                }
            }
            // Makes the matching rows the drag library's list; the full list stays untouched in
            // items.
            setItemList(visibleItems);
            notifyDataSetChanged();
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Reads one string field from the row at the shown-list position. An out-of-range position or
     * a missing field yields null instead of an exception.
     */
    public String getConfigJson(int position) {
        try {
            return new JSONObject((String) ((ConfigItem) mItemList.get(position)).json).getString(StringDecoder.decode("", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds which entry of the server list stored in preferences matches the recent server from
     * VpnSettings, comparing one field of each entry with equalsIgnoreCase and returning the first
     * match.
     */
    public int getSelectedIndex() {
        try {
            // When nothing is stored under keyServerList, the decoded default is parsed instead,
            // and a parse failure goes to the catch.
            JSONArray array = new JSONArray(prefs.getString(keyServerList, StringDecoder.decode("", "")));
            String hostname = settings.getRecentServer();
            if (hostname != null && !hostname.isEmpty()) {
                for (int i = 0; i < array.length(); i++) {
                    // optString with an empty fallback means entries lacking the field never match
                    // a non-empty hostname.
                    if (array.getJSONObject(i).optString(StringDecoder.decode("", ""), "")
                            .equalsIgnoreCase(hostname)) {
                        return i;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No recent server, no match and a parse error all return 0, which cannot be told apart
        // from a match at index 0.
        return 0;
    }

    /** The index in the whole list of the row at this position of the shown one. */
    public int fullIndex(int position) {
        // While filtering, shown position 1 of [B, D] taken from [A, B, C, D] maps to 3. A row not
        // found in items, or a negative position, gives a negative result that callers must check.
        return filtering && position >= 0 ? items.indexOf(mItemList.get(position)) : position;
    }

    /** The whole list, also while a filter shows only a part of it. */
    public String serializeItems() {
        try {
            JSONArray array = new JSONArray();
            // While filtering, the shown list lacks the hidden rows, so items is used to keep them
            // in every rebuild.
            for (ConfigItem item : (List<ConfigItem>) (filtering ? items : getItemList())) {
                // Each entry is parsed anew, so the returned array holds new objects, and editing
                // them leaves the ConfigItems unchanged until a rebuild.
                array.put(new JSONObject(item.json));
            }
            return array.toString();
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            // Callers pass this straight to new JSONArray, so a failure here also fails the
            // caller, and its catch shows the error.
            return null;
        }
    }

    /**
     * Writes preferences chosen by the integer stored under a key, with separate branches for
     * stored values 0 to 4. It returns true when mode is 0 and false otherwise, so the caller
     * learns which branch ran.
     */
    public boolean cycleDisplayMode() {
        if (mode == 0) {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                // Only the value-3 branch writes a second preference, copying an integer read from
                // preferences into another key.
                prefsEditor.putInt(StringDecoder.decode("", ""),
                        prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return true;
        }

        // For any mode other than 0, values 0 and 1 share one branch; stored values outside 0 to 4
        // write nothing.
        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0
                || prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
            prefsEditor.putInt(StringDecoder.decode("", ""),
                    prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
        }
        return false;
    }

    /**
     * Tests integer fields of the entry in order and returns the label of the first test that
     * holds, or a fallback label; a missing field throws JSONException to bindItem.
     */
    private String getTypeLabel(JSONObject object) throws JSONException {
        if (object.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (object.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        if (object.getInt(StringDecoder.decode("", "")) == 6) {
            return StringDecoder.decode("", "");
        }
        if (object.getInt(StringDecoder.decode("", "")) == 2
                || object.getInt(StringDecoder.decode("", "")) == 3) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Same pattern as getTypeLabel for the values 0, 1 and 2, with a fallback label for anything
     * else.
     */
    private String getStatusLabel(JSONObject object) throws JSONException {
        if (object.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        }
        if (object.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (object.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Appends the scanned config after every existing entry and rebuilds both lists. For example,
     * with 4 entries the new one gets id 4, and the listener receives 4.
     */
    public final void appendScannedConfig(ArrayList current, JSONObject config) {
        try {
            // serializeItems includes rows hidden by an active filter, so the appended list is
            // complete.
            JSONArray array = new JSONArray(serializeItems());
            array.put(config);
            items.clear();
            getItemList().clear();
            // Ids are reassigned from 0 so getUniqueItemId stays unique across the whole rebuilt
            // list.
            for (int i = 0; i < array.length(); i++) {
                current.add(new ConfigItem((long) i, array.getJSONObject(i).toString()));
            }
            items.addAll(current);
            // The rebuilt full list becomes the shown list, even if a filter had been active.
            setItemList(current);
            notifyDataSetChanged();
            // array.length() - 1 is the index of the entry just appended.
            listener.onItemChanged(array.length() - 1);
        } catch (JSONException e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same rebuild as appendScannedConfig, for a config chosen through ConfigDialog.
     */
    public final void appendPickedConfig(ArrayList current, JSONObject config) {
        try {
            JSONArray array = new JSONArray(serializeItems());
            array.put(config);
            items.clear();
            getItemList().clear();
            for (int i = 0; i < array.length(); i++) {
                current.add(new ConfigItem((long) i, array.getJSONObject(i).toString()));
            }
            items.addAll(current);
            setItemList(current);
            notifyDataSetChanged();
            listener.onItemChanged(array.length() - 1);
        } catch (JSONException e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same rebuild again for a pasted config; this one catches every Exception, not only
     * JSONException, before showing the toast.
     */
    public final void appendPastedConfig(ArrayList current, JSONObject config) {
        try {
            JSONArray array = new JSONArray(serializeItems());
            array.put(config);
            items.clear();
            getItemList().clear();
            for (int i = 0; i < array.length(); i++) {
                current.add(new ConfigItem((long) i, array.getJSONObject(i).toString()));
            }
            items.addAll(current);
            setItemList(current);
            notifyDataSetChanged();
            listener.onItemChanged(array.length() - 1);
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Fills one row from the entry's JSON: menu button, name, note, status, expiry, badge, icon,
     * handle and selection background. Any failure writes the exception message into the name text
     * instead.
     */
    public void bindItem(ConfigViewHolder holder, int position) {
        // Lets the drag library bind its own state for the holder before the row views are set.
        super.onBindViewHolder(holder, position);
        try {
            JSONObject config = new JSONObject((String) ((ConfigItem) mItemList.get(position)).json);
            // The menu button shows only when the entry has a certain field and the keyShowMenu
            // preference is true.
            if (config.has(StringDecoder.decode("", ""))
                    && prefs.getBoolean(keyShowMenu, false)) {
                holder.itemView.findViewById(R.id.menuButton).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.menuButton).setVisibility(View.GONE);
            }

            holder.nameText.setText(config.getString(StringDecoder.decode("", "")));
            // The tag gives click handlers on the item view direct access to the ConfigItem.
            holder.itemView.setTag(mItemList.get(position));

            InputStream stream;
            if (mode == 0) {
                // The integer returned by getDefaultPort is used as the badge tint colour here, as
                // it is for the note text colour in the holder.
                holder.badgeLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultPort()));
                if (config.has(StringDecoder.decode("", "")) && !config.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.noteText.setText(config.getString(StringDecoder.decode("", "")));
                    holder.noteText.setVisibility(View.VISIBLE);
                } else {
                    holder.noteText.setVisibility(View.GONE);
                }

                // Only entries carrying the expiry field get the expiry text and the expired
                // state; others show the status label and no expiry text.
                if (config.has(StringDecoder.decode("", ""))) {
                    Animation blinkAnimation = AnimationUtils.loadAnimation(this.context.getApplicationContext(), R.anim.blink);
                    String expiryText = getExpiryText(config);
                    holder.expiryText.setVisibility(expiryText.isEmpty() ? View.GONE : View.VISIBLE);
                    // An expired entry gets red expiry text, fixed status and expiry strings, a
                    // tinted badge and a blinking row.
                    if (isExpired(config)) {
                        holder.expiryText.setTextColor(Color.RED);
                        holder.statusText.setText(StringDecoder.decode("", ""));
                        holder.expiryText.setText(StringDecoder.decode("", ""));
                        holder.badgeLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        holder.itemLayout.startAnimation(blinkAnimation);
                    } else {
                        // Holders are recycled, so a row that blinked for an expired entry must
                        // have its animation cleared when it shows a live one.
                        blinkAnimation.cancel();
                        holder.expiryText.setTextColor(Color.parseColor(settings.isDarkTheme()
                                ? StringDecoder.decode("", "")
                                : StringDecoder.decode("", "")));
                        holder.statusText.setText(getStatusLabel(config));
                        holder.expiryText.setText(expiryText);
                        holder.itemLayout.clearAnimation();
                    }
                } else {
                    holder.statusText.setText(getStatusLabel(config));
                    holder.expiryText.setVisibility(View.GONE);
                    holder.itemLayout.clearAnimation();
                }

                // The icon is loaded from assets, using a path built from a prefix, one field of
                // the entry and a suffix; a missing asset throws into the catch.
                stream = context.getAssets()
                        .open(StringDecoder.decode("", "")
                                + config.getString(StringDecoder.decode("", ""))
                                + StringDecoder.decode("", ""));
            } else {
                // The second mode shows the type label in the status text rather than the status
                // label.
                holder.statusText.setText(getTypeLabel(config));
                if (config.has(StringDecoder.decode("", "")) && !config.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.noteText.setText(config.getString(StringDecoder.decode("", "")));
                    holder.noteText.setVisibility(View.VISIBLE);
                } else {
                    holder.noteText.setVisibility(View.GONE);
                }

                stream = context.getAssets()
                        .open(StringDecoder.decode("", "")
                                + config.getString(StringDecoder.decode("", ""))
                                + StringDecoder.decode("", ""));

                // The badge is visible in all three branches, but only the last one also sets its
                // tint.
                if (settings.getPreferredHostname().equals(StringDecoder.decode("", ""))) {
                    holder.badgeLayout.setVisibility(View.VISIBLE);
                } else if (settings.getPreferredHostname().equals(StringDecoder.decode("", ""))) {
                    holder.badgeLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeLayout.setVisibility(View.VISIBLE);
                    holder.badgeLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultPort()));
                }
            }

            // Rows of a filtered list show no handle, since the shown order is not the full order.
            holder.handleLayout.setVisibility(filtering ? View.GONE : View.VISIBLE);

            // In mode 0 the selected row is the shown position equal to keySelectedIndex; if a
            // boolean preference is true, the selected row still gets the plain background.
            if (position == prefs.getInt(keySelectedIndex, 0) && mode == 0) {
                holder.itemLayout.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false)
                        ? R.drawable.itemBackground : R.drawable.itemBackgroundSelected);
            } else if (position == getSelectedIndex() && mode == 1) {
                holder.itemLayout.setBackgroundResource(R.drawable.itemBackgroundSelected);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.itemBackground);
            }

            holder.iconImage.setImageDrawable(Drawable.createFromStream(stream, null));
            // The stream is closed only after the drawable has been read from it.
            stream.close();
        } catch (Exception e) {
            holder.nameText.setText(e.getMessage());
        }
    }

    @Override
    public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ConfigViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind goes through bindItem; holders always come from onCreateViewHolder, so the
        // cast holds.
        bindItem((ConfigViewHolder) holder, position);
    }

    /**
     * Imports one config from the clipboard. The text must start with a decoded prefix; the prefix
     * is stripped, the rest is decrypted and parsed as a JSON object, and that object is appended
     * like the dialog imports.
     */
    public void importFromClipboard() {
        try {
            String clipboardText = AppFileUtils.readClipboard(context);
            // Null or non-matching clipboard text skips the import and reaches the toast after the
            // if block.
            if (clipboardText != null && clipboardText.startsWith(StringDecoder.decode("", ""))) {
                // String.replace removes every occurrence of the prefix, not only the leading one,
                // before trimming.
                clipboardText = clipboardText.replace(StringDecoder.decode("", ""), "").trim();
                clipboardText = AppFileUtils.decryptKeyed(clipboardText);
                JSONObject config = new JSONObject(clipboardText);
                JSONArray array = new JSONArray(serializeItems());
                array.put(config);
                ArrayList<ConfigItem> newItems = new ArrayList<>();
                items.clear();
                getItemList().clear();
                for (int i = 0; i < array.length(); i++) {
                    newItems.add(new ConfigItem((long) i, array.getJSONObject(i).toString()));
                }
                items.addAll(newItems);
                setItemList(newItems);
                notifyDataSetChanged();
                // Notifies with the index of the appended entry, then confirms with a toast; the
                // return skips the toast that follows.
                listener.onItemChanged(array.length() - 1);
                DeviceInfo.showToast(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                return;
            }

            DeviceInfo.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        } catch (Exception e) {
            // Decryption, JSON and rebuild errors all end here, with the exception message
            // appended to the toast text.
            DeviceInfo.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + e.getMessage());
        }
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /**
     * True only when the expiry field holds a positive millisecond value that is not later than
     * now; any parse error counts as not expired.
     */
    private boolean isExpired(JSONObject object) {
        try {
            if (object.has(StringDecoder.decode("", ""))) {
                // split takes a regular expression; only the part before the first separator is
                // read as milliseconds.
                long expiration = Long.parseLong(object.getString(StringDecoder.decode("", ""))
                        .split(StringDecoder.decode("", ""))[0]);
                if (expiration > 0 && hasPassed(expiration)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Zero means no date and is never treated as passed.
     */
    private boolean hasPassed(long dateMillis) {
        if (dateMillis == 0) {
            return false;
        }
        long todayMillis = Calendar.getInstance().getTime().getTime();
        // Equal to now counts as passed, so an entry expires at its exact millisecond.
        return todayMillis >= dateMillis;
    }

    // Builds the remaining-days text from the stored "millis<separator>suffix" value
    public final String getExpiryText(JSONObject object) throws JSONException {
        if (object.has(StringDecoder.decode("", ""))) {
            String[] dateParts = object.getString(StringDecoder.decode("", ""))
                    .split(StringDecoder.decode("", ""));
            // The stored value must contain the separator with text after it, or dateParts[1]
            // throws; that exception is not a JSONException and reaches bindItem's catch.
            long dateMillis = Long.parseLong(dateParts[0]);
            String label = dateParts[1];

            if (dateMillis != 0) {
                Calendar calendar = Calendar.getInstance();
                long nowMillis = calendar.getTimeInMillis();
                calendar.setTimeInMillis(nowMillis + (1000 * 60 * 60 * 24));
                DateFormat format = DateFormat.getDateInstance();
                // Integer division truncates: 302,400,000 ms left (3.5 days) gives 3, and a date
                // 1.5 days past gives -1.
                long remainingDays = (dateMillis - nowMillis) / 1000 / 60 / 60 / 24;

                // The days and the formatted date go through a format string, and the prefix of
                // that first result decides which of two format strings builds the returned text;
                // the suffix label is appended either way.
                if (String.format(StringDecoder.decode("", ""), remainingDays, format.format(dateMillis)).startsWith(StringDecoder.decode("", ""))) {
                    return String.format(StringDecoder.decode("", ""), remainingDays, format.format(dateMillis)) + label;
                } else {
                    return String.format(StringDecoder.decode("", ""), remainingDays, format.format(dateMillis)) + label;
                }
            }
        }
        // No expiry field, or a stored value of 0, gives an empty string, which bindItem uses to
        // hide the expiry text.
        return "";
    }

    /**
     * Holds the row views and handles the row's click, menu and edit flows. As an inner class, it
     * reads the adapter's lists, mode, prefs and listener directly.
     */
    public class ConfigViewHolder extends DragItemAdapter.ViewHolder {
        public ImageView iconImage;
        public TextView noteText;
        public TextView expiryText;
        public TextView statusText;
        public TextView nameText;
        public RelativeLayout handleLayout;
        public LinearLayout itemLayout;
        public RelativeLayout badgeLayout;

        public ConfigViewHolder(View view) {
            // The drag library's holder takes these as the handle view id and the
            // drag-on-long-press flag; swipeEnabled is always false here.
            super(view, swipeWidth, swipeEnabled);
            this.itemLayout = view.findViewById(R.id.itemLayout);
            this.badgeLayout = view.findViewById(R.id.badgeLayout);
            this.nameText = view.findViewById(R.id.nameText);
            this.expiryText = view.findViewById(R.id.expiryText);
            this.statusText = view.findViewById(R.id.statusText);
            this.noteText = view.findViewById(R.id.noteText);
            this.iconImage = view.findViewById(R.id.iconImage);
            this.handleLayout = view.findViewById(R.id.handleLayout);

            // Colours are set once per holder from VpnSettings, so a theme change reaches only
            // holders created after it.
            this.nameText.setTextColor(settings.getIconAlt2());
            this.statusText.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
            this.noteText.setTextColor(settings.getDefaultPort());

            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            this.expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);

            View anchor = view.findViewById(R.id.menuButton);
            // The popup menu is built on each tap, so it always reads the current list and lock
            // state.
            anchor.setOnClickListener(this::showPopupMenu);
        }

        @Override
        public void onItemClicked(View view) {
            // getAdapterPosition is a shown-list position, which is what getConfigJson expects.
            listener.onItemSelected(getConfigJson(getAdapterPosition()));
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long click, and since drag-on-long-press is off, it
            // starts nothing.
            return true;
        }

        /**
         * Runs the chosen popup action on the snapshot taken when the menu opened. The item ids 0,
         * 1 and 2 match those added in showPopupMenu, and position is a full-list index.
         */
        public final boolean onMenuItemSelected(JSONObject object, JSONArray array, int position, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    // Edit: open the editor matching the list mode and config type
                    try {
                        if (object.has(StringDecoder.decode("", ""))) {
                            // Mode 0 always edits through the paste dialog, and only when a
                            // further field is present.
                            if (mode == 0) {
                                if (object.has(StringDecoder.decode("", ""))) {
                                    mergePastedConfig();
                                }
                            } else {
                                // Otherwise an integer field picks the editor: 3, 4 and 5 use the
                                // file dialog, and any other value, including a missing field read
                                // as 0, uses the scanner.
                                int modeType = object.optInt(StringDecoder.decode("", ""), 0);
                                if (modeType != 3 && modeType != 4 && modeType != 5) {
                                    if (object.has(StringDecoder.decode("", ""))) {
                                        mergeScannedConfig();
                                    }
                                } else if (object.has(StringDecoder.decode("", ""))) {
                                    mergePickedConfig();
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    return true;

                case 1:
                    // Delete the config at the given position
                    try {
                        // Copies every entry but the one at position. For example, deleting index
                        // 2 of 5 leaves old entries 3 and 4 as the new ids 2 and 3.
                        JSONArray trimmed = new JSONArray();
                        for (int i = 0; i < array.length(); i++) {
                            if (i != position) {
                                trimmed.put(array.getJSONObject(i));
                            }
                        }
                        ArrayList<ConfigItem> updated = new ArrayList<>();
                        items.clear();
                        getItemList().clear();
                        for (int i = 0; i < trimmed.length(); i++) {
                            updated.add(new ConfigItem((long) i, trimmed.getJSONObject(i).toString()));
                        }
                        items.addAll(updated);
                        setItemList(updated);
                        notifyDataSetChanged();
                        // After a delete, the listener always receives 0, whatever index was
                        // removed.
                        listener.onItemChanged(0);
                    } catch (Exception e) {
                        DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
                    }
                    return true;

                case 2:
                    // Share: copy the encoded config to the clipboard
                    if (object.has(StringDecoder.decode("", ""))) {
                        try {
                            // Makes sure a string field ends with a given suffix, appending it
                            // only when absent, before the entry is copied.
                            String meta = object.getString(StringDecoder.decode("", ""))
                                    .endsWith(StringDecoder.decode("", ""))
                                    ? object.getString(StringDecoder.decode("", ""))
                                    : object.getString(StringDecoder.decode("", ""))
                                    + StringDecoder.decode("", "");
                            // These puts change only the snapshot object parsed when the menu
                            // opened; the adapter's list is not rebuilt, so the stored entry keeps
                            // its old values.
                            object.put(StringDecoder.decode("", ""), meta);
                            object.put(StringDecoder.decode("", ""), false);

                            // The clipboard gets a decoded prefix followed by the entry's JSON as
                            // transformed by AppFileUtils.decryptKeyedAlt.
                            AppFileUtils.copyTextToClipboard(context, StringDecoder.decode("", "")
                                    + AppFileUtils.decryptKeyedAlt(object.toString()));
                            DeviceInfo.showToast(StringDecoder.decode("", ""),
                                    StringDecoder.decode("", ""));
                        } catch (Exception e) {
                            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
                        }
                    }
                    return true;

                default:
                    return true;
            }
        }

        /**
         * Builds the row's popup menu from a fresh snapshot of the full list. The shown position
         * is mapped to the full index first, so menu actions address the right entry while
         * filtering.
         */
        public final void showPopupMenu(View anchorView) {
            PopupMenu popup = new PopupMenu(context, anchorView);

            try {
                JSONArray array = new JSONArray(serializeItems());
                int index = fullIndex(getAdapterPosition());
                // Catches an unbound holder (position -1) and a row no longer found in items, and
                // shows a toast instead of a menu.
                if (index < 0 || index >= array.length()) {
                    DeviceInfo.showToast(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
                    return;
                }

                JSONObject object = array.getJSONObject(index);
                // Without this field, no entries are added, and the popup shows an empty menu.
                if (object.has(StringDecoder.decode("", ""))) {
                    boolean isLocked = prefs.getBoolean(keyConfigLocked, false);

                    // Edit needs a boolean field of the entry to be true and the list not to be
                    // locked; a missing boolean field throws into the catch.
                    if (object.getBoolean(StringDecoder.decode("", "")) && !isLocked) {
                        popup.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
                    }

                    // The keyConfigLocked preference hides delete as well as edit; share is
                    // offered either way.
                    if (!isLocked) {
                        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
                    }

                    popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
                }

                // The lambda captures this snapshot and index, so actions apply to the list as it
                // was when the menu opened.
                popup.setOnMenuItemClickListener(item -> onMenuItemSelected(object, array, index, item));
                popup.show();
            } catch (Exception e) {
                DeviceInfo.showToast(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
            }
        }

        public final void mergeScannedConfig() {
            // The index is fixed when the editor opens; the merge later writes into the snapshot
            // taken on the next line.
            int index = fullIndex(getAdapterPosition());
            QrScanner scanner = new QrScanner(context);
            try {
                JSONArray array = new JSONArray(serializeItems());
                ArrayList<ConfigItem> validItems = new ArrayList<>();
                // The scanner is pre-filled from the entry only when its boolean field is true;
                // otherwise it opens empty.
                if (array.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    scanner.loadFromJson(array.getJSONObject(index));
                }
                // mergeBasicFields runs only when the scanner reports a config, with a fresh list
                // to collect the rebuilt items.
                scanner.setOnConfigListener(config -> mergeBasicFields(array, index, validItems, config));
                scanner.show();
            } catch (JSONException e) {
                DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void mergePickedConfig() {
            // Same flow as mergeScannedConfig, using ConfigDialog and mergeSubsetFields.
            int index = fullIndex(getAdapterPosition());
            ConfigDialog dialog = new ConfigDialog(context);
            try {
                JSONArray array = new JSONArray(serializeItems());
                ArrayList<ConfigItem> validItems = new ArrayList<>();
                if (array.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    dialog.loadFromJson(array.getJSONObject(index));
                }
                dialog.bindButtons(config -> mergeSubsetFields(array, index, validItems, config));
                dialog.show();
            } catch (JSONException e) {
                DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void mergePastedConfig() {
            // Same flow again, using VpnConfigDialog and mergeAllFields.
            int index = fullIndex(getAdapterPosition());
            VpnConfigDialog dialog = new VpnConfigDialog(context);
            try {
                JSONArray array = new JSONArray(serializeItems());
                ArrayList<ConfigItem> validItems = new ArrayList<>();
                if (array.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    dialog.loadFromJson(array.getJSONObject(index));
                }
                dialog.bindClickListeners(config -> mergeAllFields(array, index, validItems, config));
                dialog.show();
            } catch (JSONException e) {
                DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        // Replaces the listed fields of the config at index with the edited values
        public final void mergeBasicFields(JSONArray array, int index, ArrayList merged, JSONObject updatedFields) {
            // The entry at index loses every field in the chosen name list, then gets back the
            // first updatedFields.length() names, read from updatedFields as strings. The whole
            // list is then rebuilt as in the append methods.
            try {
                // Both lists are cleared before the merge, and the catch does not refill them, so
                // a JSONException here leaves the list empty.
                items.clear();
                getItemList().clear();
                String[] fields = {
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                };

                // When the entry's boolean field is true, a longer list of 17 names replaces the
                // default 16.
                if (array.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    };
                }

                // Removing first means a name in the list but left out of updatedFields is dropped
                // from the entry rather than kept.
                for (String field : fields) {
                    array.getJSONObject(index).remove(field);
                }

                // updatedFields must hold at least each of its first length() names from the list,
                // and no more entries than the list has names. getString turns numbers and
                // booleans into text, so every merged value is stored as a string.
                for (int i = 0; i < updatedFields.length(); i++) {
                    array.getJSONObject(index).put(fields[i], updatedFields.getString(fields[i]));
                }

                for (int i = 0; i < array.length(); i++) {
                    merged.add(new ConfigItem((long) i, array.getJSONObject(i).toString()));
                }

                items.addAll(merged);
                setItemList(merged);
                notifyDataSetChanged();
                // The listener receives the full-list index of the edited entry.
                listener.onItemChanged(index);
            } catch (JSONException e) {
                DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same merge as mergeBasicFields, with a list of 13 names, or 14 when the entry's boolean
         * field is true.
         */
        public final void mergeSubsetFields(JSONArray array, int index, ArrayList merged, JSONObject updatedFields) {
            try {
                items.clear();
                getItemList().clear();
                String[] fields = {
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                };

                if (array.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    };
                }

                for (String field : fields) {
                    array.getJSONObject(index).remove(field);
                }

                for (int i = 0; i < updatedFields.length(); i++) {
                    array.getJSONObject(index).put(fields[i], updatedFields.getString(fields[i]));
                }

                for (int i = 0; i < array.length(); i++) {
                    merged.add(new ConfigItem((long) i, array.getJSONObject(i).toString()));
                }

                items.addAll(merged);
                setItemList(merged);
                notifyDataSetChanged();
                listener.onItemChanged(index);
            } catch (JSONException e) {
                DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same merge as mergeBasicFields, with a list of 25 names, or 26 when the entry's boolean
         * field is true.
         */
        public final void mergeAllFields(JSONArray array, int index, ArrayList merged, JSONObject updatedFields) {
            try {
                items.clear();
                getItemList().clear();
                String[] fields = {
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                };

                if (array.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    };
                }

                for (String field : fields) {
                    array.getJSONObject(index).remove(field);
                }

                for (int i = 0; i < updatedFields.length(); i++) {
                    // For example, if 25 names are removed and the dialog returns 25 entries, all
                    // 25 are written back as strings; if it returns 20, only the first 20 names
                    // come back.
                    array.getJSONObject(index).put(fields[i], updatedFields.getString(fields[i]));
                }

                for (int i = 0; i < array.length(); i++) {
                    merged.add(new ConfigItem((long) i, array.getJSONObject(i).toString()));
                }

                items.addAll(merged);
                setItemList(merged);
                notifyDataSetChanged();
                listener.onItemChanged(index);
            } catch (JSONException e) {
                DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }
    }
}
