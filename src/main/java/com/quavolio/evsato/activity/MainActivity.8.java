package com.quavolio.evsato.activity;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.constant.MessageType;
import com.quavolio.evsato.entity.AlarmState;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Home screen for the selected door. It shows the door's state and alarm icons, and it ties the
 * EvsaTo service binding and state receiver to the activity lifecycle.
 */
public class MainActivity extends PermissionBaseActivity {

    // 알람 Button / View
    private Button alarmDateTimeButton;
    private LinearLayout bridgeUsingLayout;
    private ImageView bridgeImage;
    private Button gpsButton;
    private Button unlockButton;
    private Button bleButton;
    private Button bleOffButton;
    protected Button doorConnectButton;
    private LinearLayout lowBatteryLayout;
    private ImageView lowBatteryImage;
    protected RelativeLayout doorListOverlayLayout;
    private Button alarmOffButton;
    protected Button favoritesButton;
    private LinearLayout doorOpenLayout;
    protected ImageView doorOpenImage;
    private LinearLayout doorOpenLayout2;
    private ImageView doorOpenImage2;
    private Button guestButton;
    private Button extraButton;
    private Button favoritesButton2;
    private Button alarmOnButton;
    protected LinearLayout bottomBarLayout;

    private UserModel currentUser;

    // 각종 TextView / Layout
    private TextView titleText;
    private RelativeLayout headerLayout;
    protected ImageButton backButton;
    /**
     * Stays 0 until assigned elsewhere.
     */
    private long bridgeRequestId;
    private View dimOverlay;
    protected FrameLayout doorLockListLayout;
    protected LinearLayout contentLayout;

    /**
     * One-shot flag. The next focus gain clears it and skips one door-state refresh.
     */
    boolean returnedFromBluetoothSettings;

    private TextView doorStatusText;
    private ImageView actionButtonBackground;
    protected ImageButton doorActionButton;
    protected TextView doorNameText;
    protected RelativeLayout alarmLayout;

    /**
     * One clock for every debounced dialog button in this activity. A click on one dialog also
     * blocks clicks on the others for 1000 ms.
     */
    private long lastClickTime = 0L;
    /**
     * Controls whether the bridge alarm row is shown at all.
     */
    private boolean bridgeAccess = false;
    /**
     * Selects the static bridge icon, the "bridge mode" title and the turn-off confirmation,
     * instead of the animated icon and the info message.
     */
    private boolean bridgeCheckVisible = false;
    /**
     * Last focus state acted on. It filters repeated callbacks that carry the same value.
     */
    private boolean windowFocused = false;

    View.OnClickListener cancelClickListener;

    final int defaultTabIndex;

    @Override
    protected void onPause() {
        super.onPause();

        // Focus handling returns early while this list is VISIBLE. Hiding it here lets focus
        // changes drive refresh and disconnect again after the activity comes back.
        doorLockListLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200: {
                // The camera path needs both of the first two requested permissions. On success
                // the source dialog is reopened, because showPhotoSourceDialog returned without
                // showing it while permissions were pending.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    showPhotoSourceDialog();
                }

                return;
            }

            // If location is refused, the dialog's button asks again. Closing the dialog any other
            // way leaves the door state unrefreshed.
            case 300: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionRelatedDataModel permission = getSelectedPermission();

