/*
 * Reuses the ConfigDialog editor for text read from a QR code; setOnConfigListener only hands the
 * listener on to bindButtons.
 */
package unnamed;

import android.content.Context;

/**
 * Takes a config from a QR code's text. There is no camera here: the code's text is typed or pasted
 * into the editor, which reads it as ConfigDialog does.
 */
public class QrScanner extends ConfigDialog {

    public QrScanner(Context context) {
        super(context);
    }

    public void setOnConfigListener(OnSaveListener listener) {
        bindButtons(listener);
    }
}
