/*
 * Runs the last step of adding a door lock. It shows the lock details passed in the intent, takes
 * a door name and an optional map location, registers the door with the server, and then registers
 * the lock's electronic key over BLE. The next button runs validateInput and then
 * proceedRegistration, which chains server calls (lock by serial, optional door creation, door,
 * lock by id) before registerEKey opens the BLE session. The doorInfoLoaded and registerSucceeded
 * flags record how far that chain got, so a repeated tap resumes at the first unfinished stage. A
 * 15 s handler timeout falls back to a keyless BLE check, and success ends with permissions cached
 * and the door id returned to the caller.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.LocationConfirmDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.etc.CircularImageView;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/*
 * 도어 등록 완료 화면
 */

public class DoorRegisterFinishActivity extends StatusBarPermissionActivity {

    /**
     * Read from the intent; only its agreement mask is read here, and that mask is updated locally
     * once the server accepts a new one.
     */
    private UserModel               userModel;
    /**
     * Starts as the intent's copy and is replaced by each successful lock-info response, so later
     * steps read the server's BLE MAC, key and door id.
     */
    private DoorLockModel           doorLockModel;
    /**
     * Set by fetchDoorInfo; fetchDoorPermissions and returnToMain read its door id, so that call
     * must have succeeded first.
     */
    private DoorModel               doorModel;
    /**
     * Created in onCreate on the main thread, so both runnables posted to it run there; onDestroy
     * removes them.
     */
    private Handler                 handler;
    /**
     * Replaced by each BLE attempt; each callback compares the event's MAC with the MAC it
     * captured and ignores events for other locks.
     */
    private DoorLockBle             doorLockBle;
    /**
     * Reset to 0 before each BLE attempt and compared with 3: the first and second CONNECTION_FAIL
     * (counts 1 and 2) retry, and the third (count 3) reports failure, so one attempt makes at
     * most three connections.
     */
    private int                     connectRetryCount;
    /**
     * Set once a BLE attempt has a final outcome and before it disconnects, so the DISCONNECTED
     * event that follows is not reported as a failed check.
     */
    private boolean                 doorRegistered;

    private ImageButton             backButton;
    private CircularImageView       doorLockImage;
    private Button                  doorNameButton;
    private Button                  doorLocationButton;
    private Button                  nextButton;

    /**
     * True only after both the door and the lock were fetched by id; while false,
     * proceedRegistration reruns the whole server chain.
     */
    boolean                         doorInfoLoaded;
    /**
     * True once the lock accepted the key or was already in control mode; decides what the timeout
     * and a repeated tap do next.
     */
    boolean                         registerSucceeded;
    /**
     * Kept so agreementListener can read its checkbox and close it.
     */
    LocationConfirmDialog           agreementDialog;

    /**
     * Shared by all tap listeners, so an accepted tap on one button also blocks taps on the others
     * during the window.
     */
    private long                    lastClickTime               = 0;
    /**
     * Request code for the location picker, matched again in onActivityResult.
     */
    private final int               requestLocationCode         = 100;


