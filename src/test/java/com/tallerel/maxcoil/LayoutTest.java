/*
 * Checks which pages and top image each layout gets, and how MainActivity reacts when Bluetooth is
 * off or the phone lacks Bluetooth LE. Each test calls Phone.setUp first and changes the shadowed
 * adapter or package manager before opening the screen.
 */
package com.tallerel.maxcoil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.tallerel.maxcoil.activity.MainActivity;
import com.tallerel.maxcoil.activity.SelectViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Choosing a layout, paging, Bluetooth off or missing.
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
	/**
	 * Gives the drawable resource id the top image was last created from.
	 */
	private static int topImage(Activity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.topImage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void choosingALayoutOpensItsPagesAndHomeGoesBack() {
		Phone.setUp();
		Activity launcher = Robolectric.setupActivity(SelectViewActivity.class);
		// Position 2 is "bedding4", whose five rows make five pages.
		shadowOf((ListView) launcher.findViewById(android.R.id.list)).performItemClick(2);
		assertTrue(launcher.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity())
				.setup().get();
		assertEquals(5, main.mPager.getAdapter().getCount());
		assertEquals(R.drawable.img_positions, topImage(main));

		// Home restarts the launcher and closes main.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(SelectViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theTopImageFollowsThePage() {
		Phone.setUp();
		MainActivity main = Phone.open("bedding4").get();
		// Position 3 is row 3, the head, foot, mode and timer buttons, shown with the massage
		// image.
		main.mPager.setCurrentItem(3);
		assertEquals(R.drawable.img_massage, topImage(main));
		// Row 4, the light, shows the lamp.
		main.mPager.setCurrentItem(4);
		assertEquals(R.drawable.img_lamp, topImage(main));
		// Row 2, flat, zero G and memory, shows the positions image.
		main.mPager.setCurrentItem(2);
		assertEquals(R.drawable.img_positions, topImage(main));
		// "others" has only row 5, strength and speed, and shows the massage image.
		assertEquals(R.drawable.img_massage, topImage(Phone.open("others").get()));
	}

	@Test
	public void bluetoothOffAsksToEnableIt() {
		Phone.setUp();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity main = Phone.open("bedding2").get();
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// Declining the enable request leaves the screen uninitialised, with a toast.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("Please activate Bluetooth", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isInit());
	}

	@Test
	public void aPhoneWithoutBleIsToldSoAndTheScreenCloses() {
		Phone.setUp();
		// Set after setUp, which turns the feature on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		MainActivity main = Phone.open("bedding2").get();
		assertEquals("Bluetooth LE is not supported on this phone", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}
}
