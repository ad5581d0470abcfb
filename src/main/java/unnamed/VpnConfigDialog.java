/*
 * Builds and runs an Android alert dialog where a connection profile is entered or edited, then
 * hands the entered values to an OnSaveListener as a JSONObject. buildView inflates a blank form.
 * loadFromJson inflates the form again and fills it from a stored document. Both color the widgets
 * from VpnSettings, fill the asset spinner from the app's assets, and attach a protocol listener
 * that shows or hides field groups by spinner position. bindClickListeners must be called after
 * one of them, because it looks up the buttons inside dialogView; show then displays the dialog.
 * The expiry date lives in expiryMillis, which the expiry checkbox, the date picker callbacks and
 * onSaveClicked all read or write.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Every widget reference is a public field, null until buildView or loadFromJson has inflated
 * dialogView and bound the fields. Either method rebinds all of them to the new view, so
 * references held by callers from an earlier call then point at a detached layout.
 */
public class VpnConfigDialog implements SettingKeys {

    public final Context context;
    public final VpnSettings settings;
    public final AlertDialog dialog;

    public EditText editName, editServer, editUuid, editRemarks, editSecurity, editSecret,
            editHost, editUser, editPublicKey, editPath, editPort, editUsername, editPassword, editAlterId,editBackup;
    public CheckBox checkBoxTls, checkBoxAdvanced, checkBoxExpiry;
    public Spinner spinnerAssets, spinnerProtocol, spinnerNetwork, spinnerMode;
    public TextView textExpiry;
    public TextInputLayout layoutExpiry;
    public View dialogView;

    /**
     * Epoch milliseconds of the chosen expiry date, or 0 for no expiry. Cancelling, clearing,
     * unchecking or confirming a past date resets it to 0. onSaveClicked writes it as the leading
     * part of the stored expiry string.
     */
    public long expiryMillis = 0;
    /**
     * buildView sets this to true. loadFromJson sets it from whether the document has one decoded
     * key. onSaveClicked adds a true flag to the output only while it is set.
     */
    public boolean isEditing = false;
    /**
     * formatDateTime treats any value other than 0, 1 or 2 as the fallback case, so -100 makes it
     * return the current time in the device's time format, for example "14:05" on a 24-hour
     * device.
     */
    public final int timeFormatMode = -100;
    /**
     * Supplies the starting positions of the protocol and mode spinners before any document is
     * loaded.
     */
    public final SharedPreferences prefs;

    /**
     * The AlertDialog is created once here and reused. buildView and loadFromJson only swap the
     * view it shows.
     */
    public VpnConfigDialog(Context context) {
        this.context = context;
        this.settings = VpnSettings.getInstance(context);
        this.prefs = PrideVexApplication.getAppPrefs();
        // The int from settings.getNotificationIcon() goes into the builder's second argument,
        // which AlertDialog.Builder treats as a theme resource id.
        this.dialog = new AlertDialog.Builder(context, settings.getNotificationIcon()).create();
        // Back presses and touches outside cannot dismiss the dialog. It closes only through
        // onCancelClicked or a successful onSaveClicked.
        this.dialog.setCancelable(false);
    }

    /**
     * Inflates a blank form for a new entry. Calling it again discards the previous view along
     * with any text typed into it.
     */
    public void buildView() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_config, null);

        // The header background, the title text and the save button tint all use the int from
        // settings.getDefaultPort() as a color.
        dialogView.findViewById(R.id.header).setBackgroundColor(settings.getDefaultPort());
        ((TextView)dialogView.findViewById(R.id.title)).setTextColor(settings.getDefaultPort());
        dialogView.findViewById(R.id.button_save).setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultPort()));

        editName = dialogView.findViewById(R.id.input_name);
        editName = dialogView.findViewById(R.id.input_name);
        editServer = dialogView.findViewById(R.id.input_server);
        spinnerAssets = dialogView.findViewById(R.id.spinner_assets);
        spinnerNetwork = dialogView.findViewById(R.id.spinner_network);
        spinnerMode = dialogView.findViewById(R.id.spinner_mode);
        editUuid = dialogView.findViewById(R.id.input_uuid);
        editRemarks = dialogView.findViewById(R.id.input_remarks);
        editSecurity = dialogView.findViewById(R.id.input_security);
        editSecret = dialogView.findViewById(R.id.input_secret);
        editHost = dialogView.findViewById(R.id.input_host);
        editUser = dialogView.findViewById(R.id.input_user);
        editPublicKey = dialogView.findViewById(R.id.input_public_key);
        editPath = dialogView.findViewById(R.id.input_path);
        editPort = dialogView.findViewById(R.id.input_port);
        editUsername = dialogView.findViewById(R.id.input_username);
        editPassword = dialogView.findViewById(R.id.input_password);
        checkBoxTls = dialogView.findViewById(R.id.check_tls);
        checkBoxAdvanced = dialogView.findViewById(R.id.check_advanced);
        checkBoxExpiry = dialogView.findViewById(R.id.check_expiry);
        editAlterId = dialogView.findViewById(R.id.input_alter_id);
        layoutExpiry = dialogView.findViewById(R.id.layout_expiry);
        textExpiry = dialogView.findViewById(R.id.text_expiry);

        // The three checkboxes and the expiry text are shrunk to 8dp text and tinted with the same
        // accent color as the header.
        layoutExpiry.setBoxStrokeColor(settings.getDefaultPort());
