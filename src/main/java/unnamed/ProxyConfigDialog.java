/*
 * Builds a non-cancelable dialog whose two text fields edit two string values in the app's shared
 * preferences. Each field is prefilled from the stored value or a decoded fallback. The
 * constructor assembles the view and buttons, and show displays it. setListener must be called
 * before the positive or neutral button is pressed, because both handlers call the listener.
 * Saving writes the field texts, the neutral button writes decoded defaults, and the negative
 * button only closes.
 */
package unnamed;

import com.google.android.material.textfield.TextInputEditText;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

public class ProxyConfigDialog {
    /**
     * Null until setListener is called, and pressing save or defaults before that throws
     * NullPointerException.
     */
    public ConfirmListener listener;
    public SharedPreferences prefs;
    /**
     * Because this is static, each new instance replaces the editor shared by all instances.
     */
    public static SharedPreferences.Editor editor;

    public interface ConfirmListener {
        void onSave();
        void onDefaults();
    }

    public AlertDialog.Builder dialogBuilder;

    public ProxyConfigDialog(Context context) {

        prefs = PrideVexApplication.getAppPrefs();
        editor = prefs.edit();

        LinearLayout.LayoutParams linlayoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Horizontal padding is in raw pixels, so it shrinks on denser screens.
        mainLayout.setPadding(40, 0, 40, 0);
        mainLayout.setLayoutParams(linlayoutparam);

        TextInputLayout layout = new TextInputLayout(context);
        TextInputEditText hhostLimit = new TextInputEditText(context);
        hhostLimit.setHint(StringDecoder.decode("",""));
        // Shows the stored value, or the decoded fallback when the key is absent.
        hhostLimit.setText(prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
        layout.addView(hhostLimit);

        TextInputLayout layout1 = new TextInputLayout(context);
        TextInputEditText hqueryLimit = new TextInputEditText(context);
        hqueryLimit.setHint(StringDecoder.decode("",""));
        hqueryLimit.setText(prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
        layout1.addView(hqueryLimit);

        mainLayout.addView(layout);
        mainLayout.addView(layout1);

        dialogBuilder = new AlertDialog.Builder(context);
        // Back presses and outside taps do not dismiss the dialog, so the user must pick a button.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(StringDecoder.decode("",""));
        dialogBuilder.setMessage(StringDecoder.decode("",""));
        dialogBuilder.setView(mainLayout);
        dialogBuilder.setPositiveButton(StringDecoder.decode("",""), (dialog, which) -> {
            // Each apply updates the in-memory preferences at once and writes to disk
            // asynchronously, so onSave already sees both new values.
            editor.putString(StringDecoder.decode("",""), hhostLimit.getText().toString()).apply();
            editor.putString(StringDecoder.decode("",""), hqueryLimit.getText().toString()).apply();
            listener.onSave();
        });
        dialogBuilder.setNegativeButton(StringDecoder.decode("",""), null);
        dialogBuilder.setNeutralButton(StringDecoder.decode("",""), (dialog, id) -> {
            // These defaults reach the stored preferences but not the two fields, and the dialog
            // closes after the handler.
            editor.putString(StringDecoder.decode("",""), StringDecoder.decode("","")).apply();
            editor.putString(StringDecoder.decode("",""), StringDecoder.decode("","")).apply();
            listener.onDefaults();
        });


    }


    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }


    public void show() {
        // The builder creates a new dialog on each call, so calling this repeatedly shows separate
        // copies.
        dialogBuilder.show();
    }


}