                    refreshDoorState(permission);
                } else {
                    // 앱설정 이동 이벤트핸들러
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle(getString(R.string.main_gps_permission_title))
                            .setMessage(getString(R.string.main_gps_permission_msg))
                            .setPositiveButton(getString(R.string.main_gps_permission_ok_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 클릭 후 1초정도 막아준다.
                                    long clickTime = SystemClock.elapsedRealtime();
                                    // elapsedRealtime is monotonic, so changing the device clock
                                    // cannot open or extend the 1000 ms window.
                                    if (clickTime - lastClickTime < 1000L) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    dialogInterface.dismiss();

                                    ensureLocationPermissions();
                                }
                            })
                            .show();
                }

                return;
            }

            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 메시지 수신용 리시버 등록
        registerStateReceiver();

        //EvsaTo Service 초기화
        bindKService();

        // Runs after the receiver is registered and the service bound, so state it triggers can be
        // received.
        refreshKeyService();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only when the whole app has left the foreground. Moving to another activity of this app
        // does not sync.
        if (!BaseApplication.getInstance().isInForeground()) {
            syncServiceWithDoorList();
        }

        // unbindService throws IllegalArgumentException when nothing is bound, so failures here
        // are logged rather than crashing onStop.
        try {
            // 점금해제 메시지 수신용 리시버 해제
            unregisterStateReceiver();

            // 서비스 초기화
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 창의 포커스가 바뀔 때 호출된다.
     * 시스템 팝업이 떴다가 사라질 때도 호출되므로 코드에서는 유효성 체크가 필요하다.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 언어가 변경되었는지 확인 후 변경 업데이트
        if (currentUser != null) {
            // The locale check runs on every focus change, before the early returns below. A
            // language change is applied even while the door list is open.
            String userLocale = currentUser.getLanguage();
            String currentLocale = EvsaToUtils.getLocaleLanguage(this);

            if (!userLocale.equals(currentLocale)) {
                updateLanguage(currentLocale);
            }
        }

        if (doorLockListLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // Focus can be reported again with the same value, for example around system popups. Only
        // real transitions refresh or disconnect.
        if (windowFocused == hasFocus) {
            return;
        }

        windowFocused = hasFocus;

        if (windowFocused) {
            if (doorListOverlayLayout.getVisibility() != View.VISIBLE) {
                // 설정화면에서 돌아온 경우 한 번은 건너뛴다.
                if (returnedFromBluetoothSettings) {
                    returnedFromBluetoothSettings = false;
                    return;
                }

                PermissionRelatedDataModel permission = getSelectedPermission();
                refreshDoorState(permission);
            }
        } else {
            // On focus loss the connection is dropped according to the selected door's mode.
            PermissionRelatedDataModel permission = getSelectedPermission();

            disconnectByMode(permission);
        }
    }

    protected void showRegisterView(boolean isInitialize) {
        int backgroundColor = ContextCompat.getColor(this, R.color.def_main_color);
        dimOverlay.setBackgroundColor(backgroundColor);
        headerLayout.setBackgroundColor(backgroundColor);
        // Door Register Instruction View 를 보여준다.
        com.quavolio.evsato.util.EvsaToUtils.setTextViewSpaced(titleText, getString(R.string.door_register_menu_title));

        doorListOverlayLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps these views' space in the layout so the screen does not shift.
        // doorLockListLayout is not VISIBLE after this, so the focus guard in onWindowFocusChanged
        // does not block.
        doorActionButton.setVisibility(View.INVISIBLE);
        bottomBarLayout.setVisibility(View.INVISIBLE);
        doorLockListLayout.setVisibility(View.INVISIBLE);
        alarmLayout.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        setNoDoorViewVisible(isInitialize);
    }

    protected void startActivityNoAnimation(Intent intent) {
        startActivity(intent);
        // Must come right after startActivity to suppress that activity's transition.
        overridePendingTransition(0, 0);
    }

    protected void startActivityForResultNoAnimation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    // 알람에 따라서 처리
    protected void showAlarmMessage(int viewId) {

        // An empty message means no branch matched, so no dialog is shown. Only the date/time
        // branch sets a click listener. All other alarms pass null.
        String message = "";
        View.OnClickListener onClickListener = null;

        // 디바이스의 날짜 시간이 자동이 아닐경우
        if (viewId == R.id.main_alarm_automatic_date_time_btn) {
            message = getString(R.string.main_restrict_user_time_check_msg);

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 설정화면 호출
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // Runs right after the date settings screen is launched, so the user data is
                    // cleared whether or not the setting is changed.
                    clearUserData();
                }
            };
        }

        // 브릿지모드일 경우
        if (viewId == R.id.main_alarm_bridge_using_img) {
            // Bridge Mode 확인창을 띄워준다.
            if (bridgeCheckVisible) {
                // Both buttons reset the app. Only the confirming one turns bridge mode off first.
                showConfirmDialog(getString(R.string.main_alarm_bridge_mode_off_msg), MessageType.INFORMATION
                        , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleBridgeModeOnly();

                        resetApp();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetApp();
                    }
                });

                return;
            }

            String bridgeUsingMessage = getString(R.string.main_alarm_bridge_mode_on_msg);
            showInfoDialog(bridgeUsingMessage);

            return;
        }

        // gps off 버튼의 경우
        if (viewId == R.id.main_alarm_gps_off_btn) {
            message = getString(R.string.main_alarm_gps_off_msg);
        }

        // wifi off 버튼의 경우
        if (viewId == R.id.main_alarm_wifi_off_btn) {
            message = getString(R.string.main_alarm_wifi_off_msg);
        }

        // 셀룰러 off 버튼의 경우
        if (viewId == R.id.main_alarm_mobile_off_btn) {
            message = getString(R.string.main_alarm_cellular_off_msg);
        }

        // 블루투스가 off 일경우
        if (viewId == R.id.main_alarm_ble_off_btn) {
            message = getString(R.string.main_alarm_bluetooth_off_msg);
        }

        // 개폐상태확인 불가능 버튼의 경우
        if (viewId == R.id.main_alarm_door_connect_not_possible_btn) {
            message = getString(R.string.main_alarm_connect_not_possible_msg);
        }

        // 배터리가 부족할 경우
        if (viewId == R.id.main_alarm_low_battery_img) {
            message = getString(R.string.main_alarm_low_battery_msg);
        }

        // 문이 열려 있을 경우
        if (viewId == R.id.main_alarm_door_open_img) {
            message = getString(R.string.main_alarm_door_open_msg);
        }

        // alarm off일경우
        if (viewId == R.id.main_alarm_off_btn) {
            message = getString(R.string.main_alarm_off_msg);
        }

        // alarm 도어에 접속 가능 상태
        if (viewId == R.id.main_alarm_door_connect_possible_btn) {
            message = getString(R.string.main_alarm_connect_possible_msg);
        }

        // smart open 버튼의 경우
        if (viewId == R.id.main_alarm_smart_open_btn) {
            message = getString(R.string.main_alarm_smart_open_msg);
        }

        // magic touch 버튼의 경우
        if (viewId == R.id.main_alarm_magic_touch_btn) {
            message = getString(R.string.main_alarm_magic_touch_msg);
        }

        // magic touch 버튼의 경우
        if (viewId == R.id.main_alarm_magic_touch_btn) {
            message = getString(R.string.main_alarm_magic_touch_msg);
        }

        // 즐겨찾기 버튼인 경우
        if (viewId == R.id.main_alarm_favorites_btn) {
            message = getString(R.string.main_alarm_favorites_msg);
        }

        // alarm on일경우
        if (viewId == R.id.main_alarm_on_btn) {
            message = getString(R.string.main_alarm_on_msg);
        }

        // Also reached for view ids with no branch above.
        if (message.equals("")) {
            return;
        }

        showAlertDialog(message, MessageType.INFORMATION, onClickListener);
    }

    /**
     * weeks needs at least 7 characters, Monday first. Only the character "1" marks a day. For
     * example, "1010001" gives the Monday, Wednesday and Sunday names joined with ",". A string
     * with no "1" returns "".
     */
    protected String formatWeekdays(String weeks) {

        String dayOfWeek = "";

        if (weeks.substring(0, 1).equals("1")) {
            dayOfWeek = getString(R.string.door_user_register_weekday_mon);
        }

        if (weeks.substring(1, 2).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_tue);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_tue);
            }
        }

        if (weeks.substring(2, 3).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_wed);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_wed);
            }
        }

        if (weeks.substring(3, 4).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_thu);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_thu);
            }
        }

        if (weeks.substring(4, 5).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_fri);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_fri);
            }
        }

        if (weeks.substring(5, 6).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_sat);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_sat);
            }
        }

        if (weeks.substring(6, 7).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_sun);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_sun);
            }
        }

        return dayOfWeek;

    }

    protected void showRestrictionAlarm(String startDate, String endDate, String startTime, String endTime) {
        // 사용자 제한 알람
        String message = String.format(getString(R.string.main_alarm_restriction_msg), startDate, endDate, startTime, endTime);
        showAlertDialog(message, MessageType.INFORMATION, null);
    }

    /**
     * 알람 상태에 따라 기능별로 알람 UI의 표시/비표시를 업데이트한다.
     */
    protected void updateAlarmViews(AlarmState doorOptions) {
        // 사용자 자동 시간 설정 알람
        alarmDateTimeButton.setVisibility((isAutoTimeEnabled()) ? View.VISIBLE : View.GONE);

        // 브릿지 사용 가능 알람
        bridgeUsingLayout.setVisibility((bridgeAccess) ? View.VISIBLE : View.GONE);
        // Looked up on every call, not cached as a field.
        TextView alarmTitleText = (TextView) findViewById(R.id.main_alarm_bridge_using_text);
        alarmTitleText.setText(getString((bridgeCheckVisible) ? R.string.main_alarm_bridge_mode : R.string.main_alarm_bridge_using_title));

        if (bridgeAccess) {
            if (!bridgeCheckVisible) {
                // The drawable is reassigned on each call because the other branch replaces it
                // with a static image. The cast below relies on this resource being an
                // AnimationDrawable.
                bridgeImage.setBackgroundResource(R.drawable.main_alarm_bridge_ani);

                AnimationDrawable frame = (AnimationDrawable) bridgeImage.getBackground();
                // start() has no effect on a running AnimationDrawable, so stop() first restarts
                // it from its first frame on every update.
                frame.stop();
                frame.start();
            } else {
                bridgeImage.setBackgroundResource(R.drawable.main_alarm_bridge);
            }
        }

        // GPS OFF 알람
        gpsButton.setVisibility((doorOptions.isGpsOff()) ? View.VISIBLE : View.GONE);

        // 개폐가능 알람
        unlockButton.setVisibility((doorOptions.isUnlockAvailable()) ? View.VISIBLE : View.GONE);

        // 블루투스가 off 일경우
        bleButton.setVisibility((doorOptions.isBluetoothOff()) ? View.VISIBLE : View.GONE);

        // 통신모듈이 off 일경우
        bleOffButton.setVisibility((doorOptions.isModuleOff()) ? View.VISIBLE : View.GONE);

        // 개폐상태확인 불가능
        doorConnectButton.setVisibility((doorOptions.isConnectNotPossible()) ? View.VISIBLE : View.GONE);

        // alarmOff알람 처리
        alarmOffButton.setVisibility((doorOptions.isAlarmOn() && doorOptions.isAlarmSupported()) ? View.GONE : View.VISIBLE);

        // 즐겨찾기 가능 알람
        favoritesButton.setVisibility((doorOptions.isFavoritesAvailable()) ? View.VISIBLE : View.GONE);

        // GUEST 알람
        guestButton.setVisibility((doorOptions.isGuest()) ? View.VISIBLE : View.GONE);

        // extra 알람
        extraButton.setVisibility((doorOptions.isExtra()) ? View.VISIBLE : View.GONE);

        // SetFavorites 알람
        favoritesButton2.setVisibility((doorOptions.isFavoriteSet()) ? View.VISIBLE : View.GONE);

        // alarmOn 알람처리
        alarmOnButton.setVisibility((doorOptions.isAlarmOn() && doorOptions.isAlarmSupported()) ? View.VISIBLE : View.GONE);

        // 저전력 알람
        lowBatteryLayout.setVisibility((doorOptions.isLowBattery()) ? View.VISIBLE : View.GONE);
        lowBatteryImage.setVisibility((doorOptions.isLowBattery()) ? View.VISIBLE : View.GONE);

        // 저전력 알람 애니메이션
        if (doorOptions.isLowBattery()) {
            // The layout must give these images AnimationDrawable backgrounds, or the cast fails.
            AnimationDrawable frame = (AnimationDrawable) lowBatteryImage.getBackground();
            frame.stop();
            frame.start();
        }

        // 문열림 알람
        doorOpenLayout.setVisibility((doorOptions.isDoorOpen()) ? View.VISIBLE : View.GONE);
        doorOpenImage.setVisibility((doorOptions.isDoorOpen()) ? View.VISIBLE : View.GONE);

        // 문열림 알람 상태
        if (doorOptions.isDoorOpen()) {
            AnimationDrawable frame = (AnimationDrawable) doorOpenImage.getBackground();
            frame.stop();
            frame.start();
        }

        // CLOSED 상태 알람
        doorOpenLayout2.setVisibility((doorOptions.isClosedAlarm()) ? View.VISIBLE : View.GONE);
        doorOpenImage2.setVisibility((doorOptions.isClosedAlarm()) ? View.VISIBLE : View.GONE);

        // CLOSED 상태 알람 상태
        if (doorOptions.isClosedAlarm()) {
            AnimationDrawable frame = (AnimationDrawable) doorOpenImage2.getBackground();
            frame.stop();
            frame.start();
        }
    }

    protected void showTempUserAlarm() {
        // 임시사용자
        String message = getString(R.string.main_alarm_temp_user_msg);
        showAlertDialog(message, MessageType.INFORMATION, null);
    }

    protected void showUserPauseAlarm(String userName) {
        // 사용자 일시정지
        String message = String.format(getString(R.string.main_alarm_user_pause_msg), userName);
        showAlertDialog(message, MessageType.INFORMATION, null);
    }

    /**
     * setTarget must be called before execute. With no target view the bitmap becomes the activity
     * background, and url is only the cache key for savePhotoFile.
     */
    private class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
        long startTime, endTime;
        ImageView imageView = null;
        String url;

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Stays null when the connection fails or the stream is not a decodable image.
            // onPostExecute still receives it.
            Bitmap bitmap = null;

            try {
                URL url = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        private Bitmap createDefaultBitmap() {
            return BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (imageView == null) {
                setBackgroundBitmap(bitmap);
            } else {
                setBackgroundImage(bitmap, imageView);
            }

            // Only successfully decoded bitmaps are saved, so a failed download caches nothing.
            if (bitmap != null) {
                savePhotoFile(url, bitmap);
            }
        }

        public void setTarget(String url, ImageView imageView) {
            this.imageView = imageView;
            this.url = url;
        }
    }

    /**
     * Returns null when Exif cannot be read from the resolved path. The decoded bitmap is rotated
     * so its pixels are upright, because the orientation tag is lost once it is re-encoded to
     * bytes.
     */
    protected byte[] readRotatedImageBytes(Uri uri) {
        String imagePath = getPathFromUri(uri);

        // Exif 정보를 읽는다
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif == null) {
            return null;
        }

        int newOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION
                , ExifInterface.ORIENTATION_NORMAL);
        int exifToDegrees = exifToDegrees(newOrientation);

        Bitmap loadBitmap = com.quavolio.evsato.util.EvsaToUtils.decodeScaledBitmap(imagePath, 4);
        Bitmap rotated = BitmapUtils.rotate(loadBitmap, exifToDegrees);

        return BitmapUtils.toByteArray(rotated);
    }

    /**
     * 도어화면 상단 배경 이미지 설정 시 이미지 Rotation 적용을 위해 처리
     *
     * @param uri
     * @return
     */
    protected byte[] loadDoorHomeBackImage(Uri uri) {
        try {
            // ExifInterface here takes a file path, so the content is first copied to a private
            // file.
            InputStream input = getContentResolver().openInputStream(uri);

            if (input != null) {
                // 앱 내부 imageDir 에 고정된 파일명으로 복사
                ContextWrapper cw = new ContextWrapper(this);
                File baseDir = cw.getDir("imageDir", MODE_PRIVATE);
                // Fixed name, so every call overwrites the previous copy.
                File file = new File(baseDir, "DoorHomeBackImg.png");

                copyStreamToFile(input, file);

                String imagePath = file.getPath();

                // Exif 정보를 읽는다
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Returns null when the stream cannot be opened, Exif cannot be read, or any step
                // throws.
                if (exif == null) {
                    return null;
                }

                // 이미지 Rotation Degree
                int newOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                int exifToDegrees = exifToDegrees(newOrientation);

                Bitmap loadBitmap = com.quavolio.evsato.util.EvsaToUtils.decodeScaledBitmap(imagePath, 4);

                Bitmap rotated = BitmapUtils.rotate(loadBitmap, exifToDegrees);

                return BitmapUtils.toByteArray(rotated);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 카메라 / 갤러리 / 기본 이미지 중 선택하는 다이얼로그를 띄운다.
     */
    protected void showPhotoSourceDialog() {
        // When permissions are not yet granted, nothing is shown here. The request-code 200 result
        // calls this method again once both permissions are granted.
        if (!requestCameraPermissions()) {
            return;
        }

        DialogInterface.OnClickListener cameraClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 클릭 후 1초정도 막아준다.
                long clickTime = SystemClock.elapsedRealtime();
                // AlertDialog buttons dismiss the dialog on click, so a debounced click still
                // closes it without taking a photo.
                if (clickTime - lastClickTime < 1000L) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                launchCameraCapture();
            }
        };

        DialogInterface.OnClickListener galleryClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 클릭 후 1초정도 막아준다.
                long clickTime = SystemClock.elapsedRealtime();
                if (clickTime - lastClickTime < 1000L) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                pickImageFromGallery();
            }
        };

        DialogInterface.OnClickListener defaultClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 클릭 후 1초정도 막아준다.
                long clickTime = SystemClock.elapsedRealtime();
                if (clickTime - lastClickTime < 1000L) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                // 선택된 디바이스가 없을경우
                PermissionRelatedDataModel pdm = getSelectedPermission();
                // No selected door means nothing is uploaded.
                if (pdm == null) {
                    return;
                }

                // 해당 화면을 기본 이미지로 변경함
                long userId = pdm.getUserId();
                long doorId = pdm.getDoorId();
                // A null image reverts the door to the default picture.
                uploadDoorImage(userId, doorId, null);

                dialogInterface.dismiss();
            }
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.photo_upload_title))
                .setPositiveButton(getString(R.string.photo_button_camera_title), cameraClickListener)
                .setNeutralButton(getString(R.string.photo_button_gallery_title), galleryClickListener)
                .setNegativeButton(getString(R.string.photo_button_default_title), defaultClickListener);

        alertDialogBuilder.show();
    }

    void copyStreamToFile(InputStream inputStream, File outputFile) {
        // Try-with-resources closes the input even when opening the output file fails. Errors are
        // only logged, so the caller may find a partial or missing file.
        try (InputStream in = inputStream) {
            try (OutputStream out = new FileOutputStream(outputFile)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exif Orientation to Degrees
     *
     * @param exifOrientation
     * @return
     */
    public int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    // 수행중인 동작 상태
    protected enum PendingAction {
        NONE, CONNECTING, LOCKING, OPENING;
    }

    /**
     * 홈화면 상태에 따른 문 상태 enum 타입
     */
    protected enum DoorStatus {
        NOT_FOUND, NOT_CONNECTED, LOCKING, OPENING, CONNECTING, DISCONNECTING,
        NOT_AVAILABLE, PAUSING, LOCKED_WAIT, LOCKED, OPENED;
    }
}
