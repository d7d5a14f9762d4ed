/*
 * Hosts a WebView screen and routes the links its page follows. The page comes from one of three
 * sources: an asset page named by an intent extra, a restored WebView state, or a URL from a
 * string resource. onCreate configures the WebView and installs PageChromeClient and
 * PageViewClient. For each link, the view client decides whether the WebView loads it or an Intent
 * hands it to another app, tracking currentUrl for refresh and retry and lastUrl for replaying a
 * request. A page's geolocation prompt is parked in pendingGeoCallback and pendingGeoOrigin until
 * the permission request with code 1 returns to onRequestPermissionsResult.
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

public class Custompage_1615312021_03229f1622 extends AndromoActivity {
    /**
     * Both location permissions are requested together under request code 1;
     * onRequestPermissionsResult grants the page access only if every returned result is granted.
     */
    private static String[] locationPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Static helper shared by every instance of this screen, used here only by isParentReachable.
     */
    private static AndromoActivity.ActivityHelper utils = new AndromoActivity.ActivityHelper();
	/**
	 * Set in onResume and cleared in onPause; handleLoadError builds its retry dialog only while
	 * this is true.
	 */
	private boolean isResumed;
	/**
	 * -1 means unset; onCreate replaces it with the theme id from AppColors.
	 */
	int customWindowColor = -1;
	private int pendingState = -1;

	/**
	 * When true, handleUri sends every non-internal link to an outside app and sms links take that
	 * path too; when false, ordinary links load in the WebView and sms links go through
	 * launchUriWithPackage.
	 */
	private boolean handleExternalLinks = false;
	/**
	 * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so that a menu
	 * built mid-load still starts the refresh animation.
	 */
	private boolean isPageLoading = false;
	/**
	 * Read in onCreate to turn on WebView geolocation and in the prompt handler; while false,
	 * every page location request is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together.
	 */
	private boolean zoomEnabled = true;
	WebView webView;
	MenuItem refreshItem;
	/**
	 * URL of the last load that started, never about:blank; refresh reloads it and handleLoadError
	 * compares failures against it.
	 */
	private String currentUrl;
    /**
     * Held from a permission request until its result arrives; it and pendingGeoOrigin are cleared
     * once onRequestPermissionsResult answers them.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    // Calls a no-argument WebView method by name, ignoring it if unavailable
    private void invokeNoArgWebViewMethod(String requestedMethod) {
        if (webView != null) {
            try {
                // Looked up by reflection so that a WebView without the method is skipped instead
                // of failing; all three reflection failures are swallowed, and a null webView
                // after onDestroy or a render process loss makes the call do nothing.
                Method method = WebView.class.getMethod(requestedMethod);
                method.invoke(this.webView);
            } catch (NoSuchMethodException noSuchMethodExc) {
            } catch (IllegalAccessException illegalExc) {
            } catch (InvocationTargetException invocationExc) {
            }
        }
    }

	/**
	 * Expanding the refresh item's action view shows the loading indicator. Until
	 * onCreateOptionsMenu stores refreshItem this does nothing, which is why that method checks
	 * isPageLoading itself.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage_1615312021_03229f1622_activity_title);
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

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return utils.isParentReachable(this, "material");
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
		// File-scheme cookies must be allowed before any WebView or CookieManager instance exists,
		// so this static call comes ahead of super.onCreate and the WebView lookup.
		CookieManager.setAcceptFileSchemeCookies(true);
		super.onCreate(savedInstanceState);
		if (customWindowColor == -1) {
			customWindowColor = AppColors.getThemeId(this);
		}
		setToolbarTitle(R.string.Custompage_1615312021_03229f1622_activity_title);

		// Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
		// onPageFinished, which fail if no instance was created.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases go under the app's own private databases directory, built from the
		// package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
		CookieManager.getInstance();
        // Mixed-content mode and third-party cookie settings only exist from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

		// Zoom
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// The on-screen zoom buttons are always hidden; pinch zoom follows zoomEnabled.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);


        // A download is offered to any app that can view the URL with the server's MIME type; if
        // none can, IntentUtils.openUrl is tried with the bare URL.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Fall back to opening download link
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });


        String navPage = "";
		Intent i = getIntent();
		if (i != null) {
			navPage = i.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE");
		}

    String url = "";

    if (navPage != null && !navPage.equals("")) {
            url = "file:///android_asset/"+
                "Custompage_1615312021_03229f1622" +
                navPage;
      		webView.loadUrl(url);
    } else if (savedInstanceState != null) { 
      // Restore the state of the WebView
      webView.restoreState(savedInstanceState);
    }else {
			webView.loadUrl(getString(R.string.Custompage_1615312021_03229f1622_webview_content));
		}
		// onDelayedAdLoad repeats this same call into the same layout.
		AdManager.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so that the page callbacks can start and stop the refresh animation on it later.
		refreshItem = menu.findItem(R.id.refresh);
		if (isPageLoading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			// Nulling the field after destroy makes the null checks elsewhere skip the destroyed
			// view.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history first and reaches the superclass only when there
		// is nothing to go back to.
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
				// Loading currentUrl rather than calling reload matters after an error: the
				// WebView then shows about:blank, while currentUrl still holds the failed page.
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
        // The WebView pause and resume calls go through reflection, as does the matching call in
        // onResume.
        invokeNoArgWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a code-1 result with a prompt still pending is handled here; anything else goes to
		// the superclass.
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean allowed = false;
		// An empty result array counts as denied; otherwise every entry must be granted, so
		// {GRANTED, DENIED} gives false.
		if (grantResults.length > 0) {
			allowed = true;
			for (int i : grantResults) {
				if (i != PackageManager.PERMISSION_GRANTED) {
					allowed = false;
					break;
				}
			}
		}
		// The last argument false keeps the decision from being retained, so the page is asked
		// again on its next request.
		pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
		// Clearing both fields makes any later code-1 result fall through to the superclass.
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();
        invokeNoArgWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Save the state of the WebView
	    if (webView != null) {
	    	// The WebView state is added to the bundle after the superclass state.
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

	final class PageChromeClient extends WebChromeClient {
		/**
		 * Grants twice the estimated size each time the quota is exceeded, so an estimate of 5 MB
		 * yields a 10 MB quota.
		 */
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier,  long currentQuota, long estimatedSize,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // double the database quota
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * The callback is answered at once when geolocation is disabled or both permissions are
		 * already held. Otherwise it is stored and answered later, either by
		 * onRequestPermissionsResult or by the rationale dialog's Cancel button or dismissal.
		 */
		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Grant right away if both location permissions are already held
				if (ContextCompat.checkSelfPermission(Custompage_1615312021_03229f1622.this,
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Custompage_1615312021_03229f1622.this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615312021_03229f1622.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615312021_03229f1622.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// Show an expanation to the user *asynchronously* -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.
						String explanation = getString(R.string.location_permission_request);
                        // OK requests the permissions with code 1, so the stored callback is
                        // answered when the result comes back; Cancel denies the page directly.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage_1615312021_03229f1622.this,
                                                locationPermissions,
                                                1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
						// Back or a tap outside the dialog cancels it, and that also denies the
						// page.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						AlertDialog.Builder alert = new AlertDialog.Builder(Custompage_1615312021_03229f1622.this)
								.setMessage(explanation)
								.setPositiveButton(android.R.string.ok, clickListener)
								.setNegativeButton(android.R.string.cancel, clickListener)
								.setOnCancelListener(cancelListener);
						alert.create().show();
					} else {
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(Custompage_1615312021_03229f1622.this,
                                locationPermissions,
								1);
					}
				}
			} else {
				// Denied without retaining the decision, matching the other denial paths.
				callback.invoke(origin, false, false);
			}
		}
	} // end PageChromeClient

	final class PageViewClient extends WebViewClient {

		/**
		 * Most recent URL that handleUri handed off or let load, non-http schemes included; the
		 * about:blank branch replays it.
		 */
		String lastUrl = "";

		/**
		 * Only a failure of currentUrl itself matters, so errors from other requests leave the
		 * page alone. Retry reloads currentUrl, and the dialog is skipped while the activity is
		 * paused or finishing.
		 */
		private void handleLoadError(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Replace the failed page with a blank one and offer a retry
                view.loadUrl("about:blank");
                if (isResumed && !isFinishing()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Custompage_1615312021_03229f1622.this);
                    alert.setTitle("No Internet connection");
                    alert.setMessage("Please check your connection and try again.");
                    alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }
			}
		}

		/**
		 * Records lastUrl before launching so that a later about:blank can replay the attempt; any
		 * exception from building or starting the intent shows a toast and returns false.
		 */
		private boolean launchUriWithPackage(Uri uri, String packageName) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentUtils.buildIntent(
						uri, packageName);
				startActivity(intent);
				return true;
			} catch (Exception e1) {
				Toast.makeText(getApplicationContext(),
						R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
						.show();
			}
			return false;
		}

		/**
		 * Returning true means the link was handled here and the WebView must not load it; false
		 * lets the WebView load it. Special app URIs are checked first, then the fixed schemes in
		 * order, then the branch chosen by handleExternalLinks.
		 */
		private boolean handleUri(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			// Handle a custom android-app intent/URL differently from other URLs, using specific semantics
			if (UrlUtils.isAndromoUri(uri)) {
				// Failure only shows a toast; the link counts as handled either way.
				boolean launched = IntentUtils.openUri(Custompage_1615312021_03229f1622.this, uri);
				if (!launched) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
							Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				// We always return true; if the launch behavior fails, we show a Toast
				return true;
			}
			// Otherwise, handle other URL types below

			// If the scheme is 'tel', open the dialer
			if ("tel".equals(scheme)) {
				// The dialer receives the number extracted by UrlUtils and rebuilt by
				// IntentFactory, not the raw tel URI.
				final String phoneNumber = UrlUtils.getPhoneNumber(uri);
				Uri telUri = IntentFactory.buildUri(phoneNumber,
						5432);
				startIntentForUri(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			// If the scheme is 'sms' or 'smsto', intercept it to use specific app (if available) preferences
			} else if (!handleExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.buildUri(uri, 5432);
				launchUriWithPackage(smsUri, scheme);
				return true;
			// If the scheme is 'mailto', open it in an email app
			} else if ("mailto".equals(scheme)) {
				Uri mailUri = IntentFactory.buildUri(uri,
						5418);
				startIntentForUri(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				Uri geoUri = IntentFactory.buildUri(uri,
						5418);
				startIntentForUri(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.buildUri(uri, 5432);
				startIntentForUri(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				Uri youtubeUri = IntentFactory.buildUri(uri, 5383);
				startIntentForUri(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			}
			// Always attempt to handle custom schmes external to app
			if (handleExternalLinks) {
				// Pre-flight special cases where we always want to load the URL in this app's web view
				if (UrlUtils.isInternalUrl(uri)) {
					lastUrl = url;
					return false;
				} else {
					// otherwise, attempt to handle URI via Intent; this should notify the user if we can't handle the link
					Uri externalUri = null;
					String externalUrl = null;
					// Covers both converting the URI and opening it; if no app can open it, a
					// toast is shown and the link still counts as handled.
					try {
						externalUri = IntentFactory.toExternalUri(uri);
						externalUrl = externalUri.toString();
						try {
							IntentUtils.openUrl(view.getContext(), externalUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = externalUrl;
						return true;
					} catch (Exception ex) {
						// failed to parse URL -or- failed show a chooser to the user
						if (UrlUtils.isInternalUrl(uri)) {
							Toast.makeText(getApplicationContext(), getString(
									R.string.failed_to_open_url,
									UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))),
									Toast.LENGTH_SHORT).show();
						} else if (externalUri != null) {
							Toast.makeText(getApplicationContext(), getString(
									R.string.failed_to_open_url,
									UrlUtils.getDisplayUrl(externalUri)),
									Toast.LENGTH_SHORT).show();
							lastUrl = externalUrl;
							return true;
						} else {
							Toast.makeText(getApplicationContext(), getString(
									R.string.failed_to_open_url,
									UrlUtils.getDisplayUrl(uri)),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				lastUrl = url;
				return true;
			} else {
				// Let the web view load 'file:///android_asset/webkit/' requests itself
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				}
				
				// Handle 'about:blank' requests
				if ("about:blank".equalsIgnoreCase(url)) {
					// If we previously tried a non-http scheme, replay the original request
					Uri lastUri = Uri.parse(lastUrl);
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						boolean recordedNonHttpLast = "andromo".equals(lastScheme)
								|| "tel".equals(lastScheme)
								|| "mailto".equals(lastScheme)
								|| "geo".equals(lastScheme)
								|| "market".equals(lastScheme)
								|| "vnd.youtube".equals(lastScheme)
								|| "sms".equals(lastScheme)
								|| "smsto".equals(lastScheme);
						if (recordedNonHttpLast) {
							handleUri(view, lastUri);

						} else {
							view.loadUrl(lastUrl);
						}
					}
					return true;
				}
				// all other URLs we'll give back to the web view
				// to show the URL (most likely http / https)
				lastUrl = url;
				return false;
			}
		}

		/**
		 * lastUrl is recorded before the attempt so that a failed launch can still be replayed; a
		 * toast appears only when a nonzero resource id is given.
		 */
		private boolean startIntentForUri(String action, Uri uri, int toastMessageResId) {
			lastUrl = uri.toString();
			try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
				return true;
			} catch (Exception e) {
				if (toastMessageResId != 0) {
        				Toast.makeText(getApplicationContext(),
        						toastMessageResId, Toast.LENGTH_SHORT)
        						.show();
	            }
				return false;
			}
		}

		public final void onLoadResource(WebView view, String url) {
		}
	
		/**
		 * Stops the refresh animation and flushes cookies. Clearing history after a blank page
		 * means the back key then leaves the activity instead of stepping back through earlier
		 * pages.
		 */
		public final void onPageFinished(WebView view, String url) {
			isPageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clear the history once a blank page has loaded
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}
	
		public final void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			// Remember the last real page for refresh and retry
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			isPageLoading = true;
			startRefreshAnimation();
		}
	
		/**
		 * Both error overloads pass the failing URL to handleLoadError, which ignores anything but
		 * currentUrl.
		 */
		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			handleLoadError(view, failingUrl);
		}
	
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final void onReceivedError(WebView view,
				WebResourceRequest request, WebResourceError error) {	
			// The error code is read but not used; only the request URL decides the handling.
			error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}
	
		/**
		 * Returning true tells the system the loss was handled, so the app keeps running. The
		 * destroyed view is nulled so that later null checks skip it.
		 */
		@Override
		public final boolean onRenderProcessGone(WebView view,
				RenderProcessGoneDetail detail) {
			// Destroy the WebView; returning true marks the event as handled
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final boolean shouldOverrideUrlLoading(WebView view,
                                                      WebResourceRequest request) {

			// Both overloads route through handleUri, so link handling is the same on every API
			// level.
			Uri uri = request.getUrl();
			return handleUri(view, uri);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and reported as handled, so the WebView never loads
			// it.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
                return handleUri(view, uri);
			}
			lastUrl = url;
			return true;
		}

	} // end PageViewClient
	
}
