/*
 * Builds one ViewPager page as a column of Buttons from a PAGES row chosen by the "page" argument.
 * Touches go to the hosting activity, which must be MainActivity since getActivity is cast to it:
 * a press may vibrate and hands over the button's keycode, and a release or cancel calls buttonUp.
 */
package com.tallerel.maxcoil.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tallerel.maxcoil.activity.MainActivity;
import com.tallerel.maxcoil.util.App;

// One page of buttons; each button's tag is its keycode.
public class ControlFragment extends Fragment implements View.OnTouchListener {
	// Each page's buttons: label, then keycode in hex.
	static final String[][] PAGES = {
			{ "Head up", "00000001", "Head down", "00000002", "Foot up", "00000004", "Foot down", "00000008" },
			{ "Tilt up", "00000010", "Tilt down", "00000020", "Lumbar up", "00000040", "Lumbar down", "00000080" },
			{ "Flat", "08000000", "Zero G", "00001000", "Memory", "00010000" },
			{ "Head", "00000800", "Foot", "00000400", "Mode", "00000100", "Timer", "00000200" },
			{ "Light", "00020000" },
			{ "Strength up", "00000001", "Strength down", "00000002", "Speed up", "00000004", "Speed down",
					"00000008", "Mode", "00000100" } };

	/**
	 * The system re-creates fragments through the empty constructor, so the page rides in the
	 * arguments Bundle, not a field.
	 */
	public static ControlFragment newInstance(int page) {
		ControlFragment fragment = new ControlFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String[] buttons = PAGES[getArguments().getInt("page")];
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// With an id the page has view state to save; support-v4 r7 throws saving a hidden page that has none.
		layout.setId(View.generateViewId());
		for (int i = 0; i < buttons.length; i += 2) {
			Button button = new Button(getActivity());
			button.setText(buttons[i]);
			// E.g. "08000000" becomes 134217728L; tags are Longs, so findViewWithTag needs 1L, not
			// 1.
			button.setTag(Long.parseLong(buttons[i + 1], 16));
			button.setOnTouchListener(this);
			layout.addView(button);
		}
		return layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MainActivity activity = (MainActivity) getActivity();
		// Vibration, only with App's feedback flag on, comes before the keycode is handed over.
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			if (((App) activity.getApplication()).isFeedBack()) {
				activity.vibrate();
			}
			activity.setContinueKeyCode((Long) v.getTag());
		} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
			// CANCEL counts as a release, e.g. when the pager takes over the gesture for a swipe.
			activity.buttonUp();
		}
		// Returning false lets the Button's own touch handling, such as its pressed look, run as
		// well.
		return false;
	}
}
