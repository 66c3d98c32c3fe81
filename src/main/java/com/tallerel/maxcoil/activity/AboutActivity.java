/*
 * Builds one TextView holding the app name, a space and the installed versionName, and makes it
 * the whole screen.
 */
package com.tallerel.maxcoil.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.tallerel.maxcoil.R;

// Shows the app's name and version.
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		try {
			text.setText(getString(R.string.app_name) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup throws, setText is never reached and the screen stays blank, with only
			// a log line.
			Log.e("AboutActivity", e.toString());
		}
		setContentView(text);
	}
}
