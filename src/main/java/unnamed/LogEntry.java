/*
 * Holds one immutable log line: a level, a creation time in epoch milliseconds and a non-null
 * message. As a Parcelable it can be written to and rebuilt from a Parcel.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/** One line of the app's log: a level, a time and a message. */
public class LogEntry implements Parcelable {

    public enum Level {
        /**
         * Parcels carry the ordinal, not the priority, so reordering these constants changes what
         * an already written parcel reads back as.
         */
        ERROR(1), INFO(2), DEBUG(3);

        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    private final Level level;
    private final long time;
    private final String message;

    public LogEntry(Level level, String message) {
        this(level, System.currentTimeMillis(), message);
    }

    private LogEntry(Level level, long time, String message) {
        this.level = level;
        this.time = time;
        // A null message is stored as an empty string, so neither formatMessage nor the parcel
        // ever sees null.
        this.message = message == null ? "" : message;
    }

    public Level getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    public String formatMessage(Context context) {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written as int, long, then string, and createFromParcel must read them
        // back in exactly this order.
        dest.writeInt(level.ordinal());
        dest.writeLong(time);
        dest.writeString(message);
    }

    public static final Creator<LogEntry> CREATOR = new Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel in) {
            return new LogEntry(Level.values()[in.readInt()], in.readLong(), in.readString());
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };
}
