/*
 * Lets the user run the local ProxyService on a chosen port and see the address that hotspot
 * clients should use. onCreate opens the preferences and builds the toolbar. initViews then fills
 * the view fields and restores the button state from the static ProxyService.isRunning flag and
 * the saved port, and bindListeners wires the clicks. Starting checks the port text, the device's
 * first IPv4 address and whether the port can be bound, then starts the service with the port and
 * saves it. Stopping stops the service and puts the controls back in their idle state.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.vsmkingv2ray.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import unnamed.R;
import unnamed.StringDecoder;

public class wifiTethering extends OpenVPNClientBase {

    /**
     * These view fields are null until initViews assigns them, and prefs is null until onCreate
     * opens it.
     */
    public EditText portInput;
    public Button startButton, stopButton, restartButton, infoButton;
    public ImageView settingsIcon;
    public TextView errorText, addressText;
    public SharedPreferences prefs;

    /**
     * Builds a custom dialog from the dialog_info layout, tinted with the configured colours.
     * Because it is not cancelable, the back key and outside taps do not close it; only the close
     * view's listener dismisses it.
     */
    private void showInfoDialog(String title, String message) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_info, null);

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        RelativeLayout close = view.findViewById(R.id.dialog_close);
        TextView titleIn = view.findViewById(R.id.dialog_title);
        TextView msg = view.findViewById(R.id.dialog_message);
        TextView cls = view.findViewById(R.id.dialog_close_text);

        msg.setTextColor(getConfig().getTextColor());
        view.findViewById(R.id.dialog_header).setBackgroundColor(getConfig().getPrimaryColor());
        close.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        titleIn.setText(title);
        cls.setText(StringDecoder.decode("", ""));
        view.findViewById(R.id.dialog_extra_view).setVisibility(View.GONE);
        close.setOnClickListener(v -> dialog.dismiss());

        // Raw newlines are replaced before Html.fromHtml because HTML parsing turns them into
        // plain spaces, which would lose the line breaks.
        msg.setText(Html.fromHtml(message.replace("\n", StringDecoder.decode("", ""))));

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Each check below returns early with an error message and a cleared address, so the service
     * starts only when all three checks pass.
     */
    private void startTethering() {
        // The port is parsed only after its text matches the pattern, so non-matching input never
        // reaches Integer.parseInt.
        if (!portInput.getText().toString().matches(StringDecoder.decode("", ""))) {
            errorText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
        }

        int port = Integer.parseInt(portInput.getText().toString());

        // If the first non-loopback IPv4 address lacks the expected prefix, the user is sent to
        // the hotspot settings and nothing is started.
        if (!getLocalAddress(true).trim().startsWith(StringDecoder.decode("", ""))) {
            openHotspotSettings();
            return;
        }

        try {
            // get() waits on the calling thread until the background probe returns, so this method
            // does not continue until the bind attempt has finished.
            Boolean isFree = new PortProbe().execute(port).get();
            if (!isFree) {
                restartButton.setVisibility(View.GONE);
                errorText.setText(StringDecoder.decode("", ""));
                addressText.setText("");
                return;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            errorText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
        }

        Intent intent = new Intent(this, ProxyService.class);
        intent.putExtra(StringDecoder.decode("", ""), port);

        // The port text saved here is what initViews puts back into the input on the next launch
        // or recreate.
        prefs.edit()
                .putString(StringDecoder.decode("", ""), portInput.getText().toString())
                .apply();

        startService(intent);

        // The UI switches to the running state: the address line is formatted from the current
        // IPv4 address and the port, and the input is locked so it keeps matching the running
        // service.
        errorText.setText(StringDecoder.decode("", ""));
        addressText.setText(String.format(StringDecoder.decode("", ""), getLocalAddress(true), port));
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        portInput.setEnabled(false);
    }

    private void stopTethering() {
        stopService(new Intent(this, ProxyService.class));

        errorText.setText(StringDecoder.decode("", ""));
        addressText.setText("");

        // Both branches show the start button and hide the stop button, and the input ends up
        // enabled either way because of the line after the branch.
        if (ProxyService.isRunning) {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        portInput.setEnabled(true);
    }

    // First non-loopback IPv4 address, or an IPv6 address without its zone index; empty if none.
    public String getLocalAddress(boolean useIPv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress node : Collections.list(ni.getInetAddresses())) {
                    if (!node.isLoopbackAddress()) {
                        String addr = node.getHostAddress();

                        boolean isIPv4 = addr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) return addr;
                        } else {
                            if (!isIPv4) {
                                int perc = addr.indexOf('%');
                                // The zone index after '%' is cut off and the result is
                                // upper-cased, so "fe80::1%wlan0" becomes "FE80::1".
                                return perc < 0 ? addr.toUpperCase() : addr.substring(0, perc).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // Reports whether the given port can be bound locally.
    public static class PortProbe extends AsyncTask<Integer, Void, Boolean> {
        @Override
        public Boolean doInBackground(Integer... params) {
            try {
                // The port counts as free only if a server socket can be bound to it at this
                // moment. The socket is closed at once, and any exception, such as the port being
                // in use, yields false.
                ServerSocket serverSocket = new ServerSocket(params[0]);
                serverSocket.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * This must run after initViews, because before then the view fields are null and setting
     * listeners would throw.
     */
    public final void bindListeners() {
        settingsIcon.setOnClickListener(this::onIconClick);
        restartButton.setOnClickListener(this::onRestartClick);
        infoButton.setOnClickListener(this::onInfoClick);
        startButton.setOnClickListener(this::onStartClick);
        stopButton.setOnClickListener(this::onStopClick);
    }

    /**
     * This reads prefs, so onCreate has to assign prefs before calling it.
     */
    public final void initViews() {
        portInput = findViewById(R.id.port_input);
        startButton = findViewById(R.id.start_button);
        stopButton = findViewById(R.id.stop_button);
        settingsIcon = findViewById(R.id.settings_icon);
        errorText = findViewById(R.id.error_text);
        addressText = findViewById(R.id.address_text);
        infoButton = findViewById(R.id.info_button);
        restartButton = findViewById(R.id.restart_button);

        // The settings icon is tinted white on a dark theme and black otherwise, so it stays
        // visible.
        settingsIcon.setColorFilter(getConfig().isDarkTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);

        // The buttons follow the service's static running flag, so reopening the screen while the
        // service runs shows Stop and a locked port.
        if (ProxyService.isRunning) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        portInput.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        findViewById(R.id.start_button_layout).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        findViewById(R.id.stop_button_layout).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        infoButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        restartButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    }

    public final void onIconClick(View v) {
        openHotspotSettings();
    }

    public final void onRestartClick(View v) {
        restartActivity();
    }

    public final void onInfoClick(View v) {
        // Converting the Html.fromHtml results to String keeps only their text. The message is
        // then parsed as HTML a second time inside showInfoDialog.
        showInfoDialog(String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))), String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))));
    }

    public final void onStartClick(View v) {
        startTethering();
    }

    public final void onStopClick(View v) {
        stopTethering();
    }

    public final void openHotspotSettings() {
        Intent intent = new Intent();
        // The hotspot settings screen is opened by an explicit package and class name rather than
        // by an action.
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        startActivity(intent);
    }

    public void restartActivity() {
        // recreate runs onCreate again, so the views are rebuilt from the current running flag and
        // the saved port.
        recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        prefs = getSharedPreferences(StringDecoder.decode("", ""), MODE_PRIVATE);
        setContentView(R.layout.activity_wifi_tethering);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resString(R.string.wifi_tethering_title));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setTitleTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isDarkTheme() ? R.drawable.ic_back_dark : R.drawable.ic_back_light);
        setSupportActionBar(toolbar);
        // Leaving through the toolbar arrow stops the service before finishing. The system back
        // key does not go through this listener.
        toolbar.setNavigationOnClickListener(v -> {
            stopTethering();
            finish();
        });

        // The order matters: initViews must fill the fields before bindListeners attaches click
        // handlers to them.
        initViews();
        bindListeners();
    }
}
