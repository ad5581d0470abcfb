/*
 * Runs an in-app WebView browser with a URL bar, loading indicators, a popup navigation menu,
 * downloads, and hand-off of some links to other apps. onCreate saves any URL passed in the intent
 * extras to preferences. bindViews then wires listeners and theme colours, and setupWebView
 * configures the WebView and loads the stored URL. Typed input from handleEditorAction and
 * onGoClick takes the same route: it is saved if checkValidUrl accepts it, loaded as-is when
 * matchesUrlPattern matches, and otherwise encoded and prefixed, with a fixed page loaded when
 * offline. PageClient and ChromeClient keep the field, favicon, title and progress views in step
 * with the page, while the static needsReload flag decides how reload behaves.
 */
package app.pridevex.vpncore.vsmkingv2ray.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.DeviceInfo;
import unnamed.R;
import androidx.appcompat.widget.PopupMenu;
import unnamed.StringDecoder;

public class webActivity extends OpenVPNClientBase {

    /**
     * Holds this activity; setupWebView passes it to getAppVersion and PageClient uses it to start
     * other apps' activities.
     */
    public Context context;
    public WebView webView;
    public EditText urlField;
    public ProgressBar spinner;
    public ProgressBar progressBar;
    public ImageView backButton;
    public ImageView menuButton;
    public ImageView faviconView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView titleView;
    /**
     * Static, so it is shared by every instance. It is set true by load errors and by the
     * loading-view methods whenever the URL field contains either of two decoded substrings, and
     * reload reads it and clears it.
     */
    public static boolean needsReload;

    public ImageView refreshIcon;
    /**
     * Stays null until the first progress value between 1 and 99; startLoadingAnimation replaces
     * it on every such update, and updateLoadingViews cancels it only when it is non-null.
     */
    public RotateAnimation spinAnimation = null;
    public ImageView clearButton;
    public ImageView goButton;

