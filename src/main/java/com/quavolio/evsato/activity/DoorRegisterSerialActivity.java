/*
 * Registers a door lock from a typed serial. The text field is regrouped with dashes as the user
 * types. The next button validates the serial, looks the lock up on the server, and then refuses
 * it, asks the user to unpair it, or connects to it over BLE. Control passes submitSerial →
 * checkSerialPrefix → requestDoorLock → checkBondedDevice → connectDoorLock. A registration-mode
 * connection or a successful EKEY_CLEAR command opens the finish screen, whose OK result goes back
 * to this screen's caller. doorLockModel is set by the server reply and read later by the BLE
 * callback, the bond receiver, openRegisterFinish and onDestroy.
 */
package com.quavolio.evsato.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.lang.reflect.Method;
import java.util.Set;

public class DoorRegisterSerialActivity extends StatusBarPermissionActivity {
	/**
	 * Read from the launching intent's "UserModel" extra and handed on unchanged to the finish
	 * screen.
	 */
	private UserModel userModel;

	private RelativeLayout guideLayout;
	protected EditText serialInput;
	protected RelativeLayout failLayout;
	protected Button nextButton;

	/**
	 * Shared by the back listener and buttonClickListener, so an accepted tap on either blocks
	 * taps on both for one second.
	 */
	private long lastClickTime;
	/**
	 * Last dash-grouped serial, kept in the case the user typed; formatSerial compares new text
	 * with it and restores it when input grows too long.
	 */
	String serialText;

	/**
	 * Created anew by each connectDoorLock call; onDestroy disconnects it once a lock model is
	 * known.
	 */
	private DoorLockBle doorLockBle;
	/**
	 * Counts CONNECTION_FAIL states since the latest connectDoorLock, which resets it to zero.
	 */
	private int connectFailCount;
	/**
	 * Null until a successful server reply sets it, which the bond receiver and onDestroy check
	 * before using it.
	 */
	private DoorLockModel doorLockModel;

