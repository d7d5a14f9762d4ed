/*
 * Shows one web page in a WebView inside an activity, loading an asset page named by an intent
 * extra, saved state, or a URL from string resources. CustomWebViewClient routes each navigation:
 * tel, sms, mailto, geo, market, vnd.youtube and URIs accepted by UrlUtils.isAndromoUri go to
 * other apps through intents, and ordinary URLs load in the WebView. A main-page load error swaps
 * in about:blank and offers a retry dialog, using the failedUrl field that onPageStarted records
 * and that the refresh menu item also reloads. Geolocation prompts from CustomWebChromeClient are
 * parked in two fields until onRequestPermissionsResult answers them. The lifecycle methods pause
 * and resume the WebView and cookie sync, and the resumed flag gates dialogs.
 */
package com.ixlerel.dev1070938.app1175764;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class Custompage_1615385278_9f6443ae37 extends AndromoActivity {
    // ==========================================================================
    // statics
    // ==========================================================================
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Shared by all instances and used here only by isParentReachable.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();


    // ==========================================================================
    // fields
    // ==========================================================================
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, and every user checks for null, so page callbacks
     * that arrive before the menu exists leave it alone.
     */
    MenuItem refreshMenuItem;
    /**
     * -1 means the theme color has not been read yet, and onCreate fills it from
     * AppColors.getThemeId.
     */
    int colorIndex = -1;
    private int savedIndex = -1;
    /**
     * Holds the URL of the last page load that started, skipping about:blank. showRetryDialog
     * compares against it to tell main-page errors from resource errors, and Retry and refresh
     * reload it.
     */
    private String failedUrl;    
    /**
     * True between onResume and onPause, and the retry dialog is shown only while it is true.
     */
    private boolean resumed;
    /**
     * Nothing in this class changes it from false. While it is false, sms and smsto links go
     * through launchIntentForUri, and the generic external-launch branch of handleUrl never runs.
     */
    private boolean externalSchemeHandling = false;
    /**
     * True from onPageStarted until onPageFinished, so onCreateOptionsMenu can show the loading
     * state when the menu is built in the middle of a load.
     */
    private boolean pageLoading = false;
    /**
     * Nothing in this class sets it to true, so onCreate leaves WebView geolocation off and the
     * prompt handler takes its deny branch.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds the zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Together with pendingGeoOrigin, holds the WebView's geolocation request while the permission
     * dialog or explanation is open. onRequestPermissionsResult answers it and then clears both
     * fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;


    // ==========================================================================
    // WebViewClient 
    // ==========================================================================
    final class CustomWebViewClient extends WebViewClient {

        /**
         * Records the last URL routed or loaded, so an about:blank navigation can repeat it. It
         * starts empty.
         */
        String lastUrl = "";

        /**
         * Returns the default result, so no request is intercepted and every resource loads as
         * usual.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Stores the URI in lastUrl before launching, so an about:blank navigation can relaunch
         * it. The intent is built by IntentUtils.buildIntent with the scheme as prefix. Any
         * exception, including no matching app, shows a toast and returns false.
         */
        private boolean launchIntentForUri(Uri uri, String prefix) {
            lastUrl = uri.toString();

            try {
                Intent i = IntentUtils.buildIntent(uri, prefix);
                startActivity(i);
                return true;
            } catch (Exception ex1) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Works like launchIntentForUri but uses a plain Intent for the given action. A toast id
         * of 0 suppresses the toast. Callers ignore the result and return true themselves, so the
         * WebView never loads these links.
         */
        private boolean launchActionWithFallback(String action, Uri uri, int fallbackToastId) {
            lastUrl = uri.toString();
            try {
                // Launch activity to handle ACTION
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex1) {
                if (fallbackToastId != 0) {
                    Toast.makeText(getApplicationContext(), fallbackToastId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Newer callback: it passes the request's Uri to handleUrl, so both overloads share one
         * set of routing rules.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Older callback: a null or empty URL is swallowed (returns true) and stored in lastUrl
         * without loading anything. Any other URL is parsed and routed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        private boolean handleUrl(WebView view, Uri uri) {
            String urlScheme = uri.getScheme();
            String url = uri.toString();
            if (UrlUtils.isAndromoUri(uri)) {
                if (!IntentUtils.openUri(Custompage_1615385278_9f6443ae37.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                // lastUrl is updated even when opening failed, so an about:blank navigation
                // retries the same URI.
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(urlScheme)) {
                // launch activity to handle ACTION_DIAL
                launchActionWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UrlUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalSchemeHandling && ("sms".equals(urlScheme) || "smsto".equals(urlScheme))) {
                // This branch runs only while externalSchemeHandling is off. When it is on, sms
                // and smsto links fall through to the generic external branch below.
                launchIntentForUri(IntentFactory.buildUri(uri, 5432), urlScheme);
                return true;
            } else if ("mailto".equals(urlScheme)) {
                // launch activity to handle ACTION_VIEW  
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(urlScheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(urlScheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(urlScheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalSchemeHandling) {
                // Both are declared outside the try, so the catch can tell whether conversion to
                // an external URI had already succeeded.
                String hyperUrl = null;
                Uri launchUri = null;
                try {
                    if (UrlUtils.isInternalUrl(uri)) {
                        // web urls stay in the WebView
                        lastUrl = url;
                        return false;
                    }
                    launchUri = IntentFactory.toExternalUri(uri);
                    hyperUrl = launchUri.toString();

                    // The inner catch covers only ActivityNotFoundException. That case still
                    // records hyperUrl and returns true, while any other failure goes to the outer
                    // catch.
                    try {
                        IntentUtils.openUrl(view.getContext(), hyperUrl);
                    } catch (ActivityNotFoundException ae) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = hyperUrl;
                    return true;
                } catch (Exception ex1) {
                    // The toast text depends on how far the code got. An internal URL shows its
                    // formatted display form. A converted URI shows the launch URI and records
                    // hyperUrl. Otherwise the original URI is shown. Every path returns true, so
                    // the WebView does not load the link.
                    if (UrlUtils.isInternalUrl(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else {
                        if (launchUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(launchUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = hyperUrl;
                            return true;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    lastUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // instead of the blank page, handle or reload the last url again
                Uri lastUri = Uri.parse(lastUrl);
                boolean andromoScheme = lastUri != null && ("andromo".equals(lastUri.getScheme())
                        || "tel".equals(lastUri.getScheme())
                        || "mailto".equals(lastUri.getScheme())
                        || "geo".equals(lastUri.getScheme())
                        || "market".equals(lastUri.getScheme())
                        || "vnd.youtube".equals(lastUri.getScheme())
                        || "sms".equals(lastUri.getScheme())
                        || "smsto".equals(lastUri.getScheme()));
                if (andromoScheme) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }
            // Any URL not caught above loads in the WebView and becomes lastUrl.
            lastUrl = url;
            return false;
        }


        /**
         * Acts only when the failing URL equals failedUrl, so errors for images or scripts on the
         * page are ignored. Loading about:blank replaces the error page, and failedUrl is kept
         * because onPageStarted skips about:blank. The dialog is shown only while the activity is
         * resumed and not finishing, so it never opens over a paused or closing screen.
         */
        private void showRetryDialog(final WebView view, String failingUrl) {
            // ignore loads for other than main page
            if (failedUrl != null && failedUrl.equals(failingUrl)) {
                // stop loading failed url
                view.loadUrl("about:blank");

                // display popup/retry dialog
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(Custompage_1615385278_9f6443ae37.this);
                    dlg.setTitle("No Internet connection");
                    dlg.setMessage("Please check your connection and try again.");
                    dlg.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Checked again because the click comes later, after failedUrl may
                            // have changed.
                            if (failedUrl != null) {
                                view.loadUrl(failedUrl);
                            }
                        }
                    });
                    dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    dlg.create().show();
                }
            }
        }

        /**
         * Newer error callback: it uses the request URL so that the same main-page check applies.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }

        /**
         * Older error callback that the platform reports through for older API levels.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Records every real page URL for retry and refresh, then marks the page as loading and
         * expands the refresh item to show progress.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                failedUrl = url;
            }
            pageLoading = true;
            updateRefreshMenu();
        }

        /**
         * Ends the loading state and collapses the refresh item, flushes cookies to storage, and
         * clears the back list after about:blank. This stops the Back key, which onKeyDown routes
         * to webView.goBack, from stepping back onto the blank or failed page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            // ensure cookie are saved when page has been loaded
            CookieSyncManager.getInstance().sync();

            // clear history for the about:blank entry
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * Returning true tells the system the app dealt with the lost renderer. Setting webView to
         * null makes the null checks in onKeyDown, onOptionsItemSelected, invokeWebViewMethod,
         * onSaveInstanceState and onDestroy skip the destroyed view.
         */
        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // the render process is gone: destroy the WebView instead of letting the app crash
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }

    /**
     * Answers storage-quota requests and geolocation prompts from page scripts.
     */
    final class CustomWebChromeClient extends WebChromeClient {
        /**
         * Grants twice the page's estimate for every database. For example, an estimate of 5 MB
         * becomes a 10 MB quota.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Treat all databases the same.
            estimatedSize *= 2;
            quotaUpdater.updateQuota(estimatedSize);
        }

        /**
         * If geolocation is disabled, the request is denied at once. If both permissions are
         * already held, it is allowed without being remembered. Otherwise the callback is parked
         * and the system dialog is requested, directly or after an explanation dialog. The answer
         * arrives in onRequestPermissionsResult with code 1.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if ((ContextCompat.checkSelfPermission(Custompage_1615385278_9f6443ae37.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(Custompage_1615385278_9f6443ae37.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    // These are stored before any request, because onRequestPermissionsResult
                    // needs them to answer the WebView.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // Should we show an explanation?
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385278_9f6443ae37.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385278_9f6443ae37.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Custompage_1615385278_9f6443ae37.this,
                                locationPermissions,
                                1);
                    } else {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        String msg = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel denies the page at once, and OK asks the system for the
                                // permissions with the same request code.
                                switch (whichButton) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Prompt the user once explanation has been shown
                                        ActivityCompat.requestPermissions(Custompage_1615385278_9f6443ae37.this,
                                                locationPermissions, 1);
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(Custompage_1615385278_9f6443ae37.this);
                        builder.setMessage(msg)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Dismissing the explanation with Back or a tap outside also
                                    // denies, so the page is not left waiting for an answer.
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    }
                                }).create().show();
                    }
                } else {
                    // geolocation permissions have already been granted, granted both
                    // Notify the WebView.
                    callback.invoke(origin, true, false);
                }
            } else {
                // geolocation is disabled, never allowed
                // Notify the WebView.
                callback.invoke(origin, false, false);
            }
        }
    }


    // ==========================================================================
    // webView control
    // ==========================================================================
    private void invokeWebViewMethod(String methodName) {
        // Calls the named public no-argument WebView method through reflection, and does nothing
        // when webView is null. Lookup or call failures are swallowed so the lifecycle step
        // continues. It is used for onPause and onResume.
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException nsme) {
                // ignored
            } catch (IllegalAccessException iae) {
                // ignored
            } catch (InvocationTargetException ite) {
                // ignored
            }
        }
    }


    // ==========================================================================
    // activity
    // ==========================================================================
    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" style name.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Together with getActivityTypeForAnalytics, supplies the title and type recorded for
        // analytics.
        return getString(R.string.Custompage_1615385278_9f6443ae37_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    // ==========================================================================
    // activity lifecycle
    // ==========================================================================
    @Override
    public void onBackPressed() {
        // Only delegates. Back steps within the page history are handled earlier, in onKeyDown.
        super.onBackPressed();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        // Called first because Android applies this setting only before a CookieManager instance
        // exists.
        CookieManager.setAcceptFileSchemeCookies(true);
        super.onCreate(savedInstanceState);

        // The field starts at -1, so the theme id is read once per instance.
        if (colorIndex == -1) {
            colorIndex = AppColors.getThemeId(this);
        }

        setToolbarTitle(R.string.Custompage_1615385278_9f6443ae37_activity_title);

        // cookie synchronization
        CookieSyncManager.createInstance(this);


        // CookieSyncManager must exist before the getInstance calls in onPageFinished, onPause and
        // onResume.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomWebChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Storage for the page's database API goes under the app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        // add support for localStorage
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        // Mixed-content mode and third-party cookies are set only on API 21 and up, where these
        // calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Enable plugins
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom options
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // open downloads in an external app
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Hands each download to an app that can view the URL with its MIME type. If no
                // such app exists, IntentUtils.openUrl is used with the URL alone.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // Starts empty, and getStringExtra may return null, so both cases are checked below.
        String pageName = "";

        // get intent
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
        }

        // a page passed with the intent is loaded from the assets
        if (pageName != null && !pageName.equals("")) {
            String pageUrl = "file:///android_asset/Custompage_1615385278_9f6443ae37" + pageName;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {  // else restore from saved state if applicable
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage_1615385278_9f6443ae37_webview_content));
        }        
                
        // Loads a content ad into the layout slot below the page.
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so page callbacks can drive it. If a load started before the menu
        // existed, the loading state is shown now.
        refreshMenuItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            updateRefreshMenu();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Uses the expanded action view as the loading indicator, and onPageFinished collapses it
     * again.
     */
    protected final void updateRefreshMenu() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Retries the content ad when the base class signals a delayed load.
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super, and the field is nulled so any later callback
        // skips it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and falls through to the activity only when there
        // is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Reloads the last started main page rather than calling reload(), so after an
                    // error that left about:blank on screen, refresh returns to the failing page.
                    // reload() is used only before any page has started.
                    if (failedUrl != null) {
                        webView.loadUrl(failedUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // webView pause
        invokeWebViewMethod("onPause");

        // sync cookies
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Code 1 matches the geolocation requests, and other codes or a missing pending
                // request fall through to super. Access is granted only if at least one result
                // came back and all were granted. For example, [GRANTED, DENIED] gives false, and
                // an empty array (cancelled) gives false. The fields are cleared after answering.
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    // If request is cancelled, the result arrays are empty.
                    boolean granted = grantResults.length > 0;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                    // Notify the WebView.
                    pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    return;
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // webView resume
        invokeWebViewMethod("onResume");

        // ensure cookie synchronization is enabled
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the WebView's history into the bundle, which onCreate restores when the intent
            // names no page.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
