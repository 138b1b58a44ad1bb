/*
 * Restores a logged-in user's server-side state after the device boots and brings up KService when
 * the user holds at least one door permission. Each step is a server request whose callback calls
 * the next method, so the whole run is one chain of asynchronous callbacks that start in
 * onReceive. Settings steps that fail are skipped and the chain goes on. App info registration,
 * user info and a stopped account instead clear the tokens and end the chain. Fetched data is
 * written to UserPrefs, UserStore, AuthSession and DoorCache, and the only state the callbacks
 * share is the pending broadcast result.
 */
package com.quavolio.evsato.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.WidgetRefreshThread;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.AuthSession;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.data.settings.SensitivityLevel;
import com.quavolio.evsato.service.KService;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

/**
 * Runs the post-boot chain in a fixed order: app config, app info registration, user info, NFC id,
 * per-door config, then door permissions. KService starts only at the end, and only if at least
 * one door permission comes back. goAsync keeps the broadcast, and so the process, alive until the
 * chain ends, and every end finishes it.
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Set by goAsync in onReceive before fetchAppConfig is called, so every later step that
     * finishes it sees a non-null value.
     */
    private PendingResult bootResult;

    @Override
    public void onReceive(final Context context, Intent intent) {

            UserPrefs prefs = UserPrefs.getInstance(context);
        // With auto-login off, the receiver returns before goAsync, so no request is made and the
        // broadcast completes normally.
        if (!prefs.isAutoLogin()) {
            return;
        }

            BaseApplication.setAppType(AppType.getType(1));              // 사용할 앱 타입의 session을 먼저 설정하고...
            final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());       // 서버API 매니저의 instance를 호출
            // isTokenCheck is read only after tokenDataConvert, the same order the other receivers
            // in this package use.
            instance.tokenDataConvert();
            boolean tokenCheck = instance.isTokenCheck();

            if (tokenCheck) {
                // goAsync has to be called inside onReceive itself; the returned PendingResult is
                // what the callbacks finish later. When the token check fails, no async work
                // starts.
                bootResult = goAsync();
                this.fetchAppConfig(context);
            }
    }


    private void fetchAppConfig(final Context context) {
        final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
            instance.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());

        instance.requestAppConfig( new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestAppConfig.Response appResponse = (RequestAppConfig.Response) o;
                // Server flags are ints where only 1 means true, so getUseNoti() of 1 gives true
                // and 0 or 2 give false. A non-success result leaves the stored prefs untouched.
                if (appResponse.getResultType() == ResultType.SUCCESS) {
                    AppConfigModel model = appResponse.getData();
                    boolean fpStatus = model.getUseFingerprint() == 1;
                    boolean status = model.getUseNoti() == 1;
                    long id = model.getFavDoorId();
                    boolean notifyUse = model.getUseNotiBarWidget() == 1;
                    int color = model.getNotiBarWidgetBackColorType();
                    int widgetStyle = model.getNotiBarWidgetType();
                    boolean existValue = (model.getUseSmartNfc() == 1);

                    UserPrefs prefs = UserPrefs.getInstance(context);
                    prefs.setFingerprintUse(fpStatus);
                    prefs.setPushServiceUse(status);
                    prefs.setFavoritesDoorId(id);
                    prefs.setNotifyWidgetUse(notifyUse);
                    prefs.setNotifyWidgetColor(color);
                    prefs.setNotifyWidgetStyle(widgetStyle);
                    prefs.setNfcCardUse(existValue);
                }
                // Registration runs whether or not the config was applied, so a config failure
                // never stops the chain.
                registerAppInfo(context);
            }
            @Override
            public void onFail(String s) {
                registerAppInfo(context);
            }
        });
    }

    /**
     * Converts each per-door config to DeviceSettings and stores it, then moves on to permissions
     * on every outcome.
     */
    private void fetchDoorConfigList(final Context context) {
        final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        instance.requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestAppConfigForDoorList.Response appForDoorResponse = (RequestAppConfigForDoorList.Response) o;
                if (appForDoorResponse.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> list = appForDoorResponse.getData();
                    // A null list stores nothing but still continues below.
                    if (list != null) {
                        for (AppConfigForDoorModel e : list) {
                            DeviceSettings deviceSettings = toDoorConfig(e);
                            UserPrefs.getInstance(context).saveDoorSmartOpenConfig(deviceSettings);
                        }
                    }
                }
                fetchDoorPermissions(context);
            }

            @Override
            public void onFail(String s) {
                fetchDoorPermissions(context);
            }
        });
    }

    /**
     * The only step that can start KService. Both callbacks finish the broadcast, so this is where
     * a chain that got this far ends.
     */
    private void fetchDoorPermissions(final Context context) {
        final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
            instance.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
            instance.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        instance.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) o;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> list = response.getData();
                    // A null or empty list writes no cache and starts no service. The broadcast is
                    // still finished below.
                    if (list != null && list.size() > 0) {
                        // Reads the favourite door id that fetchAppConfig saved on success. If
                        // that request failed, the value is whatever prefs held before.
                        DoorCache.setUserId(UserPrefs.getInstance(context).getFavoritesDoorId());
                        DoorCache.savePermissions(context, list);
                        startKService(context);
                    }
                }
                // Finished after startKService has been requested, on success and non-success
                // results alike.
                bootResult.finish();
            }

            @Override
            public void onFail(String s) {
                bootResult.finish();
            }
        });
    }

    /**
     * Maps the server's sensitivity codes in steps of ten. For example, 20 gives SENSITIVE, while
     * any unlisted value such as 0 or 35 falls back to NORMAL.
     */
    private SensitivityLevel toSensitivityLevel(int level) {
        switch (level) {
            case 10:
                return SensitivityLevel.VERY_SENSITIVE;
            case 20:
                return  SensitivityLevel.SENSITIVE;
            case 30:
                return SensitivityLevel.NORMAL;
            case 40:
                return SensitivityLevel.INSENSITIVE;
            case 50:
                return SensitivityLevel.VERY_INSENSITIVE;
            default:
                return SensitivityLevel.NORMAL;
        }
    }

    /**
     * A null model yields null, which the loop in fetchDoorConfigList still passes to
     * saveDoorSmartOpenConfig.
     */
    private DeviceSettings toDoorConfig(AppConfigForDoorModel model) {
        if(model == null)
            return null;

        OperationMode mode = OperationMode.NONE;
        if (model.getUseSmartOpen() == 1) {
            mode = OperationMode.SMART_OPEN;
        }
        // Checked after smart open, so when both flags are 1 the mode ends as MAGIC_TOUCH. With
        // only smart open it is SMART_OPEN, and with neither it stays NONE.
        if (model.getUseMagicTouch() == 1) {
            mode = OperationMode.MAGIC_TOUCH;
        }
        final int smartOpenSensitivity = model.getSmartOpenSensitivity();
        final boolean smartNotify = model.getSmartOpenNotify() == 1;
        final int magicTouchSensitivity = model.getMagicTouchSensitivity();
        final boolean magicNotify = model.getMagicTouchNotify() == 1;

        // Smart-open and magic-touch fields are both filled whatever mode was chosen.
        DeviceSettings config = new DeviceSettings();
        config.setKeyId(model.getDoorId());
        config.setOperationMode(mode);
        config.setDistance(model.getSmartOpenRage());
        config.setDelay(model.getSmartOpenDuration());
        config.setSensitivity(toSensitivityLevel(smartOpenSensitivity));
        config.setAutoLock(smartNotify);
        config.setMaxDistance(model.getMagicTouchRange());
        config.setOpenWaitTime(model.getMagicTouchDuration());
        config.setMagicSensitivity(toSensitivityLevel(magicTouchSensitivity));
        config.setKeepAlive(magicNotify);
        return config;
    }

    /**
     * From Android O on, a background app must use startForegroundService, and the started service
     * then has to call startForeground promptly. Older versions use plain startService.
     */
    private void startKService(Context context){
        Intent intent = new Intent(context, KService.class);
        intent.setAction("android.intent.action.BOOT_COMPLETED");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void startBleWorker(Context context) {
        final WidgetRefreshThread thread = new WidgetRefreshThread(context, null);
        thread.start();
    }

    /**
     * With no stored token, the token is fetched asynchronously, saved, and this method runs again
     * to take the upload path. A failed token fetch ends the chain here.
     */
    private void registerAppInfo(final Context context) {
        UserPrefs prefs = UserPrefs.getInstance(context);
        String token = prefs.getDeviceToken();
        if (token.equals("")) {
            // Both listeners are registered on the same Firebase task. Only one of them runs, and
            // either way the chain goes on or ends there.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    UserPrefs prefs = UserPrefs.getInstance(context);
                    prefs.setDeviceToken(newToken);
                    // Re-enters with the token now saved, so this call takes the upload branch
                    // below instead of fetching again.
                    registerAppInfo(context);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    bootResult.finish();
                }
            });
            // Returns so nothing after this runs until the token callback does.
            return;
        }
        // Device details are read from android.os.Build and the app version from prefs, then sent
        // with the token.
        String osVersion = Build.VERSION.RELEASE;
        String appVersion = UserPrefs.getInstance(context).getVersionName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        UpdateAppInfoData data = new UpdateAppInfoData();
        data.setDeviceToken(token);
        data.setOsVer(osVersion);
        data.setAppVer(appVersion);
        data.settManuf(manufacturer);
        data.settModel(model);

        final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
            instance.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        instance.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                UpdateAppInfo.Response response = (UpdateAppInfo.Response) o;
                // Only a successful registration reaches user info. Any other result or a failure
                // clears all tokens and ends the chain without starting the service.
                if (response.getResultType() == ResultType.SUCCESS) {
                    fetchUserInfo(context);
                } else {
                    instance.removeAllToken();
                    bootResult.finish();
                }
            }

            @Override
            public void onFail(String s) {
                instance.removeAllToken();
                bootResult.finish();
            }
        });
    }

    /**
     * Stores the user and their id and name before the account-stop check, so a stopped account's
     * data is still saved.
     */
    private void fetchUserInfo(final Context context) {
        final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
            instance.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
            instance.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        instance.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestMyUserInfo.Response response = (RequestMyUserInfo.Response) o;
                if (response.getResultType() == ResultType.SUCCESS) {
                    UserStore.saveUser(context, response.getData());
                    UserPrefs.getInstance(context).setUserId(response.getData().getUserId());
                    UserPrefs.getInstance(context).setUserName(response.getData().getName());
                    // An account-stop value of 1 clears the tokens and ends the chain. Any other
                    // value continues with the NFC id for this user's id.
                    if(response.getData().getAccountStop() == 1){
                        instance.removeAllToken();
                        bootResult.finish();
                        return;
                    }else{
                        fetchNfcId(context, response.getData().getUserId());
                    }
                } else {
                    instance.removeAllToken();
                    bootResult.finish();
                }
            }

            @Override
            public void onFail(String s) {
                instance.removeAllToken();
                bootResult.finish();
            }
        });
    }

    /**
     * On success, the returned data becomes the AuthSession token. A non-success or failed request
     * skips that and still moves on to the door configs.
     */
    private void fetchNfcId(final Context context, long userId) {
        final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());

        instance.requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestNfcId.Response response = (RequestNfcId.Response) o;
                if(response.getResultType() == ResultType.SUCCESS ){
                    AuthSession.setSessionToken(response.getData());
                }
                fetchDoorConfigList(context);
            }
            @Override
            public void onFail(String s) {
                fetchDoorConfigList(context);
            }
        });
    }
}
