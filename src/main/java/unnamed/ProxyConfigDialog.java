package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

public class ProxyConfigDialog {
    public ConfirmListener listener;
    public SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    public interface ConfirmListener {
        void onSave();
        void onDefaults();
    }

    public androidx.appcompat.app.a.a_2 dialogBuilder;

    public ProxyConfigDialog(Context context) {

        prefs = PrideVexApplication.getAppPrefs();
        editor = prefs.edit();

        LinearLayout.LayoutParams linlayoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(40, 0, 40, 0);
        mainLayout.setLayoutParams(linlayoutparam);

        TextInputLayout layout = new TextInputLayout(context);
        InputField hhostLimit = new InputField(context);
        hhostLimit.setHint(StringDecoder.decode("",""));
        hhostLimit.setText(prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
        layout.addView(hhostLimit);

        TextInputLayout layout1 = new TextInputLayout(context);
        InputField hqueryLimit = new InputField(context);
        hqueryLimit.setHint(StringDecoder.decode("",""));
        hqueryLimit.setText(prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
        layout1.addView(hqueryLimit);

        mainLayout.addView(layout);
        mainLayout.addView(layout1);

        dialogBuilder = new androidx.appcompat.app.a.a_2(context);
        dialogBuilder.d(false);
        dialogBuilder.o(StringDecoder.decode("",""));
        dialogBuilder.g(StringDecoder.decode("",""));
        dialogBuilder.p(mainLayout);
        dialogBuilder.l(StringDecoder.decode("",""), (dialog, which) -> {
            editor.putString(StringDecoder.decode("",""), hhostLimit.getText().toString()).apply();
            editor.putString(StringDecoder.decode("",""), hqueryLimit.getText().toString()).apply();
            listener.onSave();
        });
        dialogBuilder.i(StringDecoder.decode("",""), null);
        dialogBuilder.j(StringDecoder.decode("",""), (dialog, id) -> {
            editor.putString(StringDecoder.decode("",""), StringDecoder.decode("","")).apply();
            editor.putString(StringDecoder.decode("",""), StringDecoder.decode("","")).apply();
            listener.onDefaults();
        });


    }


    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }


    public void show() {
        dialogBuilder.q();
    }


}
