/*
 * Serves as a base activity that keeps a connection to KService only while the screen is in front:
 * onResume binds it and onPause clears the listener and unbinds. While bound, the listener turns
 * door-permission events from the service into a restart of MainActivity, and this activity
 * finishes. The permission helpers share one pattern: below Android M they return true; otherwise
 * they check, start a system request under their own request code if anything is missing, and
 * return false. A false result therefore means a request or guide was started, not that the user
 * refused. Each resume also cancels an open SmartEvsaTo session and runs the rooted-device check,
 * and onStop refreshes service state once the app has left the foreground. Dialogs and the
 * progress indicator are delegated to BaseApplication.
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
import com.quavolio.evsato.dialog.LocationPermissionDialog;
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

public class PermissionCheckActivity extends AppCompatActivity {
    /**
     * Door the service is told about through setLastDoorId when the connection comes up; -1 is the
     * same value openMainActivity sends when a permission is removed. A subclass must set it
     * before onResume binds the service, or the service receives the old value.
     */
    protected long doorId = -1;
    /**
     * Stays null from creation until the first onServiceConnected, because binding is
     * asynchronous, so every user in this class checks for null first.
     */
    KService service = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast succeeds only with KService's in-process LocalBinder, which is the binder a
            // bindService call on KService.class gets here.
            service = ((KService.LocalBinder) iBinder).getService();

            service.setLastDoorId(doorId);

            // onPause clears this listener before unbinding, so service callbacks only reach a
            // resumed activity.
            service.setListener(permissionListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service.setListener(null);
            service = null;
        }
    };
    /**
     * Added, updated and activated permissions reopen MainActivity on the door named in the event.
     * A removed permission reopens it with -1, because that door is gone. Any other request type
     * is ignored and the screen stays open.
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
     * Each permission group has its own code from 100 to 600, so a result callback can tell which
     * request produced it. Subclasses read these to match results.
     */
    protected final int requestCodeAccounts = 100;
    protected final int requestCodeCamera = 200;
    protected final int requestCodeLocation = 300;
    protected final int requestCodeStorage = 400;
    protected final int requestCodePhoneState = 500;
    protected final int requestCodeForeground = 600;
    /**
     * Set anew each time checkLocationPermissionWithGuide finds a missing permission, so it refers
     * to the most recently shown guide.
     */
    LocationPermissionDialog locationGuideFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the remove in finish(); an activity that ends without finish() stays in
        // ActivityStack.
        ActivityStack.getInstance().push(this);

    }

    /**
     * Below Android M, permissions are granted at install, so the method returns true without
     * checking.
     */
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
            // If either permission is missing, both are requested together under
            // requestCodeCamera. A device with CAMERA granted but storage denied still gets a
            // request and false.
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

        // The check starts at Android P, the first level that defines FOREGROUND_SERVICE; on older
        // devices the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.FOREGROUND_SERVICE}, requestCodeForeground);
                rtn = false;
            }
        }

        return rtn;
    }

    /**
     * Location counts as granted only if fine location is granted and, on Android Q and later,
     * background location and activity recognition are granted as well. Each later check runs only
     * if the one before it passed. Example: a Q device with fine location granted but background
     * location denied ends with granted false, so the guide dialog opens and the method returns
     * false. The system request is made only when the guide's button is pressed.
     */
    public boolean checkLocationPermissionWithGuide() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = ContextCompat.checkSelfPermission(PermissionCheckActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (granted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    granted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        granted = ContextCompat.checkSelfPermission(PermissionCheckActivity.this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
                    }
                }
            }

            // Show a guide first; its button asks for the permissions
            if (!granted) {
                locationGuideFragment = LocationPermissionDialog.newInstance(view -> {
                    onLocationGuideClick(view);
                });
                // The tag lets the fragment manager find this dialog again by name.
                locationGuideFragment.show(getSupportFragmentManager(), "locationPermissionGuide");
                return false;
            }
        }

        return true;
    }

    /**
     * The clicked view is ignored; a click always leads to the same location request.
     */
    private void onLocationGuideClick(View view) {
        requestLocationPermissions();

    }

    /**
     * Applies the same three-step test as checkLocationPermissionWithGuide, but shows no UI. It
     * returns false at the first permission that is missing.
     */
    public boolean hasLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                return granted;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                granted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    return granted;
                }

                granted = ContextCompat.checkSelfPermission(PermissionCheckActivity.this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
                return granted;
            }
        }

        return true;
    }

    /**
     * On Q and later, fine location and activity recognition are requested in one call under
     * requestCodeLocation; on older versions fine location alone is requested.
     */
    private void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION}, requestCodeLocation);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCodeLocation);
            }
        }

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
     * WRITE_SETTINGS cannot be requested with requestPermissions, so this opens the system screen
     * for the app's own package and returns false. Nothing reports back to this activity, so the
     * only way to learn the outcome is to call the method again later.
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

    protected void showMessageDialog(String msg, MessageType type, View.OnClickListener listener) {
        BaseApplication.getInstance().showMessageDialog(this, type, msg, listener);
    }

    protected void dismissLoading() {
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
     * The SMS body goes in the "sms_body" extra. If an app can handle the smsto: link, a chooser
     * titled "SMS" is shown. Otherwise a direct start is tried, and the ActivityNotFoundException
     * it throws is caught, so the call just does nothing.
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
                // No app can send the message.
            }
        }
    }

    /**
     * Sticky immersive mode hides the navigation bar on the dialog's own window. The bars return
     * briefly when the user swipes and then hide again.
     */
    protected void setImmersiveWindow(AppCompatDialog alertDialog) {
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The door id goes under the "doorId" extra. finish() comes right after the start, so this
     * screen also leaves ActivityStack and gets no exit animation.
     */
    private void openMainActivity(long targetDoorId) {
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.putExtra("doorId", targetDoorId);
        startActivity(mainIntent);
        finish();
    }

    /**
     * The intent goes out through LocalBroadcastManager with the action "SmartEvsaToStop", so it
     * reaches local receivers whose filter matches that action. It does not start the service.
     */
    private void stopKService() {

        Intent intentService = new Intent(getApplicationContext(), KService.class);
        intentService.setAction("SmartEvsaToStop");

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentService);
    }

    /**
     * The dialog is returned so the caller can dismiss it later.
     */
    protected GuideDoorlockBleDialog showCustomDialog(View.OnClickListener listener) {
        GuideDoorlockBleDialog dialog = new GuideDoorlockBleDialog(this, listener);
        dialog.show();
        return dialog;
    }

    /**
     * Posts to the UI thread, so callers on background threads can use it.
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
        Intent intent = new Intent(PermissionCheckActivity.this, WebViewActivity.class);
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

    protected void closeAlertDialog() {
        BaseApplication.getInstance().dismissMessageDialog();
    }

    protected void dismissConfirmDialog() {
        BaseApplication.getInstance().dismissConfirmDialog();
    }

    /**
     * BIND_AUTO_CREATE creates KService if it is not running. The connection arrives later through
     * serviceConnection, not before this method returns.
     */
    private void bindKService() {
        Intent serviceIntent = new Intent(this, KService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * On a rooted device, this logs out through the service if it is already bound and then shows
     * the warning. The warning's button dismisses the message dialog and finishes the screen. It
     * returns true when the device is rooted, but onResume does not use the result.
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

    /**
     * Does nothing while unbound. A count of 0 resets the service's UI state, and any other count
     * triggers refreshAll. Example: three cached permissions lead to refreshAll.
     */
    private void updateServiceState(int permissionSize) {
        if (service == null)
            return;

        if (permissionSize == 0)
            service.resetUiState();
        else
            service.refreshAll();
    }

    /**
     * A permission cache that is null is treated the same as an empty one.
     */
    private void refreshServiceState() {
        if (DoorCache.getPermissions() == null) {
            updateServiceState(0);
            return;
        }
        updateServiceState(DoorCache.getPermissions().size());
    }

    /**
     * Passing 0,0 to overridePendingTransition turns off the closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityStack.getInstance().remove(this);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (service != null) {
            service.setListener(null);
        }
        // Paired with the bind in every onResume, so each resume/pause cycle binds and unbinds
        // exactly once.
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session cancel and root check run right after binding, before the service has
        // connected, so checkRootingAndWarn may find service still null.
        bindKService();
        // Entering this screen cancels an open SmartEvsaTo session: the user is told, and a stop
        // request is sent.
        if (SmartEvsaToAction.hasSession()) {
            String msg = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);
            BaseApplication.getInstance().showMessageDialog(this, MessageType.INFORMATION, msg, null);
            stopKService();
        }
        checkRootingAndWarn();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!BaseApplication.getInstance().isInForeground()) {
            // Runs only when BaseApplication reports that the app as a whole is no longer in the
            // foreground, not on every move between screens.
            refreshServiceState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the first cached permission whose door id matches. It returns null when the cache is
     * null or no entry matches.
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
     * The view must be a Button; the cast throws ClassCastException for any other view.
     */
    protected void showToggleButtonDialog(View view, boolean mapToggleState) {
        MapLocationDialog dialog = new MapLocationDialog(this, (Button) view, mapToggleState);
        dialog.show();
    }

    /**
     * The same Button precondition applies as in showToggleButtonDialog.
     */
    protected void showInputDialog(View view) {
        PopupInputDialog dialog = new PopupInputDialog(this, (Button) view);
        dialog.show();
    }


    protected void clearSessionAndExit() {
        BaseApplication.getInstance().dismissMessageDialog();
    }
}
