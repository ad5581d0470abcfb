package app.pridevex.vpncore.vsmkingv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class advanceSettingsTest {

    @Test
    public void typedValuesAndToggledRowsSurviveReopening() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_domain)).setText("example.org");
        ((EditText) screen.findViewById(R.id.edit_port)).setText("8443");
        screen.findViewById(R.id.row_option_two).performClick();

        advanceSettings reopened = Robolectric.buildActivity(advanceSettings.class).setup().get();
        assertEquals("example.org", ((EditText) reopened.findViewById(R.id.edit_domain)).getText().toString());
        assertEquals("8443", ((EditText) reopened.findViewById(R.id.edit_port)).getText().toString());
        assertTrue(((CheckBox) reopened.findViewById(R.id.check_option_two)).isChecked());
    }
}
