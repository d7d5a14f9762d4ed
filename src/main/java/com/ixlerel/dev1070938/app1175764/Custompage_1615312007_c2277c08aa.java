/*
 * Runs a screen built around one WebView. onCreate configures JavaScript, storage, cookies, zoom
 * and downloads, then loads one of three things: an asset page named in the launching intent, the
 * saved state, or a default URL from resources. PageWebViewClient sends special schemes to other
 * apps through intents and loads everything else in place. When the current page fails to load, it
 * swaps in about:blank and offers a retry dialog. PageChromeClient parks geolocation prompts in
 * pendingGeoCallback/pendingGeoOrigin until onRequestPermissionsResult answers them, while
 * currentUrl, pageLoading, resumed and refreshItem link the clients to the menu, the lifecycle and
 * the back key.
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

@SuppressWarnings("all")
public class Custompage_1615312007_c2277c08aa extends AndromoActivity {

	/**
	 * Shared by all instances; isParentReachable relies on it.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
	WebView webView;
	int themeId = -1;
	private int requestCode = -1;
	/**
	 * When true, handleUrl hands non-internal links to an outside app and skips its own sms/smsto
	 * branch; as initialized, sms/smsto go through openIntentForUri instead.
	 */
	private boolean useExternalHandler = false;
	/**
	 * True from onPageStarted to onPageFinished, so a menu created mid-load can expand the refresh
	 * item to match.
	 */
	private boolean pageLoading = false;
	/**
	 * True only between onResume and onPause; showOfflineDialog shows its dialog only while it is
	 * true.
	 */
	private boolean resumed;
	/**
	 * Last non-about:blank URL whose load started; refresh, the offline check and retry all use
	 * it.
	 */
	private String currentUrl;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Set only while a location permission request is in flight, and cleared once
	 * onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Requested together with request code 1, which onRequestPermissionsResult matches on.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	final class PageChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
											long currentQuota, long estimatedSize,
											long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimate, whatever the current quota, so an estimate of 5 MB gives
			// a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Denies at once without retaining the choice, so the page is asked again next time.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
			} else {
				// Location is granted only if both fine and coarse permissions are already held;
				// the grant is not retained.
				if (ContextCompat.checkSelfPermission(Custompage_1615312007_c2277c08aa.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(Custompage_1615312007_c2277c08aa.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Stored so the asynchronous dialog or permission result can answer the
					// WebView later; a second prompt before that overwrites them.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// A rationale is shown if either permission calls for one.
					final boolean shouldProvideRationale =
										ActivityCompat.shouldShowRequestPermissionRationale(
												Custompage_1615312007_c2277c08aa.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
										ActivityCompat.shouldShowRequestPermissionRationale(
												Custompage_1615312007_c2277c08aa.this, Manifest.permission.ACCESS_COARSE_LOCATION);
					if (shouldProvideRationale) {
						String rationale = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage_1615312007_c2277c08aa.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
									default:
										break;
								}
							}
						};
						AlertDialog.Builder aBuilder = new AlertDialog.Builder(Custompage_1615312007_c2277c08aa.this)
							.setMessage(rationale)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Dismissing the dialog by back or by an outside tap also
									// denies, so the page is not left waiting.
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								}
							});
						aBuilder.create().show();
					} else {
						// Without a rationale the system request goes out directly, and the answer
						// arrives in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Custompage_1615312007_c2277c08aa.this, locationPermissions, 1);
					}
				}
			}
		}
	}

	final class PageWebViewClient extends WebViewClient {
		/**
		 * Most recent URL loaded or handed off; when navigation lands on about:blank, handleUrl
		 * replays it.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				// Undoes the expansion that updateRefreshItem made in onPageStarted.
				MenuItemCompat.collapseActionView(refreshItem);
			}
			// Writes cookies to persistent storage after every finished load.
			CookieSyncManager.getInstance().sync();
			// showOfflineDialog loads about:blank over a failed page; clearing the history here
			// stops the back key from stepping into that failed page again.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so that refresh and retry still target the real page.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			updateRefreshItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both onReceivedError overloads end here; showOfflineDialog ignores any failure whose
			// URL is not currentUrl, such as a failed subresource.
			showOfflineDialog(view, failingUrl);
		}

		@TargetApi(24)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			showOfflineDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// After a renderer crash the WebView can't be used, so it is destroyed and nulled;
			// every later use checks for null, and returning true marks the crash as handled.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24+ entry point; it shares handleUrl with the String overload below.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			boolean override = true;
			// A null or empty URL is not parsed; it is stored in lastUrl and true is returned, so
			// the WebView loads nothing.
			if (urlString != null && !urlString.equals("")) {
				override = handleUrl(view, Uri.parse(urlString));
			} else {
				lastUrl = urlString;
			}
			return override;
		}

		/**
		 * Returns true when the WebView must not load uri itself, because it was handled elsewhere
		 * or replaced, and false to let it load; scheme checks run before the useExternalHandler
		 * branch.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			boolean override = true;
			String url;
			String scheme = uri.getScheme();
			url = uri.toString();
			// URIs accepted by UrlUtils.isAndromoUri go to IntentUtils.openUri, and a failure only
			// shows a toast.
			if (UrlUtils.isAndromoUri(uri)) {
				if (!IntentUtils.openUri(Custompage_1615312007_c2277c08aa.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
			} else {
				if ("tel".equals(scheme)) {
					// The result of startIntentForUri is ignored in these branches, so override
					// stays true and the WebView never loads these schemes, even when no app
					// handles them.
					startIntentForUri(
								Intent.ACTION_DIAL,
								IntentFactory.buildUri(UrlUtils.getPhoneNumber(uri), 5432),
								R.string.dialer_not_available);
				} else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
					openIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
				} else if ("mailto".equals(scheme)) {
					startIntentForUri(
								Intent.ACTION_VIEW,
								IntentFactory.buildUri(uri, 5418),
								R.string.no_email_clients_configured);
				} else if ("geo".equals(scheme)) {
					startIntentForUri(
								Intent.ACTION_VIEW,
								IntentFactory.buildUri(uri, 5418),
								R.string.no_app_found_to_open_map_location);
				} else if ("market".equals(scheme)) {
					startIntentForUri(
								Intent.ACTION_VIEW,
								IntentFactory.buildUri(uri, 5432),
								R.string.no_app_found_to_open_market_link);
				} else if ("vnd.youtube".equals(scheme)) {
					startIntentForUri(
								Intent.ACTION_VIEW,
								IntentFactory.buildUri(uri, 5383),
								R.string.no_app_found_to_open_url);
				} else if (useExternalHandler) {
					String targetUrl = null;
					Uri targetUri = null;
					try {
						// Internal URLs return false so they load here; anything else is converted
						// by IntentFactory.toExternalUri and opened outside.
						if (UrlUtils.isInternalUrl(uri)) {
							lastUrl = url;
							return false;
						} else {
							targetUri = IntentFactory.toExternalUri(uri);
							targetUrl = targetUri.toString();
							try {
								IntentUtils.openUrl(view.getContext(), targetUrl);
							} catch (ActivityNotFoundException anfe) {
								Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
							}
							lastUrl = targetUrl;
							return true;
						}
					} catch (final Exception e) {
					}
					// Reached only when an exception other than ActivityNotFoundException escaped
					// the try. If a target URI was already built, the toast names it and lastUrl
					// records it; every path here returns true.
					if (UrlUtils.isInternalUrl(uri)) {
						Toast.makeText(getApplicationContext(),
									getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					} else if (targetUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(targetUri)), Toast.LENGTH_SHORT).show();
						lastUrl = targetUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				} else {
					// This asset path loads in place and leaves lastUrl unchanged.
					if ("file:///android_asset/webkit/".equals(url)) {
						override = false;
					} else if ("about:blank".equalsIgnoreCase(url)) {
						// Going back onto about:blank: re-handle the last URL it replaced
						Uri prevUri = Uri.parse(lastUrl);
						// If lastUrl had one of the externally handled schemes, handleUrl replays
						// it, so a previous tel: link dials again; any other URL, such as an
						// earlier http page, is loaded back into the WebView.
						boolean basePageRestored = false;
						String lastScheme;
						if (prevUri != null && ("andromo".equals(lastScheme = prevUri.getScheme()) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)))
							basePageRestored = true;
						if (basePageRestored) {
							handleUrl(view, prevUri);
						} else {
							view.loadUrl(lastUrl);
						}
						return true;
					} else {
						// Ordinary URL: it is recorded and the WebView loads it.
						lastUrl = url;
						override = false;
					}
				}
			}
			return override;
		}

		private void showOfflineDialog(final WebView view, String url) {
			// Only a failure of the main page counts. about:blank replaces the error page, and the
			// dialog appears only on a resumed activity that is not finishing; retry reloads
			// currentUrl, which about:blank leaves untouched.
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(Custompage_1615312007_c2277c08aa.this);
					aBuilder.setTitle("No Internet connection");
					aBuilder.setMessage("Please check your connection and try again.");
					aBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					aBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					aBuilder.create().show();
				}
			}
		}

		/**
		 * lastUrl is set before the attempt, so a failed launch can still be replayed from
		 * about:blank; any exception yields a toast and false.
		 */
		private boolean openIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			boolean override = true;
			try {
				Intent sendIntent = IntentUtils.buildIntent(uri, scheme);
				startActivity(sendIntent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				override = false;
			}
			return override;
		}

		private boolean startIntentForUri(String action, Uri uri, int errMsgResId) {
			boolean override = true;
			// Recorded up front for the same about:blank replay; an errMsgResId of 0 suppresses
			// the toast on failure.
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				if (errMsgResId != 0) {
					Toast.makeText(getApplicationContext(), errMsgResId, Toast.LENGTH_SHORT).show();
				}
				override = false;
			}
			return override;
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage_1615312007_c2277c08aa_activity_title);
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
		// Class names come from the activity_000_classes array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The platform accepts this setting only before any CookieManager instance or WebView
		// exists, so it comes ahead of super.onCreate.
		CookieManager.setAcceptFileSchemeCookies(true);
		super.onCreate(savedInstanceState);

		// The theme is resolved only while it is unset.
		if (themeId == -1) {
			themeId = AppColors.getThemeId(this);
		}

		setToolbarTitle(R.string.Custompage_1615312007_c2277c08aa_activity_title);

		// Must exist before the CookieSyncManager.getInstance calls in onPageFinished, onResume
		// and onPause.
		CookieSyncManager.createInstance(this);

		// Comes from R.layout.webview_main, which setContentView() below installs.
		webView = findViewById(R.id.webView1);

		webView.setWebChromeClient(new PageChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Web databases are kept under the app's own data directory.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		// Mixed-content mode and third-party cookies exist only on API 21 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// zoomEnabled switches zoom, overview mode and the wide viewport together; the on-screen
		// zoom buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {

				// A download is offered to any app that can view that URL and MIME type; if none
				// exists, IntentUtils.openUrl opens the URL instead.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});
		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			// The extra may be absent, giving null, which the check below handles.
			page = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
		}
		if (page != null && !page.equals("") && isAssetPagePath(page)) {
			String url = "file:///android_asset/Custompage_1615312007_c2277c08aa" + page;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage_1615312007_c2277c08aa_webview_content));
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// onDelayedAdLoad repeats this same load into the same layout.
		AdManager.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// The item is kept for the page callbacks; if a load is already running, it is expanded to
		// match.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			updateRefreshItem();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);

	}

	@Override
	public void onDestroy() {
		// Destroyed and nulled before super so that no later callback touches a dead WebView.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble
		// up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Null until onCreateOptionsMenu runs, so updateRefreshItem and onPageFinished check it first.
	 */
	MenuItem refreshItem;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// currentUrl is used in preference to reload(), so refreshing after the offline
				// about:blank brings back the real page instead of the blank one.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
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
		// WebView.onPause is called by reflection, and a missing or failing method is swallowed;
		// onResume mirrors this.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only code 1 with a pending prompt is handled here; every other result goes to super.
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			boolean location = true;
			// Location is granted only for a non-empty array whose entries are all granted:
			// [GRANTED, DENIED] gives false, and an empty, interrupted request also gives false.
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						location = false;
						break;
					}
				}
			} else {
				location = false;
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, location, false);
			// Cleared so that a later result can't answer the same prompt twice.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// This history is restored in onCreate only when the intent names no asset page.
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

	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Cuts the path at the first '?' or '#', URL-decodes the rest, splits it on '/' or '\', and
	 * rejects any segment that trims to "..". For example, "/a%2F..%2Fb.html?x" becomes
	 * "/a/../b.html" and returns false.
	 */
	private static boolean isAssetPagePath(String page) {
		String path = page;
		int end = path.length();
		int query = path.indexOf('?');
		int fragment = path.indexOf('#');
		if (query >= 0) {
			end = Math.min(end, query);
		}
		if (fragment >= 0) {
			end = Math.min(end, fragment);
		}
		path = Uri.decode(path.substring(0, end));
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it on webView, doing nothing
	 * when webView is null or the call fails.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		}
	}

}
