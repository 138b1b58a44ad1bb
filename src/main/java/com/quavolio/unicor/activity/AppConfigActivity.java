/*
 * Settings screen that shows the user's stored app preferences, lets each one be changed, and
 * sends the full configuration to the server after most changes. bindViews attaches listeners,
 * updateLockSettingVisibility and loadSettings fill the views from AppInfo, and onCreate then asks
 * for fingerprint or password authentication when the EVSATO lock applies. Handlers that call
 * saveAppConfigToServer write AppInfo first, because the request is rebuilt from AppInfo alone.
 * Click handlers share one lastClickTime for debouncing, and the version text is filled by a
 * runnable that reads marketVersion and currentVersion once the version check has set them.
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavolio.unicor.R;
import com.quavolio.unicor.adapter.DoorListItem;
import com.quavolio.unicor.adapter.NotifyWidgetItem;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.DoorFavoritesChoiceDialog;
import com.quavolio.unicor.dialog.NotifyWidgetItemChoiceDialog;
import com.quavolio.unicor.dialog.OpenSourceLicenseDialog;
import com.quavolio.unicor.dialog.VersionAppUpdateDialog;
import com.quavolio.unicor.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.unicor.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.MarketVersionChecker;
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

public class AppConfigActivity extends BaseBarColorActivity {


    /**
     * True while loadSettings is filling the views. Only the NFC listener checks it, so setChecked
     * calls made during loading do not save or show NFC dialogs. loadSettings clears it as its
     * last step.
     */
    private boolean isInit = true;

    //자동로그인
    protected ToggleButton v_autoLogin;

    //화면잠금
    protected ToggleButton v_lockSettings;

    //지문인식
    protected ToggleButton v_fingerprint;

    //NFC 카드 얼리기 사용 여부
    protected ToggleButton v_nfcCardUse;
    //푸쉬서비스 사용
    protected ToggleButton v_pushService;

    //노티바 위젯
    protected ToggleButton v_notifyWidget;

    //노티바 위젯 배경
    protected Button v_notifyWidgetColor;
    //노티바 위젯 구현형태
    protected RelativeLayout v_notifyWidgetStyleLayout;
    protected Button v_notifyWidgetStyle;

    //즐겨찾기
    protected Button v_favorites;

    //오픈소스 라이센스
    protected Button v_openSourceLicense;

    //버전정보
    protected Button v_version;

    //버전 업데이트 메시지
    protected TextView v_updateMsg;

    //숨은 옵션 레이아웃
    protected LinearLayout v_hiddenOption;

    //Geofence 사용
    protected ToggleButton v_geofence;

    //로그 파일 저장(숨은 옵션)
    private ToggleButton v_saveToLogFile;

    /**
     * Filled by applyVersionCheckResponse or loadVersionInfo and read by
     * updateVersionTextRunnable. Both stay null until one of those runs, and the runnable does
     * nothing while either is null.
     */
    String marketVersion;
    String currentVersion;


    //마켓 업데이트 다이얼로그
    VersionAppUpdateDialog versionUpdateDialog;

    /**
     * Kept in a field so the verifyPassword2 callback can close this same dialog after the server
     * accepts the password.
     */
    PasswordConfirmDialog passwordConfirmDialog;

    /**
     * Shared debounce timestamp in elapsedRealtime milliseconds. Every click handler and some
     * checked-change handlers compare against it, so an accepted tap on one control also blocks a
     * quick tap on a different control.
     */
    private long lastClickTime = 0;
    /**
     * Wall-clock time of the tap that started the current hidden-option tap sequence. Zero means
     * no sequence has started yet.
     */
    private long lastTouchTime = 0;
    /**
     * Taps counted after the starting tap and within one second of it. Reaching 5 reveals
     * v_hiddenOption.
     */
    private int tapCount = 0;


    /**
     * A second press within one second of the last accepted click is ignored, so a quick double
     * press reaches finish only once.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            finish();
        }
    };

    /**
     * ToggleButton flips its own checked state before onClick runs. A click rejected within one
     * second of lastClickTime therefore flips it back, keeping the view in step with AppInfo. An
     * accepted click stores the new state. Auto login is kept only locally and is not part of the
     * server configuration.
     */
    View.OnClickListener autoLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                v_autoLogin.setChecked(!v_autoLogin.isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            boolean checked = v_autoLogin.isChecked();
            AppInfo.getInstance(getApplicationContext()).setAutoLogin(checked);
        }
    };

    /**
     * Not guarded by isInit, so the setChecked call in loadSettings also reaches it. Turning the
     * switch on is kept only when AppUtils reports fingerprint support. Otherwise the switch is
     * set back to false, which re-enters this listener with false, so false is stored and saved.
     */
    CompoundButton.OnCheckedChangeListener fingerprintCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                //지문 인식 지원여부 확인
                if (AppUtils.checkFingerprintSupport(getApplicationContext())) {
                    AppInfo.getInstance(getApplicationContext()).setFingerprintUse(isChecked);
                    saveAppConfigToServer();
                } else {
                    //Finger print not support.
                    v_fingerprint.setChecked(false);
                }
            } else {
                AppInfo.getInstance(getApplicationContext()).setFingerprintUse(isChecked);
                saveAppConfigToServer();
            }
        }
    };

    /**
     * Does nothing during loadSettings. Turning on requires an NFC adapter: with one, the choice
     * is stored, sent and followed by the guide dialog; without one, the switch is reset and an
     * unsupported message is shown. The reset re-enters this listener with false, which stores
     * false and saves.
     */
    CompoundButton.OnCheckedChangeListener nfcCardCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isInit)
                return;
            if (isChecked) {
                //NFC 카드 얼리기 지원 여부 확인
                if (AppUtils.isNFCAdapter(getApplicationContext())) {
                    AppInfo.getInstance(getApplicationContext()).setNfcCardUse(isChecked);
                    saveAppConfigToServer();
                    showNfcGuideDialog();
                } else {
                    v_nfcCardUse.setChecked(false);
                    showNfcNotSupportDialog();
                }
            } else {
                AppInfo.getInstance(getApplicationContext()).setNfcCardUse(isChecked);
                saveAppConfigToServer();
            }
        }
    };

    /**
     * Stored on every change, with no debounce and no server call. onCreate reads this value to
     * decide whether authentication is required.
     */
    CompoundButton.OnCheckedChangeListener lockSettingsCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppInfo.getInstance(getApplicationContext()).setLockSettingsUse(isChecked);
        }
    };


    /**
     * Uses the same flip-back debounce as auto login, but with a two-second window. An accepted
     * click stores the push setting and sends the full configuration.
     */
    View.OnClickListener pushServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                v_pushService.setChecked(!v_pushService.isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            boolean checked = v_pushService.isChecked();
            AppInfo.getInstance(getApplicationContext()).setPushServiceUse(checked);
            saveAppConfigToServer();

        }
    };

    /**
     * Uses a two-second debounce with flip-back. After storing and sending, KService is asked to
     * reload so the notification widget follows the new on or off state.
     */
    View.OnClickListener notifyWidgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                v_notifyWidget.setChecked(!v_notifyWidget.isChecked());
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            boolean checked = v_notifyWidget.isChecked();

            AppInfo.getInstance(getApplicationContext()).setNotifyWidgetUse(checked);
            saveAppConfigToServer();

            reloadNotifyWidgetService();
        }
    };

    /**
     * Opens the background color chooser. Presses within one second of the last accepted click are
     * dropped.
     */
    View.OnClickListener notifyWidgetColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            showNotifyWidgetColorDialog();
        }
    };


    /**
     * Opens the widget style chooser, using the same one-second debounce.
     */
    View.OnClickListener notifyWidgetStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            showNotifyWidgetStyleDialog();

        }
    };

    /**
     * Opens the favorite door chooser, using the same one-second debounce.
     */
    View.OnClickListener favoritesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            showFavoritesDialog();

        }
    };

    View.OnClickListener openSourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            showOpenSourceLicense();
        }
    };

    /**
     * Serves as the button of the password failure message, and only hides that message.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            hideMessageDialog();
        }
    };

    /**
     * Attached only after bindViews has called setChecked, so the initial stored value does not
     * reach this listener. A change arriving within one second of lastClickTime returns before
     * anything is stored. A stored change is followed by hideSystemBarsIfNeeded.
     */
    CompoundButton.OnCheckedChangeListener saveLogCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            AppInfo.getInstance(getApplicationContext()).setSaveLogFile(isChecked);

            hideSystemBarsIfNeeded();

        }
    };

    /**
     * Attached before loadSettings calls setChecked, so a stored true value reaches this listener
     * during loading and triggers reloadGeofenceService. The value is stored locally only and is
     * not sent to the server.
     */
    CompoundButton.OnCheckedChangeListener geofenceCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            AppInfo.getInstance(getApplicationContext()).setPathsenseGeofenceUse(isChecked);
            reloadGeofenceService();

        }
    };

    /**
     * Runs on the main thread through runOnUiThread and changes only v_updateMsg. When an update
     * is available, the message becomes tappable and opens the store listing, with its own
     * two-second debounce. Otherwise it shows the newest-version text.
     */
    Runnable updateVersionTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (marketVersion != null && currentVersion != null) {

                boolean update = isUpdateAvailable(marketVersion, currentVersion);

                if (update) {
                    v_updateMsg.setText(R.string.app_config_update_version);
                    v_updateMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) return;
                            lastClickTime = SystemClock.elapsedRealtime();

                            openStoreListing();
                        }
                    });
                } else {
                    v_updateMsg.setText(R.string.app_config_newest_version);
                }


            }
        }
    };

    /**
     * Builds the door chooser from DoorListData. With a null or empty list, an information message
     * is shown instead. A door is pre-checked when its id equals the stored favorite id.
     */
    private void showFavoritesDialog() {

        List<PermissionRelatedDataModel> list = DoorListData.getList();

        //즐겨찾기 목록이 없을 경우
        if (list == null || list.size() == 0) {
            showFavoritesNoneDialog();
            return;
        }

        List<DoorListItem> choiceList = new ArrayList<>();

        for (PermissionRelatedDataModel d : list) {
            DoorListItem item = new DoorListItem(d.getDoorName(), d.getDoorId());
            if (item.getDoorId() == AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId()) {
                item.setChecked(true);
            }
            choiceList.add(item);
        }

        DoorFavoritesChoiceDialog dialog = new DoorFavoritesChoiceDialog(this, choiceList);
        // AppInfo is updated before saveAppConfigToServer because the request reads the favorite
        // id from AppInfo. DoorListData also receives the new id, and the button shows the chosen
        // name.
        dialog.setIFavoritesChoice(new DoorFavoritesChoiceDialog.IDoorFavoritesChoiceCallback() {
            @Override
            public void onSelectedValue(long item, String name) {
                AppInfo.getInstance(getApplicationContext()).setFavoritesDoorId(item);
                v_favorites.setText(name);
                DoorListData.setFavoritesDoorId(item);
                saveAppConfigToServer();

            }
        });
        dialog.show();


    }

    /**
     * 노티바 위젯 배경색 다이얼로그
     */
    private void showNotifyWidgetColorDialog() {

        List<NotifyWidgetItem> choiceList = new ArrayList<>();

        // Post-increment gives item01 the value 0, item02 the value 1 and item03 the value 2.
        // These are the same values getNotifyWidgetColorText maps to labels.
        int index = 0;
        NotifyWidgetItem item01 = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_bg_color_item01), index++);
        NotifyWidgetItem item02 = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_bg_color_item02), index++);
        NotifyWidgetItem item03 = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_bg_color_item03), index);

        choiceList.add(item01);
        choiceList.add(item02);
        choiceList.add(item03);

        int currentColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();

        // Marks only the first item whose value equals the stored color. If the stored value is
        // outside 0 to 2, the dialog opens with nothing checked.
        for (NotifyWidgetItem item : choiceList) {
            if (item.getValue() == currentColor) {
                item.setChecked(true);
                break;
            }
        }

        String title = getString(R.string.app_config_notify_bar_widget_bg_color_dialog_title);
        NotifyWidgetItemChoiceDialog dialog = new NotifyWidgetItemChoiceDialog(title, this, choiceList);
        // selected is the chosen item's value. It is stored, shown as text and sent, and then
        // KService reloads the widget so the new background is applied.
        dialog.setINotifyWidgetItemChoiceCallback(new NotifyWidgetItemChoiceDialog.INotifyWidgetItemChoiceCallback() {
            @Override
            public void onSelectedValue(int selected, String text) {
                AppInfo.getInstance(getApplicationContext()).setNotifyWidgetColor(selected);
                v_notifyWidgetColor.setText(text);
                saveAppConfigToServer();

                reloadNotifyWidgetService();


            }
        });
        dialog.show();


    }

    /**
     * 노티바 위젯 형태 다이얼로그
     */
    private void showNotifyWidgetStyleDialog() {

        List<NotifyWidgetItem> choiceList = new ArrayList<>();

        // Uses the same 0, 1, 2 numbering as the color dialog, matching the cases in
        // getNotifyWidgetStyleText.
        int index = 0;
        NotifyWidgetItem item01 = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_style_item01), index++);
        NotifyWidgetItem item02 = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_style_item02), index++);
        NotifyWidgetItem item03 = new NotifyWidgetItem(getString(R.string.app_config_notify_bar_widget_style_item03), index);

        choiceList.add(item01);
        choiceList.add(item02);
        choiceList.add(item03);

        // currentColor holds the stored style value here, and the first item with a matching value
        // is pre-checked.
        int currentColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetStyle();

        for (NotifyWidgetItem item : choiceList) {
            if (item.getValue() == currentColor) {
                item.setChecked(true);
                break;
            }
        }

        String title = getString(R.string.app_config_notify_bar_widget_style_dialog_title);
        NotifyWidgetItemChoiceDialog dialog = new NotifyWidgetItemChoiceDialog(title, this, choiceList);
        dialog.setINotifyWidgetItemChoiceCallback(new NotifyWidgetItemChoiceDialog.INotifyWidgetItemChoiceCallback() {
            @Override
            public void onSelectedValue(int selected, String text) {
                AppInfo.getInstance(getApplicationContext()).setNotifyWidgetStyle(selected);
                v_notifyWidgetStyle.setText(text);
                saveAppConfigToServer();

                reloadNotifyWidgetService();

            }
        });

        dialog.show();


    }

    /**
     * 노티바 위젯 갱신
     */
    private void reloadNotifyWidgetService() {
        // Delivers a start command to KService rather than binding to it. The intent carries the
        // action "notifyWidgetAction" and the extra "action" set to "reload".
        Intent intent = new Intent(this, KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        startService(intent);
    }

    /**
     * Geofence 갱신
     */
    private void reloadGeofenceService() {
        // kService is not declared in this class. While it is null, the reload request is dropped
        // without a retry.
        if (kService == null)
            return;

        kService.smartEvsaToDataLoad();
    }


    /**
     * 서버에 앱 설정 저장
     */
    private void saveAppConfigToServer() {

        // Sends every stored setting at once, read from AppInfo rather than from the views, so
        // callers must write their change to AppInfo first. Booleans go to the server as 1 or 0;
        // for example, fingerprint on and push off give useFinger 1 and usePush 0.
        AppInfo appInfo = AppInfo.getInstance(this);

        long favId = appInfo.getFavoritesDoorId();
        int useFinger = appInfo.getFingerprintUse() ? 1 : 0;
        int usePush = appInfo.getPushServiceUse() ? 1 : 0;
        int useWidget = appInfo.isNotifyWidgetUse() ? 1 : 0;
        int widgetColor = appInfo.getNotifyWidgetColor();
        int widgetStyle = appInfo.getNotifyWidgetStyle();
        int useNfc = appInfo.isNfcCardUse() ? 1 : 0;

        AppConfigModel appConfigModel = new AppConfigModel();
        appConfigModel.setFavDoorId(favId);
        appConfigModel.setUseFingerprint(useFinger);
        appConfigModel.setUseNoti(usePush);
        appConfigModel.setUseNotiBarWidget(useWidget);
        appConfigModel.setNotiBarWidgetBackColorType(widgetColor);
        appConfigModel.setNotiBarWidgetType(widgetStyle);
        appConfigModel.setUseSmartNfc(useNfc);

        ApiServer20.getInstance(this, KAppInfo.getAppType()).updateAppConfig(appConfigModel, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObject) {

                UpdateAppConfig.Response response = (UpdateAppConfig.Response) responseObject;

                // RESULT_OK is set only on a SUCCESS result. A failed call or a non-success result
                // leaves the local change in place and the activity result untouched.
                if (response.getResultType() == ResultType.SUCCESS) {
                    setResult(RESULT_OK);
                }

            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * 버전정보 로드
     */
    private void loadVersionInfo() {

        // Fetches the market version through MarketVersionChecker and the installed version from
        // AppInfo, then passes the comparison to updateVersionTextRunnable on the main thread.
        // startVersionCheckThread calls this method from a worker thread, where views must not be
        // touched directly.
        String packageName = this.getPackageName();

        marketVersion = MarketVersionChecker.getMarketVersionFast(packageName);

        currentVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();

        DLog.d(String.format(Locale.getDefault(), "App Version marketVersion = %s currentVersion = %s", marketVersion, currentVersion));
        runOnUiThread(updateVersionTextRunnable);
    }

    /**
     * 서버의 버전 정보 조회
     */
    private void requestServerVersionCheck() {

        // Asks the server for the latest version. Only a SUCCESS response updates the text; onFail
        // leaves the update message as it was.
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObject) {

                RequestVersionCheck.Response response = (RequestVersionCheck.Response) responseObject;

                if (response.getResultType() == ResultType.SUCCESS) {
                    applyVersionCheckResponse(response);
                }

            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * Returns the numeric part at position index, counting from 1, of a dotted version string. The
     * loop drops index - 1 leading segments, and the remainder is cut at the next dot, or at "("
     * when it is the last segment. Example: "1.2.3(45)" with index 3 becomes "2.3(45)", then
     * "3(45)", then "3", giving 3. Integer.valueOf throws NumberFormatException when the cut text
     * is not a plain integer.
     */
    private int parseVersionPart(String version, int index) {

        String v = version;

        for (int i = 0; i < index - 1; i++) {
            v = v.substring(v.indexOf(".") + 1);
        }

        if (v.indexOf(".") == -1) {
            int p = v.indexOf("(");
            if (p == -1) {
                v = v.substring(0, v.length());
            } else {
                v = v.substring(0, p);
            }

        } else {
            v = v.substring(0, v.indexOf("."));
        }
        return Integer.valueOf(v);
    }

    /**
     * Compares major, minor and point parts, with major taking priority over minor and minor over
     * point. Market "1.3.0" against current "1.2.9" gives true through the minor branch, and
     * "2.0.0" against "1.9.9" gives true through the major branch. "1.1.9" against "1.2.0" gives
     * false because no branch matches, and equal versions also give false.
     */
    private boolean isUpdateAvailable(String marketVersion, String currentVersion) {
        boolean needUpdate = false;

        int marketVersionMajor = parseVersionPart(marketVersion, 1);
        int marketVersionMinor = parseVersionPart(marketVersion, 2);
        int marketVersionPoint = parseVersionPart(marketVersion, 3);

        int currentVersionMajor = parseVersionPart(currentVersion, 1);
        int currentVersionMinor = parseVersionPart(currentVersion, 2);
        int currentVersionPoint = parseVersionPart(currentVersion, 3);


        if (marketVersionMajor == currentVersionMajor
                && marketVersionMinor == currentVersionMinor
                && marketVersionPoint > currentVersionPoint) {
            needUpdate = true;
        } else if (marketVersionMajor == currentVersionMajor && marketVersionMinor > currentVersionMinor) {
            needUpdate = true;
        } else if (marketVersionMajor > currentVersionMajor) {
            needUpdate = true;
        }

        return needUpdate;
    }

    //마켓 버전 로드
    private void startVersionCheckThread() {
        // Starts a new thread on every call without keeping it, so each call runs its own check
        // and posts the runnable once.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                loadVersionInfo();

            }
        });
        t.start();
    }


    /**
     * 마켓 페이지 열기
     */
    private void openStoreListing() {
        // Builds the store details address from this package name and opens it with ACTION_VIEW.
        // startActivity throws ActivityNotFoundException if nothing on the device can handle the
        // intent.
        String url = String.format("https://play.google.com/store/apps/details?id=%s", this.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }



    /**
     * Must run after setContentView and before updateLockSettingVisibility and loadSettings, which
     * use the fields set here. Most checked-change listeners are attached before loadSettings sets
     * the checked states, so those initial states reach them.
     */
    private void bindViews() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.top_menu_left_button);
        backBtn.setOnClickListener(backClickListener);

        //자동로그인
        v_autoLogin = (ToggleButton) findViewById(R.id.app_auto_login_switch);
        v_autoLogin.setOnClickListener(autoLoginClickListener);

        //지문인식
        v_fingerprint = (ToggleButton) findViewById(R.id.app_finger_switch);
        v_fingerprint.setOnCheckedChangeListener(fingerprintCheckListener);

        //화면잠금
        v_lockSettings = (ToggleButton) findViewById(R.id.app_lock_switch);
        v_lockSettings.setOnCheckedChangeListener(lockSettingsCheckListener);

        // NFC 카드 얼리기 사용 여부 추가
        v_nfcCardUse = (ToggleButton) findViewById(R.id.app_nfc_card_use_switch);
        v_nfcCardUse.setOnCheckedChangeListener(nfcCardCheckListener);

        //푸쉬 서비스
        v_pushService = (ToggleButton) findViewById(R.id.app_alarm_switch);
        v_pushService.setOnClickListener(pushServiceClickListener);

        //노티바 위젯 사용
        v_notifyWidget = (ToggleButton) findViewById(R.id.app_notify_bar_widget_control_use_switch);
        v_notifyWidget.setOnClickListener(notifyWidgetClickListener);

        //노티바 위젯 배경색
        v_notifyWidgetColor = (Button) findViewById(R.id.app_notify_bar_widget_bg_color_btn);
        v_notifyWidgetColor.setOnClickListener(notifyWidgetColorClickListener);

        //노티바 위젯 형태
        v_notifyWidgetStyleLayout = (RelativeLayout) findViewById(R.id.app_notify_bar_widget_style_layout);
        v_notifyWidgetStyle = (Button) findViewById(R.id.app_notify_bar_widget_style_btn);
        v_notifyWidgetStyle.setOnClickListener(notifyWidgetStyleClickListener);

        //즐겨찾기
        v_favorites = (Button) findViewById(R.id.app_favorites_btn);
        v_favorites.setOnClickListener(favoritesClickListener);

        //오픈 소스 라이센스
        v_openSourceLicense = (Button) findViewById(R.id.app_open_source_btn);
        v_openSourceLicense.setOnClickListener(openSourceClickListener);

        //버전 정보
        v_version = (Button) findViewById(R.id.app_version_btn);

        //버전 업데이트 메시지
        v_updateMsg = (TextView) findViewById(R.id.app_update_msg_view);


        //숨은 옵션 레이아웃
        v_hiddenOption = (LinearLayout) findViewById(R.id.app_hidden_option_layout);

        //로그 파일 저장(숨은 옵션)
        v_saveToLogFile = (ToggleButton) findViewById(R.id.app_save_to_log_file_switch);
        // The stored value is applied before the listener is attached, so this setChecked does not
        // reach saveLogCheckListener.
        v_saveToLogFile.setChecked(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        v_saveToLogFile.setOnCheckedChangeListener(saveLogCheckListener);


        //Pathsense Geofence 사용(숨은 옵션)
        v_geofence = (ToggleButton) findViewById(R.id.app_pathsense_geofence_use_switch);
        v_geofence.setOnCheckedChangeListener(geofenceCheckListener);
    }

    /**
     * Copies each stored preference into its view. Because the checked-change listeners are
     * already attached, each setChecked that changes a switch fires its listener. isInit, cleared
     * at the end, keeps the NFC listener quiet during this pass.
     */
    private void loadSettings() {

        boolean autoLogin = AppInfo.getInstance(getApplicationContext()).getAutoLogin();
        v_autoLogin.setChecked(autoLogin);


        //지문 인식
        boolean fingerUse = AppInfo.getInstance(getApplicationContext()).getFingerprintUse();
        // The stored value is not changed here; on a device without support, the switch simply
        // shows as off.
        boolean fingerStatus = fingerUse;
        if (!AppUtils.checkFingerprintSupport(this))              //shown as off when fingerprint is not supported
            fingerStatus = false;
        v_fingerprint.setChecked(fingerStatus);

        boolean lockUse = AppInfo.getInstance(getApplicationContext()).isLockSettingsUse();
        v_lockSettings.setChecked(lockUse);

        boolean nfcCardUse = AppInfo.getInstance(getApplicationContext()).isNfcCardUse();
        v_nfcCardUse.setChecked(nfcCardUse);

        boolean pushServiceUse = AppInfo.getInstance(getApplicationContext()).getPushServiceUse();
        v_pushService.setChecked(pushServiceUse);

        boolean notifyWidget = AppInfo.getInstance(getApplicationContext()).isNotifyWidgetUse();
        v_notifyWidget.setChecked(notifyWidget);

        int notifyWidgetColor = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
        v_notifyWidgetColor.setText(getNotifyWidgetColorText(notifyWidgetColor));

        int notifyWidgetStyle = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetStyle();
        v_notifyWidgetStyle.setText(getNotifyWidgetStyleText(notifyWidgetStyle));

        // For the four listed manufacturer names, compared case-sensitively, the style row is
        // hidden and disabled and labeled as style 0. The stored style value is left unchanged.
        if (Build.MANUFACTURER.equals("OPPO") || Build.MANUFACTURER.equals("HUAWEI") || Build.MANUFACTURER.equals("vivo") || Build.MANUFACTURER.equals("Xiaomi")) {
            v_notifyWidgetStyle.setText(getNotifyWidgetStyleText(0));
            v_notifyWidgetStyle.setEnabled(false);
            v_notifyWidgetStyleLayout.setVisibility(View.GONE);
        }

        //즐겨찾기 정보
        long favoritesId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();
        // DoorListData turns the stored id into the name shown on the button.
        String favName = DoorListData.getDoorName(favoritesId);
        v_favorites.setText(favName);

        //버전 정보
        String version = "ver " + AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        v_version.setText(version);

        //버전 업데이트 확인
        requestServerVersionCheck();

        //geofence
        boolean geofenceUse = AppInfo.getInstance(getApplicationContext()).isPathsenseGeofenceUse();
        // Set before isInit is cleared, but the geofence listener does not check isInit, so a
        // stored true value triggers a geofence reload here.
        v_geofence.setChecked(geofenceUse);


        isInit = false;
    }

    private void updateLockSettingVisibility() {
        // The lock setting row is shown only for EVSATO authentication, the same condition that
        // onCreate uses to require authentication.
        boolean visible = (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO);

        RelativeLayout lockLayout = (RelativeLayout) findViewById(R.id.app_lock_setting_layout);
        if (visible) {
            lockLayout.setVisibility(View.VISIBLE);
        } else {
            lockLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Views are bound, the lock row visibility is set and settings are loaded before
     * authentication starts, so the authentication dialog appears over a filled screen. Cancelling
     * it finishes the activity with RESULT_CANCELED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_config);

        bindViews();

        updateLockSettingVisibility();

        loadSettings();

        // Authentication is required only when the account uses EVSATO auth and screen lock is
        // turned on. Otherwise the screen opens directly.
        boolean lockUse = ApiServer20.getInstance().getAuthType() == AuthType.EVSATO && AppInfo.getInstance(getApplicationContext()).isLockSettingsUse();
        if (lockUse) {
            startAuthentication();
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives only touches that no child view consumed. A tap more than one second after
     * lastTouchTime starts a new sequence at count 0, while taps within that second add one each
     * without moving lastTouchTime. Example: taps at 0, 150, 300, 450, 600 and 750 ms give counts
     * 0 to 5, so the sixth tap shows the hidden options, which then stay visible.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {

            long clickTime = System.currentTimeMillis();

            if (clickTime <= (lastTouchTime + 1000)) {
                tapCount++;
                if (tapCount >= 5) {
                    v_hiddenOption.setVisibility(View.VISIBLE);
                }
            } else {
                lastTouchTime = System.currentTimeMillis();
                tapCount = 0;
            }

        }

        // Always passes the event on, so the tap counting never consumes touches.
        return super.onTouchEvent(event);
    }

    /**
     * Maps the stored color value to its label. Values 0, 1 and 2 use the three chooser labels,
     * and any other value shows the item02 label without changing the stored value.
     */
    private String getNotifyWidgetColorText(int color) {

        String msg = "";

        switch (color) {
            case 0:
                msg = getString(R.string.app_config_notify_bar_widget_bg_color_item01);
                break;
            case 1:
                msg = getString(R.string.app_config_notify_bar_widget_bg_color_item02);
                break;
            case 2:
                msg = getString(R.string.app_config_notify_bar_widget_bg_color_item03);
                break;
            default:
                msg = getString(R.string.app_config_notify_bar_widget_bg_color_item02);
                break;

        }

        return msg;
    }

    /**
     * Maps the stored style value to the button label. Values other than 0 to 2 take the default
     * branch.
     */
    private String getNotifyWidgetStyleText(int style) {
        String msg = "";

        switch (style) {
            case 0:
                msg = getString(R.string.app_config_notify_bar_widget_style_item01);
                break;
            case 1:
                msg = getString(R.string.app_config_notify_bar_widget_style_item02);
                break;
            case 2:
                msg = getString(R.string.app_config_notify_bar_widget_style_item03);
                break;
            default:
                msg = getString(R.string.app_config_notify_bar_widget_bg_color_item01);
                break;

        }

        return msg;
    }


    /**
     * Used when DoorListData has no doors. The information dialog is given no click listener.
     */
    protected void showFavoritesNoneDialog() {
        String defaultMsg = String.format(Locale.getDefault(), getString(R.string.app_config_favorites_list_none));
        showInfoMessageDialog(defaultMsg, DialogType.INFORMATION, null);
    }


    /**
     * retryClickListener only hides this message. The password dialog stays open, because
     * verifyPassword2 closes it only on success, so the password can be entered again.
     */
    protected void showPasswordChangeFailDialog() {
        showMessageDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), DialogType.WARRING, retryClickListener);
    }


    /**
     * 버전 체크 응답 처리
     */
    private void applyVersionCheckResponse(RequestVersionCheck.Response body) {
        // The server's last version becomes marketVersion, replacing any value set by
        // loadVersionInfo. runOnUiThread runs the runnable at once on the main thread, or posts it
        // there when called from any other thread.
        VersionCheckModel versionCheck = body.getData();
        versionCheck.setCurrentVersion(AppInfo.getInstance(getApplicationContext()).getCurrentVersion());

        marketVersion = versionCheck.getLastVersion();
        currentVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        runOnUiThread(updateVersionTextRunnable);
    }


    /**
     * Both buttons dismiss the dialog and share the one-second debounce; the update button then
     * opens the store listing.
     */
    private void showVersionUpdateDialog() {
        versionUpdateDialog = new VersionAppUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                versionUpdateDialog.dismiss();
                openStoreListing();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                versionUpdateDialog.dismiss();
            }
        });
        versionUpdateDialog.show();
    }

    /**
     * 통과 인증 시작
     */
    private void startAuthentication() {

        // Fingerprint is offered only when the user has enabled it and the device supports it. In
        // every other case the password dialog is shown.
        boolean usableFinger = AppInfo.getInstance(getApplicationContext()).getFingerprintUse();
        boolean supportFinger = AppUtils.checkFingerprintSupport(this);

        if (usableFinger && supportFinger) {
            showFingerPrintConfirm();
        } else {
            showPasswordConfirm();
        }

    }

    /**
     * Reached after the NFC guide is confirmed. When NFC is off, the message button opens the
     * system NFC settings and then closes the message, with a two-second debounce.
     */
    private void checkNfcEnabled() {
        if (!AppUtils.isNFCEnable(getApplicationContext())) {
            showInfoMessageDialog(getResources().getString(R.string.app_config_nfc_card_use_setting_msg), DialogType.INFORMATION,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) return;
                            lastClickTime = SystemClock.elapsedRealtime();

                            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));

                            closeMessageDialog();
                        }
                    });
        }
    }

    /**
     * 지문인식 다이얼로그 표시
     */
    private void showFingerPrintConfirm() {
        // Declared final so the callbacks below can dismiss it.
        final FingerPrintConfirmDialog fingerPrintDialog = new FingerPrintConfirmDialog(this);
        fingerPrintDialog.setIFingerCheckCallback(new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onAuthentication(boolean isSuccess) {

                // A successful scan leaves the dialog visible for 1300 ms before it is dismissed,
                // and a failed scan keeps it open. new Handler() uses the looper of the thread
                // running this callback.
                if (isSuccess) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fingerPrintDialog.dismiss();
                        }
                    }, 1300);
                }

            }

            @Override
            public void onCancel() {
                // Cancelling authentication closes the whole screen with RESULT_CANCELED, so the
                // settings stay unreachable until authentication passes.
                fingerPrintDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onUsePassword() {
                // Dismisses the fingerprint dialog before opening the password dialog, so only one
                // of them is showing.
                fingerPrintDialog.dismiss();
                showPasswordConfirm();
            }
        });

        fingerPrintDialog.show();
    }

    private void showNfcGuideDialog() {
        // Joins the nine guide strings, with blank lines between sections. Confirming closes the
        // message and then checks whether NFC is switched on.
        showInfoMessageDialog(getResources().getString(R.string.app_config_nfc_card_use_guide_msg1) + "\n\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg2) + "\n\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg3) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg4) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg5) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg6) + "\n\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg7) + "\n"
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg8) + "\n "
                + getResources().getString(R.string.app_config_nfc_card_use_guide_msg9), DialogType.INFORMATION,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();

                        closeMessageDialog();

                        checkNfcEnabled();
                    }
                });
    }

    private void showNfcNotSupportDialog() {
        // Shown after the NFC switch has been reset on a device without an NFC adapter. The
        // warning has no click listener.
        showMessageDialog(getResources().getString(R.string.app_config_nfc_card_use_not_support), DialogType.WARRING, null);
    }

    private void showOpenSourceLicense() {

        OpenSourceLicenseDialog dialog = new OpenSourceLicenseDialog(this);

        dialog.show();
    }

    private void showPasswordConfirm() {
        // The dialog reports either a cancel, which ends the screen with RESULT_CANCELED, or the
        // typed value, which goes to the server for checking.
        passwordConfirmDialog = new PasswordConfirmDialog(this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onInputValue(String inputValue) {

                verifyPassword2(inputValue);
            }
        });
        passwordConfirmDialog.show();
    }

    /**
     * showProgress runs before the request, and hideProgress runs on success, non-success and
     * failure alike. Only a SUCCESS result closes the password dialog; any other result or a
     * failed call shows the failure message and leaves the dialog open.
     */
    private void verifyPassword2(String password) {

        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObject) {

                VerifyPassword.Response result = (VerifyPassword.Response) responseObject;

                if (result.getResultType() == ResultType.SUCCESS) {
                    passwordConfirmDialog.close();
                } else {
                    showPasswordChangeFailDialog();
                }
                hideProgress();
            }

            @Override
            public void onFail(String error) {
                hideProgress();
                showPasswordChangeFailDialog();
            }
        });

    }

}
