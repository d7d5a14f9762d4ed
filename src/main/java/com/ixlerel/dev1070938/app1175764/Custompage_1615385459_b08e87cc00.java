/*
 * Shows a bundled or configured web page in a WebView inside a toolbar activity. It routes link
 * clicks to other apps by URI scheme and answers location prompts from pages. onCreate configures
 * the WebView and attaches CustomWebViewClient, which tracks the current page and its loading
 * state, and CustomChromeClient, which handles storage quota and geolocation prompts. State shared
 * by these pieces lives in activity fields: pageUrl drives refresh and the retry dialog, loading
 * and refreshItem drive the refresh menu's action view, and resumed gates the error dialog. A
 * geolocation prompt parks its callback in pendingGeoCallback and pendingGeoOrigin until the
 * permission result answers it.
 */
package com.ixlerel.dev1070938.app1175764;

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

public class Custompage_1615385459_b08e87cc00 extends AndromoActivity
{
	/**
	 * -1 means not yet resolved; onCreate fills it from AppColors.getThemeId only while it still
	 * holds -1.
	 */
	int primaryColor=-1;
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	/**
	 * The last started URL other than about:blank, set in onPageStarted. Refresh and Retry reload
	 * it, and handleLoadError compares against it to tell a main-page failure from a subresource
	 * failure.
	 */
	private String pageUrl;

	WebView webView;

	/**
	 * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
	 */
	MenuItem refreshItem;

	private int menuIndex = -1;

	/**
	 * When true, sms and smsto skip their dedicated branch, and handleUrl passes any non-internal
	 * URI with an unlisted scheme to another app.
	 */
	private boolean intentSchemesEnabled = false;

	/**
	 * True from onPageStarted until onPageFinished, so a menu created mid-load can still show the
	 * refresh item expanded.
	 */
	private boolean loading = false;

	/**
	 * Set in onResume and cleared in onPause; the connection-error dialog is shown only while this
	 * is true.
	 */
	private boolean resumed;

	/**
	 * When false, the WebView geolocation setting stays off and CustomChromeClient denies every
	 * prompt.
	 */
	private boolean geolocationEnabled = false;

	private boolean zoomEnabled = true;

