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

    public static ProcessRunner vpnLauncher;

    public static final Hysteria2Launcher instance = new Hysteria2Launcher();


    public final List buildCommand(Context context, File con) {
        String[] p = {new File(context.getApplicationInfo().nativeLibraryDir, binaryName).getAbsolutePath(), StringDecoder.decode("",""), StringDecoder.decode("",""), con.getAbsolutePath(), StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("","")};
        return CollectionsKt.listOf(p);
    }

    // Writes the Hysteria2 client config for the given profile to a temporary JSON file
    public final File writeConfig(Context context, ProfileItem config, String sp) throws FileNotFoundException {
        String s;
        List list;
        if (sp != null && (list = StringsKt.split(sp, new String[]{StringDecoder.decode("","")}, false, 0)) != null) {
            s = (String) CollectionsKt.lastOrNull(list);
        } else {
            s = null;
        }
        if (s == null || s.length() == 0) {
            return null;
        }
        int socksPort = Integer.parseInt(s);

        Hysteria2Bean page = BeanFactory.INSTANCE.toHysteria2Bean(config, socksPort);
        if (page == null) {
            return null;
        }
        File file2 = new File(context.getNoBackupFilesDir(), "" + SystemClock.elapsedRealtime() + ".json");
        File file = file2.getParentFile();
        if (file != null) {
            file.mkdirs();
        }
        FilesKt.writeText(file2, JsonUtils.INSTANCE.toJson(page), Charsets.UTF_8);
        return file2;
    }

    public final void startHysteria2(Context context, ProfileItem profile, String sp) throws FileNotFoundException {
        if (profile == null) return;
        EConfigType cfgType = profile.getConfigType();
        if(cfgType == null || !cfgType.equals(EConfigType.HYSTERIA2)) {
            return;
        }

        File configFile = writeConfig(context, profile, sp);
        if (configFile == null) return;

        List command = buildCommand(context, configFile);
        vpnLauncher = new ProcessRunner();
        vpnLauncher.startProcess(context, command);
    }

}
