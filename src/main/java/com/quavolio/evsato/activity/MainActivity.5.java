package com.quavolio.evsato.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog.DoorRegisterChoiceDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.service.activitylog.ActivityLogSender;
import com.quavolio.evsato.service.device.scan.ProximityScanner;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.DeviceModelUtil;
import com.quavolio.evsato.util.EvsaToLog;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 메인 액티비티
 */
public class MainActivity extends PermissionBaseActivity {

    /**
     * Starts at NOT_FOUND, so until a status arrives a dispatch goes down the bridge-connecting
     * path.
     */
    protected DoorStatus connectionState = DoorStatus.NOT_FOUND;
    /**
     * Only LOCKING and OPENING make startLoadingAnimation schedule pollRunnable; NONE and
     * CONNECTING schedule nothing.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private DoorLockBle doorLockBle;
    private byte[] eKeyBytes;
    private boolean bridgeCheckVisible = false;
    private AnimationDrawable loadingAnimation; // 도어락 Connect,Open,Lock, 이미지 변경 애니메이션
    private LinearLayout bridgeLayout;
    private Button doorConnectNotPossibleButton;
    private ImageView actionButtonBackground;
    private Button bridgeModeButton;
    private TextView doorStatusText;
    KService keyService;//스마트키 백그라운드 서비스 클래스
    protected ImageButton addDoorButton;
    View.OnClickListener actionClickListener;
    View.OnClickListener cancelClickListener;
    // UI 레이아웃
    protected RelativeLayout doorListOverlayLayout;
    // UI 레이아웃
    protected ImageView animationImageView;
    // 다이어로그
    protected DoorRegisterChoiceDialog actionDialog;
    
    private Bitmap backgroundBitmap;
    private List<ImageView> doorImages;
    private Runnable pollRunnable;
    private Runnable pendingRunnable;
    boolean returnedFromBluetoothSettings;
    /**
     * Set by launchCameraCapture and read back by handleCapturedImage once the camera returns.
     */
    private String capturedImagePath;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * posted runnables run there.
     */
    private Handler handler = new Handler();
    /**
     * One timestamp shared by every debounced listener, so a tap on any of them within 1000 ms of
     * another is dropped.
     */
    private long lastClickTime = 0L;
    Runnable notAvailableRunnable;
    Runnable connectFailedTask;
    /**
     * Picks the next step from connectionState. Unlisted states (LOCKING, OPENING, NOT_AVAILABLE,
     * PAUSING, LOCKED_WAIT) do nothing, so a tap during an ongoing action is ignored.
     */
    private void dispatchModelByState(PermissionRelatedDataModel selectedModel) {

        if (selectedModel == null) return;

        switch (connectionState) {
            case NOT_FOUND:
            case NOT_CONNECTED:
            case CONNECTING:
                startBridgeConnecting(selectedModel);
                break;
            case LOCKED:
                requestDoorOpen(selectedModel);
                // The state moves only after the request is issued, so a repeated dispatch before
                // the result sees OPENING and does nothing.
                connectionState = DoorStatus.OPENING;
                this.runOnUiThread(connectFailedTask);
                break;
            case OPENED:
                requestDoorClose(selectedModel);
                connectionState = DoorStatus.LOCKING;
                this.runOnUiThread(connectFailedTask);
                break;
            case DISCONNECTING:
                handleNullModelDisconnect(selectedModel);
                break;
        }
    }

