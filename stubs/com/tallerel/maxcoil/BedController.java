package com.tallerel.maxcoil;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the bed's controller, a device: a BLE peripheral seen through Robolectric's Bluetooth shadows.
 * Service ffe0 holds ffe4 (notify: replies) and ffe9 (write: commands). It keeps each command written and answers
 * each valid one with a 9-byte reply built from it. Its events are posted to the main looper, as a radio's are.
 */
public class BedController extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	public static final String ADDRESS = "00:11:22:33:44:55";
	public final List<byte[]> commands = new ArrayList<byte[]>();
	public final BluetoothDevice device;
	public BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic reply;
	private final Handler radio = new Handler(Looper.getMainLooper());

	public BedController(String address, String name) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this);
	}

	// The app's connectGatt reached the controller: it offers its service and accepts the link.
	@Override
	public void onNewGattConnection(final BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		reply = new BluetoothGattCharacteristic(uuid("ffe4"), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(reply);
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffe9"), BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(reply);
		app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(this);
		this.gatt = gatt;
		radio.post(new Runnable() {
			@Override
			public void run() {
				gatt.connect();
			}
		});
	}

	// The link drops, as when the bed is switched off.
	public void drop() {
		shadowOf(gatt).notifyDisconnection(device.getAddress());
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		app.onConnectionStateChange(gatt, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		app.onServicesDiscovered(gatt, status);
	}

	// A valid command is E5 FE 16, a 4-byte keycode and the checksum ~(sum of the first 7 bytes). The reply is
	// its first 7 bytes, the keycode's low byte as state, then the reply's own checksum.
	@Override
	public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		byte[] command = characteristic.getValue().clone();
		commands.add(command);
		app.onCharacteristicWrite(gatt, characteristic, status);
		if (command.length != 8 || command[0] != (byte) 0xE5 || command[1] != (byte) 0xFE || command[2] != 0x16
				|| command[7] != checksum(command, 7)) {
			return;
		}
		final byte[] answer = new byte[9];
		System.arraycopy(command, 0, answer, 0, 7);
		answer[7] = command[6];
		answer[8] = checksum(answer, 8);
		radio.post(new Runnable() {
			@Override
			public void run() {
				reply.setValue(answer);
				app.onCharacteristicChanged(gatt, reply);
			}
		});
	}

	private static byte checksum(byte[] bytes, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += bytes[i];
		}
		return (byte) ~sum;
	}

	private static UUID uuid(String shortId) {
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
	}
}
