/*
 * Shows the application log in a RecyclerView and keeps it in step with AppLog. The adapter
 * registers itself as a log listener. Entries and resets are posted as messages to a Handler, so
 * list changes happen on the thread that built the adapter. There they update the full list,
 * events, and the filtered list, visible, which the view reads by position. The adapter tracks
 * registered observers itself and calls onChanged on them directly after each update.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class LogAdapter
        extends RecyclerView.Adapter<LogAdapter.ViewHolder>
        implements
        AppLog.LogListener, Handler.Callback, View.OnTouchListener {
    public final boolean enabled = false;
    public final Context context;
    public final LinearLayoutManager layoutManager;
    /**
     * Holds only the events whose level priority is at most filter. Every position the adapter
     * exposes indexes into this list.
     */
    public final Vector visible = new Vector();
    /**
     * Mirrors the observers registered through registerAdapterDataObserver, so handleMessage can
     * notify them directly.
     */
    public final Vector listeners = new Vector();
    /**
     * Passed to formatTime as a mode. It matches none of 0, 1 or 2, so it selects the device's
     * time format.
     */
    public final int noLevel = -100;
    public Handler handler;
    public Vector events = new Vector();

    /**
     * The highest level priority still shown. rebuildFiltered and addEvent both compare against
     * it.
     */
    public int filter = 2;

    /**
     * reload runs before the handler exists and before the adapter listens, so the first list
     * comes straight from AppLog.getEntries.
     */
    public LogAdapter(final LinearLayoutManager lm, final Context context) {
        this.context = context;
        layoutManager = lm;
        reload();
        // new Handler(this) binds to the looper of the constructing thread, which is where
        // handleMessage will run.
        if (handler == null)
            handler = new Handler(this);
        AppLog.addListener(this);
    }

    /**
     * Returns true when the new entry should cause a view update. Once more than 1000 events are
     * held it always returns true, even if the new entry is filtered out. Example: the 1001st
     * entry makes old hold 1001 items, and indexes 50 to 1000 are copied, leaving 951.
     */
    public final boolean addEvent(LogEntry event) {
        events.add(event);
        if (events.size() > 1000) {
            Vector<LogEntry> old = events;
            events = new Vector(events.size());
            //Drop the oldest 50 entries and keep the rest
            for (int i = 50; i < old.size(); i++) events.add(old.elementAt(i));
            // The list was trimmed, so visible has to be rebuilt to stay aligned
            rebuildFiltered();
            return true;
        }
        try {
            if (event.getLevel().getPriority() <= filter) {
                visible.add(event);
                return true;
            }
        } catch (Exception ignored) {
        }
        // Also reached when the level lookup throws, so such an entry is kept in events but never
        // shown.
        return false;
    }

    public void clearLog() {
        AppLog.clear();
    }

    /**
     * Mode 0 gives an empty string, mode 2 a pattern in the default locale, mode 1 a pattern with
     * the default constructor, and any other value the system time format for the context.
     */
    public final String formatTime(LogEntry event, int mode) {

        if (mode == 0)
            return "";
        SimpleDateFormat format;
        Date date = new Date(event.getTime());

        if (mode == 2) {
            format = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
        } else if (mode == 1) {
            format = new SimpleDateFormat(StringDecoder.decode("", ""));
        } else {
            String df = DateFormat.getTimeFormat(context).format(date);
            return df;
        }
        return format.format(date);
    }

    /**
     * Rebuilds "visible" from "events", respecting "filter".
     * This is needed to perform filtering while keeping constant time access to "events" by position
     */
    public final void rebuildFiltered() {
        try {
            visible.clear();
            // Clearing first and catching all exceptions means a failure midway leaves visible
            // holding only the entries checked before the failure.
            for (LogEntry event : (Vector<LogEntry>) events) {
                if (event.getLevel().getPriority() <= filter) {
                    visible.add(event);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void reload() {
        events.clear();
        // Replaces the whole list with AppLog's current entries, so anything trimmed earlier is
        // restored if AppLog still holds it.
        Collections.addAll(events, AppLog.getEntries());
        rebuildFiltered();
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        listeners.remove(observer);
    }

    public final boolean copyText(String text, View v) {
        if (AppFileUtils.copyTextToClipboard(context, text)) {
            String msg = context.getResources().getString(R.string.b);
            DeviceInfo.showToast(msg, StringDecoder.decode("", ""));
        }
        // Returns true whether or not the copy succeeded, so the long click is always consumed.
        return true;
    }

    public void bind(@NonNull ViewHolder holder, int position) {
        try {
            VpnSettings settings = VpnSettings.getInstance(context);
            holder.timeview.setTextColor(settings.getTextColor());
            LogEntry e = (LogEntry) visible.get(position);
            String msg = e.formatMessage(context);

            // timePrefix is used only in message, the text copied on long click. The time view
            // gets timeStr separately.
            String timeStr = formatTime(e, noLevel);
            String timePrefix = (timeStr.isEmpty() ? "" : String.format(StringDecoder.decode("", ""), timeStr));
            String message = timePrefix + msg;
            holder.timeview.setText(String.format(StringDecoder.decode("", ""), timeStr));
            holder.textview.setText(Html.fromHtml(msg));

            // The lambda captures message as it is now, so a recycled holder copies the text of
            // its most recent bind.
            holder.textview.setOnLongClickListener(v -> copyText(message, v));
        } catch (Exception ex) {
            // A bad position or a formatting failure is logged rather than thrown, which leaves
            // the holder showing whatever it held before.
            AppLog.logException(ex);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.log_item, parent, false);
        // onTouch returns false, so touches pass through to the normal click and long-click
        // handling.
        view.setOnTouchListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        listeners.add(observer);
    }

    @Override

    public boolean onTouch(View v, MotionEvent event) {

        // Not consuming the event keeps the long-click copy on the text view working.
        return false;
    }

    public void scrollToEnd() {
        layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onLogReset() {
        // Resets from AppLog may arrive on any thread, so the work is posted to the handler rather
        // than done here.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onLogEntry(LogEntry entry) {
        // The entry travels as a Parcelable in the message bundle and is read back in
        // handleMessage.
        final Message m = Message.obtain();
        m.what = 0;
        Bundle data = new Bundle();
        data.putParcelable(StringDecoder.decode("", ""), entry);
        m.setData(data);
        handler.sendMessage(m);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public boolean handleMessage(Message m) {
        // Message codes: 0 adds one entry, 1 reloads from AppLog, 2 only notifies observers, and 3
        // re-filters then notifies.
        if (m.what == 0) {
            Bundle data = m.getData();
            LogEntry entry = data.getParcelable(StringDecoder.decode("", ""));
            boolean wasVisible = addEvent(entry);
            if (wasVisible) {
                for (Object l : this.listeners) {
                    ((RecyclerView.AdapterDataObserver) l).onChanged();
                }

                // Scrolls only when the update made a change, so filtered-out entries do not move
                // the view.
                scrollToEnd();
            }
        } else if (m.what == 1) {
            // Observers are notified before reload, so views redrawn by that notification read the
            // list as it was before the reload.
            for (Object l : this.listeners) {
                ((RecyclerView.AdapterDataObserver) l).onChanged();
            }
            reload();
        } else if (m.what == 2) {
            for (Object l : this.listeners) {
                ((RecyclerView.AdapterDataObserver) l).onChanged();
            }

        } else if (m.what == 3) {
            rebuildFiltered();
            for (Object l : this.listeners) {
                ((RecyclerView.AdapterDataObserver) l).onChanged();
            }

        }
        return true;
    }

    @Override
    public int getItemCount() {
        return visible.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the entry's hashCode, so two distinct entries with equal hashes get the same id.
        return visible.get(position).hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textview;
        public TextView timeview;

        public ViewHolder(View v) {
            super(v);
            timeview = v.findViewById(R.id.log_time);
            textview = v.findViewById(R.id.log_text);
            // Both views get a fixed 7 dip text size, overriding any size set in the layout.
            timeview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
