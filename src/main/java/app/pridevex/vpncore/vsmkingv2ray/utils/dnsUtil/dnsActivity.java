/*
 * Offers a form where the user types a domain and picks a record type; submitting runs a
 * DnsLookupTask with this activity as its listener, and onResult shows the returned text in
 * statusView. The toolbar, input box and button divider take the primary color from getConfig().
 * Toolbar text and the back icon switch between dark and light by theme.
 */
package app.pridevex.vpncore.vsmkingv2ray.utils.dnsUtil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.StringDecoder;
import unnamed.DeviceInfo;
import unnamed.R;
import unnamed.DnsLookupTask;
import unnamed.ResultListener;

public class dnsActivity extends OpenVPNClientBase implements ResultListener {

    public TextView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any findViewById below, which otherwise returns null.
        setContentView(R.layout.activityDns);

        //make status bar color to primary
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());

        //------- Toolbar ---------
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(resString(R.string.dnsTitle));
        myToolbar.setSubtitle(StringDecoder.decode("", ""));
        myToolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // Black text on a light theme, white otherwise; the back-arrow drawable below is chosen
        // the same way.
        myToolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        myToolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        myToolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.backArrowDark : R.drawable.backArrowLight);
        setSupportActionBar(myToolbar);
        // The navigation arrow closes this screen.
        myToolbar.setNavigationOnClickListener(v -> this.finish());

        // Kept as a field because onResult writes to it after the lookup completes.
        statusView = findViewById(R.id.dnsResult);

        // Runs after setContentView because it looks up views from the layout.
        setupViews();
    }

    public final void setupViews(){

        EditText domainEditText = findViewById(R.id.dnsDomainInput);
        Spinner typeSpinner = findViewById(R.id.dnsTypeSpinner);
        Button submitButton = findViewById(R.id.dnsSubmitButton);

        TextInputLayout domainTextLayout = findViewById(R.id.dnsDomainLayout);
        domainTextLayout.setBoxStrokeColor(getConfig().getPrimaryColor());

        View buttonDivider = findViewById(R.id.dnsButtonBackground);
        buttonDivider.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));

        domainEditText.setTextColor(getConfig().getTextColor());

        // The views found once above are captured by this listener and read afresh on each tap.
        submitButton.setOnClickListener(v -> {
            submitDns(domainEditText, typeSpinner, v);
        });

    }

    public final void submitDns(EditText domainEditText, Spinner typeSpinner, View v) {

        String domain = domainEditText.getText().toString();

        // Position 0 counts as no type chosen: for example "example.com" with position 0 only
        // shows a toast and starts no lookup.
        if (domain.isEmpty() || typeSpinner.getSelectedItemPosition() == 0){
            DeviceInfo.showToast(resString(R.string.dnsTitle), StringDecoder.decode("", ""));
            return;
        }

        Object typeObject = typeSpinner.getSelectedItem();
        // getSelectedItem is null when the spinner has no items; then nothing happens and no toast
        // is shown.
        if(typeObject!=null){
            // A new task is created for each submit.
            DnsLookupTask lookupTask = new DnsLookupTask(this);
            // Arguments are passed in a fixed order: the domain first, then the selected type's
            // text.
            String [] args = new String[2];
            args[0]= domain;
            args[1]= typeObject.toString();
            DeviceInfo.showToast(resString(R.string.dnsTitle), StringDecoder.decode("", ""));
            lookupTask.execute(args);
        }
    }

    @Override
    public void onResult(String message) {
        // Each result replaces the previous status text.
        statusView.setText(message);
    }
}
