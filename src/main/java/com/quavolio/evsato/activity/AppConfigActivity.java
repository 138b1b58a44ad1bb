/*
 * Runs the app's settings screen. onCreate inflates the layout and calls bindViews,
 * updateLockSettingVisibility and loadSettings, in that order; it then runs the
 * fingerprint-or-password gate when that gate applies. Each listener writes its new value into the
 * UserPrefs singleton first. Many of them then call saveAppConfig, which rebuilds an
 * AppConfigModel from every stored pref and posts it through ApiServer20. Most handlers share one
 * lastClickTime field as a debounce window of 1 or 2 seconds, so a tap on one control can swallow
 * a tap on another. The version check fills latestVersion and currentVersion and posts
 * updateMessageRunnable to the UI thread.
 */
package com.quavolio.evsato.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.ListChoiceDialog;
import com.quavolio.evsato.dialog.ListChoiceDialog2;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.OpenLicenseDialog;
import com.quavolio.evsato.dialog.VersionUpdateDialog;
import com.quavolio.evsato.dialog2.FingerprintDialog;
import com.quavolio.evsato.dialog2.PasswordDialog;
import com.quavolio.evsato.door.FilteredChoiceItem;
import com.quavolio.evsato.door.RadioItem;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.util.VersionUtil;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfig;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen. Each control writes its value to UserPrefs, and most of them also send the full
 * app config to the server. For EVSATO users with the lock setting on, the screen first asks for a
 * fingerprint or password and closes if that is cancelled.
 */
public class AppConfigActivity extends StatusBarPermissionActivity {

    /**
     * The auto-login, alarm and widget switches use click listeners, which run only on user taps.
     * The finger, lock, NFC, log-file and geofence switches use checked-change listeners, which
     * also run when code calls setChecked and the state actually changes.
     */
    protected ToggleButton autoLoginSwitch;
    protected ToggleButton fingerSwitch;
    protected ToggleButton lockSwitch;
    protected ToggleButton nfcCardUseSwitch;
    protected ToggleButton alarmSwitch;
    protected ToggleButton notifyBarWidgetControlSwitch;
    protected Button notifyBarBgColorButton;
    protected RelativeLayout notifyBarStyleLayout;
    protected Button notifyBarStyleButton;
    protected Button favoritesButton;
    protected Button openSourceButton;
    protected Button versionButton;
    protected TextView updateMsgView;

    /**
     * Starts hidden; onTouchEvent makes it visible after a burst of quick taps on the screen
     * background.
     */
    protected LinearLayout hiddenOptionLayout; //히든 옵션 Layout
    protected ToggleButton pathsenseGeofenceSwitch; //geofence에 대한 스위치

    private ToggleButton saveToLogFileSwitch;
    private Button termsOfServiceButton;
    private Button privacyPolicyButton;
    private Button termsLocationButton;

    /**
     * Filled by applyVersionCheckResult or loadVersionInfo. updateMessageRunnable does nothing
     * while either of them is still null.
     */
    String latestVersion;
    String currentVersion;

    /**
     * The update dialog is kept in a field because its own button listeners dismiss it through
     * this reference. The password dialog is kept so that the verifyPassword callback can close
     * it.
     */
    VersionUpdateDialog updateDialog;
    PasswordDialog passwordDialog;

    /**
     * Stays true until the end of loadSettings. Only nfcCheckedListener checks it, so restoring
     * the NFC switch at load neither saves config nor shows the NFC guide.
     */
    private boolean initializing = true;

    /**
     * Time in elapsedRealtime milliseconds of the last accepted tap, shared by every debounced
     * handler in this screen.
     */
    private long lastClickTime = 0;
    /**
     * Uses wall-clock millis, separate from lastClickTime; it marks the first tap of the current
     * hidden-option burst.
     */
    private long lastTouchTime = 0; //히든 탭 터치시 마지막 터치 시간
    private int touchCount = 0; //터치 갯수