checkBoxTls.setTextColor(settings.getDefaultPort());
checkBoxAdvanced.setTextColor(settings.getDefaultPort());
checkBoxExpiry.setTextColor(settings.getDefaultPort());
        checkBoxTls.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
checkBoxAdvanced.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
checkBoxExpiry.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
textExpiry.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
        // A true settings.isDarkTheme() gives black text here and on the info and note labels;
        // otherwise the text is white.
        textExpiry.setTextColor(settings.isDarkTheme()?Color.BLACK:Color.WHITE);
((TextView)dialogView.findViewById(R.id.text_info)).setTextColor(settings.isDarkTheme()?Color.BLACK:Color.WHITE);
((TextView)dialogView.findViewById(R.id.text_note)).setTextColor(settings.isDarkTheme()?Color.BLACK:Color.WHITE);
checkBoxTls.setButtonTintList(ColorStateList.valueOf(settings.getDefaultPort()));
checkBoxAdvanced.setButtonTintList(ColorStateList.valueOf(settings.getDefaultPort()));
checkBoxExpiry.setButtonTintList(ColorStateList.valueOf(settings.getDefaultPort()));
        // Each of the five section titles gets theme-dependent text and the accent color as its
        // background.
        int[] t = {R.id.section_title_first, R.id.section_title_second, R.id.section_title_third, R.id.section_title_fourth, R.id.section_title_fifth};
