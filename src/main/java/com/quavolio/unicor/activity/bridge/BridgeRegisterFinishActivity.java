/*
 * Registers a bridge with the server in one of two modes, chosen by the "type" extra: a device
 * mode that first pushes a Wi-Fi network and password to the bridge over Bluetooth LE, and a
 * software mode that registers at once with a token. In device mode, the Wi-Fi button starts a
 * phone-side scan. Its SSIDs go to a choice dialog and then a password dialog, and the chosen item
 * is stored as the Wi-Fi button's tag. Pressing register connects GATT to bleMac and checks the
 * service. It then builds a BluFi client that negotiates security and sends the settings. The
 * device's status response then triggers server registration. The shared deviceConfigured flag
 * lets a later press skip the Bluetooth step, and retryCount limits how often a failed connection
 * is retried.
 */
package com.quavolio.unicor.activity.bridge;

import android.app.Activity;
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

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.R;
import com.quavolio.unicor.activity.BaseBarColorActivity;
import com.quavolio.unicor.adapter.BridgeWifiItem;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.MessageDialog;
import com.quavolio.unicor.dialog.bridge.BridgeNameDialog;
import com.quavolio.unicor.dialog.bridge.BridgeWifiPasswordDialog;
import com.quavolio.unicor.dialog.bridge.BridgeWifiSsidChoiceDialog;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.BridgeService.RegisterSwBridge;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import libs.espressif.app.SdkUtil;

public class BridgeRegisterFinishActivity extends BaseBarColorActivity {

    /**
     * Mode string from the intent. It is compared against the two choice strings to pick every
     * mode-dependent branch below.
     */
    private String registerType;
    private String serialNo;
    /**
     * Bluetooth address of the bridge, set only in device mode; connectBridgeGatt resolves it with
     * getRemoteDevice.
     */
    private String bleMac;
    /**
     * Set only in software mode and passed unchanged to the software registration call.
     */
    private String token;

    private Button nameButton;
    private Button wifiButton;
    private Button registerButton;

    /**
     * Created fresh after each successful service discovery and closed before any reconnect, so at
     * most one client is alive at a time.
     */
    private BlufiClient blufiClient;

    private MessageDialog messageDialog;
    private RelativeLayout progressLayout;

    /**
     * The GATT connection from the latest connectBridgeGatt call. It is reassigned on every
     * connect attempt and closed before the next one.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;

    private WifiManager wifiManager;
    private List<ScanResult> scanResults;
    private List<BridgeWifiItem> wifiItems;

    private Handler mainHandler;

    /**
     * Becomes true once the bridge reports a successful status. While it is true,
     * submitDeviceRegistration goes straight to the server and error disconnects no longer trigger
     * retries.
     */
    private boolean deviceConfigured;

    /**
     * Set to -1 by a register press and raised by handleConnectFailure. Values up to 2 after the
     * raise cause another attempt.
     */
    private int retryCount;
    private int connectTimeoutMs = 30 * 1000;

    /**
     * The bridge must expose this service and both characteristics below. If any of them is
     * missing, onServicesDiscovered counts the connection as failed.
     */
    private final UUID serviceUuid = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    private final UUID writeCharUuid = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private final UUID notifyCharUuid = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    /**
     * Requested after discovery on API 21 and later. A refused request is only logged and
     * configuration still goes ahead.
     */
    private final int mtuSize = 128;

