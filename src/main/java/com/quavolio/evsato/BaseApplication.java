/*
 * Sets up process-wide services when the process starts: it records whether the package is
 * debuggable, loads user preferences, registers an activity lifecycle tracker and a local receiver
 * for widget actions, creates three notification channels, fixes the app type and turns on crash
 * reporting. After that it serves as a shared dialog host, keeping at most one referenced confirm,
 * message and progress dialog, each shown over an activity the caller passes in and released
 * through its dismiss method. Foreground state comes from counting started activities and is read
 * through getAppState and the isIn/isReturned checks. Memory-pressure callbacks are forwarded to
 * Glide.
 */
package com.quavolio.evsato;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.ConfirmDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.PopupInformationDialog;
import com.quavolio.evsato.service.KService;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.type.AppType;

/**
 * Process-wide holder: instance, settings and appType are only assigned in onCreate, so their
 * static getters return null until it has run.
 */
public class BaseApplication extends Application {
    /**
     * Computed once in onCreate from the package's FLAG_DEBUGGABLE bit; it reads false before
     * that.
     */
    public static boolean isDebuggable = false;
    ConfirmDialog confirmDialog;
    AppCompatDialog progressDialog;
    PopupInformationDialog messageDialog;
    /**
     * Written only by LifecycleTracker on activity start and stop; it starts as BACKGROUND because
     * no activity has started yet.
     */
    ForegroundState appState = ForegroundState.BACKGROUND;

    /**
     * RETURNED_TO_FOREGROUND marks that the started-activity count has just gone from zero to one.
     * FOREGROUND means a start brought the count above one.
     */
    public enum ForegroundState {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND;
    }