for(int a:t){
((TextView)dialogView.findViewById(a)).setTextColor(settings.isDarkTheme()?Color.BLACK:Color.WHITE);
        dialogView.findViewById(a).setBackgroundColor(settings.getDefaultPort());
}
// Every id in this array is cast to TextInputLayout. A view of another type throws
// ClassCastException, and an id missing from the layout throws NullPointerException. Neither is
// caught here, so buildView would stop before the spinners are set up.
int[] s = {R.id.field_layout_first,R.id.field_layout_second,R.id.field_layout_third, R.id.field_layout_fourth, R.id.layout_remarks,R.id.layout_security,R.id.layout_host,R.id.layout_user,R.id.layout_path,R.id.layout_port,R.id.layout_public_key,R.id.layout_backup,R.id.layout_uuid,R.id.layout_server};
for(int a:s){
((TextInputLayout)dialogView.findViewById(a)).setBoxStrokeColor(settings.getDefaultPort());
}




        // Lists an asset folder named by a decoded string and shows the file names through
        // AssetImageAdapter. Any exception is reported with DeviceInfo.showToast, and the spinner
        // is then left without an adapter, which makes onSaveClicked fail later.
        try {
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> assetList = new ArrayList<>();
            Collections.addAll(assetList, assets);
            spinnerAssets.setAdapter(new AssetImageAdapter(context, assetList));
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        spinnerProtocol = dialogView.findViewById(R.id.spinner_protocol);
        // The protocol position comes from a stored preference, or 0 when none is stored. The
        // visibility listener is attached only after this call.
        spinnerProtocol.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        // The mode spinner is disabled, so the user cannot change it in this dialog. Its position
        // comes only from prefs here, or from the document in loadFromJson.
        spinnerMode.setEnabled(false);
        spinnerMode.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Each selection first restores a baseline: host section shown, advanced checkbox and
        // public key hidden, remarks shown. Then one case hides or relabels groups. For example,
        // if position 4 hid the host layout and the user then picks 2, the baseline shows the host
        // again and case 2 does not touch it.
        spinnerProtocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dialogView.findViewById(R.id.section_title_third).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.layout_host).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.input_user).setVisibility(View.VISIBLE);
                checkBoxAdvanced.setVisibility(View.GONE);
                dialogView.findViewById(R.id.layout_remarks).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.layout_public_key).setVisibility(View.GONE);

                // Positions 0 to 4 have cases. Any other position gets only the baseline changes
                // made above.
                switch (position) {
                    case 0:
                    case 1:
                        TextInputLayout protocolField = dialogView.findViewById(R.id.layout_host);
                        // Positions 0 and 1 share this branch but give the host layout different
                        // hint strings.
                        protocolField.setHint(position == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_remarks)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_security)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(R.id.options_group).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.section_title_third).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.layout_host).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.layout_user).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.extra_group).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.optional_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_uuid).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_server).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_backup).setVisibility(View.GONE);
                        // Only position 0 shows the advanced checkbox. The public key field
                        // follows the box's current checked state, so a box ticked before
                        // switching away is honored on return.
                        if (position == 0) {
                            checkBoxAdvanced.setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_public_key).setVisibility(checkBoxAdvanced.isChecked() ? View.VISIBLE : View.GONE);
                        }
                        break;

                    // Hides the options, optional, uuid and server parts. extra_group and
                    // layout_backup keep whatever visibility an earlier selection gave them.
                    case 2:
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_remarks)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_security)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(R.id.options_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.optional_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_uuid).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_server).setVisibility(View.GONE);
                        break;

                    // The remarks layout is hidden here, after the baseline made it visible, so it
                    // appears for every position except 3.
                    case 3:
                        dialogView.findViewById(R.id.layout_remarks).setVisibility(View.GONE);
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_security)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(R.id.options_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.optional_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_uuid).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_server).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_backup).setVisibility(View.GONE);
                        break;

                    // Keeps the options group but hides the whole host section, including the user
                    // field and extra_group.
                    case 4:
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_remarks)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_security)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(R.id.options_group).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.section_title_third).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_host).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_user).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.extra_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.optional_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_uuid).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_server).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_backup).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // These handlers only react to user clicks. Setting a box programmatically does not change
        // the groups they control.
        checkBoxAdvanced.setOnClickListener(v -> onAdvancedClicked(v));
        checkBoxTls.setOnClickListener(this::onTlsClicked);
        checkBoxExpiry.setOnClickListener(this::onExpiryClicked);

        // Marks the form as editing, so onSaveClicked will add the editing flag to the saved
        // document.
        isEditing = true;
        // The view must be attached before show is called, or the dialog opens empty.
        dialog.setView(dialogView);
    }

    /**
     * Shows the public key field while the advanced box is checked and hides it otherwise.
     */
    private void onAdvancedClicked(View view) {
        if (checkBoxAdvanced.isChecked()) dialogView.findViewById(R.id.layout_public_key).setVisibility(View.VISIBLE);
        else dialogView.findViewById(R.id.layout_public_key).setVisibility(View.GONE);
    }

    /**
     * tls_group follows the TLS box. onSaveClicked saves the username and password only while this
     * box is checked.
     */
    public final void onTlsClicked(View view) {
        if (checkBoxTls.isChecked()) dialogView.findViewById(R.id.tls_group).setVisibility(View.VISIBLE);
        else dialogView.findViewById(R.id.tls_group).setVisibility(View.GONE);
    }

    /**
     * Checking the box opens the date picker straight away. Unchecking it clears expiryMillis and
     * hides the expiry layout but leaves textExpiry's visibility unchanged.
     */
    private void onExpiryClicked(View view) {
        if (checkBoxExpiry.isChecked()) {
            layoutExpiry.setVisibility(View.VISIBLE);
            showExpiryPicker(context);
        } else {
            layoutExpiry.setVisibility(View.GONE);
            expiryMillis = 0;
        }
    }

    /**
     * Opens a date picker that starts one day ahead. For example, at 10:00 on day N it opens on
     * day N+1, and expiryMillis is preset to N+1 at 10:00 before the user picks anything.
     */
    public final void showExpiryPicker(Context context) {
        // Hides the summary text while it is still empty, so a first-time pick shows no stale
        // line.
        textExpiry.setVisibility(textExpiry.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        Calendar calendar = Calendar.getInstance();
        final long timeNow = calendar.getTimeInMillis();
        // 86,400,000 ms is 24 hours, which moves the default date to tomorrow at the same time of
        // day.
        calendar.setTimeInMillis(timeNow + 86400000L);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Presets the expiry to tomorrow. A later date change in onDateSet or the confirm button
        // replaces it.
        expiryMillis = calendar.getTimeInMillis();

        // The date-set callback only updates expiryMillis. The text summary is produced by the
        // positive button.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                (view, y, m, d) -> onDateSet(view, y, m, d), year, month, day);

        // Replaces the picker's positive button. timeNow is captured here, so confirming compares
        // against the moment the picker opened, not the moment of confirmation.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
                StringDecoder.decode("", ""),
                (dialog, which) -> onExpiryConfirmed(datePickerDialog, timeNow, context, dialog, which));

        // The negative button clears the expiry completely, including unchecking the box.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                StringDecoder.decode("", ""),
                (dialogInterface, i) -> clearExpiry(dialogInterface, i));

        // Dismissing with back follows the same reset as the negative button, so no half-set
        // expiry survives.
        datePickerDialog.setOnCancelListener(dialogInterface -> onExpiryDialogCancelled(dialogInterface));

        datePickerDialog.show();
    }

    /**
     * Resets both the stored value and the UI. With the box unchecked, a later save records the
     * expiry flag as false.
     */
    public final void clearExpiry(DialogInterface dialogInterface, int i) {
        textExpiry.setVisibility(View.GONE);
        expiryMillis = 0;
        checkBoxExpiry.setChecked(false);
        layoutExpiry.setVisibility(View.GONE);
    }

    /**
     * Does the same reset as clearExpiry, for the cancel path.
     */
    public final void onExpiryDialogCancelled(DialogInterface dialogInterface) {
        textExpiry.setVisibility(View.GONE);
        expiryMillis = 0;
        layoutExpiry.setVisibility(View.GONE);
        checkBoxExpiry.setChecked(false);
    }

    /**
     * Calendar.set(y, m, d) keeps the current time of day from getInstance. m is the zero-based
     * month the DatePicker passes.
     */
    public final void onDateSet(DatePicker datePicker, int y, int m, int d) {
        Calendar newCal = Calendar.getInstance();
        newCal.set(y, m, d);
        expiryMillis = newCal.getTimeInMillis();
    }

    /**
     * Reads the date straight from the picker and keeps the confirm moment as the time of day. For
     * example, with timeNow at 10:00 on day N and confirmation at 10:01 choosing day N,
     * expiryMillis is 10:01 on N, which is not before timeNow, so it is accepted with 0 days left.
     */
    public final void onExpiryConfirmed(DatePickerDialog dialog, long timeNow, Context context, DialogInterface dialogInterface, int i) {
        DateFormat dateFormat = DateFormat.getDateInstance();
        DatePicker datePicker = dialog.getDatePicker();
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        expiryMillis = selectedDate.getTimeInMillis();

        // A date before the picker was opened resets expiryMillis to 0 and shows a toast. The
        // checkbox stays checked and the expiry layout stays visible.
        if (expiryMillis < timeNow) {
            expiryMillis = 0;
            Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            return;
        }

        // Integer division drops the partial day. For example, 3 days and 5 hours ahead gives 3.
        long daysLeft = (expiryMillis - timeNow) / 1000 / 60 / 60 / 24;
        textExpiry.setVisibility(View.VISIBLE);
        // The summary is a decoded template filled with daysLeft and the locale's default date
        // format of the expiry. Either branch below appends formatDateTime(timeFormatMode), which
        // is the current time text.
        String formatted = String.format(StringDecoder.decode("", ""), daysLeft, dateFormat.format(expiryMillis));

        textExpiry.setText(formatted.startsWith(StringDecoder.decode("", ""))
                ? String.format(StringDecoder.decode("", ""), daysLeft, dateFormat.format(expiryMillis)) + formatDateTime(timeFormatMode)
                : String.format(StringDecoder.decode("", ""), daysLeft, dateFormat.format(expiryMillis)) + formatDateTime(timeFormatMode));
    }

    /**
     * Call after buildView or loadFromJson, so the dialog has a view to show.
     */
    public void show() {dialog.show();}

    /**
     * Rebuilds the form and fills it from a stored document. The styling and asset setup repeat
     * buildView, but the protocol spinner is disabled, so a loaded entry keeps its protocol.
     */
    public void loadFromJson(JSONObject vpnDocument) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_config, null);

        dialogView.findViewById(R.id.header).setBackgroundColor(settings.getDefaultPort());
        ((TextView)dialogView.findViewById(R.id.title)).setTextColor(settings.getDefaultPort());
        dialogView.findViewById(R.id.button_save).setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultPort()));

        editName = dialogView.findViewById(R.id.input_name);
        editServer = dialogView.findViewById(R.id.input_server);
        spinnerAssets = dialogView.findViewById(R.id.spinner_assets);
        spinnerNetwork = dialogView.findViewById(R.id.spinner_network);
        spinnerMode = dialogView.findViewById(R.id.spinner_mode);
        editUuid = dialogView.findViewById(R.id.input_uuid);
        // editBackup is bound here but not in buildView, so it stays null until this method has
        // run.
        editBackup = dialogView.findViewById(R.id.input_backup);
        editRemarks = dialogView.findViewById(R.id.input_remarks);
        editSecurity = dialogView.findViewById(R.id.input_security);
        editSecret = dialogView.findViewById(R.id.input_secret);
        editHost = dialogView.findViewById(R.id.input_host);
        editUser = dialogView.findViewById(R.id.input_user);
        editPublicKey = dialogView.findViewById(R.id.input_public_key);
        editPath = dialogView.findViewById(R.id.input_path);
        editPort = dialogView.findViewById(R.id.input_port);
        editUsername = dialogView.findViewById(R.id.input_username);
        editPassword = dialogView.findViewById(R.id.input_password);
        checkBoxTls = dialogView.findViewById(R.id.check_tls);
        checkBoxAdvanced = dialogView.findViewById(R.id.check_advanced);
        checkBoxExpiry = dialogView.findViewById(R.id.check_expiry);
