/*
 * Builds a settings screen whose text fields and check boxes read from and write to the shared
 * config from getConfig(). onCreate first looks up the views, then attaches a watcher to each
 * editable field that stores its trimmed text on every change. It then wires row and check-box
 * clicks to the option flags and opens the proxy dialog from a button, and only after that fills
 * every field from config. In read-only mode, inputs are disabled and the dialog is not shown, but
 * row taps still write the current flag state.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.AppLog;
import unnamed.DeviceInfo;
import unnamed.R;
import unnamed.ProxyConfigDialog;
import unnamed.StringDecoder;

public class advanceSettings extends OpenVPNClientBase {
    /**
     * Filled in onCreate from CHECK_BOX_IDS; slots 1 to 7 are the ones tied to the seven option
     * flags by the click handlers and the initial setChecked calls.
     */
    public final CheckBox[] checkBoxes = new CheckBox[10];
    public int viewIndex = 0;
    public int checkBoxIndex = 0;
    public final View[] views = new View[13];
    public final EditText[] editTexts = new EditText[9];
    public final TextInputLayout[] inputLayouts = new TextInputLayout[9];
    public int editIndex = 0;
    public int layoutIndex = 0;

    /**
     * The system back action reopens OpenVPNClient without a transition, while the toolbar arrow
     * only calls finish().
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        this.finish();
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The primary colour from config tints the status bar, toolbar, input outlines, check
        // boxes and the section title, so one config value drives the whole screen's accent.
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());

        setContentView(R.layout.activity_advance_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resString(R.string.advance_settings_title));
        toolbar.setSubtitle(StringDecoder.encode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // Light theme gets black text and the dark back icon; otherwise white text and the light
        // icon, for contrast against the primary colour.
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.ic_back_dark : R.drawable.ic_back_light);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> finish());

        try {
            final int[] MESSAGE_IDS = {R.id.row_option_zero, R.id.row_option_one, R.id.row_option_two,
                    R.id.row_option_three, R.id.row_option_four, R.id.row_option_five,
                    R.id.row_option_six, R.id.row_option_seven, R.id.row_option_eight,
                    R.id.row_option_nine, R.id.row_option_ten};

            final int[] CHECK_BOX_IDS = {R.id.check_option_zero, R.id.check_option_one,
                    R.id.check_option_two, R.id.check_option_three, R.id.check_option_four,
                    R.id.check_option_five, R.id.check_option_six, R.id.check_option_seven,
                    R.id.check_option_eight};

            final int[] LAYOUT_IDS = {R.id.layout_email_id, R.id.layout_refresh, R.id.layout_expire,
                    R.id.layout_extra, R.id.layout_domain, R.id.layout_port, R.id.layout_path,
                    R.id.layout_sni, R.id.layout_secondary_port};

            final int[] EDIT_TEXT_IDS = {R.id.edit_email_id, R.id.edit_refresh, R.id.edit_expire,
                    R.id.edit_extra, R.id.edit_domain, R.id.edit_port, R.id.edit_path,
                    R.id.edit_sni, R.id.edit_secondary_port};

            // Read once here and captured by the click lambdas, so a change in read-only state
            // takes effect only when the activity is created again.
            final boolean isReadOnly = AppLog.isReadOnly();

            // Each EDIT_TEXT_IDS entry pairs by index with the LAYOUT_IDS entry below, e.g. index
            // 5 is edit_port inside layout_port. The array lengths must match editTexts and
            // inputLayouts.
            for (editIndex = 0; editIndex < editTexts.length; editIndex++) {
                editTexts[editIndex] = findViewById(EDIT_TEXT_IDS[editIndex]);
                editTexts[editIndex].setEnabled(!isReadOnly);
                editTexts[editIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }

            for (layoutIndex = 0; layoutIndex < inputLayouts.length; layoutIndex++) {
                inputLayouts[layoutIndex] = findViewById(LAYOUT_IDS[layoutIndex]);
                inputLayouts[layoutIndex].setBoxStrokeColor(getConfig().getPrimaryColor());
            }

            editTexts[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String emailId = editTexts[0].getText().toString().trim();
                    getConfig().setEmailId(emailId);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Do nothing
                }
            });

            // The refresh and expire fields share one stored value. Both this watcher and the next
            // rebuild it from both fields, so editing either one stores the complete pair.
            editTexts[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String refresh = editTexts[1].getText().toString().trim();
                    String expire = editTexts[2].getText().toString().trim();
                    String subSize = StringDecoder.encode("", "");
                    // Both fields are stored together as one joined string
                    getConfig().setRefreshAndExpire(refresh + subSize + expire);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Do nothing
                }
            });

            editTexts[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String refresh = editTexts[1].getText().toString().trim();
                    String expire = editTexts[2].getText().toString().trim();
                    String subSize = StringDecoder.encode("", "");
                    getConfig().setRefreshAndExpire(refresh + subSize + expire);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Do nothing
                }
            });

            // Index 3 has no watcher and is never filled from config; the domain field starts at
            // index 4.
            editTexts[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String domain = editTexts[4].getText().toString().trim();
                    getConfig().setDomain(domain);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Do nothing
                }
            });

            // Any string Integer.parseInt accepts is passed on. For example, "443" calls
            // setPort(443), while "44a" throws and is caught.
            editTexts[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String port = editTexts[5].getText().toString().trim();

                    // An empty field is replaced by a fallback string before parsing, so clearing
                    // the field does not leave the port unhandled.
                    if (port.isEmpty())
                        port = StringDecoder.encode("", "");

                    try {
                        getConfig().setPort(Integer.parseInt(port));
                    } catch (NumberFormatException notAPort) {
                        // the stored port stays until the field holds a number again
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Do nothing
                }
            });

            editTexts[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String path = editTexts[6].getText().toString().trim();
                    getConfig().setPath(path);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Do nothing
                }
            });

            editTexts[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String sni = editTexts[7].getText().toString().trim();
                    getConfig().setSni(sni);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Do nothing
                }
            });

            // Same parsing rule as the primary port field, but the result goes to
            // setSecondaryPort.
            editTexts[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String port = editTexts[8].getText().toString().trim();

                    if (port.isEmpty())
                        port = StringDecoder.encode("", "");

                    try {
                        getConfig().setSecondaryPort(Integer.parseInt(port));
                    } catch (NumberFormatException notAPort) {
                        // the stored port stays until the field holds a number again
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Do nothing
                }
            });

            // The bound 11 equals MESSAGE_IDS.length. The lambda uses the clicked view rather than
            // viewIndex, so it does not depend on the loop counter's final value.
            for (viewIndex = 0; viewIndex < 11; viewIndex++) {
                views[viewIndex] = findViewById(MESSAGE_IDS[viewIndex]);
                views[viewIndex].setOnClickListener(v -> handleViewClick(isReadOnly, v));
            }

            // Only the first nine slots are filled, matching CHECK_BOX_IDS. The tint follows the
            // primary colour, as the input outlines do.
            for (checkBoxIndex = 0; checkBoxIndex < 9; checkBoxIndex++) {
                checkBoxes[checkBoxIndex] = findViewById(CHECK_BOX_IDS[checkBoxIndex]);
                checkBoxes[checkBoxIndex].setOnClickListener(this::handleCheckBoxClick);
                checkBoxes[checkBoxIndex].setEnabled(!isReadOnly);
                checkBoxes[checkBoxIndex].setButtonTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
            }

            TextView lastCheck = findViewById(R.id.text_last_check);
            TextView lastUpdate = findViewById(R.id.text_last_update);

            // Same label form that RefreshCallback rewrites after the dialog saves or resets, so
            // both paths render the labels identically.
            lastCheck.setText(StringDecoder.encode("", "") + getPref().getString(StringDecoder.encode("", ""), StringDecoder.encode("", "")));
            lastUpdate.setText(StringDecoder.encode("", "") + getPref().getString(StringDecoder.encode("", ""), StringDecoder.encode("", "")));

            // A new dialog and callback are created on each tap. In read-only mode the dialog is
            // built but never shown, so the labels are not refreshed.
            findViewById(R.id.button_proxy_config).setOnClickListener(v -> {
                ProxyConfigDialog refreshDialog = new ProxyConfigDialog(this);
                refreshDialog.setListener(new RefreshCallback(this, lastCheck, lastUpdate));
                if (!isReadOnly)
                    refreshDialog.show();
            });

            // The config value is expected to split into at least two parts. A shorter array
            // throws here, and the catch below stops the rest of the setup.
            String[] data = getConfig().getRefreshAndExpire();
            // Watchers are already attached, so each setText here fires one and writes the same
            // value back to config. Setting index 1 briefly stores the pair with an empty expire
            // half, and the next line's watcher then stores the full pair.
            editTexts[0].setText(getConfig().getEmailId());
            editTexts[1].setText(data[0]);
            editTexts[2].setText(data[1]);
            editTexts[4].setText(getConfig().getDomain());
            // The int is shown as text, e.g. 8080 becomes "8080", and the port watcher parses it
            // straight back.
            editTexts[5].setText(String.valueOf(getConfig().getPort()));
            editTexts[6].setText(getConfig().getPath());
            editTexts[7].setText(getConfig().getSni());
            editTexts[8].setText(String.valueOf(getConfig().getSecondaryPort()));

            // setChecked does not invoke the OnClickListener, so restoring the boxes writes
            // nothing back to config. This differs from the text fields above.
            checkBoxes[1].setChecked(getConfig().isOptionOneEnabled());
            checkBoxes[2].setChecked(getConfig().isOptionTwoEnabled());
            checkBoxes[3].setChecked(getConfig().isOptionThreeEnabled());
            checkBoxes[4].setChecked(getConfig().isOptionFourEnabled());
            checkBoxes[5].setChecked(getConfig().isOptionFiveEnabled());
            checkBoxes[6].setChecked(getConfig().isOptionSixEnabled());
            checkBoxes[7].setChecked(getConfig().isOptionSevenEnabled());

            ((TextView) findViewById(R.id.text_section_title)).setTextColor(getConfig().getPrimaryColor());

        } catch (Exception e) {
            // Any exception during setup ends up here, so every view after the failing step stays
            // unwired. e.getMessage() can be null for some exceptions.
            DeviceInfo.showToast(StringDecoder.encode("", ""), e.getMessage());
        }
    }

    /**
     * Tapping a row flips its check box unless the screen is read-only, then stores the box's
     * current state. For example, box 3 checked plus a tap on row_option_three unchecks it and
     * calls setOptionThreeEnabled(false). In read-only mode the same tap stores true unchanged.
     * Rows zero, eight, nine and ten match no branch and do nothing.
     */
    public final void handleViewClick(boolean isReadOnly, View v) {
        if (v.getId() == R.id.row_option_one) {
            if (!isReadOnly)
                checkBoxes[1].setChecked(negate(checkBoxes[1].isChecked()));
            getConfig().setOptionOneEnabled(checkBoxes[1].isChecked());
        } else if (v.getId() == R.id.row_option_two) {
            if (!isReadOnly)
                checkBoxes[2].setChecked(negate(checkBoxes[2].isChecked()));
            getConfig().setOptionTwoEnabled(checkBoxes[2].isChecked());
        } else if (v.getId() == R.id.row_option_three) {
            if (!isReadOnly)
                checkBoxes[3].setChecked(negate(checkBoxes[3].isChecked()));
            getConfig().setOptionThreeEnabled(checkBoxes[3].isChecked());
        } else if (v.getId() == R.id.row_option_four) {
            if (!isReadOnly)
                checkBoxes[4].setChecked(negate(checkBoxes[4].isChecked()));
            getConfig().setOptionFourEnabled(checkBoxes[4].isChecked());
        } else if (v.getId() == R.id.row_option_five) {
            if (!isReadOnly)
                checkBoxes[5].setChecked(negate(checkBoxes[5].isChecked()));
            getConfig().setOptionFiveEnabled(checkBoxes[5].isChecked());
        } else if (v.getId() == R.id.row_option_six) {
            if (!isReadOnly)
                checkBoxes[6].setChecked(negate(checkBoxes[6].isChecked()));
            getConfig().setOptionSixEnabled(checkBoxes[6].isChecked());
        } else if (v.getId() == R.id.row_option_seven) {
            if (!isReadOnly)
                checkBoxes[7].setChecked(negate(checkBoxes[7].isChecked()));
            getConfig().setOptionSevenEnabled(checkBoxes[7].isChecked());
        }
    }

    /**
     * A CompoundButton toggles itself before its click listener runs, so isChecked already holds
     * the new state here. The array entry is the same object as v, so reading it gives that state.
     */
    public final void handleCheckBoxClick(View v) {
        if (v.getId() == R.id.check_option_one) {
            getConfig().setOptionOneEnabled(checkBoxes[1].isChecked());
        } else if (v.getId() == R.id.check_option_two) {
            getConfig().setOptionTwoEnabled(checkBoxes[2].isChecked());
        } else if (v.getId() == R.id.check_option_three) {
            getConfig().setOptionThreeEnabled(checkBoxes[3].isChecked());
        } else if (v.getId() == R.id.check_option_four) {
            getConfig().setOptionFourEnabled(checkBoxes[4].isChecked());
        } else if (v.getId() == R.id.check_option_five) {
            getConfig().setOptionFiveEnabled(checkBoxes[5].isChecked());
        } else if (v.getId() == R.id.check_option_six) {
            getConfig().setOptionSixEnabled(checkBoxes[6].isChecked());
        } else if (v.getId() == R.id.check_option_seven) {
            getConfig().setOptionSevenEnabled(checkBoxes[7].isChecked());
        }
    }

    public final boolean negate(boolean value) {
        return !value;
    }

}
