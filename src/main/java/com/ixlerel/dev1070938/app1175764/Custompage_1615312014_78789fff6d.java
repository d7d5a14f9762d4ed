/*
 * Hosts a single WebView page and routes its navigation, errors and permission requests. onCreate
 * configures the view and loads the page named by an intent extra, else a saved state, else a URL
 * from a string resource. PageWebViewClient sends each navigation through handleUrl, which hands
 * phone, mail, map, store and other special schemes to outside activities and tracks currentUrl
 * and lastUrl so that retries, refresh and the about:blank replay target the right address.
 * PageChromeClient answers geolocation prompts, parking the callback in geoCallback and geoOrigin
 * until onRequestPermissionsResult can answer. Lifecycle methods forward pause and resume to the
 * WebView, toggle cookie syncing and set the resumed flag that the retry dialog checks.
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

public class Custompage_1615312014_78789fff6d extends AndromoActivity {
	/**
	 * Set in onCreate and set to null after destroy in onRenderProcessGone or onDestroy, so most
	 * later users check for null first.
	 */
	WebView webView;
	/**
	 * Last URL whose load started, except about:blank; the retry dialog, its Retry button and the
	 * refresh item all use it.
	 */
	private String currentUrl;
	private int unusedMode = -1;
	/**
	 * Chooses between the two branches of handleUrl: when false, sms and smsto go through
	 * launchExternalIntent and about:blank replays lastUrl; when true, URLs that UrlUtils judges
	 * not internal are converted and opened outside the WebView.
	 */
	private boolean useCustomUrlHandling = false;
	/**
	 * True from onPageStarted to onPageFinished, so a menu created mid-load can still start the
	 * refresh animation.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the prompt handler; while false,
	 * every page request is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Stays null until onCreateOptionsMenu runs, so the animation code checks it first.
	 */
	MenuItem refreshMenuItem;
	/**
	 * Requested together under request code 1, which onRequestPermissionsResult matches.
	 */
	private static String [] locationPermissions = {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
    	android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
	/**
	 * Drives the zoom controls, zoom support, overview mode and wide viewport settings together.
	 */
	private boolean zoomEnabled = true;
	private static ActivityHelper helper = new ActivityHelper();
	/**
	 * True between onResume and onPause; showRetryDialog shows nothing while it is false.
	 */
	private boolean resumed;
	
	/**
	 * Decides for each navigation whether the WebView loads it (handleUrl returns false) or the
	 * activity consumes it (true), and records the handled URL in lastUrl.
	 */
	final class PageWebViewClient extends WebViewClient {		
		/**
		 * URL of the most recent navigation handled or launched outside the WebView; the
		 * about:blank branch of handleUrl replays it.
		 */
		String lastUrl = "";
		
		private void showRetryDialog(final WebView view, String name) {
			// Errors for any URL other than the page being shown, such as a failing subresource,
			// are ignored.
			if (currentUrl == null || !currentUrl.equals(name)) return;
			
			// Hides the error page; onPageStarted keeps currentUrl for about:blank, so Retry still
			// has the failed address, and onPageFinished then clears the history.
			view.loadUrl("about:blank");
			
			// The blank page is loaded even when no dialog follows because the activity is paused
			// or finishing.
			if (!resumed) return;
			if (isFinishing()) return;
			
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(Custompage_1615312014_78789fff6d.this);
 			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface dialog, int which) {
                	// Reloads whatever currentUrl holds when the button is pressed, not the URL
                	// that failed.
                	if (currentUrl != null) view.loadUrl(currentUrl);
                }
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
			});
			builder.create().show();
		}
		
		/**
		 * Records the URI in lastUrl before launching; any exception ends in a toast unless
		 * messageId is 0, then false, though callers in handleUrl ignore the result and return
		 * true.
		 */
		private boolean startIntentOrToast(String action, Uri uri, int messageId) {
			lastUrl = uri.toString();
			try {
				
				Intent intent;
				intent = new Intent(action, uri);
				startActivity(intent);
				
				return true;
			} catch (Exception e) {
				if (messageId != 0)
					Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();

				return false;
			}
		}
		
		/**
		 * Like startIntentOrToast, but the intent comes from IntentUtils.buildIntent with the
		 * scheme, and a failure always shows the generic no-app message.
		 */
		private boolean launchExternalIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				
				Intent intent = IntentUtils.buildIntent(uri, scheme);
				startActivity(intent);
				
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Returns what shouldOverrideUrlLoading returns: true means consumed, false means the
		 * WebView loads it. The checks run in order, so a mailto link starts a VIEW intent and
		 * returns true, and the WebView never loads it.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();
			
			// Opened by IntentUtils; if that fails, a toast names the display form of the URI, and
			// the navigation is consumed either way.
			if (UrlUtils.isAndromoUri(uri)) {
			
				if (!IntentUtils.openUri(Custompage_1615312014_78789fff6d.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			
			if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number extracted from the URI, without
				// placing the call.
				startIntentOrToast(android.content.Intent.ACTION_DIAL, IntentFactory.buildUri(UrlUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			if (!useCustomUrlHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri msgUri = IntentFactory.buildUri(uri, 5432);
				
				launchExternalIntent(msgUri, scheme);
				return true;
			}
			if ("mailto".equals(scheme)) {
				startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			// Internal URLs skip this block and reach the end of the method, which returns false
			// so the WebView loads them.
			if (useCustomUrlHandling) {
				Uri changedUri = null;
				String workWithUri = null;
				try {
					if (! UrlUtils.isInternalUrl(uri)) {
						
						changedUri = IntentFactory.toExternalUri(uri);
						workWithUri = changedUri.toString();
						
						try {
							
							IntentUtils.openUrl(view.getContext(), workWithUri);
							
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						
						lastUrl = workWithUri;
						return true;
					}
				} catch (Exception e) {
					if (UrlUtils.isInternalUrl(uri)) {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.getDisplayUrl(uri))),
							Toast.LENGTH_SHORT).show();
					} else if (changedUri != null) {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(changedUri)),
							Toast.LENGTH_SHORT).show();
						
						lastUrl = workWithUri;
						return true;
					} else {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
							Toast.LENGTH_SHORT).show();
					}
					lastUrl = urlString;
					return true;
				}
			} else {
				// Outside custom handling, this exact asset directory URL is left for the WebView
				// to load.
				if ("file:///android_asset/webkit/".equals(urlString)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(urlString)) {
					boolean _useCustomUrlHandling;
					Uri lastUri = Uri.parse(lastUrl);
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						_useCustomUrlHandling = "andromo".equals(lastScheme)
							|| "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme);
					} else _useCustomUrlHandling = false;
					
					if (_useCustomUrlHandling) {
						handleUrl(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				}
			}
			
			// Every other URL is recorded and loaded by the WebView itself.
			lastUrl = urlString;
			return false;
		}	
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skipping about:blank keeps currentUrl pointing at the real page after
			// showRetryDialog blanks the view.
			if (! url.equals("about:blank"))
				currentUrl = url;
			
			pageLoading = true;
			startRefreshAnimation();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			
			// Collapsing the action view ends the animation that onPageStarted began.
			if (refreshMenuItem != null)
				MenuItemCompat.collapseActionView(refreshMenuItem);
			
			// Flushes cookies to storage after each page through the CookieSyncManager created in
			// onCreate.
			CookieSyncManager.getInstance().sync();
						
			// After the blank page, the history is cleared, so the back key cannot reach the blank
			// page or the pages before it.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are consumed so that the WebView does not navigate.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
        }
		
		/**
		 * This callback gives the failing URL directly; the newer overload reads it from the
		 * request, and both rely on showRetryDialog to filter by currentUrl.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showRetryDialog(view, failingUrl);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			showRetryDialog(view, request.getUrl().toString());
		}
		
		/**
		 * Destroys and drops the dead WebView; returning true reports the loss as handled so the
		 * app keeps running, and later code sees webView as null.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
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
	    
	    
	    @Override
		public void onLoadResource(WebView view, String url) {
			
		}		
	    
	    /**
	     * The request-based overload sends its URL through the same handleUrl path.
	     */
	    @TargetApi(Build.VERSION_CODES.N)
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
	    	Uri uri = request.getUrl();
	    	return handleUrl(view, uri);
	    }		
	}
	
	final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each quota request grants twice the estimate: an estimate of 5 MB yields a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				
				int permissionFineLocation = ContextCompat.checkSelfPermission(Custompage_1615312014_78789fff6d.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
				int permissionCoarseLocation = ContextCompat.checkSelfPermission(Custompage_1615312014_78789fff6d.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
				// Access is granted only when both location permissions are already held; the
				// false argument means the answer is not remembered.
				if (permissionFineLocation == PackageManager.PERMISSION_GRANTED && permissionCoarseLocation == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Kept so that the answer can come later from the dialog or the permission
					// result; a second prompt before then replaces the first.
					geoCallback = callback;
					geoOrigin = origin;
					// When the system asks for an explanation, a dialog comes first: OK requests
					// the permissions, and Cancel or dismissing the dialog denies the page.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615312014_78789fff6d.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1615312014_78789fff6d.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						 
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
						        switch(id)
						        {
						        case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage_1615312014_78789fff6d.this, locationPermissions, 1);
						            break;
						        case DialogInterface.BUTTON_NEGATIVE:
						        	geoCallback.invoke(geoOrigin, false, false);
						        }
							}		
						};
						
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);										
							}
						};
						
						AlertDialog.Builder builder;
						builder = new AlertDialog.Builder(Custompage_1615312014_78789fff6d.this).setMessage(message);
						builder
						   .setPositiveButton(android.R.string.ok, onClickListener)
						   .setNegativeButton(android.R.string.cancel, onClickListener)
						   .setOnCancelListener(onCancelListener)
						   .create()
						   .show();
						
					} else {
						// Otherwise the permissions are requested at once, and the answer arrives
						// in onRequestPermissionsResult under code 1.
						ActivityCompat.requestPermissions(Custompage_1615312014_78789fff6d.this, locationPermissions, 1);
					}
				}
			} else {
				// With geolocation disabled, every origin is denied without prompting.
				callback.invoke(origin, false, false);
			}
		}
	}
	
	/**
	 * Pending geolocation answer shared by the chrome client, its dialog and
	 * onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Access is allowed only when grantResults is not empty and every entry is granted:
		// grantResults of GRANTED and DENIED give false, and an empty array gives false.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean allow = false;
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allow = false;
						break;
					}
					allow = true;
				}
			}
			
			geoCallback.invoke(geoOrigin, allow, false);
			// Clearing both fields stops a second result from answering the same callback again.
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	int themeId = -1;
	/**
	 * getMethod finds only public methods, inherited ones included; a missing method and any
	 * access or invocation exception are ignored so the lifecycle call goes on.
	 */
	private void callWebViewMethod(String name)
	{
		/**
		* Call WebView method if available.
		* WebView method onPause() and onResume must be called
		*/
		
		if (webView == null)
			return;
		
		Class<WebView> WebViewClass = WebView.class;
		Method method;
		try {
			method = WebViewClass.getMethod(name);
		} catch (NoSuchMethodException e) {
			return;
		}
		
		if (method != null) {
			try {
				method.invoke(webView);
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView state saved here is restored in onCreate only when no NAVIGATION_PAGE extra
		// is present.
		if (webView != null)
			webView.saveState(outState);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before CookieManager.getInstance() later in this method, since the file-scheme
		// setting takes effect only before the cookie manager is first created.
		CookieManager.setAcceptFileSchemeCookies(true);
		super.onCreate(savedInstanceState);
		
		// Resolved once per instance, on the first onCreate.
		if (themeId == -1) {
			themeId = AppColors.getThemeId(this);
		}
		setToolbarTitle(R.string.Custompage_1615312014_78789fff6d_activity_title);
        
        // Must exist before the getInstance calls in onPageFinished, onResume and onPause.
        CookieSyncManager.createInstance(this);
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
        // Points web database storage at the app's own data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        // From Lollipop on, mixed content is allowed in compatibility mode and third-party cookies
        // are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // Each download goes to an app that can view its URL and MIME type; if none exists,
        // IntentUtils opens the URL, and only ActivityNotFoundException is caught.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
            	Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, mimetype);
                try {
                	startActivity(intent);                    
                } catch (ActivityNotFoundException e) {
                	IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        
        // Web page
        String page = "";
        
        // The extra takes priority even when the activity is recreated, so a saved state is used
        // only without it.
        Intent i = getIntent();
        if (i != null) {
        	page = i.getStringExtra("com.ixlerel.dev1070938.app1175764" + "." + "NAVIGATION_PAGE");
        }
        
        if (page != null && !page.equals("")) {
        	webView.loadUrl("file:///android_asset/Custompage_1615312014_78789fff6d" + page);
        } else {
        	if (savedInstanceState != null) {
        		webView.restoreState(savedInstanceState);
        	} else {
        		webView.loadUrl(getString(R.string.Custompage_1615312014_78789fff6d_webview_content));
        	}
        }
        
        // The ad is placed in contentAdLayout; onDelayedAdLoad repeats the same load later.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}
	
	/**
	 * Resumes the WebView, restarts cookie syncing and marks the activity resumed; onPause undoes
	 * these in the same order.
	 */
	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	
	/**
	 * An expanded refresh action view shows that loading is in progress; onPageFinished collapses
	 * it.
	 */
	protected final void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        
        // Captured so that page callbacks can animate it; a load already running starts the
        // animation at once.
        refreshMenuItem = menu.findItem(R.id.refresh);
        
        if (pageLoading) {
        	startRefreshAnimation();
        }
        
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key steps through WebView history first, and the activity handles it only when
	    // there is nothing to go back to.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack()) {
	        this.webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);        
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
        	if (webView != null) {
        		if (currentUrl != null) {
        			// loadUrl of currentUrl, rather than reload, fetches the real page again when
        			// showRetryDialog has left about:blank on screen; reload is used only when no
        			// URL has been recorded.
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
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
    	// Parent activity class names come from a string array resource.
    	return getResources().getStringArray(R.array.activity_000_classes);
    }
	
	@Override
	protected boolean isDetailActivity() {
		return false;
   	}
	
	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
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
   		return getString(R.string.Custompage_1615312014_78789fff6d_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
   		return "Custom Page";
	}

	@Override
	protected void setContentView() {
		int contentResId = R.layout.webview_main;
		setContentView(contentResId);
	}	
	
	@Override
	public void onDestroy()
	{
		// Destroyed before super.onDestroy and set to null, so any later callback skips the view.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		// Loads the ad again into the same layout once the delayed load fires.
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
   }	
}
