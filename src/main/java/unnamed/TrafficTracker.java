/*
 * Keeps one process-wide traffic session that totals received and transmitted bytes and also
 * buckets them into two rolling histories, one with five-minute slots and one with one-second
 * slots. addRx and addTx first roll both histories forward by the time elapsed on
 * SystemClock.elapsedRealtime and then add the bytes to the newest slot of each. getRxDelta and
 * getTxDelta read the device-wide TrafficStats counters and return how much they grew since their
 * previous call. start stamps a start time for getUptime, and reset clears the totals and rebuilds
 * both histories.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TrafficTracker {
    /**
     * getInstance creates it on the first call; synchronizing on the class keeps two concurrent
     * first calls from creating two instances.
     */
    public static TrafficTracker instance;
    public TrafficSession stats;
    public boolean started;

    public static synchronized TrafficTracker getInstance() {
        if (instance == null) {
            instance = new TrafficTracker();
        }
        return instance;
    }

    // Creates the tracker with a fresh session
    public TrafficTracker() {
        stats = new TrafficSession();
        started = false;
    }


    public synchronized TrafficSession getStats()
    {
        return stats;
    }

    public static class TrafficSession {
        public static class TrafficSample {
            public long txBytes = 0;
            public long rxBytes = 0;
        }

        private static final long FIVE_MINUTE_INTERVAL = 300_000; // 5 minutes in milliseconds
        private static final long ONE_SECOND_INTERVAL = 1_000; // 1 second in milliseconds
        /**
         * 24 * 12 = 288 slots per list, which covers 24 hours of five-minute slots but only 4.8
         * minutes of one-second slots.
         */
        private static final int SAMPLE_COUNT = 24 * 12; // 288 samples per list

        /**
         * The last counter readings used by the delta getters; 0 means no reading has been taken
         * yet.
         */
        public long lastTxBytes;
        public long lastRxBytes;

        public long txTotal;
        public long rxTotal;

        /**
         * Set from elapsedRealtime by start and cleared to 0 by reset, so getUptime called before
         * start returns the time since boot.
         */
        public long startTime;

        public boolean started;

        public ArrayList<TrafficSample> fiveMinuteSamples;
        /**
         * Start of the current slot, always a whole multiple of the interval, because both
         * initSamples and rollSamples set it through roundDown.
         */
        public long lastFiveMinuteTick;

        public ArrayList<TrafficSample> secondSamples;
        public long lastSecondTick;

        public TrafficSession() {
            this.lastTxBytes = 0;
            this.lastRxBytes = 0;

            this.txTotal = 0;
            this.rxTotal = 0;

            // reset calls initSamples, which builds both lists; the add methods index into those
            // lists, so this call must run before any bytes are added.
            this.reset();
        }

        /**
         * Rolling before adding puts the bytes in the slot for the current time instead of a slot
         * that has already ended.
         */
        public synchronized void addRx(long sample) {
            this.rxTotal += sample;
            this.rollSamples();
            this.addRxToSamples(sample);
        }

        public synchronized void addTx(long sample) {
            this.txTotal += sample;
            this.rollSamples();
            this.addTxToSamples(sample);
        }

        public final void addRxToSamples(long sample) {
            // The last element is always the newest slot; the lists start with 288 entries and
            // appendSamples removes one only after adding one, so they are never empty here.
            this.fiveMinuteSamples.get(this.fiveMinuteSamples.size() - 1).rxBytes += sample;
            this.secondSamples.get(this.secondSamples.size() - 1).rxBytes += sample;
        }

        public final void addTxToSamples(long sample) {
            this.fiveMinuteSamples.get(this.fiveMinuteSamples.size() - 1).txBytes += sample;
            this.secondSamples.get(this.secondSamples.size() - 1).txBytes += sample;
        }

        public final long roundDown(long timestamp, long interval) {
            // Integer division drops the remainder, e.g. roundDown(912_345, 1_000) gives 912_000.
            return (long) (timestamp / interval) * interval;
        }

        /**
         * Hours are not wrapped at 24, e.g. 3_725_000 ms gives 1 hour, 2 minutes and 5 seconds for
         * the format string.
         */
        public String formatDuration(long milliseconds) {
            long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds - TimeUnit.HOURS.toMillis(hours));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
            return String.format(StringDecoder.decode("",""), hours, minutes, seconds);
        }

        public synchronized long getRxDelta() {
            // On the first call the baseline is set to the current counter, so the first delta is
            // only the growth between two back-to-back reads instead of all traffic since boot.
            if (lastRxBytes == 0) {
                lastRxBytes = TrafficStats.getTotalRxBytes();
            }
            long current = TrafficStats.getTotalRxBytes();
            long delta = current - lastRxBytes;
            lastRxBytes = current;
            return delta;
        }

        public synchronized long getTxDelta() {
            if (lastTxBytes == 0) {
                lastTxBytes = TrafficStats.getTotalTxBytes();
            }
            long current = TrafficStats.getTotalTxBytes();
            long delta = current - lastTxBytes;
            lastTxBytes = current;
            return delta;
        }

        public synchronized long getUptime() {
            long currentTime = SystemClock.elapsedRealtime();
            long uptime = currentTime - startTime;
            return uptime;
        }

        public synchronized long getRxTotal() {
            return this.rxTotal;
        }

        public synchronized long getTxTotal() {
            return this.txTotal;
        }

        public synchronized boolean isStarted() {
            return this.started;
        }

        /**
         * Appends one empty slot per whole interval elapsed, e.g. with lastSecondTick at 10_000
         * and now at 13_400, 3_400 / 1_000 gives 3 slots and the tick moves to 13_000. A long idle
         * gap appends one slot at a time, so one hour adds 3_600 one-second slots, each pushing
         * out the oldest.
         */
        public final void rollSamples() {
            long currentTick = SystemClock.elapsedRealtime();
            long elapsedSinceFiveMinuteTick = currentTick - this.lastFiveMinuteTick;
            if (elapsedSinceFiveMinuteTick >= FIVE_MINUTE_INTERVAL) {
                this.appendSamples(elapsedSinceFiveMinuteTick, FIVE_MINUTE_INTERVAL, this.fiveMinuteSamples);
                this.lastFiveMinuteTick = this.roundDown(currentTick, FIVE_MINUTE_INTERVAL);
            }
            long elapsedSinceSecondTick = currentTick - this.lastSecondTick;
            if (elapsedSinceSecondTick >= ONE_SECOND_INTERVAL) {
                this.appendSamples(elapsedSinceSecondTick, ONE_SECOND_INTERVAL, this.secondSamples);
                this.lastSecondTick = this.roundDown(currentTick, ONE_SECOND_INTERVAL);
            }
        }

        public final ArrayList createSamples() {
            ArrayList samples = new ArrayList();
            for (int i = 0; i < SAMPLE_COUNT; i++) {
                samples.add(new TrafficSample());
            }
            return samples;
        }

        public final void initSamples() {
            long currentTick = SystemClock.elapsedRealtime();
            this.lastFiveMinuteTick = this.roundDown(currentTick, FIVE_MINUTE_INTERVAL);
            this.fiveMinuteSamples = this.createSamples();
            this.lastSecondTick = this.roundDown(currentTick, ONE_SECOND_INTERVAL);
            this.secondSamples = this.createSamples();
        }

        public final void appendSamples(long elapsedTime, long interval, ArrayList samples) {
            // Once the list reaches 288 entries, each added slot removes index 0, so the size
            // stays at 288 and index 0 is the oldest slot.
            for (int i = 0; i < elapsedTime / interval; i++) {
                    samples.add(samples.size(), new TrafficSample());
                    if (samples.size() >= SAMPLE_COUNT) {
                        samples.remove(0);
                    }
                }
        }

        /**
         * Only marks the session as started and stamps the start time; totals and slots carry over
         * unless reset is called.
         */
        public synchronized void start() {
            this.started = true;
            this.startTime = SystemClock.elapsedRealtime();
        }

        /**
         * lastRxBytes and lastTxBytes are left alone, so the delta getters keep measuring from
         * their previous baseline.
         */
        public synchronized void reset() {
            this.started = false;
            this.startTime = 0L;
            this.rxTotal = 0L;
            this.txTotal = 0L;
            this.initSamples();
        }
    }
}
