/*
 * Runs a bundled executable as a child process on its own thread. A subclass supplies the command
 * line, and run starts the process with stderr merged into stdout. A StreamGobbler copies that
 * output into AppLog, and run logs the exit code once waitFor returns. interrupt destroys the
 * process and wakes the waiting thread.
 */
package app.pridevex.vpncore.vsmkingv2ray.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.util.List;

import unnamed.AppLog;

/** A program from the app's native library folder, run on its own thread with its output in the log. */
public abstract class NativeProgram extends Thread {
    protected final Context context;
    private final String fileName;
    private Process process;

    protected NativeProgram(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    protected abstract List<String> arguments(File program) throws Exception;

    @Override
    public void run() {
        try {
            File program = new File(context.getApplicationInfo().nativeLibraryDir, fileName);
            process = new ProcessBuilder(arguments(program)).redirectErrorStream(true).start();
            new StreamGobbler(process.getInputStream(), AppLog::log).start();
            AppLog.log(fileName + " exited with " + process.waitFor());
        } catch (InterruptedException stopped) {
            // interrupt() ends the program
        } catch (Exception e) {
            AppLog.logError(fileName + ": " + e.getMessage());
        }
    }

    @Override
    public void interrupt() {
        // process is null until run has started it, so an early interrupt only interrupts the
        // thread.
        if (process != null) process.destroy();
        super.interrupt();
    }
}
