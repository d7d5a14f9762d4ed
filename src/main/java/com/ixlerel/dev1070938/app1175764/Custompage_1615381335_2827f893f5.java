/*
 * Hosts a WebView that shows either a bundled asset page chosen by an intent extra or a configured
 * start URL, and keeps it in step with the activity lifecycle (cookie sync, WebView pause/resume,
 * saved history state, teardown). PageWebViewClient decides, link by link, whether the WebView
 * loads a URL or whether it is handed to another app by scheme. It tracks the page being loaded in
 * currentUrl and the last routed link in lastUrl. When the current page fails to load, it swaps in
 * a blank page and offers a retry. PageChromeClient answers geolocation prompts by parking the
 * WebView callback in pendingGeoCallback/pendingGeoOrigin until onRequestPermissionsResult
 * resolves it. pageLoading and refreshItem let the refresh menu item act as a loading indicator
 * whichever of page start or menu creation happens first.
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

public class Custompage_1615381335_2827f893f5 extends AndromoActivity {
	WebView webView;
	/**
	 * -1 means the theme id has not been resolved yet; onCreate fills it on first use.
	 */
	int themeResId = -1;
	/**
	 * URL of the last page whose load started, excluding about:blank, so after an error it still
	 * names the failed page.
	 */
	private String currentUrl;
	/**
	 * True only between onResume and onPause; gates the connection-error dialog.
	 */
	private boolean isResumed;
	/**
	 * Null until onCreateOptionsMenu runs; its action view is expanded while a page loads and
	 * collapsed when it finishes.
	 */
	MenuItem refreshItem;
	private int savedIndex = -1;
	/**
	 * When true, non-internal links are opened in other apps, and sms/smsto links fall through to
	 * that same external branch.
	 */
	private boolean externalLinksEnabled = false;
	/**
	 * Lets onCreateOptionsMenu show the loading indicator if the menu is built while a page is
	 * already loading.
	 */
	private boolean pageLoading = false;

	/**
	 * Read both when configuring the WebView and when a page asks for location; while false every
	 * origin is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the five zoom and viewport settings in onCreate together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Requested together under request code 1, which onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Holds the one outstanding geolocation prompt until the permission result arrives; a later
	 * prompt replaces it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	// ParentActivity
	@Override
	protected boolean isParentReachable() {
		return parentHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage_1615381335_2827f893f5_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	private static AndromoActivity.ActivityHelper parentHelper = new AndromoActivity.ActivityHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and before any WebView exists, because the platform only
		// honours this setting before its cookie manager is created.
		CookieManager.setAcceptFileSchemeCookies(true);
		super.onCreate(savedInstanceState);

		// Resolve the theme resource id once
		if(themeResId == -1) {
			themeResId = AppColors.getThemeId(this);
		}

		setToolbarTitle(R.string.Custompage_1615381335_2827f893f5_activity_title);

		// Must run before any CookieSyncManager.getInstance call in onPageFinished, onPause or
		// onResume, which would otherwise throw.
		CookieSyncManager.createInstance(this);

		webView = (WebView) this.findViewById(R.id.webView1 );

		// Force links and redirects to open in the WebView instead of in a browser
		webView.setWebChromeClient(new PageChromeClient());
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		// Both clients are installed before the first loadUrl below, so the initial navigation is
		// already routed through them.
		webView.setWebViewClient(new PageWebViewClient());
		// Enable Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Builds the app-private databases directory from the package name for WebView database
		// storage.
		final String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);

		// Mixed content and third-party cookie settings exist only from Lollipop onward.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Built-in zoom is on but its on-screen buttons are hidden, leaving pinch zoom only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Setup download handler
		webView.setDownloadListener(new DownloadListener() {
			// Offers the download to any app that can view its URL and MIME type; if none is
			// registered, the URL is passed to IntentUtils.openUrl instead.
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// Open in external app
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		// Launch
		String passedPageParam =  "";

		// Fetch intent
		final Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, hence the null check below.
		if(intent != null) {
			passedPageParam = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
		}
		if( passedPageParam != null && !passedPageParam.equals("") && isAssetPageParam(passedPageParam) ){
			final String urlStr = "file:///android_asset/Custompage_1615381335_2827f893f5" + passedPageParam;
			webView.loadUrl(urlStr );
		}else{
			// Without a usable parameter, a recreated activity restores its WebView history; a
			// fresh launch loads the configured content URL.
			if(savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Custompage_1615381335_2827f893f5_webview_content));
			}
		}

		// onDelayedAdLoad repeats this call into the same container.
		AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		// Catches up on an onPageStarted that ran before the menu existed.
		if(pageLoading) {
			updateRefreshIcon();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Loading currentUrl rather than reload() returns to the failed page after an
				// error, because the WebView itself is then showing about:blank.
				if(currentUrl != null)
					webView.loadUrl(currentUrl);
				else
					webView.reload();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * lastUrl records the last link this client routed, so that a later about:blank request can be
	 * re-dispatched to it.
	 */
	final class PageWebViewClient extends WebViewClient {
		String lastUrl = "";

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageFinished(WebView view,final String url) {
			pageLoading = false;

			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}

			// Clearing history on the blank error page empties the back stack, so the back key
			// then leaves the activity instead of returning to the failed page.
			CookieSyncManager.getInstance().sync();
			if(url.equals("about:blank"))
				view.clearHistory();
		}

		@Override
		public void onPageStarted(WebView view,final String url, Bitmap favicon) {
			// about:blank is skipped so currentUrl keeps naming the page that failed, which
			// refresh and Retry reload.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			updateRefreshIcon();
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri requestUri = request.getUrl();
			return handleUrlOverride(view, requestUri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// An empty or null URL is consumed, so nothing loads.
			if (url == null || url.equals("") ) {
				lastUrl = url;
				return true;
			}

			Uri requestUri = Uri.parse(url);
			return handleUrlOverride(view, requestUri);
		}

		/**
		 * Returns true when the link is handled here or suppressed, and false to let the WebView
		 * load it. Branch order matters: app-specific URIs, then dial/sms/mail/map/store/video
		 * schemes, then the external-links catch-all, then the asset webkit URL, about:blank, and
		 * finally plain loading.
		 */
		private boolean handleUrlOverride(WebView view, Uri requestUri) {
			final String scheme = requestUri.getScheme();
			String requestUrl = requestUri.toString();

			if(UrlUtils.isAndromoUri(requestUri)) {
				if(!IntentUtils.openUri(Custompage_1615381335_2827f893f5.this, requestUri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(requestUri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = requestUri.toString();
				return true;
			}
			else if("tel".equals(scheme)) {
				// Opens the dialer with the extracted phone number rather than calling directly.
				startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UrlUtils.getPhoneNumber(requestUri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if(!externalLinksEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchExternalIntent(IntentFactory.buildUri(requestUri, 5432), scheme);
				return true;
			}
			else if("mailto".equals(scheme))
			{
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(requestUri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if("geo".equals(scheme))
			{
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(requestUri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if("market".equals(scheme))
			{
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(requestUri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if("vnd.youtube".equals(scheme))
			{
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(requestUri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if(externalLinksEnabled) {
				Uri intentUri = null;
				String intentUrl = null;
				try {
					if(UrlUtils.isInternalUrl(requestUri))
					{
						lastUrl = requestUrl;
						return false;
					}
					intentUri = IntentFactory.toExternalUri(requestUri);
					intentUrl = intentUri.toString();
					try {
						IntentUtils.openUrl(view.getContext(), intentUrl);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = intentUrl;
					return true;
				}
				catch (Exception e) {
					if(UrlUtils.isInternalUrl(requestUri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(requestUri))), Toast.LENGTH_SHORT).show();
					} else if(intentUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(intentUri)), Toast.LENGTH_SHORT).show();
						lastUrl = intentUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(requestUri)), Toast.LENGTH_SHORT).show();
					}
				}

				lastUrl = requestUrl;
				return true;
			}
			else if ("file:///android_asset/webkit/".equals(requestUrl)) {
				return false;
			}
			// Re-dispatch the last link when a blank page is requested
			else if("about:blank".equalsIgnoreCase(requestUrl)) {
				// Example: after a tel: link, lastUrl holds the built tel URI, so a following
				// about:blank request re-runs the dial branch instead of loading a blank page.
				Uri lastLink = Uri.parse(lastUrl);

				boolean externalIntentRequest = false;
				if(lastLink != null) {
					final String lastLinkScheme = lastLink.getScheme();
					if("andromo".equals(lastLinkScheme) ||
							"tel".equals(lastLinkScheme) ||
							"mailto".equals(lastLinkScheme) ||
							"geo".equals(lastLinkScheme) ||
							"market".equals(lastLinkScheme) ||
							"vnd.youtube".equals(lastLinkScheme) ||
							"sms".equals(lastLinkScheme) ||
							"smsto".equals(lastLinkScheme)
							) {
						externalIntentRequest = true;
					}
				}

				if (externalIntentRequest) {
					handleUrlOverride(view, lastLink);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			// Any other link loads inside the WebView and becomes the new lastUrl.
			lastUrl = requestUrl;
			return false;
		}

		@Override
		public void onLoadResource(WebView view,final String url) {
		}

		/**
		 * Records the URI as lastUrl before trying to launch, so even a failed launch can be
		 * re-dispatched. Any launch exception shows the given message, unless its id is 0.
		 */
		private boolean startIntentWithFallback(final String action, final Uri uri, final int errorMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent );
				return true;
			} catch (Exception anfe) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Same record-then-launch pattern, with the intent built from both the URI and its scheme.
		 */
		private boolean launchExternalIntent(final Uri uri, final String scheme) {
			lastUrl = uri.toString();
			try {
				final Intent intent = IntentUtils.buildIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception notUsed) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			handleErrorPage(view, request.getUrl().toString());
		}

		/**
		 * Returning true tells the platform the app has dealt with the lost renderer, so the app
		 * process is not killed. The other webView users null-check it afterwards.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Render process is gone, clean up webView
			if (webView != null) {
				webView.destroy();
				webView = null;
			}

			//return true so that the application doesn't crash
			return true;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			handleErrorPage(view, failingUrl);
		}

		/**
		 * Called on error during onReceivedError
		 * @param view The webview
		 * @param failingUrl The requested url
		 */
		private void handleErrorPage(final WebView view, final String failingUrl) {
			// Matching against currentUrl limits the error handling to the main page; failed
			// images or scripts do not trigger it. The dialog is shown only while the activity is
			// resumed and not finishing, since it needs a live window.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				if ( isResumed && !isFinishing()) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Custompage_1615381335_2827f893f5.this);
					alertDialogBuilder.setTitle("No Internet connection");
					alertDialogBuilder.setMessage("Please check your connection and try again.");
					alertDialogBuilder.setPositiveButton("Retry",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (currentUrl != null) {
									view.loadUrl(currentUrl);
								}
							}
						});
					alertDialogBuilder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					alertDialogBuilder.create().show();
				}
			}
		}
	}

	/**
	 * Rebuilds the same URL onCreate would load and rejects it if any path segment is "..", with
	 * backslashes treated as slashes. For example "/../x.html" yields a ".." segment and returns
	 * false, while "/a/b.html" returns true.
	 */
	private static boolean isAssetPageParam(final String pageParam) {
		final String path = Uri.parse("file:///android_asset/Custompage_1615381335_2827f893f5" + pageParam).getPath();
		if (path == null) {
			return false;
		}
		for (String segment : path.replace('\\', '/').split("/")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls a public no-argument WebView method by name; if it is missing or fails, the call
	 * silently does nothing.
	 */
	private void invokeWebViewMethod(final String name) {
		if (webView != null) {
			try {
				java.lang.reflect.Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Custompage_1615381335_2827f893f5.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Custompage_1615381335_2827f893f5.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615381335_2827f893f5.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615381335_2827f893f5.this, Manifest.permission.ACCESS_COARSE_LOCATION) ) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(
										Custompage_1615381335_2827f893f5.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						new AlertDialog.Builder(Custompage_1615381335_2827f893f5.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
					} else {
						ActivityCompat.requestPermissions(
							Custompage_1615381335_2827f893f5.this, locationPermissions, 1);
					}

				}
			} else {
				callback.invoke(origin, false, false);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		invokeWebViewMethod("onPause");

		// Paired with startSync in onResume, so cookies are synced only while the activity is in
		// the foreground.
		CookieSyncManager.getInstance().stopSync();

		isResumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// An empty result array, as when the request is interrupted, counts as denial. Access
			// is allowed only when every requested permission was granted, and the pending fields
			// are then cleared.
			if (pendingGeoCallback != null && pendingGeoOrigin != null) {
				boolean allow = false;
				if (grantResults.length > 0) {
					allow = true;
					for (int grant : grantResults) {
						if (grant != PackageManager.PERMISSION_GRANTED) {
							allow = false;
							break;
						}
					}
				}
				pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		isResumed = true;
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
	public void onDestroy() {
		// Destroys the WebView before the superclass teardown; it may already be null after a
		// render process loss.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks WebView history first and only leaves the activity when no history remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Save current activity state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate and is skipped once the WebView has been destroyed.
		if (webView != null)
			webView.saveState(outState);
	}

	@Override
	protected void setContentView() {
		// The layout must contain the webView1 and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.webview_main );
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Expands the refresh item's action view as the loading indicator; onPageFinished collapses
	 * it.
	 */
	protected final void updateRefreshIcon() {
		if(refreshItem != null)
			MenuItemCompat.expandActionView(refreshItem);
	}
}
