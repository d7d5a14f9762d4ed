/*
 * Drives the launcher and the first web-page screen under Robolectric. It covers opening a screen
 * from the launcher list, the Up button, and the NAVIGATION_PAGE extra that picks an asset page.
 * It also covers how the screen's WebViewClient routes links by scheme, refresh, the dialog after
 * a load error, downloads and ColumnGridLayoutManager's span count. Each test builds a fresh
 * activity with open and calls the installed client's callbacks directly instead of loading real
 * pages. Started intents, dialogs and toasts are read back from Robolectric's shadows.
 */
package com.ixlerel.dev1070938.app1175764;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	/**
	 * The screen's class name, which also names its folder under the app's assets.
	 */
	static final String PAGE = "Custompage_1615312007_c2277c08aa";
	static final String ASSET = "file:///android_asset/" + PAGE;

	/**
	 * Runs the screen through setup. The NAVIGATION_PAGE extra is added only when page is not
	 * null, so a null page tests the default index.html.
	 */
	static Custompage_1615312007_c2277c08aa open(String page) {
		Intent intent = new Intent();
		if (page != null) {
			intent.putExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE", page);
		}
		return Robolectric.buildActivity(Custompage_1615312007_c2277c08aa.class, intent).setup().get();
	}

	/**
	 * Gets the client the activity installed on its WebView, so tests can feed it URLs and
	 * callbacks.
	 */
	static WebViewClient client(Custompage_1615312007_c2277c08aa activity) {
		return shadowOf(activity.webView).getWebViewClient();
	}

	@Test
	public void launcherListsTheScreensAndOpensTheTappedOne() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launcher's content view holds the ListView as its first child, and position 0 is
		// this screen, labelled Welcome.
		ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Welcome", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Custompage_1615312007_c2277c08aa.class.getName(), started.getComponent().getClassName());
		// Builds the screen from the very intent the launcher started, so its title and first page
		// come from that intent.
		Custompage_1615312007_c2277c08aa page = Robolectric.buildActivity(Custompage_1615312007_c2277c08aa.class, started).setup().get();
		assertEquals(ASSET + "/index.html", page.webView.getUrl());
		assertEquals("Welcome", page.getTitle());
	}

	@Test
	public void upLeadsToTheLauncher() {
		Custompage_1615312007_c2277c08aa page = open(null);
		// The home item stands for the Up arrow: it starts MainActivity and finishes this screen.
		page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void navigationPageOpensAnotherAssetPageButRefusesDotDot() {
		// A page path is appended to the asset folder. A path hiding a percent-encoded dot-dot
		// segment falls back to index.html.
		assertEquals(ASSET + "/more.html", open("/more.html").webView.getUrl());
		assertEquals(ASSET + "/index.html", open("/a/%2E%2E/b.html").webView.getUrl());
	}

	@Test
	public void schemeLinksStartTheMatchingIntent() {
		Custompage_1615312007_c2277c08aa page = open(null);
		WebView view = page.webView;
		// Each case gives a link, the intent action it should start and the data that intent
		// should carry. tel dials, sms uses SENDTO and the rest use VIEW.
		String[][] cases = {
			{"tel:12345", Intent.ACTION_DIAL, "tel:12345"},
			{"mailto:a@b.c", Intent.ACTION_VIEW, "mailto:a@b.c"},
			{"geo:1,2", Intent.ACTION_VIEW, "geo:1,2"},
			{"market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x"},
			{"vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc"},
			{"sms:555", Intent.ACTION_SENDTO, "sms:555"},
		};
		for (String[] c : cases) {
			// Returning true means the screen handled the link itself, so the WebView does not
			// load it.
			assertTrue(c[0], client(page).shouldOverrideUrlLoading(view, c[0]));
			Intent started = shadowOf(page).getNextStartedActivity();
			assertEquals(c[0], c[1], started.getAction());
			assertEquals(c[0], c[2], started.getDataString());
		}
	}

	@Test
	public void aLinkNoAppTakesShowsTheToast() {
		Custompage_1615312007_c2277c08aa page = open(null);
		// With activity checking on, starting an intent that no app resolves fails. The screen
		// answers with the dialer-not-available toast.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		client(page).shouldOverrideUrlLoading(page.webView, "tel:12345");
		assertEquals(page.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void andromoLinksOpenTheNamedScreenWithItsPage() {
		Custompage_1615312007_c2277c08aa page = open(null);
		// A link in the app's own scheme names a screen by class name and passes the rest of its
		// path as that screen's NAVIGATION_PAGE.
		assertTrue(client(page).shouldOverrideUrlLoading(page.webView, "andromo://" + PAGE + "/more.html"));
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(Custompage_1615312007_c2277c08aa.class.getName(), started.getComponent().getClassName());
		assertEquals("/more.html", started.getStringExtra("com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE"));

		// An unknown screen name starts nothing and shows a failure toast naming the URL.
		client(page).shouldOverrideUrlLoading(page.webView, "andromo://NoSuchScreen");
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(page.getString(R.string.failed_to_open_url, "andromo://NoSuchScreen"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webLinksLoadInTheWebView() {
		Custompage_1615312007_c2277c08aa page = open(null);
		// Plain web links return false, so the WebView loads them itself and nothing is started.
		assertFalse(client(page).shouldOverrideUrlLoading(page.webView, "http://127.0.0.1/x.html"));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void refreshReloadsTheCurrentPage() {
		Custompage_1615312007_c2277c08aa page = open(null);
		// onPageStarted records the URL. Loading about:blank afterwards shows that refresh reloads
		// the recorded URL, not whatever the WebView currently holds.
		client(page).onPageStarted(page.webView, ASSET + "/more.html", null);
		page.webView.loadUrl("about:blank");
		page.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		assertEquals(ASSET + "/more.html", page.webView.getUrl());
	}

	@Test
	public void aFailedMainPageShowsTheOfflineDialogWhoseRetryReloadsIt() {
		Custompage_1615312007_c2277c08aa page = open(null);
		String url = ASSET + "/index.html";
		client(page).onPageStarted(page.webView, url, null);
		// An error with code -2, the host-lookup failure, for the URL being loaded blanks the
		// WebView and shows the dialog.
		client(page).onReceivedError(page.webView, -2, "offline", url);
		assertEquals("about:blank", page.webView.getUrl());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the positive-button click posted before the URL is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, page.webView.getUrl());
	}

	@Test
	public void aDownloadGoesToAViewerElseTheBrowser() throws Exception {
		Custompage_1615312007_c2277c08aa page = open(null);
		// With activity checking off, the download starts a viewer intent typed with the file's
		// MIME type.
		shadowOf(page.webView).getDownloadListener().onDownloadStart("http://127.0.0.1/a.mp3", "", "", "audio/mpeg", 1);
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals("audio/mpeg", viewer.getType());
		// Registers a browser whose filter takes only untyped http VIEW intents, then turns
		// checking on so the typed viewer intent finds no app.
		android.content.ComponentName browser = new android.content.ComponentName("browser", "Browser");
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(page.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(page.getPackageManager()).addIntentFilterForActivity(browser, filter);
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(page.webView).getDownloadListener().onDownloadStart("http://127.0.0.1/a.mp3", "", "", "audio/mpeg", 1);
		// The fallback is read from the application and opens the plain URL with no MIME type.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.parse("http://127.0.0.1/a.mp3"), opened.getData());
		assertNull(opened.getType());
	}

	@Test
	public void columnGridChoosesTheSpanWhoseColumnComesClosestToTheGridWidth() {
		RecyclerView recycler = new RecyclerView(RuntimeEnvironment.getApplication());
		// For a grid 1080 pixels wide, the manager must settle on four spans.
		recycler.layout(0, 0, 1080, 100);
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(recycler.getContext(), 2);
		manager.onAttachedToWindow(recycler);
		assertEquals(4, manager.getSpanCount());
		// Attaching a second time must leave the count at four rather than changing it again.
		manager.onAttachedToWindow(recycler);
		assertEquals(4, manager.getSpanCount());
	}
}
