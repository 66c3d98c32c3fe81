/*
 * Main control screen: it shows a pager of control pages for the chosen view, keeps a Bluetooth LE
 * link to the last used device through a bound BluetoothLeService, and writes 8-byte command
 * packages to a GATT characteristic. onCreate builds the pager, checks Bluetooth support, loads
 * saved flags and registers mGattUpdateReceiver once per app, guarded by the App broadcast flag.
 * onResume, a touch on the pager or turning Bluetooth on binds the service and connects to the
 * address saved under "last_connected_address". The service's broadcasts then drive the state:
 * connect shows the device name, service discovery finds the write and notify characteristics, and
 * disconnect clears them. Held buttons run a repeating Handler loop that resends keyCode; buttonUp
 * stops it and sends code 0 once.
 */
package com.tallerel.maxcoil.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.tallerel.maxcoil.R;
import com.tallerel.maxcoil.adapter.BaseFragmentAdapter;
import com.tallerel.maxcoil.service.BluetoothLeService;
import com.tallerel.maxcoil.util.App;
import com.tallerel.maxcoil.util.Constants;
import com.tallerel.maxcoil.util.CustomToast;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends SherlockFragmentActivity {
	public static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Request code for the enable-Bluetooth prompt; onActivityResult matches on it.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	public ViewPager mPager;
	private PageIndicator mIndicator;
	private BaseFragmentAdapter mAdapter;

	protected App app = null;

	/**
	 * Set by the CONNECTED and DISCONNECTED broadcasts and cleared by disconnectBluetooth; gates
	 * the reconnect paths and buttonUp's stop command.
	 */
	private boolean mConnected = false;
	/**
	 * True only after displayGattServices found both characteristics; the DISCONNECTED broadcast
	 * resets it.
	 */
	private boolean isInitSuccess = false;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Loaded from "last_connected_address". It is also the preference key under which the user's
	 * name for that device is stored.
	 */
	private String mDeviceAddress;
	private BluetoothGattCharacteristic sendCharacteristic, readCharacteristic;
	private BluetoothAdapter mBluetoothAdapter;
	private Vibrator mVibrator;
	private EditText mTitle;
	/**
	 * Name stored under mDeviceAddress; the rename check lets the user keep this exact name
	 * without it counting as a duplicate.
	 */
	private String mDeviceName;
	private ImageView topImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_bar));
		getSupportActionBar().setCustomView(R.layout.custom_view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setIcon(R.drawable.btn_return);
		// 设置是否显示返回按钮
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);// 隐藏自带的东西

		topImage = (ImageView) findViewById(R.id.topImage);
		app = (App) this.getApplication();

		mAdapter = new BaseFragmentAdapter(getSupportFragmentManager());

		// Chooses the page count and the top images. A value other than the three bedding values
		// leaves the adapter's count as the adapter sets it.
		final String viewSelection = app.getViewSelection();

		if (viewSelection.equals("bedding2")) {
			mAdapter.setCount(4);
		} else if (viewSelection.equals("bedding3")) {
			mAdapter.setCount(4);
		} else if (viewSelection.equals("bedding4")) {
			mAdapter.setCount(5);
		}

		mAdapter.setViewSelection(viewSelection);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// While the service is discovering, every touch is consumed, so the pager cannot be
		// swiped. Otherwise each ACTION_DOWN starts a reconnect attempt and returns false, so the
		// pager still handles the gesture.
		mPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result_boolean = false;

				if (mBluetoothLeService != null && mBluetoothLeService.isDiscoverying) {
					result_boolean = true;
				} else {
					if (MotionEvent.ACTION_DOWN == event.getAction()) {
						autoConnectedBluetooth();
					}
				}

				return result_boolean;
			}
		});

		// Sends the current keyCode and then reposts itself, so it repeats until stopTimer removes
		// it. Only in the "others" view does the delay change: codes 1, 2, 4 and 8 repeat every
		// 100 ms and any other code every 500 ms; all other views repeat every 100 ms.
		runnable = new Runnable() {

			@Override
			public void run() {
				sendContinueMessage();
				int time = 100;

				if (viewSelection.equals("others")) {
					if (Long.parseLong("00000001", 16) == keyCode ||

					Long.parseLong("00000002", 16) == keyCode ||

					Long.parseLong("00000004", 16) == keyCode ||

					Long.parseLong("00000008", 16) == keyCode) {
						time = 100;
					} else {
						time = 500;
					}
				}

				handler.postDelayed(this, time);
			}
		};

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// The "others" view starts the repeat loop at once with 0x1000000F, which
		// buildBluetoothPackage splits into bytes 0x10, 0x00, 0x00, 0x0F. Until the
		// characteristics are found, writeMessage returns early on each tick, but the loop keeps
		// running.
		if (viewSelection.equals("others")) {
			topImage.setImageDrawable(getResources().getDrawable(R.drawable.img_massage));

			setContinueKeyCode(Long.parseLong("1000000F", 16));
		}

		// In each bedding view the last two pages show the massage image and then the lamp image:
		// pages 2 and 3 of four, or 3 and 4 of five. Every other page shows the positions image.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				if (viewSelection.equals("bedding2") && 2 == position) {
					topImage.setImageDrawable(getResources().getDrawable(R.drawable.img_massage));
				} else if (viewSelection.equals("bedding2") && 3 == position) {
					topImage.setImageDrawable(getResources().getDrawable(R.drawable.img_lamp));
				} else if (viewSelection.equals("bedding3") && 2 == position) {
					topImage.setImageDrawable(getResources().getDrawable(R.drawable.img_massage));
				} else if (viewSelection.equals("bedding3") && 3 == position) {
					topImage.setImageDrawable(getResources().getDrawable(R.drawable.img_lamp));
				} else if (viewSelection.equals("bedding4") && 3 == position) {
					topImage.setImageDrawable(getResources().getDrawable(R.drawable.img_massage));
				} else if (viewSelection.equals("bedding4") && 4 == position) {
					topImage.setImageDrawable(getResources().getDrawable(R.drawable.img_lamp));
				} else {
					topImage.setImageDrawable(getResources().getDrawable(R.drawable.img_positions));
				}
			}
		});

		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			CustomToast.showToast(getBaseContext(), R.string.ble_not_supported, 1000);
			finish();
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get
		// a reference to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			CustomToast.showToast(getBaseContext(), R.string.error_bluetooth_not_supported, 1000);
			finish();
		} else {
			// Only asks the user; the answer arrives in onActivityResult, and the code below still
			// runs while Bluetooth is off.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}

			// "innova_config" is the shared store: these four flags, "last_connected_address", and
			// one device-name entry per address. The flags are copied into App so other code reads
			// them from there.
			SharedPreferences pres = this.getSharedPreferences("innova_config", Context.MODE_PRIVATE);

			app.setFeedBack(pres.getBoolean("isFeedBack", false));
			app.setActuator1On(pres.getBoolean("isActuator1On", false));
			app.setActuator2On(pres.getBoolean("isActuator2On", false));
			app.setInstallationOn(pres.getBoolean("isInstallationOn", false));

			mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

			mTitle = (EditText) findViewById(R.id.ConnectedDevice);

			// Tapping the title turns it into an editor with the cursor at the end of the current
			// name.
			mTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mTitle.setCursorVisible(true);

					mTitle.setSelection(mTitle.getText().length());
				}

			});

			// Done commits a rename. An empty name gets a toast and returns true. A name rejected
			// as a duplicate also returns true. A saved name returns false, so the editor's
			// default Done handling still runs.
			mTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean result_boolean = false;

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						String newDeviceName = mTitle.getText().toString().trim();

						String oldDeviceName = mDeviceName;

						if (StringUtils.isEmpty(newDeviceName)) {
							CustomToast.showToast(getBaseContext(), R.string.less_input, 1000);
							result_boolean = true;
						} else {
							SharedPreferences pres = getSharedPreferences("innova_config",
									Context.MODE_PRIVATE);

							boolean isInputRight = true;
							Map<String, ?> allContent = pres.getAll();
							// Compares against the values of every key, not only the name entries.
							// So a name equal to the stored last-address string is rejected too,
							// while boolean values never match a String. For example, if device A
							// is named "Bed", device B cannot also take "Bed", but A can save
							// "Bed" again.
							for (Map.Entry<String, ?> entryString : allContent.entrySet()) {
								if (newDeviceName.equals(entryString.getValue())
										&& !newDeviceName.equals(oldDeviceName)) {
									isInputRight = false;
									break;
								}
							}

							if (isInputRight) {
								SharedPreferences.Editor editor = pres.edit();
								// Stores the name keyed by the connected device's address;
								// updateConnectionState reads it back from that key.
								editor.putString(mDeviceAddress, newDeviceName);
								editor.commit();

								mTitle.setText(newDeviceName);

								// 测试
								allContent = pres.getAll();
								// Dumps every stored key and value to the debug log.
								String content = new String();
								for (Map.Entry<String, ?> entryString : allContent.entrySet()) {
									content += entryString.getKey() + entryString.getValue();
								}

								Log.d(TAG, content);

								mTitle.setCursorVisible(false);

								result_boolean = false;
							} else {
								CustomToast.showToast(getBaseContext(), R.string.repeat_input, 1000);

								result_boolean = true;
							}
						}
					} else {
						// Any other editor action only hides the cursor and leaves the text
						// unsaved.
						mTitle.setCursorVisible(false);

						result_boolean = false;
					}

					return result_boolean;
				}
			});

			// 注册广播
			if (!app.isBroadcast()) {
				registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
				app.setBroadcast(true);

				Log.d(TAG, "注册广播");
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper; the
	 * repeat loop therefore runs on the UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable runnable;
	/**
	 * Command the repeat loop resends. Only its low 32 bits reach the package.
	 */
	private long keyCode;

	private void sendContinueMessage() {
		writeMessage(buildBluetoothPackage(keyCode));
	}

	/**
	 * Blocks the calling thread for 100 ms before the write. An interrupt only prints the trace,
	 * and the write still goes ahead.
	 */
	public void sendSingleMessage(long keycode) {
		// 确保发送停止指令，手机端首先会停止消息循环发送，再发送停止指令，因此需要在2次指令间隔一定时间
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		writeMessage(buildBluetoothPackage(keycode));
	}

	// 收到指令有效返回9位
	public boolean checkReturnValue(byte[] buffer) {
		// A null buffer or any length other than 9 counts as invalid.
		if (null != buffer && 9 == buffer.length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This is not a pure query. When either characteristic is missing or discovery has not
	 * completed, it also drops the connection, if the service is bound.
	 */
	public boolean isInit() {
		boolean result = false;
		if (null == sendCharacteristic || null == readCharacteristic || !isInitSuccess) {
			result = false;
			if (null != mBluetoothLeService) {
				mBluetoothLeService.disconnect();
			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Matches characteristics across all services by their full UUID string; a later match
	 * overwrites an earlier one. Turning on notification for the read characteristic is what makes
	 * the service send ACTION_DATA_AVAILABLE. If either one is missing, isInitSuccess stays false
	 * and no toast is shown.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;

		String uuid = null;
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString();

			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

				uuid = gattCharacteristic.getUuid().toString();
				if ("0000ffe4-0000-1000-8000-00805f9b34fb".equals(uuid)) {
					readCharacteristic = gattCharacteristic;
					mBluetoothLeService.getmBluetoothGatt().setCharacteristicNotification(readCharacteristic, true);
				} else if ("0000ffe9-0000-1000-8000-00805f9b34fb".equals(uuid)) {
					sendCharacteristic = gattCharacteristic;
				}
			}
		}

		if (null != readCharacteristic && null != sendCharacteristic) {
			isInitSuccess = true;
			CustomToast.showToast(getBaseContext(), R.string.connected_success, 1000);
		}
	}

	private void updateConnectionState(final boolean connected) {
		// Posted to the UI thread so mTitle can be changed from any caller, including
		// disconnectBluetooth.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (connected) {
					SharedPreferences pres = getSharedPreferences("innova_config", Context.MODE_PRIVATE);

					// 测试
					Map<String, ?> allContent = pres.getAll();
					String content = new String();
					for (Map.Entry<String, ?> entryString : allContent.entrySet()) {
						content += entryString.getKey() + entryString.getValue();
					}

					Log.d(TAG, content);

					// Also refreshes mDeviceName, so the rename check treats the stored name as
					// the current one; a device with no stored name shows an empty title.
					mDeviceName = pres.getString(mDeviceAddress, "");
					mTitle.setText(mDeviceName);
				} else {
					mTitle.setText("");
				}
			}
		});
	}

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// If initialize fails, finish is called, but the connect below is still attempted.
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}

			Log.d(TAG, "service 绑定成功");
			// 自动连接选中的设备
			if (StringUtils.isNotEmpty(mDeviceAddress)) {
				mBluetoothLeService.connect(mDeviceAddress);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "onServiceDisconnected");

			if (mBluetoothLeService != null) {
				// Clearing the reference makes writeMessage drop packages and stops the reconnect
				// paths from calling connect.
				mBluetoothLeService = null;
			}
		}
	};

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read
	// or notification operations.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			app.getViewSelection();
			Log.d(TAG, "action = " + action);

			if ("com.tallerel.maxcoil.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
				updateConnectionState(mConnected);
			} else if ("com.tallerel.maxcoil.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Clearing both characteristics and isInitSuccess makes writeMessage drop every
				// package until the next service discovery.
				mConnected = false;
				updateConnectionState(mConnected);
				isInitSuccess = false;
				sendCharacteristic = null;
				readCharacteristic = null;
				CustomToast.showToast(getBaseContext(), R.string.disconnect, 1000);
			} else if ("com.tallerel.maxcoil.service.ACTION_GATT_UNCONNECTED".equals(action)) {
				CustomToast.showToast(getBaseContext(), R.string.please_reboot_bt, 1000);
			} else if ("com.tallerel.maxcoil.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				try {
					if (null == mBluetoothLeService) {
						Log.e(TAG, "null == mBluetoothLeService");
					}

					displayGattServices(mBluetoothLeService.getSupportedGattServices());
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

			} else if ("com.tallerel.maxcoil.service.ACTION_DATA_AVAILABLE".equals(action)) {

				// Only a 9-byte reply is used, and only its byte at index 7 is passed on.
				byte[] buffer = intent.getByteArrayExtra("com.tallerel.maxcoil.service.EXTRA_DATA");

				if (checkReturnValue(buffer)) {
					Constants.getBooleanArray(buffer[7]);
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)
					|| "com.tallerel.comfortfurniture.ACTION_DISCONNECT".equals(action)) {
				Log.d(TAG, "屏幕熄灭或者跳转到主页，关闭蓝牙连接");
				disconnectBluetooth();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");
		// If Bluetooth is not enabled, ask the user to turn it on; otherwise
		// bind the service and reconnect to the last connected device.
		if (!mBluetoothAdapter.isEnabled()) {
			CustomToast.showToast(getBaseContext(), R.string.please_activate_bt, 1000);
		} else if (!mConnected) {
			SharedPreferences pres = getSharedPreferences("innova_config", Context.MODE_PRIVATE);
			// The device name is reloaded together with the address so that a later rename
			// compares against this device's stored name.
			mDeviceAddress = pres.getString("last_connected_address", "");
			mDeviceName = pres.getString(mDeviceAddress, "");

			Log.d(TAG, "mDeviceAddress" + mDeviceAddress);

			Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
			boolean bound = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

			if (bound) {
				Log.d(TAG, "---------------");
			} else {
				Log.d(TAG, "===============");
			}

			// 自动连接选中的设备
			if (null != mBluetoothLeService && StringUtils.isNotEmpty(mDeviceAddress)) {
				boolean result = mBluetoothLeService.connect(mDeviceAddress);
				Log.d(TAG, "Connect request result=" + result);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// The link survives onStop only when Constants.isTopActivity reports this screen,
		// OptionsActivity or AboutActivity on top. Any other screen, including
		// BluetoothSearchActivity, causes a disconnect and unbind.
		boolean result = Constants.isTopActivity(this.getApplicationContext(),
				"com.tallerel.maxcoil.activity.MainActivity");
		boolean result1 = Constants.isTopActivity(this.getApplicationContext(),
				"com.tallerel.maxcoil.activity.OptionsActivity");
		boolean result2 = Constants.isTopActivity(this.getApplicationContext(),
				"com.tallerel.maxcoil.activity.AboutActivity");

		if (!result && !result1 && !result2) {
			disconnectBluetooth();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// Stops the repeat loop so the handler holds no more posts of it.
		handler.removeCallbacks(runnable);
		// Releases the connection and binding that onStop keeps while one of the app's screens is on top.
		disconnectBluetooth();

		// unregisterReceiver throws if the receiver is not registered. The catch covers that case,
		// and the App flag is reset only when unregistering succeeds.
		try {
			unregisterReceiver(mGattUpdateReceiver);
			this.app.setBroadcast(false);
		} catch (Exception e) {
			Log.e(TAG, "注销广播");
		}
	}

	/**
	 * onCreate and autoConnectedBluetooth both register with this same filter of seven actions.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tallerel.maxcoil.service.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.tallerel.maxcoil.service.ACTION_GATT_UNCONNECTED");
		intentFilter.addAction("com.tallerel.maxcoil.service.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.tallerel.maxcoil.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.tallerel.maxcoil.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction("com.tallerel.comfortfurniture.ACTION_DISCONNECT");
		return intentFilter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// User chose not to enable Bluetooth.
			if (resultCode == Activity.RESULT_CANCELED) {
				CustomToast.showToast(getBaseContext(), R.string.please_activate_bt, 1000);
			} else if (resultCode == Activity.RESULT_OK) {
				Log.d(TAG, "打开蓝牙");
				// 自动连接选中的设备
				if (null != mBluetoothLeService && StringUtils.isNotEmpty(mDeviceAddress)) {
					boolean result = mBluetoothLeService.connect(mDeviceAddress);
					Log.d(TAG, "Connect request result=" + result);
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Layout: three fixed header bytes, then keycode big-endian in bytes 3 to 6, then a checksum
	 * in byte 7. For keycode 0 the bytes are E5 FE 16 00 00 00 00, and the checksum is 0x06.
	 */
	public byte[] buildBluetoothPackage(long keycode) {
		byte[] bytes = new byte[8];
		bytes[0] = ((byte) 0xE5);
		bytes[1] = ((byte) 0xFE);
		bytes[2] = ((byte) 0x16);
		bytes[3] = ((byte) (keycode >>> 24));
		bytes[4] = ((byte) (keycode >>> 16));
		bytes[5] = ((byte) (keycode >>> 8));
		bytes[6] = ((byte) keycode);

		// Checksum
		bytes[7] = ((byte) calcChecksum(bytes));
		return bytes;
	}

	/**
	 * Adds every byte except the last as a signed value and returns the bitwise NOT; the caller
	 * keeps the low 8 bits. Example: -27 + -2 + 22 + 0 + 0 + 0 + 0 = -7, and ~(-7) = 6.
	 */
	public int calcChecksum(byte[] message) {
		int sum = 0;
		for (int i = 0; i < message.length - 1; i++) {
			sum += message[i];
		}
		return ~sum;
	}

	private void writeMessage(byte[] message) {
		// Drops the package without notice unless both characteristics are found and the service
		// is bound.
		if (null == sendCharacteristic || null == readCharacteristic || null == mBluetoothLeService) {
			return;
		}

		StringBuilder strBuff = new StringBuilder();
		// Logs each byte as a signed decimal followed by "|".
		for (byte b : message) {
			strBuff.append(b).append("|");
		}
		Log.w(TAG, strBuff.toString());

		sendCharacteristic.setValue(message);
		mBluetoothLeService.wirteCharacteristic(sendCharacteristic);
	}

	/**
	 * Each call posts the runnable again with no delay. A second call before stopTimer therefore
	 * leaves two self-reposting copies running; removeCallbacks in stopTimer removes every pending
	 * post of it.
	 */
	public void setContinueKeyCode(long keyCode) {
		this.keyCode = keyCode;
		handler.postDelayed(runnable, 0);
	}

	public void buttonUp() {
		// Sends code 0 once, after sendSingleMessage's 100 ms pause, and only while connected; the
		// loop is stopped even when disconnected.
		stopTimer();
		if (ismConnected()) {
			sendSingleMessage(0);
		}
	}

	public void stopTimer() {
		handler.removeCallbacks(runnable);
	}

	// 振动
	public void vibrate() {
		// mVibrator is set only in onCreate's branch where an adapter exists.
		mVibrator.vibrate(500);
	}

	// 自动连接最后的蓝牙
	public void autoConnectedBluetooth() {
		// Differs from onResume in three ways. It shows the noDevice toast each time it runs while
		// disconnected. It re-registers the receiver if the App flag was cleared. It does not
		// reload mDeviceName.
		if (!mBluetoothAdapter.isEnabled()) {
			CustomToast.showToast(getBaseContext(), R.string.please_activate_bt, 1000);
		} else if (!mConnected) {
			CustomToast.showToast(getBaseContext(), R.string.noDevice, 1000);

			SharedPreferences pres = getSharedPreferences("innova_config", Context.MODE_PRIVATE);
			mDeviceAddress = pres.getString("last_connected_address", "");

			Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
			boolean bound = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

			if (bound) {
				Log.d(TAG, "---------------");
			} else {
				Log.d(TAG, "===============");
			}

			if (!app.isBroadcast()) {
				registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
				app.setBroadcast(true);
			}

			// 自动连接选中的设备
			if (null != mBluetoothLeService && StringUtils.isNotEmpty(mDeviceAddress)) {
				boolean result = mBluetoothLeService.connect(mDeviceAddress);
				Log.d(TAG, "Connect request result=" + result);
			}
		}
	}

	// 关闭蓝牙
	public void disconnectBluetooth() {
		// Disconnects only when a link is up. It unbinds whenever a service reference is held, so
		// the next bind reconnects through onServiceConnected. unbindService throws if the binding
		// is already gone, and the catch logs that.
		try {
			if (mConnected && null != mBluetoothLeService) {
				mBluetoothLeService.disconnect();
				mConnected = false;
				updateConnectionState(mConnected);
			}

			if (null != mBluetoothLeService) {
				Log.d(TAG, "解除" + mBluetoothLeService.toString());
				// Unbind from the service. This can trigger the service to stop.
				unbindService(mServiceConnection);

				if (null != mBluetoothLeService) {
					mBluetoothLeService = null;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Ids 2 to 4 match the submenu items built in onCreateOptionsMenu. The home button returns
		// to SelectViewActivity and finishes this screen with a slide animation.
		switch (item.getItemId()) {
		case 2:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case 3:
			Intent optionIntent = new Intent(this, OptionsActivity.class);
			startActivity(optionIntent);
			break;
		case 4:
			Intent searchIntent = new Intent(this, BluetoothSearchActivity.class);
			startActivity(searchIntent);
			break;
		case android.R.id.home:
			Intent selectIntent = new Intent(this, SelectViewActivity.class);
			startActivity(selectIntent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String title = "Setting";
		SubMenu sub = menu.addSubMenu(title);
		sub.setIcon(R.drawable.setting);

		sub.add(0, 2, 0, "About");
		sub.add(0, 3, 0, "Options");
		sub.add(0, 4, 0, "Select device");

		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;// true if the menu is to be displayed
	}

	public boolean ismConnected() {
		return mConnected;
	}

	public void setmConnected(boolean mConnected) {
		this.mConnected = mConnected;
	}

	public BluetoothLeService getmBluetoothLeService() {
		return mBluetoothLeService;
	}

	public void setmBluetoothLeService(BluetoothLeService mBluetoothLeService) {
		this.mBluetoothLeService = mBluetoothLeService;
	}

	public long getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(long keyCode) {
		this.keyCode = keyCode;
	}
}
