/*
 * Checks the options and about screens reached from MainActivity's menu, and that the feedback
 * option chosen there takes effect on a new MainActivity.
 */
package com.tallerel.maxcoil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallerel.maxcoil.activity.AboutActivity;
import com.tallerel.maxcoil.activity.MainActivity;
import com.tallerel.maxcoil.activity.OptionsActivity;
import com.tallerel.maxcoil.util.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Options and about.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	// Picks the menu item in MainActivity and gives the view that the screen it opens shows.
	private static View openFromMenu(int item, Class<? extends Activity> screen) {
		Phone.setUp();
		ActivityController<MainActivity> main = Phone.open("bedding2");
		shadowOf(main.get()).clickMenuItem(item);
		// Main is stopped and its state saved, as when another screen covers it.
		main.pause().stop().saveInstanceState(new Bundle());
		Activity activity = Robolectric.buildActivity(screen, shadowOf(main.get()).getNextStartedActivity()).setup()
				.get();
		// Child 0 of the content frame is the view passed to setContentView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void feedbackSwitchedOnInOptionsIsLoadedByMainActivityAndVibrates() {
		// Menu item 3 opens the options; box 0 is Feedback.
		ViewGroup boxes = (ViewGroup) openFromMenu(3, OptionsActivity.class);
		((CheckBox) boxes.getChildAt(0)).performClick();
		((App) RuntimeEnvironment.getApplication()).setFeedBack(false);

		// App's flag was just cleared, so true here must come from the stored "isFeedBack"
		// preference.
		MainActivity main = Phone.open("bedding2").get();
		assertTrue(((App) main.getApplication()).isFeedBack());
		// A press on Head up, keycode 1, vibrates with feedback on.
		Phone.touch(main.mPager.findViewWithTag(1L), MotionEvent.ACTION_DOWN);
		assertTrue(shadowOf((Vibrator) main.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		TextView text = (TextView) openFromMenu(2, AboutActivity.class);
		// App name, a space and versionName, as AboutActivity joins them.
		assertEquals("Bed Remote 1.0", text.getText().toString());
	}
}
