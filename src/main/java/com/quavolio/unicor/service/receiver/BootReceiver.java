/*
 * Restores the signed-in state after device boot. When the stored token passes the check, it
 * refreshes the app settings and reports the device token and the app and device versions to the
 * server. It then reloads the user, the NFC id, the per-door smart settings and the door
 * permissions into the app's stores, and starts KService if the user has any door. Each step is
 * launched from the previous step's callback, so the order is fixed and the steps share only the
 * context and bootResult. Failures in the config, NFC and door-config steps are logged and
 * skipped, while a failed app-info update or user load clears all tokens and ends the chain.
 */
package com.quavolio.unicor.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.ProfileCacheThread;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.model.NfcData;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.data.smart.ESensitivity;
import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.data.smart.SmartEvsaToData;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.LogFile;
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
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;
import java.util.Locale;

/** for app boot */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Handle from goAsync, set only when the token check passes. Each exit of the chain (Firebase
     * token failure, rejected update, stopped or failed user, door permission result) calls finish
     * on it once, which releases the broadcast.
     */
    private PendingResult bootResult;

    public BootReceiver() {}

    /**
     * Starts a chain of server calls, each run from the previous callback: app config, app info
     * update, user info, NFC id, per-door config, door permissions, and then the KService start.
     * onReceive returns before any of them finish, so goAsync keeps the broadcast open until the
     * chain ends, and every end finishes it.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // %b prints true for any non-null intent rather than its contents, so the log shows only
        // whether an intent arrived plus its action.
        String logMsg = String.format(Locale.getDefault(), "BootReceiver intent = %b action = %s"
                , intent, intent.getAction());
        DLog.d(logMsg);
        LogFile.saveLogAndView(context, logMsg);

        // The app type is set before ApiServer20 is looked up with KAppInfo.getAppType(), and
        // tokenDataConvert runs before the token check below.
        BaseApplication.setAppTypeObj(AppType.UNICOR_EVSATO);
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.tokenDataConvert();
        LogFile.saveLogAndView(context, "BootReceiver isTokenCheck() = " + apiServer20.isTokenCheck());
        // With no valid token nothing else runs and goAsync is never called, so the broadcast ends
        // as soon as onReceive returns.
        if (apiServer20.isTokenCheck()) {
            // token is okay. so load app config.
            bootResult = goAsync();
            loadAppConfig(context);
        }

    } // onReceive()


    /***
     * Load AppConfig
     */
    private void loadAppConfig(final Context context) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAppConfig.Response res = (RequestAppConfig.Response)object;
                // Only a SUCCESS result overwrites the stored settings. Any other result leaves
                // the values already in AppInfo as they were and still moves on.
                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigModel appConfigModel = res.getData();

                    // Each server flag counts as on only when it is exactly 1, so a
                    // getUseFingerprint() of 0 or 2 both give false.
                    boolean useFingerprint = appConfigModel.getUseFingerprint() == 1;
                    boolean isPushServiceUse = appConfigModel.getUseNoti() == 1;
                    long favoritesDoorId = appConfigModel.getFavDoorId();
                    boolean useNfcCard = appConfigModel.getUseSmartNfc() == 1;
                    boolean useNotifyWidget = appConfigModel.getUseNotiBarWidget() == 1;
                    int notifyBackColor = appConfigModel.getNotiBarWidgetBackColorType();
                    int notifyStyle = appConfigModel.getNotiBarWidgetType();

                    AppInfo appInfo = AppInfo.getInstance(context);
                    appInfo.setFingerprintUse(useFingerprint);
                    appInfo.setPushServiceUse(isPushServiceUse);
                    appInfo.setFavoritesDoorId(favoritesDoorId);
                    appInfo.setNotifyWidgetUse(useNotifyWidget);
                    appInfo.setNotifyWidgetColor(notifyBackColor);
                    appInfo.setNotifyWidgetStyle(notifyStyle);
                    appInfo.setNfcCardUse(useNfcCard);

                }
                String logMsg = "KService [requestAppConfig] Result = " + res.getResultType().toString();
                DLog.d(logMsg);
                LogFile.saveLogAndView(context, logMsg);

                // Both config success and config failure continue to the token report, so a config
                // outage doesn't stop the rest of the boot load.
                sendAppInfoUpdate(context);
            }

            @Override
            public void onFail(String msg) {
                String logMsg = "KService [requestAppConfig] fail = " + msg;
                DLog.d(logMsg);
                LogFile.saveLogAndView(context, logMsg);

                sendAppInfoUpdate(context);
            }
        });
    } // loadAppConfig()



    /***
     * send App Info
     */
    private void sendAppInfoUpdate(final Context context) {
        // With no cached token (empty), one is fetched from Firebase and stored, and this method
        // runs again. The update is then sent from that second call. If the Firebase lookup fails,
        // the chain ends here.
        String deviceToken = AppInfo.getInstance(context).getDeviceToken();
        if (deviceToken.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String new_token = instanceIdResult.getToken();
                            AppInfo.getInstance(context).setDeviceToken(new_token);
                            sendAppInfoUpdate(context);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            bootResult.finish();
                        }
                    });
            return;
        }
        // The update carries the OS release, the app's current version, and the device maker and
        // model alongside the FCM token.
        String osVer = Build.VERSION.RELEASE;
        String appVer = AppInfo.getInstance(context).getCurrentVersion();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
        updateAppInfoData.setDeviceToken(deviceToken);
        updateAppInfoData.setOsVer(osVer);
        updateAppInfoData.setAppVer(appVer);
        updateAppInfoData.settManuf(tManuf);
        updateAppInfoData.settModel(tModel);

        final ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.updateAppInfo(updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateAppInfo.Response res = (UpdateAppInfo.Response)object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    // Only SUCCESS moves on to the user load. The result log below is written
                    // after that next request has already been started.
                    loadUserInfo(context);

                } else {
                    // A rejected update clears every stored token before the broadcast is
                    // released, and no further data is loaded.
                    apiServer20.removeAllToken();
                    bootResult.finish();
                }

                String logMsg = "KService [updateAppInfo] Result = " + res.getResultType().toString();
                DLog.d(logMsg);
                LogFile.saveLogAndView(context, logMsg);
            }

            @Override
            public void onFail(String msg) {
                // A transport failure is handled the same way as a rejected update: tokens are
                // cleared and the chain ends.
                apiServer20.removeAllToken();
                String logMsg = "KService [updateAppInfo] fail = " + msg;
                DLog.d(logMsg);
                LogFile.saveLogAndView(context, logMsg);
                bootResult.finish();
            }
        });
    } // sendAppInfoUpdate()


    /***
     * Load Door Permissions Info
     */
    private void loadDoorPermissions(final Context context) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) object;
                String logMsg = "requestDoorPermissions result = " + res.getResultType();
                DLog.d(logMsg);
                LogFile.saveLogAndView(context, logMsg);

                // KService is started only when the user has at least one door. A null or empty
                // list, or a non-SUCCESS result, ends the chain without starting it.
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> doorList = res.getData();
                    String logMsg2 = "requestDoorPermissions doorList = "
                            + (doorList == null ? "null" : ("not null doorList.size() = " + doorList.size()));;
                    DLog.d(logMsg2);
                    LogFile.saveLogAndView(context, logMsg2);
                    if (doorList != null && doorList.size() > 0) {
                        // The favorites door id saved earlier from app config is handed to
                        // DoorListData before the list itself is set.
                        DoorListData.setFavoritesDoorId(AppInfo.getInstance(context).getFavoritesDoorId());
                        DoorListData.setList(context, doorList);
                        startKService(context);
                    }
                }
                // finish runs on every success path, including right after startKService, because
                // the service start is a separate request that doesn't depend on the broadcast
                // staying open.
                bootResult.finish();
            }

            @Override
            public void onFail(String msg) {
                String logMsg = "requestDoorPermissions fail = " + msg;
                DLog.d(logMsg);
                LogFile.saveLogAndView(context, logMsg);
                bootResult.finish();
            }
        });
    } // loadDoorPermissions()


    /***
     * Load UserInfo
     */
    private void loadUserInfo(final Context context) {
        final ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestMyUserInfo.Response res = (RequestMyUserInfo.Response)object;
                String logMsg = "KService [requestMyUserInfo] Result = " + res.getResultType().toString();
                DLog.d(logMsg);
                LogFile.saveLogAndView(context, logMsg);

                if (res.getResultType() == ResultType.SUCCESS) {
                    // The user model, id and name are stored before the stop check, so they are
                    // saved even for a stopped account.
                    UserData.setUserModel(context, res.getData());
                    AppInfo.getInstance(context).setUserId(res.getData().getUserId());
                    AppInfo.getInstance(context).setUserName(res.getData().getName());

                    UserModel userModel = res.getData();
                    // An accountStop value of 1 clears all tokens and ends the chain before the
                    // NFC and door data are loaded. Any other value continues.
                    if (userModel.getAccountStop() == 1) {
                        // Account Stop.
                        logMsg = "KService [requestMyUserInfo] Account Stop userId = "
                                + userModel.getUserId()
                                + " name = " + userModel.getName()
                                ;
                        DLog.d(logMsg);
                        LogFile.saveLogAndView(context, logMsg);
                        apiServer20.removeAllToken();
                        bootResult.finish();
                        return;
                    }

                    // The user id just received is passed on because the NFC lookup is made per
                    // user.
                    loadNfcId(context, res.getData().getUserId());

                } else {
                    // A non-SUCCESS user result is treated like a failure: tokens are cleared and
                    // the broadcast is released.
                    apiServer20.removeAllToken();
                    bootResult.finish();
                }
            }

            @Override
            public void onFail(String msg) {
                apiServer20.removeAllToken();
                String logMsg = "requestMyUserInfo fail = " + msg;
                DLog.d(logMsg);
                LogFile.saveLogAndView(context, logMsg);
                bootResult.finish();
            }
        });
    } // loadUserInfo()


    /** 프로파일 캐쉬 로드 */
    private void startProfileCache(Context context) {
        new ProfileCacheThread(context, null).start();
    }


    // 서비스 시작하기 (BootReceiver > startForegroundService)
    private void startKService(Context context) {
        Intent startIntent = new Intent(context, KService.class);
        // The intent carries the boot action to KService, so the service receives the reason it
        // was started.
        startIntent.setAction(Intent.ACTION_BOOT_COMPLETED);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 26 a service started from the background must go through
        // startForegroundService, and the service then has to call startForeground within a short
        // time. Older versions use plain startService.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    }

    /***
     * load Door List Config.
     */
    private void loadDoorListConfig(final Context context) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response)object;
                DLog.d("res.getResultType() = " + res.getResultType());
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> list = res.getData();
                    // Each door's settings are handed to AppInfo one call per door, in list order.
                    // A null list skips storing, and any result still moves on to the door
                    // permissions.
                    if (list != null) {
                        for (AppConfigForDoorModel appConfigForDoorModel : list) {
                            SmartEvsaToData smartEvsaToData = toSmartEvsaToData(appConfigForDoorModel);
                            AppInfo.getInstance(context).setSmartEvsaToData(smartEvsaToData);
                        }
                    }
                }
                loadDoorPermissions(context);
            }

            @Override
            public void onFail(String error) {
                // A failed door-config request doesn't stop the chain; the door permissions are
                // still loaded.
                loadDoorPermissions(context);
            }
        });
    } // loadDoorListConfig()


    /**
     * AppConfigForDoorModel 데이터를 SmartEvsaToData로 변경. (도어별 설정값)
     * @param appConfigForDoorModel
     * @return
     */
    private SmartEvsaToData toSmartEvsaToData(AppConfigForDoorModel appConfigForDoorModel) {
        // A null model yields null rather than a default configuration.
        if (appConfigForDoorModel == null) {
            return null;
        }

        ESmartOperationMode operationMode = ESmartOperationMode.NONE;
        // Magic touch is checked after smart open, so it wins when both are on. For example,
        // useSmartOpen 1 and useMagicTouch 1 gives MAGIC_TOUCH, only useSmartOpen 1 gives
        // SMART_OPEN, and neither gives NONE.
        if (appConfigForDoorModel.getUseSmartOpen() == 1) {
            operationMode = ESmartOperationMode.SMART_OPEN;
        }

        if (appConfigForDoorModel.getUseMagicTouch() == 1) {
            operationMode = ESmartOperationMode.MAGIC_TOUCH;
        }

        int smartOpenSensitivity = appConfigForDoorModel.getSmartOpenSensitivity();
        boolean smartOpenNotify = appConfigForDoorModel.getSmartOpenNotify() == 1;

        int magicTouchSensitivity = appConfigForDoorModel.getMagicTouchSensitivity();
        boolean magicTouchNotify = appConfigForDoorModel.getMagicTouchNotify() == 1;

        SmartEvsaToData smartEvsaToData = new SmartEvsaToData();
        smartEvsaToData.setDoorId(appConfigForDoorModel.getDoorId());
        smartEvsaToData.setOperationMode(operationMode);
        // Radius and open time come from the smart-open range and duration, while the magic-touch
        // range and duration fill radiusMagic and waitTime.
        smartEvsaToData.setRadius(appConfigForDoorModel.getSmartOpenRage());
        smartEvsaToData.setOpenTime(appConfigForDoorModel.getSmartOpenDuration());
        // Both sensitivities are mapped through toSensitivity, so a raw value of 25 from the
        // server is stored as NORMAL.
        smartEvsaToData.setSensitivity(toSensitivity(smartOpenSensitivity));
        smartEvsaToData.setRadiusAlarmSmartOpen(smartOpenNotify);
        smartEvsaToData.setRadiusMagic(appConfigForDoorModel.getMagicTouchRange());
        smartEvsaToData.setWaitTime(appConfigForDoorModel.getMagicTouchDuration());
        smartEvsaToData.setSensitivityMagic(toSensitivity(magicTouchSensitivity));
        smartEvsaToData.setRadiusAlarmMagicTouch(magicTouchNotify);
        return smartEvsaToData;
    } // toSmartEvsaToData()



    /** smart sensitivity 값을 ESensitivity 로 변환.
     * @return  10: 매우 민감, 20: 민감, 30: 보통, 40: 둔감, 50: 매우 둔감, 그 외: 보통
     * */
    private ESensitivity toSensitivity(int value) {
        ESensitivity sensitivity;
        switch (value) {
            case 10:
                sensitivity = ESensitivity.VERY_SENSITIVE;
                break;

            case 20:
                sensitivity = ESensitivity.SENSITIVE;
                break;

            case 30:
                sensitivity = ESensitivity.NORMAL;
                break;

            case 40:
                sensitivity = ESensitivity.INSENSITIVE;
                break;

            case 50:
                sensitivity = ESensitivity.VERY_INSENSITIVE;
                break;

            // Any value not listed above, such as 0 or 25, falls back to NORMAL, the same result
            // as 30.
            default:
                sensitivity = ESensitivity.NORMAL;
                break;

        }
        return sensitivity;
    } // toSensitivity()


    /**
     * Fetches the NFC id for the given user and stores it in NfcData only when the result is
     * SUCCESS. Both success and failure continue to the door-config load. The outcome is written
     * with LogFile.saveLog rather than saveLogAndView.
     */
    private void loadNfcId(final Context context, long userId) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestNfcId.Response res = (RequestNfcId.Response)object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    NfcData.setNfcId(res.getData());
                }
                String msg = String.format(Locale.getDefault(), "[requestNfcId] onSuccess result = %s", res.getResultType());
                DLog.d(msg);
                LogFile.saveLog(context, msg);
                loadDoorListConfig(context);
            }

            @Override
            public void onFail(String errMsg) {
                String msg = String.format(Locale.getDefault(), "[requestNfcId] onFail msg = %s", errMsg);
                DLog.d(msg);
                LogFile.saveLog(context, msg);
                loadDoorListConfig(context);
            }
        });
    } // loadNfcId()

}