	/**
	 * Holds the page's geolocation callback while a system permission request or the rationale
	 * dialog is outstanding; onRequestPermissionsResult answers it and then clears it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;

	private String pendingGeoOrigin = null;

	/**
	 * Both permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult matches.
	 */
	private static String[] LOCATION_PERMISSIONS = new String[] {
			"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
	};

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	final class CustomWebViewClient extends WebViewClient
	{
		/**
		 * Records the last URL handled or dispatched, so that a later about:blank navigation can
		 * replay it; openExternal, openIntent and handleUrl all update it.
		 */
		String lastUrl = "";

		public void onLoadResource(WebView view, String url)
		{
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is the placeholder loaded after an error, so it must not overwrite
			// pageUrl; otherwise Retry and refresh would reload the blank page.
			if (!url.equals("about:blank"))
				Custompage_1615385459_b08e87cc00.this.pageUrl = url;
			Custompage_1615385459_b08e87cc00.this.loading = true;
			Custompage_1615385459_b08e87cc00.this.updateRefreshItem();
		}

		public void onPageFinished(WebView view, String url)
		{
			Custompage_1615385459_b08e87cc00.this.loading = false;
			if (Custompage_1615385459_b08e87cc00.this.refreshItem != null)
				MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();
			// Clearing history once the blank placeholder finishes leaves onKeyDown no earlier
			// entries to go back to.
			if (url.equals("about:blank"))
				view.clearHistory();
		}

		/**
		 * The scheme is passed as the action to IntentUtils.buildIntent. Any exception, including
		 * no matching activity, shows a toast and yields false.
		 */
		private boolean openExternal(Uri uri, String action) {
			lastUrl = uri.toString();
			try {
				Intent i = IntentUtils.buildIntent(uri, action);
				Custompage_1615385459_b08e87cc00.this.startActivity(i);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * A message of 0 means a failure is silent; otherwise that string resource is toasted.
		 */
		private boolean openIntent(String action, Uri uri, int message)
		{
			lastUrl = uri.toString();
			try {
				Intent i = new Intent(action, uri);
				Custompage_1615385459_b08e87cc00.this.startActivity(i);
				return true;
			} catch (Exception e) {
				if (message != 0) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Overload used on API 24 and later; it hands the request URI to the same handleUrl as the
		 * string overload.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			Uri url = request.getUrl();
			return handleUrl(view, url);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed by returning true, so the WebView loads nothing, and
			// is still recorded as lastUrl.
			if ((url == null) || (url.equals(""))) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}

		/**
		 * Returns true when the URI was consumed (opened elsewhere or replayed) and false to let
		 * the WebView load it. Checks run in a fixed order: app links, tel, sms/smsto (only with
		 * intent schemes off), mailto, geo, market, the remaining fixed scheme, the general intent
		 * branch when enabled, and otherwise the in-WebView fallback.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();
			// App links are always consumed, whether or not something could open them.
			if (UrlUtils.isAndromoUri(uri)) {
				boolean isHandled = IntentUtils.openUri(Custompage_1615385459_b08e87cc00.this, uri);
				if (!isHandled) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme))
			{
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				openIntent("android.intent.action.DIAL", IntentFactory.buildUri(UrlUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if ((!Custompage_1615385459_b08e87cc00.this.intentSchemesEnabled) && (("sms".equals(scheme)) || ("smsto".equals(scheme))))
			{
				openExternal(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				openIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				openIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				openIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				openIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (Custompage_1615385459_b08e87cc00.this.intentSchemesEnabled)
			{
				// intentUrl stays null if IntentFactory.toExternalUri throws, and the catch uses
				// that to choose which toast to show.
				Uri intentUrl = null;
				String intentUrlString = null;
				try
				{
					// Web URLs are left for the WebView to load itself.
					if (UrlUtils.isInternalUrl(uri)) {
						lastUrl = url;
						return false;
					}
					intentUrl = IntentFactory.toExternalUri(uri);
					intentUrlString = intentUrl.toString();
					try {
						IntentUtils.openUrl(view.getContext(), intentUrlString);
					} catch (ActivityNotFoundException ane)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					// The converted form is recorded so that a replay from about:blank uses it.
					lastUrl = intentUrlString;
					return true;
				}
				catch (Exception e)
				{
					// Every path in this branch except an internal URL on the first check ends by
					// returning true, so a failed conversion still keeps the WebView from loading
					// the URI.
					if (UrlUtils.isInternalUrl(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					}
					else if (intentUrl != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(intentUrl)), Toast.LENGTH_SHORT).show();
						lastUrl = intentUrlString;
						return true;
					}
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
				}
				return true;
			}
			else
			{
				// This exact asset directory URL is left for the WebView to load itself.
				if ("file:///android_asset/webkit/".equals(url))
					return false;
				if ("about:blank".equalsIgnoreCase(url)) {
					// Re-dispatch the last URL if it used one of the externally handled schemes
					boolean isSupported = false;
					uri = Uri.parse(lastUrl);
					if (uri != null) {
						scheme = uri.getScheme();
						if (("andromo".equals(scheme)) || ("tel".equals(scheme)) || ("mailto".equals(scheme)) || ("geo".equals(scheme)) || ("market".equals(scheme)) || ("vnd.youtube".equals(scheme)) || ("sms".equals(scheme)) || ("smsto".equals(scheme)))
						{
							isSupported = true;
						}
					}
					if (isSupported) {
						handleUrl(view, uri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				}
				// Any other URL is recorded, and returning false lets the WebView load it.
				lastUrl = url;
			}
			return false;
		}

		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			error.getErrorCode();
			Uri url = request.getUrl();
			// Both error overloads funnel into handleLoadError with the failing URL as a string.
			handleLoadError(view, url.toString());
		}

		public void onReceivedError(WebView view, int errorCode, String description, String url)
		{
			handleLoadError(view, url);
		}

		private void handleLoadError(final WebView webView, String failingUrl)
		{
			// Only a failure of the main page (equal to pageUrl) reacts; failing images or scripts
			// are ignored. The page is swapped for about:blank, which onPageStarted does not
			// record, so pageUrl still holds the failed URL for Retry.
			if ((Custompage_1615385459_b08e87cc00.this.pageUrl != null) && (Custompage_1615385459_b08e87cc00.this.pageUrl.equals(failingUrl)))
			{
				webView.loadUrl("about:blank");
				// The dialog is skipped while the activity is paused or finishing, since it has no
				// visible window to attach to then.
				if (Custompage_1615385459_b08e87cc00.this.resumed)
					if (!Custompage_1615385459_b08e87cc00.this.isFinishing())
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Custompage_1615385459_b08e87cc00.this);
						builder.setTitle("No Internet connection");
						builder.setMessage("Please check your connection and try again.");
						builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (Custompage_1615385459_b08e87cc00.this.pageUrl != null)
								{
									webView.loadUrl(Custompage_1615385459_b08e87cc00.this.pageUrl);
								}
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
			}
		}

		/**
		 * Destroys the WebView and nulls the field. Returning true tells the system the crash was
		 * handled, so the app process is not killed. The null checks in onKeyDown, refresh,
		 * onSaveInstanceState and invokeWebViewMethod cover the null field afterwards.
		 */
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			if (Custompage_1615385459_b08e87cc00.this.webView != null) {
				Custompage_1615385459_b08e87cc00.this.webView.destroy();
				Custompage_1615385459_b08e87cc00.this.webView = null;
			}
			return true;
		}
	}

	// Calls a no-argument WebView method by name, ignoring it if unavailable
	private void invokeWebViewMethod(String name) {
		if (this.webView == null) {
			return;
		}
		// getMethod finds public methods only, including inherited ones; the lifecycle callbacks
		// call this with "onPause" and "onResume".
		try {
			Class<?> c = WebView.class;
			Method method;
			method = c.getMethod(name);
			method.invoke(this.webView);
		} catch (NoSuchMethodException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {
		}
		return;
	}

	final class CustomChromeClient extends WebChromeClient
	{
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size whatever the current quota, so an estimate of 5 MB
			// yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2L);
		}

		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// 0 is PackageManager.PERMISSION_GRANTED, and both permissions must be held. The
				// final false passed to invoke means the decision is not retained for the origin.
				boolean permissionGranted = (ContextCompat.checkSelfPermission(Custompage_1615385459_b08e87cc00.this, "android.permission.ACCESS_FINE_LOCATION") == 0) && (ContextCompat.checkSelfPermission(Custompage_1615385459_b08e87cc00.this, "android.permission.ACCESS_COARSE_LOCATION") == 0);
				if (permissionGranted) {
					callback.invoke(origin, true, false);
				} else {
					// Stored before asking so that onRequestPermissionsResult or the dialog
					// handlers can answer the page later.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// The rationale dialog is shown first if the system says either permission
					// warrants one; otherwise the permissions are requested straight away.
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385459_b08e87cc00.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385459_b08e87cc00.this, "android.permission.ACCESS_COARSE_LOCATION");
					if (!showRationale) {
						ActivityCompat.requestPermissions(Custompage_1615385459_b08e87cc00.this, LOCATION_PERMISSIONS, 1);
					} else {
						String text = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// OK goes on to the system request, whose answer arrives in
								// onRequestPermissionsResult; Cancel denies the page at once.
								switch (i) {
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage_1615385459_b08e87cc00.this, LOCATION_PERMISSIONS, 1);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								// Dismissing the dialog by back or an outside tap also denies, so
								// the page is not left waiting.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Custompage_1615385459_b08e87cc00.this);
						builder.setMessage(text);
						builder.setPositiveButton(android.R.string.ok, handler);
						builder.setNegativeButton(android.R.string.cancel, handler);
						builder.setOnCancelListener(cancelHandler);
						builder.create().show();
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 1 with a parked callback is handled here; any other result goes to the
		// superclass.
		if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
			boolean granted = false;
			// An empty result array, as when the request is interrupted, counts as denied, and a
			// single refusal also denies: [GRANTED, DENIED] gives false.
			if (grantResults.length > 0) {
				granted = true;
				for (int index = 0; index < grantResults.length; ++index) {
					int grantResult = grantResults[index];
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			// Clearing both fields makes later code-1 results fall through to the superclass.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	protected boolean isDetailActivity()
	{
		return false;
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}

	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage_1615385459_b08e87cc00_activity_title);
	}

	protected final void updateRefreshItem() {
		if (this.refreshItem != null) {
			// Expanded while a page loads and collapsed again in onPageFinished.
			MenuItemCompat.expandActionView(this.refreshItem);
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// Runs first, because accepting file-scheme cookies must be set before any WebView or
		// CookieManager instance exists.
		CookieManager.setAcceptFileSchemeCookies(true);
		super.onCreate(savedInstanceState);
		if (primaryColor == -1) {
			primaryColor = AppColors.getThemeId(this);
		}

		setToolbarTitle(R.string.Custompage_1615385459_b08e87cc00_activity_title);
		// Must precede the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		this.webView = ((WebView)findViewById(R.id.webView1));
		this.webView.setWebChromeClient(new CustomChromeClient());
		if (this.geolocationEnabled) {
			this.webView.getSettings().setGeolocationEnabled(true);
		}
		this.webView.setWebViewClient(new CustomWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		WebSettings settings = this.webView.getSettings();
		settings.setDatabaseEnabled(true);
		// Web databases are stored under the app's private data directory.
		settings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		settings.setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, mixed content runs in compatibility mode and third-party
			// cookies are accepted for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			settings.setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled drives zoom, overview mode and the wide viewport together; on-screen zoom
		// buttons stay hidden, leaving pinch zoom.
		settings.setBuiltInZoomControls(this.zoomEnabled);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(this.zoomEnabled);
		settings.setLoadWithOverviewMode(this.zoomEnabled);
		settings.setUseWideViewPort(this.zoomEnabled);

		this.webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// Downloads are handed to a viewer for their MIME type; if no app matches,
				// IntentUtils.openUrl is tried with the bare URL.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		// Source order: the navigation extra, then the saved state, then the configured content
		// string. An extra "/page.html" becomes the asset folder prefix followed by "/page.html".
		Intent i = getIntent();
		String url = "";
		if (i != null) {
			url = i.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
		}
		if ((url != null) && (!url.equals(""))) {
			url = "file:///android_asset/Custompage_1615385459_b08e87cc00" + url;
			this.webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			this.webView.restoreState(savedInstanceState);
		} else {
			this.webView.loadUrl(getString(R.string.Custompage_1615385459_b08e87cc00_webview_content));
		}
		// The banner goes into contentAdLayout; onDelayedAdLoad requests it again.
		AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.BANNER);
	}

	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// The saved history is restored in onCreate only when no navigation extra is present.
		if (this.webView != null)
			this.webView.saveState(bundle);
	}

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.BANNER);
	}

	public void onDestroy()
	{
		// The WebView is destroyed before super.onDestroy and the field is nulled, so later
		// callbacks see null.
		if (this.webView != null) {
			this.webView.destroy();
			this.webView = null;
		}
		super.onDestroy();
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key steps through WebView history first and falls back to default handling only
		// when no history remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && (this.webView.canGoBack())) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// If a load began before the menu existed, onPageStarted found no item to expand, so it is
		// expanded here.
		this.refreshItem = menu.findItem(R.id.refresh);
		if (this.loading) {
			this.updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.refresh) {
			// Reloading pageUrl rather than calling reload() retries the failed page even while
			// the WebView shows the about:blank placeholder; reload() is used only when no page
			// has started.
			if (this.webView != null)
				if (this.pageUrl != null)
					this.webView.loadUrl(this.pageUrl);
				else
					this.webView.reload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView and cookie syncing, and clearing resumed suppresses error dialogs
		// until onResume.
		this.invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		this.resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Mirrors onPause: the WebView and cookie syncing resume, and error dialogs are allowed
		// again.
		this.invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		this.resumed = true;
	}
}