    /**
     * Time of the last accepted click, shared by every button on clickListener.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_register_finish);


        // Requires the "type" extra. Any value other than the two choice strings leaves serialNo,
        // bleMac and token null.
        registerType = getIntent().getStringExtra("type");

        if (registerType.equals(getString(R.string.dialog_bridge_register_choice_device))) {
            serialNo = getIntent().getStringExtra("serialNo");
            bleMac = getIntent().getStringExtra("bleMac");
            connectTimeoutMs = 20 * 1000;
        } else if (registerType.equals(getString(R.string.dialog_bridge_register_choice_sw))) {
            serialNo = getIntent().getStringExtra("serialNo");
            token = getIntent().getStringExtra("token");
            connectTimeoutMs = 30 * 1000;
        }

        initViews();

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Attached to both the name and Wi-Fi buttons, so any change to either button's text
     * re-evaluates whether register may be pressed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Device mode needs both a name and a network. Software mode has no Wi-Fi step, so
            // only the name counts there.
            if (registerType.equals(getString(R.string.dialog_bridge_register_choice_device))) {
                updateRegisterButtonByNameAndWifi();
            } else {
                updateRegisterButtonByName();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Debounce by elapsed time. Taps at 1000, 1300 and 1600 ms: the one at 1300 is dropped
            // (300 < 500) and the one at 1600 passes (600 ≥ 500), because only accepted taps move
            // lastClickTime.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
                case R.id.Bridge_register_finish_register_btn:
                    // Starting at -1 means the first failure raises the count to 0. Failures at 0,
                    // 1 and 2 each retry, and the one that reaches 3 shows the error dialog, so
                    // there are up to four connection attempts in all.
                    retryCount = -1;
                    submitRegistration();
                    break;
                case R.id.bridge_register_finish_wifi_btn:
                    // The progress overlay stays up until wifiScanReceiver gets scan results and
                    // hides it.
                    progressLayout.setVisibility(View.VISIBLE);
                    initWifiManager();
                    startWifiScan();
                    break;
                case R.id.bridge_register_finish_name_btn:
                    // The dialog is handed the name button itself; any text later set on it passes
                    // through textWatcher.
                    new BridgeNameDialog(BridgeRegisterFinishActivity.this, (Button) v, BridgeNameDialog.EBridgeInputType.NEW).show();
                    break;
            }
        }
    };

    private void initViews() {
        ImageButton backbt = (ImageButton) this.findViewById(R.id.top_menu_left_button);
        backbt.setOnClickListener(clickListener);

        TextView serial = (TextView) findViewById(R.id.bridge_register_finish_serial_view);
        serial.setText(serialNo);

        EditText type = (EditText) findViewById(R.id.bridge_register_finish_type_text);
        type.setText(registerType);

        EditText serial_text = (EditText) findViewById(R.id.bridge_register_finish_serial_text);
        serial_text.setText(serialNo);

        nameButton = (Button) findViewById(R.id.bridge_register_finish_name_btn);
        nameButton.addTextChangedListener(textWatcher);
        nameButton.setOnClickListener(clickListener);

        wifiButton = (Button) findViewById(R.id.bridge_register_finish_wifi_btn);
        wifiButton.addTextChangedListener(textWatcher);

        // Only device mode makes the Wi-Fi button clickable. In software mode it stays a passive
        // field with a different hint and no icon.
        if (registerType.equals(getString(R.string.dialog_bridge_register_choice_device))) {
            wifiButton.setOnClickListener(clickListener);
        }

        if (registerType.equals(getString(R.string.dialog_bridge_register_choice_sw))) {
            wifiButton.setHint(R.string.bridge_information_wifi_ssid_hint_02);
            wifiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        registerButton = (Button) findViewById(R.id.Bridge_register_finish_register_btn);
        registerButton.setOnClickListener(clickListener);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
    }

    /**
     * Posted by configureBlufiDevice and cancelled by onDeviceStatusResponse. If the device never
     * answers, it drops the link and offers to re-enter the password.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }

            progressLayout.setVisibility(View.GONE);
            showConfigureFailDialog();
        }
    };

    /**
     * Enables register only when the name text is non-empty. The white or black text colour
     * mirrors the enabled state.
     */
    private void updateRegisterButtonByName() {
        CharSequence nameText = nameButton.getText();
        if (!nameText.equals("")) {
            registerButton.setEnabled(true);
            registerButton.setTextColor(Color.WHITE);
        } else {
            registerButton.setEnabled(false);
            registerButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * Same rule as updateRegisterButtonByName, but both the name and the chosen SSID shown on the
     * Wi-Fi button must be non-empty.
     */
    private void updateRegisterButtonByNameAndWifi() {
        CharSequence nameText = nameButton.getText();
        CharSequence wifiText = wifiButton.getText();
        if (!nameText.equals("") && !wifiText.equals("")) {
            registerButton.setEnabled(true);
            registerButton.setTextColor(Color.WHITE);
        } else {
            registerButton.setEnabled(false);
            registerButton.setTextColor(Color.BLACK);
        }
    }



    /**
     * Runs on the UI thread for every connection or discovery failure. It either starts a whole
     * new registration attempt or, once the count passes 2, shows a dialog whose confirm button
     * hides the progress overlay.
     */
    private void handleConnectFailure() {
        retryCount++;
        if (retryCount <= 2) {
            DLog.v("blufiRetryCnt = " + retryCount);
            submitRegistration();
        } else {
            final String title = getString(R.string.bridge_register_connection_fail_title);
            messageDialog = new MessageDialog(BridgeRegisterFinishActivity.this,
                    DialogType.INFORMATION, title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressLayout.setVisibility(View.GONE);
                    messageDialog.close();
                }
            });
            messageDialog.show();
        }
    }