    /**
     * Fetches a temporary key by auth code, caches it, then tries to act on the door.
     */
    private void requestKeyAndConnect(String authCode) {

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel model = res.getData();
                    // The cache is updated first so getSelectedPermission below sees the new
                    // model.
                    DoorCache.addOrUpdateTempPermission(getApplicationContext(), model);

                    // 임시비번의 경우 사용 기간 제한 여부 검사
                    if (isOutsideAccessPeriod(getSelectedPermission())) {
                        // Outside the allowed period the flow stops here, before any BLE action.
                        connectionState = DoorStatus.NOT_AVAILABLE;
                        runOnUiThread(notAvailableRunnable);
                        return;
                    }
                    applyModelToDoor(doorLockBle, getSelectedPermission());
                } else {
                    // A non-success result ends the temporary user's session once the message is
                    // confirmed.
                    showTempUserEndMessage(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            reloadMainView();
                            logout2();
                        }
                    });
                }
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    /**
     * Without internet it shows the bridge layout and disconnects the selected permission, not the
     * passed model.
     */
    private void applyModelToDoor(DoorLockBle doorLockBle, PermissionRelatedDataModel selectedModel) {

        if (!EvsaToUtils.isInternetReachable()) {
            //인터넷 접속 가능 여부 리턴
            bridgeLayout.setVisibility(View.VISIBLE);

            disconnectByMode(getSelectedPermission());
            return;
        }

        // With bridgeCheckVisible false the door is driven over BLE directly; otherwise by
        // connectionState.
        if (bridgeCheckVisible == false) {
            handleBleAction(doorLockBle, selectedModel);
        } else {
            dispatchModelByState(selectedModel);
        }
    }



    /**
     * Like requestKeyAndConnect but only shows the usage period.
     */
    private void requestKeyAndShowPeriod(String authCode) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel model = res.getData();
                    DoorCache.addOrUpdateTempPermission(getApplicationContext(), model);
                    // 사용기간 조회
                    reloadPermissions();
                    showPermissionPeriod();
                } else {
                    showTempUserEndMessage(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            reloadMainView();
                            logout2();
                        }
                    });
                }
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    /**
     * Compares by reference: only the view tagged with this exact instance is shown, and an equal
     * but distinct model hides them all.
     */
    private void showDoorImageFor(PermissionRelatedDataModel selectedModel) {
        if (selectedModel == null) return;

        for(ImageView imageView : doorImages) {
            if(selectedModel == (PermissionRelatedDataModel) imageView.getTag()) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * clearAppState runs on success, on a non-success result and on onFail alike.
     */
    private void requestKeyAndFinish(String authCode) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel model = res.getData();
                    DoorCache.addOrUpdateTempPermission(getApplicationContext(), model);
                }

                reloadPermissions();
                clearAppState();
            }

            @Override
            public void onFail(String s) {
                clearAppState();
            }
        });
    }

    private void showPermissionPeriod() {
        if (getSelectedPermission() == null) return;
        // Shows "yyyy-MM-dd HH:mm ~ yyyy-MM-dd HH:mm" built from periodFr and periodTo.
        showTempUserPeriodDetail(String.format("%s ~ %s",
                EvsaToUtils.formatMillis(getSelectedPermission().getPeriodFr(), "yyyy-MM-dd HH:mm"),
                EvsaToUtils.formatMillis(getSelectedPermission().getPeriodTo(), "yyyy-MM-dd HH:mm")));
    }

    private void hideAllDoorImages() {
        for (ImageView imageView : doorImages) {
            imageView.setVisibility(View.GONE);
        }
    }

    // 사용자의 도어 이미지 백그라운드 이미지/파일 경로 삭제
    private void clearSavedKeyData(long userId, long doorId) {
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        String path = userPrefs.getDoorBackFilePath(userId, doorId);
        // The stored URL and path are cleared only when the delete succeeds; otherwise they keep
        // pointing at the file.
        if (EvsaToUtils.deleteImageFile(this, path)) {
            userPrefs.saveDoorBackUrl(userId, doorId, "");
            userPrefs.saveDoorBackFilePath(userId, doorId, "");
        }
    }

    private void pauseKeyService() {
        if (keyService == null) return;

        // Calls startBleService; no-op while keyService is null.
        keyService.startBleService();
    }

    private void recordLockResult(PermissionRelatedDataModel selectedModel, ECommandResult command, DoorActionData action) {
        boolean isChanged = action.getDoorStateData().isChanged();
        EvsaToLog.logTrace(
                String.format(Locale.getDefault(),
                        "[%s] %s cmd=%s  %s %s %d\n locked=%b opened=%b lowBattery=%b isChange=%b rssi=%d\n",
                        SimpleDateFormat.getTimeInstance().format(System.currentTimeMillis()),
                        selectedModel.getBleMac(),
                        EDoorCommand.DOOR_LOCK,
                        command,
                        SimpleDateFormat.getDateTimeInstance().format(action.getActionTime()),
                        action.getDuration(),
                        action.getDoorStateData().isLocked(),
                        action.getDoorStateData().isOpened(),
                        action.getDoorStateData().isLowBattery(),
                        isChanged,
                        action.getDoorStateData().getRssi()));

        // Door state is applied only when the lock reports a change.
        if (isChanged) {
            setLockState(action.getDoorStateData());

            updateDoorStatus(action.getDoorStateData());
        }

        // 성공 또는 JAMMED 인 경우만 로그 기록
        if (command == ECommandResult.SUCCESS || command == ECommandResult.JAMMED) {
            long userId = selectedModel.getUserId();
            String userName = selectedModel.getUserName();
            // Locale.US keeps the digits ASCII, e.g. actionTime 1500000000000 becomes
            // "/Date(1500000000000)/".
            String applyDate = String.format(Locale.US, "/Date(%d)/", action.getActionTime());

            int action1 = command == ECommandResult.SUCCESS ? ActionType.LOCKED : ActionType.LOCKED_JAMMED;
            long doorId = selectedModel.getDoorId();
            String doorLockName = selectedModel.getDoorName();
            String mtMac = selectedModel.getBleMacSrc();
            String localeLanguage = EvsaToUtils.getLocaleLanguage(getApplicationContext());
            ActivityLogSender sender = ActivityLogSender.getInstance(this, userId);
            // A failed check only sends a debug message; the log is inserted below either way.
            if (!sender.isValidLogParams(action1, mtMac)) {

                //파라미터 체크해서 로그 내용이 없으면 전송함
                SmartEvsaToAction.sendDebugMessage(this,
                        selectedModel.getUserId(),
                        "MainActivity parameterCheck lock " + " action:" + action1 + " mtMac:" + mtMac
                );
            }
            sender.insertActivityLog(userId, userName, applyDate, action1, doorId, doorLockName, mtMac, localeLanguage);
        }
    }

    // Uri를 해석해서 만든 파일명으로 이미지 파일 존재 검사
    private void savePhotoForDoor(long userId, long doorId, String path, Bitmap b) {
        Uri uri = Uri.parse(path);
        File file = new File(uri.getPath());
        String name = file.getName();

        // An existing file of that name wins and the passed bitmap is not written.
        if (EvsaToUtils.imageFileExists(this, name)) {
            // 같은 이름의 파일이 있으면 기존 파일을 유지한다.
            return;
        }

        EvsaToUtils.saveBitmapFile(this, b, name);
    }

    /**
     * Reaches only receivers registered with LocalBroadcastManager for the action
     * "SmartEvsaToStop".
     */
    private void sendStopServiceBroadcast() {
        Intent stopIntent = new Intent(getApplicationContext(), KService.class);
        stopIntent.setAction("SmartEvsaToStop");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stopIntent);
    }

    // Uri를 해석해서 만든 파일명으로 이미지 파일 존재 검사
    private void savePhotoFile(String path, Bitmap b) {
        Uri uri = Uri.parse(path);
        File file = new File(uri.getPath());
        String name = file.getName();

        if (EvsaToUtils.imageFileExists(this, name)) {
            // 같은 이름의 파일이 있으면 기존 파일을 유지한다.
            return;
        }

        EvsaToUtils.saveBitmapFile(this, b, name);
    }

    private void restartKeyService() {
        if (keyService == null) {
            return;
        }

        // Calls pauseBleService; no-op while keyService is null.
        keyService.pauseBleService();
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/image");
        // Request code 1 marks the gallery result.
        startActivityForResult(intent, 1);
    }

    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }

        // The background is cleared even when no animation was running.
        animationImageView.setBackground(null);
    }

    private void launchCameraCapture() {
        // Millisecond time keeps names distinct, e.g. "tmp_1234567890123.jpg".
        String filename = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        String storage = Environment.getExternalStorageDirectory().getPath();
        File tempFile = new File(storage + "/Pictures", "imageSample");
        File saveFile = new File(tempFile, filename);
        // Only the directory is created; the camera writes the file itself.
        if(!tempFile.exists()) {
            tempFile.mkdirs();
        }
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName()  + ".provider", saveFile);
        capturedImagePath = saveFile.getPath();

        // From API 24 the file is shared through a FileProvider URI, so the camera packages are
        // granted read and write access to it.
        if (Build.VERSION.SDK_INT >= 24) {
            grantUriPermission("com.android.camera", Uri.parse(capturedImagePath), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.android.camera", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", Uri.parse(capturedImagePath), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra.
        if (Build.VERSION.SDK_INT > 19) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        // Request code 0 marks the camera result.
        startActivityForResult(intent, 0);
    }

    private void refreshKeyService() {
        if (keyService == null) {
            return;
        }

        keyService.pauseBleService();
    }

    private void showImageOptionsDialog() {
        actionDialog = new DoorRegisterChoiceDialog(this, actionClickListener, cancelClickListener);
        actionDialog.show();
    }

    private void handlePickedImage(Intent pickedImageIntent) {

        byte[] tabletImageBytes = null;
        Uri imageUri = pickedImageIntent.getData();
        // A result with no data URI is ignored.
        if (imageUri == null) {
            return;
        }

        // google photo 콘텐츠는 별도로 읽음
        String uri = imageUri.toString();
        // Google Photos content URIs are read through a separate loader.
        if (uri.startsWith("content://com.google.android.apps.photos.content")) {
            tabletImageBytes =  loadDoorHomeBackImage(imageUri);
        } else {
            tabletImageBytes = readRotatedImageBytes(imageUri);
        }
        // With no selected permission the image is read but not uploaded.
        if (getSelectedPermission() == null) return;

        uploadDoorImage(getSelectedPermission().getUserId(), getSelectedPermission().getDoorId(), tabletImageBytes);
    }

    private void showDateTimeRestrictionDialog() {
        // 시간체크
        DialogInterface.OnClickListener btnDateOKListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                //dateTimeSettings
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                // NEW_TASK opens the system date settings in their own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };

        DialogInterface.OnClickListener btnDateCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.main_restrict_user_time_check_msg))
                .setNeutralButton(getString(R.string.main_restrict_user_time_check_send), btnDateOKListener)
                .setNegativeButton(getString(R.string.main_restrict_user_time_check_cancel), btnDateCancelListener)
                .show();
    }

    private void handleCapturedImage() {
        try {            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass reads only the dimensions; no bitmap is returned.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(capturedImagePath, options);
            // A sample size of 4 keeps one pixel in four per side, e.g. 4000x3000 decodes to
            // 1000x750, a sixteenth of the memory.
            options.inSampleSize = 4; options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(capturedImagePath, options);

            // Orientation is read from the file's EXIF because the decoded bitmap carries none.
            ExifInterface exif = new ExifInterface((capturedImagePath));
            //1. 회전 각도 저장
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = exifToDegrees(exifOrientation);

            //2.적용 각도
            bitmap = BitmapUtils.rotateBitmap(bitmap, degrees);
            // No upload without a selected permission, though the bitmap is already decoded and
            // rotated.
            if (getSelectedPermission() == null) return;
            byte[] tabletImageBytes = BitmapUtils.bitmapToBytes(bitmap);
            uploadDoorImage(getSelectedPermission().getUserId(), getSelectedPermission().getDoorId(), tabletImageBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openTempUserKeyRegister() {
        Intent couponIntent = new Intent(getApplicationContext(), TempUserKeyRegisterActivity.class);
        couponIntent.setAction("ResultCall");
        // Request code 600 marks the temporary key registration result.
        startActivityForResult(couponIntent, 600);
    }

    private void initRegisterViews() {
        addDoorButton = (ImageButton) findViewById(R.id.door_register_img);
        addDoorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showImageOptionsDialog();
            }
        });
        doorListOverlayLayout = (RelativeLayout) findViewById(R.id.door_register_layout);
    }

    /**
     * Handles the camera result that carries a bitmap in the "data" extra instead of a file.
     */
    private void handleThumbnailIntent(Intent thumbnailIntent) {
        Bundle extras = thumbnailIntent.getExtras();
        if (extras == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) extras.get("data");

        if (getSelectedPermission() == null) return;
        byte[] tabletImageBytes = BitmapUtils.bitmapToBytes(bitmap);
        byte[] uploadedBytes = EvsaToUtils.downscaleImageBytes(tabletImageBytes, 0);
        uploadDoorImage(getSelectedPermission().getUserId(), getSelectedPermission().getDoorId(), uploadedBytes);
    }


    private void removeBluetoothBond(BluetoothDevice bleDevice) {
        try {
            // removeBond is a hidden BluetoothDevice method, so it is reached by reflection; any
            // failure is only printed.
            Method m = bleDevice.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(bleDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view's background must be an AnimationDrawable or the cast throws.
     */
    private void startLoadingAnimation(ImageView animationImageView1) {
        loadingAnimation = (AnimationDrawable) animationImageView1.getBackground();
        loadingAnimation.start();

        // 연결 중이 아니고 F 타입 모델이 아닌 경우 1600, 그 외 2700
        int delay = 2700;
        if (pendingAction != PendingAction.CONNECTING && getSelectedPermission() != null
                && !DeviceModelUtil.isTypeF(getSelectedPermission().getDoorLockModel())) {
            delay = 1600;
        }

        switch (pendingAction) {
            case LOCKING:
            case OPENING:
                handler.postDelayed(pollRunnable, delay);
                break;
            case CONNECTING:
                break;
        }
    }

    private void showUnpairedConfirmDialog() {

        showAlertDialog(getString(R.string.main_register_unpaired_confirm_msg),
                MessageType.WARRING,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Settings open only if some activity handles the intent, but the flag and
                        // user data reset happen regardless.
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }

                        returnedFromBluetoothSettings = true;
                        clearUserData();
                    }
                });
    }

    private void recordUnlockResult(PermissionRelatedDataModel selectedModel, ECommandResult command, DoorActionData action) {
        boolean isChanged = action.getDoorStateData().isChanged();
        EvsaToLog.logTrace(
                String.format(Locale.getDefault(),
                        "[%s] %s cmd=%s  %s %s %d\n locked=%b opened=%b lowBattery=%b isChange=%b rssi=%d\n",
                        SimpleDateFormat.getTimeInstance().format(System.currentTimeMillis()),
                        selectedModel.getBleMac(),
                        EDoorCommand.DOOR_UNLOCK,
                        command,
                        SimpleDateFormat.getDateTimeInstance().format(action.getActionTime()),
                        action.getDuration(),
                        action.getDoorStateData().isLocked(),
                        action.getDoorStateData().isOpened(),
                        action.getDoorStateData().isLowBattery(),
                        isChanged,
                        action.getDoorStateData().getRssi()));

        if (isChanged) {
            setLockState(action.getDoorStateData());
            updateDoorStatus(action.getDoorStateData());
        }

        // 성공 또는 JAMMED 인 경우만 로그 기록
        if (command == ECommandResult.SUCCESS
                || command == ECommandResult.JAMMED) {

            long userId = selectedModel.getUserId();
            String userName = selectedModel.getUserName();
            String applyDate = String.format(Locale.US, "/Date(%d)/", action.getActionTime());

            // JAMMED is still logged, as UNLOCKED_JAMMED.
            int action1 = command == ECommandResult.SUCCESS ? ActionType.UNLOCKED : ActionType.UNLOCKED_JAMMED;
            long doorId = selectedModel.getDoorId();
            String doorLockName = selectedModel.getDoorName();
            String mtMac = selectedModel.getBleMacSrc();
            String localeLanguage = EvsaToUtils.getLocaleLanguage(getApplicationContext());
            ActivityLogSender sender = ActivityLogSender.getInstance(this, userId);
            if (!sender.isValidLogParams(action1, mtMac)) {

                //파라미터 체크해서 로그 내용이 없으면 전송함
                SmartEvsaToAction.sendDebugMessage(this,
                        selectedModel.getUserId(),
                        "MainActivity parameterCheck unlock " + " action:" + action1 + " mtMac:" + mtMac
                );
            }
            sender.insertActivityLog(userId, userName, applyDate, action1, doorId, doorLockName, mtMac, localeLanguage);

            // Only unlocks record the MAC as seen; recordLockResult does not.
            ProximityScanner.recordSeen(mtMac);
        }
    }

    /**
     * Same cast rule as startLoadingAnimation but schedules no poll.
     */
    private void startImageAnimation(ImageView animationImageView1) {
        loadingAnimation = (AnimationDrawable) animationImageView1.getBackground();
        loadingAnimation.start();
    }

    /**
     * The action awaiting a door result; startLoadingAnimation reads it to decide on polling.
     */
    protected enum PendingAction {
        NONE,
        CONNECTING, //접속 중
        LOCKING, //잠금 요청 중
        OPENING, //열기 요청 중
    }

    /**
     * Door state as shown in the UI; dispatchModelByState acts on only part of it.
     */
    protected enum DoorStatus {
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


    private void refreshDoorStatus(PermissionRelatedDataModel selectedModel) {
        if (selectedModel == null) return;

        applyDoorSettings(selectedModel);

        // A restricted model stops here, after its settings are applied but before any door
        // action.
        if (applyAccessRestriction(selectedModel)) {
            return;
        }

        bridgeModeButton.setText(R.string.main_door_status_last_checking);
        // connectFailedTask runs before dispatch so the checking text is followed by its handling
        // even when dispatch does nothing.
        this.runOnUiThread(connectFailedTask);

        dispatchModelByState(selectedModel);
    }
}
