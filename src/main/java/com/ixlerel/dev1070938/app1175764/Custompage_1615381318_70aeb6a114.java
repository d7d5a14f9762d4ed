/*
 * Hosts a WebView that shows either a bundled asset page or a configured start URL, and routes
 * links with non-web schemes to other apps through intents. onCreate configures the WebView
 * settings and attaches two clients: ChromeClient answers storage-quota and geolocation prompts,
 * and WebPageClient decides which URLs load in place, tracks loading state and shows connection
 * errors. Both clients share activity fields. currentUrl holds the last non-blank page started,
 * and loading with refreshItem drives the refresh action view. resumed decides whether an error
 * dialog may appear, and locationCallback with locationOrigin hold a geolocation prompt until
 * onRequestPermissionsResult or a dialog answers it. Lifecycle callbacks forward pause and resume
 * to the WebView and the cookie sync manager, and destroy the view on teardown.
 */
package com.ixlerel.dev1070938.app1175764;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

public class Custompage_1615381318_70aeb6a114 extends AndromoActivity
{
    /**
     * Answers the WebView's requests for more database storage and for geolocation access on
     * behalf of a page origin.
     */
    final class ChromeClient extends WebChromeClient
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the size the page estimated and ignores currentQuota; for example, an
            // estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // When geolocationEnabled is false, every origin is refused at once and no prompt or
            // permission request is made.
            if (geolocationEnabled) {
                // If either the fine or the coarse permission is missing, the answer to the page
                // is deferred, and both permissions are requested together.
                if (
                    ContextCompat.checkSelfPermission(
                        Custompage_1615381318_70aeb6a114.this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                        ||
                    ContextCompat.checkSelfPermission(
                        Custompage_1615381318_70aeb6a114.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                    ) {
                    // Kept so onRequestPermissionsResult or the dialog listeners can answer the
                    // page later; a new prompt that arrives before the old one is answered
                    // overwrites it.
                    locationCallback = callback;
                    locationOrigin = origin;

                    // Should we show an explanation?
                    if (
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            Custompage_1615381318_70aeb6a114.this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                            &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            Custompage_1615381318_70aeb6a114.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        ) {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(
                            Custompage_1615381318_70aeb6a114.this,
                            locationPermissions,
                            PERMISSIONS_REQUEST_LOCATION
                        );

                        // PERMISSIONS_REQUEST_LOCATION is an
                        // app-defined int constant. The callback method gets the
                        // result of the request.
                    } else {
                        // Rationale path: OK goes on to the system permission request, while
                        // Cancel or dismissing the dialog denies the origin.
                        final String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Show the system permission dialog
                                        ActivityCompat.requestPermissions(
                                            Custompage_1615381318_70aeb6a114.this,
                                            locationPermissions,
                                            PERMISSIONS_REQUEST_LOCATION
                                        );
                                        // Returns here so the positive case does not fall through
                                        // into the denial below.
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denies with retain set to false, so the decision lasts
                                        // only for the current page and the origin can prompt
                                        // again later.
                                        locationCallback.invoke(locationOrigin, false, false);
                                }
                            }
                        };
                        // Dismissing with Back or an outside touch also denies, so the page is
                        // never left waiting for an answer.
                        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                locationCallback.invoke(locationOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Custompage_1615381318_70aeb6a114.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create()
                                .show();
                    }
                } else {
                    // Both permissions are already held, so the origin is allowed immediately;
                    // this is not retained beyond the current page.
                    callback.invoke(origin, true, false);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Routes each navigation either into this WebView or to another app, and records in lastUrl
     * the URL last routed so a later about:blank navigation can return to it. It also drives
     * loading state and shows connection errors.
     */
    final class WebPageClient extends WebViewClient
    {
        /**
         * Last URL this client loaded or handed to another app; it starts empty and is read only
         * in the about:blank branch of handleUrl.
         */
        String lastUrl = "";

        /**
         * Reacts only when the failure is for the page in currentUrl, so a failing image or script
         * does not blank the page or raise a dialog.
         */
        private void showConnectionError(final WebView view, String actionUrl)
        {
            if (
                currentUrl != null
                    &&
                currentUrl.equals(actionUrl)
                ) {
                // Hides the WebView's own error page. onPageStarted skips about:blank, so
                // currentUrl keeps the failed URL for Retry and for refresh.
                view.loadUrl("about:blank");
                // The dialog appears only between onResume and onPause and while the activity is
                // not finishing, since a dialog cannot be shown on a window that is going away.
                if (
                    resumed
                        &&
                    !isFinishing()
                    ) {
                    AlertDialog.Builder builder =
                        new AlertDialog.Builder(Custompage_1615381318_70aeb6a114.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (currentUrl != null) {
                                // currentUrl is read when the button is clicked, not when the
                                // dialog was built.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        /**
         * Records lastUrl before launching, so about:blank can return here even when the launch
         * fails; any exception from building or starting the intent becomes a toast and a false
         * result.
         */
        private boolean openExternalUri(Uri uri, final String scheme)
        {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentUtils.buildIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(
                    getApplicationContext(),
                    R.string.no_app_found_to_open_url,
                    Toast.LENGTH_SHORT
                ).show();
            }
            return false;
        }

        /**
         * API 24+ overload; it uses the same routing as the string overload, minus the empty-URL
         * check.
         */
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url)
        {
            // A null or empty URL is consumed (true means the WebView loads nothing), and lastUrl
            // takes that value.
            if (
                url == null
                    ||
                url.equals("")
                ) {
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        /**
         * Passes every request through to the default behaviour.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
	    return super.shouldInterceptRequest(view, url);
        }

        /**
         * Checks in order: URIs accepted by UrlUtils.isAndromoUri, tel, sms/smsto, mailto, geo,
         * market, vnd.youtube, the externalLinks routing, the webkit asset folder, about:blank,
         * then everything else. A true result stops the WebView from loading the URL, and false
         * lets it load in place.
         */
        private boolean handleUrl(final WebView view, Uri uri)
        {
            final String scheme = uri.getScheme();
            final String urlString = uri.toString();

            if (UrlUtils.isAndromoUri(uri)) {
                // handle custom scheme links
                boolean opened = IntentUtils.openUri(Custompage_1615381318_70aeb6a114.this, uri);
                // Whether or not another app opened it, the URI is consumed and recorded in
                // lastUrl.
                if (!opened) {
                    Toast.makeText(
                        getApplicationContext(),
                        getString(
                            R.string.failed_to_open_url,
                            UrlUtils.getDisplayUrl(uri)
                        ),
                        Toast.LENGTH_SHORT
                    ).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // handle external links
            if ("tel".equals(scheme)) {
                // launch dialer
                startActivityForUrl(
                    Intent.ACTION_DIAL,
                    IntentFactory.buildUri(
                        UrlUtils.getPhoneNumber(uri),
                        5432
                    ),
                    R.string.dialer_not_available
                );
                return true;
            } else if (
                !externalLinks
                    &&
                ("sms".equals(scheme)
                    ||
                 "smsto".equals(scheme))
                ) {
                Uri smsUri = IntentFactory.buildUri(uri, 5432);
                openExternalUri(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // show email client
                startActivityForUrl(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5418),
                    R.string.no_email_clients_configured
                );
                return true;
            } else if ("geo".equals(scheme)) {
                // Open the location in a map app
                startActivityForUrl(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5418),
                    R.string.no_app_found_to_open_map_location
                );
                return true;
            } else if ("market".equals(scheme)) {
                // goto play store
                startActivityForUrl(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5432),
                    R.string.no_app_found_to_open_market_link
                );
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                // launch youtube app
                startActivityForUrl(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5383),
                    R.string.no_app_found_to_open_url
                );
                return true;
            } else if (externalLinks) { // Open links outside the app
                String webUrl = null;
                Uri webUri = null;
                try {
                    // Should the WebView load this link itself?
                    if (UrlUtils.isInternalUrl(uri)) {
                        lastUrl = urlString;
                        return false;
                    } else {
                        // The URL is converted first, then opened. A missing handler only shows a
                        // toast, and true keeps the WebView on its current page.
                        webUri = IntentFactory.toExternalUri(uri);
                        webUrl = webUri.toString();
                        try {
                            IntentUtils.openUrl(view.getContext(), webUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(
                                getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT
                            ).show();
                        }
                        lastUrl = webUrl;
                        return true;
                    }
                } catch (Exception e) {
                    if (UrlUtils.isInternalUrl(uri)) {
                        Toast.makeText(
                            getApplicationContext(),
                            getString(
                                R.string.failed_to_open_url,
                                UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))
                            ),
                            Toast.LENGTH_SHORT
                        ).show();
                    } else if (webUri != null) {
                        Toast.makeText(
                            getApplicationContext(),
                            getString(
                                R.string.failed_to_open_url,
                                UrlUtils.getDisplayUrl(webUri)
                            ),
                            Toast.LENGTH_SHORT
                        ).show();
                        // Records the converted URL and returns, so the original is not written
                        // over it below.
                        lastUrl = webUrl;
                        return true;
                    } else {
                        Toast.makeText(
                            getApplicationContext(),
                            getString(
                                R.string.failed_to_open_url,
                                UrlUtils.getDisplayUrl(uri)
                            ),
                            Toast.LENGTH_SHORT
                        ).show();
                    }
                    lastUrl = urlString;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                final Uri lastUri = Uri.parse(lastUrl);
                boolean lastSchemeIsNative = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    // These schemes are the ones the branches above send to other apps, plus
                    // "andromo".
                    lastSchemeIsNative =
                        (
                            "andromo".equals(lastScheme)
                                ||
                            "tel".equals(lastScheme)
                                ||
                            "mailto".equals(lastScheme)
                                ||
                            "geo".equals(lastScheme)
                                ||
                            "market".equals(lastScheme)
                                ||
                            "vnd.youtube".equals(lastScheme)
                                ||
                            "sms".equals(lastScheme)
                                ||
                            "smsto".equals(lastScheme)
                        );
                }
                if (lastSchemeIsNative) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Default case: the WebView loads the URL itself, and it is recorded for the
                // about:blank branch.
                lastUrl = urlString;
                return false;
            }
        }

        /**
         * Records lastUrl from the built URI before starting the intent. Any exception shows
         * errorMessageResId as a toast, unless the id is 0, and returns false.
         */
        private boolean startActivityForUrl(
            String action,
            Uri uri,
            int errorMessageResId)
        {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageResId != 0) {
                    Toast.makeText(
                        getApplicationContext(),
                        errorMessageResId,
                        Toast.LENGTH_SHORT
                    ).show();
                }
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        /**
         * Ends the refresh indicator started in onPageStarted and flushes cookies to storage.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history after the blank placeholder loads means Back no longer steps onto
            // the blank or failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * Runs for every page start, including redirects. about:blank is skipped so error blanking
         * does not lose the URL needed by Retry and refresh.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true; // prepare & refresh menu
            startRefreshing();
        }

        /**
         * Older error callback; it goes through the same currentUrl filter as the newer overload.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            showConnectionError(view, failingUrl);
        }

        /**
         * The API 24+ callback also reports subresource failures, which the URL comparison in
         * showConnectionError filters out.
         */
        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            error.getErrorCode();
            showConnectionError(view, request.getUrl().toString());
        }

        /**
         * Destroys the dead WebView and clears the field; returning true tells the system the app
         * has handled the crash, so the process is not killed. The other uses of webView in this
         * activity check for null afterwards.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
        }
    }

    /**
     * Shared across all instances; used only by isParentReachable.
     */
    private static ActivityHelper parentChecker = new ActivityHelper();

    /**
     * Request code matched in onRequestPermissionsResult to recognise the geolocation request.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 1;

    /**
     * Requested as one pair, so onRequestPermissionsResult receives two results.
     */
    private static String[] locationPermissions = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    WebView webView;
    MenuItem refreshItem;

    /**
     * Last non-blank URL from onPageStarted; it is null until the first page starts. It drives
     * refresh, Retry and the error filter.
     */
    private String currentUrl;

    /**
     * -1 means not yet resolved; onCreate fills it from AppColors.
     */
    int themeId = -1;

    private int pendingId = -1;

    /**
     * Routing and settings switches read by onCreate and handleUrl; zoomEnabled feeds all four
     * zoom and viewport settings.
     */
    private boolean externalLinks = false;
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * True only between onResume and onPause; it decides whether connection-error dialogs are
     * shown.
     */
    private boolean resumed;

    /**
     * Pending geolocation answer; both fields are null when nothing is pending.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;

    /**
     * Decodes percent escapes and turns backslashes into slashes before splitting, so "%2E%2E/x"
     * and "..\\x" are caught too. Example: "/a/../b" splits into "", "a", "..", "b" and is
     * rejected, while "/a/b.html" passes.
     */
    private static boolean staysInAssetFolder(String page)
    {
        String decoded = Uri.decode(page).replace('\\', '/');
        for (String segment : decoded.split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method, an
     * access failure or an exception thrown inside the method is silently ignored.
     */
    private void invokeWebViewMethod(String method)
    {
        if (webView != null) {
            try {
                WebView.class.getMethod(method).invoke(webView);
            } catch (
                NoSuchMethodException
                    | IllegalAccessException
                    | InvocationTargetException e)
                {
                // No such a method we can execute, just ignore it
            }
        }
    }

    /**
     * Back is first intercepted in onKeyDown for WebView history, so this runs only when there is
     * no history to go back to.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The first page comes from the intent extra when it is valid, otherwise from saved state,
     * otherwise from a string resource.
     */
    @Override
    public void onCreate(
        Bundle savedInstanceState)
    {
        // Placed before super.onCreate and before the WebView is looked up, because the platform
        // applies this setting only before a CookieManager instance exists.
        CookieManager.setAcceptFileSchemeCookies(true);
        super.onCreate(savedInstanceState);

        // Keeps any theme already assigned and resolves one only while it is still unset.
        if (themeId == -1) {
            themeId = AppColors.getThemeId(this);
        }

        setToolbarTitle(R.string.Custompage_1615381318_70aeb6a114_activity_title);

        // Must run before the getInstance calls in onResume, onPause and onPageFinished.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Per-package database directory used by page Web SQL storage.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        (CookieManager.getInstance()).setAcceptCookie(true);
		// From Lollipop, mixed content and third-party cookies are blocked by default; these calls
		// allow some HTTP resources on HTTPS pages and allow cookies from other domains.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

        if (Build.VERSION.SDK_INT>7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom works without on-screen zoom buttons, and overview mode with a wide viewport
        // starts pages zoomed out to fit the width.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Offers the download to an app that views that MIME type; if none exists, the plain URL
        // is opened instead.
        webView.setDownloadListener(new android.webkit.DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException ex) {
                    // No app handles this file type, open the link instead
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String loadPage = "";

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which the check below handles.
            loadPage = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
        }

        // The extra is appended directly to the asset prefix; for example, "/help.html" loads that
        // file from the asset folder. Values containing a ".." segment fall back to saved state or
        // the default page.
        if (
            loadPage != null
                &&
            !loadPage.equals("")
                &&
            staysInAssetFolder(loadPage)
            ) {
            String pathPrefix = "file:///android_asset/Custompage_1615381318_70aeb6a114";
            String path = pathPrefix + loadPage;
            webView.loadUrl(path);
        } else {
            // On recreation this restores the back/forward list saved in onSaveInstanceState.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage_1615381318_70aeb6a114_webview_content));
            }
        }

        LinearLayout containerAds = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, containerAds, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * The menu can be created after a page has started loading. Since startRefreshing had no item
     * to expand then, it is expanded here when loading is still true.
     */
    public boolean onCreateOptionsMenu(
        Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        // Loads the same content ad as onCreate, this time after the delay chosen by the base
        // class.
        super.onDelayedAdLoad();
        // Show the content ad with a delay.
        LinearLayout containerAds = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, containerAds, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        // Destroyed before super.onDestroy, and nulled so later callbacks skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through WebView history while there is any, and consumes the key.
        if (
            (keyCode == KeyEvent.KEYCODE_BACK)
                &&
            webView != null
                &&
            webView.canGoBack()
            ) {
            webView.goBack();
            return true;
        }

        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(
        MenuItem item)
    {
        // Only the refresh item is handled here; all other items go to the base class.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (webView != null) {
            // Loading currentUrl rather than calling reload() means that after a connection error,
            // when about:blank is showing, refresh returns to the failed page. reload() is used
            // only before any page has started.
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }
        return true;
    }

    /**
     * Pauses the WebView, stops cookie syncing, and clears resumed so connection errors no longer
     * raise dialogs.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Make sure it's our original location request.
        if (
            requestCode != PERMISSIONS_REQUEST_LOCATION
                ||
            locationCallback == null
                ||
            locationOrigin == null
            ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Counts as granted only if results exist and every entry is granted. An empty array from
        // an interrupted request denies, and [GRANTED, DENIED] also denies.
        boolean granted = false;
        if (grantResults.length > 0) {
            granted = true;
            for (int i: grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        locationCallback.invoke(locationOrigin, granted, false);
        // Cleared so a repeated result cannot answer the same prompt twice.
        locationCallback = null;
        locationOrigin = null;
    }

    /**
     * Mirrors onPause: resumes the WebView, restarts cookie syncing, and re-enables error dialogs.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(
        Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the WebView history that onCreate restores when no valid page extra is
            // present.
            webView.saveState(outState);
        }
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    /**
     * Expands the refresh item's action view while a page loads, and onPageFinished collapses it;
     * before the menu exists it does nothing.
     */
    protected final void startRefreshing()
    {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Custompage_1615381318_70aeb6a114_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Class names of possible parent screens, read from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared ActivityHelper, passing "material" as the style key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        // This layout must contain webView1 and contentAdLayout, both of which onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