    /**
     * Single-threaded; its one task posts resetBackPressCount to the UI thread each second, and
     * onDestroy shuts it down.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts at -1, but the scheduler's first run has zero delay and sets it to 0. Then one back
     * press makes it 1 and steps back in history, and a second press before the next reset makes
     * it 2 and closes the activity.
     */
    public int backPressCount = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityWeb);
        context = this;

        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry extras and a string under the decoded key,
        // because both are dereferenced without a check.
        String urlPassed = extras.getString(StringDecoder.decode("", ""));
        // An empty passed URL keeps the previously stored one, so setupWebView then loads whatever
        // was last saved.
        if (!urlPassed.isEmpty()) getEditor().putString(StringDecoder.decode("", ""), urlPassed).apply();

        // bindViews must come first, because setupWebView writes to urlField, spinner and
        // progressBar.
        bindViews();
        setupWebView();

        // Resets the back-press counter every second
        scheduler.scheduleAtFixedRate(this::resetBackPressOnUiThread, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    protected void onDestroy() {
        // Stops the scheduler so no reset tasks are posted to a destroyed activity.
        scheduler.shutdownNow();
        super.onDestroy();
    }


    /**
     * Looks up every view, colours it from getConfig and attaches all listeners; it needs
     * setContentView to have run, or every lookup returns null.
     */
    public final void bindViews() {
        titleView = findViewById(R.id.titleText);
        urlField = findViewById(R.id.urlInput);
        spinner = findViewById(R.id.loadingSpinner);
        progressBar = findViewById(R.id.progressBar);

        backButton = findViewById(R.id.backButton);
        menuButton = findViewById(R.id.menuButton);
        faviconView = findViewById(R.id.faviconImage);
        webView = findViewById(R.id.webView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        refreshIcon = findViewById(R.id.refreshIcon);

        clearButton = findViewById(R.id.clearButton);
        goButton = findViewById(R.id.goButton);

        refreshIcon.setColorFilter(getConfig().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        // Light themes get black text and icons, and any other theme gets white.
        titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(R.id.headerLayout).setBackgroundColor(getConfig().getPrimaryColor());

        findViewById(R.id.urlBar).setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        urlField.setOnEditorActionListener(this::handleEditorAction);
        urlField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear and go buttons are visible only while the field holds at least one
                // character.
                clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for text set in code, such as PageClient's urlField.setText
                // calls, so the stored URL follows in-page navigation whenever checkValidUrl
                // accepts the new text.
                String url = urlField.getText().toString().trim();
                if (checkValidUrl(url)) {
                    getEditor().putString(StringDecoder.decode("", ""), url).apply();
                }
            }
        });

        progressBar.setProgress(0);
        // A range of 0 to 100 matches the progress values WebChromeClient reports.
        progressBar.setMax(100);

        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);

        webView.setDownloadListener(this::startDownload);

        backButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        clearButton.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);
        goButton.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);

        // The on-screen back button closes the activity at once, without the double-press counting
        // of onBackPressed.
        backButton.setOnClickListener(this::onBackClick);

        menuButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        menuButton.setOnClickListener(this::showMenu);
        clearButton.setOnClickListener(this::onClearClick);
        goButton.setOnClickListener(this::onGoClick);
    }

    /**
     * Builds the WebView clients and settings and then loads the stored URL. reload calls it again
     * when needsReload is set, so it must leave the page in a consistent state on every call.
     */
    public final void setupWebView() {
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Extends the default user agent with a decoded separator and the app's version name from
        // getAppVersion.
        settings.setUserAgentString(settings.getUserAgentString() + StringDecoder.decode("", "") + getAppVersion(context));

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName(StringDecoder.decode("", ""));
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Spaces are removed before matching, and a missing preference becomes an empty string
        // rather than null.
        String url = getPref().getString(StringDecoder.decode("", ""), "").replace(" ", "").trim();
        boolean isOnline = DeviceInfo.isNetworkAvailable(this);

        if (isOnline) {
            // Text that does not fully match the pattern is treated as a query. URLEncoder turns
            // "c++" into "c%2B%2B", for example. An empty result is replaced by a decoded default,
            // and any other result gets one of two decoded prefixes, chosen by whether it contains
            // a decoded substring.
            if (!matchesUrlPattern(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (url.equals("")) url = StringDecoder.decode("", "");
                else if (url.contains(StringDecoder.decode("", ""))) url = StringDecoder.decode("", "") + url;
                else url = StringDecoder.decode("", "") + url;
            }
            // A URL that matches the pattern is loaded unchanged.
            webView.loadUrl(url);
        } else {
            // Offline, the loading indicators are hidden and the field is re-enabled before a
            // decoded page is loaded, because no progress callbacks may arrive to do it.
            spinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        // Setting the field triggers the TextWatcher, so the encoded or prefixed form can replace
        // the raw input in preferences.
        urlField.setText(url);
        hideKeyboard(urlField);
    }

    /**
     * Repeats setupWebView's load logic for the field's text, saving the cleaned input before it
     * is encoded. It ignores actionId and event, so any editor action loads, and returning false
     * leaves the action unconsumed.
     */
    public final boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        {
            String url = urlField.getText().toString().replace(" ", "").trim();

            // Only inputs checkValidUrl accepts are stored, so rejected text is still loaded but
            // never saved.
            if (checkValidUrl(url)) {
                getEditor().putString(StringDecoder.decode("", ""), url).apply();
            }

            boolean isOnline = DeviceInfo.isNetworkAvailable(this);
            if (isOnline) {
                if (!matchesUrlPattern(url)) {
                    try {
                        url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (url.equals("")) url = StringDecoder.decode("", "");
                    else if (url.contains(StringDecoder.decode("", ""))) url = StringDecoder.decode("", "") + url;
                    else url = StringDecoder.decode("", "") + url;
                }
                webView.loadUrl(url);
            } else {
                spinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                urlField.setEnabled(true);
                webView.loadUrl(StringDecoder.decode("", ""));
            }
            hideKeyboard(v);
            return false;
        }
    }

    /**
     * When needsReload is set, the page is rebuilt from the stored URL through setupWebView, which
     * discards an error page's address; otherwise the current page reloads in place.
     */
    public final void reload() {
        if (needsReload) {
            setupWebView();
        } else {
            webView.reload();
        }
        // Cleared after setupWebView returns; later progress callbacks recompute it.
        needsReload = false;
    }

    public final boolean matchesUrlPattern(String url) {
        // The decoded pattern is compiled on every call, and matches() requires the whole trimmed
        // string to fit, not just part of it.
        String urlPattern = StringDecoder.decode("", "").trim();
        Pattern pattern = Pattern.compile(urlPattern);
        return pattern.matcher(url.trim()).matches();
    }

    public final boolean checkValidUrl(String url) {
        // Rejects text containing either of two decoded substrings, and rejects empty text at the
        // end.
        if (url.contains(StringDecoder.decode("", ""))) return false;
        if (url.contains(StringDecoder.decode("", ""))) return false;
        return !url.isEmpty();
    }

    public final void setFavicon(Bitmap favicon) {
        // A null favicon, common before a page has sent one, falls back to the bundled default
        // drawable.
        if (favicon != null) {
            faviconView.setImageBitmap(favicon);
        } else {
            faviconView.setImageResource(R.drawable.defaultFavicon);
        }
    }

    private void startLoadingAnimation() {
        // The pivot is at 0.37 of the parent's width and height, and the icon turns once every
        // 2000 ms indefinitely. ChromeClient calls this on each progress update from 1 to 99, so
        // the animation is rebuilt and restarted each time.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);

        clearButton.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
        refreshIcon.startAnimation(spinAnimation);

        // Recomputed on every progress step so reload always reflects the URL currently shown.
        needsReload = urlField.getText().toString().contains(StringDecoder.decode("", "")) || urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }

    /**
     * Undoes startLoadingAnimation when progress reports 0 or 100, bringing the clear and go
     * buttons back only if the field has text.
     */
    private void updateLoadingViews() {
        hideKeyboard(urlField);
        clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
        goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
        spinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        refreshIcon.setVisibility(View.GONE);
        refreshIcon.clearAnimation();

        if (spinAnimation != null) spinAnimation.cancel();

        needsReload = urlField.getText().toString().contains(StringDecoder.decode("", "")) || urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }

    public final int getColorForProgress(int progress) {
        // Only exact multiples of ten from 10 to 100 get a decoded colour. Any other value, such
        // as 35 or 0, falls through to the configured icon colour.
        if (progress == 10) return Color.parseColor(StringDecoder.decode("", ""));
        if (progress == 20) return Color.parseColor(StringDecoder.decode("", ""));
        if (progress == 30) return Color.parseColor(StringDecoder.decode("", ""));
        if (progress == 40) return Color.parseColor(StringDecoder.decode("", ""));
        if (progress == 50) return Color.parseColor(StringDecoder.decode("", ""));
        if (progress == 60) return Color.parseColor(StringDecoder.decode("", ""));
        if (progress == 70) return Color.parseColor(StringDecoder.decode("", ""));
        if (progress == 80) return Color.parseColor(StringDecoder.decode("", ""));
        if (progress == 90) return Color.parseColor(StringDecoder.decode("", ""));
        if (progress == 100) return Color.parseColor(StringDecoder.decode("", ""));
        return getConfig().getIconColor();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        // Uses the given view's window token, so any view attached to this window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getAppVersion(Context context) {
        // The decoded default is returned if the package lookup fails.
        String version = StringDecoder.decode("", "");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onBackPressed() {
        // Two presses within one scheduler period close the activity; a single press only
        // navigates back when history exists.
        backPressCount++;
        if (backPressCount == 2) {
            backPressCount = 0;
            super.onBackPressed();
            finish();
        } else {
            if (webView.canGoBack()) webView.goBack();
        }
    }

    /**
     * Runs only on the UI thread through resetBackPressOnUiThread, so the scheduler thread never
     * writes the counter that onBackPressed reads.
     */
    private void resetBackPressCount() {
        backPressCount = 0;
    }

    public final void resetBackPressOnUiThread() {
        runOnUiThread(this::resetBackPressCount);
    }

    /**
     * Adding CATEGORY_BROWSABLE and clearing the explicit component and selector means the intent
     * can only resolve through intent filters of activities that declare themselves browsable.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    /**
     * Routes link clicks either to other apps or back to the WebView, and mirrors page events into
     * the URL field, favicon and title.
     */
    public class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Updates the field before deciding, which also lets the TextWatcher store the clicked
            // link.
            urlField.setText(url);
            setFavicon(view.getFavicon());

            Intent intent;

            // Links with matching schemes or hosts are handed to other apps
            if (url.contains(StringDecoder.decode("", ""))) {
                try {
                    // Parses the link as an intent-scheme URI, so the app it names is launched
                    // only after restrictToBrowsable limits the target.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        restrictToBrowsable(intent);
                        context.startActivity(intent);
                        return true;
                    }
                } catch (Exception ignored) {
                }
            } else if (url.contains(StringDecoder.decode("", ""))) {
                intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                }
            } else if (url.contains(StringDecoder.decode("", ""))) {
                intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                }
            } else if (!url.contains(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                if (!url.contains(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                    if (url.contains(StringDecoder.decode("", ""))) {
                        intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                        try {
                            context.startActivity(intent);
                            return true;
                        } catch (Exception ignored) {
                        }
                    } else if (!url.startsWith(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                        intent = null;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException ignored) {
                        }
                        if (intent != null) {
                            restrictToBrowsable(intent);
                            try {
                                context.startActivity(intent);
                                return true;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else {
                    if (url.contains(StringDecoder.decode("", ""))) {
                        // Removes a decoded prefix and keeps the text up to the first decoded
                        // delimiter before building a view intent from it.
                        String pack = url.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        url = pack.substring(0, pack.indexOf(StringDecoder.decode("", "")));
                    }
                    intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                    try {
                        context.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                    }
                }
            } else {
                try {
                    // Reached when the link contains the first decoded substring or starts with
                    // the decoded prefix tested above; it is opened externally with a decoded
                    // action.
                    intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                    context.startActivity(intent);
                    System.out.println(StringDecoder.decode("", ""));
                    return true;
                } catch (Exception ignored) {
                }
            }
            // Returning false lets the WebView load the link itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the session so the next reload goes through setupWebView instead of reloading
            // the error page.
            needsReload = true;

            boolean isOnline = DeviceInfo.isNetworkAvailable(webActivity.this);
            // Loads one of two decoded pages, chosen by connectivity.
            if (isOnline) {
                webView.loadUrl(StringDecoder.decode("", ""));
            } else {
                webView.loadUrl(StringDecoder.decode("", ""));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Keeps the field showing the loading address, which also passes through the
            // TextWatcher's save logic.
            urlField.setText(url);
            setFavicon(view.getFavicon());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setFavicon(view.getFavicon());
            urlField.setText(url);
            // The title is set again here because onReceivedTitle may not fire for every page.
            titleView.setText(view.getTitle());
        }
    }

    /**
     * Turns progress reports into bar colours, loading state and title visibility, and passes
     * icons and titles to the header.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // All five tints use the same colour, so the colour changes only at the ten-percent
            // steps in getColorForProgress.
            spinner.setIndeterminateTintList(ColorStateList.valueOf(getColorForProgress(newProgress)));
            spinner.setProgressTintList(ColorStateList.valueOf(getColorForProgress(newProgress)));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(getColorForProgress(newProgress)));
            progressBar.setProgressTintList(ColorStateList.valueOf(getColorForProgress(newProgress)));
            progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(getColorForProgress(newProgress)));

            progressBar.setProgress(newProgress);
            // Secondary progress runs five points ahead, so 40 shows 45; values above the bar's
            // maximum of 100 are clamped by ProgressBar.
            progressBar.setSecondaryProgress(newProgress + 5);
            // The title bar is hidden while no title text is set.
            titleView.setVisibility(Objects.equals(titleView.getText().toString(), "") ? View.GONE : View.VISIBLE);

            // Both 0 and 100 count as idle: the field is enabled and the loading views are
            // removed. Anything in between locks the field and restarts the spinner.
            if (newProgress == 100 || newProgress == 0) {
                urlField.setEnabled(true);
                updateLoadingViews();
            } else {
                urlField.setEnabled(false);
                startLoadingAnimation();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            setFavicon(icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setFavicon(view.getFavicon());
            titleView.setText(title);
        }
    }


    /**
     * Item ids match those added in showMenu: 1 goes forward, 2 goes back, 3 reloads and 4 stops
     * loading. Returning true marks every item as handled, including unknown ids.
     */
    public final boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (webView.canGoForward()) webView.goForward();
                break;
            case 2:
                if (webView.canGoBack()) webView.goBack();
                break;
            case 3:
                reload();
                break;
            case 4:
                // Stopping gives no final progress callback, so the indicators and the field are
                // reset here directly.
                webView.stopLoading();
                urlField.setEnabled(true);
                spinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                // Recomputed from the field so a later reload picks the same path it would after a
                // finished load.
                needsReload = urlField.getText().toString().contains(StringDecoder.decode("", "")) || urlField.getText().toString().contains(StringDecoder.decode("", ""));
                break;
        }
        return true;
    }


    /**
     * Hands the file to DownloadManager instead of the WebView. The request carries the page's
     * cookies for that URL and the WebView's user agent as headers, and it saves to the public
     * Downloads folder, with a notification shown during and after the download.
     */
    public final void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);

        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader(StringDecoder.decode("", ""), cookies);
        request.addRequestHeader(StringDecoder.decode("", ""), userAgent);
        request.setDescription(StringDecoder.decode("", ""));
        // The same name guessed from the URL, Content-Disposition and MIME type serves as both
        // title and file name.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));

        DownloadManager dm = getSystemService(DownloadManager.class);
        dm.enqueue(request);
    }


    public final void showMenu(View view) {
        PopupMenu menuHelper = new PopupMenu(webActivity.this, view);
        // Each item uses the same number for group, id and order, and onMenuItemSelected switches
        // on that id.
        menuHelper.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        menuHelper.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        menuHelper.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        menuHelper.getMenu().add(4, 4, 4, StringDecoder.decode("", ""));

        menuHelper.setOnMenuItemClickListener(this::onMenuItemSelected);
        menuHelper.show();
    }

    public final void onClearClick(View view) {
        // Clears the stored URL as well; the field's clear then reaches the TextWatcher with empty
        // text, which checkValidUrl rejects, so the empty preference stays.
        getEditor().putString(StringDecoder.decode("", ""), "").apply();
        urlField.getText().clear();
    }

    public final void onSwipeRefresh() {
        // reload only starts a load, so the swipe indicator is hidden again right away, and
        // ChromeClient's views show the progress instead.
        swipeRefresh.setRefreshing(true);
        reload();
        swipeRefresh.setRefreshing(false);
    }

    public final void onBackClick(View view) {
        finish();
    }

    /**
     * Same load path as handleEditorAction, but it hides the keyboard using the clicked button's
     * window.
     */
    public final void onGoClick(View view) {
        {
            String url = urlField.getText().toString().replace(" ", "").trim();

            if (checkValidUrl(url)) {
                getEditor().putString(StringDecoder.decode("", ""), url).apply();
            }

            boolean isOnline = DeviceInfo.isNetworkAvailable(this);
            if (isOnline) {
                if (!matchesUrlPattern(url)) {
                    try {
                        url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (url.equals("")) {
                        url = StringDecoder.decode("", "");
                    } else if (url.contains(StringDecoder.decode("", ""))) {
                        url = StringDecoder.decode("", "") + url;
                    } else {
                        url = StringDecoder.decode("", "") + url;
                    }
                }
                webView.loadUrl(url);
            } else {
                spinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                urlField.setEnabled(true);
                webView.loadUrl(StringDecoder.decode("", ""));
            }
            hideKeyboard(view);
        }
    }

}
