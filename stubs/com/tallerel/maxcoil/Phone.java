package com.tallerel.maxcoil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tallerel.maxcoil.activity.MainActivity;
import com.tallerel.maxcoil.activity.SelectViewActivity;
import com.tallerel.maxcoil.service.BluetoothLeService;
import com.tallerel.maxcoil.util.App;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric as a phone would, the phone's part of the app's host. It opens the
 * launcher, saves its picture as target/launcher.png and prints the texts it shows; with -Dchoose=LAYOUT it then
 * picks that layout and does the same for MainActivity (target/main.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	// Bluetooth LE present and on, the real BluetoothLeService answering bindService, the controller in range.
	public static BedController setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				service.onBind(null));
		return new BedController(BedController.ADDRESS, "Bed controller");
	}

	// Chooses the layout in App, as the launcher does, and opens MainActivity.
	public static ActivityController<MainActivity> open(String layout) {
		((App) RuntimeEnvironment.getApplication()).setViewSelection(layout);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle(0);
		return main;
	}

	// Lets the main looper run for ms milliseconds.
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// A finger presses (ACTION_DOWN) or lets go of (ACTION_UP) the view.
	public static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void start() throws IOException {
		setUp();
		Activity launcher = Robolectric.setupActivity(SelectViewActivity.class);
		show(launcher, "launcher");
		String choice = System.getProperty("choose");
		if (choice != null) {
			ListView list = (ListView) launcher.findViewById(android.R.id.list);
			for (int i = 0; i < list.getCount(); i++) {
				if (choice.equals(list.getItemAtPosition(i))) {
					shadowOf(list).performItemClick(i);
				}
			}
			show(Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup()
					.get(), "main");
		}
	}

	static void show(Activity activity, String name) throws IOException {
		idle(0);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen " + name + " (target/" + name + ".png):");
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
