/*
 * Shows the four layout names; a tap stores the chosen name in App, starts MainActivity and closes
 * this list.
 */
package com.tallerel.maxcoil.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallerel.maxcoil.util.App;

// The launcher: lists the layouts and opens MainActivity with the one chosen.
public class SelectViewActivity extends ListActivity {
	/**
	 * BaseFragmentAdapter compares against these strings; any other name gets its one-page case.
	 */
	private static final String[] VIEWS = { "bedding2", "bedding3", "bedding4", "others" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, VIEWS));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		((App) getApplication()).setViewSelection(VIEWS[position]);
		startActivity(new Intent(this, MainActivity.class));
		// Finishing drops the launcher from the back stack, so Back from MainActivity does not
		// reopen it.
		finish();
	}
}
