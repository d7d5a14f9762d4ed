/*
 * Hosts one WebView that shows bundled or configured web content, with a toolbar, a refresh menu
 * item and a content ad. onCreate configures the WebView and installs two clients.
 * CustomWebViewClient sends special URL schemes to other apps through intents and handles load
 * errors. CustomWebChromeClient turns page geolocation prompts into Android runtime permission
 * requests. The clients share the activity's fields: pageUrl and pageLoading drive the refresh
 * action and its indicator, resumed gates the no-connection dialog, and geoCallback/geoOrigin
 * carry a pending prompt across to onRequestPermissionsResult.
 */
package com.ixlerel.dev1070938.app1175764;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.MenuInflater;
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

public class Custompage_1615385478_3e70ca0816 extends AndromoActivity
{
	// ========== Instance variables ==========
	int themeId = -1;

	/**
	 * Last URL reported by onPageStarted other than about:blank, and null until the first page
	 * starts. The refresh item reloads it, and showNoConnectionDialog reacts only to errors for
	 * this URL.
	 */
	private String pageUrl;
	private int requestCode = -1;
	/**
	 * When false, sms links go through openExternalIntent. When true, sms links and any other
	 * non-internal URL left unhandled are passed to the external handler branch in handleUrl.
	 */
	private boolean useExternalHandler = false;
	/**
	 * True between onResume and onPause; the no-connection dialog is shown only while this is set.
	 */
	private boolean resumed;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can restart the
	 * indicator if the menu is built in the middle of a load.
	 */
	private boolean pageLoading = false;
	/**
	 * When false, onCreate leaves WebView geolocation off and the chrome client denies every
	 * prompt.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch for built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Non-null only while a location permission request is pending; onRequestPermissionsResult
	 * answers it and then clears both fields.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Always requested together under request code 1, which onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

	WebView webView;
	MenuItem refreshItem;

	// ========== Private methods ==========

	private void callWebViewMethod(String methodName)
	{
		// Calls a public no-argument WebView method by name through reflection, and ignores a
		// missing or failing method. Does nothing once webView has been destroyed and set to null.
		if (webView != null)
		{
			try
			{
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
			{
				// ignore the error
			}
		}
	}

    // ========== Protected methods ==========

    protected final void startRefreshIndicator() {
        // refreshItem stays null until onCreateOptionsMenu runs, so a load that starts earlier
        // shows no indicator until the menu exists.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

	// ========== Overridden methods ==========

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage_1615385478_3e70ca0816_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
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

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Called before anything else, because the platform honours this setting only while no
		// WebView or CookieManager instance exists yet.
		CookieManager.setAcceptFileSchemeCookies(true);
		super.onCreate(savedInstanceState);

		if (themeId == -1) {
			themeId = AppColors.getThemeId(this);
		}

		setToolbarTitle(R.string.Custompage_1615385478_3e70ca0816_activity_title);

		// Creates the sync manager that onResume, onPause and onPageFinished later reach through
		// getInstance.
		CookieSyncManager.createInstance(this);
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
		// Resolves to the app's private databases folder, e.g. /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		// Mixed-content mode and third-party cookies exist only from Lollipop (API 21) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
	  	  webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
                
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hiding the on-screen buttons keeps pinch zoom when zoomEnabled is true.
        webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is offered to any app that can view the URL with its reported MIME type. If
		// no such app exists, IntentUtils.openUrl gets the plain URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Link to the default viewer app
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

		Intent inent = getIntent();
		if (inent != null)
		{
			navigationPage = inent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
		}

		if (navigationPage != null && !navigationPage.equals(""))
		{
			String url = "file:///android_asset/Custompage_1615385478_3e70ca0816" + navigationPage;
			webView.loadUrl(url);
		}
		else
		{
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			}
			else
			{
                                String url = getString(R.string.Custompage_1615385478_3e70ca0816_webview_content);
				webView.loadUrl(url);
			}
		}
                
                AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);

		// Covers a load that began before the menu existed.
		if (pageLoading)
		{
                    startRefreshIndicator();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Reloads the ad into the same content slot used in onCreate.
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		if (webView != null)
		{
			// Nulling the field makes the null checks in callWebViewMethod, onKeyDown, refresh and
			// onSaveInstanceState skip a destroyed view.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through the WebView history first and leaves the activity only when there is
		// none left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

		// If it wasn't the Back key or there's no web page history, call its super method
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
					if (webView != null)
					{
						// pageUrl is preferred over reload() because after an error the view holds
						// about:blank, while pageUrl still holds the failed URL.
						if (pageUrl != null)
						{
							webView.loadUrl(pageUrl);
						}
						else
						{
							webView.reload();
						}
					}
				// The item counts as consumed even when there is no WebView to refresh.
				return true;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// Only request code 1 with a pending prompt is handled here; all other results go to the
		// superclass.
		if (requestCode == 1) {
			if (geoCallback != null && geoOrigin != null) {
				boolean granted = true;
				// An empty result array, as when the request is interrupted, counts as denied, and
				// one denied entry denies the whole request: [GRANTED, DENIED] gives false.
				if (grantResults.length > 0) {
					for (int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							granted = false;
							break;
						}
					}
				} else {
					granted = false;
				}
				// retain=false, so the WebView asks again on the next prompt instead of
				// remembering the answer.
				geoCallback.invoke(geoOrigin, granted, false);
				geoCallback = null;
				geoOrigin = null;
				return;
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (webView != null)
		{
			// This history is what onCreate restores when no navigation page is passed.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	// ========== Inner classes ==========

	final class CustomWebViewClient extends WebViewClient
	{
		/**
		 * Last URL this client loaded or handed to another app; handleUrl replays it when a
		 * navigation to about:blank comes in.
		 */
		String lastLoadedUrl = "";

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;
                        
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();

