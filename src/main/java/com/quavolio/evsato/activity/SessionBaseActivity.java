/*
 * Shares the helpers of the other base activity: permission requests, outside-app launchers, door
 * dialogs and the wipe for rooted devices. It also paints the status bar on create. A permission
 * helper returning false has only started a request; the grant or denial reaches
 * onRequestPermissionsResult later with that helper's request code. The dialog helpers pass this
 * activity and listeners to BaseApplication, which owns the dialogs themselves.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.unicor.R;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.GuideDoorlockBleDialog;
import com.quavolio.evsato.dialog.MapLocationDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.PopupInputDialog;
import com.quavolio.evsato.service.device.model.LocationRecord;
import com.quavolio.evsato.util.ActivityStack;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.AppStateUtils;
import com.evsato.sdk.server20.ApiServer20;

import java.util.Locale;

/**
 * Base for activities that do not bind a service and tint the status bar with def_main_color. Each
 * instance registers with ActivityStack from onCreate until finish. The root check runs on every
 * resume, so any subclass coming back to the foreground can trigger a wipe.
 */
public class SessionBaseActivity extends AppCompatActivity {

    /**
     * Request codes that let a subclass's onRequestPermissionsResult match each result to the
     * helper that asked; each helper uses one, for example 200 for camera.
     */
    protected final int requestCodeAccounts = 100;
    protected final int requestCodeCamera = 200;
    protected final int requestCodeLocation = 300;
    protected final int requestCodeStorage = 400;
    protected final int requestCodePhoneState = 500;
    protected final int requestCodeForegroundService = 600;

