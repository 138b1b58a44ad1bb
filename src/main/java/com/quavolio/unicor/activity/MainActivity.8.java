/*
 * Tracks the selected door of a Bluetooth door lock and drives it from the app. Lock callbacks for
 * connection state, door state and command results are first filtered by the selected door's MAC
 * address. They are then folded into the shared doorUiState, and the refresh runs on the main
 * thread. A user action goes through performDoorAction, which picks connect, lock, unlock or
 * disconnect from that same state. A server request starts a bridge close countdown using a
 * Handler and the bridgeCmdUid field. Door background images are uploaded, rotated from EXIF data,
 * downloaded, cached under their URL file name and cropped into a header strip.
 */
package com.quavolio.unicor.activity;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dooraction.SmartEvsaToAction;
import com.quavolio.unicor.service.push.data.BridgeControlResultType;
import com.quavolio.unicor.service.sendlog.SendActionLog;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BackPressCloseHandler;
import com.quavolio.unicor.util.BitmapUtil;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.DoorFunction;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorCloseByBridge;
import com.evsato.sdk.server20.image.ImageUploadResponse;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseServiceNotBindActivity {
    // Controller for BLE actions such as unlock or lock.
    private DoorLockBle doorLockBle = null;

    protected ImageView doorListIconImage;
    protected ImageView backgroundImageView;
    protected ImageView doorImageView;

    /** Door UI State */
    protected DoorUiState doorUiState = DoorUiState.NOT_FOUND;
    /**
     * Counts consecutive CONNECTION_FAIL events for the selected door. performDoorAction resets it
     * to 0 before each user-started connect.
     */
    private int bleConnectState;

    // Bridge button handling.
    protected ImageButton bridgeModeButton1;
    protected ImageButton bridgeModeButton2;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper. It only
     * carries bridgeCountdownRunnable.
     */
    private Handler handler = new Handler();
    /**
     * With these two values the countdown first fires 6000 ms after a successful close request,
     * and 20000 - 6000 = 14000 ms are left in bridgeCountdownTime.
     */
    private int bridgeTimeoutMs = 20000;
    private int closeDelayMs = 6000;

    /**
     * Holds the command id returned by the bridge close request, or -1 after a failed or rejected
     * request.
     */
    private long bridgeCmdUid;
    private int bridgeCountdownTime;

    private List<PermissionRelatedDataModel> permissionList;
    /**
     * Top slice of backgroundBitmap produced by showBackground and shown in doorImageView.
     */
    private Bitmap headerBitmap;
    private Bitmap backgroundBitmap;

    /**
     * Passed to runOnUiThread right after each lock, unlock or disconnect command in
     * performDoorAction.
     */
    Runnable bleDisconnectRunnable;

    protected BackPressCloseHandler backPressCloseHandler;

    private Runnable bridgeCountdownRunnable;
    private List<String> adminAccounts;

    /**
     * Events for any MAC other than the selected door's are dropped, so a second nearby lock
     * cannot change this screen. The key is decoded from hex before the MAC check and is reused
     * for both registration and reconnect.
     */
    private void handleConnectionState(String macAddress, EConnectionState eConnectionState) {
        PermissionRelatedDataModel model = getSelectedDoor();
        if (model == null) {
            return;
        }
        String nowMacAddress = model.getBleMac();
        byte[] eKey = Utils.hexToByteArray(model.getEKey());
        if (!nowMacAddress.equals(macAddress)) {
            return;
        }
        DLog.v("eConnectionState = " + eConnectionState);
        switch (eConnectionState) {
            case CONNECTED:
                DLog.v("CONNECTED");
                break;
            case REGISTRATION_MODE:
                // A null or empty key skips registration, but the UI is still updated below.
                if (eKey != null && eKey.length > 0) {
                    doorLockBle.register(nowMacAddress, eKey);
                }
                break;
            case CONTROL_MODE:
                if (DoorFunction.isUseOtp(model.getDoorLockModel()))
                    handleOtpMode();
                break;
            case CONNECTION_FAIL:
                bleConnectState++;
                DLog.e("CONNECTION_FAIL mConnectRetryCnt = " + bleConnectState);
                // Trace: the first failure sets the count to 1 and retries, the second sets it to
                // 2 and retries, and the third sets it to 3 and stops. That gives the first
                // attempt plus two retries.
                if (bleConnectState < 3) {
                    // Retry the connection while fewer than three failures have occurred.
                    doorLockBle.connect(nowMacAddress, eKey);
                    // Returning here skips the UI update, so the screen keeps its previous state
                    // while a retry is in flight.
                    return;
                }
                break;
            default:
                break;
        }
        // REGISTRATION_MODE has no case in updateUiForConnection, so doorUiState keeps its value
        // but the screen is still refreshed.
        updateUiForConnection(eConnectionState);
    }


    /**
     * After the MAC filter, the same state is handed to updateDoorState and then to
     * updateDoorState2, in that order.
     */
    private void handleDoorStateUpdate(String macAddress1, DoorStateData data1) {

        PermissionRelatedDataModel model = getSelectedDoor();
        if (model == null) {
            return;
        }
        String nowMacAddress = model.getBleMac();
        if (!nowMacAddress.equals(macAddress1)) {
            return;
        }

        updateDoorState(data1);
        updateDoorState2(data1);
    }

    /**
     * Lock results go to the activity log path, and unlock results go to onDoorActionResult. Every
     * other command is ignored after the MAC filter.
     */
    private void handleCommandResult(String macAddress, CommandResult result){
        PermissionRelatedDataModel model = getSelectedDoor();
        if(model==null){
            return;
        }
        String doorMac = model.getBleMac();
        if(!doorMac.equals(macAddress))
            return;

        EDoorCommand command = result.getDoorCommand();
        ECommandResult action = (ECommandResult)result.getResult();
        switch(command){
            case DOOR_LOCK:
                saveDoorActionLog(model, action, (DoorActionData)result.getData());
                break;
            case DOOR_UNLOCK:
                onDoorActionResult(model, action, (DoorActionData)result.getData());
                break;
            default:
                break;
        }
    }

    /**
     * CONTROL_MODE, CONNECTING and CONNECTED all show as CONNECTING. DISCONNECTED and
     * CONNECTION_FAIL show as NOT_CONNECTED. Any other state leaves doorUiState unchanged.
     */
    private void updateUiForConnection(EConnectionState eConnectionState) {

        switch (eConnectionState) {
            case CONTROL_MODE:
                doorUiState = DoorUiState.CONNECTING;
                break;
            case CONNECTING:
                doorUiState = DoorUiState.CONNECTING;
                break;
            case CONNECTED:
                doorUiState = DoorUiState.CONNECTING;
                break;
            case DISCONNECTED:
                doorUiState = DoorUiState.NOT_CONNECTED;
                break;
            case CONNECTION_FAIL:
                doorUiState = DoorUiState.NOT_CONNECTED;
                break;
            default:
                break;
        }
        // runOnUiThread runs the refresh at once when already on the main thread and otherwise
        // posts it there, so lock callbacks can call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDoorState();
            }
        });
    }


    /**
     * Only two outcomes are possible: a locked report gives LOCKED and anything else gives OPENED.
     */
    private void updateUiForDoorState(DoorStateData doorStateData){
        if (doorStateData.isLocked()) {
            doorUiState = DoorUiState.LOCKED;
        } else {
            doorUiState = DoorUiState.OPENED;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDoorState();
            }

        });
    }

    /**
     * Uses the same locked or opened mapping as updateUiForDoorState, but hands the bridge result
     * type and auth code to handleDoorState on the main thread instead of a plain refresh.
     */
    private void updateUiForBridgeResult(DoorStateData doorStateData, BridgeControlResultType resultType, long authCode){
        if (doorStateData.isLocked()) {
            doorUiState = DoorUiState.LOCKED;
        } else {
            doorUiState = DoorUiState.OPENED;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                handleDoorState(resultType, authCode);
            }

        });
    }


    /**
     * The UI is updated for every lock result. Only SUCCESS and JAMMED produce a log entry.
     */
    private void saveDoorActionLog(PermissionRelatedDataModel model, ECommandResult result, DoorActionData data){

        updateUiForDoorState(data.getDoorStateData());
        updateDoorState2(data.getDoorStateData());

        if (result == ECommandResult.SUCCESS || result == ECommandResult.JAMMED) {
            long userId = model.getUserId();
            String userName = model.getUserName();
            // Locale.US keeps the digits ASCII on any device language; for example, an action time
            // of 12345 gives "/Date(12345)/".
            String sWhenTo = String.format(Locale.US, "/Date(%d)/", data.getActionTime());
            // SUCCESS is logged as LOCKED, while JAMMED is logged as LOCKED_JAMMED.
            int action_type = result == ECommandResult.SUCCESS ? ActionType.LOCKED : ActionType.LOCKED_JAMMED;
            long doorId = model.getDoorId();
            String doorName = model.getDoorName();
            String mtMac = model.getBleMacSrc();
            String langCode = AppUtils.getLanguageCode(getApplicationContext());
            SendActionLog sendActionLog = SendActionLog.getInstance(this, userId);

            // A failed parameter check only records a debug message. The log entry is still saved
            // on the next line.
            boolean check_rules = sendActionLog.parameterCheck(action_type, mtMac);
            if(!check_rules){
                SmartEvsaToAction.putDebugMessage(this, userId,"MainActivity parameterCheck lock "+" action:"+action_type+" mtMac:"+mtMac);
            }
            sendActionLog.saveActivityLogDB(userId, userName, sWhenTo, action_type,
                    doorId, doorName, mtMac, langCode);
        }
    }

    // Connect, lock, unlock or disconnect depending on the current UI state.
    private void performDoorAction(DoorLockBle ble, PermissionRelatedDataModel model) {
        // Nothing happens when either argument is null. LOCKED, OPENED, DISCONNECTING,
        // NOT_CONNECTED, CONNECTING and NOT_FOUND have cases here. A tap in LOCKING, OPENING,
        // NOT_AVAILABLE, PAUSING or LOCKED_WAIT falls through the switch and does nothing.
        if (ble != null && model != null) {

            String macAddress = model.getBleMac();
            String targetMac = macAddress;
            byte[] eKey = Utils.hexToByteArray(model.getEKey());

            switch (doorUiState) {
                case LOCKED:
                    ble.unlock(model.getBleMac(), 0);
                    doorUiState = DoorUiState.OPENING;
                    runOnUiThread(bleDisconnectRunnable);
                    break;
                case OPENED:
                    ble.lock(model.getBleMac());
                    doorUiState = DoorUiState.LOCKING;
                    runOnUiThread(bleDisconnectRunnable);
                    break;
                case DISCONNECTING:
                    // The state is set to NOT_CONNECTED before the disconnect call, so a later
                    // connection event starts from a disconnected screen.
                    doorUiState = DoorUiState.NOT_CONNECTED;
                    runOnUiThread(bleDisconnectRunnable);
                    ble.disconnect(model.getBleMac());
                    break;
                case NOT_CONNECTED:
                case CONNECTING:
                case NOT_FOUND:
                    // Resetting the counter gives each user-started connect the full retry
                    // allowance of handleConnectionState.
                    bleConnectState = 0;
                    // Connects through the doorLockBle field rather than the ble argument.
                    doorLockBle.connect(targetMac, eKey);
                    break;
            }
        } else {
            return;
        }

    }

    /**
     * Overwrites the selected door's model in place with the temporary key's door, key and period
     * values. The user id, name and type then identify the temporary key instead of the account.
     * It is a no-op when no door is selected.
     */
    private void applyTmpDoorKey(TmpDoorKeyModel tmpDoorKeyModel){
        PermissionRelatedDataModel model = getSelectedDoor();
        if(model==null){
            return;
        }

        model.setDoorId(tmpDoorKeyModel.getDoorId());
        model.setBleMac(tmpDoorKeyModel.geteBleMac());
        model.setEKey(tmpDoorKeyModel.geteKey());
        model.setModuleDesc(tmpDoorKeyModel.getModuleDesc());
        model.setDoorName(tmpDoorKeyModel.getDoorName());

        model.setUserId(tmpDoorKeyModel.getTmpDoorKeyId());
        model.setUserName(tmpDoorKeyModel.getTmpDoorKeyName());
        model.setUserType(UserType.getValue(UserType.TEMP_USER));
        model.setAccessWeek("1111111");
        model.setPeriodFr(Long.valueOf(tmpDoorKeyModel.getPeriodFr()));
        model.setPeriodTo(Long.valueOf(tmpDoorKeyModel.getPeriodTo()));
        model.setTempUserAuthCode(tmpDoorKeyModel.getAuthCode());
    }


    // 로컬이미지 정방향 조정
    protected byte[] loadRotatedImageBytes(Uri selectedImage) {

        // Returns null when the Uri has no file path or its EXIF data cannot be read. Otherwise it
        // loads the image with factor 4 and rotates it by the EXIF angle, for example 90 degrees
        // for ORIENTATION_ROTATE_90. The result is encoded to bytes.
        String srcPath = getPathFromUri(selectedImage);
        if (srcPath == null) return null;

        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(srcPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exifInterface == null) {
            return null;
        }

        int orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int rotateDegrees = exifOrientationToDegrees(orientation);

        Bitmap rotatedBmp;
        rotatedBmp = AppUtils.getResizeFileImage(srcPath, 4);
        rotatedBmp = BitmapUtil.rotateImage(rotatedBmp, rotateDegrees);
        byte[] rotatedBmpArray = BitmapUtil.bitmapToByteArray(rotatedBmp);
        return rotatedBmpArray;
    }

    /**
     * Copies in 4 KiB chunks until read returns -1. The output is closed by try-with-resources and
     * the input in finally, even when copying fails. Errors are only printed, so the caller cannot
     * tell a partial copy from a complete one.
     */
    void copyStreamToFile(InputStream inputStream, File outputFile) {
        try (OutputStream outputStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4 * 1024];
            int read;

            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the three pure rotation tags map to an angle. NORMAL, the mirrored and transposed tags,
     * and unknown values all give 0.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }


    /**
     * A progress indicator is shown until either callback finishes. On success the selected door's
     * background URL is updated. An empty URL restores the default background, and any other URL
     * is shown and cached under its file name.
     */
    private void uploadDoorImage(long doorId, long eUserId, byte[] imageBytes){
        showProgress();
        ApiServer20 server = ApiServer20.getInstance(MainActivity.this, KAppInfo.getAppType());
        server.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        server.updateDoorImage(doorId, eUserId, imageBytes, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errMessage) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object data) {
                ImageUploadResponse response = (ImageUploadResponse)data;
                if(response.getResultType() == ResultType.SUCCESS){
                    String downloadUrl = response.getData();

                    PermissionRelatedDataModel model = getSelectedDoor();
                    if(model != null){
                        model.setDoorBgUrl(downloadUrl);
                    }

                    if( downloadUrl.equals("")){
                        // The cached file and stored URL are removed first, so the default
                        // drawable is not later replaced by a stale cached image.
                        clearDoorBackground(doorId, eUserId);
                        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
                        showBackground(defaultBitmap);
                        refreshDoorList(permissionList);
                    } else {
                        // Prefer the freshly sent bytes to avoid re-downloading.
                        if (imageBytes != null) {
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            saveImageIfMissing(downloadUrl , bitmap);
                            showBackground(bitmap);
                            refreshDoorList(permissionList);
                        } else {
                            // When no local copy loads, the image is fetched asynchronously with a
                            // null target, which ends in showBackground.
                            Bitmap bitmap = loadFileImage(downloadUrl);
                            if(bitmap == null){
                                loadImageFromUrl(downloadUrl, null);
                            } else {
                                showBackground(bitmap);
                            }
                            refreshDoorList(permissionList);
                        }
                    }
                    showHomeTitleMessage();
                }
                // Runs for any result type, including a non-success response, so the progress
                // indicator is always dismissed.
                hideProgress();
            }
        });
    }

    /**
     * The stored URL and path are blanked only when the file delete reports success. A failed
     * delete leaves both entries in place.
     */
    private void clearDoorBackground(long doorId, long eUserId){
        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        boolean result = AppUtils.deleteFileImage(this, appInfo.getDoorBackFilePath(doorId, eUserId));
        if(result){
            appInfo.setDoorBackUrl(doorId, eUserId, "");
            appInfo.setDoorBackFilePath(doorId, eUserId, "");
        }
    }


    /**
     * The cache name is the last path segment, so a path of /a/b/door.png is stored as door.png.
     * An existing file with that name is kept and not overwritten.
     */
    private void saveImageIfMissing(String url, Bitmap bitmap) {
        Uri uri = Uri.parse(url);
        String imageFileName = new File(uri.getPath()).getName();
        boolean isFileExists = AppUtils.isFileExists(this, imageFileName);
        if(isFileExists) return;
        AppUtils.saveImageToFile(this, bitmap, imageFileName);
    }

    /**
     * Derives the file name and skips an existing file the same way saveImageIfMissing does.
     */
    private void saveDoorImageIfMissing(long doorId, long eUserId, String url, Bitmap bitmap) {

        Uri uri = Uri.parse(url);
        String imageFileName = new File(uri.getPath()).getName();

        boolean isFileExists = AppUtils.isFileExists(this, imageFileName);

        if(isFileExists) return;

        AppUtils.saveImageToFile(this, bitmap, imageFileName);

    }

    private void showBackground(Bitmap bitmap) { // 상단 일부를 잘라 헤더 이미지로 적용

        if (bitmap == null) return;

        backgroundBitmap = bitmap;

        backgroundImageView.setImageBitmap(backgroundBitmap);
        int bitmapWidth = backgroundBitmap.getWidth();
        // The header keeps the full width and 23.5% of the height, taken from the top-left. For
        // example, a 1000 by 2000 bitmap yields a 1000 by 470 header.
        int bitmapHeight = Math.round((float)backgroundBitmap.getHeight() * (float)0.235);

        headerBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, bitmapWidth, bitmapHeight);
        doorImageView.setImageBitmap(headerBitmap);
    }

    /**
     * Downloads one bitmap off the main thread. On completion it either becomes the screen
     * background or is shown rounded in a given view. Any non-null result is cached under its URL
     * file name.
     */
    private class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Must be called before execute, because onPostExecute reads both values.
         */
        public void setTarget(String imageUrl, ImageView imageView) {
            targetView = imageView;
            this.imageUrl = imageUrl;
        }

        ImageView targetView = null;
        String imageUrl;
        long primaryId;
        long secondaryId;

        @Override
        protected Bitmap doInBackground(String... urls) {

            Bitmap bitmap=null;

            try{
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
				bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if(targetView == null) {

                showBackground(result);

            } else {
                showRoundedBitmap(result, targetView);
            }
            if(result != null){
                saveImageIfMissing(imageUrl, result);
            }
        }

        private Bitmap loadDefaultBitmap(){
            return BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
        }
    }

    /**
     * A null bitmap falls back to the default background drawable. The image is re-encoded to
     * bytes and decoded again at a quarter of each side, so 800 by 600 becomes 200 by 150, before
     * rounding.
     */
    private void showRoundedBitmap(Bitmap bitmap, ImageView imageView){
        Bitmap roundedBitmap = null;
        byte[] bytes;
        if(bitmap == null){
            bytes = BitmapUtil.bitmapToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background));
        } else {
            bytes = BitmapUtil.bitmapToByteArray(bitmap);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;// 1/4 사이즈로 처리
        roundedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        roundedBitmap = BitmapUtil.getRoundedBitmapNoFilter(roundedBitmap);
        imageView.setImageBitmap(roundedBitmap);
    }


    /**
     * A new task is built for every call because an AsyncTask instance can only be executed once.
     */
    private void loadImageFromUrl(String imageUrl, ImageView target){
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
        imageDownloadTask.setTarget(imageUrl, target);
        imageDownloadTask.execute(imageUrl);
    }

    /**
     * On a failed call or a non-success result, the command id is reset to -1 and the selected
     * door is disconnected. On success the id is stored and the countdown is scheduled.
     */
    private void requestDoorClose(PermissionRelatedDataModel model){
        ApiServer20 server = ApiServer20.getInstance(this, KAppInfo.getAppType());

        server.requestDoorCloseByBridge(model.getDoorId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                bridgeCmdUid = -1;
                disconnectCurrentDoor(model);
            }

            @Override
            public void onSuccess(Object obj) {
                RequestDoorCloseByBridge.Response response = (RequestDoorCloseByBridge.Response)obj;

                if(response.getResultType() != ResultType.SUCCESS){
                    bridgeCmdUid = -1;
                    disconnectCurrentDoor(model);
                    return;
                }

                //Start countdown timer
                bridgeCmdUid = response.getData();
                handler.postDelayed(bridgeCountdownRunnable, closeDelayMs);
                // With the default fields this stores 20000 - 6000 = 14000 ms as the time left
                // when the countdown first runs.
                bridgeCountdownTime = bridgeTimeoutMs - closeDelayMs;
            }
        });
    }

    /**
     * Looks up a public method named removeBond on the device's runtime class by reflection and
     * invokes it. Any failure, such as the method being absent, is printed and swallowed, so the
     * caller gets no result.
     */
    private void removeBondDevice(BluetoothDevice device){
        try {
            Method method = device.getClass().getMethod("removeBond");
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected enum DoorMotionState {
        NONE,
        CONNECTING,
        LOCKING,
        OPENING
    }

    /**
     * Holds the values of doorUiState. Only LOCKED, OPENED, DISCONNECTING, NOT_CONNECTED,
     * CONNECTING and NOT_FOUND trigger an action in performDoorAction.
     */
    protected enum DoorUiState {
        NOT_FOUND,
        NOT_CONNECTED,
        LOCKING,
        OPENING,
        CONNECTING,
        DISCONNECTING,
        NOT_AVAILABLE,
        PAUSING,
        LOCKED_WAIT,
        LOCKED,
        OPENED
    }

}
