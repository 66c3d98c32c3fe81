/*
 * Shows one CheckBox per option, checked from App's current flags. A box's tag is its index, which
 * links it to KEYS and to one setter in onCheckedChanged; each change updates App at once and
 * commits the same value under that key, so both copies agree.
 */
package com.tallerel.maxcoil.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tallerel.maxcoil.util.App;

// The four options: each shows App's value and saves a change to App and to "innova_config".
public class OptionsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Same order as LABELS, the values array and the branches of onCheckedChanged; a new option
	 * needs an entry in all four.
	 */
	private static final String[] KEYS = { "isFeedBack", "isActuator1On", "isActuator2On", "isInstallationOn" };
	private static final String[] LABELS = { "Feedback", "Actuator 1", "Actuator 2", "Installation" };
	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		boolean[] values = { app.isFeedBack(), app.isActuator1On(), app.isActuator2On(), app.isInstallationOn() };
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < KEYS.length; i++) {
			CheckBox box = new CheckBox(this);
			box.setText(LABELS[i]);
			// The listener is attached after setChecked, so the initial state is not written back.
			box.setChecked(values[i]);
			box.setTag(i);
			box.setOnCheckedChangeListener(this);
			layout.addView(box);
		}
		setContentView(layout);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int i = (Integer) buttonView.getTag();
		if (i == 0) {
			app.setFeedBack(isChecked);
		} else if (i == 1) {
			app.setActuator1On(isChecked);
		} else if (i == 2) {
			app.setActuator2On(isChecked);
		} else {
			app.setInstallationOn(isChecked);
		}
		// E.g. checking Actuator 2 gives i 2 and stores isActuator2On as true.
		getSharedPreferences("innova_config", Context.MODE_PRIVATE).edit().putBoolean(KEYS[i], isChecked).commit();
	}
}
