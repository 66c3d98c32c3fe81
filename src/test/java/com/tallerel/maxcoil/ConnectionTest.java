/*
 * Drives MainActivity against the controller in BedController through Robolectric's Bluetooth
 * shadows, checking toasts, the title field, written packets and stored preferences. Each test
 * seeds "innova_config" first, since the connection target and device names come from it, then
 * opens a layout with Phone.open, which also idles the main looper so connection and discovery
 * finish.
 */
package com.tallerel.maxcoil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.tallerel.maxcoil.activity.BluetoothSearchActivity;
import com.tallerel.maxcoil.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// Selecting, connecting to, driving and naming the controller.
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/**
	 * JUnit builds a new instance per test, so each test gets freshly set-up Bluetooth and
	 * controller.
	 */
	private final BedController controller = Phone.setUp();
	private final SharedPreferences config = RuntimeEnvironment.getApplication()
			.getSharedPreferences("innova_config", Context.MODE_PRIVATE);

	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	private String title(MainActivity main) {
		return ((EditText) main.findViewById(R.id.ConnectedDevice)).getText().toString();
	}

	@Test
	public void connectsToTheLastDeviceAndShowsWhenTheLinkDrops() {
		config.edit().putString("last_connected_address", BedController.ADDRESS).putString(BedController.ADDRESS, "My bed")
				.commit();
		MainActivity main = Phone.open("bedding2").get();
		assertEquals("Connected", ShadowToast.getTextOfLatestToast());
		assertEquals("My bed", title(main));

		// The drop arrives after a real link, so the service broadcasts ACTION_GATT_DISCONNECTED.
		controller.drop();
		Phone.idle(0);
		assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
		assertEquals("", title(main));
		Phone.touch(main.mPager.findViewWithTag(1L), MotionEvent.ACTION_DOWN);
		Phone.idle(300);
		// Zero writes in all: opening bedding2 sends nothing, and the press after the drop is not
		// written.
		assertEquals(0, controller.commands.size());
	}

	@Test
	public void aFailedAttemptAsksToRestartBluetooth() {
		String address = "00:11:22:33:44:66";
		config.edit().putString("last_connected_address", address).commit();
		Phone.open("bedding2");
		// No BedController answers this address, so only this simulated change arrives: a
		// disconnect on a link never up, which the service reports as ACTION_GATT_UNCONNECTED.
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).simulateGattConnectionChange(133,
				BluetoothProfile.STATE_DISCONNECTED);
		Phone.idle(0);
		assertEquals("Connection failed, please restart Bluetooth", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void holdingAButtonRepeatsItsPacketAndReleasingSendsKeycodeZeroOnce() {
		config.edit().putString("last_connected_address", BedController.ADDRESS).commit();
		MainActivity main = Phone.open("bedding2").get();
		View headUp = main.mPager.findViewWithTag(1L);
		Phone.touch(headUp, MotionEvent.ACTION_DOWN);
		Phone.idle(350);
		Phone.touch(headUp, MotionEvent.ACTION_UP);
		Phone.idle(1000);
		// Four repeats of the held keycode within 350 ms, then one release packet.
		assertEquals(5, controller.commands.size());
		for (int i = 0; i < 4; i++) {
			// Checksum worked as signed bytes: E5, FE, 16 and 01 sum to -27 - 2 + 22 + 1 = -6, and
			// ~(-6) is 05.
			assertArrayEquals(bytes(0xE5, 0xFE, 0x16, 0, 0, 0, 1, 0x05), controller.commands.get(i));
		}
		// Keycode 0 lowers the sum to -7, so the checksum becomes ~(-7), which is 06.
		assertArrayEquals(bytes(0xE5, 0xFE, 0x16, 0, 0, 0, 0, 0x06), controller.commands.get(4));
		// Index 2 is expected after the connected and services-discovered broadcasts, making it
		// the first reply.
		Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(2);
		assertEquals("com.tallerel.maxcoil.service.ACTION_DATA_AVAILABLE", reply.getAction());
		// The reply repeats the packet, adds state 01 from the keycode's low byte and its own
		// checksum ~(-6 + 1), which is 04.
		assertArrayEquals(bytes(0xE5, 0xFE, 0x16, 0, 0, 0, 1, 1, 4),
				reply.getByteArrayExtra("com.tallerel.maxcoil.service.EXTRA_DATA"));
	}

	@Test
	public void othersRepeatsItsLoopEvery500Ms() {
		config.edit().putString("last_connected_address", BedController.ADDRESS).commit();
		Phone.open("others");
		Phone.idle(1000);
		// Two writes in the first 1000 ms with no button touched.
		assertEquals(2, controller.commands.size());
		// Keycode 0000000F; the sum is -27 - 2 + 22 + 16 + 15 = 24, and ~24 is -25, or E7.
		assertArrayEquals(bytes(0xE5, 0xFE, 0x16, 0x10, 0, 0, 0x0F, 0xE7), controller.commands.get(0));
	}

	@Test
	public void screenOffDisconnects() {
		config.edit().putString("last_connected_address", BedController.ADDRESS).commit();
		MainActivity main = Phone.open("bedding2").get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Phone.idle(0);
		assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
		assertFalse(main.ismConnected());
		assertNull(main.getmBluetoothLeService());
	}

	@Test
	public void choosingAScannedDeviceConnectsToIt() {
		// A saved name that should win over the device's own "Other bed" in the list.
		config.edit().putString("00:11:22:33:44:77", "Guest bed").commit();
		ActivityController<MainActivity> main = Phone.open("bedding2");
		shadowOf(main.get()).clickMenuItem(4);
		// Main is paused and stopped as leaving for the search screen would, so restart and resume
		// below bring it back.
		main.pause().stop();
		ActivityController<BluetoothSearchActivity> search = Robolectric
				.buildActivity(BluetoothSearchActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		BedController other = new BedController("00:11:22:33:44:77", "Other bed");
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter())
				.getLeScanCallbacks()) {
			callback.onLeScan(controller.device, -50, null);
			callback.onLeScan(other.device, -60, null);
			callback.onLeScan(controller.device, -50, null);
		}
		Phone.idle(0);
		ListView list = (ListView) search.get().findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		// No saved name for this address, so the row falls back to the device's own name.
		assertEquals("Bed controller\n" + BedController.ADDRESS, list.getItemAtPosition(0));
		assertEquals("Guest bed\n00:11:22:33:44:77", list.getItemAtPosition(1));
		// Row 0 stores BedController.ADDRESS as the last connected address.
		shadowOf(list).performItemClick(0);
		assertTrue(search.get().isFinishing());

		main.restart().resume();
		Phone.idle(0);
		assertTrue(main.get().ismConnected());
		assertEquals("Connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void namingTheDeviceSavesANewNameAndRefusesAnEmptyOrUsedOne() {
		config.edit().putString("last_connected_address", BedController.ADDRESS)
				.putString("00:11:22:33:44:77", "Guest bed").commit();
		EditText title = (EditText) Phone.open("bedding2").get().findViewById(R.id.ConnectedDevice);
		// A name of only a space is refused like an empty one.
		title.setText(" ");
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		title.setText("Guest bed");
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("This name is already in use", ShadowToast.getTextOfLatestToast());
		// Refused names leave the address without a saved name.
		assertEquals("", config.getString(BedController.ADDRESS, ""));
		title.setText("My bed");
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A free name is saved under the controller's address.
		assertEquals("My bed", config.getString(BedController.ADDRESS, ""));
	}
}