			// about:blank is the error placeholder; clearing history here means Back cannot return
			// to it or to the pages behind it.
			if (url.equals("about:blank"))
			{
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Skipping about:blank keeps pageUrl on the failed URL, so Retry and refresh reload
			// the real page.
			if (!url.equals("about:blank"))
			{
				pageUrl = url;
			}
                        
			pageLoading = true;
                        startRefreshIndicator();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Pre-API-23 error callback; it routes into the same dialog path as the newer
			// overload.
			showNoConnectionDialog(view, failingUrl);
		}

		@Override
		@TargetApi(24)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

			int errorCode = error.getErrorCode();
			showNoConnectionDialog(view, request.getUrl().toString());
		}

		@Override
		@TargetApi(26)
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

			// Returning true reports the crash as handled so the app process is not killed. The
			// destroyed view is nulled so later lifecycle calls skip it.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

			// API 24 and later pass a Uri, which goes straight to the shared handleUrl.
			return handleUrl(view, request.getUrl());
		}
                
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr)
		{
			// A null or empty URL is consumed, so the WebView loads nothing, and recorded as the
			// last URL.
			if (urlStr == null || urlStr.equals("")) {
				lastLoadedUrl = urlStr;
				return true;
			}

			return handleUrl(view, Uri.parse(urlStr));
		}

		/**
		 * Returns true only if startActivity did not throw. A messageId of 0 suppresses the toast.
		 * The URI is recorded before the attempt, so a failed launch can still be replayed through
		 * about:blank.
		 */
		private boolean startIntentWithFallback(String action, Uri uri, int messageId) {

			boolean handled = false;
			lastLoadedUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				handled = true;
			}
			catch (Exception e) {
				if (messageId != 0) {
					int messageDuration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(getApplicationContext(), messageId, messageDuration);
					toast.show();
				}
			}
			return handled;
		}

		private boolean openExternalIntent(Uri uri, String scheme) {

			boolean handled = false;
			lastLoadedUrl = uri.toString();

			try {
				// IntentUtils.buildIntent builds the intent from the URI and its scheme. Any
				// failure shows the generic no-app toast and returns false.
				Intent externalIntent = IntentUtils.buildIntent(uri, scheme);
				startActivity(externalIntent);
				handled = true;
			}
			catch (Exception e) {
				String message = getString(R.string.no_app_found_to_open_url);

				int messageDuration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(getApplicationContext(), message, messageDuration);
				toast.show();
			}

			return handled;
		}

		/**
		 * Returns what shouldOverrideUrlLoading expects: true means this client dealt with the URL
		 * and the WebView must not load it, false lets the WebView load it. The order of checks
		 * matters: app URIs, tel, sms (only without the external handler), mailto, geo, market,
		 * YouTube, then the external handler.
		 */
		private boolean handleUrl(WebView view, Uri uri) {

			boolean done = false;

			String scheme = uri.getScheme();
			String urlStr = uri.toString();
                        
			boolean enableUrl = UrlUtils.isAndromoUri(uri);
			// enableAk affects only the about:blank replay below.
			boolean enableAk = "andromo".equals(scheme);
			boolean enableTel = "tel".equals(scheme);
			boolean enableMail = "mailto".equals(scheme);
			boolean enableGeo = "geo".equals(scheme);
			boolean enableMarket = "market".equals(scheme);
			boolean enableYoutube = "vnd.youtube".equals(scheme);
			boolean enableSms = "sms".equals(scheme) || "smsto".equals(scheme);

			// App URIs are always consumed, even when opening fails, so the WebView never tries to
			// load them itself.
			if (enableUrl) {
				if (!IntentUtils.openUri(Custompage_1615385478_3e70ca0816.this, uri)) {
					int messageDuration = Toast.LENGTH_SHORT;
					String messageText = getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri));
					Toast toast = Toast.makeText(getApplicationContext(), messageText, messageDuration);
					toast.show();
				}

				lastLoadedUrl = uri.toString();
				return true;
			}

			if (enableTel) {
				// The phone number is pulled out and rebuilt through IntentFactory, then sent with
				// ACTION_DIAL so the dialer opens without placing the call.
				Uri telUri = IntentFactory.buildUri(UrlUtils.getPhoneNumber(uri), 5432);
				startIntentWithFallback(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				done = true;
			}
			else if (!useExternalHandler && enableSms) {
				Uri smsUri = IntentFactory.buildUri(uri, 5432);
				openExternalIntent(smsUri, scheme);
				done = true;
			}
			else if (enableMail) {
				Uri mailUri = IntentFactory.buildUri(uri, 5418);
				startIntentWithFallback(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
				done = true;
			}
			else if (enableGeo) {
				Uri geoUri = IntentFactory.buildUri(uri, 5418);
				startIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				done = true;
			}
			else if (enableMarket) {
				Uri marketUri = IntentFactory.buildUri(uri, 5432);
				startIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				done = true;
			}
			else if (enableYoutube) {
				Uri ytUri = IntentFactory.buildUri(uri, 5383);
				startIntentWithFallback(Intent.ACTION_VIEW, ytUri, R.string.no_app_found_to_open_url);
				done = true;
			}
			else if (useExternalHandler) {
				String externalUrlStr = null;
				Uri externalUri = null;

				// the URL will open in the external browser/document handler
				try {
					// Internal URLs stay in the WebView; any other URL is converted and opened
					// outside the app.
					if (UrlUtils.isInternalUrl(uri)) {
						lastLoadedUrl = urlStr;
						return false;
					}

					externalUri = IntentFactory.toExternalUri(uri);
					externalUrlStr = externalUri.toString();

					try {
						IntentUtils.openUrl(view.getContext(), externalUrlStr);
					} catch (ActivityNotFoundException e) {
						Context context = getApplicationContext();
						String message = getString(R.string.no_app_found_to_open_url);
						Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
						toast.show();
					}

					done = true;
					lastLoadedUrl = externalUrlStr;
					return done;
				} catch (Exception e) {
					// force fall through
				}

				// Reached only when an unexpected exception is thrown above. The toast names the
				// URL in the most converted form that exists: the internal URL, then the external
				// URI if conversion succeeded, otherwise the original.
				Context context = getApplicationContext();
				String messageText;
				if (UrlUtils.isInternalUrl(uri)) {
					messageText = getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri)));
					lastLoadedUrl = urlStr;
				} else if (externalUri != null) {
					messageText = getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(externalUri));
					lastLoadedUrl = externalUrlStr;
				} else {
					messageText = getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri));
					lastLoadedUrl = urlStr;
				}
				Toast toast = Toast.makeText(context, messageText, Toast.LENGTH_SHORT);
				toast.show();
				done = true;
			}

			// Unclaimed URLs: the asset webkit path and ordinary URLs load in the WebView and
			// return false, while about:blank replays the last URL and returns true.
			if (!done) {
				if ("file:///android_asset/webkit/".equals(urlStr)) {
					return false;
				}
				else if ("about:blank".equalsIgnoreCase(urlStr)) {
					// about:blank: handle the last URL again
					Uri lastUri = Uri.parse(lastLoadedUrl);
					// Example: after a tel: link, lastLoadedUrl holds the tel URI, so about:blank
					// opens the dialer again; after an http page, that page is reloaded in the
					// WebView instead.
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						enableAk = "andromo".equals(lastScheme);
						enableTel = "tel".equals(lastScheme);
						enableMail = "mailto".equals(lastScheme);
						enableGeo = "geo".equals(lastScheme);
						enableMarket = "market".equals(lastScheme);
						enableYoutube = "vnd.youtube".equals(lastScheme);
						enableSms = "sms".equals(lastScheme) || "smsto".equals(lastScheme);
					}

					if (enableAk || enableTel || enableMail || enableGeo || enableMarket || enableYoutube || enableSms) {
						// it's an andromo scheme or any other handled by this client
						handleUrl(view, lastUri);
					}
					else {
						// reload the last URL in the WebView
						view.loadUrl(lastLoadedUrl);
					}
				}
				else {
					lastLoadedUrl = urlStr;
					return false;
				}
			}

			// Every path that reaches here has dealt with the URL, so the WebView loads nothing.
			return true;
		}

		private void showNoConnectionDialog(final WebView view, String failingUrl) {

			// Only a failure of the main page URL reacts here; errors for other URLs are ignored.
			// The page is replaced with about:blank, which onPageFinished then clears from
			// history.
			if (pageUrl != null && pageUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");

				// The dialog is built only for a foreground activity that is not finishing.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Custompage_1615385478_3e70ca0816.this);
					alertBuilder.setTitle("No Internet connection");
					alertBuilder.setMessage("Please check your connection and try again.");

					alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (pageUrl != null) {
								view.loadUrl(pageUrl);
							}
						}
					});

					alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					alertBuilder.create().show();
				}
			}
		}
	}

	final class CustomWebChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
			long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size: an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

			if (geolocationEnabled) {
				// If either location permission is missing, the prompt is stored and a request is
				// made. Otherwise access is granted at once with retain=false.
				if (ContextCompat.checkSelfPermission(Custompage_1615385478_3e70ca0816.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
								ContextCompat.checkSelfPermission(Custompage_1615385478_3e70ca0816.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					geoCallback = callback;
					geoOrigin = origin;

					// When a rationale is due, the request is made only after OK. Cancel or
					// dismissing the dialog denies the stored prompt.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385478_3e70ca0816.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385478_3e70ca0816.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

						String msg = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// request permission location
										ActivityCompat.requestPermissions(Custompage_1615385478_3e70ca0816.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// deny location access
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Custompage_1615385478_3e70ca0816.this).setMessage(msg)
								.setPositiveButton(android.R.string.ok, btnListener)
								.setNegativeButton(android.R.string.cancel, btnListener)
								.setOnCancelListener(cancelListener)
								.create().show();

					} else {
						// request permission location
						ActivityCompat.requestPermissions(Custompage_1615385478_3e70ca0816.this, locationPermissions, 1);
					}

					// The prompt stays pending and is answered later, by
					// onRequestPermissionsResult or the rationale dialog.
					return;
				}

				callback.invoke(origin, true, false);
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}
}
