/*
 * Owns one BluetoothGatt link at a time and turns its callbacks into broadcasts whose actions all
 * start with PREFIX. A bound client gets the service through LocalBinder, calls initialize to
 * fetch the adapter, then connect with an address. An established link starts service discovery; a
 * drop is broadcast as DISCONNECTED if the link had been up, else UNCONNECTED, and each notified
 * value arrives as ACTION_DATA_AVAILABLE with its bytes in EXTRA_DATA.
 */
package com.tallerel.maxcoil.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

// Connects to the bed's controller over BluetoothGatt and broadcasts what happens to MainActivity.
public class BluetoothLeService extends Service {
	private static final String PREFIX = "com.tallerel.maxcoil.service.";

	// True while a connection is being set up and its services discovered.
	public boolean isDiscoverying = false;
	/**
	 * Picks which disconnect action is sent; set on STATE_CONNECTED.
	 */
	private boolean mConnected = false;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				sendBroadcast(new Intent(PREFIX + "ACTION_GATT_CONNECTED"));
				// Discovery starts only once the link is up; its result comes to
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A link that was never up is a failed connection attempt.
				isDiscoverying = false;
				// mConnected is read before the reset below, so it tells whether this drop ends a
				// link that was up.
				sendBroadcast(new Intent(PREFIX + (mConnected ? "ACTION_GATT_DISCONNECTED" : "ACTION_GATT_UNCONNECTED")));
				mConnected = false;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			isDiscoverying = false;
			// isDiscoverying is cleared even on failure, and a failure is not broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(PREFIX + "ACTION_GATT_SERVICES_DISCOVERED"));
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			sendBroadcast(new Intent(PREFIX + "ACTION_DATA_AVAILABLE").putExtra(PREFIX + "EXTRA_DATA",
					characteristic.getValue()));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		return super.onUnbind(intent);
	}

	/**
	 * Must run before connect, which uses mBluetoothAdapter; false means getAdapter returned null.
	 */
	public boolean initialize() {
		mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		return mBluetoothAdapter != null;
	}

	// Drops any earlier Gatt and connects to the device at address.
	public boolean connect(String address) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		isDiscoverying = true;
		// autoConnect false makes a direct attempt; the outcome arrives later in
		// onConnectionStateChange, so true only means the attempt began.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return true;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public BluetoothGatt getmBluetoothGatt() {
		return mBluetoothGatt;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		// Null before the first connect and after unbind.
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	public boolean wirteCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Needs a Gatt from connect; false means the write could not be started.
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}
}
