/*
 * Shows one web page in a WebView and sends links that the WebView should not load to other apps.
 * onCreate sets up the WebView (JavaScript, DOM and database storage, cookies, zoom, downloads)
 * and then loads one of three things: an asset file named by an intent extra, saved history, or a
 * URL from a string resource. WebChromeHandler answers storage-quota and geolocation prompts. For
 * geolocation it keeps the WebView callback and origin in geoCallback and geoOrigin until
 * onRequestPermissionsResult answers request code 1. WebPageClient records currentUrl and
 * pageLoading, which drive the refresh menu item and the offline dialog. It also routes tel, sms,
 * mailto, geo, market, vnd.youtube and specially flagged URIs to intents.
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

public class Custompage_1615385473_0cab5f3dee extends AndromoActivity {

	WebView webView;

	/**
	 * -1 means no theme has been resolved yet; onCreate looks it up from AppColors only in that
	 * case.
	 */
	int themeId = -1;

	/**
	 * Static, so every instance of this activity shares one helper; here it is used only to decide
	 * whether the parent screen is reachable.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
	private int pageIndex = -1;

	/**
	 * While false, sms and smsto links go through launchExternalIntent and the whole conversion
	 * branch in handleUrlOverride is skipped. When true, those links fall through to that branch
	 * instead.
	 */
	private boolean useIntentFallback = false;

	// tracks whether a page is currently loading, for the refresh menu item
	private boolean pageLoading = false;
	/**
	 * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
	 */
	MenuItem refreshItem;
	/**
	 * Holds the last URL whose load started, skipping about:blank. Refresh reloads it, and
	 * showOfflineDialog compares against it to tell main-page failures from other failures.
	 */
	private String currentUrl;
	/**
	 * True only between onResume and onPause; the offline dialog is shown only while it is true.
	 */
	private boolean resumed;

	/**
	 * While false, the WebView's geolocation setting stays off and every page prompt is denied at
	 * once.
	 */
	private boolean geolocationEnabled = false;

	private boolean zoomEnabled = true;

	/**
	 * Both permissions are requested together with request code 1, which is the only code
	 * onRequestPermissionsResult treats as a geolocation answer.
	 */
	private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION",
		"android.permission.ACCESS_COARSE_LOCATION"};

	/**
	 * Set only when a runtime permission request is about to be made; cleared after the result is
	 * delivered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;

	private String geoOrigin = null;


	/**
	 * Percent-decodes the name, turns backslashes into slashes, and rejects it if any trimmed
	 * segment is "..". Example: "a/%2e%2e/b" decodes to "a/../b" and gives false, while
	 * "pages/x.html" gives true.
	 */
	private static boolean isAssetPath(String name) {
		String decoded = Uri.decode(name).replace('\\', '/');
		for (String segment : decoded.split("/")) {
			if (segment.trim().equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection. A missing method or a
	 * failed call is swallowed, and a null webView does nothing.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Expands the refresh item's action view while a page loads; onPageFinished collapses it
	 * again.
	 */
	protected final void refreshMenuItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage_1615385473_0cab5f3dee_activity_title);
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

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// This static cookie setting has to be applied before a CookieManager instance exists,
		// which is why it runs ahead of super.onCreate and the getInstance calls below.
		CookieManager.setAcceptFileSchemeCookies(true);
		super.onCreate(savedInstanceState);

		if (themeId == -1) {
			themeId = com.ixlerel.dev1070938.app1175764.AppColors.getThemeId(this);
		}

		setToolbarTitle(R.string.Custompage_1615385473_0cab5f3dee_activity_title);

		// The sync manager must be created here because onResume, onPause and onPageFinished all
		// call CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeHandler());

        if (geolocationEnabled) {
            WebSettings settings = webView.getSettings();
            settings.setGeolocationEnabled(true);
        }

		webView.setWebViewClient(new WebPageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are stored in the app's own databases directory, built from the
		// package name.
		String databasePath = "/data/data/" + getPackageName()
				+ "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance();

		// From Lollipop on, mixed content is allowed in compatibility mode and third-party cookies
		// are accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled turns pinch zoom and the wide overview viewport on or off together, while
		// the on-screen zoom buttons are always hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Each download is handed to any app that can view the URL with its MIME type. If no such
		// app exists, IntentUtils.openUrl is tried instead.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		Intent startParams = getIntent();
		String noPage = "";
		// A null intent gives the empty string, which the next check treats the same as a missing
		// extra.
		String fileName = (startParams != null) ? startParams.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE") : noPage;

		if (fileName == null || fileName.equals(noPage) || !isAssetPath(fileName)) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage_1615385473_0cab5f3dee_webview_content));
            }
		} else {
			String url = "file:///android_asset/Custompage_1615385473_0cab5f3dee" + String.valueOf(fileName);
			webView.loadUrl(url);
		}

		AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
		    AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// If onPageStarted ran before the menu existed, its expand call found no item, so the
		// loading state is applied again here.
		refreshItem = menu.findItem(R.id.refresh);
		if (this.pageLoading) {
			refreshMenuItem();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
		    AdConfig.AdPlacement.CONTENT);
	}

	@Override
    public void onDestroy() {
		// Nulling the field after destroy makes onKeyDown, onOptionsItemSelected,
		// invokeWebViewMethod and onSaveInstanceState skip the dead view.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; the activity handles the key only when there is
		// no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.refresh) {
			if (webView != null) {
				// currentUrl is reloaded in preference to reload() because an error replaces the
				// page with about:blank, which currentUrl never records; reload() would just
				// reload the blank page.
				if (this.currentUrl != null) {
					webView.loadUrl(this.currentUrl);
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

		invokeWebViewMethod("onPause");

		// Cookie syncing is stopped here and restarted in onResume, so it runs only while the
		// activity is in the foreground.
		CookieSyncManager.getInstance().stopSync();
		
		this.resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with a pending WebView callback and origin is handled here; anything
		// else goes to the superclass.
		if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Access is granted only if every result is GRANTED, and an empty result array (a
		// cancelled request) counts as denied. Example: [GRANTED, DENIED] sets true and then
		// false, then breaks.
		boolean permitted = false;
		if (grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					permitted = false;
					break;
				}
				permitted = true;
			}
		}

		// retain is false, so the WebView asks again next time. Both fields are cleared so a later
		// result cannot answer this prompt twice.
		geoCallback.invoke(geoOrigin, permitted, false);

		geoCallback = null;
        geoOrigin = null;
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
            // The saved back/forward list is what onCreate restores when it has no asset name to
            // load.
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

	final class WebChromeHandler extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, whatever the current quota is. An estimate of 5 MB
            // gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

		@Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three paths lead from here: if both permissions are already held, access is granted
            // at once; if a rationale is needed, a dialog is shown first; otherwise a runtime
            // request is made directly. The last two paths store the callback first so the answer
            // can reach it later.
            if (geolocationEnabled) {
                // grant straight away if both location permissions are already held
                if (ContextCompat.checkSelfPermission(Custompage_1615385473_0cab5f3dee.this,
                        "android.permission.ACCESS_FINE_LOCATION") == 0 &&
                    ContextCompat.checkSelfPermission(Custompage_1615385473_0cab5f3dee.this,
                        "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                        callback.invoke(origin, true, false);
                        return;
                    }
                    geoCallback = callback;
                    geoOrigin = origin;

                // The dialog's OK button starts the runtime request. Cancel, or dismissing the
                // dialog, denies the origin without making a request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385473_0cab5f3dee.this,
                    "android.permission.ACCESS_FINE_LOCATION") ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615385473_0cab5f3dee.this,
                        "android.permission.ACCESS_COARSE_LOCATION")) {

                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;

                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage_1615385473_0cab5f3dee.this, locationPermissions,
                                        1);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                    new AlertDialog.Builder(Custompage_1615385473_0cab5f3dee.this).setMessage(message).
                        setPositiveButton(android.R.string.ok, dialogListener).
                        setNegativeButton(android.R.string.cancel, dialogListener).
                        setOnCancelListener(cancelListener).
                        create().show();
                }
                else {
                    // The answer arrives in onRequestPermissionsResult with request code 1.
                    ActivityCompat.requestPermissions(Custompage_1615385473_0cab5f3dee.this, locationPermissions,
                        1);
                }
            }
            else {
                callback.invoke(origin, false, false);
            }
        }
    }

	final class WebPageClient extends WebViewClient {

		/**
		 * Last URL this client handled or sent out. When the WebView is asked to open about:blank,
		 * handleUrlOverride retries this URL.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading state, collapses the refresh item and flushes cookies to storage.
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}

			CookieSyncManager.getInstance().sync();

			// History is cleared on the blank error page so that Back cannot return to the page
			// that failed.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// about:blank is not recorded, so after an error currentUrl still holds the page that
			// failed, for Refresh and Retry.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}

			pageLoading = true;
			refreshMenuItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Error callback for API levels that do not use the request-based overload below.
			showOfflineDialog(view, failingUrl);
		}

        @TargetApi(Build.VERSION_CODES.N)
		@Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();

            showOfflineDialog(view, request.getUrl().toString());
        }
		/**
		 * Acts only when the failing URL is the current page, so errors on sub-resources are
		 * ignored. The page is replaced with about:blank, and the dialog appears only while the
		 * activity is resumed and not finishing. Retry reloads currentUrl.
		 */
		private void showOfflineDialog(final WebView view, String url) {

			if ((currentUrl != null) && currentUrl.equals(url)) {
				view.loadUrl("about:blank");

				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Custompage_1615385473_0cab5f3dee.this);

					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");

					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
			}
		}

        /**
         * Records the URI in lastUrl, then starts an intent built by IntentUtils with the given
         * scheme forced. Any exception shows a toast and returns false.
         */
        final private boolean launchExternalIntent(Uri lastUri, String schemeToForce) {
            lastUrl = lastUri.toString();
            try {
                Intent intent = IntentUtils.buildIntent(lastUri, schemeToForce);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        /**
         * Returns true when the link has been handled here and the WebView must not load it, and
         * false to let the WebView load it. The checks run in order: special URIs, tel, sms and
         * smsto (only with the fallback off), mailto, geo, market, vnd.youtube, the fallback
         * branch, the webkit asset URL, about:blank, and finally a normal load.
         */
        final private boolean handleUrlOverride(final WebView view, Uri lastUri) {
            final boolean admediaUrl;
            String scheme = lastUri.getScheme();
            String url = lastUri.toString();

            // open special urls outside the WebView
            if ((admediaUrl = UrlUtils.isAndromoUri(lastUri))) {

                // Specially flagged URIs are always opened outside the WebView. A failure only
                // shows a toast, and the method still returns true.
                if (!IntentUtils.openUri(Custompage_1615385473_0cab5f3dee.this, lastUri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                        UrlUtils.getDisplayUrl(lastUri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = lastUri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // Opens the dialer with the extracted phone number rather than calling it
                // directly.
                startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UrlUtils.getPhoneNumber(lastUri), 5432),
                    R.string.dialer_not_available);
                return true;
            }

            if (!useIntentFallback && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(IntentFactory.buildUri(lastUri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {

                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(lastUri, 5418),
                    R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {

                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(lastUri, 5418),
                    R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {

                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(lastUri, 5432),
                    R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(lastUri, 5383),
                    R.string.no_app_found_to_open_url);
                return true;
            }

            // Internal URLs are left to the WebView. Any other URL is converted with
            // IntentFactory.toExternalUri and opened externally. A missing app only shows a toast,
            // but any other exception drops through to the reporting code below.
            if (useIntentFallback) {

                Uri newUri = null;

                try {

                    if (UrlUtils.isInternalUrl(lastUri)) {
                        lastUrl = url;
                        return false; // let webview take care of it
                    }

                    newUri = IntentFactory.toExternalUri(lastUri);
                    String newUrl = newUri.toString();

                    try {
                        IntentUtils.openUrl(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException e3) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = newUrl;
                    return true;

                } catch (Exception e) {
                }

                // Reached only when the conversion or the open call threw something other than
                // ActivityNotFoundException.
                if (UrlUtils.isInternalUrl(lastUri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                        UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(lastUri))),
                        Toast.LENGTH_SHORT).show();
                } else { // report the converted url if there is one, else the original

                    if (newUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UrlUtils.getDisplayUrl(newUri)),
                            Toast.LENGTH_SHORT).show();
                        lastUrl = newUri.toString();
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UrlUtils.getDisplayUrl(lastUri)),
                            Toast.LENGTH_SHORT).show();
                    }

                }

                lastUrl = url;
                return true;
            }

            // This exact asset URL is left for the WebView to load.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false; // let the system take care of it
            }

            // if about:blank, retry the url saved from the last request
            if ("about:blank".equalsIgnoreCase(url)) {

                // Loading about:blank replays lastUrl. Any URL with a special scheme is sent back
                // through this method, and anything else is loaded into the view. For example, a
                // tel: link recorded in lastUrl opens the dialer again.
                lastUri = Uri.parse(lastUrl);
                scheme = (lastUri != null) ? lastUri.getScheme() : scheme;

                if (("andromo".equals(scheme)) ||
                    ("tel".equals(scheme)) ||
                    ("mailto".equals(scheme)) ||
                    ("geo".equals(scheme)) ||
                    ("market".equals(scheme)) ||
                    ("vnd.youtube".equals(scheme)) ||
                    ("sms".equals(scheme)) ||
                    ("smsto".equals(scheme))) {
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            // everything else is loaded by the WebView
            lastUrl = url;
            return false;
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the renderer dies, the WebView is destroyed and the field nulled. Returning
            // true keeps the app process alive, and every later use of webView is skipped by the
            // null checks.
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
            // Request-based path, used on API 24 and up; it hands the URI straight to
            // handleUrlOverride.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A null or empty URL is recorded and reported as handled, so nothing is loaded.
            if (url == null || "".equals(url)) {
                lastUrl = url;
                return true;
            }

            return handleUrlOverride(view, Uri.parse(url));
        }

        /**
         * Records the URI in lastUrl and starts the intent. On any failure it shows the error
         * string, unless error is 0, and returns false. The callers shown ignore the result and
         * report the link as handled anyway.
         */
        private boolean startIntentWithFallback(final String action, final Uri param, int error) {
            lastUrl = param.toString();

            try {
                Intent intent = new Intent(action, param);
                startActivity(intent);
            } catch (Exception e) {
                if (error != 0) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            return true;
        }
    }
}