layoutExpiry = dialogView.findViewById(R.id.layout_expiry);
editAlterId = dialogView.findViewById(R.id.input_alter_id);
        textExpiry = dialogView.findViewById(R.id.text_expiry);
layoutExpiry.setBoxStrokeColor(settings.getDefaultPort());
checkBoxTls.setTextColor(settings.getDefaultPort());
checkBoxAdvanced.setTextColor(settings.getDefaultPort());
checkBoxExpiry.setTextColor(settings.getDefaultPort());
checkBoxTls.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
checkBoxAdvanced.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
checkBoxExpiry.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
textExpiry.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
((TextView)dialogView.findViewById(R.id.text_note)).setTextColor(settings.isDarkTheme()?Color.BLACK:Color.WHITE);
        ((TextView)dialogView.findViewById(R.id.text_info)).setTextColor(settings.isDarkTheme()?Color.BLACK:Color.WHITE);
        textExpiry.setTextColor(settings.isDarkTheme()?Color.BLACK:Color.WHITE);
checkBoxTls.setButtonTintList(ColorStateList.valueOf(settings.getDefaultPort()));
checkBoxAdvanced.setButtonTintList(ColorStateList.valueOf(settings.getDefaultPort()));
checkBoxExpiry.setButtonTintList(ColorStateList.valueOf(settings.getDefaultPort()));
int[] t = {R.id.section_title_first, R.id.section_title_second, R.id.section_title_third, R.id.section_title_fourth, R.id.section_title_fifth};
for(int a:t){
((TextView)dialogView.findViewById(a)).setTextColor(settings.isDarkTheme()?Color.BLACK:Color.WHITE);
        dialogView.findViewById(a).setBackgroundColor(settings.getDefaultPort());
}
int[] s = {R.id.field_layout_first,R.id.field_layout_second,R.id.field_layout_third, R.id.field_layout_fourth, R.id.layout_remarks,R.id.layout_security,R.id.layout_host,R.id.layout_user,R.id.layout_path,R.id.layout_port,R.id.layout_public_key,R.id.layout_backup,R.id.layout_uuid,R.id.layout_server};
for(int a:s){
((TextInputLayout)dialogView.findViewById(a)).setBoxStrokeColor(settings.getDefaultPort());
}


        // Any exception in the asset listing is reported with DeviceInfo.showToast, and the
        // spinner then has no adapter.
        try {
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> assetList = new ArrayList<>();
            for (String a : assets) assetList.add(a);
            spinnerAssets.setAdapter(new AssetImageAdapter(context, assetList));
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        spinnerProtocol = dialogView.findViewById(R.id.spinner_protocol);
        // Disables protocol changes for a loaded entry. The position is still set from prefs here
        // and from the document further down.
        spinnerProtocol.setEnabled(false);
        spinnerProtocol.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        spinnerMode.setEnabled(false);
        spinnerMode.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Works like the buildView listener, with two differences: case 2 here also hides the
        // backup layout, and case 3 also sets a hint on the uuid layout.
        spinnerProtocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dialogView.findViewById(R.id.section_title_third).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.layout_host).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.input_user).setVisibility(View.VISIBLE);
                checkBoxAdvanced.setVisibility(View.GONE);
                dialogView.findViewById(R.id.layout_remarks).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.layout_public_key).setVisibility(View.GONE);

                switch (position) {
                    case 0:
                    case 1:
                        TextInputLayout protocolField = dialogView.findViewById(R.id.layout_host);
                        protocolField.setHint(position == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_remarks)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_security)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(R.id.options_group).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.section_title_third).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.layout_host).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.layout_user).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.extra_group).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.optional_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_uuid).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_server).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_backup).setVisibility(View.GONE);
                        if (position == 0) {
                            checkBoxAdvanced.setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_public_key).setVisibility(checkBoxAdvanced.isChecked() ? View.VISIBLE : View.GONE);
                        }
                        break;

                    case 2:
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_remarks)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_security)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(R.id.options_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.optional_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_uuid).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_server).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_backup).setVisibility(View.GONE);
                        break;

                    case 3:
                        dialogView.findViewById(R.id.layout_remarks).setVisibility(View.GONE);
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_security)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_uuid)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(R.id.options_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.optional_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_uuid).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_server).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_backup).setVisibility(View.GONE);
                        break;

                    case 4:
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_remarks)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(R.id.layout_security)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(R.id.options_group).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.section_title_third).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_host).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_user).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.extra_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.optional_group).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_uuid).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_server).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_backup).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The three toggles below mirror the buildView handlers. Unchecking expiry here also hides
        // the summary text.
        checkBoxAdvanced.setOnClickListener(v -> onAdvancedToggled(v));
        checkBoxTls.setOnClickListener(this::onTlsToggled);
        checkBoxExpiry.setOnClickListener(this::onExpiryToggled);

        // A missing required key or a wrongly typed value throws JSONException and skips the rest
        // of the block. Fields filled before that point keep their values, and the dialog is still
        // given the view at the end.
        try {
            // Sets the editing flag from the presence of one decoded key, so onSaveClicked writes
            // the flag back only for documents that had it.
            isEditing = vpnDocument.has(StringDecoder.decode("", ""));

            editName.setText(vpnDocument.getString(StringDecoder.decode("", "")));
            // getBoolean is called without a has check, so a missing flag key aborts loading here.
            // The keyed string goes through AppFileUtils.decryptKeyed only when the flag is true;
            // otherwise the field is left blank.
            editRemarks.setText(vpnDocument.getBoolean(StringDecoder.decode("", "")) ? AppFileUtils.decryptKeyed(vpnDocument.getString(StringDecoder.decode("", ""))) : "");
            editSecret.setText(vpnDocument.getBoolean(StringDecoder.decode("", "")) ? AppFileUtils.decryptKeyed(vpnDocument.getString(StringDecoder.decode("", ""))) : "");
            editHost.setText(vpnDocument.getString(StringDecoder.decode("", "")));
            editUser.setText(vpnDocument.getString(StringDecoder.decode("", "")));
            // The has check makes this flag optional: without the key, the path field is left
            // blank instead of aborting.
            editPath.setText(vpnDocument.has(StringDecoder.decode("", "")) && vpnDocument.getBoolean(StringDecoder.decode("", "")) ? AppFileUtils.decryptKeyed(vpnDocument.getString(StringDecoder.decode("", ""))) : "");
            // The port is optional and is shown as text exactly as stored.
            editPort.setText(vpnDocument.has(StringDecoder.decode("", "")) ? vpnDocument.getString(StringDecoder.decode("", "")) : "");
            editPublicKey.setText(vpnDocument.has(StringDecoder.decode("", "")) && vpnDocument.getBoolean(StringDecoder.decode("", "")) ? AppFileUtils.decryptKeyed(vpnDocument.getString(StringDecoder.decode("", ""))) : "");
            checkBoxAdvanced.setChecked(vpnDocument.has(StringDecoder.decode("", "")) ? vpnDocument.getBoolean(StringDecoder.decode("", "")) : false);
            // Setting the box programmatically does not run onTlsToggled, so tls_group is shown or
            // hidden separately below.
            checkBoxTls.setChecked(vpnDocument.getBoolean(StringDecoder.decode("", "")));

            // Selects the asset whose file name matches the stored value after two decoded
            // substrings are removed. The loop does not stop at a match, so if two files reduce to
            // the same name, the later index wins.
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            for (int idx = 0; idx < assets.length; idx++) {
                if (assets[idx].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").equals(vpnDocument.getString(StringDecoder.decode("", "")))) {
                    spinnerAssets.setSelection(idx);
                }
            }

            // The alter id is optional and is blank when absent.
            editAlterId.setText(vpnDocument.has(StringDecoder.decode("", "")) ? vpnDocument.getString(StringDecoder.decode("", "")) : "");
            // The stored ints are the same indexes onSaveClicked takes from
            // getSelectedItemPosition, so they depend on the spinner entry order.
            spinnerProtocol.setSelection(vpnDocument.getInt(StringDecoder.decode("", "")));
            spinnerNetwork.setSelection(vpnDocument.getInt(StringDecoder.decode("", "")));
            spinnerMode.setSelection(vpnDocument.getInt(StringDecoder.decode("", "")));
            // Sets the TLS group directly, because the click listener never fires for a
            // programmatic setChecked.
            dialogView.findViewById(R.id.tls_group).setVisibility(vpnDocument.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);

            // The public key field can only be shown for protocol position 0 with its flag
            // present, matching the rule the protocol listener applies.
            if (vpnDocument.getInt(StringDecoder.decode("", "")) == 0 && vpnDocument.has(StringDecoder.decode("", ""))) {
                dialogView.findViewById(R.id.layout_public_key).setVisibility(vpnDocument.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);
            }

            // The expiry string is only read when the expiry key exists. Its part before the
            // separator must parse as a long, or NumberFormatException ends the whole load.
            if (vpnDocument.has(StringDecoder.decode("", ""))) {
                checkBoxExpiry.setChecked(vpnDocument.getBoolean(StringDecoder.decode("", "")));
                // stored as the expiry millis, a separator and the time text shown after the date
                long expiryValue = Long.parseLong(vpnDocument.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                // A stored 0 means no expiry date. The checkbox takes the stored flag, but no
                // summary is shown.
                if (expiryValue != 0) {
                    expiryMillis = expiryValue;
                    // A stored string with nothing after the separator throws
                    // ArrayIndexOutOfBoundsException, which is caught below.
                    String timeString = vpnDocument.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
                    long current = Calendar.getInstance().getTimeInMillis();
                    DateFormat dateFormat = DateFormat.getDateInstance();
                    // Counted from now, not from when the entry was saved. Long division truncates
                    // toward zero, so an expiry 1.5 days in the past shows -1.
                    long daysLeft = (expiryMillis - current) / 1000 / 60 / 60 / 24;
                    textExpiry.setVisibility(View.VISIBLE);
                    layoutExpiry.setVisibility(View.VISIBLE);
                    String formatted = String.format(StringDecoder.decode("", ""), daysLeft, dateFormat.format(expiryMillis));

                    // Unlike onExpiryConfirmed, this appends the stored time text rather than the
                    // current time.
                    textExpiry.setText(formatted.startsWith(StringDecoder.decode("", ""))
                            ? String.format(StringDecoder.decode("", ""), daysLeft, dateFormat.format(expiryMillis)) + timeString
                            : String.format(StringDecoder.decode("", ""), daysLeft, dateFormat.format(expiryMillis)) + timeString);
                }
            } else {
                // A document without the expiry key leaves the form with no expiry set.
                expiryMillis = 0;
                checkBoxExpiry.setChecked(false);
                textExpiry.setVisibility(View.GONE);
                layoutExpiry.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Reports the JSON or parse error as a toast. The partly filled view is still attached
            // by the next line.
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // Always runs, even after a load error, so show displays whatever was filled in.
        dialog.setView(dialogView);
    }

    /**
     * Shows the public key field while the advanced box is checked and hides it otherwise.
     */
    private void onAdvancedToggled(View view) {
        if (checkBoxAdvanced.isChecked()) dialogView.findViewById(R.id.layout_public_key).setVisibility(View.VISIBLE);
        else dialogView.findViewById(R.id.layout_public_key).setVisibility(View.GONE);
    }

    /**
     * Toggles tls_group to match the TLS checkbox.
     */
    public final void onTlsToggled(View view) {
        if (checkBoxTls.isChecked()) dialogView.findViewById(R.id.tls_group).setVisibility(View.VISIBLE);
        else dialogView.findViewById(R.id.tls_group).setVisibility(View.GONE);
    }

    /**
     * Checking opens the picker again from tomorrow's date, replacing any loaded expiry.
     * Unchecking hides the summary and the layout and sets expiryMillis to 0.
     */
    public final void onExpiryToggled(View view) {
        if (checkBoxExpiry.isChecked()) {
            layoutExpiry.setVisibility(View.VISIBLE);
            showExpiryPicker(context);
        } else {
            textExpiry.setVisibility(View.GONE);
            layoutExpiry.setVisibility(View.GONE);
            expiryMillis = 0;
        }
    }

    /**
     * Formats the current moment, not the expiry. 0 gives an empty string, 2 uses a decoded
     * pattern with the default locale, 1 uses a decoded pattern with SimpleDateFormat's default
     * constructor, and any other value uses the device's 12- or 24-hour time format.
     */
    public final String formatDateTime(int timeFormatMode) {
        if (timeFormatMode == 0) return "";
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        String result;

        if (timeFormatMode == 2) {
            result = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault()).format(date);
        } else if (timeFormatMode == 1) {
            result = new SimpleDateFormat(StringDecoder.decode("", "")).format(date);
        } else {
            result = android.text.format.DateFormat.getTimeFormat(context).format(date);
        }

        return result;
    }
/**
 * Must run after buildView or loadFromJson, because dialogView is null before that and the lookups
 * would throw NullPointerException. The listener is captured for the save button.
 */
public void bindClickListeners(OnSaveListener listener) {
    dialogView.findViewById(R.id.button_cancel).setOnClickListener(this::onCancelClicked);
    dialogView.findViewById(R.id.button_save).setOnClickListener(v -> onSaveClicked(listener, v));
}
    /**
     * Closes the dialog without resetting fields or expiryMillis. Building the view again is what
     * clears them.
     */
    public final void onCancelClicked(View view) {
        dialog.dismiss();
    }

   /**
    * Collects the form into a new JSONObject and passes it to the listener. Any exception shows a
    * toast and leaves the dialog open. For example, with an empty asset spinner,
    * getSelectedItemPosition returns -1 and assets[-1] throws ArrayIndexOutOfBoundsException.
    */
   public final void onSaveClicked(OnSaveListener listener, View view) {
    JSONObject outputDocument = new JSONObject();

    try {
        int assetIndex = spinnerAssets.getSelectedItemPosition();
        String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
        // The advanced flag counts only for protocol position 0. For any other protocol, both the
        // flag and the public key are saved as false and empty.
        boolean isAdvancedChecked = spinnerProtocol.getSelectedItemPosition() == 0 ? checkBoxAdvanced.isChecked() : false;

        outputDocument.put(StringDecoder.decode("", ""), editName.getText().toString());
        outputDocument.put(StringDecoder.decode("", ""), spinnerProtocol.getSelectedItemPosition());
        // Strips the same two decoded substrings that loadFromJson removes before matching, so a
        // saved name can be selected again on load.
        outputDocument.put(StringDecoder.decode("", ""), assets[assetIndex].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
        outputDocument.put(StringDecoder.decode("", ""), spinnerNetwork.getSelectedItemPosition());
        outputDocument.put(StringDecoder.decode("", ""), spinnerMode.getSelectedItemPosition());

        // The uuid text is passed through AppFileUtils.encodeKeyD, then encodeKeyC, then
        // decryptKeyedAlt. The next line stores the same result under a second decoded key.
        outputDocument.put(StringDecoder.decode("", ""), AppFileUtils.decryptKeyedAlt(AppFileUtils.encodeKeyC(AppFileUtils.encodeKeyD(editUuid.getText().toString())))); 
        outputDocument.put(StringDecoder.decode("", ""), AppFileUtils.decryptKeyedAlt(AppFileUtils.encodeKeyC(AppFileUtils.encodeKeyD(editUuid.getText().toString()))));
        outputDocument.put(StringDecoder.decode("", ""), "");
        // Remarks, security, secret and path go through AppFileUtils.decryptKeyedAlt alone.
        // loadFromJson passes stored text of this kind through AppFileUtils.decryptKeyed when
        // filling the fields.
        outputDocument.put(StringDecoder.decode("", ""), AppFileUtils.decryptKeyedAlt(editRemarks.getText().toString()));
        outputDocument.put(StringDecoder.decode("", ""), AppFileUtils.decryptKeyedAlt(AppFileUtils.encodeKeyC(AppFileUtils.encodeKeyD(editServer.getText().toString()))));
        outputDocument.put(StringDecoder.decode("", ""), AppFileUtils.decryptKeyedAlt(editSecurity.getText().toString()));
        outputDocument.put(StringDecoder.decode("", ""), AppFileUtils.decryptKeyedAlt(editSecret.getText().toString()));
        // Host, user and port are stored as the raw field text.
        outputDocument.put(StringDecoder.decode("", ""), editHost.getText().toString());
        outputDocument.put(StringDecoder.decode("", ""), editUser.getText().toString());
        outputDocument.put(StringDecoder.decode("", ""), AppFileUtils.decryptKeyedAlt(editPath.getText().toString()));
        outputDocument.put(StringDecoder.decode("", ""), editPort.getText().toString());
        // The TLS flag decides below whether the username and password are stored or replaced by
        // empty strings.
        outputDocument.put(StringDecoder.decode("", ""), checkBoxTls.isChecked());
        outputDocument.put(StringDecoder.decode("", ""), false);
        outputDocument.put(StringDecoder.decode("", ""), checkBoxTls.isChecked() ? AppFileUtils.decryptKeyedAlt(editUsername.getText().toString()) : "");
        outputDocument.put(StringDecoder.decode("", ""), checkBoxTls.isChecked() ? AppFileUtils.decryptKeyedAlt(editPassword.getText().toString()) : "");
        outputDocument.put(StringDecoder.decode("", ""), isAdvancedChecked);
        outputDocument.put(StringDecoder.decode("", ""), isAdvancedChecked ? AppFileUtils.decryptKeyedAlt(editPublicKey.getText().toString()) : "");
        // Records the checkbox state next to the expiry string, so an entry with the box checked
        // but expiryMillis at 0 loads with the box ticked and no summary.
        outputDocument.put(StringDecoder.decode("", ""), checkBoxExpiry.isChecked());
        // expiry millis, a separator and the current time text
        outputDocument.put(StringDecoder.decode("", ""), expiryMillis + StringDecoder.decode("", "") + formatDateTime(timeFormatMode));
        outputDocument.put(StringDecoder.decode("", ""), editAlterId.getText().toString());

        // The flag is added only while editing. Without it, the key is absent rather than false.
        if (isEditing) {
            outputDocument.put(StringDecoder.decode("", ""), true);
        }

        // The listener runs before dismiss. If it throws, the catch below shows a toast and the
        // dialog stays open with its fields intact.
        listener.save(outputDocument);
        dialog.dismiss();
    } catch (Exception e) {
        // Reports the failure message. Nothing is saved and the user can correct the form and
        // press save again.
        DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
    }
}
}