    /**
     * 백버튼
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Ignores taps that come within 1000 ms of the last accepted one, so a double tap
            // cannot call finish twice.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
            lastClickTime = SystemClock.elapsedRealtime();

            finish();
        }
    };

    /**
     * 자동로그인 토글 버튼
     */
    View.OnClickListener autoLoginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A ToggleButton has already flipped its state when onClick runs. A rejected tap
            // therefore flips it back so the switch keeps matching the stored pref. Example:
            // lastClickTime 5000, now 5600, 600 < 1000, so the switch is reverted and nothing is
            // saved.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                autoLoginSwitch.setChecked(!autoLoginSwitch.isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Only stored locally; saveAppConfig is not called, and the AppConfigModel it builds
            // has no auto-login field.
            UserPrefs
                    .getInstance(getApplicationContext())
                    .setAutoLogin(autoLoginSwitch.isChecked());
        }
    };

    /**
     * 지문인식 토글 버튼 리스너
     */
    CompoundButton.OnCheckedChangeListener fingerCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Turning the switch on only sticks when the device reports fingerprint support.
            // Otherwise setChecked(false) re-enters this listener with isChecked false, and that
            // branch stores false and saves config.
            if (isChecked) {
                // 지문인식 기능 체크
                if (EvsaToUtils.isFingerprintAvailable(getApplicationContext())) {
                    //지문인식 기능이 가능하면 기능 설정
                    UserPrefs
                            .getInstance(getApplicationContext())
                            .setUseFingerprint(isChecked);

                    saveAppConfig();

                } else {
                    //지문인식을 지원하지 않으면 지문인식 off
                    fingerSwitch.setChecked(false);
                }
            } else {
                // Turning off needs no capability check; the pref is cleared and the full config
                // is resent.
                UserPrefs
                        .getInstance(getApplicationContext())
                        .setUseFingerprint(isChecked);

                saveAppConfig();
            }

        }
    };

    /**
     * nfc 카드 기능 토글 버튼 리스너
     */
    CompoundButton.OnCheckedChangeListener nfcCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Skips the setChecked call made by loadSettings, which runs while initializing is
            // still true.
            if (initializing) return; // 초기화 시에는 호출하지 않기

            if (isChecked) {
                // Without NFC hardware, setChecked(false) re-enters this listener with false. That
                // call stores false and saves config before the not-supported alert is shown.
                if (EvsaToUtils.isNfcSupported(getApplicationContext())) {

                    //nfc 기능이 가능하면 기능 설정
                    UserPrefs
                            .getInstance(getApplicationContext())
                            .setUseSmartNfc(isChecked);

                    // The pref is saved before the guide is shown, so the server gets the new
                    // value even if the guide's confirm handler ends the session.
                    saveAppConfig();
                    showNfcCardGuide();

                } else {

                    //nfc기능이 없으면 off
                    nfcCardUseSwitch.setChecked(false);

                    //nfc not supported 안내 표시해주기
                    showNfcNotSupported();
                }

            } else {
                //singleton객체에 변경된 상태값 set.
                UserPrefs
                        .getInstance(getApplicationContext())
                        .setUseSmartNfc(isChecked);

                saveAppConfig();

            }

        }
    };

    /**
     * 잠금 설정 사용 토글 버튼 리스너
     */
    CompoundButton.OnCheckedChangeListener lockCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Stored locally only, with no server call. onCreate reads this pref the next time the
            // screen opens to decide whether to ask for verification.
            UserPrefs
                    .getInstance(getApplicationContext())
                    .setUseLock(isChecked);
        }
    };

    /**
     * 푸시알림 받기 토글 버튼
     */
    View.OnClickListener alarmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // This switch uses a 2000 ms window, wider than most handlers here; a rejected tap is
            // flipped back as in the auto-login handler.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000L) {
                alarmSwitch.setChecked(!alarmSwitch.isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            UserPrefs
                    .getInstance(getApplicationContext())
                    .setUseNotification(alarmSwitch.isChecked());

            saveAppConfig();
        }
    };

    /**
     * 알림바 위젯 컨트롤 사용 토글 버튼
     */
    View.OnClickListener notifyBarWidgetControlClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Same revert-on-reject pattern as the alarm switch, with a 2000 ms window.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000L) {
                notifyBarWidgetControlSwitch.setChecked(!notifyBarWidgetControlSwitch.isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            UserPrefs
                    .getInstance(getApplicationContext())
                    .setUseNotiBarWidget(notifyBarWidgetControlSwitch.isChecked());

            // The config is saved first, then KService is asked to reload the notification-bar
            // widget after the pref has been stored.
            saveAppConfig();
            reloadNotifyWidget();
        }
    };

    /**
     * 알림바 배경색 변경 버튼
     */
    View.OnClickListener notifyBarBgColorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Opens the background colour chooser; the chosen value is saved inside that dialog's
            // callback.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
            lastClickTime = SystemClock.elapsedRealtime();

            showBgColorDialog();

        }
    };

    /**
     * 알림바 위젯 스타일 변경 버튼
     */
    View.OnClickListener notifyBarStyleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
            lastClickTime = SystemClock.elapsedRealtime();

            showStyleDialog();
        }
    };

    /**
     * 즐겨찾기 버튼
     */
    View.OnClickListener favoritesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Opens the favourite door chooser; saving happens in the dialog's selection callback.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
            lastClickTime = SystemClock.elapsedRealtime();

            showDoorSelectDialog();
        }
    };

    /**
     * 오픈 소스 라이브러리 버튼
     */
    View.OnClickListener openSourceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
            lastClickTime = SystemClock.elapsedRealtime();

            showOpenSourceDialog();
        }
    };

    /**
     * 로그 파일 저장 리스너
     */
    CompoundButton.OnCheckedChangeListener saveToLogCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked-change listener cannot undo the flip here, so only the pref write and the
            // permission check depend on passing the debounce window.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
            lastClickTime = SystemClock.elapsedRealtime();

            UserPrefs
                    .getInstance(getApplicationContext())
                    .setSaveToLogFile(isChecked);

            // The flag is stored first, then the inherited storage-permission check runs.
            checkStoragePermission();
        }
    };

    /**
     * geofence 경로 사용여부 스위치 리스너
     */
    CompoundButton.OnCheckedChangeListener geofenceCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This listener also fires when loadSettings restores the switch, and then it moves
            // lastClickTime to that moment.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
            lastClickTime = SystemClock.elapsedRealtime();

            UserPrefs.getInstance(getApplicationContext()).setUsePathsenseGeofence(isChecked);
            // refreshGeofence returns without doing anything while the service reference is null;
            // the pref has already been stored either way.
            refreshGeofence(); //geofence update
        }
    };

    /**
     * One listener serves all three terms buttons; onTermsClick picks the page by view id. The
     * lint suppression covers switching on R.id values.
     */
    @SuppressLint("NonConstantResourceId")
    View.OnClickListener termsClickListener = v ->
    onTermsClick(v);

    /**
     * 갱신 메시지 표시
     */
    Runnable updateMessageRunnable = new Runnable() {

        @Override
        public void run() {

            // Runs on the UI thread. Until both versions are known it leaves updateMsgView
            // unchanged.
            if (latestVersion != null && currentVersion != null) {

                // Example: latest "1.3.0" and current "1.2.9" compare as minor 3 > 2, so the
                // update text is shown and the view becomes tappable.
                if (isUpdateAvailable(latestVersion, currentVersion)) {
                    updateMsgView.setText(R.string.app_config_update_version);

                    // The click handler is attached only in the update branch, so the "newest
                    // version" text stays inert.
                    updateMsgView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (SystemClock.elapsedRealtime() - lastClickTime < 2000L) return;
                            lastClickTime = SystemClock.elapsedRealtime();

                            openPlayStore();
                        }
                    });

                } else {

                    updateMsgView.setText(R.string.app_config_newest_version);
                }
            }
        }
    };

    /**
     * 노티 위젯 관련 private 메소드 시작
     */

    /**
     * 배경색 이름 얻기
     */
    private String notifyBarBgColorName(final int type) {

        // Types 0, 1 and 2 map to the three colour names. Any other value gets item02's name, the
        // same as type 1.
        String name;

        switch (type) {

            case 0:
                name = getString(R.string.app_config_notify_bar_widget_bg_color_item01);
                break;

            case 1:
                name = getString(R.string.app_config_notify_bar_widget_bg_color_item02);
                break;

            case 2:
                name = getString(R.string.app_config_notify_bar_widget_bg_color_item03);
                break;

            default:
                name = getString(R.string.app_config_notify_bar_widget_bg_color_item02);
                break;
        }

        return name;
    }

        /**
         * 노티 위젯 스타일 이름 얻기
         */
        private String notifyBarStyleName(final int type) {

            // Types 0, 1 and 2 map to the three style names, matching the ids that showStyleDialog
            // offers.
            String name;

            switch (type) {

                case 0:
                    name = getString(R.string.app_config_notify_bar_widget_style_item01);
                    break;

                case 1:
                    name = getString(R.string.app_config_notify_bar_widget_style_item02);
                    break;

                case 2:
                    name = getString(R.string.app_config_notify_bar_widget_style_item03);
                    break;

                default:
                    name = getString(R.string.app_config_notify_bar_widget_bg_color_item01);
                    break;
            }

            return name;
        }

    /**
     * NFC카드 사용에 대한 안내 보여주기
     */
    private void showNfcCardGuide() {

        // Joins nine string resources into one message; double newlines split it into groups and
        // single newlines split lines inside a group.
        String guideMsg = getResources().getString(R.string.app_config_nfc_card_use_guide_msg1) + "\n\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg2) + "\n\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg3) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg4) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg5) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg6) + "\n\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg7) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg8) + "\n "
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg9);

        // The confirm handler calls clearSessionAndExit and then checkNfcSettings, in that order.
        showMessageDialog(guideMsg, MessageType.INFORMATION, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // preventing double, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                clearSessionAndExit();

                checkNfcSettings();
            }
        });
    }

    /**
     * NFC가 켜져 있지 않으면 NFC 설정 화면으로 안내
     */
    private void checkNfcSettings() {

        // When NFC is already on, no dialog is shown.
        if (!EvsaToUtils.isNfcEnabled(getApplicationContext())) {

            showMessageDialog(
                    getResources().getString(R.string.app_config_nfc_card_use_setting_msg),
                    MessageType.INFORMATION, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (SystemClock.elapsedRealtime() - lastClickTime < 2000L) return;
                            lastClickTime = SystemClock.elapsedRealtime();

                            // Opens the system NFC settings screen by its action string, then
                            // calls clearSessionAndExit.
                            startActivity(new Intent("android.settings.NFC_SETTINGS"));
                            clearSessionAndExit();
                        }
                    });
        }
    }

    /**
     * A warning alert with no confirm listener.
     */
    private void showNfcNotSupported(){

        showAlertDialog (
                getResources().getString(R.string.app_config_nfc_card_use_not_support),
                MessageType.WARRING, null);
    }

    private void onTermsClick(View v){

        // Dispatches on the tapped button's id; other ids fall through and do nothing.
        switch(v.getId()){

            case R.id.app_term_of_service_btn:
                openTermsOfService();
                break;

            case R.id.app_private_policy_btn:
                openPrivacyPolicy();
                break;

            case R.id.app_terms_location_btn:
                openTermsLocation();
                break;
        }
    }

    /**
     * The button's visible label becomes the web page title, so the page header matches the button
     * the user tapped.
     */
    private void openTermsOfService() {
        openWebView(
                termsOfServiceButton.getText().toString(),
                getString(R.string.signup01_terms_service_link));
    }

    private void openPrivacyPolicy() {
        openWebView(
                privacyPolicyButton.getText().toString(),
                getString(R.string.signup01_terms_privacy_link));
    }

    private void openTermsLocation() {
        openWebView(
                termsLocationButton.getText().toString(),
                getString(R.string.signup01_terms_location_link));
    }

    private void showDoorSelectDialog() {

        // With a null or empty cached door list, an info message is shown instead of an empty
        // chooser.
        List<PermissionRelatedDataModel> doorList = DoorCache.getDoorList();

        if (doorList == null || doorList.size() == 0){

            showNoFavorites();
            return;
        }

        List<FilteredChoiceItem> choiceList = new ArrayList<FilteredChoiceItem>();

        for(PermissionRelatedDataModel item : doorList){

            // Each door becomes a choice keyed by its door id, which is the id later passed to
            // onItemSelected.
            FilteredChoiceItem choiceItem = new FilteredChoiceItem(item.getDoorName(), item.getDoorId());

            // Marks as checked the door whose id equals the stored favourite. If no id matches, no
            // item starts checked.
            if (choiceItem.getId() == UserPrefs.getInstance(getApplicationContext()).getFavoriteDoorId())
            {
                choiceItem.setChecked(true);
            }

            choiceList.add(choiceItem);
        }

        ListChoiceDialog doorSelectDialog = new ListChoiceDialog(this, choiceList);

        doorSelectDialog.setListener(new ListChoiceDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(final long itemId, String itemName) {

                // The pref is updated before saveAppConfig because saveAppConfig reads the
                // favourite door id back from UserPrefs.
                UserPrefs
                        .getInstance(getApplicationContext())
                        .setFavoriteDoorId(itemId);

                favoritesButton.setText(itemName);

                // Keeps DoorCache's favourite in step with the pref.
                DoorCache.setFavoriteDoorId(itemId);
                saveAppConfig();
            }
        });

        doorSelectDialog.show();
    }

    /**
     * 알림바 배경색 설정
     */
    private void showBgColorDialog() {

        // Ids 0 to 2 match the type values that notifyBarBgColorName maps to names.
        List<RadioItem> radioList = new ArrayList<RadioItem>();

        RadioItem item01 = new RadioItem(getString(R.string.app_config_notify_bar_widget_bg_color_item01), 0);
        RadioItem item02 = new RadioItem(getString(R.string.app_config_notify_bar_widget_bg_color_item02), 1);
        RadioItem item03 = new RadioItem(getString(R.string.app_config_notify_bar_widget_bg_color_item03), 2);

        radioList.add(item01);
        radioList.add(item02);
        radioList.add(item03);

        int selectedType = UserPrefs.getInstance(getApplicationContext()).getNotiBarWidgetBackColorType();

        // Pre-selects the stored type and stops at the first match; a stored value outside 0 to 2
        // leaves every item unselected.
        for(RadioItem item : radioList)
        {
            if(item.getId() == selectedType)
            {
                item.setSelected(true);
                break;
            }
        }

        ListChoiceDialog2 dialog =
                new ListChoiceDialog2(
                        getString(R.string.app_config_notify_bar_widget_bg_color_dialog_title), this, radioList);

        dialog.setListener(new ListChoiceDialog2.OnChoiceListener() {
            @Override
            public void onChoiceSelected(int type, String name) {

                // Stored before saveAppConfig so that the rebuilt model carries the new colour
                // type; the widget reload follows.
                UserPrefs
                        .getInstance(getApplicationContext())
                        .setNotiBarWidgetBackColorType(type);

                notifyBarBgColorButton.setText(name);
                saveAppConfig();
                reloadNotifyWidget();
            }
        });

        dialog.show();
    }


    /**
     * 알림바 위젯 스타일 변경
     */
    private void showStyleDialog() {

        // Same three-item pattern as the colour chooser, using style ids 0 to 2.
        List<RadioItem> choiceItemList = new ArrayList<RadioItem>();

        RadioItem item01 = new RadioItem(getString(R.string.app_config_notify_bar_widget_style_item01), 0);
        RadioItem item02 = new RadioItem(getString(R.string.app_config_notify_bar_widget_style_item02), 1);
        RadioItem item03 = new RadioItem(getString(R.string.app_config_notify_bar_widget_style_item03), 2);

        choiceItemList.add(item01);
        choiceItemList.add(item02);
        choiceItemList.add(item03);

        int selectedType = UserPrefs.getInstance(getApplicationContext()).getNotiBarWidgetType();

        for(RadioItem item : choiceItemList)
        {
            if(item.getId() == selectedType)
            {
                item.setSelected(true);
                break;
            }
        }

        ListChoiceDialog2 dialog =
                new ListChoiceDialog2(
                        getString(R.string.app_config_notify_bar_widget_style_dialog_title), this, choiceItemList);

        dialog.setListener(new ListChoiceDialog2.OnChoiceListener() {
            @Override
            public void onChoiceSelected(int type, String name) {

                // Stored before saveAppConfig so the model it builds has the new style, then the
                // widget is reloaded.
                UserPrefs
                        .getInstance(getApplicationContext())
                        .setNotiBarWidgetType(type);

                notifyBarStyleButton.setText(name);
                saveAppConfig();
                reloadNotifyWidget();
            }
        });

        dialog.show();
    }


    /**
     * 알림바 위젯 다시 불러오기
     */
    private void reloadNotifyWidget() {

        // Explicit intent to KService, with action "notifyWidgetAction" and an "action" extra of
        // "reload".
        Intent i = new Intent(this, KService.class); //Define this intent
        i.setAction("notifyWidgetAction");
        i.putExtra("action", "reload");

        startService(i);
    }

    /**
     * geofence를 재등록 해주기
     */
    private void refreshGeofence(){

        // service is an inherited field; when it is null the geofence is not re-registered.
        if(service == null) {
            return;
        }

        service.updateGeofence();
    }

    /**
     * 앱환경설정값을 서버에 저장
     */
    private void saveAppConfig() {

        // Rebuilds the whole config from UserPrefs on each call, so every caller must store its
        // own change first. Booleans go out as 1 or 0; for example, fingerprint on and
        // notifications off give useFingerprint 1 and useNoti 0.
        UserPrefs userPrefs = UserPrefs.getInstance(this);

        long doorId = userPrefs.getFavoriteDoorId();
        int useFingerprint = userPrefs.isUseFingerprint() ? 1 : 0;
        int useNotification = userPrefs.isUseNotification() ? 1 : 0;
        int useNotiBarWidget = userPrefs.isUseNotiBarWidget() ? 1 : 0;
        int backType = userPrefs.getNotiBarWidgetBackColorType();
        int barType = userPrefs.getNotiBarWidgetType();
        int useSmartNfc = userPrefs.isUseSmartNfc() ? 1 : 0;

        AppConfigModel appConfig = new AppConfigModel();

        appConfig.setFavDoorId(doorId);
        appConfig.setUseFingerprint(useFingerprint);
        appConfig.setUseNoti(useNotification);
        appConfig.setUseNotiBarWidget(useNotiBarWidget);
        appConfig.setNotiBarWidgetBackColorType(backType);
        appConfig.setNotiBarWidgetType(barType);
        appConfig.setUseSmartNfc(useSmartNfc);

        // The call is asynchronous. Local prefs already hold the new values whatever the server
        // answers.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .updateAppConfig(appConfig, new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onSuccess(Object model) {

                        UpdateAppConfig.Response res = (UpdateAppConfig.Response)model;

                        if (res.getResultType() == ResultType.SUCCESS){

                            // Only a SUCCESS result sets RESULT_OK for the caller; other results
                            // and onFail leave the activity result unchanged.
                            setResult(RESULT_OK);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        // noop
                    }
                });
    }

    private void bindViews() {

        // 백버튼
        ImageButton backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        // 자동로그인 스위치
        autoLoginSwitch = (ToggleButton) findViewById(R.id.app_auto_login_switch);
        // Auto-login, alarm and widget switches use click listeners, so restoring them in
        // loadSettings does not trigger a save.
        autoLoginSwitch.setOnClickListener(autoLoginClickListener);

        // 지문인식 설정 스위치
        fingerSwitch = (ToggleButton) findViewById(R.id.app_finger_switch);
        // Finger, lock and NFC use checked-change listeners, which will run when loadSettings
        // changes their state.
        fingerSwitch.setOnCheckedChangeListener(fingerCheckedListener);

        // 잠금 설정 스위치
        lockSwitch = (ToggleButton) findViewById(R.id.app_lock_switch);
        lockSwitch.setOnCheckedChangeListener(lockCheckedListener);

        //nfc 카드 사용 스위치
        nfcCardUseSwitch = (ToggleButton)findViewById(R.id.app_nfc_card_use_switch);
        nfcCardUseSwitch.setOnCheckedChangeListener(nfcCheckedListener);

        // 알림 받기 스위치
        alarmSwitch = (ToggleButton) findViewById(R.id.app_alarm_switch);
        alarmSwitch.setOnClickListener(alarmClickListener);

        notifyBarWidgetControlSwitch = (ToggleButton) findViewById(R.id.app_notify_bar_widget_control_use_switch);
        notifyBarWidgetControlSwitch.setOnClickListener(notifyBarWidgetControlClickListener);

        // 알림바 배경색 변경 버튼
        notifyBarBgColorButton = (Button) findViewById(R.id.app_notify_bar_widget_bg_color_btn);
        notifyBarBgColorButton.setOnClickListener(notifyBarBgColorClickListener);

        // 알림바 스타일
        notifyBarStyleLayout = (RelativeLayout) findViewById(R.id.app_notify_bar_widget_style_layout);

        notifyBarStyleButton = (Button) findViewById(R.id.app_notify_bar_widget_style_btn);
        notifyBarStyleButton.setOnClickListener(notifyBarStyleClickListener);

        // 즐겨찾기
        favoritesButton = (Button) findViewById(R.id.app_favorites_btn);
        favoritesButton.setOnClickListener(favoritesClickListener);

        //오픈소스 라이브러리 로고
        openSourceButton = (Button) findViewById(R.id.app_open_source_btn);
        openSourceButton.setOnClickListener(openSourceClickListener);

        // 버전
        versionButton = (Button) findViewById(R.id.app_version_btn);

        // 갱신 메시지
        updateMsgView = (TextView) findViewById(R.id.app_update_msg_view);

        // 히든 옵션
        // - 로그 파일 저장 기능 부착
        hiddenOptionLayout = (LinearLayout) findViewById(R.id.app_hidden_option_layout);

        // 로그 파일 저장 switch
        saveToLogFileSwitch = (ToggleButton) findViewById(R.id.app_save_to_log_file_switch);
        // The switch is restored before its listener is attached, so loading it does not re-store
        // the flag or run the permission check.
        saveToLogFileSwitch.setChecked(UserPrefs.getInstance(getApplicationContext()).isSaveToLogFile());
        saveToLogFileSwitch.setOnCheckedChangeListener(saveToLogCheckedListener);

        //geofence 사용여부 switch
        pathsenseGeofenceSwitch = (ToggleButton) findViewById(R.id.app_pathsense_geofence_use_switch);
        // This listener is attached before loadSettings sets the switch, so a stored true fires it
        // during loading.
        pathsenseGeofenceSwitch.setOnCheckedChangeListener(geofenceCheckedListener);

        //서비스이용약관 버튼
        termsOfServiceButton = (Button)findViewById(R.id.app_term_of_service_btn);
        termsOfServiceButton.setOnClickListener(termsClickListener);

        //개인정보보호정책
        privacyPolicyButton = (Button)findViewById(R.id.app_private_policy_btn);
        privacyPolicyButton.setOnClickListener(termsClickListener);

        //위치기반서비스 이요약관
        termsLocationButton = (Button)findViewById(R.id.app_terms_location_btn);
        termsLocationButton.setOnClickListener(termsClickListener);
    }

    private void loadSettings() {

        // Must run after bindViews, since every switch and button field is read here.
        boolean autoLogin = UserPrefs.getInstance(getApplicationContext()).isAutoLogin();
        autoLoginSwitch.setChecked(autoLogin);

        // 지문인식 사용여부 조회하여 셋팅
        boolean useFinger = UserPrefs.getInstance(getApplicationContext()).isUseFingerprint();

        // On a device without fingerprint support the switch shows off whatever the stored value
        // is.
        if (!EvsaToUtils.isFingerprintAvailable(AppConfigActivity.this)) {
            useFinger = false;
        }

        // If this changes the switch state, fingerCheckedListener runs; with a stored true and
        // support present, it stores true again and calls saveAppConfig.
        fingerSwitch.setChecked(useFinger);

        // 잠금 설정 조회하여 셋팅
        boolean useLock = UserPrefs.getInstance(getApplicationContext()).isUseLock();
        lockSwitch.setChecked(useLock);

        boolean useNFC = UserPrefs.getInstance(getApplicationContext()).isUseSmartNfc();
        // initializing is still true here, so nfcCheckedListener returns at once.
        nfcCardUseSwitch.setChecked(useNFC);

        // 푸시설정 값 조회하여 셋팅
        boolean useAlarm = UserPrefs.getInstance(getApplicationContext()).isUseNotification();
        alarmSwitch.setChecked(useAlarm);

        boolean useNotifyControl = UserPrefs.getInstance(getApplicationContext()).isUseNotiBarWidget();
        notifyBarWidgetControlSwitch.setChecked(useNotifyControl);

        // 알림바 위젯 배경색
        int bgColorType = UserPrefs.getInstance(getApplicationContext()).getNotiBarWidgetBackColorType();
        // Buttons show the name of the stored type rather than the raw number.
        notifyBarBgColorButton.setText(notifyBarBgColorName(bgColorType));

        // 알림바 위젯 스타일
        int barStyleType= UserPrefs.getInstance(getApplicationContext()).getNotiBarWidgetType();
        notifyBarStyleButton.setText(notifyBarStyleName(barStyleType));

        //일부 제조사 폰들의 경우 스타일 변경하지 않는다.
        String manufacture = Build.MANUFACTURER;
        // Exact, case-sensitive matches on Build.MANUFACTURER. For these makers the style row is
        // hidden and labelled with type 0, but the stored style type is left unchanged.
        if (manufacture.equals("OPPO") || manufacture.equals("HUAWEI") || manufacture.equals("vivo") || manufacture.equals("Xiaomi")) {
            notifyBarStyleButton.setText(notifyBarStyleName(0));
            notifyBarStyleButton.setEnabled(false);
            notifyBarStyleLayout.setVisibility(View.GONE);
        }

        // 즐겨찾기
        long favoritesDoorId = UserPrefs.getInstance(getApplicationContext()).getFavoriteDoorId();
        // The label comes from DoorCache for the stored favourite id.
        favoritesButton.setText(DoorCache.getDoorName(favoritesDoorId));

        // 버전
        String ver = "ver " + UserPrefs.getInstance(getApplicationContext()).getAppVersion();
        versionButton.setText(ver);

        //최신 버전 조회
        checkLatestVersion();

        //geofence 사용여부
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        pathsenseGeofenceSwitch.setChecked(userPrefs.isUsePathsenseGeofence());

        // Cleared last, so every restore above is treated as loading rather than as a user change.
        initializing = false;
    }

    private void updateLockSettingVisibility(){

        ApiServer20 api = ApiServer20.getInstance();

        // Only EVSATO-authenticated accounts see the lock setting row.
        boolean isNormalMember = api.getAuthType() == AuthType.EVSATO;

        // EVSATO 계정이 아닐 경우 잠금 설정 영역 숨김
        RelativeLayout lockSettingLayout = (RelativeLayout)findViewById(R.id.app_lock_setting_layout);

        // Only the EVSATO auth type shows the lock row; every other auth type hides it.
        if (isNormalMember) {
            lockSettingLayout.setVisibility(View.VISIBLE);
        } else{
            lockSettingLayout.setVisibility(View.GONE);
        }
    }

    private void showUpdateDialog() {

        // The first listener dismisses the dialog and opens the store page; the second only
        // dismisses it. Both share the screen's 1000 ms debounce.
        updateDialog = new VersionUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
                lastClickTime = SystemClock.elapsedRealtime();

                updateDialog.dismiss();
                openPlayStore();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
                lastClickTime = SystemClock.elapsedRealtime();

                updateDialog.dismiss();
            }
        });

        updateDialog.show();
    }

    private void verifyBeforeSettings() {

        // Fingerprint is used only when the user enabled it and the device supports it; every
        // other case falls back to the password dialog.
        boolean useFinger = UserPrefs.getInstance(getApplicationContext()).isUseFingerprint();
        boolean fingerSupport = EvsaToUtils.isFingerprintAvailable(this);

        if(useFinger && fingerSupport) {
            showFingerprintDialog();
        }else{
            showPasswordDialog();
        }
    }

    private void showFingerprintDialog(){

        FingerprintDialog fingerprintDialog = new FingerprintDialog(this);
        fingerprintDialog.setListener(new FingerprintDialog.FingerprintListener() {
            @Override
            public void onResult(boolean success) {

                // On success the dialog closes after 1300 ms. On failure nothing happens here and
                // the dialog stays open.
                if(success) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fingerprintDialog.dismiss();
                        }
                    }, 1300);

                }
            }

            @Override
            public void onUsePassword() {

                // Switches from fingerprint to password verification.
                fingerprintDialog.dismiss();
                showPasswordDialog();
            }

            @Override
            public void onCancel() {

                fingerprintDialog.dismiss();
                // Cancelling verification closes the settings screen with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        fingerprintDialog.show();
    }

    private void showPasswordDialog() {

        passwordDialog = new PasswordDialog(this, new PasswordDialog.PasswordListener() {

            @Override
            public void onPasswordEntered(String password) {
                // 서버로 패스워드 검증 요청한다
                verifyPassword(password);
            }

            @Override
            public void onCancel() {

                // Same as fingerprint cancel: the screen closes with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        passwordDialog.show();
    }

    private void showOpenSourceDialog(){

        OpenLicenseDialog dialog = new OpenLicenseDialog(AppConfigActivity.this);
        dialog.show();
    }

    private void loadVersionInfo() {
        // Meant to run off the UI thread through loadVersionInBackground; the UI update is posted
        // back with runOnUiThread.
        latestVersion = VersionUtil.getStoreVersion(getPackageName());
        currentVersion = UserPrefs.getInstance(getApplicationContext()).getAppVersion();

        runOnUiThread(updateMessageRunnable);
    }

    private void checkLatestVersion() {

        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestVersionCheck(new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onSuccess(Object model) {

                        RequestVersionCheck.Response res = (RequestVersionCheck.Response)model;
                        // Only a SUCCESS response updates the version fields; failures leave the
                        // message view unchanged.
                        if (res.getResultType() == ResultType.SUCCESS){

                            applyVersionCheckResult(res);
                        }
                    }
                    @Override
                    public void onFail(String error) {
                        //noop
                    }
                });
    }

    private void loadVersionInBackground() {

        // Runs loadVersionInfo on a new plain thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                loadVersionInfo();
            }
        }).start();
    }

    private void openPlayStore() {

        final String appId = getPackageName();
        String src = "https://play.google.com/store/apps/details?id=%s";
        // Fills the package name into the store details URL, which is opened through an
        // ACTION_VIEW intent.
        src = String.format(src, appId);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(src));
        startActivity(i);
    }

    //서버로 사용자 비밀번호 검증
    private void verifyPassword(final String password) {

        // The loading indicator stays until one of the two callbacks dismisses it.
        this.showLoading();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .verifyPassword(password, new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String error) {

                        // A transport failure is reported to the user the same way as a wrong
                        // password.
                        dismissLoading();
                        showPasswordFailDialog();
                    }

                    @Override
                    public void onSuccess(Object model) {

                        VerifyPassword.Response res = (VerifyPassword.Response)model;
                        if (res.getResultType() == ResultType.SUCCESS){

                            // A correct password closes only the dialog, leaving the settings
                            // screen open behind it.
                            passwordDialog.closeDialog();

                        }else{

                            // A non-SUCCESS result shows the warning alert.
                            showPasswordFailDialog();
                        }

                        dismissLoading();
                    }
                });
    }

    /**
     * Confirm handler for the wrong-password alert, debounced with the shared 1000 ms window.
     */
    View.OnClickListener failConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)  return;
            lastClickTime = SystemClock.elapsedRealtime();

            dismissAlertDialog();
        }
    };

    private void applyVersionCheckResult(RequestVersionCheck.Response res) {

        VersionCheckModel check = res.getData();

        String currentVersion = UserPrefs.getInstance(getApplicationContext()).getAppVersion();
        // Writes the locally stored app version into the response model before the version fields
        // are set.
        check.setCurrentVersion(currentVersion);

        latestVersion = check.getLastVersion();
        this.currentVersion = UserPrefs.getInstance(getApplicationContext()).getAppVersion();

        // runOnUiThread runs the runnable at once when already on the UI thread, otherwise it is
        // posted to the UI thread.
        runOnUiThread(updateMessageRunnable);
    }

    /**
     * Compares the major, minor and build parts as numbers, not as strings. Example: latest
     * "1.2.3" and current "1.2.10" give build 3 < 10 with equal major and minor, so the result is
     * false. Latest "2.0.0" and current "1.9.9" skip the first two checks and return 2 > 1, true.
     */
    private boolean isUpdateAvailable(String latestVersion, String currentVersion) {

        int latestMajor = parseVersionPart(latestVersion, 1);
        int latestMinor = parseVersionPart(latestVersion, 2);
        int latestBuild = parseVersionPart(latestVersion, 3);

        int currentMajor = parseVersionPart(currentVersion, 1);
        int currentMinor = parseVersionPart(currentVersion, 2);
        int currentBuild = parseVersionPart(currentVersion, 3);

        // 빌드 레벨에서 버전 검사
        if (latestMajor == currentMajor && latestMinor == currentMinor && latestBuild > currentBuild) return true;

        // 마이너 레벨에서 버전 검사
        if (latestMajor == currentMajor) {

            if (latestMinor > currentMinor) return true;
        }

        // 메이저 레벨에서 버전 검사
        return latestMajor > currentMajor;
    }

    /**
     * Takes the level-th dot-separated number. It first drops level-1 leading pieces, then cuts at
     * the next dot, or at "(" when no dot is left. Example: "1.4.12(305)" at level 3 becomes
     * "12(305)" and then "12", giving 12. A non-numeric piece makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int parseVersionPart(String version, int level) {

        int point = 0;

        while (point < (level - 1)) {

            // With no dot left, indexOf gives -1 and substring(0) keeps the whole string. So "2"
            // reads as 2 at levels 1, 2 and 3.
            version = version.substring(version.indexOf(".") + 1);
            point++;
        }

        int indexOfDot = version.indexOf(".");
        String versionNumber;

        if (indexOfDot == -1) { //.이 없는 경우

            int indexOfOpenBracket = version.indexOf("(");

            if (indexOfOpenBracket == -1) {
                versionNumber = version.substring(0, version.length());
            } else {
                versionNumber = version.substring(0, indexOfOpenBracket);
            }

        } else {
            versionNumber = version.substring(0, indexOfDot);
        }

        int v = Integer.valueOf(versionNumber);
        return v;
    }

    protected void showNoFavorites(){

        // Formats the resource string with no arguments under the default locale.
        String msg = String.format(
                Locale.getDefault(),
                getString(R.string.app_config_favorites_list_none));

        showMessageDialog(msg, MessageType.INFORMATION, null);
    }

    protected void showPasswordFailDialog() {

        showAlertDialog(
                getString(R.string.my_page_password_change_confirm_fail_msg1),
                MessageType.WARRING,
                failConfirmListener);
    }

    @Override
    protected void openWebView(String title, String url) {

        // Passes the title and URL under the extra keys "Title" and "Url".
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("Title", title);
        i.putExtra("Url", url);
        startActivity(i);
    }


    /*****************************************************************************************
     *
     * Lifecycle handlers
     *
     *****************************************************************************************/
    @Override
    public void finish() {

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Views must be bound before the lock row's visibility is set and before loadSettings
        // restores values.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_config);
        bindViews();
        updateLockSettingVisibility();

        loadSettings();

        //로그인한 사용자가 keywe회원가입 한 사용자이고 앱설정에 보안설정 사용함으로 되어 있으면 비밀번호를 한 번 더 입력하게 하자.
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO) {

            if (UserPrefs.getInstance(getApplicationContext()).isUseLock())
            {
                // 지문 사용이 설정되어있다면 지문인식 먼저 띄운다.
                verifyBeforeSettings();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /*****************************************************************************************
     *
     * About Touch event
     *
     *****************************************************************************************/

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // 히든옵션
        // - 1초 안에 연속 터치 시 활성화
        if( event.getAction() == MotionEvent.ACTION_DOWN ){

            // Activity.onTouchEvent receives only touches that no view consumed. A tap more than
            // 1000 ms after lastTouchTime starts a new burst with count 0. lastTouchTime is not
            // moved by taps inside the window, so the window is measured from the first tap. Six
            // taps inside that second bring the count to 5 and reveal the hidden options, which
            // then stay visible.
            if( System.currentTimeMillis() <= lastTouchTime + 1000 ){

                ++touchCount;
                if( touchCount >= 5 ){
                    hiddenOptionLayout.setVisibility(View.VISIBLE);
                }

            }else{

                lastTouchTime = System.currentTimeMillis();
                touchCount = 0;
            }
        }

        return super.onTouchEvent(event);
    }
}
