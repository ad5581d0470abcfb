/*
 * Keeps a process-wide, in-memory list of INFO and ERROR entries and passes each change to the
 * registered listeners, next to a few static connection and settings flags. An entry is appended
 * under the class lock, and the listeners are then called on the logging thread, outside that
 * lock. clear() empties the list and sends onLogReset, so a listener that keeps its own copy of
 * the entries should drop it then.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The app's log, which the main screen's LogAdapter shows, and the connection's state flags. */
public final class AppLog {

    public interface LogListener {
        void onLogEntry(LogEntry entry);

        void onLogReset();
    }

    private static final List<LogEntry> entries = new ArrayList<>();
    /**
     * Vector synchronises each call, and addListener skips a listener already in the list, so
     * registering twice still gives one callback per entry.
     */
    private static final Vector<LogListener> listeners = new Vector<>();

    private static boolean active;
    private static boolean readOnly;
    private static boolean restartEnabled = true;
    private static boolean enabled = true;

    public static synchronized void addListener(LogListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static synchronized LogEntry[] getEntries() {
        // Returns a snapshot array, so later logging does not change what the caller holds.
        return entries.toArray(new LogEntry[0]);
    }

    public static void log(String message) {
        add(new LogEntry(LogEntry.Level.INFO, message));
    }

    public static void logError(String message) {
        add(new LogEntry(LogEntry.Level.ERROR, message));
    }

    public static void logException(Exception ex) {
        logError(String.valueOf(ex));
    }

    /** A status line: its state and its message. */
    public static void updateStatus(String state, String message) {
        // State and message are joined with no separator, so "CONNECTED" and "ok" are logged as
        // "CONNECTEDok".
        log(state + message);
    }

    public static void clear() {
        synchronized (AppLog.class) {
            entries.clear();
        }
        for (LogListener l : listeners) l.onLogReset();
    }

    private static void add(LogEntry entry) {
        synchronized (AppLog.class) {
            entries.add(entry);
        }
        for (LogListener l : listeners) l.onLogEntry(entry);
    }

    /** Whether a connection is up: PrideVexService sets it. */
    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /** Whether logging of the core's output is on. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Whether the settings may not be changed. */
    public static boolean isReadOnly() {
        return readOnly;
    }

    public static void setReadOnly(boolean locked) {
        readOnly = locked;
    }

    /** Whether a tunnel that stops by itself asks for a restart. */
    public static boolean isRestartEnabled() {
        return restartEnabled;
    }
}
