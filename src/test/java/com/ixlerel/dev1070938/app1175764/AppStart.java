/*
 * Prints a Robolectric run of the launcher as an indented outline of the visible views. When the
 * screen property is set, AudioHost.tap gives the intent for that title, the activity that the
 * intent names is built from it, the main looper is drained and that screen is printed too. show
 * walks the view tree depth first, one line per view that has something to print.
 */
package com.ixlerel.dev1070938.app1175764;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher under Robolectric and prints what it shows. With -Dscreen=TITLE it
 * taps that entry and prints what the opened screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		new AudioHost().host();
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(launcher);
		String screen = System.getProperty("screen");
		if (screen == null) {
			return;
		}
		Intent intent = AudioHost.tap(launcher, screen);
		if (intent == null) {
			System.out.println("No screen is titled " + screen);
			return;
		}
		// The intent names its target only by class name, so the class is loaded by reflection;
		// asSubclass throws if it is no Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity opened = Robolectric.buildActivity(type, intent).setup().get();
		// Runs the work that setup posted to the main looper before the tree is printed.
		shadowOf(Looper.getMainLooper()).idle();
		show(opened);
	}

	static void show(Activity activity) {
		System.out.println("== " + activity.getTitle());
		show(activity.getWindow().getDecorView(), "  ");
	}

	static void show(View view, String indent) {
		// A hidden or gone view is skipped with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println(indent + "[page] " + ((WebView) view).getUrl());
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows are printed from the adapter's items by their toString, numbered from 1; the
			// list's child views are not walked.
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println(indent + (i + 1) + ". " + list.getItemAtPosition(i));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				show(group.getChildAt(i), indent);
			}
		}
	}
}