	/**
	 * Request code for the finish screen, matched in onActivityResult.
	 */
	final int requestCode = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_register_serial);

		userModel = (UserModel) getIntent().getSerializableExtra("UserModel");

		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter shadows the field, so this.requestCode is needed to compare against 300.
		if (requestCode == this.requestCode) {
			// Any other result, such as RESULT_CANCELED when the user backs out of the finish
			// screen, leaves this screen open so another serial can be tried.
			if (resultCode == RESULT_OK) {
				// Passes the finish screen's data up to whoever started this activity.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
				return;
			}
			lastClickTime = SystemClock.elapsedRealtime();

			if (v.getId() == R.id.top_menu_left_button) {
				finish();
			}
		}
	};

	private void initViews() {
		ImageButton backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
		backButton.setOnClickListener(backClickListener);

		guideLayout = (RelativeLayout) findViewById(R.id.door_register_serial_input_guide_layout);
		ImageView guideClose = (ImageView) findViewById(R.id.door_register_serial_input_guide_close);
		guideClose.setOnClickListener(buttonClickListener);

		serialInput = (EditText) findViewById(R.id.door_register_serial_input_text);
		serialInput.addTextChangedListener(serialWatcher);
		failLayout = (RelativeLayout) findViewById(R.id.door_register_serial_input_fail_layout);
		nextButton = (Button) findViewById(R.id.door_register_serial_input_next_button);
		nextButton.setOnClickListener(buttonClickListener);
	}

	TextWatcher serialWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit hides the invalid-format message that submitSerial may have shown.
			failLayout.setVisibility(View.GONE);

			formatSerial(s.toString());
		}
	};

	// Groups the serial as XXXX-XXXXXXXXXXXX-XXXXXXXXXX-XXX... and rejects input longer than 33 characters
	private void formatSerial(String s) {
		// Text past 33 characters is replaced by the last accepted text, or emptied if none exists
		// yet. That limit is a full 30-character serial plus three dashes.
		if (s.length() > 33) {
			serialInput.setText(serialText == null ? "" : serialText.toUpperCase());
			// setText does not leave the cursor at the end of the new text, so it is moved there.
			serialInput.setSelection(serialInput.getText().length());
		} else {
			// setText re-enters this method through afterTextChanged, and this check ends the loop
			// once the field holds the text just formatted. Lowercase input takes one extra round,
			// e.g. "abcd1" stores "abcd-1", the field shows "ABCD-1", that differs, and the next
			// round stores "ABCD-1" and stops.
			if (!s.equals(serialText)) {

				// Dashes are stripped so regrouping starts from the raw characters, wherever the
				// user typed or deleted.
				s = s.replace("-", "");
				// At most 30 raw characters are kept, giving groups of 4, 12, 10 and 4.
				if (s.length() > 30) {
					s = s.substring(0, 30);
				}
				int len = s.length();
				boolean format = false;

				// Five to 16 characters get one dash after the fourth, e.g. "abcd12" becomes
				// "abcd-12" and is shown as "ABCD-12".
				if (len > 4 && len <= 16) {
					serialText = s.substring(0, 4) + "-" + s.substring(4, len);
					format = true;
				} else if (len > 16 && len <= 26) {
					serialText = s.substring(0, 4) + "-" + s.substring(4, 16) + "-" + s.substring(16, len);
					format = true;
				} else if (len > 26) {
					serialText = s.substring(0, 4) + "-" + s.substring(4, 16) + "-" + s.substring(16, 26) + "-" + s.substring(26, len);
					format = true;
				} else {
					// Up to four characters are left as typed and the field is not rewritten, so
					// they also keep their typed case.
					serialText = s;
				}

				// The field is rewritten only when a dash was added, so short input keeps the
				// cursor where the user left it.
				if (format) {
					serialInput.setText(serialText.toUpperCase());
					serialInput.setSelection(serialInput.getText().length());
				}
			}
		}
	}

	OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
				return;
			}
			lastClickTime = SystemClock.elapsedRealtime();

			if (v.getId() == R.id.door_register_serial_input_guide_close) {
				guideLayout.setVisibility(View.GONE);
			}

			if (v.getId() == R.id.door_register_serial_input_next_button) {
				submitSerial();
			}
		}
	};

	protected void submitSerial() {
		// Dashes and case are dropped before checking, so the lookup sends the bare uppercase
		// serial.
		final String typeSerial = serialInput.getText().toString().replace("-", "").toUpperCase();
		// Only a serial that EvsaToUtils.isValidKeyFormat rejects shows the inline failure layout;
		// a serial that fails the "UNHT" check gets a dialog instead.
		if (EvsaToUtils.isValidKeyFormat(typeSerial)) {
			if (checkSerialPrefix(typeSerial)) {
				requestDoorLock(typeSerial);
			}
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}
	}

	private boolean checkSerialPrefix(String serial) {
		// Passes when "UNHT" appears anywhere in the serial, not only at its start; otherwise the
		// user is told the lock cannot be registered and no request is sent.
		boolean isRegister = serial.contains("UNHT");

		if (!isRegister) {
			showAlertDialog(getString(R.string.door_register_qr_con_not_register_msg), MessageType.INFORMATION, null);
		}

		return isRegister;
	}

	private void requestDoorLock(String serial) {
		// The server call is asynchronous, and the rest of the flow runs from its callback.
		ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestDoorLockInfo(null, serial, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object response) {
				ResultType resultType = ((RequestDoorLockInfo.Response) response).getResultType();
				// Any result other than SUCCESS shows the serial failure dialog.
				if (resultType == ResultType.SUCCESS) {
					doorLockModel = ((RequestDoorLockInfo.Response) response).getData();

					doorLockModel = ((RequestDoorLockInfo.Response) response).getData();
					// A lock whose model already carries a non-empty eKey is refused with the
					// check-failure message, and no connection is tried.
					if (doorLockModel.getEKey() != null && !doorLockModel.getEKey().equals("")) {
						showCheckFailMsg();
					} else {
						// A lock already paired with this phone is not connected;
						// checkBondedDevice has then shown the unpair dialog.
						if (!checkBondedDevice(doorLockModel)) {
							connectDoorLock(doorLockModel);
						}
					}
				} else {
					showSerialFailMsg();
				}
			}

			@Override
			public void onFail(String message) {

			}
		});
	}

	// Returns true (and asks the user to unpair) when the lock is already paired with this phone
	private boolean checkBondedDevice(DoorLockModel bleMac) {
		boolean result = false;

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Only devices bonded to this phone are checked, and addresses are compared as exact,
		// case-sensitive strings.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		if (pairedDevices.size() > 0) {
			// Stops at the first matching address, so the dialog is shown at most once per check.
			for (BluetoothDevice device : pairedDevices) {
				String deviceBTMAC = device.getAddress();
				if (deviceBTMAC.equals(bleMac.getBleMac())) {
					result = true;
					showBluetoothSettingsDialog();
					break;
				}
			}
		}

		return result;
	}

	private void showBluetoothSettingsDialog() {
		showMessageDialog(getString(R.string.main_register_unpaired_confirm_msg), MessageType.WARRING, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system Bluetooth settings only when some activity handles that intent,
				// then calls clearSessionAndExit either way.
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
				clearSessionAndExit();
			}
		});
	}

	/**
	 * Confirming unpairs the device through removeBond, declining connects to the lock as it is,
	 * and both then call initApp.
	 */
	private void showRemoveBondDialog(final BluetoothDevice device) {
		showConfirmDialog(getString(R.string.door_register_unpaired_confirm_msg), MessageType.WARRING, new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeBond(device);
				initApp();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				connectDoorLock(doorLockModel);

				initApp();
			}
		});
	}

	private void connectDoorLock(final DoorLockModel doorLockModel) {
		// The loading indicator stays up until a callback reaches an outcome; CONNECTING,
		// CONNECTED and CONTROL_MODE leave it showing.
		showLoading();

		final String bleMac = doorLockModel.getBleMac();
		// Passkey for the first setting-mode connection; retries pass null instead.
		final byte[] passkey = Utils.hexToByteArray("112233445566");

		// Each call builds a new DoorLockBle bound to this callback and replaces the instance that
		// onDestroy disconnects.
		doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
			@Override
			public void onCommandResult(String address, CommandResult commandResult) {
				ECommandResult result = (ECommandResult) commandResult.getResult();

				// Only EKEY_CLEAR results are acted on: the link is closed first, then success
				// opens the finish screen and failure shows the check-failure message.
				switch (commandResult.getDoorCommand()) {
					case EKEY_CLEAR: {
						doorLockBle.disconnect(bleMac);

						if (result == ECommandResult.SUCCESS) {
							dismissLoading();

							openRegisterFinish();
						} else {
							showCheckFailMsg();
							dismissLoading();
						}
					}
				}
			}

			@Override
			public void onConnectionStateChange(String address, EConnectionState connectionState) {
				// Events for any other address are ignored, so only the lock from doorLockModel
				// drives this screen.
				if (!(bleMac.equals(address))) {
					return;
				}

				switch (connectionState) {
					case EKEY_ERROR: {
						doorLockBle.disconnect(bleMac);
						dismissLoading();
						showCheckFailMsg();
						break;
					}
					case CONNECTION_FAIL:
						// Example: the first and second failures reconnect, and the third reaches
						// the else branch and shows the connect-failure message.
						connectFailCount++;

						// retry up to three attempts in total
						if (connectFailCount < 3) {
							doorLockBle.connectSettingMode(bleMac, null);
						} else {
							dismissLoading();
							showConnectFailMsg();
						}
						break;
					// A lock in registration mode needs no further commands, so the link is closed
					// and the finish screen opens.
					case REGISTRATION_MODE:
						doorLockBle.disconnect(bleMac);
						dismissLoading();

						openRegisterFinish();

						break;
					case CONNECTING:
						break;
					case CONTROL_MODE:
						// In control mode the lock is passed to initialize, and the loading
						// indicator stays up for a later callback.
						doorLockBle.initialize(bleMac);
						break;
					case CONNECTED:
						break;
					case DISCONNECTED:
						// A disconnect only hides the loading indicator and shows no message.
						dismissLoading();
						break;
					default:
						// Any state not listed above is treated as a connection failure.
						dismissLoading();
						showConnectFailMsg();
						break;
				}
			}

			@Override
			public void onReceiveDoorState(String address, DoorStateData doorStateData) {

			}
		});

		// Reset before connecting so failures from an earlier attempt do not count toward the
		// limit of three.
		connectFailCount = 0;
		doorLockBle.connectSettingMode(bleMac, passkey);
	}

	protected void showSerialFailMsg() {
		// Posted to the main looper 10 ms later, so the dialog is shown on the UI thread whichever
		// thread calls this, such as a server or BLE callback.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				String serialFailMsg = getString(R.string.door_register_serial_fail_msg01);
				showAlertDialog(serialFailMsg, MessageType.INFORMATION, null);
			}
		}, 10);
	}

	protected void showConnectFailMsg() {
		// Shown after the third connection failure or for a connection state not handled above.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				String connectFailMsg = getString(R.string.door_register_check_fail_msg02);
				showAlertDialog(connectFailMsg, MessageType.WARRING, null);
			}
		}, 10);
	}

	protected void showCheckFailMsg() {
		// Shown when the lock already has an eKey, when an EKEY_ERROR state arrives, or when
		// clearing the eKey fails.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				String checkSerialFailMsg = getString(R.string.door_register_check_fail_msg01);
				showAlertDialog(checkSerialFailMsg, MessageType.WARRING, null);
			}
		}, 10);
	}

	private void openRegisterFinish() {
		// The finish screen gets both the user and the lock model, and its result returns through
		// onActivityResult with request code 300.
		Intent intent = new Intent(DoorRegisterSerialActivity.this, DoorRegisterFinishActivity.class);
		intent.putExtra("UserModel", userModel);
		intent.putExtra("DoorLockModel", doorLockModel);
		startActivityForResult(intent, requestCode);
		// Passing 0 for both animations turns the transition animation off.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered on each resume and removed on each pause, so bond changes are heard only
		// while this screen is in the foreground and the receiver is never registered twice.
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(bondStateReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(bondStateReceiver);
	}

	@Override
	protected void onDestroy() {
		// Both stay null if the user leaves before a lock was found and connected, and the
		// disconnect is then skipped.
		if (doorLockBle != null && doorLockModel != null) {
			doorLockBle.disconnect(doorLockModel.getBleMac());
		}
		super.onDestroy();
	}

	// Connects to the lock again once a bonded device has been unpaired
	private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Missing extras read as BluetoothDevice.ERROR, which matches neither branch
				// below.
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

				if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
					// nothing to do once bonding has completed
				} else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
					// Only a change from bonded to none, an unpairing, can start a new connection.
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// doorLockModel is null until the server replies, so unpairing before a lookup
					// or unpairing another device does nothing.
					if (doorLockModel != null && device != null && device.getAddress().equals(doorLockModel.getBleMac())) {
						connectDoorLock(doorLockModel);
					}
				}
			}

		}
	};

	// BluetoothDevice.removeBond is hidden, so it is called through reflection
	private void removeBond(BluetoothDevice btDevice) {
		try {
			// getMethod finds only public methods, and the null parameter list selects the
			// no-argument overload.
			Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(btDevice, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
