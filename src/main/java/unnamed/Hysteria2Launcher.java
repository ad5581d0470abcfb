/*
 * Starts a Hysteria2 client process for a profile. startHysteria2 checks the profile type, and
 * writeConfig combines the SOCKS address's port with the profile into a Hysteria2Bean, written as
 * JSON under the no-backup files directory. buildCommand puts the native binary path and that file
 * path into an argument list. A new ProcessRunner started with that list is stored in the static
 * vpnLauncher. A null result at any step ends the start without effect.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.Context;
import android.os.SystemClock;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public final class Hysteria2Launcher {

    public static final String binaryName = StringDecoder.decode("","");
    public static final String binaryArg = StringDecoder.decode("","");

    /**
     * Shared across all calls, and each successful startHysteria2 replaces it, so it refers only
     * to the latest runner.
     */
    public static ProcessRunner vpnLauncher;

    public static final Hysteria2Launcher instance = new Hysteria2Launcher();


    public final List buildCommand(Context context, File configFile) {
        // The binary is looked up in the app's native library directory, and the config path is
        // the fourth argument, with two decoded arguments before it and three after.
        String[] command = {new File(context.getApplicationInfo().nativeLibraryDir, binaryName).getAbsolutePath(), StringDecoder.decode("",""), StringDecoder.decode("",""), configFile.getAbsolutePath(), StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("","")};
        return CollectionsKt.listOf(command);
    }

    // Writes the Hysteria2 client config for the given profile to a temporary JSON file
    public final File writeConfig(Context context, ProfileItem config, String socksAddress) throws FileNotFoundException {
        String portText;
        List list;
        // The port is the last element after splitting on a decoded separator, and a null address
        // or empty split leaves it null.
        if (socksAddress != null && (list = StringsKt.split(socksAddress, new String[]{StringDecoder.decode("","")}, false, 0)) != null) {
            portText = (String) CollectionsKt.lastOrNull(list);
        } else {
            portText = null;
        }
        if (portText == null || portText.length() == 0) {
            return null;
        }
        // A non-numeric tail makes parseInt throw NumberFormatException, which propagates to the
        // caller.
        int socksPort = Integer.parseInt(portText);

        Hysteria2Bean bean = BeanFactory.INSTANCE.toHysteria2Bean(config, socksPort);
        if (bean == null) {
            return null;
        }
        // The name comes from elapsedRealtime milliseconds, so each call writes a new file such as
        // 123456789.json; mkdirs below creates the parent if needed.
        File configFile = new File(context.getNoBackupFilesDir(), "" + SystemClock.elapsedRealtime() + ".json");
        File dir = configFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        FilesKt.writeText(configFile, JsonUtils.INSTANCE.toJson(bean), Charsets.UTF_8);
        return configFile;
    }

    public final void startHysteria2(Context context, ProfileItem profile, String socksAddress) throws FileNotFoundException {
        if (profile == null) return;
        EConfigType cfgType = profile.getConfigType();
        // Only HYSTERIA2 profiles continue, and a null or other type returns without writing
        // anything.
        if(cfgType == null || !cfgType.equals(EConfigType.HYSTERIA2)) {
            return;
        }

        File configFile = writeConfig(context, profile, socksAddress);
        if (configFile == null) return;

        List command = buildCommand(context, configFile);
        vpnLauncher = new ProcessRunner();
        vpnLauncher.startProcess(context, command);
    }

}