    /**
     * Fires 15 s after registerEKey unless a final BLE outcome removes it. If the key is not yet
     * registered, a keyless check through connectDoorLock decides success or failure. If the key
     * is registered but door info is not loaded, the failure dialog shows. When both are done it
     * does nothing.
     */
    private Runnable                timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!registerSucceeded || !doorInfoLoaded) {
                if (!registerSucceeded) {
                    connectDoorLock();
                }
                else {
                    dismissLoading();
                    showRegisterFailure();
                }
            }
        }
    };

    /**
     * Posted by connectDoorLock as its overall limit; every final BLE state removes it first, so
     * this failure dialog appears only if none arrives within 15 s.
     */
    private Runnable                connectFailRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
            showRegisterFailure();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_register_finish);

        handler         = new Handler();
        userModel       = (UserModel) getIntent().getSerializableExtra("UserModel");
        doorLockModel   = (DoorLockModel) getIntent().getSerializableExtra("DoorLockModel");

        // Must follow the intent reads, because it reads doorLockModel.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnables keeps a timeout from showing dialogs or starting BLE
        // after the activity is gone.
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(connectFailRunnable);
        super.onDestroy();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        doorLockImage = (CircularImageView) findViewById(R.id.door_register_finish_doorlock_image);
        // The download runs off the main thread; the image appears when it finishes, or stays
        // empty if it fails.
        loadDoorLockImage(doorLockModel.getPicUrl());

        // 모델명
        TextView modelView = (TextView) findViewById(R.id.door_register_finish_model_view);
        modelView.setText(doorLockModel.getModel());

        // 제조사명
        EditText manufacturerText = (EditText) findViewById(R.id.door_register_finish_manufacturer_text);
        manufacturerText.setText(doorLockModel.getVendor());

        // 시리얼 번호
        EditText serialText = (EditText) findViewById(R.id.door_register_finish_serial_text);
        serialText.setText(doorLockModel.getSerialNum());

        doorNameButton = (Button) findViewById(R.id.door_register_finish_door_name_btn);
        doorNameButton.setOnClickListener(menuClickListener);
        doorLocationButton = (Button) findViewById(R.id.door_register_finish_door_location_btn);
        doorLocationButton.setOnClickListener(menuClickListener);
        nextButton = (Button) findViewById(R.id.door_register_finish_next_button);
        nextButton.setOnClickListener(menuClickListener);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Debounce: after an accepted tap at 4400 ms, a tap at 5000 ms (600 ms later) is
            // dropped without moving lastClickTime, so the window always counts from the last
            // accepted tap.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.door_register_finish_door_name_btn) {
                showSimpleButtonDialog(view);
            }

            // Until every agreement is accepted, the agreement dialog opens instead of the picker.
            // When checkLocationPermission returns false nothing opens here;
            // onRequestPermissionsResult opens the picker if a permission request is then granted.
            if (view.getId() == R.id.door_register_finish_door_location_btn) {

                if (!isAgreementAccepted()) {
                    showAgreementDialog();
                }
                else {

                    if(checkLocationPermission())
                    {
                        openLocationPicker();
                    }
                }

            }

            // Registration starts only when validateInput passes; a failed check has already shown
            // its own dialog.
            if (view.getId() == R.id.door_register_finish_next_button) {
                if(validateInput())
                {
                    proceedRegistration();
                }
            }
        }
    };

    private void loadDoorLockImage(String url) {
        new ImageDownloadTask().execute(new String[]{url});
    }


    /**
     * 도어락 이미지 다운로드
     */
    private class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Returns null when connecting or reading throws an IOException, or when BitmapFactory
         * cannot decode the data; either way the view then gets null.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bm = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bm = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            doorLockImage.setImageBitmap(result);
        }

    }


    /**
     * Checks the lock's mode over BLE without sending a key; the timeout uses it after a key
     * attempt went unanswered. Control mode means the key is in place and counts as success;
     * registration mode means it is still missing and counts as failure.
     */
    private void connectDoorLock(){

        // An empty MAC or key fails at once, with no BLE attempt and no time limit posted.
        if (doorLockModel.getBleMac().equals("") || doorLockModel.getEKey().equals("")) {
            showRegisterFailure();
        }
        else {
            // Posts the failure dialog 15 s (15000 ms) after the check starts. The check's answer
            // and onDestroy remove it.
            handler.postDelayed(connectFailRunnable, 15 * 1000);

            final String bleMac = doorLockModel.getBleMac();
            doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
                @Override
                public void onReceiveDoorState(String mac, DoorStateData doorStateData) {

                }

                @Override
                public void onConnectionStateChange(String mac, EConnectionState state) {
                    if (!bleMac.equals(mac)) {
                        return;
                    }

                    switch (state) {
                        case CONNECTING:
                            break;

                        // A drop before any outcome counts as a failed check; after an outcome, it
                        // is only the result of the disconnect call below and is ignored.
                        case DISCONNECTED:
                            dismissLoading();
                            if (!doorRegistered) {
                                handler.removeCallbacks(connectFailRunnable);
                                showCheckFailure(null);
                            }
                            break;

                        case CONNECTED:
                            break;

                        case REGISTRATION_MODE:
                            // Set before disconnect so the DISCONNECTED that follows is ignored.
                            doorRegistered = true;
                            handler.removeCallbacks(connectFailRunnable);
                            doorLockBle.disconnect(bleMac);
                            showRegisterFailure();
                            break;

                        case CONTROL_MODE:
                            doorRegistered = true;
                            handler.removeCallbacks(connectFailRunnable);
                            doorLockBle.disconnect(bleMac);
                            showRegisterSuccess();
                            break;

                        case CONNECTION_FAIL:
                            // Retries use the same keyless setting-mode connect; the count limit
                            // is described on the field.
                            connectRetryCount++;
                            if (connectRetryCount < 3) {
                                doorLockBle.connectSettingMode(bleMac, null);
                            }
                            else {
                                dismissLoading();
                                handler.removeCallbacks(connectFailRunnable);
                                showCheckFailure(null);
                            }
                            break;

                        // Any state not listed ends the check as a failure.
                        default:
                            dismissLoading();
                            handler.removeCallbacks(connectFailRunnable);
                            showCheckFailure(null);
                            break;
                    }
                }

                @Override
                public void onCommandResult(String mac, CommandResult commandResult) {
                }
            });

            // Reset before connecting so the first events see a fresh count and flag.
            connectRetryCount   = 0;
            doorRegistered      = false;

            doorLockBle.connectSettingMode(bleMac, null);
        }
    }

    /**
     * Sends the stored key to the lock over BLE, and the lock's mode picks the path. In
     * registration mode the key is sent and the EKEY_REGISTER answer decides. In control mode the
     * key is taken as already registered. Both success paths go on to fetchDoorPermissions, and
     * registerSucceeded keeps a later tap from repeating this step.
     */
    private void registerEKey() {

        if (doorLockModel.getBleMac().equals("") || doorLockModel.getEKey().equals("")) {
            showRegisterFailure();
        }
        else {
            showLoading();
            // Removing first keeps at most one timeout pending when this runs again after a
            // failure.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 15 * 1000);
            final String bleMac = doorLockModel.getBleMac();
            // Converted once, before the callback captures it, so every retry sends the same
            // bytes.
            final byte[] eKey = Utils.hexToByteArray(doorLockModel.getEKey());
            doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
                @Override
                public void onReceiveDoorState(String mac, DoorStateData doorStateData) {

                }

                @Override
                public void onConnectionStateChange(String mac, EConnectionState state) {

                    if (!bleMac.equals(mac)) {
                        return;
                    }

                    switch (state) {
                        case CONNECTING:
                            break;

                        // Covers a drop before the key command answered; registerSucceeded is
                        // cleared so the next tap retries the BLE step.
                        case DISCONNECTED:
                            dismissLoading();
                            if (!doorRegistered) {
                                registerSucceeded = false;
                                handler.removeCallbacks(timeoutRunnable);
                                showCheckFailure(null);
                            }
                            break;

                        case CONNECTED:
                            break;

                        // The lock is waiting for a key, so it is sent now; the answer arrives in
                        // onCommandResult.
                        case REGISTRATION_MODE:
                            doorLockBle.register(bleMac, eKey);
                            break;

                        // The lock already accepts control, so the key is treated as registered
                        // without being sent again.
                        case CONTROL_MODE:
                            handler.removeCallbacks(timeoutRunnable);
                            registerSucceeded = true;
                            doorRegistered = true;
                            // Started before disconnect; the loading indicator stays up until the
                            // permissions answer dismisses it.
                            fetchDoorPermissions();
                            doorLockBle.disconnect(bleMac);
                            break;

                        case CONNECTION_FAIL:
                            connectRetryCount++;
                            if (connectRetryCount < 3) {
                                doorLockBle.connectSettingMode(bleMac, eKey);
                            }
                            else {
                                dismissLoading();
                                registerSucceeded = false;
                                handler.removeCallbacks(timeoutRunnable);
                                showCheckFailure(null);
                            }
                            break;

                        default:
                            dismissLoading();
                            registerSucceeded = false;
                            handler.removeCallbacks(timeoutRunnable);
                            showCheckFailure(null);
                            break;
                    }
                }

                @Override
                public void onCommandResult(String mac, CommandResult commandResult) {

                    EDoorCommand command    = commandResult.getDoorCommand();

                    // Only the key-registration command is handled; results of other commands are
                    // ignored.
                    if (command == EDoorCommand.EKEY_REGISTER) {
                        dismissLoading();
                        // Set before disconnect so the DISCONNECTED that follows is not reported
                        // as a failed check.
                        doorRegistered = true;
                        doorLockBle.disconnect(bleMac);

                        ECommandResult result   = (ECommandResult) commandResult.getResult();

                        switch (result) {
                            case SUCCESS:
                                handler.removeCallbacks(timeoutRunnable);
                                registerSucceeded = true;
                                fetchDoorPermissions();
                                break;

                            // The lock turned the key down. registerSucceeded stays false, so
                            // a later tap starts again from the BLE step.
                            default:
                                registerSucceeded = false;
                                handler.removeCallbacks(timeoutRunnable);
                                showRegisterFailure();
                                break;
                        }
                    }

                }
            });

            connectRetryCount = 0;
            doorRegistered = false;
            doorLockBle.connectSettingMode(bleMac, eKey);
        }

    }

    /**
     * Creates the door on the server for this lock and continues with fetchDoorInfo using the
     * returned door id. Coordinates come from the Location stored in the location button's tag.
     * Without one, as after declining the location prompt, both are sent as "0".
     */
    private void registerDoorOnServer() {
        showLoading();

        Location locationTag = (Location) doorLocationButton.getTag();

        String latitude = "0";
        String longitude = "0";

        if (locationTag != null) {
            latitude = String.valueOf(locationTag.getLatitude());
            longitude = String.valueOf(locationTag.getLongitude());
        }

        long doorLockId = doorLockModel.getDoorLockId();
        // The door name is the text currently shown on the button.
        String doorName = doorNameButton.getText().toString();

        // 서버 호출
        RegisterDoorData data = new RegisterDoorData();

        data.setDoorLockId(doorLockId);
        data.setLocLat(latitude);
        data.setLocLong(longitude);
        data.setName(doorName);

        ApiServer20 ks20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        ks20.registerDoor(data,new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String message) {
                        doorInfoLoaded = false;
                        showRegisterFailure();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        RegisterDoor.Response response = (RegisterDoor.Response) object;

                        if (response.getResultType() == ResultType.SUCCESS) {
                            long doorId = response.getData();
                            fetchDoorInfo(doorId);
                        }
                        else {
                            showRegisterFailure();
                        }
                    }
                }

        );
    }

    /**
     * First server step: looks the lock up by serial number, with the id passed as null. A null or
     * empty key sends it through registerDoorOnServer, which creates the door first; otherwise the
     * lock's existing door id is used directly. Both paths meet in fetchDoorInfo.
     */
    private void fetchDoorLockInfo() {

        showLoading();

        ApiServer20 ks20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        ks20.requestDoorLockInfo(null, doorLockModel.getSerialNum(), new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String message) {
                        showRegisterFailure();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        RequestDoorLockInfo.Response response = (RequestDoorLockInfo.Response) object;

                        if (response.getResultType() == ResultType.SUCCESS) {
                            // Replaces the intent's copy, so the key checked next comes from the
                            // server.
                            doorLockModel = response.getData();

                            if(doorLockModel.getEKey() == null || doorLockModel.getEKey().equals(""))
                            {
                                registerDoorOnServer();
                            }
                            else
                            {
                                fetchDoorInfo(doorLockModel.getInstDoorId());
                            }
                        }
                        else {
                            showRegisterFailure();
                        }
                    }
                }

        );
    }

    /**
     * Loads the door and passes its lock id on to fetchDoorLockInfoById; a failure clears
     * doorInfoLoaded so the next tap starts the server chain again.
     */
    private void fetchDoorInfo(long doorId) {

        ApiServer20 ks20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        ks20.requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String message) {
                        doorInfoLoaded = false;
                        showRegisterFailure();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        RequestDoorInfo.Response response = (RequestDoorInfo.Response) object;

                        if (response.getResultType() == ResultType.SUCCESS) {
                            doorModel = response.getData();
                            fetchDoorLockInfoById(doorModel.getDoorLockId());
                        }
                        else {
                            doorInfoLoaded = false;
                            showRegisterFailure();
                        }
                    }
                }

        );
    }

    /**
     * Last server step: reloads the lock by id, with the serial passed as null. Only after it
     * succeeds is doorInfoLoaded set and the BLE key registration started.
     */
    private void fetchDoorLockInfoById(long doorLockId) {

        ApiServer20 ks20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        ks20.requestDoorLockInfo(doorLockId, null, new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String message) {
                        doorInfoLoaded = false;
                        showRegisterFailure();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        RequestDoorLockInfo.Response response = (RequestDoorLockInfo.Response) object;

                        if (response.getResultType() == ResultType.SUCCESS) {
                            // registerEKey reads the MAC and key from this response.
                            doorLockModel = response.getData();
                            doorInfoLoaded = true;
                            startRegistration();
                        }
                        else {
                            doorInfoLoaded = false;
                            showRegisterFailure();
                        }
                    }
                }

        );
    }

    /**
     * Fetches the permission list after the key was accepted and caches it. Success is shown only
     * when the server answers SUCCESS; any other answer or a failure just dismisses loading.
     */
    private void fetchDoorPermissions() {

        ApiServer20 ks20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        ks20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String message) {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) object;

                        if (response.getResultType() == ResultType.SUCCESS) {
                            List<PermissionRelatedDataModel> models = response.getData();
                            // doorModel was set by fetchDoorInfo, which completes before
                            // registerEKey can start.
                            saveDoorPermissions(models, doorModel.getDoorId());
                            showRegisterSuccess();
                        }
                        dismissLoading();
                    }
                }
                );
    }

    /**
     * With an empty cache the whole list is saved. Otherwise only this door's entry is replaced:
     * with entries for doors 7 and 9 and doorId 9, only the door 9 entry is written, and if
     * nothing matches nothing is written.
     */
    private void saveDoorPermissions(List<PermissionRelatedDataModel> models, long doorId) {

        if (!DoorCache.isPermissionsEmpty()) {
            PermissionRelatedDataModel foundItem = null;

            for (PermissionRelatedDataModel item : models) {
                if (doorId == item.getDoorId()) {
                    foundItem = item;
                    break;
                }
            }

            if (foundItem != null) {
                DoorCache.replacePermission(getApplicationContext(), foundItem);
            }
        }
        else {
            DoorCache.savePermissions(getApplicationContext(), models);
        }

    }

    /**
     * Checks the name, then the location; each failing check shows a dialog and returns false. A
     * location is asked for only after agreements are accepted, and that prompt lets the user pick
     * one or go on without it.
     */
    private boolean validateInput(){
        if(doorNameButton.getText().equals(""))
        {
            showWarning(getString(R.string.door_register_finish_door_name_hint),null);
            return false;
        }

        if(isAgreementAccepted() && doorLocationButton.getTag() == null )
        {
            showLocationConfirm(getString(R.string.door_register_location_confirm_msg), locationConfirmListener, locationCancelListener);
            return false;
        }

        return true;
    }

    /**
     * Resumes at the first unfinished stage: the server chain while info is not loaded, or only
     * the BLE key step while registration is missing. When both are done, nothing happens.
     */
    private void proceedRegistration(){

        if (!doorInfoLoaded) {
            fetchDoorLockInfo();
        }
        else if (!registerSucceeded) {
            startRegistration();
        }

    }

    private void startRegistration(){
        registerEKey();
    }

    private void removeDoor() {
        showLoading();

        long doorId = doorModel.getDoorId();
        ApiServer20 ks20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());

        ks20.removeDoorData(doorId, new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String message) {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        RemoveDoor.Response response = (RemoveDoor.Response) object;
                        if (response.getResultType() == ResultType.SUCCESS){
                            doorInfoLoaded = false;
                        }
                        dismissLoading();
                    }
                }
        );
    }

    private void showRegisterSuccess() {
        showSuccessMessage(getString(R.string.door_register_success_msg), successListener);
    }

    private void showRegisterFailure() {
        showWarning(getString(R.string.door_register_fail_msg), failListener);
    }

    /**
     * Hands the registered door id back to the caller as an OK result and closes this screen.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("doorId", doorModel.getDoorId());
        setResult(RESULT_OK, intent);
        finish();
    }



    // Location Related
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the location picker. Missing extras default to -1.0, the same value
        // openLocationPicker sends to mean no location.
        if (requestCode == requestLocationCode && resultCode == RESULT_OK && data != null) {
            double selectedLat = data.getDoubleExtra("selectedLatitude", -1.0);
            double selectedLng = data.getDoubleExtra("selectedLongitude", -1.0);

            // 결과가 있을 때만 실행
            if (selectedLat != -1.0 && selectedLng != -1.0) {
                Location selectedLocation = new Location("MyLocation");
                selectedLocation.setLatitude(selectedLat);
                selectedLocation.setLongitude(selectedLng);
                // The tag is where the chosen coordinates are kept; validateInput,
                // registerDoorOnServer and openLocationPicker all read it.
                doorLocationButton.setTag(selectedLocation);
                doorLocationButton.setText(EvsaToUtils.reverseGeocode(this,selectedLocation.getLatitude(), selectedLocation.getLongitude()));
            }
            else{
                // Clearing the tag makes validateInput prompt again and makes registerDoorOnServer
                // send "0" coordinates.
                doorLocationButton.setTag(null);
                doorLocationButton.setText("");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == requestCodeLocation) {
            // Only the first result is checked; a denial leaves the picker closed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openLocationPicker();
            }
        }
    }

    /**
     * Opens the map screen with the current coordinates, or -1.0 for both when none is set, and
     * waits for its result under requestLocationCode.
     */
    private void openLocationPicker() {
        Intent intent = new Intent(this, DoorLocationRegisterActivity.class);

        // 기존에 설정된 Location 값이 있다면 전달
        if (doorLocationButton.getTag() != null) {
            Location existingLocation = (Location) doorLocationButton.getTag();
            intent.putExtra("latitude", existingLocation.getLatitude());
            intent.putExtra("longitude", existingLocation.getLongitude());
        } else {
            intent.putExtra("latitude", -1.0);
            intent.putExtra("longitude", -1.0);
        }

        startActivityForResult(intent, requestLocationCode); // Activity 실행
    }

    // Dialog Related
    private boolean isAgreementAccepted()
    {
        // Starts at 0x07, so a missing userModel counts as accepted; a mask of 0x05 (binary 101)
        // leaves one bit clear and is not accepted.
        int agreementMask = 0x07;

        // 모든 Agreement가 동의되었는지 확인
        if (userModel != null) {
            agreementMask = userModel.getAgreementMask();
        }

        // 0x07 (111 in binary) means all agreements are accepted. Else, need to agree.
        return (agreementMask == 0x07);
    }

    /**
     * Sets every agreement bit on the server, and in userModel only after the server answers
     * SUCCESS, then opens the picker if location permission is held.
     */
    private void updateAgreementMask() {
        showLoading();

        UpdateMyUserInfoData data = new UpdateMyUserInfoData();
        data.setAgreementMask(0x07); // 모든 약관 동의

        ApiServer20 ks20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        ks20.updateMyUserInfo(data, new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String message) {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        UpdateMyUserInfo.Response response = (UpdateMyUserInfo.Response) object;

                        if (response.getResultType() == ResultType.SUCCESS){
                            userModel.setAgreementMask(0x07);

                            if(checkLocationPermission())
                            {
                                openLocationPicker();
                            }
                        }
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * Confirm button of the agreement dialog. The mask is updated only when the location box is
     * ticked, but the dialog closes either way, so the next location tap shows it again.
     */
    View.OnClickListener agreementListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if(agreementDialog.isLocationChecked()) {
                updateAgreementMask();
            }

            agreementDialog.closeDialog();
        }
    };

    private void showAgreementDialog() {

        agreementDialog = new LocationConfirmDialog(this, agreementListener);
        agreementDialog.show();
    }

    /**
     * Confirm on the missing-location prompt goes to the picker instead of registering; its
     * debounce window is 500 ms, not 1000 ms.
     */
    View.OnClickListener locationConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 500){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeAgreementDialog();

            if(checkLocationPermission())
            {
                openLocationPicker();
            }
        }
    };

    protected void showLocationConfirm(String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {

        // Posting with zero delay to the main looper runs the dialog on the main thread, after the
        // current message, whichever thread calls this.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(message, MessageType.INFORMATION, confirmListener, cancelListener);
            }
        }, 0);
    }

    /**
     * Cancel on the missing-location prompt continues registration without a location, so the
     * server receives "0" coordinates.
     */
    View.OnClickListener locationCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            closeAgreementDialog();
            proceedRegistration();
        }
    };

    protected void closeAgreementDialog(){
        initApp();
    }

    /**
     * Button of the success dialog; ends the screen through returnToMain with the door id.
     */
    View.OnClickListener successListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hideDialog();
            returnToMain();
        }
    };

    protected void showSuccessMessage(String message, View.OnClickListener listener) {

        Handler mHandler = new Handler(Looper.getMainLooper());
        // Posted to the main looper for the same reason as in showLocationConfirm.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(message, MessageType.INFORMATION, listener);
            }
        }, 0);
    }

    protected void hideDialog(){
        clearSessionAndExit();
    }

    /**
     * Button of the failure dialog; the flags keep their values, so the next tap resumes through
     * proceedRegistration.
     */
    View.OnClickListener failListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            closeAgreementDialog();
        }
    };

    /**
     * Shown when a BLE check ends with no outcome; the listener may be null, as every call here
     * passes.
     */
    protected void showCheckFailure(View.OnClickListener listener) {

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String doorcheckfailmsg = getString(R.string.door_register_check_fail_msg02);
                showAlertDialog(doorcheckfailmsg, MessageType.WARRING, listener);
            }
        }, 0);
    }

    protected void showCheckFailureAlt(View.OnClickListener listener) {

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String doorcheckfailmsg = getString(R.string.door_register_check_fail_msg01);
                showAlertDialog(doorcheckfailmsg, MessageType.WARRING, listener);
            }
        }, 0);
    }

    protected void showWarning(String message, View.OnClickListener listener) {

        Handler mHandler = new Handler(Looper.getMainLooper());
        // Used both for validation messages and for the general registration failure.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(message, MessageType.WARRING, listener);
            }
        }, 0);

    }

    protected void hideProgress(){
        clearSession();
    }

}
