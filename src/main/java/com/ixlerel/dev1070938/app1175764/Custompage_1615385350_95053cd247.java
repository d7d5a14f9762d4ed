/*
 * Hosts one WebView page inside the app's activity frame. onCreate configures the WebView and
 * loads either an asset page named by an intent extra, a saved WebView state, or a URL from a
 * string resource. PageWebViewClient tracks load progress and drives the refresh menu spinner. It
 * routes special link schemes to other apps and replaces a failed main page with a blank page and
 * a retry dialog. PageChromeClient answers geolocation prompts through runtime permissions,
 * parking the WebView's callback in two fields until onRequestPermissionsResult answers it. The
 * lifecycle methods pause and resume the WebView and cookie syncing and destroy the WebView on
 * exit.
 */
package com.ixlerel.dev1070938.app1175764;

import android.Manifest;
import android.annotation.SuppressLint;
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
import java.lang.reflect.Method;

public class Custompage_1615385350_95053cd247 extends AndromoActivity {

	/**
	 * Set true in onResume and false in onPause; the connection error dialog is only built while
	 * this is true, so no dialog is shown for a backgrounded activity.
	 */
	private boolean resumed;

	/**
	 * Last URL whose load started, excluding about:blank. The error handler compares failing URLs
	 * to it, and Refresh and Retry reload it.
	 */
	private String currentUrl;
	/**
	 * True between onPageStarted and onPageFinished. onCreateOptionsMenu reads it so that a menu
	 * created in the middle of a load still shows the spinner.
	 */
	private boolean pageLoading = false;
	/**
	 * Private and only set here, so onCreate never turns on WebView geolocation and the chrome
	 * client denies every prompt.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;
    /**
     * Holds the WebView's geolocation answer callback while a permission request is open;
     * onRequestPermissionsResult invokes it and then clears both pending fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
	
	/**
	 * Null until onCreateOptionsMenu runs, so every use checks for null first.
	 */
	MenuItem refreshMenuItem;
	
	WebView webView;
    /**
     * -1 marks "not set yet"; onCreate replaces it with the theme id from AppColors.
     */
    int windowColor = -1;
    private int selectedIndex = -1;

    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * Fine and coarse location are requested together, and the result is treated as granted only
     * if every entry is granted.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Lets onRequestPermissionsResult tell the location request apart; results with other codes go
     * to the superclass.
     */
    private final static int LOCATION_REQUEST_CODE = 1;

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or a
	 * failed call is swallowed, so it becomes a silent no-op, as does a null webView after
	 * onDestroy or a render crash.
	 */
	private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(method);
                if (m != null) {
                    m.invoke(webView);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
	}
	
	/**
	 * Expanding the item's action view shows the loading state. onPageStarted and
	 * onCreateOptionsMenu call this, and onPageFinished collapses the view again.
	 */
	protected final void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage_1615385350_95053cd247_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private boolean useCustomSchemes = false;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared static helper, passing this activity and the "material" style key.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** Called when the activity is first created. */
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This comes before super.onCreate because the platform only honours this setting before
        // any CookieManager instance exists.
        CookieManager.setAcceptFileSchemeCookies(true);
        super.onCreate(savedInstanceState);

        // Only the -1 sentinel is replaced, so a colour already set is kept.
        if (windowColor == -1) {
            windowColor = AppColors.getThemeId(this);
        }
        setToolbarTitle(R.string.Custompage_1615385350_95053cd247_activity_title);

		// CookieSyncManager.getInstance, used in onResume, onPause and onPageFinished, throws
		// unless createInstance has run first.
		CookieSyncManager.createInstance(this);

        // The view comes from R.layout.webview_main, which the setContentView override supplies.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());

