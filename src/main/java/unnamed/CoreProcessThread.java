/*
 * Starts an executable from the app's native library directory as a child process, with a command
 * line built from fixed pieces and values stored in VpnSettings. Two StreamGobbler threads drain
 * its stdout and stderr into onLine, which filters lines into log and can start the service class
 * with a fixed action. log replaces the two stored argument values before writing to AppLog. run
 * blocks until the child exits and then calls the ExitListener, while interrupt destroys the
 * process and kills the binary before interrupting the thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.vsmkingv2ray.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.vsmkingv2ray.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.vsmkingv2ray.service.PrideVexService;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class CoreProcessThread extends Thread implements SettingKeys {
    public static final String tag = StringDecoder.decode("", "");
    public final Context context;
    public final VpnSettings settings;
    public Process process;

    public File binaryFile;
    public final ExitListener exitListener;

    public CoreProcessThread(Context context, ExitListener exitListener) {
        this.context = context;
        this.settings = VpnSettings.getInstance(context);
        this.exitListener = (ExitListener) Objects.requireNonNull(exitListener);
    }

    /**
     * Writes only when the network is available and AppLog is enabled; the network check runs a
     * second time just before writing.
     */
    private void log(String msg) {
        if (DeviceInfo.isNetworkAvailable(context)) {
            if (AppLog.isEnabled()) {
                // Hide the sensitive argument values before logging
                if (msg.contains(settings.getPreferenceValue(maskedArgKey)) || msg.contains(settings.getPreferenceValue(secondMaskedArgKey))) {
                    // Each occurrence of a stored argument value is swapped for
                    // AppFileUtils.repeatPerChar applied to that value, so the value itself does
                    // not appear in the log.
                    msg = msg.replace(settings.getPreferenceValue(maskedArgKey), AppFileUtils.repeatPerChar(settings.getPreferenceValue(maskedArgKey)));
                    msg = msg.replace(settings.getPreferenceValue(secondMaskedArgKey), AppFileUtils.repeatPerChar(settings.getPreferenceValue(secondMaskedArgKey))).trim();
                }
                if (!msg.contains(StringDecoder.decode("", ""))) {
                    if (DeviceInfo.isNetworkAvailable(context) && !msg.contains(StringDecoder.decode("", ""))) {

                        AppLog.log(msg);

                    }
                }
            }
        }
    }

    public final void onLine(String line) {
        if (line.contains(StringDecoder.decode("", "")) && !line.contains(StringDecoder.decode("", ""))) {
            log(line);
        }
        // Acts only when the value under middleArgKey is empty and logging is enabled; it then
        // logs a fixed message and sends the service a fixed action.
        if (line.contains(StringDecoder.decode("", "")) && settings.getPreferenceValue(middleArgKey).isEmpty() && AppLog.isEnabled()) {
            log(StringDecoder.decode("", ""));
            context.startService(new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")));
        }
    }


    @Override
    public void interrupt() {
        // Each teardown step has its own try block, so a failure while destroying the process
        // still lets the binary be killed and the thread interrupted. Nulling the fields makes a
        // second call skip work already done.
        try {
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception e) {
        }

        try {
            if (binaryFile != null) {
                VpnUtils.killProcess(binaryFile);
                binaryFile = null;
            }
        } catch (Exception e) {
        }
        super.interrupt();
    }

    @Override
    public final void run() {
        try {
            String nativeDir = context.getApplicationInfo().nativeLibraryDir;
            binaryFile = new File(nativeDir, StringDecoder.decode("", ""));
            String binaryPath = binaryFile.getCanonicalPath();
            // The command is one string, so Runtime.exec splits it on whitespace, and a stored
            // value containing spaces becomes several arguments.
            final String arguments = binaryPath + StringDecoder.decode("", "") + (settings.getPreferenceValue(maskedArgKey))
                    + StringDecoder.decode("", "") + StringDecoder.decode("","") + settings.getPreferenceValue(middleArgKey) + " " + (settings.getPreferenceValue(secondMaskedArgKey)) + " " + StringDecoder.decode("", "");

            process = Runtime.getRuntime().exec(arguments);

            StreamGobbler.OnLineListener onLineListener = line -> {
                onLine(line);
            };

            // Both streams are read on their own threads; if they were not drained, the child
            // could block on a full pipe buffer and waitFor would not return.
            Thread inputThread = new StreamGobbler(process.getInputStream(), onLineListener);
            Thread errorThread = new StreamGobbler(process.getErrorStream(), onLineListener);

            inputThread.start();
            errorThread.start();
            process.waitFor();
            exitListener.onExit();
        } catch (IOException | InterruptedException e) {
            interrupt();
            log(StringDecoder.decode("", "") + e.getMessage());
            exitListener.onExit();
        } catch (Exception e) {
            AppLog.logError(StringDecoder.decode("", "") + e.getMessage());
        }
    }

    /**
     * Called from run when the child exits normally or an I/O error or interruption stops it.
     */
    public interface ExitListener {
        public void onExit();
    }
}
