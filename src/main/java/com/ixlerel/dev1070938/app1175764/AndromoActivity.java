package com.ixlerel.dev1070938.app1175764;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: lays out the screen through the setContentView() hook, sets up its toolbar
 * and leads Up to the parent screen that getParentClassNamesArray() names.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/** Answers whether the parent screen of an activity can be opened. */
	public static class ActivityHelper {

		/**
		 * Returns true if the parent activity type is available to open and navigate to, or false
		 * otherwise.
		 */
		public boolean isParentReachable(Activity activity, String uiStyle) {
			return getParentIntent(activity) != null;
		}

		static Intent getParentIntent(Activity activity) {
			if (!(activity instanceof AndromoActivity)) {
				return null;
			}
			for (String className : ((AndromoActivity) activity).getParentClassNamesArray()) {
				if (className.equals(activity.getClass().getName())) {
					continue;
				}
				Intent intent = new Intent().setClassName(activity, className);
				if (intent.resolveActivityInfo(activity.getPackageManager(), 0) != null) {
					return intent;
				}
			}
			return null;
		}
	}

	protected abstract void setContentView();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	/** The toolbar's colour is handed on once the screen's own onCreate has built all its views. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (isToolbarEnabled()) {
			Drawable background = ((Toolbar) findViewById(R.id.toolbar)).getBackground();
			// -1 tells the screen that there is no swatch and its text colour comes from the theme.
			onToolbarSwatchReady(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : -1, -1);
		}
	}

	protected void setToolbarTitle(int stringResId) {
		setTitle(stringResId);
	}

	public void onDelayedAdLoad() {
	}

	protected void onToolbarSwatchReady(int swatchColor, int textColor) {
	}

	/** Ends a screen's onCreateOptionsMenu once it has filled the menu from the inflater. */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showMenu) {
		return showMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent parent = ActivityHelper.getParentIntent(this);
			if (parent != null) {
				startActivity(parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