        if (geolocationEnabled) {
		    webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  
		webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the database folder from the package name, e.g. package a.b gives
        // "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		
        // From Lollipop on, mixed HTTP content is allowed in compatibility mode and third-party
        // cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) { 
			webView.getSettings().setPluginState(WebSettings.PluginState.ON); 
		}

        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(this.zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		webView.getSettings().setUseWideViewPort(this.zoomEnabled);
		
		// Downloads are handed to another app as an ACTION_VIEW intent carrying the URL and MIME
		// type. If no activity accepts that, IntentUtils.openUrl is tried with the URL alone.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(
                    String url, 
                    String userAgent, 
                    String contentDisposition, 
                    String mimeType, 
                    long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.parse(url), mimeType);
		        try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
			}

		});
		
		String p = "";
		Intent intent = getIntent();
		if (intent != null) {
            p = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
        }
		// Without an extra, a recreated activity restores the WebView's saved history and page; a
		// fresh start loads the configured content URL. With an extra, the asset page is reloaded
		// even on recreation.
		if (p == null || p.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
                webView.loadUrl(getString(R.string.Custompage_1615385350_95053cd247_webview_content));
			}
		} else {
			p = "file:///android_asset/Custompage_1615385350_95053cd247"+p;
			webView.loadUrl(p);
		}

        // The content ad is placed in the layout's ad container; onDelayedAdLoad repeats this.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

	@Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
	
	final class PageChromeClient extends WebChromeClient {
        
        @Override
        public void onExceededDatabaseQuota(
                String url, 
                String databaseIdentifier, 
                long currentQuota, 
                long estimatedSize, 
                long totalUsedQuota, 
                WebStorage.QuotaUpdater quotaUpdater) {

            // Grants twice the estimated size and ignores currentQuota; for example, an estimate
            // of 5 MB yields a 10 MB quota.
            long newQuota = estimatedSize * 2;
            quotaUpdater.updateQuota(newQuota);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                String message;
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(Custompage_1615385350_95053cd247.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(Custompage_1615385350_95053cd247.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    callback.invoke(origin, true, false);
                } else {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // The system request is made directly only when neither permission needs a
                    // rationale; if either one does, the explanatory dialog comes first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385350_95053cd247.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385350_95053cd247.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Custompage_1615385350_95053cd247.this, locationPermissions, LOCATION_REQUEST_CODE);
                    } else {
                        Custompage_1615385350_95053cd247 page = Custompage_1615385350_95053cd247.this;
                        message = page.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which)
                                {
                                    // OK starts the system request, whose answer arrives in
                                    // onRequestPermissionsResult.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage_1615385350_95053cd247.this, locationPermissions, LOCATION_REQUEST_CODE);
                                        break;
                                    // Cancel denies the pending origin at once without a system
                                    // request.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog with back or an outside tap counts as a denial.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new AlertDialog.Builder(Custompage_1615385350_95053cd247.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, permissionListener)
                                .setNegativeButton(android.R.string.cancel, permissionListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }
                }
            } else {
                // With geolocation disabled, every origin is denied.
                callback.invoke(origin, false, false);
            }
        }

	}
	
	/**
	 * Tracks page loads for the spinner and currentUrl, turns errors on the current page into a
	 * retry dialog, and decides which URLs load in the WebView and which go to other apps.
	 */
	final class PageWebViewClient extends WebViewClient {

        /**
         * Last URL this client handled, loaded or handed to another app. When an about:blank
         * navigation arrives, this URL is replayed.
         */
        String lastUrl = "";
		
		@Override
		public void onLoadResource(WebView view, String url) {

		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading state, stops the spinner and flushes cookies. History is cleared
			// for about:blank so that back never returns to the blank page shown after an error.
			pageLoading = false;
			if (refreshMenuItem != null) {
                MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
                view.clearHistory();
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Keeping about:blank out of currentUrl means the error page does not overwrite the
			// URL that Retry and Refresh reload.
			if (!url.equals("about:blank")) {
                currentUrl = url;
			}

			pageLoading = true;
			startRefreshAnimation();
		}

		/**
		 * Both error overloads funnel into showConnectionErrorDialog, which does its own
		 * filtering.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showConnectionErrorDialog(view, failingUrl);
		}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            switch (error.getErrorCode()) {

            }

            // This overload can also fire for sub-resources. Passing the request URL lets
            // showConnectionErrorDialog ignore every failure except the current page's.
            String failingUrl = request.getUrl().toString();
            showConnectionErrorDialog(view, failingUrl);
        }

		/**
		 * Acts only when the failing URL is the current page. It blanks the WebView, and then, if
		 * the activity is resumed and not finishing, offers Retry, which reloads currentUrl, or
		 * Cancel, which leaves the blank page.
		 */
		private void showConnectionErrorDialog(final WebView view, String failingUrl)
		{
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // about:blank is excluded from currentUrl in onPageStarted and cleared from
                // history in onPageFinished, so Retry still targets the failed page.
                view.loadUrl("about:blank");
				if (resumed && !Custompage_1615385350_95053cd247.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage_1615385350_95053cd247.this);
					builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

								@SuppressWarnings("unused")
                                public void onClick(DialogInterface dialog, int which) {
									if (currentUrl != null) {
                                        view.loadUrl(currentUrl);
									}
								}
							});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@SuppressWarnings("unused")
                        public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the platform the app has dealt with the lost renderer, so the
            // app process is not killed. The dead WebView is destroyed and the field nulled so the
            // activity's null checks skip it.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Passes through to the default, so every resource loads normally.
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            return response;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload shares the same routing as the string overload.
            final Uri uri = request.getUrl();
            return handleUrlScheme(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed so that nothing loads; lastUrl records that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            final Uri uri = Uri.parse(url);
            return handleUrlScheme(view, uri);
        }

        /**
         * Returns true when the URI was handled outside the WebView or blocked, and false to let
         * the WebView load it. Checks run in order: URIs matched by UrlUtils.isAndromoUri, tel,
         * sms (only without custom schemes), mailto, geo, market, vnd.youtube, the custom-scheme
         * branch, then the fixed URL cases below.
         */
        private boolean handleUrlScheme(final WebView view, final Uri uri) {

            final String uriScheme = uri.getScheme();
            final String url = uri.toString();
            
            // These URIs are opened through IntentUtils.openUri. On failure a toast shows the
            // display URL. Either way the WebView never loads them.
            if (UrlUtils.isAndromoUri(uri)) {
                if (!IntentUtils.openUri(Custompage_1615385350_95053cd247.this, uri)) {
                    Toast.makeText(
                            Custompage_1615385350_95053cd247.this.getApplicationContext(),
                            Custompage_1615385350_95053cd247.this.getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(uriScheme)) {
                // The number is rebuilt into a URI and opened with ACTION_DIAL, which only fills
                // in the dialer. Both outcomes return true, so the WebView never loads a tel link.
                String phoneNumber = UrlUtils.getPhoneNumber(uri);
                Uri phoneNumberUri = IntentFactory.buildUri(phoneNumber, 5432);
                boolean launched = launchIntentForUri(Intent.ACTION_DIAL, phoneNumberUri, R.string.dialer_not_available);
                if (launched) {
                    return true;
                } else {
                    return true;
                }
            } else if (!useCustomSchemes && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
                // launchExternalIntent builds the intent with IntentUtils.buildIntent from the
                // rebuilt URI and the original scheme. The link is consumed even if no app opened.
                boolean chooserDisplayed = launchExternalIntent(IntentFactory.buildUri(uri, 5432), uriScheme);
                if (chooserDisplayed) {
                    return true;
                } else {
                    return true;
                }
            } else if ("mailto".equals(uriScheme)) {
                // Opens the mail link with ACTION_VIEW; if no app takes it, the toast says no
                // email client is configured.
                boolean launched = launchIntentForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                if (launched) {
                    return true;
                } else {
                    return true;
                }
            } else if ("geo".equals(uriScheme)) {
                // Map locations, store links and video links follow the same pattern as mailto,
                // each with its own toast text when no app is found.
                boolean launched = launchIntentForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                if (launched) {
                    return true;
                } else {
                    return true;
                }
            } else if ("market".equals(uriScheme)) {
                boolean launched = launchIntentForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                if (launched) {
                    return true;
                } else {
                    return true;
                }
            } else if ("vnd.youtube".equals(uriScheme)) {
                boolean launched = launchIntentForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                if (launched) {
                    return true;
                } else {
                    return true;
                }
            } else if (useCustomSchemes) {
                Uri appUri = null;
                try {
                    // Web URIs are left for the WebView to load. Every other scheme is converted
                    // with IntentFactory.toExternalUri and handed to another app.
                    if (UrlUtils.isInternalUrl(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    // appUri is assigned before opening so that the catch block below can name the
                    // converted URI in its toast.
                    appUri = IntentFactory.toExternalUri(uri);
                    String appUrl = appUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), appUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(
                                Custompage_1615385350_95053cd247.this.getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = appUrl;
                    return true;
                } catch (Exception e) {
                    // The toast names the original URI for web URIs. Otherwise it names the
                    // converted URI if toExternalUri got that far, or else the original URI. Every
                    // failure returns true, so nothing loads in the WebView.
                    if (UrlUtils.isInternalUrl(uri)) {
                        Toast.makeText(
                                Custompage_1615385350_95053cd247.this.getApplicationContext(),
                                Custompage_1615385350_95053cd247.this.getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    } else if (appUri != null) {
                        Toast.makeText(
                                Custompage_1615385350_95053cd247.this.getApplicationContext(),
                                Custompage_1615385350_95053cd247.this.getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(appUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = appUri.toString();
                        return true;
                    } else {
                        Toast.makeText(
                                Custompage_1615385350_95053cd247.this.getApplicationContext(),
                                Custompage_1615385350_95053cd247.this.getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    }
                }
            }
            // This exact asset folder URL is left for the WebView to load.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastUriScheme = lastUri.getScheme();
                    boolean supportedScheme = false;
                    if (lastUriScheme != null) {
                        // This scheme list mirrors the routed branches above, so a scheme added
                        // there must also be added here to be replayed.
                        switch (lastUriScheme)
                        {
                            case "andromo":
                            case "tel":
                            case "mailto":
                            case "geo":
                            case "market":
                            case "vnd.youtube":
                            case "sms":
                            case "smsto":
                                supportedScheme = true;
                                break;
                        }
                    }
                    if (supportedScheme) {
                        handleUrlScheme(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                }
                // The blank page itself never loads through this path.
                return true; // stop loading an about:blank page
            } else {
                // Any other URL is remembered and loaded by the WebView.
                lastUrl = url;
                boolean ret = false;
                return ret;
            }
        }

        /**
         * lastUrl is recorded before the launch, so the about:blank replay finds the URI even when
         * the launch fails. Any exception shows the toast, unless errorResId is 0, and returns
         * false.
         */
        private boolean launchIntentForUri(String action, Uri uri, int errorResId)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorResId != 0) {
                    Toast.makeText(
                            Custompage_1615385350_95053cd247.this.getApplicationContext(),
                            errorResId,
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Works like launchIntentForUri, but the intent comes from IntentUtils.buildIntent and
         * every failure shows the generic no-app toast.
         */
        private boolean launchExternalIntent(Uri uri, String uriScheme)
        {
            lastUrl = uri.toString();
            try {

                Intent aIntent = IntentUtils.buildIntent(uri, uriScheme);
                startActivity(aIntent);
                return true;
            } catch (Exception e) {
                Toast.makeText(
                        Custompage_1615385350_95053cd247.this.getApplicationContext(),
                        R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
	}


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop () {
	    super.onStop();
	}

	/**
	 * After the base class resumes, the WebView is resumed through reflection, cookie syncing
	 * restarts, and error dialogs are allowed again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume"); 
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	/**
	 * The reverse of onResume: the WebView is paused, cookie syncing stops, and error dialogs are
	 * suppressed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

    /**
     * The location request is answered only while a callback is pending. It counts as granted only
     * if the results are non-empty and all granted; for example, [GRANTED, DENIED] gives false.
     * Empty results, as when a request is interrupted, count as denied. The pending fields are
     * then cleared so a later result cannot reuse them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_REQUEST_CODE
                && pendingGeoCallback != null
                && pendingGeoOrigin != null) {
            boolean granted = true;
            if (grantResults.length > 0) {
                for(int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else {
                granted = false;
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoOrigin = null;
            pendingGeoCallback = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * If a load started before the menu existed, the spinner is started now that the item is
     * available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Refresh loads currentUrl rather than calling reload, so after an error has blanked the page,
     * the real page comes back. reload is used only when no page has started loading yet.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The WebView's history and page state are stored alongside the activity state. onCreate
	 * restores them only when no navigation extra is present.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.webView != null) {
			this.webView.saveState(outState);
		}
	}
	
	/**
	 * Back steps through WebView history first. Once there is no history, the default key handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
		    this.webView.goBack();
		    return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

    /**
     * Repeats the content ad placement from onCreate into the same container after the base
     * class's delayed-load step.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

}
