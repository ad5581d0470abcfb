/*
 * Supplies the MMKV store to a lazy delegate: invoke returns MMKV.mmkvWithID for a decoded ID with
 * mode value 2.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import com.tencent.mmkv.MMKV;

public final class MmkvFactory extends Lambda<MMKV> implements Function0<MMKV> {
    public static final MmkvFactory INSTANCE = new MmkvFactory();

    public MmkvFactory() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID(StringDecoder.decode("", ""), 2);
    }
}
