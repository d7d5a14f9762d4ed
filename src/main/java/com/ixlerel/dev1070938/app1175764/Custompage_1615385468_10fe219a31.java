/*
 * Shows one web page in a WebView hosted by an activity. The page is an asset page named by the
 * launching intent, restored state, or a default URL from resources. For each navigation, the
 * WebView client either lets the WebView load the URL or hands it to another app through intents.
 * The client also records the last navigated URL and the current page URL, which the error, retry
 * and refresh paths reuse. The chrome client grants or requests location permission for pages,
 * keeping the geolocation callback in fields until onRequestPermissionsResult answers it.
 * Lifecycle callbacks pause, resume, save and destroy the WebView and start or stop cookie
 * syncing.
 */
package com.ixlerel.dev1070938.app1175764;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Custompage_1615385468_10fe219a31 extends AndromoActivity {
    MenuItem refreshItem;
    WebView webView;

    /**
     * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it to restart the
     * refresh animation when the menu is built while a page is loading.
     */
    private boolean loading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and the prompt handling in
     * PageChromeClient; while false, a page's location request is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four zoom-related settings in onCreate together (built-in controls, zoom support,
     * overview mode and wide viewport); the on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;
    /**
     * URL of the last real page that started loading, with about:blank excluded; refresh and retry
     * reload it, and showRetryDialog compares failing URLs with it. Null until the first page
     * starts.
     */
    private String pageUrl;
    /**
     * Set true in onResume and false in onPause; the retry dialog is shown only while it is true.
     */
    private boolean resumed;

    /**
     * -1 means not yet resolved; onCreate then fills it from AppColors.
     */
    int themeId = -1;
    private int pendingIndex = -1;
    /**
     * When true, non-internal links leave the app through IntentUtils.openUrl, and sms/smsto links
     * take that path as well instead of the SMS branch.
     */
    private boolean openExternally = false;

    /**
     * Callback and origin of a location prompt that is waiting for the runtime permission answer;
     * onRequestPermissionsResult answers it and clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Answers page requests for location access and for more database storage.
     */
    final class PageChromeClient extends WebChromeClient {

        private PageChromeClient() {
        }

        /**
         * Three outcomes: with geolocation disabled the page is denied at once; with both location
         * permissions already granted (0 is PERMISSION_GRANTED) it is allowed at once; otherwise
         * the callback is stored and a rationale dialog or the system request follows. The last
         * false argument of each invoke tells the WebView not to retain the decision.
         */
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Custompage_1615385468_10fe219a31.this, "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(Custompage_1615385468_10fe219a31.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before any dialog or request, because the dialog listeners and
                // onRequestPermissionsResult answer through these fields rather than through the
                // local arguments.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // The platform returns true here after the user has denied once without choosing
                // not to be asked again, so an explanation is shown first.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385468_10fe219a31.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385468_10fe219a31.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String message = Custompage_1615385468_10fe219a31.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // -2 is the negative button and -1 the positive one; negative denies
                            // the page, positive goes on to the system request with request code
                            // 1, which onRequestPermissionsResult matches.
                            switch (which) {
                                case -2:
                                    Custompage_1615385468_10fe219a31.this.pendingGeoCallback.invoke(Custompage_1615385468_10fe219a31.this.pendingGeoOrigin, false, false);
                                    break;
                                case -1:
                                    ActivityCompat.requestPermissions(Custompage_1615385468_10fe219a31.this, locationPermissions, 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    // Dismissing the dialog without pressing a button also denies location, so the
                    // page still gets an answer.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            Custompage_1615385468_10fe219a31.this.pendingGeoCallback.invoke(Custompage_1615385468_10fe219a31.this.pendingGeoOrigin, false, false);
                        }
                    };
                    new AlertDialog.Builder(Custompage_1615385468_10fe219a31.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
                } else {
                    ActivityCompat.requestPermissions(Custompage_1615385468_10fe219a31.this, locationPermissions, 1);
                }
                return;
            }
            // Reached only when geolocation is disabled, since the enabled branch always returns.
            callback.invoke(origin, false, false);
        }

        /**
         * Grants twice the estimated size; for example, an estimate of 5,000,000 bytes sets a
         * 10,000,000-byte quota.
         */
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    /**
     * Routes each navigation through handleUrl and turns load errors of the current page into a
     * blank page plus a retry dialog.
     */
    final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL this client navigated to or handed off; the about:blank branch of handleUrl
         * replays it. Starts as an empty string.
         */
        String lastLoadedUrl = "";

        private PageWebViewClient() {
        }

        public final void onLoadResource(WebView view, String url) {
        }

        /**
         * Starts an activity for the action and URI and reports whether it launched; on any
         * exception it shows the resErrorMsg toast unless the id is 0. The URI is recorded as
         * lastLoadedUrl before the attempt, whatever the outcome.
         */
        private boolean startActivityForAction(String action, Uri uri, int resErrorMsg) {
            this.lastLoadedUrl = uri.toString();
            try {
                Custompage_1615385468_10fe219a31.this.startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (resErrorMsg != 0) {
                    Toast.makeText(Custompage_1615385468_10fe219a31.this.getApplicationContext(), resErrorMsg, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like startActivityForAction, but builds the intent from the URI and scheme through
         * IntentUtils and always shows the generic no-app toast on failure.
         */
        private boolean launchUriIntent(Uri uri, String scheme) {
            this.lastLoadedUrl = uri.toString();
            try {
                Custompage_1615385468_10fe219a31.this.startActivity(IntentUtils.buildIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage_1615385468_10fe219a31.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when this code took care of the URL and false when the WebView should load
         * it itself. Branches run in order: the first UrlUtils check, tel, sms/smsto (only when
         * openExternally is false), mailto, geo, market, vnd.youtube, the openExternally path, the
         * asset webkit folder, the about:blank replay, then ordinary in-view loading. Failed
         * external launches still return true, so the WebView never tries to render these schemes.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            boolean handledExternally;
            String scheme = uri.getScheme();
            String url = uri.toString();
            // URIs accepted by this check go to IntentUtils.openUri; on failure a toast shows
            // their display form, and in both cases the WebView does not load them.
            if (UrlUtils.isAndromoUri(uri)) {
                if (IntentUtils.openUri(Custompage_1615385468_10fe219a31.this, uri)) {
                    handledExternally = true;
                } else {
                    handledExternally = false;
                }
                if (!handledExternally) {
                    Toast.makeText(Custompage_1615385468_10fe219a31.this.getApplicationContext(), Custompage_1615385468_10fe219a31.this.getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastLoadedUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The phone number is extracted from the URI and opened in the dialer rather than
                // called directly.
                startActivityForAction("android.intent.action.DIAL", IntentFactory.buildUri(UrlUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Custompage_1615385468_10fe219a31.this.openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startActivityForAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startActivityForAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startActivityForAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startActivityForAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Custompage_1615385468_10fe219a31.this.openExternally) {
                String urlToWebIntent = null;
                Uri fallbackUri = null;
                try {
                    // Internal URLs stay in the WebView; everything else is converted to an
                    // external URI and opened outside.
                    if (UrlUtils.isInternalUrl(uri)) {
                        this.lastLoadedUrl = url;
                        return false;
                    }
                    fallbackUri = IntentFactory.toExternalUri(uri);
                    urlToWebIntent = fallbackUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), urlToWebIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Custompage_1615385468_10fe219a31.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastLoadedUrl = urlToWebIntent;
                    return true;
                } catch (Exception e2) {
                    // The toast depends on what is known: an internal URL is shown in formatted
                    // display form, a converted fallback URI is shown if conversion succeeded, and
                    // otherwise the original URI is shown. Every case returns true.
                    if (UrlUtils.isInternalUrl(uri)) {
                        Toast.makeText(Custompage_1615385468_10fe219a31.this.getApplicationContext(), Custompage_1615385468_10fe219a31.this.getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else if (fallbackUri != null) {
                        Toast.makeText(Custompage_1615385468_10fe219a31.this.getApplicationContext(), Custompage_1615385468_10fe219a31.this.getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(fallbackUri)), Toast.LENGTH_SHORT).show();
                        this.lastLoadedUrl = urlToWebIntent;
                        return true;
                    } else {
                        Toast.makeText(Custompage_1615385468_10fe219a31.this.getApplicationContext(), Custompage_1615385468_10fe219a31.this.getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }
                    this.lastLoadedUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else {
                // A blank page follows a failed load: retry the link that led here
                if ("about:blank".equalsIgnoreCase(url)) {
                    // For example, a recorded mailto link matches the scheme list below and goes
                    // back through handleUrl to the mail branch, while a recorded https URL is
                    // simply loaded again in the WebView.
                    Uri lastUrl = Uri.parse(this.lastLoadedUrl);
                    if (lastUrl != null) {
                        String scheme2 = lastUrl.getScheme();
                        if ("andromo".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2)) {
                            handledExternally = true;
                        } else {
                            handledExternally = false;
                        }
                    } else {
                        handledExternally = false;
                    }
                    if (handledExternally) {
                        handleUrl(view, lastUrl);
                    } else {
                        view.loadUrl(this.lastLoadedUrl);
                    }
                    return true;
                }
                // Ordinary URLs are recorded and then loaded by the WebView itself.
                this.lastLoadedUrl = url;
                return false;
            }
        }

        /**
         * Acts only when the failing URL is the current page URL, so failures of other requests
         * leave the page as it is.
         */
        private void showRetryDialog(WebView view, String reqUrl) {
            if (Custompage_1615385468_10fe219a31.this.pageUrl != null && Custompage_1615385468_10fe219a31.this.pageUrl.equals(reqUrl)) {
                // The error page is replaced by a blank one even when no dialog follows; pageUrl
                // keeps the real URL because onPageStarted skips about:blank.
                view.loadUrl("about:blank");
                // No dialog is shown while the activity is paused or finishing.
                if (!Custompage_1615385468_10fe219a31.this.resumed) {
                    return;
                }
                if (!Custompage_1615385468_10fe219a31.this.isFinishing()) {
                    AlertDialog.Builder retryDialogBuilder = new AlertDialog.Builder(Custompage_1615385468_10fe219a31.this);
                    retryDialogBuilder.setTitle("No Internet connection");
                    retryDialogBuilder.setMessage("Please check your connection and try again.");
                    retryDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // Reloads the saved page URL rather than the current one, which is now
                            // about:blank.
                            if (Custompage_1615385468_10fe219a31.this.pageUrl != null) {
                                view.loadUrl(Custompage_1615385468_10fe219a31.this.pageUrl);
                            }
                        }
                    });
                    retryDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    retryDialogBuilder.create().show();
                }
            }
        }

        /**
         * about:blank is not recorded, so refresh and retry keep targeting the page that failed.
         */
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                Custompage_1615385468_10fe219a31.this.pageUrl = url;
            }
            Custompage_1615385468_10fe219a31.this.loading = true;
            Custompage_1615385468_10fe219a31.this.startRefreshAnimation();
        }

        /**
         * Stops the refresh animation and syncs cookies to storage after each page.
         */
        public final void onPageFinished(WebView view, String url) {
            Custompage_1615385468_10fe219a31.this.loading = false;
            if (Custompage_1615385468_10fe219a31.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Custompage_1615385468_10fe219a31.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank placeholder keeps back navigation from returning to
            // it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }

        /**
         * Destroys and drops the WebView after its renderer process ends; returning true tells the
         * platform the app has handled this, so the app process is not killed. The later null
         * checks on webView (refresh, back key, save state, destroy) then skip it.
         */
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Custompage_1615385468_10fe219a31.this.webView != null) {
                Custompage_1615385468_10fe219a31.this.webView.destroy();
                Custompage_1615385468_10fe219a31.this.webView = null;
            }
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * A null or empty URL is blocked and recorded as it is; anything else is parsed and routed
         * through handleUrl.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.equals("")) {
                this.lastLoadedUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
    }

    /**
     * The webview_main layout must contain webView1 and contentAdLayout, which onCreate looks up.
     */
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Configures the WebView, then picks what to load: a page named by the NAVIGATION_PAGE extra
     * under the asset folder, otherwise saved state, otherwise the default URL string resource.
     */
    public void onCreate(Bundle savedInstanceState) {
        // The platform honours this only before any WebView or CookieManager instance exists, so
        // it runs before super.onCreate and the WebView lookup.
        CookieManager.setAcceptFileSchemeCookies(true);
        super.onCreate(savedInstanceState);
        if (this.themeId == -1) {
            this.themeId = AppColors.getThemeId(this);
        }
        setToolbarTitle(R.string.Custompage_1615385468_10fe219a31_activity_title);
        CookieSyncManager.createInstance(this);
        WebView contentWebView = (WebView) findViewById(R.id.webView1);
        this.webView = contentWebView;
        // The clients are set before any load, so the first navigation already goes through
        // handleUrl.
        contentWebView.setWebChromeClient(new PageChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // WebView databases are kept under this app's own data folder, built from the package
        // name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // The WebView does not save downloads itself; the URL is offered to an app that views its
        // MIME type, falling back to IntentUtils.openUrl when none exists.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage_1615385468_10fe219a31.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(Custompage_1615385468_10fe219a31.this.webView.getContext(), url);
                }
            }
        });
        String pageName = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
        }
        // For example, an extra of "/help.html" that passes the folder check loads the asset
        // folder prefix followed by "/help.html". A missing, empty or escaping name falls back,
        // and saved state is restored only in that fallback case.
        if (pageName == null || pageName.equals("") || !staysInsidePageFolder(pageName)) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                String defUrl = getString(R.string.Custompage_1615385468_10fe219a31_webview_content);
                this.webView.loadUrl(defUrl);
            }
        } else {
            StringBuilder sb = new StringBuilder("file:///android_asset/Custompage_1615385468_10fe219a31");
            sb.append(pageName);
            this.webView.loadUrl(sb.toString());
        }
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Rejects names whose path would climb out of the asset folder. Each decoded path segment has
     * tabs, CR and LF removed and is split on backslashes; any trimmed piece equal to ".." fails.
     * For example, "/x/..\y.html" gives the segment "..\y.html", whose first piece is "..", so the
     * result is false, while "/x/y.html" passes.
     */
    private static boolean staysInsidePageFolder(String pageName) {
        Uri pageUri = Uri.parse("file:///android_asset/Custompage_1615385468_10fe219a31" + pageName);
        for (String segment : pageUri.getPathSegments()) {
            for (String part : segment.replaceAll("[\\t\\n\\r]", "").split("\\\\")) {
                if ("..".equals(part.trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reuses the toolbar title string for analytics.
     */
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage_1615385468_10fe219a31_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the shared static helper with the "material" argument.
     */
    protected boolean isParentReachable() {
        return navigationChecker.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The menu can be created after a load has begun, so the animation is restarted if loading is
     * already true.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the content ad again into the same container that onCreate uses.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * The WebView is destroyed before super.onDestroy and the field is nulled, so later callbacks
     * that check for null skip it.
     */
    public void onDestroy() {
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Refresh reloads pageUrl when it is known, because after an error the WebView shows
     * about:blank and reload would only reload the blank page.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (this.webView != null) {
                    if (this.pageUrl != null) {
                        this.webView.loadUrl(this.pageUrl);
                    } else {
                        this.webView.reload();
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Calls WebView lifecycle methods reflectively; failures are ignored
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * Stops WebView activity and cookie syncing; resumed becomes false, which suppresses the retry
     * dialog until onResume.
     */
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    /**
     * Mirrors onPause; the CookieSyncManager instance exists because onCreate created it.
     */
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    /**
     * Back first walks the WebView history; the activity handles the key only when there is no
     * history or no WebView.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    /**
     * The saved WebView state is restored in onCreate only when no usable page extra is supplied.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            this.webView.saveState(outState);
        }
    }

    /**
     * The expanded refresh action view serves as the loading indicator, and onPageFinished
     * collapses it; this does nothing before the menu exists.
     */
    protected final void startRefreshAnimation() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    /**
     * Handles only request code 1 with a stored geolocation callback; any other result goes to the
     * superclass. Location is allowed only if every entry in grantResults is granted (0), and an
     * empty array counts as denied. For example, {0, -1} stops at index 1 and denies. Both pending
     * fields are then cleared, so a later result cannot answer the same callback twice.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean locAllowed = true;
        if (grantResults.length > 0) {
            int length = grantResults.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                } else if (grantResults[i] != 0) {
                    locAllowed = false;
                    break;
                } else {
                    i++;
                }
            }
        } else {
            locAllowed = false;
        }
        this.pendingGeoCallback.invoke(this.pendingGeoOrigin, locAllowed, false);
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    /**
     * Both location permissions are requested together, with request code 1, from the prompt
     * paths.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Shared helper used by isParentReachable.
     */
    private static AndromoActivity.ActivityHelper navigationChecker = new AndromoActivity.ActivityHelper();
}
