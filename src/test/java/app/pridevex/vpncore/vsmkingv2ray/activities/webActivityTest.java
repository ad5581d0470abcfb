/*
 * Exercises webActivity, opened through OpenVPNClient's web menu item, against a small HTTP server
 * on 127.0.0.1. The first page comes from the stored server URL, and a typed URL loads on the go
 * button. Destroying the screen stops its scheduler. Text that is not a URL is loaded with its
 * spaces removed.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import app.pridevex.vpncore.vsmkingv2ray.PrideVexApplication;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class webActivityTest {

    private HttpServer server;
    private String base;

    @Before
    public void serveTwoPagesOnThisMachine() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below into base; each reply
        // is a page whose title is the request path.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = ("<title>" + exchange.getRequestURI() + "</title>").getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // commit writes synchronously, so the stored URL is in place before the activity reads it
        // during setup.
        PrideVexApplication.getDefaultPrefs().edit().putString(OpenVPNClientBase.keyServerUrl, base).commit();
    }

    @After
    public void stopServer() {
        // Stops without waiting for open exchanges, which frees the server before the next test's
        // setup starts a new one.
        server.stop(0);
    }

    private ActivityController<webActivity> openFromOpenVPNClient() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        client.onOptionsItemSelected(new RoboMenuItem(OpenVPNClient.MENU_WEB));
        Intent started = shadowOf(client).getNextStartedActivity();
        // Going through the menu item uses the intent the client itself builds, so the test also
        // covers what the client puts into it.
        return Robolectric.buildActivity(webActivity.class, started).setup();
    }

    @Test
    public void loadsTheGivenUrlThenATypedOneOnGo() {
        ActivityController<webActivity> controller = openFromOpenVPNClient();
        webActivity screen = controller.get();
        WebView webView = screen.findViewById(R.id.webView);
        assertEquals(base, shadowOf(webView).getLastLoadedUrl());
        // The view must refuse plain HTTP content inside HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        ((EditText) screen.findViewById(R.id.urlInput)).setText(base + "second");
        screen.findViewById(R.id.goButton).performClick();
        assertEquals(base + "second", shadowOf(webView).getLastLoadedUrl());

        // closing the browser ends its back-press timer
        controller.destroy();
        assertTrue(screen.scheduler.isShutdown());
    }

    @Test
    public void textThatIsNotAUrlGoesThroughTheEncodingPathOnTheKeyboardsGo() {
        webActivity screen = openFromOpenVPNClient().get();
        EditText urlField = screen.findViewById(R.id.urlInput);
        urlField.setText("not a url");
        // The keyboard's Go action, not the button, triggers this load.
        urlField.onEditorAction(EditorInfo.IME_ACTION_GO);
        // the hidden charset name is "" here: URLEncoder refuses it, and the text goes on without its spaces
        assertEquals("notaurl", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
