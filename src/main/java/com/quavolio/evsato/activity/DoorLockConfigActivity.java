/*
 * Settings screen for one door, which the launching Intent supplies as a
 * PermissionRelatedDataModel together with alarm options and a bridge-mode flag. onCreate binds
 * the views, hides menus by user type and lock model, and fetches lock details from ApiServer20.
 * When the settings lock is on, it also puts a fingerprint or password dialog in front of the
 * screen. Name, location and alarm changes go to the server and, on success, are copied into the
 * matching DoorCache entry; smart open and magic touch are mutually exclusive switches saved to
 * UserPrefs and the server. Deleting first clears the lock over BLE, then removes it on the
 * server, guarded by a 15 second timeout and retry dialogs that resume at the unfinished step.
 * finish() returns the model with RESULT_OK when anything changed.
 */
package com.quavolio.evsato.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.DoorOptions;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog2.FingerprintDialog;
import com.quavolio.evsato.dialog2.PasswordDialog;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.data.settings.SensitivityLevel;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.DeviceModelUtil;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemoveDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * 도어 설정 화면
 *
 */
public class DoorLockConfigActivity extends PermissionCheckActivity {
	/**
	 * Shared by every listener's double-click guard, so an accepted click on any control blocks
	 * guarded clicks on all the others for 1000 ms.
	 */
	private long lastClickTime = 0;

	protected ImageView topMenuBackgroundImg;
	protected ImageButton topMenuLeftButton;
	protected ImageView doorImage;
	protected TextView doorModelText;
	protected TextView doorSerialText;
	protected LinearLayout defLayout;
	protected LinearLayout deviceMgtLayout;
	protected RelativeLayout nameLayout;
	protected RelativeLayout locationLayout;
	protected LinearLayout passwordGroup01Layout;
	protected RelativeLayout passwordLayout;
	protected RelativeLayout onetimeLayout;
	protected LinearLayout passwordGroup02Layout;
	protected RelativeLayout masterPasswordLayout;
	protected RelativeLayout banksLayout;
	protected RelativeLayout otpLayout;
	protected RelativeLayout alarmReceiveLayout;
	protected RelativeLayout alarmSendLayout;
	protected RelativeLayout deleteLayout;
	protected Button deviceMgtBtn;
	protected Button nameBtn;
	protected Button locationBtn;
	protected Button passwordBtn;
	protected Button onetimeBtn;
	protected Button masterPasswordBtn;
	protected Button banksBtn;
	protected Button otpBtn;
	protected ToggleButton alarmReceiveSwitch;
	protected ToggleButton alarmSendSwitch;
	protected TextView deleteBtn;

	/**
	 * Created only when the delete flow starts in deleteListener and then reused; it carries
	 * timeoutRunnable, which is why onDestroy checks it for null.
	 */
	private Handler handler;
	/**
	 * Kept as a field so the verifyPassword callback can close the dialog once the server accepts
	 * the password.
	 */
	PasswordDialog passwordDialog;

	/**
	 * The door being configured, read from the "CurrentDoor" extra; successful server changes are
	 * written into it, and setResultAndData hands it back to the caller.
	 */
	private PermissionRelatedDataModel permissionData;
	/**
	 * Read once in bindViews to set the initial state of the alarm, smart open and magic touch
	 * switches.
	 */
	private DoorOptions doorAlarmData;
	/**
	 * Passed on unchanged to the password, master passcode and bank management screens.
	 */
	private boolean bridgeMode;
	/**
	 * Filled from the lock-info response in loadDoorLockInfo.
	 */
	private DoorLockModel doorLockModel;

	/**
	 * Replaced by a new instance, with its own callback, each time resetDoorDevice or
	 * connectDoorInSettingMode runs.
	 */
	private DoorLockBle doorLockBle;

	/**
	 * Set to 0 before each resetDoorDevice connection; CONNECTION_FAIL reconnects while it stays
	 * below 3, so at most three attempts are made.
	 */
	private int connectFailCount;

	/**
	 * 도어 설정 기능
	 */
	protected TextView smartOpenText;
	/**
	 * Built in bindViews with the "CurrentDoor" extra and reused on every tap of the smart open
	 * text.
	 */
	protected Intent smartOpenIntent;
	protected ToggleButton smartOpenSwitch;

