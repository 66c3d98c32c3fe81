package com.tallerel.maxcoil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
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

// Jobs 7 and 8: options and about.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void feedbackSwitchedOnInOptionsIsLoadedByMainActivityAndVibrates() {
		Phone.setUp();
		MainActivity main = Phone.open("bedding2").get();
		shadowOf(main).clickMenuItem(3);
		Activity options = Robolectric.buildActivity(OptionsActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ViewGroup boxes = (ViewGroup) ((ViewGroup) options.findViewById(android.R.id.content)).getChildAt(0);
		((CheckBox) boxes.getChildAt(0)).performClick();
		((App) RuntimeEnvironment.getApplication()).setFeedBack(false);

		main = Phone.open("bedding2").get();
		assertTrue(((App) main.getApplication()).isFeedBack());
		Phone.touch(main.mPager.findViewWithTag(1L), MotionEvent.ACTION_DOWN);
		assertTrue(shadowOf((Vibrator) main.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		Phone.setUp();
		MainActivity main = Phone.open("bedding2").get();
		shadowOf(main).clickMenuItem(2);
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Bed Remote 1.0", text.getText().toString());
	}
}
