/*
 * Refreshes two labels from the owning activity's preferences whenever the proxy config dialog
 * reports a save or a reset to defaults. Both callbacks run the same update routine, so the labels
 * show the stored values after either action.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities;

import android.annotation.SuppressLint;
import android.widget.TextView;

import unnamed.ProxyConfigDialog;
import unnamed.StringDecoder;

public class RefreshCallback implements ProxyConfigDialog.ConfirmListener {

    public final advanceSettings outer;
    public final TextView firstView, secondView;

    public RefreshCallback(advanceSettings outer, TextView firstView, TextView secondView) {
        this.outer = outer;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public void onSave() {
        updateViews();
    }

    @Override
    public void onDefaults() {
        updateViews();
    }

    @SuppressLint("SetTextI18n")
    private void updateViews() {
        // Each label is built as a prefix string followed by a preference value read with a
        // fallback default. This is the same form of lookup that advanceSettings.onCreate uses for
        // the initial text.
        firstView.setText(StringDecoder.encode("", "") + outer.getPref()
                .getString(StringDecoder.encode("", ""), StringDecoder.encode("", "")));

        secondView.setText(StringDecoder.encode("", "") + outer.getPref()
                .getString(StringDecoder.encode("", ""), StringDecoder.encode("", "")));
    }

}
