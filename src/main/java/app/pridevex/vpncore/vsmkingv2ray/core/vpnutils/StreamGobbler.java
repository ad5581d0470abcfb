/*
 * Drains an InputStream on its own thread until end of stream or a read error. The listener is
 * called once per line, without the line ending. The reader, and with it the stream, is closed
 * when the loop ends.
 */
package app.pridevex.vpncore.vsmkingv2ray.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a process's output line by line and hands each line on. */
public class StreamGobbler extends Thread {

    public interface OnLineListener {
        void onLine(String line);
    }

    private final InputStream input;
    private final OnLineListener listener;

    public StreamGobbler(InputStream input, OnLineListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Uses the platform default charset to decode.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The listener runs on this reader thread, not on the thread that started it.
                listener.onLine(line);
            }
        } catch (IOException ignored) {
            // the process ended
        }
    }
}
