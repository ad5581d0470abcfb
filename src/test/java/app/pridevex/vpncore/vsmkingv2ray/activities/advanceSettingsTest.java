/*
 * Checks advanceSettings under Robolectric. Values typed into its fields, and a toggled row, must
 * be stored and shown again by a fresh instance. The proxy dialog's saved value must appear in two
 * status texts. In read-only mode the fields must be disabled and no dialog may open.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.textfield.TextInputEditText;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppLog;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class advanceSettingsTest {

    @Test
    public void typedValuesAndToggledRowsSurviveReopening() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_domain)).setText("example.org");
        ((EditText) screen.findViewById(R.id.edit_port)).setText("8443");
        ((EditText) screen.findViewById(R.id.edit_secondary_port)).setText("1080");
        // a number too large for an int, or text that is no number, leaves the stored port as it was
        ((EditText) screen.findViewById(R.id.edit_port)).setText("99999999999");
        ((EditText) screen.findViewById(R.id.edit_secondary_port)).setText("10a80");
        // Clicking the row, not the checkbox itself, must toggle check_option_two and store the
        // new state.
        screen.findViewById(R.id.row_option_two).performClick();

        // A second instance shows only what was stored, so each field must save as its text
        // changes. The rejected port texts must have left 8443 and 1080 in place, since
        // 99999999999 is past Integer.MAX_VALUE (2147483647) and 10a80 is not a number.
        advanceSettings reopened = Robolectric.buildActivity(advanceSettings.class).setup().get();
        assertEquals("example.org", ((EditText) reopened.findViewById(R.id.edit_domain)).getText().toString());
        assertEquals("8443", ((EditText) reopened.findViewById(R.id.edit_port)).getText().toString());
        assertEquals("1080", ((EditText) reopened.findViewById(R.id.edit_secondary_port)).getText().toString());
        assertTrue(((CheckBox) reopened.findViewById(R.id.check_option_two)).isChecked());
    }

    @Test
    public void proxyDialogSaveShowsOnTheScreen() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        screen.findViewById(R.id.button_proxy_config).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the last TextInputEditText in the dialog's view tree, so the proxy field must stay
        // the last such field in the layout.
        TextInputEditText proxyField = findLastField(dialog.getWindow().getDecorView());
        proxyField.setText("127.0.0.1:8080");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the save run before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("127.0.0.1:8080", ((TextView) screen.findViewById(R.id.text_last_check)).getText().toString());
        assertEquals("127.0.0.1:8080", ((TextView) screen.findViewById(R.id.text_last_update)).getText().toString());
    }

    @Test
    public void readOnlyLocksTheFieldsAndTheProxyDialog() {
        // Read-only is static AppLog state, and the finally restores it so later tests start
        // writable even when an assertion fails.
        AppLog.setReadOnly(true);
        try {
            advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
            assertFalse(screen.findViewById(R.id.edit_domain).isEnabled());
            screen.findViewById(R.id.button_proxy_config).performClick();
            // No dialog may appear at all; getLatestDialog is null here only because nothing
            // showed one earlier in this test.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            AppLog.setReadOnly(false);
        }
    }

    /**
     * Searches depth first, and a match in a later child replaces one from an earlier child. The
     * result is therefore the last field in child order, or null when there is none.
     */
    private static TextInputEditText findLastField(android.view.View view) {
        if (view instanceof TextInputEditText) return (TextInputEditText) view;
        TextInputEditText last = null;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextInputEditText found = findLastField(group.getChildAt(i));
                if (found != null) last = found;
            }
        }
        return last;
    }
}
