/*
 * Sends broadcasts that carry one int and one Serializable inside a single package. Each notify
 * method checks its arguments for null and passes its own decoded action to sendBroadcast, which
 * builds and sends the Intent.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public final class BroadcastSender {
    public static final BroadcastSender INSTANCE = new BroadcastSender();

    /**
     * setPackage limits delivery to receivers in one decoded package. Any exception while building
     * or sending the Intent is caught and discarded, so callers get no error back.
     */
    public final void sendBroadcast(Context ctx, String action, int key, Serializable content) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), key);
            intent.putExtra(StringDecoder.decode("", ""), content);
            ctx.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    public final void notifyProfileChanged(Context ctx, int defaultSeverity, Serializable content) {
        Intrinsics.checkNotNullParameter(ctx, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(content, StringDecoder.decode("", ""));
        sendBroadcast(ctx, StringDecoder.decode("", ""), defaultSeverity, content);
    }

    public final void notifyConfigChanged(Context ctx, int defaultSeverity, Serializable content) {
        Intrinsics.checkNotNullParameter(ctx, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(content, StringDecoder.decode("", ""));
        sendBroadcast(ctx, StringDecoder.decode("", ""), defaultSeverity, content);
    }
}
