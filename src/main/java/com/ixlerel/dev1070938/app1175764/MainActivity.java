/*
 * Builds the root screen from the screen_classes string array. Each entry, say "Foo", takes its
 * title from the string named "Foo_activity_title". A tap starts the class named package + ".Foo".
 */
package com.ixlerel.dev1070938.app1175764;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The root screen: lists the screens by their titles and opens the one tapped. */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] screens = getResources().getStringArray(R.array.screen_classes);
		String[] titles = new String[screens.length];
		for (int i = 0; i < screens.length; i++) {
			// getIdentifier gives 0 when no such string exists, and getString(0) then throws, so
			// each listed class needs its title resource or the screen fails to open.
			titles[i] = getString(getResources().getIdentifier(screens[i] + "_activity_title", "string", getPackageName()));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes titles, and titles was filled in the same order as screens, so
				// each row opens its own class.
				startActivity(new Intent().setClassName(MainActivity.this, getPackageName() + "." + screens[position]));
			}
		});
		setContentView(list);
	}
}
