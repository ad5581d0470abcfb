/*
 * Shows a config as editable JSON text in an AlertDialog; on OK the text is parsed and passed to
 * an OnSaveListener, and the dialog closes only if parsing succeeds. The view is built lazily by
 * loadFromJson or bindButtons, so one of them, or buildView, must run before show().
 */
package unnamed;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/** Edits a config as its JSON text; Save hands the parsed config to the listener. */
public class ConfigDialog {
    public final Context context;
    public EditText editText;
    public AlertDialog dialog;

    public ConfigDialog(Context context) {
        this.context = context;
    }

    public void buildView() {
        editText = new EditText(context);
        dialog = new AlertDialog.Builder(context).setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    public void loadFromJson(JSONObject config) {
        if (editText == null) buildView();
        editText.setText(config.toString());
    }

    public void bindButtons(OnSaveListener listener) {
        if (dialog == null) buildView();
        // The positive button exists only once the dialog is shown, so its click handler is
        // replaced in OnShowListener; because the replacement calls dismiss() only after a
        // successful parse, invalid JSON keeps the dialog open and shows a toast.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            try {
                listener.save(new JSONObject(editText.getText().toString()));
                dialog.dismiss();
            } catch (JSONException e) {
                DeviceInfo.showToast("", e.getMessage());
            }
        }));
    }

    public void show() {
        dialog.show();
    }
}