    /**
     * Hides the navigation bar in sticky immersive mode for the dialog's window, so an edge swipe
     * shows it only briefly.
     */
    protected void applyDialogSystemUi(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Only dismisses BaseApplication's confirm dialog; nothing else is reset.
     */
    protected void resetApp() {
        BaseApplication.getInstance().dismissConfirmDialog();
    }

    /**
     * Only dismisses BaseApplication's message dialog; the OK listener of the root warning uses it
     * before finishing.
     */
    protected void clearUserData() {
        BaseApplication.getInstance().dismissMessageDialog();
    }

    /**
     * Runtime grants start at API 23, so older devices return true at once. Otherwise a missing
     * grant starts a prompt with code 100 and returns false before any answer exists.
     */
    protected boolean requestGetAccountsPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, requestCodeAccounts);
                return false;
            }
        }
        return true;
    }

    /**
     * One prompt with code 200 covers both camera and storage whenever either is missing. Example:
     * camera denied and storage granted still requests both and returns false.
     */
    protected boolean requestCameraPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermissionCheck   = checkSelfPermission(Manifest.permission.CAMERA);
            int writePermissionCheck    = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(cameraPermissionCheck      != PackageManager.PERMISSION_GRANTED
               || writePermissionCheck    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeCamera);
                return false;
            }
        }
        return true;
    }

    /**
     * Requests fine location alone with code 300; hasLocationPermissions is not defined here.
     */
    protected boolean ensureLocationPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Logs the raw check value (0 granted, -1 denied) ahead of the decision.
            AppLogger.logDebug(String.format(Locale.getDefault(), "ACCESS_FINE_LOCATION = %d", checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)));

            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCodeLocation);
                return false;
            }
        }
        return true;
    }

    /**
     * No runtime prompt exists for write-settings; from API 23 a missing grant opens this
     * package's system settings page via the package: URI, and no request code is involved.
     */
    protected boolean requestWriteSettingsPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.System.canWrite(this)) {
                // This grant is only given on the system settings screen, so the caller checks
                // again after returning from it.
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
                return false;
            }
        }

        return true;
    }

    /**
     * Code 400; the same storage permission can also arrive under code 200 from
     * requestCameraPermissions.
     */
    protected boolean requestStoragePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeStorage);
                return false;
            }
        }

        return true;
    }

    /**
     * Code 500; true below API 23 or when already granted.
     */
    protected boolean requestPhoneStatePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestCodePhoneState);
                return false;
            }
        }

        return true;
    }

    /**
     * Checks against the raw level 28; returns true below it, otherwise requests with code 600
     * when missing.
     */
    protected boolean requestForegroundServicePermission() {
        if(Build.VERSION.SDK_INT >= 28) {
            if(checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.FOREGROUND_SERVICE}, requestCodeForegroundService);
                return false;
            }
        }

        return true;
    }

    /**
     * Removal from ActivityStack follows super.finish. overridePendingTransition(0, 0) after
     * finish cancels the closing animation.
     */
    @Override public void finish() {
        super.finish();

        ActivityStack.getInstance().remove(this);

        overridePendingTransition(0, 0);
    }

    /**
     * Only dismisses the progress dialog opened by logoutAndRestart.
     */
    protected void clearAppState() {
        BaseApplication.getInstance().dismissProgress();
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pushed after super.onCreate; the removal happens only in finish.
        ActivityStack.getInstance().push(this);

        int sdkVersion = Build.VERSION.SDK_INT;

        // Both branches apply the same def_main_color; setStatusBarColor needs API 21, so below
        // Lollipop the status bar is left as the theme sets it.
        if(sdkVersion >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.def_main_color));

        } else if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.def_main_color));
        }
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();

        // The boolean result is ignored; the wipe and the warning are the only effects.
        clearDataIfRooted();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The system picks an app for the URL's scheme; startActivity throws ActivityNotFoundException
     * if none can handle it.
     */
    protected void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Extras use the exact, case-sensitive keys "Title" and "Url".
     */
    protected void openWebView(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", url);
        startActivity(intent);
    }

    /**
     * The address is joined to mailto: without encoding.
     */
    protected void openMailApp(String emailAddress) {
        Uri uri = Uri.parse("mailto:" + emailAddress);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(it);
    }

    /**
     * The number goes into the smsto: URI and the text into the sms_body extra for the handling
     * app to prefill.
     */
    protected void composeSms(String phoneNumber, String sms) {
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent it = new Intent(Intent.ACTION_VIEW, uri );
        it.putExtra("sms_body", sms);
        startActivity(it);
    }

    /**
     * The caller gets the dialog, already showing, so it can dismiss it later.
     */
    protected GuideDoorlockBleDialog showGuideDoorlockBleDialog(View.OnClickListener okClickListener) {
        final GuideDoorlockBleDialog gdlDialog = new GuideDoorlockBleDialog(this, okClickListener);
        gdlDialog.show();

        return gdlDialog;
    }

    /**
     * The view has to be a Button, or the cast throws ClassCastException.
     */
    protected void showDoorLocationDialog(View view, boolean isCamera) {
        final MapLocationDialog dlDialog = new MapLocationDialog(this, (Button) view, isCamera);
        dlDialog.show();
    }

    /**
     * Same Button requirement as showDoorLocationDialog.
     */
    protected void showDoorNameDialog(View view) {
        final PopupInputDialog dnDialog = new PopupInputDialog(this, (Button) view);
        dnDialog.show();
    }

    /**
     * Same call as clearUserData.
     */
    protected void dismissMessageDialog() {
        BaseApplication.getInstance().dismissMessageDialog();
    }

    /**
     * Message comes first here, but BaseApplication expects dialogType first.
     */
    protected void showConfirmDialog(String message, MessageType dialogType, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
        BaseApplication.getInstance().showConfirmDialog(this, dialogType, message, okClickListener, cancelClickListener);
    }

    protected void showMessageDialog(String message, MessageType dialogType, View.OnClickListener okClickListener) {
        BaseApplication.getInstance().showMessageDialog(this, dialogType, message, okClickListener);
    }

    /**
     * Same call as showMessageDialog.
     */
    protected void showTypedMessageDialog(String message, MessageType dialogType, View.OnClickListener okClickListener) {
        BaseApplication.getInstance().showMessageDialog(this, dialogType, message, okClickListener);
    }

    /**
     * Only shows the progress dialog through BaseApplication; clearAppState hides it.
     */
    protected void logoutAndRestart() {
        BaseApplication.getInstance().showProgress(this);
    }

    /**
     * When the device is reported rooted, this wipes and returns true; otherwise it returns false
     * untouched. Order: server tokens, each door record, the record list, the door cache, the
     * stored user set to null, then every preference left.
     */
    protected boolean clearDataIfRooted() {
        if(AppStateUtils.isRooted()) {
            ApiServer20.getInstance(this, AppTypeProvider.getAppType()).removeAllToken();

            // Per-door data is cleared while the door list can still be read. Clearing the list
            // first would leave this loop with nothing to visit.
            UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
            for (LocationRecord record : prefs.getLocationRecords()) {
                prefs.removeLocationRecord(record.getId());
            }

            prefs.clearLocationRecords();
            DoorCache.clear();
            UserStore.save(this, null);
            // Comes last since the door record calls above still need prefs' contents.
            prefs.clear();

            // Only this activity finishes on OK; others registered in ActivityStack remain.
            showRootingWarning(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    clearUserData();
                    finish();
                }
            });

            return true;
        }

        return false;
    }

    /**
     * runOnUiThread lets callers on any thread use this; it shows rooting_check_msg as a WARRING
     * message dialog.
     */
    protected void showRootingWarning(View.OnClickListener okClickListener) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                String message = getString(R.string.rooting_check_msg);
                showMessageDialog(message, MessageType.WARRING, okClickListener);
            }
        });
    }

    /**
     * Alias for logoutAndRestart, which only shows the progress dialog.
     */
    protected void showLoadingState() { logoutAndRestart(); }
    /**
     * Alias for showMessageDialog, with its argument order unchanged.
     */
    protected void showAlertDialog(String message, MessageType type, View.OnClickListener okClickListener) { showMessageDialog(message, type, okClickListener); }
}