    private static AppType appType;
    public static AppType getAppType() {
        return appType;
    }
    /**
     * onCreate sets this to AppType.getType(1), so getAppType stays null while the notification
     * channels are being created.
     */
    public static void setAppType(AppType value) {
        appType = value;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private static BaseApplication instance;

    private static UserPrefs settings;
    public static UserPrefs getSettings() {
        return settings;
    }

    /**
     * Channels exist only from API 26 (O), so on older devices this does nothing. Android ignores
     * later changes to most settings of a channel id that already exists, so editing these values
     * does not update installs that already have the channel.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String notificationChannelId = "EvsaToNCI";
            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationChannelId,
                    "EvsaTo Notify Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(0);
            notificationChannel.setVibrationPattern(new long[]{100, 100});
            notificationChannel.setShowBadge(false);
            if (notifManager != null)
            {
                notifManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Uses the same light and vibration settings as the other channels, but at minimum importance
     * and without a lock-screen visibility setting.
     */
    private void createWidgetChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String notificationChannelId = "EvsaToNCIFore";
            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationChannelId,
                    "EvsaTo Notify Widget Channel",
                    NotificationManager.IMPORTANCE_MIN
            );
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 100});
            notificationChannel.setShowBadge(false);
            if (notifManager != null)
            {
                notifManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Has the same settings as the "EvsaToNCI" channel, but its own id and name, so the user can
     * control it separately.
     */
    private void createStatusChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String notificationChannelId = "EvsaToNCIStatus";
            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationChannelId,
                    "EvsaTo Status Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(0);
            notificationChannel.setVibrationPattern(new long[]{100, 100});
            notificationChannel.setShowBadge(false);
            if (notifManager != null)
            {
                notifManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * If the package lookup throws NameNotFoundException, the exception is swallowed and the
     * result stays false.
     */
    private boolean isAppDebuggable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean debuggable = false;
        try {
            if ((packageManager.getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return debuggable;
    }

    /**
     * Setting the field to null makes the next showConfirmDialog build a fresh dialog.
     */
    public void dismissConfirmDialog() {
        if(confirmDialog != null) {
            confirmDialog.dismissIfShowing();
            confirmDialog = null;
        }
    }
    /**
     * Returns without showing anything when the activity is null or finishing, or when the title
     * or either listener is null. A new call replaces the stored reference, so
     * dismissConfirmDialog then acts only on the latest dialog.
     */
    public void showConfirmDialog(Activity activity, MessageType type, String title, View.OnClickListener onOkClick, View.OnClickListener onCancelClick) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (title == null || onOkClick == null || onCancelClick == null) {
            return;
        }
        confirmDialog = new ConfirmDialog(activity, type, title, onOkClick, onCancelClick);
        confirmDialog.show();
    }
    public ForegroundState getAppState() { return appState; }
    /**
     * Comparing ordinals here gives the same result as comparing the enum values directly.
     */
    public boolean isInForeground() { return appState.ordinal() == ForegroundState.RETURNED_TO_FOREGROUND.ordinal() || appState.ordinal() == ForegroundState.FOREGROUND.ordinal();}
    public boolean isReturnedToForeground() {return appState.ordinal() == ForegroundState.RETURNED_TO_FOREGROUND.ordinal();}

    /**
     * An inner class, so its callbacks write the enclosing application's appState; onCreate
     * registers one instance.
     */
    public class LifecycleTracker implements ActivityLifecycleCallbacks {

        /**
         * Counts activities that have started but not yet stopped. An activity recreated by a
         * configuration change stops and starts again, so the count dips and recovers.
         */
        private int startedActivityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            // Example: A starts (count 1, RETURNED_TO_FOREGROUND), then B starts (count 2,
            // FOREGROUND). If A then stops, the count is 1 and the state stays FOREGROUND, because
            // stop only changes the state at zero.
            if(startedActivityCount == 1) {
                appState = ForegroundState.RETURNED_TO_FOREGROUND;
            } else if(startedActivityCount > 1) {
                appState = ForegroundState.FOREGROUND;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;

            // Only the last stop moves the app to BACKGROUND, so switching between two activities
            // does not briefly report the background.
            if(startedActivityCount == 0) {
                appState = ForegroundState.BACKGROUND;
            }
        }

        /**
         * LocalBroadcastManager delivers only to receivers registered with it in this process
         * whose filter matches the action, here "SmartEvsaToReload".
         */
        private void sendReloadIntent() {
            Intent reloadIntent = new Intent(getApplicationContext(), KService.class);
            reloadIntent.setAction("SmartEvsaToReload");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reloadIntent);
        }

        /**
         * Does the same as sendReloadIntent, but with the "SmartEvsaToStop" action.
         */
        private void sendStopIntent() {
            Intent reloadIntent = new Intent(getApplicationContext(), KService.class);
            reloadIntent.setAction("SmartEvsaToStop");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reloadIntent);
        }
    }

    public void dismissMessageDialog() {
        if(messageDialog != null) {
            messageDialog.close();
            messageDialog = null;
        }
    }
    /**
     * Unlike showConfirmDialog, a null onOkClick is passed through to the dialog; only a null
     * title or an unusable activity blocks it.
     */
    public void showMessageDialog(Activity activity, MessageType type, String title, View.OnClickListener onOkClick) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (title == null) {
            return;
        }
        messageDialog = new PopupInformationDialog(activity, type, title, onOkClick);
        messageDialog.show();
    }

    /**
     * The reference is cleared only when the dialog is showing. A dialog that exists but is hidden
     * is kept and reused by showProgress for the same activity.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance works for anything the later steps call.
        instance = this;

        isDebuggable = isAppDebuggable(this);
        // The preferences must be loaded before the next line, which writes the version into them.
        settings = UserPrefs.getInstance(this);
        // IntroActivity compares this with the server's versions; nothing else sets it.
        settings.setAppVersion(settings.getVersionName());
        registerActivityLifecycleCallbacks(new LifecycleTracker());
        // ActivityLogSender and WidgetRefreshThread send their "widgetAction" broadcasts locally.
        LocalBroadcastManager.getInstance(this).registerReceiver(new HomeWidgetReceiver(), new IntentFilter(HomeWidgetReceiver.WIDGET_ACTION));
        createNotificationChannel();
        createWidgetChannel();
        createStatusChannel();
        setAppType(AppType.getType(1));
        /** 강종에러 로그 전송 */
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /**
     * Forwards the system's trim level so Glide can shrink its memory caches to match.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        com.bumptech.glide.Glide.get(this).onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        com.bumptech.glide.Glide.get(this).onLowMemory();
    }

    /**
     * Returns without doing anything for a null, finishing or destroyed activity, since a dialog
     * cannot be attached to it.
     */
    public void showProgress(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // One dialog is reused across calls to the same activity; another activity gets a new one.
        if (progressDialog != null && progressDialog.getOwnerActivity() != activity) {
            Activity owner = progressDialog.getOwnerActivity();
            // Dismisses the old dialog only if its owner is still alive, so the window of a
            // destroyed activity is never touched; the reference is dropped either way.
            if (progressDialog.isShowing() && owner != null && !owner.isDestroyed()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if(progressDialog == null) {
            progressDialog = new AppCompatDialog(activity);
            progressDialog.setOwnerActivity(activity);

            // Not cancelable, so back or an outside touch cannot close it; only dismissProgress
            // does.
            progressDialog.setCancelable(false);

            if (progressDialog.getWindow() != null) {
                // The window background is made transparent so only the progress_loading layout is
                // visible.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            progressDialog.setContentView(R.layout.progress_loading);
        }
        progressDialog.show();
    }

    /**
     * Assumes the dialog already has a window, because getWindow is not null-checked. With sticky
     * immersive mode, a swipe shows the navigation bar only for a moment.
     */
    protected void applyImmersiveMode(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
