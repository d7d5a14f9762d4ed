/*
 * Hosts one WebView page in an activity, sets it up for JavaScript, storage, cookies, zoom and
 * downloads, and decides where each link goes. onCreate picks the first page from an intent extra,
 * then saved state, then a string resource. PageWebViewClient intercepts navigation: special
 * schemes go to other apps, and currentUrl and lastUrl track where to reload or replay.
 * PageChromeClient grows database quotas and handles location permission. A geolocation request
 * waits in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult answers it.
 * The refresh menu item animates while a page loads, and the lifecycle methods pause or resume the
 * WebView and cookie syncing.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v4.content.ContextCompat;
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

public class Custompage_1615385366_bbfa7e6820 extends AndromoActivity {

	/**
	 * Static, so all instances of this activity share it; only isParentReachable uses it.
	 */
	private static AndromoActivity.ActivityHelper navigationHelper = new AndromoActivity.ActivityHelper();
	MenuItem refreshItem;
	/**
	 * Last page URL that started loading, never about:blank; refresh and the no-connection dialog
	 * reload from it.
	 */
	private String currentUrl;
	WebView webView;
	/**
	 * True between onResume and onPause; showNoConnectionDialog shows its dialog only while this
	 * is set.
	 */
	private boolean resumed;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from AppColors.
	 */
	int themeId = -1;

	private int customColor = -1;
	/**
	 * These private flags are never reassigned in this class, so as written geolocation stays off,
	 * zoom stays on and links are not forced outside the app.
	 */
	private boolean openExternally = false;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Lets onRequestPermissionsResult tell the location request apart from requests it passes to
	 * the superclass.
	 */
	private final static int LOCATION_PERMISSION_REQUEST_CODE = 1;
	/**
	 * Holds the WebView's geolocation answer while a rationale dialog or permission request is
	 * open; it is cleared once onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Fine and coarse location are always requested together, and access counts as granted only
	 * when both are granted.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	// Returns true if the path of the given URL contains no parent directory segments.
	private static boolean staysInAssetFolder(String url) {
		// getPathSegments returns decoded segments, so an encoded form of ".." is also caught, and
		// splitting on backslashes catches a segment like "a\..\b". Example: navPage "/../x.html"
		// gives a segment ".." and returns false.
		Uri uri = Uri.parse(url);
		for (String segment : uri.getPathSegments()) {
			for (String part : segment.split("\\\\")) {
				if ("..".equals(part.trim())) {
					return false;
				}
			}
		}
		return true;
	}

	// Invokes the given no-argument WebView method via reflection; failures are ignored.
	private void invokeWebViewMethod(final String name) {
		// The method is looked up by name, so any failure to find or call it is swallowed and that
		// lifecycle step does nothing.
		WebView webView = this.webView;
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				// Ignore
			}
		}
	}

	/**
	 * Starts the animation of the refresh tool menu item.
	 */
	protected final void startRefreshAnimation() {
		// refreshItem stays null until onCreateOptionsMenu runs. Expanding its action view shows
		// the animation, and onPageFinished collapses it again.
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
    protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Custompage_1615385366_bbfa7e6820_activity_title);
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
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The platform requires this static setting to be made before any CookieManager instance
		// exists, which is why it runs first.
		CookieManager.setAcceptFileSchemeCookies(true);
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = AppColors.getThemeId(this);
		}
		setToolbarTitle(R.string.Custompage_1615385366_bbfa7e6820_activity_title);
		// createInstance must run before the CookieSyncManager.getInstance calls in onResume,
		// onPause and onPageFinished.
		CookieSyncManager.createInstance(this);

		this.webView = (WebView) findViewById(R.id.webView1);
		@SuppressWarnings("deprecation")
		PageChromeClient webChromeClient = new PageChromeClient();
		webView.setWebChromeClient(webChromeClient);
		// Geolocation is switched on only when the flag is set; otherwise PageChromeClient denies
		// any prompt.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		@SuppressWarnings("deprecation")
		PageWebViewClient webViewClient = new PageWebViewClient();
		webView.setWebViewClient(webViewClient);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database storage goes in the app's own databases directory, built from the package name.
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		// From Lollipop on, compatibility mode lets HTTPS pages load some HTTP content, and
		// third-party cookies must be enabled per WebView.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			WebSettings.PluginState ps = WebSettings.PluginState.ON;
			webView.getSettings().setPluginState(ps);
		}

		// All zoom settings follow zoomEnabled. Hiding the on-screen controls keeps pinch zoom
		// without the buttons.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// A download is handed to any app that views this URL and MIME type; if none
				// exists, IntentUtils.openUrl is tried instead.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}

		});

		// Check for requested URL or load saved state, or load start page by default
		String navPage = "";
		// getStringExtra returns null when the extra is missing, which the next check treats the
		// same as an empty string.
		Intent intent = this.getIntent();
		if (intent != null) {
			navPage = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
		}
		// An intent page wins, then a saved WebView state, then the default page named by the
		// string resource.
		if (navPage == null || navPage.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}
			else {
				String path = this.getString(R.string.Custompage_1615385366_bbfa7e6820_webview_content);
				webView.loadUrl(path);
			}
		}
		else {
			// navPage is appended with no separator, so it should begin with a slash: "/help.html"
			// yields the asset URL ending "Custompage_1615385366_bbfa7e6820/help.html".
			String fileName = "file:///android_asset/Custompage_1615385366_bbfa7e6820" + navPage;
			// A path that climbs out of the asset folder is dropped, and the default page loads
			// instead.
			if (staysInAssetFolder(fileName)) {
				webView.loadUrl(fileName);
			}
			else {
				String path = this.getString(R.string.Custompage_1615385366_bbfa7e6820_webview_content);
				webView.loadUrl(path);
			}
		}
		
        // onDelayedAdLoad repeats this load into the same layout.
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// If a page began loading before the menu existed, startRefreshAnimation had no item to
		// animate then, so the animation starts here.
		this.refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
	}

	@Override
    public void onDestroy() {
		// Nulling the field makes onKeyDown, refresh, onSaveInstanceState and invokeWebViewMethod
		// skip the WebView once it has been destroyed.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first; the activity's own back handling runs only when
        // there is no history to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Reloading currentUrl instead of calling reload() matters after a failed load,
				// because the WebView then shows about:blank, which reload() would load again.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				}
				else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pausing the WebView and stopping cookie sync mirror onResume; clearing resumed keeps
		// error dialogs from showing in the background.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a result for the location request with a pending callback is handled here; any
		// other result goes to the superclass.
		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean permissionGranted = false;
			// Granted only if all requested location permissions have been granted
			if (grantResults.length > 0) {
				permissionGranted = true;
				for (int i : grantResults) {
					if (i != PackageManager.PERMISSION_GRANTED) {
						permissionGranted = false;
						break;
					}
				}
			}
			// The answer is given with retain set to false, so the WebView asks again next time;
			// the pending pair is then cleared.
			pendingGeoCallback.invoke(pendingGeoOrigin, permissionGranted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the WebView and cookie syncing that onPause stopped, and marks the activity as
		// in the foreground.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the state of the WebView
		if (webView != null) {
			// The saved back and forward list is what onCreate restores when no page is requested
			// by the intent.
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
		setContentView(R.layout.webview_main);
	}

	/**
	 * WebChromeClient that grows database quotas and answers geolocation prompts from the page.
	 */
	final class PageChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
										    long quota, long estimatedDatabaseSize,
										    long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Provide twice the estimated size
			long newQuota = estimatedDatabaseSize * 2;
			// No cap is applied here; an estimate of 1,000,000 bytes requests 2,000,000.
			quotaUpdater.updateQuota(newQuota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// If both permissions are already granted, the page is allowed at once. Otherwise the
			// callback is parked and the answer arrives through onRequestPermissionsResult or the
			// dialog below.
			if (geolocationEnabled) {
				boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(
                        Custompage_1615385366_bbfa7e6820.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(
                        Custompage_1615385366_bbfa7e6820.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				if (hasFineLocationPermission && hasCoarseLocationPermission) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// A rationale is shown when the user has denied before. OK then requests the
					// permissions, while Cancel or dismissing the dialog denies through the parked
					// callback.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385366_bbfa7e6820.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385366_bbfa7e6820.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage_1615385366_bbfa7e6820.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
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
						new AlertDialog.Builder(Custompage_1615385366_bbfa7e6820.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, clickListener)
								.setNegativeButton(android.R.string.cancel, clickListener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					}
					else {
						ActivityCompat.requestPermissions(Custompage_1615385366_bbfa7e6820.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
					}
				}
			}
			else {
				// With geolocation disabled, every origin is denied without a prompt.
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * WebViewClient that routes link clicks by scheme, shows the no-connection dialog and keeps
	 * the refresh animation in step with loading.
	 */
	final class PageWebViewClient extends WebViewClient {

		/**
		 * Last URL handled or handed to another app; an about:blank navigation replays it.
		 */
		String lastUrl = "";

		private void showNoConnectionDialog(WebView view, String failingUrl) {
			// Only a failure of the current main page blanks the view; errors for other URLs, such
			// as page resources reported by the newer callback, are ignored.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				// onPageStarted skips about:blank, so currentUrl keeps the failed page and Retry
				// can load it again.
				view.loadUrl("about:blank");
				// The dialog is shown only while the activity is in the foreground and not
				// closing.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(Custompage_1615385366_bbfa7e6820.this);
					aBuilder.setTitle("No Internet connection");
		            aBuilder.setMessage("Please check your connection and try again.");
		            aBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	if (currentUrl != null) {
		                		view.loadUrl(currentUrl);
		                	}
		                }
		            });
		            aBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
		            aBuilder.create().show();
				}
			}
		}

		private boolean launchExternalIntent(Uri uri, String scheme) {
			// lastUrl is set before the launch, so a later about:blank can replay it even if the
			// launch fails.
			lastUrl = uri.toString();
			try {
				// Any exception from building or starting the intent ends in a toast and a false
				// result.
				Intent i = IntentUtils.buildIntent(uri, scheme);
				startActivity(i);
				return true;
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Returns true when the WebView must not load the URL itself, because it was handled or
		 * handed off, and false to let it load. Special schemes are checked before openExternally.
		 * Because sms and smsto match only when openExternally is off, they otherwise fall to the
		 * external branch.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			boolean urlHandled = false;
			String scheme = uri.getScheme();
			String url = uri.toString();
			// URIs that UrlUtils.isAndromoUri accepts are always consumed, even when opening them
			// fails; the failure only shows a toast.
			if (UrlUtils.isAndromoUri(uri)) {
				boolean success = IntentUtils.openUri(Custompage_1615385366_bbfa7e6820.this, uri);
				if (!success) {
					String urlDisplayText = UrlUtils.getDisplayUrl(uri);
					String message = getString(R.string.failed_to_open_url, urlDisplayText);
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
				urlHandled = true;
				lastUrl = uri.toString();
			} else if ("tel".equals(scheme)) {
				// The phone number is pulled out and rebuilt into a URI for ACTION_DIAL, which
				// opens the dialer without placing the call.
				String fallbackUrl = UrlUtils.getPhoneNumber(uri);
				Uri fallbackUri = IntentFactory.buildUri(fallbackUrl, 5432);
				startIntentForUrl(Intent.ACTION_DIAL, fallbackUri, R.string.dialer_not_available);
				urlHandled = true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri fallbackUri = IntentFactory.buildUri(uri, 5432);
				launchExternalIntent(fallbackUri, scheme);
				urlHandled = true;
			} else if ("mailto".equals(scheme)) {
				Uri fallbackUri = IntentFactory.buildUri(uri, 5418);
				startIntentForUrl(Intent.ACTION_VIEW, fallbackUri, R.string.no_email_clients_configured);
				urlHandled = true;
			} else if ("geo".equals(scheme)) {
				Uri fallbackUri = IntentFactory.buildUri(uri, 5418);
				startIntentForUrl(Intent.ACTION_VIEW, fallbackUri, R.string.no_app_found_to_open_map_location);
				urlHandled = true;
			} else if ("market".equals(scheme)) {
                Uri fallbackUri = IntentFactory.buildUri(uri, 5432);
				startIntentForUrl(Intent.ACTION_VIEW, fallbackUri, R.string.no_app_found_to_open_market_link);
				urlHandled = true;
			} else if ("vnd.youtube".equals(scheme)) {
				Uri fallbackUri = IntentFactory.buildUri(uri, 5383);
				startIntentForUrl(Intent.ACTION_VIEW, fallbackUri, R.string.no_app_found_to_open_url);
				urlHandled = true;
			} else if (openExternally) {
				String fallbackUrl = null;
				Uri fallbackUri = null;
				try {
					// Always open web URLs in WebView even if "Open Link Externally" is enabled.
					if (UrlUtils.isInternalUrl(uri)) {
						urlHandled = false;
						lastUrl = url;
					} else {
						fallbackUri = IntentFactory.toExternalUri(uri);
						fallbackUrl = fallbackUri.toString();
						try {
							IntentUtils.openUrl(view.getContext(), fallbackUrl);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						urlHandled = true;
						lastUrl = fallbackUrl;
					}
				} catch (Exception ex) {
					String displayUrl;
					if (UrlUtils.isInternalUrl(uri)) {
						displayUrl = UrlUtils.getDisplayUrl(uri);
						String message = getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(displayUrl));
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						lastUrl = url;
					} else {
						if (fallbackUri != null) {
							displayUrl = UrlUtils.getDisplayUrl(fallbackUri);
							String message = getString(R.string.failed_to_open_url, displayUrl);
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							lastUrl = fallbackUrl;
						} else {
							displayUrl = UrlUtils.getDisplayUrl(uri);
							String message = getString(R.string.failed_to_open_url, displayUrl);
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							lastUrl = url;
						}
					}
					urlHandled = true;
				}
			} else if ("file:///android_asset/webkit/".equals(url)) {
				urlHandled = false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// Get URI of last URL
				uri = Uri.parse(lastUrl);
				boolean supportedScheme = false;
				if (uri != null) {
					scheme = uri.getScheme();
					supportedScheme = "andromo".equals(scheme) || "tel".equals(scheme) ||
									  "mailto".equals(scheme) || "geo".equals(scheme) ||
									  "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
                                      "sms".equals(scheme) || "smsto".equals(scheme);
				}
				if (supportedScheme) {
					// Handle last URI again
					handleUrlOverride(view, uri);
					urlHandled = true;
				} else {
					view.loadUrl(lastUrl);
					urlHandled = true;
				}
			} else {
				// An ordinary URL loads in the WebView and is remembered for a later about:blank.
				urlHandled = false;
				lastUrl = url;
			}
			return urlHandled;
		}

		private boolean startIntentForUrl(String action, Uri uri, int errorResId) {
			// An errorResId of 0 suppresses the toast when no app can take the intent.
			lastUrl = uri.toString();
			try {
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			} catch (Exception ex) {
				if (errorResId != 0) {
					Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		@Override
        public void onLoadResource(WebView webView, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Stops the spinner and flushes cookies once the page is done.
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
	    	CookieSyncManager.getInstance().sync();
			// Clear the history records of 'about:blank'
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is never stored, so currentUrl keeps the real page for refresh and
			// Retry.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			startRefreshAnimation();
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Legacy callback; it receives only main-page failures.
			showNoConnectionDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// The newer callback reports every resource, so showNoConnectionDialog filters by
			// currentUrl.
			showNoConnectionDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Gracefully quit by destroying the WebView.
			if (Custompage_1615385366_bbfa7e6820.this.webView != null) {
				Custompage_1615385366_bbfa7e6820.this.webView.destroy();
				Custompage_1615385366_bbfa7e6820.this.webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The request-based callback passes its parsed URI straight to handleUrlOverride.
			return handleUrlOverride(view, request.getUrl());
		}

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean urlHandled = false;
			// A null or empty URL is consumed, so the WebView does not try to load it.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				urlHandled = handleUrlOverride(view, uri);
			} else {
				urlHandled = true;
				lastUrl = url;
			}
			return urlHandled;
		}

	}

}
