/*
 * Lists BLE devices found by a scan that runs only while the screen is resumed, and on a tap
 * stores that device's address under "last_connected_address" in "innova_config" and closes.
 * Results are handled on the UI thread, where mAddresses and the mDevices adapter grow together,
 * so a row's position is its index in mAddresses.
 */
package com.tallerel.maxcoil.activity;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

// Scans for BLE devices while open; the one chosen becomes the last connected device.
public class BluetoothSearchActivity extends ListActivity {
	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> mDevices;
	/**
	 * Entry i is row i's address; the list is also used to drop repeated scan results for one
	 * device.
	 */
	private final List<String> mAddresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mDevices);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping in onPause keeps the scan from running while another screen, such as
		// MainActivity, is shown.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	// Each device is listed once: the name saved under its address, else its own name, and its address.
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String address = device.getAddress();
					// A device can be reported many times while scanning; e.g. two results from
					// one address give one row.
					if (!mAddresses.contains(address)) {
						mAddresses.add(address);
						mDevices.add(getSharedPreferences("innova_config", Context.MODE_PRIVATE).getString(address,
								device.getName()) + "\n" + address);
					}
				}
			});
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// commit writes synchronously, so the address is stored before the screen finishes.
		getSharedPreferences("innova_config", Context.MODE_PRIVATE).edit()
				.putString("last_connected_address", mAddresses.get(position)).commit();
		finish();
	}
}