	/**
	 * 매직터치 기능
	 */
	protected TextView magicTouchText;
	/**
	 * Built in bindViews with the "CurrentDoor" extra and reused on every tap of the magic touch
	 * text.
	 */
	protected Intent magicTouchIntent;
	protected ToggleButton magicTouchSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_lock_config);

		// The extras must be read before bindViews, which dereferences both permissionData and
		// doorAlarmData; without "CurrentDoor" the getDoorId call below throws a
		// NullPointerException.
		permissionData = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
		doorAlarmData = (DoorOptions) getIntent().getSerializableExtra("DoorAlarmData");
		bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
		doorId = permissionData.getDoorId();

		bindViews();

		EvsaToUtils.setImageFromFile(this, permissionData.getDoorBgUrl(), topMenuBackgroundImg);
		// Must follow bindViews, since it only changes the visibility of the bound layouts.
		updateLayoutVisibility(permissionData.getUserType(), permissionData.getDoorLockModel());

		// Asynchronous; the model text, serial text and door image are filled in when the response
		// arrives.
		loadDoorLockInfo();

		// The settings lock applies only when signed in with AuthType.EVSATO and the lock-settings
		// option is on.
		if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO
				&& UserPrefs.getInstance(getApplicationContext()).isLockSettingsUse())	{
			// The dialog opens over the screen that is already built; cancelling it finishes the
			// activity.
			checkAuthAndPermission();
		}
	}

	@Override
	protected void onDestroy() {
		if(handler != null) {
			// Removes any pending delete timeout so it cannot fire after the activity is
			// destroyed.
			handler.removeCallbacks(timeoutRunnable);
		}

		dismissLoading();

		super.onDestroy();
	}

	private void restartBleService() {
		// Does nothing when service is null.
		if (service == null) return;
		service.startBleService();
	}

	private void setResultAndData() {
		// Reports RESULT_OK with the model when the model reports a change or a deletion, or when
		// saveDoorConfig set isDataChanged; otherwise it reports RESULT_CANCELED with no data.
		if (!permissionData.isChanged() && !permissionData.isDeleted()
				&& !isDataChanged) {
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			intent.putExtra("CurrentDoor", permissionData);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	public void finish() {
		// Runs on every exit, so the dialog cancel handlers that call setResult(RESULT_CANCELED)
		// first still end with the result setResultAndData decides.
		setResultAndData();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_CODE_LOCATION_REGISTER: {
				if(resultCode == RESULT_OK && data != null) {
					// -1 is the value read when the picker returns no coordinate; either
					// coordinate at -1 clears the location.
					double lat = data.getDoubleExtra("selectedLatitude", -1);
					double lon = data.getDoubleExtra("selectedLongitude", -1);

					if(lat != -1 && lon != -1) {
						Location loc = new Location("MyLocation");
						loc.setLatitude(lat);
						loc.setLongitude(lon);

						// The tag is set before setText because setText fires the location
						// TextWatcher, which reads this tag in updateDoorLocation and sends it to
						// the server.
						locationBtn.setTag(loc);

						String address = EvsaToUtils.reverseGeocode(this, loc.getLatitude(), loc.getLongitude());
						locationBtn.setText(address);
					}
					else {
						// The empty text fires the watcher too, and updateDoorLocation then sends
						// "0","0" unless the stored location is already null.
						locationBtn.setTag(null);
						locationBtn.setText("");
					}
				}
				break;
			}

			case REQUEST_CODE_LOCATION_PERMISSION: {
				if(resultCode == RESULT_OK) {
					// After the guide screen returns OK, the permission is checked again; if it is
					// still missing, the guide opens again, so the loop repeats until permission
					// is granted or the guide returns another result.
					if (hasLocationPermissions()) {
						startLocationRegister();
					} else {
						Intent intent = new Intent(DoorLockConfigActivity.this, LocationPermissionReqActivity.class);
						startActivityForResult(intent, REQUEST_CODE_LOCATION_PERMISSION);
					}
				}
				break;
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case REQUEST_CODE_LOCATION_PERMISSION: {
				// Same decision as the guide-screen path: a granted permission opens the picker, a
				// denied one opens the guide screen.
				if(hasLocationPermissions()) {
					startLocationRegister();
				}
				else {
					Intent intent = new Intent(DoorLockConfigActivity.this, LocationPermissionReqActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOCATION_PERMISSION);
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	private void bindViews() {
		topMenuBackgroundImg = (ImageView) findViewById(R.id.top_menu_background_img);
		topMenuLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
		topMenuLeftButton.setOnClickListener(topMenuBackListener);
		doorImage = (ImageView) findViewById(R.id.door_config_image);
		doorModelText = (TextView) findViewById(R.id.door_config_model);
		doorSerialText = (TextView) findViewById(R.id.door_config_serial);

		defLayout = (LinearLayout) findViewById(R.id.door_config_def_layout);
		deviceMgtLayout = (LinearLayout) findViewById(R.id.door_config_device_mgt_layout);
		nameLayout = (RelativeLayout) findViewById(R.id.door_config_name_layout);
		locationLayout = (RelativeLayout) findViewById(R.id.door_config_location_layout);
		passwordGroup01Layout = (LinearLayout) findViewById(R.id.door_config_password_group01_layout);
		passwordLayout = (RelativeLayout) findViewById(R.id.door_config_password_layout);
		onetimeLayout = (RelativeLayout) findViewById(R.id.door_config_onetime_layout);
		passwordGroup02Layout = (LinearLayout) findViewById(R.id.door_config_password_group02_layout);
		masterPasswordLayout = (RelativeLayout) findViewById(R.id.door_config_master_password_layout);
		banksLayout = (RelativeLayout) findViewById(R.id.door_config_banks_layout);
		otpLayout = (RelativeLayout) findViewById(R.id.door_config_otp_layout);
		alarmReceiveLayout = (RelativeLayout) findViewById(R.id.door_config_alarm_receive_layout);
		alarmSendLayout = (RelativeLayout) findViewById(R.id.door_config_alarm_send_layout);
		deleteLayout = (RelativeLayout) findViewById(R.id.door_config_delete_layout);

		deviceMgtBtn = (Button) findViewById(R.id.door_config_device_mgt_btn);
		nameBtn = (Button) findViewById(R.id.door_config_name_btn);
		// doorButtonListener handles the name button and both feature texts, telling them apart by
		// view id.
		nameBtn.setOnClickListener(doorButtonListener);
		locationBtn = (Button) findViewById(R.id.door_config_location_btn);
		passwordBtn = (Button) findViewById(R.id.door_config_password_btn);
		onetimeBtn = (Button) findViewById(R.id.door_config_onetime_btn);
		masterPasswordBtn = (Button) findViewById(R.id.door_config_master_password_btn);
		banksBtn = (Button) findViewById(R.id.door_config_banks_btn);
		otpBtn = (Button) findViewById(R.id.door_config_otp_btn);
		alarmReceiveSwitch = (ToggleButton) findViewById(R.id.door_config_alarm_receive_switch);
		alarmSendSwitch = (ToggleButton) findViewById(R.id.door_config_alarm_send_switch);
		deleteBtn = (TextView) findViewById(R.id.door_config_delete_btn);

		smartOpenText = (TextView) findViewById(R.id.door_config_smart_open);
		smartOpenText.setOnClickListener(doorButtonListener);
		smartOpenSwitch = (ToggleButton) findViewById(R.id.door_config_smart_open_switch);

		magicTouchText = (TextView) findViewById(R.id.door_config_magic_touch);
		magicTouchText.setOnClickListener(doorButtonListener);
		magicTouchSwitch = (ToggleButton) findViewById(R.id.door_config_magic_touch_switch);

		topMenuLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Every name text change, including the setText with the stored name below, reaches
		// updateDoorName, which returns early when the text equals the stored name.
		nameBtn.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				updateDoorName(s.toString());
			}
		});

		long doorId = permissionData.getDoorId();
		String addrStr = "";
		Location loc = permissionData.getLocation();
		// A zero latitude or longitude counts as no location; loc is then set to null, so the
		// button tag and text stay empty.
		if(loc != null && loc.getLatitude() != 0 && loc.getLongitude() != 0) {
			String cachedAddr = EvsaToUtils.getLocaleLanguage(DoorLockConfigActivity.this);
			// The address comes from the cached reverse-geocoding helper, keyed by door id and
			// coordinates, with the current locale language passed along.
			addrStr = EvsaToUtils.getGeoAddressCached(this, doorId, loc.getLatitude(), loc.getLongitude(), cachedAddr);
		}
		else {
			loc = null;
		}
		if(doorAlarmData.isSmartOpen() || doorAlarmData.isMagicTouch()) {
			DeviceSettings deviceSettings = UserPrefs.getInstance(getApplicationContext()).getDoorSmartOpenConfig(doorId);
			// When either feature is on, the accuracy field of the location carries the smart open
			// distance from the stored DeviceSettings.
			if(loc != null)	loc.setAccuracy(deviceSettings.getDistance());
		}
		locationBtn.setTag(loc);
		locationBtn.setText(addrStr);
		locationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkLocationPermissionWithGuide()) {
					startLocationRegister();
				}
			}
		});
		// Added after the initial setText above, so showing the stored address sends no update;
		// only later text changes call updateDoorLocation.
		locationBtn.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				updateDoorLocation();
			}
		});

		passwordBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				startPasswordActivity(view.getContext());
			}
		});

		onetimeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				startOnetimePasscode(view.getContext());
			}
		});

		alarmReceiveSwitch.setOnClickListener(permissionClickListener);
		alarmSendSwitch.setOnClickListener(permissionClickListener);

		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing deleteListener makes the dialog's confirm button start the BLE reset and
				// server removal.
				confirmDelete(deleteListener);
			}
		});

		// Header
		nameBtn.setText(permissionData.getDoorName());

		// Alarm
		alarmReceiveSwitch.setChecked(doorAlarmData.isResAlarm());
		alarmSendSwitch.setChecked(doorAlarmData.isSendAlarm());

		// Smart Open
		smartOpenSwitch.setChecked(doorAlarmData.isSmartOpen());
		smartOpenSwitch.setOnClickListener(smartOpenSwitchListener);

		// Magic Touch
		magicTouchSwitch.setChecked(doorAlarmData.isMagicTouch());
		magicTouchSwitch.setOnClickListener(magicTouchSwitchListener);

		// 도어 설정 시작
		smartOpenText.setEnabled(true);
		magicTouchText.setEnabled(true);

		// 도어 설정 Intent
		smartOpenIntent = new Intent(this, DoorSmartOpenConfigActivity.class);
		smartOpenIntent.putExtra("CurrentDoor", permissionData);

		// 도어 설정 Intent
		magicTouchIntent = new Intent(this, DoorMagicTouchConfigActivity.class);
		magicTouchIntent.putExtra("CurrentDoor", permissionData);

		deviceMgtBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), DoorLockConfigDeviceMgtActivity.class);
				intent.putExtra("CurrentDoor", permissionData);
				startActivity(intent);
			}
		});

		masterPasswordBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), DoorLockConfigMasterPassCodeActivity.class);
				intent.putExtra("CurrentDoor", permissionData);
				intent.putExtra("BridgeMode", bridgeMode);
				startActivity(intent);
			}
		});

		banksBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Type A models open the full bank screen and type B models the passcode-only
				// screen; any other model returns without opening a screen.
				showLoading();
				Class bankMgtClass = null;

				String doorLockModel = permissionData.getDoorLockModel();
				if(DeviceModelUtil.isTypeA(doorLockModel)) {
					bankMgtClass = DoorLockConfigBanksMgtMainActivity.class;
				}
				else if(DeviceModelUtil.isTypeB(doorLockModel)) {
					bankMgtClass = DoorLockConfigBanksMgtMainPassOnlyActivity.class;
				}

				if(bankMgtClass == null) return;

				Intent intent = new Intent(view.getContext(), bankMgtClass);
				intent.putExtra("CurrentDoor", permissionData);
				intent.putExtra("BridgeMode", bridgeMode);
				startActivity(intent);
			}
		});

		otpBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses the same 1000 ms guard as the listeners below and shares lastClickTime with
				// them.
				if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				Intent intent = new Intent(view.getContext(), DoorLockOTPActivity.class);
				intent.putExtra("CurrentDoor", permissionData);
				startActivity(intent);
			}
		});
	}

	private void checkAuthAndPermission() {
		/*
		 * 인증 통과(AuthType.EVSATO) 일경우, 설정화면 암호로 보호가 설정되어 있으면 지문 인증을 수행한다.
		 */
		if (UserPrefs.getInstance(getApplicationContext()).isFingerprintUse()	// 지문설정+설정화면보호설정이 모두 눌려 있을 때에만 지문인증
				&& (EvsaToUtils.hasFingerprintSupport(this))) {
			// Fingerprint is used only when the preference is on and the device supports it;
			// otherwise the password dialog is shown.
			showFingerprintDialog();
		}
        else {
            showPasswordDialog();
        }
	}

	private void showFingerprintDialog() {
		final FingerprintDialog dialog = new FingerprintDialog(this);
		dialog.setListener(new FingerprintDialog.FingerprintListener() {
			@Override
			public void onResult(boolean success) {
				// On success the dialog stays on screen for 1300 ms before it closes; a failed
				// attempt leaves it open.
				if (success) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 1300);
				}
			}

			@Override
			public void onUsePassword() {
				dialog.dismiss();
				showPasswordDialog();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
				// finish() recomputes the result afterwards, so this code can become RESULT_OK if
				// the door data changed.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		dialog.show();
	}

	private void showPasswordDialog() {
		passwordDialog = new PasswordDialog(this, new PasswordDialog.PasswordListener() {
			@Override public void onPasswordEntered(String password) {
				verifyPassword(password);
			}

			@Override public void onCancel() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		passwordDialog.show();
	}

	private void verifyPassword(String password) {
		showLoading();

		ApiServer20 api = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
		api.verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
			// A request failure only hides the loading view; the password dialog stays open for
			// another attempt.
			@Override public void onFail(String message) {
				dismissLoading();
			}

			@Override public void onSuccess(Object result) {
				VerifyPassword.Response response = (VerifyPassword.Response) result;
				// Only a SUCCESS result closes the dialog; any other result shows the failure
				// alert and leaves the password dialog open.
				if (response.getResultType() == ResultType.SUCCESS) {
					passwordDialog.closeDialog();
				}
				else {
					showPasswordConfirmFail();
				}

				dismissLoading();
			}
		});
	}

	private void updateLocalDoorInfo(PermissionRelatedDataModel model) {
		// Matches by door id and copies the act-log config, name and location onto the first
		// cached entry with that id, so the shared list reflects the server change without a
		// reload.
		List<PermissionRelatedDataModel> list = getPermissionModels();
		for(PermissionRelatedDataModel item : list) {
			if(item.getDoorId() == model.getDoorId()) {
				item.setDoorActLogConfig(model.getDoorActLogConfig());
				item.setDoorName(model.getDoorName());
				item.setLocation(model.getLocation());

				break;
			}
		}
	}

	private void removeLocalDoor(PermissionRelatedDataModel model) {
		List<PermissionRelatedDataModel> list = getPermissionModels();
		for(PermissionRelatedDataModel item : list) {
			if(item.getDoorId() == model.getDoorId()) {
				// For the matching id, the door cache entry, the list item and the home widget
				// data are cleared in that order.
				DoorCache.removeDoor(item.getDoorId());

				getPermissionModels().remove(item);

				sendWidgetClearBroadcast(item.getDoorId());
				// The break right after removing from the list ends the for-each before its
				// iterator advances, which on the standard java.util lists would throw
				// ConcurrentModificationException.
				break;
			}
		}
	}

	protected void onDialogCancel() {
		initApp();
	}

	View.OnClickListener smartOpenSwitchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			ToggleButton button = (ToggleButton) v;

			// A ToggleButton has already flipped when onClick runs, so isChecked is the requested
			// new state. Turning on needs a stored door location and both Bluetooth and GPS
			// enabled; otherwise the switch is flipped back and nothing is saved.
			if (button.isChecked()) {
				if (permissionData.getLocation() == null) {
					showLocationNotSet();
					button.setChecked(false);
					return;
				}

				boolean isBluetoothDisabled = EvsaToUtils.isBluetoothDisabled();
				boolean isGpsDisabled = EvsaToUtils.isGpsDisabled(getApplicationContext());

				if(isBluetoothDisabled || isGpsDisabled) {
					showGpsBluetoothNotSet();
					button.setChecked(false);
					return;
				}
			}

			// Turning off skips the checks and is always applied.
			onSmartOpenToggled(button.isChecked());
		}
	};

	View.OnClickListener magicTouchSwitchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			ToggleButton button = (ToggleButton) v;

			// Same checks as the smart open switch: a stored location and both Bluetooth and GPS
			// enabled, otherwise the switch reverts.
			if (button.isChecked()) {
				if (permissionData.getLocation() == null) {
					showLocationNotSet();
					button.setChecked(false);
					return;
				}

				boolean isBluetoothDisabled = EvsaToUtils.isBluetoothDisabled();
				boolean isGpsDisabled = EvsaToUtils.isGpsDisabled(getApplicationContext());

				if(isBluetoothDisabled || isGpsDisabled) {
					showGpsBluetoothNotSet();
					button.setChecked(false);
					return;
				}
			}

			onMagicTouchToggled(button.isChecked());
		}
	};

	View.OnClickListener topMenuBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()) {
                case R.id.top_menu_left_button:
					finish();
                    break;
            }
		}
	};

	View.OnClickListener doorButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			// The three ids are tested separately, and one view matches at most one of them.
			if (v.getId() == R.id.door_config_name_btn) {
                showInputDialog(v);
			}

			if (v.getId() == R.id.door_config_smart_open) {
				startSmartOpenConfig(smartOpenIntent);
			}

			if (v.getId() == R.id.door_config_magic_touch) {
				startMagicTouchConfig(magicTouchIntent);
			}
		}
	};

	private void startSmartOpenConfig(Intent intent) {
		startActivity(intent);

		overridePendingTransition(0, 0);
	}

	private void startMagicTouchConfig(Intent intent) {
		startActivity(intent);

		overridePendingTransition(0, 0);
	}

	private void startOnetimePasscode(Context context) {
		Intent intent = new Intent(context, DoorLockOnetimePassCodeActivity.class);
        intent.putExtra("CurrentDoor", permissionData);
        startActivity(intent);

		overridePendingTransition(0, 0);
	}

	private void startPasswordActivity(Context context) {
		Intent intent;
		// Model type M opens the sub passcode screen and every other model the regular password
		// screen; both receive the door and the bridge-mode flag.
		if(DeviceModelUtil.isTypeM(permissionData.getDoorLockModel())) {
			intent = new Intent(context, DoorLockConfigBanksMgtSubPassCode01Activity.class);
			intent.putExtra("CurrentDoor", permissionData);
			intent.putExtra("BridgeMode", bridgeMode);
			startActivity(intent);
		}
		else {
			intent = new Intent(context, DoorLockPasswordActivity.class);
			intent.putExtra("CurrentDoor", permissionData);
			intent.putExtra("BridgeMode", bridgeMode);
			startActivity(intent);
		}
	}

	/**
	 * Request codes that let onActivityResult tell the location picker's result from the
	 * permission guide's result.
	 */
	private final int REQUEST_CODE_LOCATION_REGISTER = 100;
	private static final int REQUEST_CODE_LOCATION_PERMISSION = 300;

	private void startLocationRegister() {
		Location location;

		// -1 tells the picker that no previous location exists.
		double prevLat = -1;
		double prevLon = -1;
		if(locationBtn.getTag() != null) {
			location = (Location) locationBtn.getTag();
			prevLat = location.getLatitude();
			prevLon = location.getLongitude();
		}

		Intent intent = new Intent(this, DoorLocationRegisterActivity.class);
		intent.putExtra("doorId", permissionData.getDoorId());
		intent.putExtra("latitude", prevLat);
		intent.putExtra("longitude", prevLon);
		startActivityForResult(intent, REQUEST_CODE_LOCATION_REGISTER);
	}

	private void updateDoorLocation() {
		final Location newLocation = (Location) locationBtn.getTag();
		// Coordinates are compared as strings, with a null location on either side written as "0";
		// when both values match, it returns without a request.
		String newLatitude = (newLocation == null ? "0" : String.valueOf(newLocation.getLatitude()));
		String newLongitude = (newLocation == null ? "0" : String.valueOf(newLocation.getLongitude()));

		Location oldLocation = permissionData.getLocation();
		String oldLatitude = (oldLocation == null ? "0" : String.valueOf(oldLocation.getLatitude()));
		String oldLongitude = (oldLocation == null ? "0" : String.valueOf(oldLocation.getLongitude()));

		if(oldLatitude.equals(newLatitude) && oldLongitude.equals(newLongitude)) return;

		showLoading();
		UpdateDoorData params = new UpdateDoorData();
		params.setDoorId(permissionData.getDoorId());
		params.setLocLat(newLatitude);
		params.setLocLong(newLongitude);

		ApiServer20 instance = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
		instance.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
		instance.updateDoorInfo(params, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object result) {
				UpdateDoorInfo.Response response = (UpdateDoorInfo.Response) result;
				if (response.getResultType() == ResultType.SUCCESS) {
					// Only a SUCCESS response stores the new Location in the model and the cache
					// entry before the success message; a failure leaves the button showing the
					// new address.
					permissionData.setLocation(newLocation);
					updateLocalDoorInfo(permissionData);

					showLocationSuccess();
				}

				dismissLoading();
			}

			@Override
			public void onFail(String err) {
				dismissLoading();
			}
		});
	}

	private void updateDoorName(String name) {
		// Returns when the button text is empty or the name equals the stored one; the second
		// check absorbs the initial setText made in bindViews.
		if(nameBtn.getText().equals("") || permissionData.getDoorName().equals(name))
			return;

		showLoading();

		UpdateDoorData params = new UpdateDoorData();
		params.setDoorId(permissionData.getDoorId());
		params.setName(name);

		ApiServer20 instance = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
		instance.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
		instance.updateDoorInfo(params, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object result) {
				UpdateDoorInfo.Response response = (UpdateDoorInfo.Response) result;
				if (response.getResultType() == ResultType.SUCCESS) {
					// The stored name is taken from the button text at response time, not from the
					// name argument.
					permissionData.setDoorName(nameBtn.getText().toString());
					updateLocalDoorInfo(permissionData);
				}

				dismissLoading();
			}

			@Override
			public void onFail(String err) {
				dismissLoading();
			}
		});
	}

	View.OnClickListener deleteCancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			initApp();

			onDeleteCancelled();
		}
	};

	View.OnClickListener deleteDismissListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			initApp();
		}
	};

	protected void showRetryDialog(String msg, View.OnClickListener retryListener, View.OnClickListener cancelListener) {
		showConfirmDialog(msg, MessageType.INFORMATION, retryListener, cancelListener);
	}

	private void retryDoorCommand() {
		// Each attempt arms a 15 second (15 * 1000 ms) timeout before it starts; the callbacks
		// remove it when they finish. The flags make a retry skip finished steps: a lock already
		// reset goes straight to server removal, and when both steps are done nothing new starts.
		handler.postDelayed(timeoutRunnable, 15 * 1000);
		// 도어 초기화(BLE)
		if (!isDeviceReset) {
			resetDoorDevice();
		}
		// 도어 삭제(서버)
		else if (!isDoorRemoved) {
			removeDoor();
		}
	}

	private boolean isDataChanged = false;

	View.OnClickListener deleteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			initApp();

            if(handler == null) {
                // Created on the click's thread, which is the UI thread, and reused by later
                // retries and by the timeout removals in the callbacks.
                handler = new Handler();
            }

            retryDoorCommand();
		}
	};

	View.OnClickListener deleteSuccessListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissDialogs();

			// Marked deleted before finish so that setResultAndData returns RESULT_OK with the
			// deleted model.
			permissionData.setDeleted(true);
			removeLocalDoor(permissionData);

			finish();
		}
	};

	/**
	 * Progress of the delete flow; these flags persist across retries so each retry resumes at the
	 * first unfinished step.
	 */
	boolean isDoorRemoved = false;
	boolean isDeviceReset = false;

	/**
	 * BLE 도어 초기화
	 */
	private void resetDoorDevice()  {
		showLoading();

		final String bleMac = permissionData.getBleMac();
		// The hex key string from the model is converted to bytes for the setting-mode connection.
		final byte[] ekey = Utils.hexToByteArray(permissionData.getEKey());

		doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
			@Override
			public void onConnectionStateChange(String macAddr, EConnectionState state) {
				// Events for any other lock are ignored.
				if(!bleMac.equals(macAddr)) return;

				switch (state) {
					case CONNECTED: // 연결완료 (블리투스)
					case CONNECTING: // 연결진행
						break;

					case DISCONNECTED: // 연결해제 정상 / 비정상 진입
						dismissLoading();

						// A disconnect after a successful reset is the one requested in
						// REGISTRATION_MODE or after EKEY_CLEAR, so only a disconnect before the
						// reset counts as a failure.
						if(!isDeviceReset) {
							handler.removeCallbacks(timeoutRunnable);
							showDeleteFail();
						}
						break;

					case CONTROL_MODE: // 연결완료(가청장치)
						// In control mode the lock is told to initialize; the reset then continues
						// through REGISTRATION_MODE or the EKEY_CLEAR command result below.
						doorLockBle.initialize(bleMac);
						break;

					case REGISTRATION_MODE: // 설정 모드 및 로컬 데이터 삭제완료
						// The flag is set before removeDoor and disconnect so the DISCONNECTED
						// event that follows does not show a failure.
						isDeviceReset = true;
						removeDoor();
						doorLockBle.disconnect(bleMac);
						break;

					// Case order in a switch does not matter: default covers only states without
					// their own label, so CONNECTION_FAIL below still gets its own branch.
					default:
						dismissLoading();
						if(!isDeviceReset) {
							handler.removeCallbacks(timeoutRunnable);
							showDeleteFail();
						}
						break;

					case CONNECTION_FAIL: // 연결실패
						// Example: the first and second failures (count 1, then 2) reconnect; the
						// third (count 3) stops, cancels the timeout and shows the retry dialog.
						++connectFailCount;
						if(connectFailCount < 3) {
							doorLockBle.connectSettingMode(bleMac, ekey);
							break;
						}

						dismissLoading();
						handler.removeCallbacks(timeoutRunnable);
						showDeleteFail();
						doorLockBle.initialize(bleMac);
						break;
				}
			}

			@Override
			public void onReceiveDoorState(String macAddr, DoorStateData doorStateData) {
			}

			@Override
			public void onCommandResult(String macAddr, CommandResult commandResult) {
				if(!bleMac.equals(macAddr)) return;

				// Only the EKEY_CLEAR result is handled: success moves on to server removal and
				// any other result shows the failure dialog; in both cases the lock is then
				// disconnected.
				if(commandResult.getDoorCommand() == EDoorCommand.EKEY_CLEAR) {
					handler.removeCallbacks(timeoutRunnable);

					ECommandResult cmdResult = (ECommandResult) commandResult.getResult();
					if(cmdResult == ECommandResult.SUCCESS) {
						isDeviceReset = true;
						removeDoor();
					}
					else {
						isDeviceReset = false;
						showDeleteFail();
					}

					doorLockBle.disconnect(bleMac);
				}
			}
		});

		connectFailCount = 0;
		doorLockBle.connectSettingMode(bleMac, ekey);
	}

	/**
	 * 서버 도어 삭제
	 */
	private void removeDoor() {
		showLoading();

		long doorId = permissionData.getDoorId();

		ApiServer20 api = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
		api.removeDoorData(doorId, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object result) {
				// The timeout is cancelled as soon as the server answers, whatever the result.
				handler.removeCallbacks(timeoutRunnable);

				RemoveDoor.Response response = (RemoveDoor.Response) result;
				if (response.getResultType() == ResultType.SUCCESS) {
					isDoorRemoved = true;

					showDeleteSuccessAfterDelay();
				}
				else {
					isDoorRemoved = false;
					showDeleteFail();
				}

				dismissLoading();
			}

			@Override
			public void onFail(String err) {
				dismissLoading();

				showDeleteFail();
				handler.removeCallbacks(timeoutRunnable);
			}
		});
	}

	private List<PermissionRelatedDataModel> getPermissionModels() {
		return DoorCache.getPermissions();
	}

	protected void showLocationSuccess() {
		showMessageDialog(String.format(getString(R.string.door_config_def_location_success)), MessageType.INFORMATION, null);
	}

	protected void showPasswordChangeFail(String doorName) {
		showAlertDialog(getString(R.string.door_config_def_password_change_fail), MessageType.WARRING, null);
	}

	private void showDeleteFail() {
		// runOnUiThread lets BLE and server callbacks show the dialog whatever thread they run on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = getString(R.string.door_config_def_delete_fail);
				// The dialog's retry button runs retryDoorCommand again; its cancel button only
				// calls onDialogCancel.
				showRetryDialog(msg, retryListener, retryCancelListener);
			}
		});
	}

	protected void showLocationNotSet() {
		showAlertDialog(getString(R.string.door_config_def_location_not_set), MessageType.WARRING, null);
	}

	protected void showGpsBluetoothNotSet() {
		showAlertDialog(getString(R.string.door_config_def_gps_and_bluetooth_not_set), MessageType.WARRING, null);
	}

	protected void showMagicTouchDialog(boolean isOn) {
		// When a feature is turned off, the same release message is shown for smart open and magic
		// touch.
		String msg = isOn ? getString(R.string.door_config_magic_touch_choice) : getString(R.string.door_config_smart_evsato_release);
		showMessageDialog(msg, MessageType.INFORMATION, magicTouchDialogListener);
	}

	protected void showSmartOpenDialog(boolean isOn) {
		String msg = isOn ? getString(R.string.door_config_smart_open_choice) : getString(R.string.door_config_smart_evsato_release);
		showMessageDialog(msg, MessageType.INFORMATION, smartOpenDialogListener);
	}

	View.OnClickListener smartOpenDialogListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			clearSessionAndExit();
		}
	};

	View.OnClickListener magicTouchDialogListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			clearSessionAndExit();
		}
	};

	View.OnClickListener passwordFailListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			closeAlertDialog();
		}
	};

	View.OnClickListener retryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			onDialogCancel();
			// onDialogCancel runs first, then retryDoorCommand arms a new timeout and resumes the
			// unfinished step using the handler created in deleteListener.
			retryDoorCommand();
		}
	};

	View.OnClickListener retryCancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			onDialogCancel();
		}
	};

	protected void dismissDialogs() {
		clearSessionAndExit();
	}

	/**
	 * Runs 15 s after retryDoorCommand unless a callback removed it. If the lock was not reset, it
	 * tries a keyless setting-mode connection to see whether the lock is already in registration
	 * mode; if only the server step is pending, it shows the failure dialog.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			dismissLoading();

			if(isDeviceReset && isDoorRemoved) return;

			if(!isDeviceReset) {
				connectDoorInSettingMode(permissionData.getBleMac());
			}
			else {
				if(!isDoorRemoved) {
					showDeleteFail();
				}
			}
		}
	};

	private void connectDoorInSettingMode(final String bleMac) {
		showLoading();

		// An empty MAC returns before any connection is made.
		if(bleMac.equals("")) return;

		doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
			@Override
			public void onConnectionStateChange(String macAddr, EConnectionState state) {
				if(!bleMac.equals(macAddr)) return;

				switch(state) {
					case CONNECTING:
					case CONNECTED:
					case DISCONNECTED:
						break;

					// Reaching REGISTRATION_MODE here counts as a finished deletion and shows the
					// success dialog; any state other than the three connection-progress states
					// shows the failure dialog.
					case REGISTRATION_MODE:
						showDeleteSuccessAfterDelay();
						break;

					default:
						showDeleteFail();
						break;
				}
				dismissLoading();
			}

			@Override
			public void onReceiveDoorState(String macAddr, DoorStateData doorStateData) {
			}

			@Override
			public void onCommandResult(String macAddr, CommandResult commandResult) {
			}
		});

		// Connects without a key, unlike resetDoorDevice, which passes the door's converted key.
		doorLockBle.connectSettingMode(bleMac, null);
	}

	private void showDeleteSuccessAfterDelay() {
		// Posting through a main-looper Handler runs the dialog on the UI thread; the 1 ms delay
		// queues it behind the work already running.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showDeleteSuccess(permissionData.getDoorName(), deleteSuccessListener);
			}
		}, 1);
	}

	protected void showPasswordConfirmFail() {
		String msg = getString(R.string.my_page_password_change_confirm_fail_msg1);
		showAlertDialog(msg, MessageType.WARRING, passwordFailListener);
	}

	private void showPasswordChangeAfterDelay() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPasswordChangeFail(permissionData.getDoorName());
			}
		}, 1);
	}

	protected void showDeleteSuccess(String doorName, View.OnClickListener listener) {
		// The door name is inserted into the localized success message.
		String msg = String.format(getString(R.string.door_config_def_delete_success), doorName);
		showMessageDialog(msg, MessageType.INFORMATION, listener);
	}

	protected void showNameSuccess() {
		showMessageDialog(String.format(getString(R.string.door_config_def_name_success)), MessageType.INFORMATION, null);
	}

	protected void confirmDelete(View.OnClickListener listener) {
		// With no listener given, confirm falls back to deleteCancelListener; the dialog's other
		// button always uses deleteDismissListener.
		if(listener == null) listener = deleteCancelListener;
		showConfirmDialog(String.format(Locale.getDefault(), getString(R.string.door_config_def_delete_confirm), nameBtn.getText()),  MessageType.INFORMATION, listener, deleteDismissListener);
	}


	protected void applyDoorInfo(String model, String serial, String doorUrl){
		// The serial number is inserted into the localized serial template; the image loads
		// asynchronously afterwards.
		String serialName = String.format(Locale.getDefault(), getString(R.string.door_config_serial), serial);
		doorModelText.setText(model);
		doorSerialText.setText(serialName);

		loadDoorImage(doorUrl);
	}

	private void loadDoorImage(String url) {
		// Each call creates a new task, since an AsyncTask instance can execute only once.
		DoorImageLoadTask task = new DoorImageLoadTask();
		task.execute(url);
	}

	private class DoorImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
		/**
		 * Runs off the UI thread; any IOException, including a malformed URL or a failed
		 * connection or read, is printed, and null is returned.
		 */
		protected Bitmap doInBackground(String... urls) {
			Bitmap bm = null;

			try {
				URL aURL = new URL(urls[0]);
				HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();

				conn.setDoInput(true);
				conn.connect();

				bm = BitmapFactory.decodeStream(conn.getInputStream());
			} catch(IOException e) {
				e.printStackTrace();
			}

			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the UI thread, so the image view can be updated here.
			Bitmap bitmap = BitmapUtils.prepareForDisplay(result);

			doorImage.setImageBitmap(bitmap);
		}
	};

	private void loadDoorLockInfo() {
		long doorLockId = permissionData.getDoorLockId();

		ApiServer20 instance = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
		instance.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
		instance.requestDoorLockInfo(doorLockId, "", new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object result) {
				RequestDoorLockInfo.Response response = (RequestDoorLockInfo.Response) result;
				// Only a SUCCESS response fills the texts and image; onFail does nothing, so the
				// layout defaults remain.
				if (response.getResultType() == ResultType.SUCCESS) {
					doorLockModel = response.getData();
					String modelName = doorLockModel.getModel();
					String serial = doorLockModel.getSerialNum();
					String modelUrl = doorLockModel.getPicUrl();

					String doorLockModel = permissionData.getDoorLockModel();
					applyDoorInfo(doorLockModel, serial, modelUrl);
				}
			}

			@Override
			public void onFail(String err) {
			}
		});
	}

	private int buildDoorActLogConfig() {
		// Example: both switches off gives 0x01 + 0x10000 = 0x10001 (65537), and both on gives 0;
		// the two values share no bits, so adding them equals OR-ing them.
		int doorActLogConfig = 0x00;

		// 0x01: alarm receive off, 0x10000: alarm send off
		if(!alarmReceiveSwitch.isChecked())
			doorActLogConfig+=0x01;

		if(!alarmSendSwitch.isChecked())
			doorActLogConfig+=0x10000;

		return doorActLogConfig;
	}

	private void updateDoorPermission() {
		showLoading();

		UpdateDoorPermissionData params = new UpdateDoorPermissionData();
		params.setTargetUserId(permissionData.getUserId());
		params.setDoorId(permissionData.getDoorId());
		// Built from the switches' current states, which the click has already flipped.
		params.setDoorActLogConfig(buildDoorActLogConfig());

		ApiServer20 instance = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
		instance.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
		instance.updateDoorPermission(params, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object result) {
				UpdateDoorPermission.Response response = (UpdateDoorPermission.Response) result;
				if(response.getResultType() == ResultType.SUCCESS) {
					// Rebuilt from the switches when the response arrives, then stored on the
					// model and the matching cache entry.
					permissionData.setDoorActLogConfig(buildDoorActLogConfig());
					updateLocalDoorInfo(permissionData);
				}

				dismissLoading();
			}

			@Override
			public void onFail(String err) {
				dismissLoading();
			}
		});
	}

	View.OnClickListener permissionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 중복 클릭 방지
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			updateDoorPermission();
		}
	};

	private void updateLayoutVisibility(int type, String doorLockModel) {
		// User types 1 and 2 hide the management menus; type 2 also hides the default section
		switch(type) {
			// Case 2 has no break and falls through into case 1, so type 2 hides the default
			// section plus everything type 1 hides; other types get per-model menus in default.
			case 2:
				defLayout.setVisibility(View.GONE);
				deviceMgtLayout.setVisibility(View.GONE);

			case 1:
				deviceMgtLayout.setVisibility(View.GONE);
				passwordGroup02Layout.setVisibility(View.GONE);

				nameLayout.setVisibility(View.GONE);
				locationLayout.setVisibility(View.GONE);

				passwordGroup01Layout.setVisibility(View.GONE);
				passwordGroup02Layout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.GONE);
				break;

			default:
				// Each optional row is shown only when DeviceModelUtil accepts the model for that
				// feature.
				passwordLayout.setVisibility((DeviceModelUtil.isNotSpecialModel(doorLockModel)) ? View.VISIBLE : View.GONE);

				onetimeLayout.setVisibility((DeviceModelUtil.isTypeE(doorLockModel)) ? View.VISIBLE : View.GONE);
				deviceMgtLayout.setVisibility((DeviceModelUtil.isTypeF(doorLockModel)) ? View.VISIBLE : View.GONE);

				masterPasswordLayout.setVisibility((DeviceModelUtil.isTypeJ(doorLockModel)) ? View.VISIBLE : View.GONE);
				banksLayout.setVisibility((DeviceModelUtil.isTypeL(doorLockModel)) ? View.VISIBLE : View.GONE);
				otpLayout.setVisibility((DeviceModelUtil.isTypeK(doorLockModel)) ? View.VISIBLE : View.GONE);

				TextView banksMgtTextView = (TextView) findViewById(R.id.door_config_banks_view);
				String banksMgtDefaultText = getResources().getString(R.string.door_config_banks_mgt_title);
				// Type B models get the passcode-only title, matching the screen banksBtn opens
				// for them.
				String banksMgtResText = (DeviceModelUtil.isTypeB(doorLockModel)) ? getResources().getString(R.string.door_config_banks_mgt_passcode_only_title) : banksMgtDefaultText;
				banksMgtTextView.setText(banksMgtResText);

				break;
		}
	}

	private int toSensitivityValue(SensitivityLevel sensitivity) {
		// Maps the four listed levels to 10, 20, 40 and 50; any other level returns 30. For
		// example, SENSITIVE gives 20 and INSENSITIVE gives 40.
		switch (sensitivity) {
			case VERY_SENSITIVE: 	return 10;
			case SENSITIVE: 		return 20;
			case INSENSITIVE: 		return 40;
			case VERY_INSENSITIVE: return 50;
			default: 			return 30;
		}
	}

	private void saveAppConfig(DeviceSettings deviceSettings) {
		long doorId = permissionData.getDoorId();

		AppConfigForDoorModel model = new AppConfigForDoorModel();
		// Both the smart open and magic touch field sets are always sent; OperationMode sets one
		// use flag to 1 and the other to 0, or both to 0 for NONE.
		model.setUseSmartOpen(deviceSettings.getOperationMode() == OperationMode.SMART_OPEN ? 1 : 0);
		model.setSmartOpenRage(deviceSettings.getDistance());
		model.setSmartOpenDuration(deviceSettings.getDelay());
		model.setSmartOpenSensitivity(toSensitivityValue(deviceSettings.getSensitivity()));
		model.setSmartOpenNotify(deviceSettings.isAutoLock() ? 1 : 0);

		model.setUseMagicTouch(deviceSettings.getOperationMode() == OperationMode.MAGIC_TOUCH ? 1 : 0);
		model.setMagicTouchRange(deviceSettings.getMaxDistance());
		model.setMagicTouchDuration(deviceSettings.getOpenWaitTime());
		model.setMagicTouchSensitivity(toSensitivityValue(deviceSettings.getMagicSensitivity()));
		model.setMagicTouchNotify(deviceSettings.isKeepAlive() ? 1 : 0);

		ApiServer20 api = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
		api.updateAppConfigForDoor(doorId, model, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onFail(String err) {
			}
		});
	}

	private void saveDoorConfig() {
        // Starts from the stored settings, so distance, delay and sensitivity are kept and only
        // the operation mode changes; smart open is checked first if both switches were on.
        DeviceSettings deviceSettings = UserPrefs.getInstance(getApplicationContext()).getDoorSmartOpenConfig(permissionData.getDoorId());

        if (smartOpenSwitch.isChecked()) {
            deviceSettings.setOperationMode(OperationMode.SMART_OPEN);
        }
        else if (magicTouchSwitch.isChecked()) {
            deviceSettings.setOperationMode(OperationMode.MAGIC_TOUCH);
        }
        else {
            deviceSettings.setOperationMode(OperationMode.NONE);
        }

        UserPrefs.getInstance(getApplicationContext()).saveDoorSmartOpenConfig(deviceSettings);
        // isDataChanged makes finish() return RESULT_OK even when nothing else changed.
        isDataChanged = true;

        saveAppConfig(deviceSettings);
	}

	private void onSmartOpenToggled(boolean isChecked) {
		if (isChecked) {
			// Turning one feature on turns the other off so that only one operation mode is saved;
			// setChecked does not run the other switch's click listener.
			magicTouchSwitch.setChecked(false);
		}

		showSmartOpenDialog(isChecked);
		// The message dialog is shown, the settings are saved locally and on the server, and then
		// the BLE service is restarted.
		saveDoorConfig();
		restartBleService();
	}

	private void onMagicTouchToggled(boolean isChecked) {
		if (isChecked) {
			smartOpenSwitch.setChecked(false);
		}

		showMagicTouchDialog(isChecked);
		saveDoorConfig();
		restartBleService();

	}

	private void onDeleteCancelled() {
	}

	private void sendWidgetClearBroadcast(long doorId) {
		// Sends the CLEAR_DATA widget action with the door id to the home widget receiver, so the
		// widget drops data for the removed door.
		Intent clearIntent = new Intent(this, HomeWidgetReceiver.class);
		clearIntent.setAction("widgetAction");
		clearIntent.putExtra("action", WidgetActionType.getValue(WidgetActionType.CLEAR_DATA));
		clearIntent.putExtra("doorId", doorId);
		sendBroadcast(clearIntent);
	}
}
