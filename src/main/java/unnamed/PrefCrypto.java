/*
 * Static pass-through methods, each forwarding its arguments unchanged and in the same order to
 * one PrefUtil method and returning that method's result, with no state, checks or call order of
 * its own.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.vsmkingv2ray.utils.PrefUtil;

/**
 * Declared abstract and holding only static members, so callers use it through the class name; any
 * encoding or key handling happens inside PrefUtil.
 */
public abstract class PrefCrypto {
    /**
     * Argument order is kept as given, e.g. encodeWithKey(u, k) calls sN(u, k), so swapping
     * parameters here would swap them there.
     */
    public static String encodeWithKey(String uHjhd, String kHjhd) {
        return PrefUtil.sN(uHjhd, kHjhd);
    }

    public static String encryptSalted(String nCnC, String nCnK) {
        return PrefUtil.sEn(nCnC, nCnK);
    }

    public static String decryptSimple(String avCnC) {
        return PrefUtil.DeEx(avCnC);
    }

    public static String decryptWithKey(String dishHjhd, String deK) {
        return PrefUtil.Nx(dishHjhd, deK);
    }

    public static String encryptPbe(String kIhjhd, String kIhjhE) {
        return PrefUtil.PbX(kIhjhd, kIhjhE);
    }

    public static String encryptAp(String aucnC, String aucnK) {
        return PrefUtil.Ap(aucnC, aucnK);
    }

    public static String encryptSimple(String span) {
        return PrefUtil.EnEx(span);
    }

    public static String decryptSalted(String spanM) {
        return PrefUtil.deS(spanM);
    }

    public static String decryptX(String sshX) {
        return PrefUtil.dX(sshX);
    }

    public static String encryptBase(String sshBX) {
        return PrefUtil.enS(sshBX);
    }

    public static String encryptX(String av) {
        return PrefUtil.eX(av);
    }

    /**
     * Both Context-taking methods pass the context straight through; what they read from it is
     * decided by PrefUtil.
     */
    public static String getPrefX(Context context) {
        return PrefUtil.aX(context);
    }

    public static String getPrefAlt(Context context) {
        return PrefUtil.aBx(context);
    }

    public static String transformQ(String atlH, String atlPURE) {
        return PrefUtil.xQ(atlH, atlPURE);
    }

    public static String transformO(String aotlH, String aotlPURE) {
        return PrefUtil.xO(aotlH, aotlPURE);
    }

}
