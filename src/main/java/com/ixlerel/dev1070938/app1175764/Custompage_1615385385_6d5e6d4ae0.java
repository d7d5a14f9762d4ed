/*
 * Shows one configured page in a WebView and sends links that the WebView should not load to other
 * apps. onCreate sets up the WebView, its two clients and its download handling, then loads a
 * bundled asset named by an intent extra, the saved WebView state, or a URL from a string
 * resource, in that order of preference. The WebViewClient routes each navigation by scheme and
 * records lastUrl and currentUrl, which error handling, retry and refresh use later. The chrome
 * client answers geolocation prompts, keeping the callback and origin until
 * onRequestPermissionsResult can answer them. Lifecycle methods pause, resume and destroy the
 * WebView and start or stop cookie syncing.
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

public class Custompage_1615385385_6d5e6d4ae0 extends AndromoActivity
{
	/**
	 * A value of -1 means no theme has been resolved yet; onCreate fills it from AppColors only
	 * while it is still -1.
	 */
	int themeId = -1;
	
	/**
	 * Both location permissions are requested together with request code 1, and
	 * onRequestPermissionsResult checks for that same code.
	 */
	private final static String[] locationPermissions = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private final static ActivityHelper activityHelper = new ActivityHelper();

	private int id = -1;
	
	/**
	 * When true, every link that no earlier scheme branch handles goes to an external app, and
	 * sms/smsto links skip their own branch and reach that external path.
	 */
	private boolean openLinksExternally = false;

	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so the
	 * refresh indicator also starts when the menu is built during a load.
	 */
	private boolean isLoading = false;
	MenuItem refreshItem;

	/**
	 * While false, the chrome client denies every geolocation prompt at once and onCreate leaves
	 * the WebView's geolocation setting untouched.
	 */
	private boolean geolocationEnabled = false;

	/**
	 * Drives five settings in onCreate: built-in zoom, zoom support, overview mode and wide
	 * viewport.
	 */
	private boolean zoomEnabled = true;

	WebView webView;

	/**
	 * Holds a geolocation callback while a runtime permission request is in progress;
	 * onRequestPermissionsResult invokes it and clears it together with pendingGeoOrigin.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;

	private String pendingGeoOrigin = null;
	
	
	/**
	 * Looks up a public no-argument WebView method by name and calls it; any lookup or invocation
	 * failure is ignored. Does nothing when webView is null, for example after the render process
	 * was lost.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method aMethod = WebView.class.getMethod(methodName);
				aMethod.invoke(webView);
			} catch (NoSuchMethodException e) {

			} catch (IllegalAccessException e) {

			} catch (InvocationTargetException e) {

			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage_1615385385_6d5e6d4ae0_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Sets the layout of this activity.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/*
	 * Returns true if the parent activity type is available to open and
	 * navigate to, or false otherwise.
	 */
	@Override
	protected boolean isParentReachable() {
		final String activityName = "material";
		return activityHelper.isParentReachable(this, activityName);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	final class CustomPageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the estimated size, so an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// The final false passed to invoke means the denial is not remembered for the origin.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			
			// The prompt is allowed at once only if both fine and coarse location are already
			// granted.
			if (ContextCompat.checkSelfPermission(Custompage_1615385385_6d5e6d4ae0.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Custompage_1615385385_6d5e6d4ae0.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// permissions already granted
				callback.invoke(origin, true, false);
			} else {
				// Stored before any request is made, because the answer arrives asynchronously in
				// onRequestPermissionsResult or in the dialog listeners below.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				
				// The system request is made directly unless either permission needs a rationale;
				// in that case the explanation dialog is shown first.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385385_6d5e6d4ae0.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385385_6d5e6d4ae0.this, Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					ActivityCompat.requestPermissions(Custompage_1615385385_6d5e6d4ae0.this,
							locationPermissions,
						    1);
				} else {					  
					String details = getString(R.string.location_permission_request);
				    
				    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				    {
				        @Override
				        public void onClick(DialogInterface dialog, int which)
				        {
				            // OK asks for the permissions, and the answer comes through
				            // onRequestPermissionsResult; Cancel denies the pending prompt at
				            // once.
				            switch (which)
				            {
				            case DialogInterface.BUTTON_NEGATIVE:
				            	pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
				                break;
				            case DialogInterface.BUTTON_POSITIVE:
				            	ActivityCompat.requestPermissions(Custompage_1615385385_6d5e6d4ae0.this,
				            			locationPermissions,
										    1);
				                break;
				            }
				        }
				    };
				    
				    // Dismissing the dialog without pressing a button also denies the prompt.
				    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface di) {
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};
				    
				    AlertDialog dialog = new AlertDialog.Builder(Custompage_1615385385_6d5e6d4ae0.this)
				            .setMessage(details)
				            .setPositiveButton(android.R.string.ok, listener)
				            .setNegativeButton(android.R.string.cancel, listener)
				            .setOnCancelListener(onCancelListener)
				            .create();
				    
				    dialog.show();
				}
			}
		}
	}

	final class CustomPageWebViewClient extends WebViewClient {
		/**
		 * Holds the last URL this client handled, launched or let load; starts empty and is
		 * replayed when the page turns into about:blank.
		 */
		String lastUrl = "";

		@Override
		@TargetApi(24)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// Overload used on API 24 and above; both overloads end in handleUrlLoad.
			return handleUrlLoad(view, request.getUrl());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// A null or empty URL is consumed (true stops the WebView from loading it) and
			// recorded as lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			
			Uri uri = Uri.parse(url);
			return handleUrlLoad(view, uri);
		}
		
		/**
		 * Returns true when the URI was consumed here, by launching another app or showing a
		 * toast, and false to let the WebView load it. The order of the checks matters: app URIs
		 * recognized by UrlUtils come first, then the fixed schemes, then external opening, then
		 * in-WebView loading.
		 */
		private boolean handleUrlLoad(final WebView view, final Uri uri)
		{
			final String scheme = uri.getScheme();
			final String urlString = uri.toString();
			
			if (UrlUtils.isAndromoUri(uri)) {
				if (!IntentUtils.openUri(Custompage_1615385385_6d5e6d4ae0.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = uri.toString();
				
				return true;			
			} else if ("tel".equals(scheme)) {
				// The phone number is taken out of the tel URI and passed to the dialer, which
				// only pre-fills it.
				launchIntentOrToast(Intent.ACTION_DIAL,
					IntentFactory.buildUri(UrlUtils.getPhoneNumber(uri), 5432),
					R.string.dialer_not_available
				);
				return true;
			} else if (!openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUriExternally(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW,
					IntentFactory.buildUri(uri, 5418),
					R.string.no_email_clients_configured
				);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW,
					IntentFactory.buildUri(uri, 5418),
					R.string.no_app_found_to_open_map_location
				);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW,
					IntentFactory.buildUri(uri, 5432),
					R.string.no_app_found_to_open_market_link
				);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW,
					IntentFactory.buildUri(uri, 5383),
					R.string.no_app_found_to_open_url
				);
				return true;
			} else if (openLinksExternally) {
				Uri normalizedUri = null;
				String url = null;

				// Exceptions from normalizing or opening, apart from a missing activity, fall
				// through to the reporting code after this block.
				try {
					// Internal URLs are not opened externally. Returning false leaves the load to
					// the WebView.
					if (UrlUtils.isInternalUrl(uri)) {
						lastUrl = urlString;
						return false;
					}
					
					normalizedUri = IntentFactory.toExternalUri(uri);
					url = normalizedUri.toString();
					
					// open url externally
					try {
						IntentUtils.openUrl(view.getContext(), url);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					
					lastUrl = url;
					
					return true;
				} catch (Exception e) {
					// could not open url, report it below
				}
				
				// If an exception was thrown, the toast depends on the case: internal URLs show a
				// formatted display URL; a normalized URI shows that URI and records it; any other
				// URI shows its own display form.
				if (UrlUtils.isInternalUrl(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
				} else if (normalizedUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(normalizedUri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = urlString;
				return true;
			} else {
				// The bundled asset root is always left to the WebView to load.
				String fixedAppUrl = "file:///android_asset/webkit/";
				if (fixedAppUrl.equals(urlString)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(urlString)) {
					Uri lastUrlUri = Uri.parse(lastUrl);
					String lastScheme = lastUrlUri != null ? lastUrlUri.getScheme() : null;
					boolean handledScheme = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
							"market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
					boolean handled = handledScheme;
					// handle the last url again if it used one of the schemes above, otherwise load it
					if (handled) {
						handleUrlLoad(view, lastUrlUri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				} else {
					// Ordinary URLs are recorded and loaded by the WebView itself.
					lastUrl = urlString;
					return false;
				}
			}
			
		}
		
		/**
		 * Records the URI as lastUrl before trying, so a failed launch still counts as the last
		 * URL; any exception from building or starting the intent shows a toast and returns false.
		 */
		private boolean launchUriExternally(Uri uri, String scheme) {
			lastUrl = uri.toString();
			
			try {
				Intent intent = IntentUtils.buildIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				// no app found to open the uri
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			
		}


		
		/**
		 * Starts an activity for the action and URI, recording the URI first; an errorMsgId of 0
		 * suppresses the toast on failure.
		 */
		private boolean launchIntentOrToast(String action, Uri uri, int errorMsgId) {
			lastUrl = uri.toString();
			
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				// no app found to handle the intent
				if (errorMsgId != 0) {
					Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Ends the loading state, collapses the refresh indicator and flushes cookies to
			// storage.
			isLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			
			// Clearing history when about:blank finishes means canGoBack in onKeyDown finds no
			// earlier entries behind the blank page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is never recorded, so refresh and Retry reload the last real page rather
			// than the blank one that handleLoadError loads.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			
			isLoading = true;
			
			startRefreshAnimation();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both error overloads pass the failing URL to handleLoadError; the error code is not
			// used to decide anything.
			handleLoadError(view, failingUrl);
		}
		
		@Override
		@TargetApi(24)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			int errorCode = error.getErrorCode();
			
			handleLoadError(view, request.getUrl().toString());
		}
		
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Destroys and drops the dead WebView; returning true tells the system the app handled
			// the loss. Later callers check webView for null.
			if (webView != null)
			{
				webView.destroy();
				webView = null;				
			}
			
			return true;
		}
		
		
		/**
		 * Acts only when the failure is for currentUrl, the main page, so failed subresources are
		 * ignored. It replaces the page with about:blank and shows a Retry dialog only while the
		 * activity is resumed and not finishing.
		 */
		private void handleLoadError(final WebView view, String failingUrl) {
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				
				if (isResumed && !isFinishing())
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Custompage_1615385385_6d5e6d4ae0.this);
					dialog.setTitle("No Internet connection");
					dialog.setMessage("Please check your connection and try again.");
					dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (currentUrl != null) {
								// Retry reloads currentUrl, which about:blank never overwrote.
								view.loadUrl(currentUrl);
							}
						}
					});
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	/**
	 * The last non-blank URL whose load started; used by handleLoadError, Retry and refresh.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; handleLoadError reads it before showing a dialog.
	 */
	private boolean isResumed;

	/**
	 * Expanding the refresh item's action view shows the loading indicator; onPageFinished
	 * collapses it again.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}


	@Override
	@SuppressLint({ "SetJavaScriptEnabled" })
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, because file-scheme cookies must be allowed before the
		// CookieManager is first used.
		CookieManager.setAcceptFileSchemeCookies(true);
		super.onCreate(savedInstanceState);
		
		if (themeId == -1) {
			themeId = AppColors.getThemeId(this);
		}

		setToolbarTitle(R.string.Custompage_1615385385_6d5e6d4ae0_activity_title);

		// Must exist before onPageFinished, onPause and onResume call
		// CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView) findViewById(R.id.webView1);
		// Both clients are attached before any URL is loaded, so the first navigation already goes
		// through them.
		webView.setWebChromeClient(new CustomPageChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new CustomPageWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Web database files go under this app's own data directory.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		// From Lollipop on, mixed content runs in compatibility mode and third-party cookies are
		// accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// A download opens a view intent typed with its MIME type; if no activity handles it, the
		// URL is passed to IntentUtils.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});
		
		String navigationPage = "";
		String webViewUrlToLoad = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
		}
		// An extra such as "/index.html" is appended to the asset folder path; with no extra,
		// saved state is restored, and only on a first start is the configured URL loaded.
		if (navigationPage != null && !navigationPage.equals("")) {
			webViewUrlToLoad = "file:///android_asset/Custompage_1615385385_6d5e6d4ae0" + navigationPage;
			webView.loadUrl(webViewUrlToLoad);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webViewUrlToLoad = getString(R.string.Custompage_1615385385_6d5e6d4ae0_webview_content);
				webView.loadUrl(webViewUrlToLoad);
			}
		}
		

		// Loads an ad into the content ad layout; onDelayedAdLoad repeats the same load.
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, adLayout, AdConfig.AdPlacement.DEFAULT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// The menu can be built after a load has started, so the indicator is started here if
		// isLoading is already true.
		refreshItem = (MenuItem) menu.findItem(R.id.refresh);
		if (isLoading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, adLayout, AdConfig.AdPlacement.DEFAULT);
	}

	// onStop called before
	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through WebView history first and reaches the default handling
		// only when there is nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.refresh) {
			if (webView != null)
			{
				// Loads currentUrl instead of calling reload, so after an error has left
				// about:blank showing, refresh returns to the real page.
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
	public void onPause() {
		super.onPause();
		// Pauses the WebView, stops cookie syncing and marks the activity as not resumed, which
		// stops handleLoadError from showing dialogs.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		boolean handled = false;
		
		// Handled only when a geolocation prompt is waiting. An empty result array, as from an
		// interrupted request, counts as denial, and any single denial also denies: for example,
		// [GRANTED, DENIED] gives false.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			handled = true;
			
			boolean allow = false;
			if (grantResults.length > 0) {
				allow = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allow = false;
						break;
					}
				}
			}
			
			pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
			
			// Cleared so a later result with code 1 cannot invoke the same callback twice.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		}
		
		// Results this class did not consume go to the base class.
		if (!handled) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes the WebView, restarts cookie syncing and allows error dialogs again.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saves the WebView's history into the bundle; onCreate restores it only when no
			// navigation extra is present.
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
	
}
