/*
 * Hosts a WebView that shows either a page from the app's asset folder or a page named by a string
 * resource, and sends special link schemes to other apps. onCreate configures the view and
 * installs two clients. PageChromeClient handles geolocation prompts and storage quota.
 * PageWebViewClient routes URLs, tracks loading state and replaces a failed main page with an
 * error dialog. The activity and both clients share several fields. currentUrl, pageLoading and
 * resumed drive refresh, the menu icon and the error dialog. geoCallback and geoOrigin carry a
 * pending location prompt from the chrome client to onRequestPermissionsResult.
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

public class Custompage_1615381351_2d32b572b0 extends AndromoActivity {
	/**
	 * These are requested together under request code 1, and onRequestPermissionsResult matches
	 * that code to finish a pending geolocation prompt.
	 */
	private static String[] locationPermissions = new String[] {
	    Manifest.permission.ACCESS_FINE_LOCATION,
	    Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * One helper is shared by all instances; isParentReachable queries it with the "material" key.
	 */
	private static ActivityHelper parentHelper = new ActivityHelper();

	WebView webView;
	/**
	 * The value -1 means the theme is not yet resolved, and onCreate only asks AppColors while the
	 * field still holds -1.
	 */
	int themeId = -1;
	MenuItem refreshItem;
	
	private int defaultValue = -1;
	
	/**
	 * Holds the last non-blank page that started loading. Refresh and the error dialog's Retry
	 * reload it, and handleLoadError reacts only to failures of this exact URL.
	 */
	private String currentUrl;
	/**
	 * This is true between onResume and onPause, and the error dialog is built only while it is
	 * true.
	 */
	private boolean resumed;
	private boolean handleExternalUrls = false;
	/**
	 * onPageStarted sets this and onPageFinished clears it. onCreateOptionsMenu reads it so that a
	 * menu inflated during a load still shows the busy state.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Holds the WebView's geolocation callback while a permission request or rationale dialog is
	 * open. onRequestPermissionsResult answers it and then clears both fields.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	/**
	 * Calls a public no-argument WebView method by name through reflection. If the method is
	 * missing, inaccessible or throws, the call is skipped silently.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the page's own size estimate; for example, an estimate of 5 MB yields a
			// 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(
				final String origin,
				final GeolocationPermissions.Callback cb) {
			// With the feature off, the else branch refuses every origin at once without touching
			// runtime permissions.
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage_1615381351_2d32b572b0.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Custompage_1615381351_2d32b572b0.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Both location permissions are already granted, so the origin is allowed; the
					// last argument, false, means the WebView does not retain this grant.
					cb.invoke(origin, true, false);
				} else {
					// These are stored before asking so that the dialog listeners and
					// onRequestPermissionsResult can answer the same origin later.
					geoCallback = cb;
					geoOrigin = origin;
					// After an earlier denial Android asks for a rationale. Only OK then requests
					// the permissions, while Cancel or dismissing the dialog denies the origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615381351_2d32b572b0.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615381351_2d32b572b0.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String showRationaleText = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage_1615381351_2d32b572b0.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
									default:
										break;
								}
							}
						};
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						AlertDialog.Builder b = new AlertDialog.Builder(Custompage_1615381351_2d32b572b0.this);
						b.setMessage(showRationaleText).setPositiveButton(android.R.string.ok, cl).setNegativeButton(android.R.string.cancel, cl).setOnCancelListener(onCancelListener).create().show();
					} else {
						// When no rationale is needed the permissions are requested directly, and
						// the answer arrives in onRequestPermissionsResult with code 1.
						ActivityCompat.requestPermissions(Custompage_1615381351_2d32b572b0.this, locationPermissions, 1);
					}
				}
			} else {
				cb.invoke(origin, false, false);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any other request code, or a result with no pending prompt, goes to the superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			// The origin is allowed only when the array is non-empty and every entry is granted,
			// so an empty, interrupted result counts as a denial. For example, {GRANTED, DENIED}
			// gives false.
			boolean allow = grantResults.length > 0;
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allow = false;
						break;
					}
				}
			}
			geoCallback.invoke(geoOrigin, allow, false);
			// Cleared so that a later result with code 1 cannot answer an already answered
			// callback.
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	final class PageWebViewClient extends WebViewClient {
		/**
		 * Holds the URL this client most recently handled or handed to another app; handleUrl
		 * replays it when about:blank is requested.
		 */
		String lastUrl = "";

		/**
		 * Only a failure of the main page swaps in about:blank and offers Retry, and failures of
		 * other URLs are ignored. onPageStarted never stores about:blank in currentUrl, so Retry
		 * reloads the real page.
		 */
		private void handleLoadError(WebView view, String failedUrl) {
			if (currentUrl != null && currentUrl.equals(failedUrl)) {
				view.loadUrl("about:blank");
				
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Custompage_1615381351_2d32b572b0.this);
					String title = "No Internet connection";
					String message = "Please check your connection and try again.";
					builder.setTitle(title);
					builder.setMessage(message);
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int whichButton)
						{
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int whichButton)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		/**
		 * Returns true when an activity starts. Any exception shows a toast and returns false, and
		 * lastUrl is updated in both cases.
		 */
		private boolean launchUri(Uri uri, String scheme) {
			boolean toLoad = false;
			lastUrl = uri.toString();
			Intent intent = null;
			
			try {
				intent = IntentUtils.buildIntent(uri, scheme);
				startActivity(intent);
				toLoad = true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			
			return toLoad;
		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				// Collapsing the action view ends the busy state that refreshMenuIcon began.
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// The blank error page is dropped from history so that Back does not return to it.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}

			pageLoading = true;
			refreshMenuIcon();
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// The dead WebView is destroyed and dropped, and later code checks webView for null.
			// Returning true tells the system the crash was handled, so the app process is not
			// killed with it.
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

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A non-empty URL goes through the same routing as the request-based overload.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			}
			// nothing to load for a null or empty URL
			lastUrl = url;
			return true;
		}

		/**
		 * Routes a URL by scheme in a fixed order. A return of true stops the WebView from loading
		 * it, and false lets it load. For example, a "mailto:" link starts ACTION_VIEW and returns
		 * true. With handleExternalUrls off, an https link is stored in lastUrl and returns false.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			
			// This check runs before the scheme tests, so any URI UrlUtils accepts goes to
			// startActivityForIntent whatever its scheme.
			if (UrlUtils.isAndromoUri(uri)) {
				return startActivityForIntent(uri);
			}
			if ("tel".equals(scheme)) {
				String phoneNumber = UrlUtils.getPhoneNumber(uri);
				startIntentWithFallback(Intent.ACTION_DIAL,
						IntentFactory.buildUri(phoneNumber, 5432),
						R.string.dialer_not_available);
				return true;
			}
			// With handleExternalUrls set, sms links skip this branch and take the external-URL
			// path below.
			if (!handleExternalUrls && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsto = IntentFactory.buildUri(uri, 5432);
				launchUri(smsto, scheme);
				return true;
			}
			if ("mailto".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW,
						IntentFactory.buildUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW,
						IntentFactory.buildUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW,
						IntentFactory.buildUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW,
						IntentFactory.buildUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}
			if (handleExternalUrls) {
				// Both stay null when the conversion throws, and that null state picks the toast
				// wording further down.
				Uri internalUri = null;
				String internalUrl = null;
				try {
					if (UrlUtils.isInternalUrl(uri)) {
						// let the WebView load it
						lastUrl = url;
						return false;
					}
					internalUri = IntentFactory.toExternalUri(uri);
					internalUrl = internalUri.toString();
				} catch (Exception e) {
				}
				
				if (internalUrl != null) {
					try {
						// ActivityNotFoundException only shows a toast and still counts as
						// handled; any other exception falls through to the failure toasts.
						try {
							IntentUtils.openUrl(view.getContext(), internalUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();									
						}
						lastUrl = internalUrl;
						return true;
					} catch (Exception e) {
					}
				}
				
				// opening failed: tell the user which URL could not be opened
				if (UrlUtils.isInternalUrl(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
				} else if (internalUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(internalUri)), Toast.LENGTH_SHORT).show();
					lastUrl = internalUrl;
					return true;
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = url;
				return true;
			}
			// This asset directory URL is always left for the WebView to load itself.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			// A request for a blank page replays the previous navigation. Special schemes are
			// routed again through handleUrl and anything else is loaded, so a lastUrl of
			// "tel:123" dials again instead of showing an empty page.
			if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean isProtocol = false;
				if (lastUri != null) {
					String lastUriScheme = lastUri.getScheme();
					isProtocol = ("andromo".equals(lastUriScheme) ||
							"tel".equals(lastUriScheme) ||
							"mailto".equals(lastUriScheme) ||
							"geo".equals(lastUriScheme) ||
							"market".equals(lastUriScheme) ||
							"vnd.youtube".equals(lastUriScheme) ||
							"sms".equals(lastUriScheme) ||
							"smsto".equals(lastUriScheme));
				}

				if (isProtocol) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			// An ordinary URL is remembered and left for the WebView to load.
			lastUrl = url;
			return false;
		}
		
		/**
		 * Starts the given action on intentUri and returns true if an activity started. On any
		 * exception it shows failureMessage, unless that message is 0.
		 */
		private boolean startIntentWithFallback(String actionToStart, Uri intentUri, int failureMessage) {
			boolean toLoad = false;
			lastUrl = intentUri.toString();
			Intent intent = null;

			try {
				intent = new Intent(actionToStart, intentUri);
				startActivity(intent);
				toLoad = true;
			} catch (Exception e) {
				if (failureMessage != 0) {
					Toast.makeText(getApplicationContext(), failureMessage, Toast.LENGTH_SHORT).show();
				}
			}
			
			return toLoad;
		}

		/**
		 * Always returns true, so the WebView never loads the URI itself even when opening it
		 * failed.
		 */
		private boolean startActivityForIntent(Uri intentUri) {
			boolean startedSuccessfully = IntentUtils.openUri(Custompage_1615381351_2d32b572b0.this, intentUri);
			if (!startedSuccessfully) {
				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(intentUri)), Toast.LENGTH_SHORT).show();
			}
			lastUrl = intentUri.toString();
			return true;
		}
	}
	
	/**
	 * Expanding the refresh item's action view shows the loading state until onPageFinished
	 * collapses it. It does nothing before the menu exists.
	 */
	protected final void refreshMenuIcon() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
	    return getString(R.string.Custompage_1615381351_2d32b572b0_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
	    return "Custom Page";
	}

	@Override
	public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isParentReachable(this, "material");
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
	    // This comes before super.onCreate because file-scheme cookies must be enabled before any
	    // WebView is created in the process.
	    CookieManager.setAcceptFileSchemeCookies(true);
	    super.onCreate(savedInstanceState);
	    if (themeId == -1) {
	        themeId = AppColors.getThemeId(this);
	    }
		setToolbarTitle(
				R.string.Custompage_1615381351_2d32b572b0_activity_title);

	    // Created here because onPageFinished, onPause and onResume all call
	    // CookieSyncManager.getInstance().
	    CookieSyncManager.createInstance(this);

	    webView = (WebView)findViewById(R.id.webView1);
	    webView.setWebChromeClient(new PageChromeClient());
	    
	    if (geolocationEnabled) {
	    	webView.getSettings().setGeolocationEnabled(true);	    	
	    }
	    webView.setWebViewClient(new PageWebViewClient());
	    
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    webView.getSettings().setLightTouchEnabled(true);
	    webView.getSettings().setDatabaseEnabled(true);
	    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
	    webView.getSettings().setDomStorageEnabled(true);
	    CookieManager.getInstance().setAcceptCookie(true);
	    // Mixed-content mode and per-WebView third-party cookies exist only from Lollipop onward.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	    }

	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
	        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    }

	    //webview zoom support
	    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
	    webView.getSettings().setDisplayZoomControls(false);
	    webView.getSettings().setSupportZoom(zoomEnabled);
	    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
	    webView.getSettings().setUseWideViewPort(zoomEnabled);
	    
	    // A download goes to an app that can view the URL with its reported MIME type. If no such
	    // app exists, IntentUtils.openUrl is given the plain URL.
	    webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimeType,
										long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
	    });
	    
	    String navPage = "";
	    Intent intent = getIntent();
	    if (intent != null) {
	    	navPage = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
	    }
	    // A NAVIGATION_PAGE extra is appended to the asset folder path and loaded only if the path
	    // has no ".." segment. Otherwise a saved state is restored, and a fresh start loads the
	    // configured content resource.
	    if (navPage != null && !"".equals(navPage)
	    		&& staysInAssetFolder("file:///android_asset/Custompage_1615381351_2d32b572b0" + navPage)) {
	    	String url = "file:///android_asset/Custompage_1615381351_2d32b572b0" + navPage;
	    	webView.loadUrl(url);
	    } else if (savedInstanceState != null) {
	    	webView.restoreState(savedInstanceState);
	    } else {
	        webView.loadUrl(getString(R.string.Custompage_1615381351_2d32b572b0_webview_content));			
	    }
    	AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	/**
	 * Rejects any path with a ".." segment and treats backslashes as separators. For example,
	 * "/sub/page.html" passes, while "/a/../../x.html" fails, and a URL with no path returns
	 * false.
	 */
	private static boolean staysInAssetFolder(String url) {
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		for (String segment : path.replace('\\', '/').split("/")) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
	    // The item is kept so that page callbacks can expand or collapse it, and a load already in
	    // progress restores its busy state now.
	    refreshItem = menu.findItem(R.id.refresh);
	    if (pageLoading) {
	        refreshMenuIcon();
	    }
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	  	AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public void onDestroy() {
	    // Nulled after destroy so that the null checks in refresh, Back and saveState skip it.
	    if (webView != null) {
	        webView.destroy();
	        webView = null;
	    }
	    super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first steps through WebView history, and the activity handles it only when no
	    // history is left.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int itemId = item.getItemId();
	    if (itemId == R.id.refresh) {
	        if (webView != null) {
	        	// Reloading by URL also works after an error has replaced the page with
	        	// about:blank. reload() is used only when no page has started yet.
	        	if (currentUrl != null) {
		            webView.loadUrl(currentUrl);
	        	} else {
	            	webView.reload();
	        	}
	        }
	    } else {
	        return super.onOptionsItemSelected(item);
	    }
	    return true;
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // While hidden, WebView processing is paused and cookie syncing stops. resumed=false stops
	    // error dialogs from appearing.
	    invokeWebViewMethod("onPause");
	    CookieSyncManager.getInstance().stopSync();
	    resumed = false;
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Reverses onPause: WebView processing and cookie syncing resume, and error dialogs may be
	    // shown again.
	    invokeWebViewMethod("onResume");
	    CookieSyncManager.getInstance().startSync();
	    resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
		    // Saves WebView history so onCreate can restore it when the intent carries no
		    // NAVIGATION_PAGE extra.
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
}
