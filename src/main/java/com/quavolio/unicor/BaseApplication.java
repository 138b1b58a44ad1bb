/*
 * Sets up process-wide state when the app process starts: it stores itself as a static instance,
 * sets DEBUG from the manifest debuggable flag, loads AppInfo and, on API 26 and later, creates
 * three notification channels. A registered lifecycle callback counts started minus stopped
 * activities and moves appStatus between background and the two foreground states, which
 * isForeground and isReturnedForeground read. It also holds the most recently shown message,
 * confirm and progress dialogs, so each close or off method acts on the one last shown. The static
 * getters return null until onCreate has run.
 */
package com.quavolio.unicor;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.dialog.ConfirmDialog;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.MessageDialog;
import com.quavolio.unicor.service.KService;

import java.util.Locale;

public class BaseApplication extends Application {

    /**
     * Set only by the lifecycle callback. A start that raises the count to exactly 1 gives
     * RETURNED_TO_FOREGROUND, a start to 2 or more gives FOREGROUND, and a stop down to 0 gives
     * BACKGROUND.
     */
    public enum AppStatus {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }

    /**
     * Static and false until onCreate replaces it with the package's debuggable flag.
     */
    public static boolean DEBUG = false;

    private AppStatus appStatus = AppStatus.BACKGROUND;

    /**
     * Changed only through setAppTypeObj, so it is null until that is called.
     */
    private static Object appTypeObj = null;
    private static AppInfo appInfo;
    private static BaseApplication instance;
    /**
     * Reused by progressOn and cleared by progressOff, so at most one progress dialog is
     * referenced at a time.
     */
    AppCompatDialog progressDialog;

    MessageDialog messageDialog;
    ConfirmDialog confirmDialog;

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static Object getAppTypeObj() {
        return appTypeObj;
    }

    public static BaseApplication getInstance(){
        return instance;
    }

    public static void setAppTypeObj(Object objType) {
        appTypeObj = objType;
    }

