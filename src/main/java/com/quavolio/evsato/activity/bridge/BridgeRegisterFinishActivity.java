/*
 * Finishes registering a bridge with the server, along one of two paths chosen by the "type"
 * intent extra. On the device path the user sets a name and picks a Wi-Fi network at or below 4900
 * MHz with a password. Tapping register then connects over GATT to bleMac, checks for the expected
 * service and writes the SSID and password, and it calls registerBridge only after a zero auth
 * status. On the other path the name goes with the intent's token straight to registerSwBridge.
 * Fields such as connected, retryCount and the Wi-Fi button's tag link these callbacks, and on
 * success the BridgeModel is returned to the caller.
 */
package com.quavolio.evsato.activity.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.activity.StatusBarPermissionActivity;
import com.quavolio.evsato.door.RadioItem2;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.bridge.NameInputDialog;
import com.quavolio.evsato.bridge.BridgeWifiPasswordDialog;
import com.quavolio.evsato.bridge.BridgeWifiSsidChoiceDialog;
import com.quavolio.evsato.dialog.PopupInformationDialog;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.BridgeService.RegisterSwBridge;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

import ble.gatt.GattSession;
import ble.gatt.GattSessionCallback;
import ble.gatt.params.BridgeCommand;
import ble.gatt.response.GattNotifyData;
import ble.gatt.response.GattResponse;
import ble.gatt.response.GattResult;
import libs.espressif.app.SdkUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BridgeRegisterFinishActivity extends StatusBarPermissionActivity {

    /**
     * Read from the intent on either path, shown in two views and sent to the server together with
     * the name.
     */
    private String              serialNo;
    private String              deviceType;

    /**
     * Set only on the software path and passed unchanged to registerSwBridge.
     */
    private String              token;
    /**
     * Main-looper handler that owns connectTimeoutTask, so arming and cancelling the timeout must
     * go through this same instance.
     */
    private Handler             handler;

    /**
     * Replaced on each scan-results broadcast; buildWifiList reads it.
     */
    private List<ScanResult> scanResults;
    /**
     * Returned by buildWifiList, then cleared and refilled on every scan, so anyone still holding
     * the list sees the new contents.
     */
    private List<RadioItem2> wifiInfos;
	private WifiManager wifiManager;

    /**
     * elapsedRealtime of the last accepted click, in milliseconds, used by the 500 ms debounce.
     */
    private long                lastClickTime;

    private Button              nameButton;
    private Button              wifiButton;
    private Button              registerButton;
    private RelativeLayout      progressLayout;

    /**
     * Holds the most recent information dialog; each click listener closes whatever this field
     * holds at the moment it runs.
     */
    private PopupInformationDialog messageDialog;

    private BluetoothDevice     bluetoothDevice;
    private BluetoothGatt       bluetoothGatt;
    /**
     * Set true only by a zero auth status. Once it is true, submitDeviceBridge skips BLE and goes
     * to the server, and failure reports from onConnectionStateChange are ignored.
     */
    private boolean             connected;
    /**
     * Bluetooth address from the intent on the device path; connectBle resolves it to a device.
     */
    private String              bleMac;

    /**
     * Starts at 30000 ms; onCreate sets 20000 for the device path and 30000 for the software path.
     */
    private int                 timeoutMs = 30000;
    /**
     * Counts failures since the last register tap; the tap resets it to -1, so the first failure
     * brings it to 0.
     */
    private int                 retryCount;

    // GATT 세션
    private GattSession gattSession;

    /**
     * Attached to both the name and Wi-Fi buttons, so a text change on either one re-evaluates the
     * register button.
     */
    private TextWatcher nameTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // On the device path both a name and a Wi-Fi label are required; any other type needs
            // only a name.
            if(deviceType.equals(getString(R.string.dialog_bridge_register_choice_device))){
                updateRegisterButtonForSw();
            }else {
                updateRegisterButtonForName();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops taps that come within 500 ms of the last accepted one: a second tap at 300 ms
            // is ignored, one at 600 ms goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (view.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
                case R.id.bridge_register_finish_name_btn:
                    // The dialog is given the button itself, and changes to its text reach
                    // nameTextWatcher.
                    new NameInputDialog(BridgeRegisterFinishActivity.this, (Button)view, NameInputDialog.NameInputMode.NEW).show();
                    break;
                case R.id.bridge_register_finish_wifi_btn:
                    // The spinner stays up until the scan receiver hides it once results arrive.
                    progressLayout.setVisibility(View.VISIBLE);
                    initWifiManager();
                    startWifiScan();
                    break;
                case R.id.Bridge_register_finish_register_btn:
                    // Starts a fresh retry budget. Because handleConnectFailure retries while
                    // retryCount <= 2, this allows the first try plus three retries, four
                    // connection attempts in all.
                    retryCount = -1;
                    submitRegistration();
                    break;
            }
        }
    };

    private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Unregistering on the first results gives one list dialog per tap; startWifiScan
                // registers the receiver again on the next tap.
                unregisterReceiver(wifiScanReceiver);
                scanResults = wifiManager.getScanResults();
                showWifiListDialog(buildWifiList());
                progressLayout.setVisibility(View.GONE);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Passes network state changes on under an app-specific action; a broadcast like
                // this alone does not unregister the receiver.
                sendBroadcast(new Intent("wifi.ON_NETWORK_STATE_CHANGE"));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_register_finish);

        deviceType = getIntent().getStringExtra("type");
        // A type matching neither string leaves serialNo and token null and keeps the 30000 ms
        // default.
        if(deviceType.equals(getString(R.string.dialog_bridge_register_choice_device))) {
            serialNo = getIntent().getStringExtra("serialNo");
            bleMac = getIntent().getStringExtra("bleMac");
            this.timeoutMs = 20 * 1000;

        }else if(deviceType.equals(getString(R.string.dialog_bridge_register_choice_sw))){
            serialNo = getIntent().getStringExtra("serialNo");
            token = getIntent().getStringExtra("token");
            this.timeoutMs = 30 * 1000;
        }

        initViews();

        // Created after initViews; only callbacks that run after onCreate use it.
        handler = new Handler(Looper.getMainLooper());

    }

    /**
     * Binds the views to fields and shows the serial in two places. Only the device path gets a
     * click listener on the Wi-Fi button; the software path gets a different hint and no drawables
     * instead.
     */
    private void initViews() {
        ((ImageButton)findViewById(R.id.top_menu_left_button)).setOnClickListener(clickListener);

        ((TextView)findViewById(R.id.bridge_register_finish_serial_view)).setText(serialNo);

        ((EditText)findViewById(R.id.bridge_register_finish_type_text)).setText(deviceType);

        ((EditText)findViewById(R.id.bridge_register_finish_serial_text)).setText(serialNo);

        nameButton = (Button)findViewById(R.id.bridge_register_finish_name_btn);
        nameButton.addTextChangedListener(nameTextWatcher);
        nameButton.setOnClickListener(clickListener);

        wifiButton = (Button)findViewById(R.id.bridge_register_finish_wifi_btn);
        wifiButton.addTextChangedListener(nameTextWatcher);
        if(deviceType.equals(getString(R.string.dialog_bridge_register_choice_device))) {
            wifiButton.setOnClickListener(clickListener);
        }
        if(deviceType.equals(getString(R.string.dialog_bridge_register_choice_sw))) {
            wifiButton.setHint(R.string.bridge_information_wifi_ssid_hint_02);
            wifiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        registerButton = (Button)findViewById(R.id.Bridge_register_finish_register_btn);
        registerButton.setOnClickListener(clickListener);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
    }

    // BLE 연결 실패 시 처리
    private void handleConnectFailure() {
        // Trace after a tap: failures raise retryCount to 0, 1 and 2, each retrying through
        // submitRegistration, which reads the name and Wi-Fi choice again. The fourth failure
        // reaches 3 and shows the dialog, and the spinner stays up until that dialog is dismissed.
        retryCount++;
        if (retryCount <= 2) {
            submitRegistration();
        } else {
            String msg = getString(R.string.bridge_register_connection_fail_title);
            messageDialog = new PopupInformationDialog(BridgeRegisterFinishActivity.this, MessageType.INFORMATION, msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressLayout.setVisibility(View.GONE);
                    messageDialog.close();
                }
            });
            messageDialog.show();
        }
    }


    /**
     * The bridge must expose serviceUuid with both characteristics; onServicesDiscovered counts a
     * missing one as a failed connection attempt.
     */
    private final UUID writeCharUuid = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private final UUID notifyCharUuid = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private final UUID serviceUuid = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");

    /**
     * Requested in onServicesDiscovered on API 21 and later; the value granted to onMtuChanged is
     * not used.
     */
    private final int mtu = 128;

    /**
     * Runs 60000 ms after the Wi-Fi credentials are sent, or at once on a non-zero auth status. It
     * drops the link and offers the password dialog again so the user can try another password.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
            progressLayout.setVisibility(View.GONE);
            showWifiPasswordFailDialog();
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Runs off the UI thread, so failures are posted to the UI thread. A non-success status
        // closes the gatt and, unless the bridge is already provisioned, counts as one failed
        // attempt. A clean disconnect only closes it.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String addr = gatt.getDevice().getAddress();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothGatt.STATE_CONNECTED:
                        // The result arrives in onServicesDiscovered, which drives the rest of
                        // provisioning.
                        gatt.discoverServices();
                        break;
                    case BluetoothGatt.STATE_DISCONNECTED:
                        // Disconnects started by disconnectBle, the timeout or a missing service
                        // end up here and release the client.
                        gatt.close();
                        break;
                }
            } else {
                gatt.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!connected) {
                            handleConnectFailure();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Each of the three lookups below disconnects and reports one failed attempt on
                // the main thread when its target is absent.
                BluetoothGattService svc = gatt.getService(serviceUuid);
                if (svc == null) {
                    gatt.disconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleConnectFailure();
                        }
                    });
                    return;
                }
                BluetoothGattCharacteristic write = svc.getCharacteristic(writeCharUuid);
                if (write == null) {
                    gatt.disconnect();
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            handleConnectFailure();
                        }
                    });
                    return;
                }
                BluetoothGattCharacteristic notify = svc.getCharacteristic(notifyCharUuid);
                if (notify == null) {
                    gatt.disconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleConnectFailure();
                        }
                    });
                    return;
                }
                // Only one session is kept: one left from an earlier connection is closed before
                // the new one takes over the characteristic callbacks.
                if (gattSession != null) {
                    gattSession.close();
                }
                gattSession = new GattSession(gatt, write, notify, new BridgeGattCallback());
                // Enables local delivery of changes on the notify characteristic to
                // onCharacteristicChanged, where the session reads the bridge's replies.
                gatt.setCharacteristicNotification(notify, true);
                if (SdkUtil.isAtLeastL_21()) {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    gatt.requestMtu(mtu);
                }

                RadioItem2 item = (RadioItem2) wifiButton.getTag();

                // The tag is the Wi-Fi choice stored by the password dialog. Without it the link
                // is dropped with a success status, so no failed attempt is counted.
                if (item == null) {
                    gatt.disconnect();
                } else {
                    sendWifiInfo(item);
                }
            } else {
                gatt.disconnect();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleConnectFailure();
					}
				});
            }
        }

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Both callbacks forward to the session built in onServicesDiscovered, which reports
            // the parsed results through BridgeGattCallback.
            gattSession.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            gattSession.onCharacteristicChanged(gatt, characteristic);
        }
    };

    /**
     * Builds a mode 1 command from the chosen item, with the label's bytes in the platform default
     * charset as SSID and the item's value as password.
     */
    private void sendWifiInfo(RadioItem2 item) {
        BridgeCommand cmd = new BridgeCommand();
        cmd.setMode(1);
        cmd.setSsidBytes(item.getLabel().getBytes());
        cmd.setPassword(item.getValue());
        cmd.toString();
        try {
            // The one-second sleep blocks the GATT callback thread that called this method, before
            // the command is written.
            Thread.sleep(1000);
            gattSession.configure(cmd);
            // Armed only when configure returns without throwing; onAuthResult removes it.
            handler.postDelayed(connectTimeoutTask, 60000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWifiPasswordFailDialog() {
        String msg = getString(R.string.bridge_wifi_ssid_password_fail_msg);
        // Tapping the warning reopens the password dialog for the network still stored in the
        // Wi-Fi button's tag.
        BaseApplication.getInstance().showMessageDialog(this, MessageType.WARRING, msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button btn = (Button) findViewById(R.id.bridge_register_finish_wifi_btn);
                RadioItem2 item = (RadioItem2) btn.getTag();
                showWifiPasswordDialog(item);
                BaseApplication.getInstance().dismissMessageDialog();
            }
        });
    }

    /**
     * An enabled button gets white text and a disabled one black; an empty name disables it.
     */
    private void updateRegisterButtonForName(){
        if(!nameButton.getText().toString().equals("")){
            registerButton.setEnabled(true);
            registerButton.setTextColor(Color.WHITE);
        }else{
            registerButton.setEnabled(false);
            registerButton.setTextColor(Color.BLACK);
        }
    }

    private void updateRegisterButtonForSw(){
        // Both texts must be non-empty; a name with no Wi-Fi label yet, for example, keeps the
        // button disabled.
        if(!nameButton.getText().toString().equals("") && !wifiButton.getText().toString().equals("")){
            registerButton.setEnabled(true);
            registerButton.setTextColor(Color.WHITE);
        }else{
            registerButton.setEnabled(false);
            registerButton.setTextColor(Color.BLACK);
        }
    }

	/**
	 * Only disconnects; the gatt itself is closed when onConnectionStateChange sees the
	 * disconnected state.
	 */
	private void disconnectBle() {
		if (gattSession != null) {
			gattSession.disconnect();
		}

		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
    }

	private List<RadioItem2> buildWifiList() {
		if (wifiInfos == null) {
			wifiInfos = new ArrayList<>();
		}

		wifiInfos.clear();
		for (ScanResult sr : scanResults) {
			// Keeps results at or below 4900 MHz: a network at 2437 MHz is listed, one at 5180 MHz
			// is not.
			if (sr.frequency <= 4900) {
				// Skips entries with a null or empty SSID, and containsSsid keeps one entry per
				// name when several access points share it.
				if (sr.SSID == null || sr.SSID.equals("") || containsSsid(sr.SSID) == true) {
					continue;
				}
				RadioItem2 item = new RadioItem2();
				item.setLabel(sr.SSID);
				wifiInfos.add(item);
			}
		}
		return wifiInfos;
	}

	/**
	 * Linear search over the entries already added during the current build.
	 */
	private boolean containsSsid(String ssid) {
		for (RadioItem2 item : wifiInfos) {
			if (item.getLabel().equals(ssid)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Looks up a public no-argument method named refresh on the gatt's runtime class by reflection
     * and invokes it. Any exception is swallowed, so the call does nothing where no such method
     * exists.
     */
    private void refreshGattCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                refresh.invoke(gatt);
            }
        } catch (Exception e) {

        }
    }

    private void connectBle() {
        // bleMac must be a valid Bluetooth address; it comes from the intent on the device path.
        bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleMac);
        // Closes any earlier session and gatt first, so each retry starts with a new client and
        // the old one's callbacks stop.
        if (gattSession != null) {
            gattSession.close();
            gattSession = null;
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }

        // On API 23 and later the LE transport is forced; with autoConnect false this is a direct
        // connection attempt.
        if (SdkUtil.isAtLeastM_23()) {
            bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback);
        }
    }

    /**
     * Runs after BLE provisioning succeeds, or directly once connected is true. A failure and a
     * non-success result both show the same failure dialog.
     */
    private void registerBridge(final String serialNo, final String name){
        ApiServer20 apiServer20 = ApiServer20.getInstance(BridgeRegisterFinishActivity.this, AppTypeProvider.getAppType());
        apiServer20.registerBridge(serialNo, name, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                showRegisterFailDialog();
            }

            @Override
            public void onSuccess(Object object) {
                RegisterBridge.Response response = (RegisterBridge.Response) object;
                if(response.getResultType() == ResultType.SUCCESS) {
                    final BridgeModel bridgeModel = response.getData();
                    showRegisterSuccess(bridgeModel);
                }
                else{
                    showRegisterFailDialog();
                }
            }
        });


    }


    private void showRegisterFailDialog(){
        String msg = getString(R.string.bridge_register_fail_title);
        // Dismissing hides the spinner so the user can tap register again.
        messageDialog = new PopupInformationDialog(BridgeRegisterFinishActivity.this, MessageType.INFORMATION, msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progressLayout.setVisibility(View.GONE);

                messageDialog.close();
            }
        });
        messageDialog.show();
    }

    /**
     * Only the name is checked here, because this path needs no Wi-Fi choice.
     */
    private void submitSwBridge(){

        String name = nameButton.getText().toString();
        if(name.equals("")){
            String warningMsg = getString(R.string.bridge_information_name_hint);
            new PopupInformationDialog(this, MessageType.WARRING, warningMsg, null).show();

        }else{
            progressLayout.setVisibility(View.VISIBLE);
            registerSwBridge(serialNo, name, token);
        }

    }

    private void submitDeviceBridge() {
        String name = nameButton.getText().toString();
        // The tag holds the network and password chosen in the password dialog; the button text
        // alone is not enough.
        RadioItem2 item2 = (RadioItem2) wifiButton.getTag();

        if(!name.equals("") && item2 != null) {
            progressLayout.setVisibility(View.VISIBLE);
            // If not yet provisioned, connect over BLE and let the GATT callbacks continue to
            // registerBridge; otherwise go to the server directly.
            if(!connected){
                connectBle();
            } else{
                registerBridge(serialNo, name);
            }

        }else{
            String warningMsg;
            // When both inputs are missing, the name warning is shown.
            if(name.equals("")){
                warningMsg = getString(R.string.bridge_information_name_hint);
            }
            else{
                warningMsg = getString(R.string.bridge_information_wifi_ssid_hint);
            }
            new PopupInformationDialog(this, MessageType.WARRING, warningMsg, null).show();

        }
    }

    /**
     * Entry point for the register tap and for each BLE retry; a type matching neither string does
     * nothing.
     */
    private void submitRegistration() {
        if(deviceType.equals(getString(R.string.dialog_bridge_register_choice_device))) {
            submitDeviceBridge();
        }else if(deviceType.equals(getString(R.string.dialog_bridge_register_choice_sw))) {
            submitSwBridge();
        }
    }

    private void showRegisterSuccess(final BridgeModel bridgeModel){
        String msg = getString(R.string.bridge_register_success_title);
        messageDialog = new PopupInformationDialog(BridgeRegisterFinishActivity.this, MessageType.INFORMATION, msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progressLayout.setVisibility(View.GONE);

                messageDialog.close();

                // The 500 ms delay lets the dialog close before the result is set and the activity
                // finishes.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("bridgeModel", bridgeModel);
                        // The caller receives the registered bridge under the bridgeModel extra.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, 500);


            }
        });
        messageDialog.show();
    }

    /**
     * Handles results the same way as registerBridge but has no BLE step; the token from the
     * intent is sent with the name.
     */
    private void registerSwBridge(final String serialNo, final String name, String token){

        ApiServer20 apiServer20 = ApiServer20.getInstance(BridgeRegisterFinishActivity.this, AppTypeProvider.getAppType());
        apiServer20.registerSwBridge(serialNo, name, token, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                showRegisterFailDialog();
            }

            @Override
            public void onSuccess(Object object) {
                RegisterSwBridge.Response response = (RegisterSwBridge.Response) object;
                if(response.getResultType() == ResultType.SUCCESS) {
                    final BridgeModel bridgeModel = response.getData();
                    showRegisterSuccess(bridgeModel);
                }else{
                    showRegisterFailDialog();
                }

            }
        });

    }

    /**
     * Uses the application context; on an exception the field keeps its previous value.
     */
    private void initWifiManager(){
        try{
            wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showWifiListDialog(List<RadioItem2> list){
        // Choosing a network leads straight to the password dialog; the list passed in is the
        // shared wifiInfos instance.
        BridgeWifiSsidChoiceDialog dialog = new BridgeWifiSsidChoiceDialog(BridgeRegisterFinishActivity.this, list);
        dialog.setListener(new BridgeWifiSsidChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoose(RadioItem2 item) {
                showWifiPasswordDialog(item);
            }
        });
        dialog.show();
    }

    private void startWifiScan(){

        // The receiver is registered before startScan so the results broadcast from this scan is
        // caught.
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiScanReceiver, intentFilter);

        wifiManager.startScan();
    }

    private void showWifiPasswordDialog(RadioItem2 item){
        // On confirm the button keeps the item as its tag and shows its label; setText fires
        // nameTextWatcher, which updates the register button.
        new BridgeWifiPasswordDialog(BridgeRegisterFinishActivity.this, item, new BridgeWifiSsidChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoose(RadioItem2 item) {
                Button button = (Button)findViewById(R.id.bridge_register_finish_wifi_btn);
                button.setTag(item);
                button.setText(item.getLabel());
            }
        }).show();
    }

    /**
     * Receives parsed session events; only onAuthResult acts, and the other events are ignored.
     */
    private class BridgeGattCallback extends GattSessionCallback {
        @Override
		public void onStart(GattSession session, int status) {
        }

        @Override
        public void onAuthResult(GattSession session, int status, GattResult result) {
            // Any auth result cancels the timeout and drops the BLE link. Status 0 marks the
            // bridge as provisioned, so a later tap skips BLE and goes straight to the server;
            // any other status runs the timeout's wrong-password handling at once.
            handler.removeCallbacks(connectTimeoutTask);
            if (status != 0) {
				disconnectBle();
                connected = false;
                handler.post(connectTimeoutTask);
            } else {
				disconnectBle();
				connected = true;
				String name = nameButton.getText().toString();
                registerBridge(serialNo, name);
			}
		}

		@Override
		public void onWifiList(GattSession session, int status, List<GattResponse> list) {

        }

        @Override
        public void onNotify(GattSession session, int status, GattNotifyData data) {

        }

        @Override
		public void onWriteDone(GattSession session, int status) {

        }

        @Override
        public void onReadDone(GattSession session, int status) {

        }

        @Override
        public void onDataRead(GattSession session, int status, byte[] data) {

        }

		@Override
		public void onDataWrite(GattSession session, int status, byte[] value) {

		}
	}
}