    /**
     * Rebuilds the link from scratch each time. Any old BluFi client and GATT object are closed
     * first, so a retry does not leave the previous connection open. autoConnect is false, so the
     * connection is attempted directly rather than waiting in the background.
     */
    private void connectBridgeGatt() {

        bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleMac);

        if (blufiClient != null) {
            blufiClient.close();
            blufiClient = null;
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }

        // From API 23 the LE transport is requested explicitly. Older versions only have the
        // three-argument connectGatt.
        if (SdkUtil.isAtLeastM_23()) {
            bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback);
        }
    }

    /**
     * Shown when configuration fails or times out. Confirming reopens the password dialog for the
     * network stored on the Wi-Fi button, so the user can correct the password and press register
     * again.
     */
    private void showConfigureFailDialog() {
        String message = getString(R.string.bridge_wifi_ssid_password_fail_msg);
        BaseApplication.getInstance().messageDialogShow(BridgeRegisterFinishActivity.this, DialogType.WARRING, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button infoButton = (Button) BridgeRegisterFinishActivity.this.findViewById(R.id.bridge_register_finish_wifi_btn);
                BridgeWifiItem wifiItem = (BridgeWifiItem) infoButton.getTag();
                showWifiPasswordDialog(wifiItem);

                BaseApplication.getInstance().messageDialogClose();
            }
        });
    }

    /**
     * GATT callbacks arrive off the UI thread, so every path that touches views or dialogs is sent
     * through runOnUiThread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            String devAddr = gatt.getDevice().getAddress();
            DLog.d(String.format(Locale.ENGLISH,
                    "onConnectionStateChange addr=%s, status=%d, newState=%d",
                    devAddr, status, newState));

            // A non-success status closes the GATT object and, unless the device is already
            // configured, schedules a retry. A clean
            // disconnect, including the one from closeBlufiConnection, only closes it. The retry
            // is posted to the UI thread because it touches views and dialogs.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                switch (newState) {
                    case BluetoothGatt.STATE_CONNECTED:
                        // Discovery completes in onServicesDiscovered, which carries on the setup.
                        gatt.discoverServices();
                        DLog.d(String.format("Connected %s", devAddr));
                        break;
                    case BluetoothGatt.STATE_DISCONNECTED:
                        gatt.close();
                        DLog.d(String.format("Disconnected %s", devAddr));
                        break;
                    default:
                        break;
                }

            } else {
                gatt.close();
                DLog.d(String.format(Locale.ENGLISH,
                        "Disconnect %s, connection error code %d", devAddr, status));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!deviceConfigured) {
                            handleConnectFailure();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            DLog.d(String.format(Locale.ENGLISH, "onServicesDiscovered status=%d", status));

            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(serviceUuid);
                if (service == null) {
                    DLog.d("Discover service failed");
                    gatt.disconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleConnectFailure();
                        }
                    });
                    return;
                }

                BluetoothGattCharacteristic writeChar = service.getCharacteristic(writeCharUuid);
                if (writeChar == null) {
                    DLog.d("Get write characteristic failed");
                    gatt.disconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleConnectFailure();
                        }
                    });
                    return;
                }

                BluetoothGattCharacteristic notifyChar = service.getCharacteristic(notifyCharUuid);
                if (notifyChar == null) {
                    DLog.d("Get notification characteristic failed");
                    gatt.disconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleConnectFailure();
                        }
                    });
                    return;
                }

                DLog.d("Discover service and characteristics success");

                if (blufiClient != null) {
                    blufiClient.close();
                }

                // The client gets the GATT object and both characteristics. Its results come back
                // through BlufiCallbackHandler.
                blufiClient = new BlufiClient(gatt, writeChar, notifyChar, new BlufiCallbackHandler());
                // Enables local delivery of notify-characteristic changes, which
                // onCharacteristicChanged forwards to the client.
                gatt.setCharacteristicNotification(notifyChar, true);
                if (SdkUtil.isAtLeastL_21()) {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    boolean reMtuRs = gatt.requestMtu(mtuSize);
                    if (!reMtuRs) {
                        DLog.d("Request mtu failed");
                        DLog.d(String.format(Locale.ENGLISH, "Request mtu %d failed", mtuSize));
                    }
                }

                BridgeWifiItem wifiItem = (BridgeWifiItem) wifiButton.getTag();

                DLog.d("item is " + wifiItem);

                // Without a chosen network the link is simply dropped. That disconnect has a
                // success status, so it closes the GATT object without a retry.
                if (wifiItem == null) {
                    gatt.disconnect();
                } else {
                    configureBlufiDevice(wifiItem);
                }
            } else {
                gatt.disconnect();
                DLog.d(String.format(Locale.ENGLISH, "Discover services error status %d", status));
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
            DLog.d(String.format(Locale.ENGLISH, "onMtuChanged status=%d, mtu=%d", status, mtu));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DLog.d(String.format(Locale.ENGLISH, "Set mtu %d complete", mtu));
            } else {
                DLog.d(String.format(Locale.ENGLISH, "Set mtu %d error status %d", mtu, status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            DLog.d("onCharacteristicChanged");
            blufiClient.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            DLog.d("onCharacteristicWrite " + status);
            blufiClient.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    /**
     * Most methods only log. onDeviceStatusResponse is the one that moves the registration forward
     * or reports failure.
     */
    private class BlufiCallbackHandler extends BlufiCallback {

        @Override
        public void onConfigureResult(BlufiClient client, int status) {
            if (status != STATUS_SUCCESS) {
                DLog.d("Post configure params failed");
            } else {
                DLog.d("Post configure params complete");
            }
        }

        @Override
        public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
            if (status != STATUS_SUCCESS) {
                DLog.d("Device scan result error");
            } else {
                StringBuilder msg = new StringBuilder();
                msg.append("Receive device scan result:\n");
                for (BlufiScanResult scanResult : results) {
                    msg.append(scanResult.toString()).append("\n");
                }

                DLog.d(msg.toString());
            }
        }

        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {

            mainHandler.removeCallbacks(connectTimeoutTask);

            if (status != STATUS_SUCCESS) {
                DLog.d("Device status response error");
                closeBlufiConnection();
                deviceConfigured = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                        showConfigureFailDialog();
                    }
                });
            } else {
                DLog.d(String.format("Receive device status response:\n%s", response.generateValidInfo()));
                closeBlufiConnection();
                // Set right after closeBlufiConnection, before any later error disconnect is
                // handled on the UI thread, so that disconnect does not start a retry.
                deviceConfigured = true;

                String name = nameButton.getText().toString();
                registerBridgeOnServer(serialNo, name);
            }
        }

        @Override
        public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
            if (status != STATUS_SUCCESS) {
                DLog.d("Device version error");
            } else {
                DLog.d(String.format("Receive device version: %s", response.getVersionString()));
            }
        }

        @Override
        public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
            String dataStr = new String(data);
            String format = "Post data %s %s";
            if (status != STATUS_SUCCESS) {
                DLog.d(String.format(format, dataStr, "failed"));
            } else {
                DLog.d(String.format(format, dataStr, "complete"));
            }
        }

        @Override
        public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
            if (status != STATUS_SUCCESS) {
                DLog.d("Receive custom data error");
            } else {
                String customStr = new String(data);
                customStr = String.format("Receive custom data:\n%s", customStr);
                DLog.d(customStr);
            }
        }

        @Override
        public void onError(BlufiClient client, int errCode) {
            DLog.d(String.format(Locale.ENGLISH, "Receive error code %d", errCode));
        }

        /**
         * 보안 협상 결과를 처리한다.
         */
        @Override
        public void onNegotiateSecurityResult(BlufiClient client, int status) {
            if (status != STATUS_SUCCESS) {
                DLog.d("Negotiate security failed");
            } else {
                DLog.d("Negotiate security complete");
            }
        }
    }

    /**
     * Asks the device to end the BluFi session, then disconnects locally. The resulting clean
     * disconnect makes onConnectionStateChange close the GATT object.
     */
    private void closeBlufiConnection() {
        if (blufiClient != null) {
            blufiClient.requestCloseConnection();
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Registers the receiver on every press; the receiver unregisters itself on the first scan
     * result, so repeated presses do not stack registrations.
     */
    private void startWifiScan() {

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.registerReceiver(wifiScanReceiver, intentFilter);

        wifiManager.startScan();
    }

    /**
     * Receives Wi-Fi scan results and network state changes.
     */
    private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {

            final String action = intent.getAction();

            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Unregistered before anything else, so later scan broadcasts do not reopen the
                // chooser.
                unregisterReceiver(wifiScanReceiver);
                scanResults = wifiManager.getScanResults();
                List<BridgeWifiItem> items = buildWifiItemList();
                showWifiSsidChoice(items);
                progressLayout.setVisibility(View.GONE);

            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                Intent broadcastIntent = new Intent("wifi.ON_NETWORK_STATE_CHANGE");
                sendBroadcast(broadcastIntent);
            }
        }
    };

    /**
     * Dispatches on mode; a type that matches neither choice string does nothing.
     */
    private void submitRegistration() {

        if (registerType.equals(getString(R.string.dialog_bridge_register_choice_device))) {

            submitDeviceRegistration();

        } else if (registerType.equals(getString(R.string.dialog_bridge_register_choice_sw))) {

            submitSwRegistration();
        }
    }

    /**
     * Names the first missing input in a warning: the name is checked before the network. With
     * both present, a bridge already configured goes straight to the server, otherwise the
     * Bluetooth link is opened first.
     */
    private void submitDeviceRegistration() {
        String name = nameButton.getText().toString();
        BridgeWifiItem wifiItem = (BridgeWifiItem) wifiButton.getTag();

        if (name.equals("") || wifiItem == null) {

            String message;
            if (name.equals("")) {
                message = getString(R.string.bridge_information_name_hint);
            } else {
                message = getString(R.string.bridge_information_wifi_ssid_hint);
            }

            MessageDialog messageDialog = new MessageDialog(BridgeRegisterFinishActivity.this,
                    DialogType.WARRING, message, null);
            messageDialog.show();
        } else {

            progressLayout.setVisibility(View.VISIBLE);

            if (deviceConfigured) {
                registerBridgeOnServer(serialNo, name);
            } else {
                connectBridgeGatt();
            }
        }
    }

    /**
     * Software bridges need only a name; the serial number and token come from the intent.
     */
    private void submitSwRegistration() {
        String name = nameButton.getText().toString();
        if (name.equals("")) {
            String message = getString(R.string.bridge_information_name_hint);
            MessageDialog messageDialog = new MessageDialog(BridgeRegisterFinishActivity.this,
                    DialogType.WARRING, message, null);
            messageDialog.show();
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        registerSwBridgeOnServer(serialNo, name, token);
    }

    /**
     * Both a transport failure and a non-success result type show the same failure dialog. Only a
     * SUCCESS result passes the returned model on to onRegisterSuccess.
     */
    private void registerBridgeOnServer(String serialNo, String name) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).registerBridge(serialNo, name, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorCode) {
                showRegisterFailDialog();
            }

            @Override
            public void onSuccess(Object response) {
                RegisterBridge.Response res = (RegisterBridge.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    BridgeModel model = res.getData();
                    onRegisterSuccess(model);
                } else {
                    showRegisterFailDialog();
                }
            }
        });
    }

    /**
     * Same result handling as registerBridgeOnServer, for the token-based software registration
     * call.
     */
    private void registerSwBridgeOnServer(String serialNo, String name, String token) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).registerSwBridge(serialNo, name, token, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorCode) {
                showRegisterFailDialog();
            }

            @Override
            public void onSuccess(Object response) {
                RegisterSwBridge.Response res = (RegisterSwBridge.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    BridgeModel model = res.getData();
                    onRegisterSuccess(model);
                } else {
                    showRegisterFailDialog();
                }
            }
        });
    }

    /**
     * A failure is only printed, which leaves wifiManager null for startWifiScan.
     */
    private void initWifiManager() {
        try {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses and clears one list, drops empty SSIDs and keeps only results at 4900 MHz or below,
     * so 2.4 GHz networks pass and 5 GHz ones do not. Duplicates keep the first one seen: "Home"
     * at 2437, "Home" at 5180, "Home" at 2462 and "" at 2412 give a single "Home" item.
     */
    private List<BridgeWifiItem> buildWifiItemList() {
        if (wifiItems == null) {
            wifiItems = new ArrayList<>();
        }

        wifiItems.clear();

        for (final ScanResult scanResult : scanResults) {

            if (scanResult.frequency <= 4900) {

                if (scanResult.SSID != null && !scanResult.SSID.equals("")) {

                    DLog.v("Wifi SSID : " + scanResult.SSID + " level : " + scanResult.level);
                    if (!isSsidInList(scanResult.SSID)) {
                        DLog.v("Wifi add SSID : " + scanResult.SSID + " level : " + scanResult.level);
                        BridgeWifiItem item = new BridgeWifiItem();
                        item.setSsid(scanResult.SSID);
                        wifiItems.add(item);
                    }
                }
            }
        }

        return wifiItems;
    }

    /**
     * Linear search over wifiItems by exact, case-sensitive SSID match.
     */
    private boolean isSsidInList(String scanResultSsid) {

        for (BridgeWifiItem wifiItem : wifiItems) {

            if (wifiItem.getSsid().equals(scanResultSsid)) {
                return true;
            }
        }

        return false;
    }

    private void showWifiSsidChoice(List<BridgeWifiItem> items) {

        BridgeWifiSsidChoiceDialog ssidChoiceDialog = new BridgeWifiSsidChoiceDialog(BridgeRegisterFinishActivity.this, items);
        ssidChoiceDialog.setCallback(new BridgeWifiSsidChoiceDialog.IBridgeWifiSsidChoiceCallback() {
            @Override
            public void onSelectedValue(BridgeWifiItem item) {
                showWifiPasswordDialog(item);
            }
        });
        ssidChoiceDialog.show();
    }

    private void showWifiPasswordDialog(BridgeWifiItem item) {

        // The confirmed item, password included, becomes the Wi-Fi button's tag, which
        // submitDeviceRegistration and onServicesDiscovered read. Setting the button text triggers
        // textWatcher.
        BridgeWifiPasswordDialog passwordDialog = new BridgeWifiPasswordDialog(BridgeRegisterFinishActivity.this, item, new BridgeWifiSsidChoiceDialog.IBridgeWifiSsidChoiceCallback() {
            @Override
            public void onSelectedValue(BridgeWifiItem bridgeWifiItem) {
                Button button = (Button) BridgeRegisterFinishActivity.this.findViewById(R.id.bridge_register_finish_wifi_btn);
                button.setTag(bridgeWifiItem);
                button.setText(bridgeWifiItem.getSsid());
            }
        });

        passwordDialog.show();
    }

    /**
     * Confirming hides the progress overlay and leaves the screen open so register can be pressed
     * again.
     */
    private void showRegisterFailDialog() {
        final String title = getString(R.string.bridge_register_fail_title);
        messageDialog = new MessageDialog(BridgeRegisterFinishActivity.this, DialogType.INFORMATION, title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressLayout.setVisibility(View.GONE);
                messageDialog.close();
            }
        });

        messageDialog.show();
    }

    /**
     * The model goes back to the caller only after the dialog is confirmed. After a 500 ms delay
     * it is put as the "bridgeModel" extra with RESULT_OK and the screen finishes.
     */
    private void onRegisterSuccess(final BridgeModel model) {

        final String title = getString(R.string.bridge_register_success_title);
        messageDialog = new MessageDialog(BridgeRegisterFinishActivity.this, DialogType.INFORMATION, title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressLayout.setVisibility(View.GONE);
                messageDialog.close();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("bridgeModel", model);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }, 500);
            }
        });

        messageDialog.show();
    }

    /**
     * Looks up a public no-argument method named refresh on the GATT object and calls it; any
     * exception, including the method not existing, is ignored.
     */
    private void refreshGattCache(BluetoothGatt bluetoothGatt) {
        try {

            Method localMethod = bluetoothGatt.getClass()
                    .getMethod("refresh");
            if (localMethod != null) {
                localMethod.invoke(bluetoothGatt);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the station settings from the chosen item. The SSID is sent as bytes in the platform
     * default charset. The client first agrees a key with the device, so that the settings, the
     * password among them, go out encrypted; it runs the two requests in the order they are made.
     */
    private void configureBlufiDevice(BridgeWifiItem item) {

        // The password is passed as the item holds it. The SSID bytes are taken after the item's
        // SSID has been confirmed in the password dialog.
        BlufiConfigureParams params = new BlufiConfigureParams();
        params.setOpMode(1);
        params.setStaSSIDBytes(item.getSsid().getBytes());
        params.setStaPassword(item.getPassword());
        params.toString();

        try {
            // Runs on the GATT callback thread, so this one-second pause holds that thread before
            // the requests are made.
            Thread.sleep(1000);

            DLog.d("configure ssid = " + item.getSsid());

            blufiClient.negotiateSecurity();
            blufiClient.configure(params);
            // Posted only after both requests were made. If anything above throws, it is printed
            // and no timeout is scheduled.
            mainHandler.postDelayed(connectTimeoutTask, 60 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