    /**
     * The flags are ANDed with FLAG_DEBUGGABLE, and any nonzero result means the package is
     * debuggable. If the own package cannot be found, the result stays false.
     */
    private boolean isDebuggable(Context context) {
        boolean debuggable = false;

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            //debuggable variable will remain false
        }
        return debuggable;
    }

    /**
     * Nothing is shown when the activity is null or finishing, or when text is null. A new dialog
     * replaces the stored reference, so messageDialogClose closes only the latest one.
     */
    public void messageDialogShow(Activity activity, DialogType dialogType, String text, View.OnClickListener okClick) {

        if (activity != null && !activity.isFinishing()) {
            if (text != null) {
                messageDialog = new MessageDialog(activity, dialogType, text, okClick);
                messageDialog.show();
            }
        }
    }

    /**
     * The reference is nulled after closing, so a second call does nothing.
     */
    public void messageDialogClose() {
        if (messageDialog != null) {
            messageDialog.close();
            messageDialog = null;
        }
    }

    /**
     * All of text, okClick and cancelClick must be non-null, or no dialog is built.
     */
    public void confirmDialogShow(Activity activity, DialogType dialogType, String text, View.OnClickListener okClick, View.OnClickListener cancelClick) {
        if (activity != null && !activity.isFinishing()) {
            if (text != null && okClick != null && cancelClick != null) {
                confirmDialog = new ConfirmDialog(activity, dialogType, text, okClick, cancelClick);
                confirmDialog.show();
            }
        }
    }

    public void confirmDialogClose() {
        if (confirmDialog != null) {
            confirmDialog.close();
            confirmDialog = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because the next line passes this instance as the Context for the
        // debuggable lookup.
        instance = this;

        DEBUG = isDebuggable(instance);

        appInfo = AppInfo.getInstance(this);

        MyActivityLifecycleCallbacks myActivityLifecycleCallbacks = new MyActivityLifecycleCallbacks();
        // Registered here so the count includes the app's first activity.
        registerActivityLifecycleCallbacks(myActivityLifecycleCallbacks);

        createNotifyChannel();

        createWidgetNotifyChannel();

        createStatusChannel();
    }

    private void createWidgetNotifyChannel() {
        // Channels exist only from API 26, and on older versions the method does nothing. Creating
        // a channel whose id already exists does not change its importance, so these settings
        // apply only on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Unlike the other two channels, this one uses IMPORTANCE_MIN and sets no lock-screen
            // visibility.
            NotificationChannel notificationChannel = new NotificationChannel("UNICORNCIFore", "UNICOR Notify Widget Channel", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            // In an Android vibration pattern the first value is a delay, so {100, 100} waits 100
            // ms and then vibrates for 100 ms.
            notificationChannel.setVibrationPattern(new long[]{100, 100});
            notificationChannel.setShowBadge(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private void createNotifyChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("UNICORNCI", "UNICOR Notify Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its
            // contents there.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setVibrationPattern(new long[]{100, 100});
            notificationChannel.setShowBadge(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private void createStatusChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("UNICORNCIStatus", "UNICOR Status Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setVibrationPattern(new long[]{100, 100});
            notificationChannel.setShowBadge(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    protected void applyDialogUiFlags(AppCompatDialog dialog) {
        // This assumes the dialog already has a window. Sticky immersive mode keeps the navigation
        // bar hidden and brings it back only briefly after a swipe.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        /**
         * The number of activities started but not yet stopped.
         */
        private int activeCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // For example, when the app opens, A starts and the count goes 0 to 1, giving
            // RETURNED_TO_FOREGROUND. When B then starts before A stops, the count goes 1 to 2,
            // giving FOREGROUND.
            activeCount++;
            if (activeCount == 1) {
                // app foreground start
                appStatus = AppStatus.RETURNED_TO_FOREGROUND;
            } else if (activeCount > 1) {
                appStatus = AppStatus.FOREGROUND;
            }
            String.format(Locale.getDefault(), "ActivityLife Started mAppStatus = %s,  running = %d, activity = %s", appStatus, activeCount, activity.getClass().getName());
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activeCount--;
            // Only reaching zero changes the status, so a stop that takes the count from 2 to 1
            // leaves FOREGROUND in place.
            if (activeCount == 0) {
                // app background start
                appStatus = AppStatus.BACKGROUND;

            }
            String.format(Locale.getDefault(), "ActivityLife Started mAppStatus = %s,  running = %d, activity = %s", appStatus, activeCount, activity.getClass().getName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        private void sendReloadBroadcast() {
            // Sent through LocalBroadcastManager, so it reaches only receivers registered with
            // that manager inside this process.
            Intent intent = new Intent(getApplicationContext(), KService.class);
            intent.setAction("SmartEvsaToReload");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        private void sendStopBroadcast() {
            Intent intent = new Intent(getApplicationContext(), KService.class);
            intent.setAction("SmartEvsaToStop");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public boolean isForeground() {
        // Compares ordinals, so it is true for either foreground state.
        return (appStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal() ||
                appStatus.ordinal() == AppStatus.FOREGROUND.ordinal());
    }

    public boolean isReturnedForeground() {
        // True only after a start took the count from 0 to 1 and before any further start or a
        // stop back to zero.
        return (appStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal());
    }

    public void progressOn(Activity activity) {
        // A null, finishing or destroyed activity gets no dialog.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Built once and reused until progressOff clears it. A later call with another activity
        // replaces the dialog with one bound to that activity.
        if (progressDialog != null && progressDialog.getOwnerActivity() != activity) {
            Activity owner = progressDialog.getOwnerActivity();
            // The old dialog is dismissed only while it is showing and its owner is still alive.
            // The reference is always dropped, so a new dialog is built below for the new
            // activity.
            if (progressDialog.isShowing() && owner != null && !owner.isDestroyed()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = new AppCompatDialog(activity);
            // The owner is recorded so the next call can tell whether the activity changed.
            progressDialog.setOwnerActivity(activity);

            // The dialog cannot be cancelled by the user, and the transparent background leaves
            // only the loading layout visible.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            progressDialog.setContentView(R.layout.progress_loading);
        }
        // This runs for a reused dialog as well as a new one.
        progressDialog.show();
    }

    public void progressOff() {
        // The reference is cleared only when the dialog was showing. A built dialog that is not
        // showing stays and is reused by the next progressOn for the same activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
