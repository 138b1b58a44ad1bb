/*
 * Serves as a base activity that colors the status bar and keeps a KService connection for as long
 * as the screen is resumed. Each resume binds the service, cancels an open SmartEvsaTo session and
 * checks for a rooted device, and each pause removes the listener and unbinds. While bound,
 * door-permission events from the service restart MainActivity on the affected door. The
 * permission helpers ask the system for anything missing and return false, so false only means a
 * request is pending. Dialog, progress and link helpers delegate to BaseApplication or start
 * activities.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog.GuideDoorlockBleDialog;
import com.quavolio.evsato.dialog.MapLocationDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.PopupInputDialog;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.ServiceListener;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.util.ActivityStack;
import com.quavolio.evsato.util.AppStateUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.List;

public class StatusBarPermissionActivity extends AppCompatActivity {

    /**
     * Sent to the service through setLastDoorId on connection; -1 means no door. Subclasses must
     * assign it before onResume binds the service.
     */
    protected long doorId = -1;
    /**
     * Null until the asynchronous bind completes, which is why the root check tests it first.
     */
    KService service = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Works only with KService's in-process LocalBinder.
            service = ((KService.LocalBinder) iBinder).getService();
            service.setLastDoorId(doorId);
            service.setListener(permissionListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service.setListener(null);
            service = null;
        }
    };
    /**
     * Three event types (added, updated, activated) reopen MainActivity on the event's door. A
     * removed permission reopens it with -1, and all other types are ignored.
     */
    ServiceListener permissionListener = new ServiceListener() {

        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType requestType, long targetDoorId) {
            switch (requestType) {
                case ADDED_DOOR_PERMISSION:
                    openMainActivity(targetDoorId);
                    break;
                case UPDATED_DOOR_PERMISSION:
                    openMainActivity(targetDoorId);
                    break;
                case REMOVED_DOOR_PERMISSION:
                    openMainActivity(-1);
                    break;
                case DOOR_PERMISSION_ACTIVATION:
                    openMainActivity(targetDoorId);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponse(PushMessage pushMessage) {

        }
    };

    /**
     * Each group has its own code, so a result callback can tell which request it answers.
     */
    protected final int requestCodeAccounts = 100;
    protected final int requestCodeCamera = 200;
    protected final int requestCodeLocation = 300;
    protected final int requestCodeStorage = 400;
    protected final int requestCodePhoneState = 500;

    protected final int requestCodeForeground = 600;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStack.getInstance().push(this);

        // Both branches set the same color, so every version from Lollipop on gets def_main_color,
        // and older versions keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.def_main_color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.def_main_color));
        }
    }

    protected boolean checkAccountsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, requestCodeAccounts);
                return false;
            }
        }
        return true;
    }

    protected boolean checkCameraStoragePermissions() {
        boolean rtn = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, CAMERA and WRITE_EXTERNAL_STORAGE are requested
            // together under requestCodeCamera.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeCamera);
                rtn = false;
            }
        }

        return rtn;
    }

    protected boolean checkForegroundServicePermission() {
        boolean rtn = true;

        // FOREGROUND_SERVICE exists only from Android P, so older versions return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.FOREGROUND_SERVICE}, requestCodeForeground);
                rtn = false;
            }
        }

        return rtn;
    }

    /**
     * Requests fine location only; no guide dialog is shown and no background-location check is
     * made.
     */
    protected boolean checkLocationPermission() {
        boolean rtn = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCodeLocation);
                rtn = false;
            }
        }

        return rtn;
    }

    protected boolean checkPhoneStatePermission() {
        boolean rtn = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestCodePhoneState);
                rtn = false;
            }
        }

        return rtn;
    }

    protected boolean checkStoragePermission() {
        boolean rtn = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeStorage);
                rtn = false;
            }
        }

        return rtn;
    }

    /**
     * WRITE_SETTINGS is granted on a system settings screen, not through requestPermissions. This
     * opens that screen for the app's package, returns false, and gets no result back.
     */
    protected boolean checkWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
                return false;
            }
        }
        return true;
    }

    protected void dismissLoading() {
        // Returns early once the activity is destroyed, so a late callback does not touch the
        // shared progress indicator.
        if(isDestroyed())
            return;
        BaseApplication.getInstance().dismissProgress();
    }

    protected void showLoading() {
        BaseApplication.getInstance().showProgress(this);
    }

    protected void openEmail(String email) {
        Uri uri = Uri.parse("mailto:" + email);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * If no app resolves the smsto: link, a direct start is tried and its
     * ActivityNotFoundException is caught, so the call does nothing.
     */
    protected void sendSms(String no, String msg) {
        Uri uri = Uri.parse((new StringBuilder("smsto:")).append(no).toString());
        Intent it = new Intent("android.intent.action.VIEW", uri);
        it.putExtra("sms_body", msg);
        Intent intentChooser = Intent.createChooser(it, "SMS");
        if (it.resolveActivity(getPackageManager()) != null)
            startActivity(intentChooser);
        else {
            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                // No app can handle the SMS link.
            }
        }
    }

    protected void setImmersiveWindow(AppCompatDialog alertDialog) {
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The door id goes under the "doorId" extra; finishing afterwards also removes this screen
     * from ActivityStack.
     */
    private void openMainActivity(long targetDoorId) {
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.putExtra("doorId", targetDoorId);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Sends the "SmartEvsaToStop" action through LocalBroadcastManager, which delivers it only to
     * local receivers whose filters match. The service is not started by it.
     */
    private void stopKService() {

        Intent intentService = new Intent(getApplicationContext(), KService.class);
        intentService.setAction("SmartEvsaToStop");

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentService);
    }

    protected GuideDoorlockBleDialog showCustomDialog(View.OnClickListener listener) {
        GuideDoorlockBleDialog dialog = new GuideDoorlockBleDialog(this, listener);
        dialog.show();
        return dialog;
    }

    /**
     * Runs on the UI thread, so it is safe to call from a worker thread.
     */
    protected void showRootingWarning(View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.rooting_check_msg);
                showAlertDialog(msg, MessageType.WARRING, listener);
            }
        });
    }

    protected void openWebView(String title, String url) {
        Intent intent = new Intent(StatusBarPermissionActivity.this, WebViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", url);
        startActivity(intent);
    }

    protected void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    protected void clearSession() {
        BaseApplication.getInstance().dismissMessageDialog();
    }

    protected void showAlertDialog(String msg, MessageType type, View.OnClickListener listener) {
        BaseApplication.getInstance().showMessageDialog(this, type, msg, listener);
    }

    protected void dismissAlertDialog() {
        BaseApplication.getInstance().dismissMessageDialog();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the connection arrives later through
     * serviceConnection.
     */
    private void bindKService() {
        Intent serviceIntent = new Intent(this, KService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * If the device is rooted, this logs out through the service when it is bound and shows the
     * warning, whose button closes the screen. It returns true on a rooted device.
     */
    private boolean checkRootingAndWarn() {
        if (AppStateUtils.isRooted()) {
            // The service may not be bound yet right after bindKService()
            if (service != null)
                service.logoutAndClear();
            showRootingWarning(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSession();
                    finish();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // super.finish() runs first, then the activity leaves ActivityStack, and 0,0 turns off the
        // exit animation.
        super.finish();
        ActivityStack.getInstance().remove(this);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        // The listener is cleared before unbinding so no permission event reaches a paused screen.
        super.onPause();
        if (service != null) {
            service.setListener(null);
        }
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens on every resume to match the unbind in onPause.
        bindKService();
        // Entering this screen cancels an open SmartEvsaTo session: an information dialog is shown,
        // and a "SmartEvsaToStop" request is sent.
        if (SmartEvsaToAction.hasSession()) {
            String msg = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);
            BaseApplication.getInstance().showMessageDialog(this, MessageType.INFORMATION, msg, null);
            stopKService();
        }
        checkRootingAndWarn();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the first cached permission for the door. It returns null when the cache is null or
     * holds no match.
     */
    private PermissionRelatedDataModel findPermissionByDoorId(long doorId) {
        List<PermissionRelatedDataModel> permissions = DoorCache.getPermissions();
        if (permissions == null)
            return null;

        for (PermissionRelatedDataModel permission : permissions) {
            if (permission.getDoorId() == doorId)
                return permission;
        }

        return null;
    }

    protected void initApp() {
        BaseApplication.getInstance().dismissConfirmDialog();
    }

    protected void showConfirmDialog(String msg, MessageType type, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        BaseApplication.getInstance().showConfirmDialog(this, type, msg, positiveListener, negativeListener);
    }

    /**
     * The view must be a Button, or the cast throws ClassCastException.
     */
    protected void showToggleButtonDialog(View view, boolean mapToggleState) {
        MapLocationDialog dialog = new MapLocationDialog(this, (Button) view, mapToggleState);
        dialog.show();
    }

    /**
     * Expects a Button like showToggleButtonDialog and opens a PopupInputDialog on it.
     */
    protected void showSimpleButtonDialog(View view) {
        PopupInputDialog dialog = new PopupInputDialog(this, (Button) view);
        dialog.show();
    }

    protected void clearSessionAndExit() {
        BaseApplication.getInstance().dismissMessageDialog();
    }

    protected void showMessageDialog(String msg, MessageType type, View.OnClickListener listener) {
        BaseApplication.getInstance().showMessageDialog(this, type, msg, listener);
    }
}
