/*
 * Shows a long toast, then cancels it after ms milliseconds.
 */
package com.tallerel.maxcoil.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class CustomToast {
	// Shows the string for about ms milliseconds.
	public static void showToast(Context context, int resId, int ms) {
		final Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		toast.show();
		// new Handler() uses the calling thread's Looper, so callers need one, as the main thread
		// has.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, ms);
	}
}
