/*
 * Runs the launcher, link, navigation-page, renderer-loss, retry and refresh checks over every
 * class in SCREENS, and the dot-dot refusal over CHECKED only. The helpers find each screen's
 * WebView by R.id.webView1 and build asset URLs from the class's simple name, so one loop serves
 * all screens. Assert messages carry the class name, which shows which screen failed.
 */
package com.ixlerel.dev1070938.app1175764;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The 13 web pages after the first: each screen routes its links through its own code. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
		Custompage_1615312014_78789fff6d.class, Custompage_1615312021_03229f1622.class,
		Custompage_1615381318_70aeb6a114.class, Custompage_1615381335_2827f893f5.class,
		Custompage_1615381351_2d32b572b0.class, Custompage_1615385278_9f6443ae37.class,
		Custompage_1615385350_95053cd247.class, Custompage_1615385366_bbfa7e6820.class,
		Custompage_1615385385_6d5e6d4ae0.class, Custompage_1615385459_b08e87cc00.class,
		Custompage_1615385468_10fe219a31.class, Custompage_1615385473_0cab5f3dee.class,
		Custompage_1615385478_3e70ca0816.class);

	/** The screens that refuse a NAVIGATION_PAGE stepping out of their asset folder. */
	static final List<Class<? extends Activity>> CHECKED = Arrays.asList(
		Custompage_1615381318_70aeb6a114.class, Custompage_1615381335_2827f893f5.class,
		Custompage_1615381351_2d32b572b0.class, Custompage_1615385366_bbfa7e6820.class,
		Custompage_1615385468_10fe219a31.class, Custompage_1615385473_0cab5f3dee.class);

	/**
	 * Builds any screen class through setup, adding the NAVIGATION_PAGE extra from IntentUtils
	 * only when page is not null.
	 */
	static Activity open(Class<? extends Activity> type, String page) {
		Intent intent = new Intent();
		if (page != null) {
			intent.putExtra(IntentUtils.EXTRA_NAVIGATION_PAGE, page);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String asset(Class<?> type, String page) {
		return "file:///android_asset/" + type.getSimpleName() + page;
	}

	static WebView webView(Activity page) {
		return page.findViewById(R.id.webView1);
	}

	static WebViewClient client(Activity page) {
		return shadowOf(webView(page)).getWebViewClient();
	}

	@Test
	public void eachOpensFromTheLauncherWithItsTitleAndPage() {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		for (Class<? extends Activity> type : SCREENS) {
			// Position 0 belongs to the screen WebPageTest covers, so the screen at index i in
			// SCREENS sits at list position i + 1.
			int position = SCREENS.indexOf(type) + 1;
			list.performItemClick(null, position, position);
			Intent started = shadowOf(launcher).getNextStartedActivity();
			assertEquals(type.getName(), started.getComponent().getClassName());
			Activity page = Robolectric.buildActivity(type, started).setup().get();
			// The screen's title must match the launcher label it was opened from.
			assertEquals(list.getItemAtPosition(position), page.getTitle());
			assertEquals(asset(type, "/index.html"), webView(page).getUrl());
		}
	}

	@Test
	public void eachRoutesLinksByScheme() {
		String[][] cases = {
			{"tel:12345", Intent.ACTION_DIAL, "tel:12345"},
			{"sms:555", Intent.ACTION_SENDTO, "sms:555"},
			{"mailto:a@b.c", Intent.ACTION_VIEW, "mailto:a@b.c"},
			{"geo:1,2", Intent.ACTION_VIEW, "geo:1,2"},
			{"market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x"},
			{"vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc"},
		};
		for (Class<? extends Activity> type : SCREENS) {
			Activity page = open(type, null);
			for (String[] c : cases) {
				// Each message joins the class and the link, which shows which screen and case
				// failed.
				assertTrue(type + c[0], client(page).shouldOverrideUrlLoading(webView(page), c[0]));
				Intent started = shadowOf(page).getNextStartedActivity();
				assertEquals(type + c[0], c[1], started.getAction());
				assertEquals(type + c[0], c[2], started.getDataString());
			}
			// A link in the app's own scheme naming this same screen starts it again, with the
			// path as its NAVIGATION_PAGE.
			assertTrue(client(page).shouldOverrideUrlLoading(webView(page), "andromo://" + type.getSimpleName() + "/more.html"));
			Intent started = shadowOf(page).getNextStartedActivity();
			assertEquals(type.getName(), started.getComponent().getClassName());
			assertEquals("/more.html", started.getStringExtra(IntentUtils.EXTRA_NAVIGATION_PAGE));
			assertFalse(type.getName(), client(page).shouldOverrideUrlLoading(webView(page), "http://127.0.0.1/x.html"));
		}
	}

	@Test
	public void eachOpensItsNavigationPage() {
		for (Class<? extends Activity> type : SCREENS) {
			// Every screen honours a plain page path. Only the CHECKED screens are tested for
			// refusing a percent-encoded dot-dot, which must fall back to index.html.
			assertEquals(asset(type, "/more.html"), webView(open(type, "/more.html")).getUrl());
		}
		for (Class<? extends Activity> type : CHECKED) {
			assertEquals(type.getName(), asset(type, "/index.html"), webView(open(type, "/a/%2E%2E/b.html")).getUrl());
		}
	}

	@Test
	public void eachTakesBackAfterItsRendererIsGone() {
		for (Class<? extends Activity> type : SCREENS) {
			Activity page = open(type, null);
			// After the renderer is gone, the client reports the loss as handled, and the back key
			// must still be taken by the activity.
			assertTrue(client(page).onRenderProcessGone(webView(page), null));
			assertTrue(type.getName(), page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		}
	}

	@Test
	public void eachRefreshesAndRetriesAFailedPage() {
		for (Class<? extends Activity> type : SCREENS) {
			Activity page = open(type, null);
			// Uses more.html rather than the start page, so retry and refresh must restore the
			// failed URL and not the default one.
			String url = asset(type, "/more.html");
			client(page).onPageStarted(webView(page), url, null);
			client(page).onReceivedError(webView(page), -2, "offline", url);
			assertEquals(type.getName(), "about:blank", webView(page).getUrl());
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(type.getName(), dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets any work the positive-button click posted run before the reloaded URL is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(type.getName(), url, webView(page).getUrl());
			// Blanking the view before refresh shows that refresh reloads the recorded URL.
			webView(page).loadUrl("about:blank");
			page.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
			assertEquals(type.getName(), url, webView(page).getUrl());
		}
	}
}
