/*
 * Runs the launch screen. After a short delay it sends rooted devices to FirstActivity. Otherwise
 * it stops any running smart-key operation, waits for location permission and, when auto-login is
 * on, checks the app version with the server. A passing check reaches routeStartup, which either
 * reports device info and then loads the user, NFC id, door permissions and first door in a chain
 * of ApiServer20 callbacks, or redeems a stored temporary auth code for a door key. A Google
 * sign-in path turns an ID token into a user token and joins the same chain at loadMyUserInfo.
 * Failures end in FirstActivity, some with an action such as ServerCheck, AccountStop or
 * AppForceUpdate, and success hands userModel to MainActivity.
 */
package com.quavolio.unicor.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.model.NfcData;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.VersionAppUpdateDialog;
import com.quavolio.unicor.dooraction.SmartEvsaToAction;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.LogFile;
import com.quavolio.unicor.util.RootTool;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

/**
 * Values that outlive the activity are read and written through AppInfo, DoorListData, UserData
 * and NfcData. The instance fields hold only state for this launch: the Google client, the loaded
 * user and the update dialog.
 */
public class IntroActivity extends BaseServiceNotBindActivity {
    private long lastEventTime = 0;
    protected GoogleApiClient googleApiClient;  //구글 api 클라이언트
    /**
     * onActivityResult passes only results with this code to handleGoogleSignInResult. Any other
     * request code is ignored there.
     */
    protected final int requestCodeGoogleSignIn = 9001;  //구글 로그인 리턴값 아이디
    /**
     * Set only in loadMyUserInfo's success branch and later sent to MainActivity. On paths that
     * never call loadMyUserInfo it stays null.
     */
    private UserModel userModel;
    /**
     * Re-enters routeStartup from the start, using whatever token and temporary auth code are
     * stored at that moment.
     */
    private void restartStartupFlow() { routeStartup(); }

    /**
     * Puts userModel in the "UserModel" extra. On the routeStartup → requestTmpDoorKey path
     * loadMyUserInfo never runs, so this extra is null. finish() removes the intro screen from the
     * back stack.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("UserModel", userModel);
        startActivity(intent);
        finish();
    }

    /**
     * Chooses one of three routes. If isTokenCheck() is true, it reports app info and loads the
     * user. If not, an empty temporary auth code leads to FirstActivity, and any other code is
     * passed to requestTmpDoorKey. Example: isTokenCheck() false and a stored code "abc" gives
     * requestTmpDoorKey("abc").
     */
    private void routeStartup() {
        String tempKey = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();
        if (ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType()).isTokenCheck()) { reportAppInfo(); }
        else if (tempKey.equals("")) {
            String logMsg = "[normalRequestInfoProcess] firstActivityCall tempUserAuthToken =  " + tempKey;
            LogFile.saveLog(IntroActivity.this, logMsg);
            goToFirstActivity();
        }
        else { requestTmpDoorKey(tempKey); }
    }

    /**
     * Uses the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
     * required to start the settings screen. This also lets it run after the activity has already
     * called finish().
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getApplication().getPackageName()));
        getApplication().startActivity(intent);
    }

    /**
     * Starts KService with the "refreshDeviceToken" action. The service's own handling decides
     * what that action does.
     */
    private void refreshDeviceToken() {
        final Intent intent = new Intent(this, KService.class);
        intent.setAction("refreshDeviceToken");
        startService(intent);
    }

    /**
     * googleApiClient must already be built, as signInWithGoogle ensures. A result that is ready
     * at once, for example from a cached sign-in, is handled synchronously. Otherwise the same
     * handler runs later from the callback.
     */
    private void trySilentGoogleSignIn() {
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            handleGoogleSignInResult(result);
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    handleGoogleSignInResult(googleSignInResult);
                }
            });
        }
    }

    /**
     * Hands off to FirstActivity with the "ServerCheck" action and closes this screen without the
     * 500 ms delay that goToFirstActivity adds.
     */
    private void goToServerCheck() {
        Intent intent = new Intent(this, FirstActivity.class);
        intent.setAction("ServerCheck");
        startActivity(intent);
        finish();
    }

    /**
     * Requires DoorListData to hold at least one entry, because get(0) would throw on an empty
     * list. loadDoorPermissions calls this only after checking size() > 0. Unlike the other
     * requests in this class, it fixes the app type to EVSATO_ORG instead of using
     * KAppInfo.getAppType().
     */
    private void loadFirstDoorInfo() {
        final PermissionRelatedDataModel firstModel = (PermissionRelatedDataModel) DoorListData.getList().get(0);
        final long doorId = firstModel.getDoorId();
        ApiServer20.getInstance(IntroActivity.this, AppType.EVSATO_ORG).requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                RequestDoorInfo.Response res = (RequestDoorInfo.Response) obj;
                DLog.d("requestDoorInfo doorId = " + doorId + " res.getResultType() : " + res.getResultType());
                // On success the door's details are added to DoorListData before MainActivity
                // starts. Any other result type, or a transport failure, goes to FirstActivity
                // instead.
                if (res.getResultType() == ResultType.SUCCESS) {
                    DoorListData.addDoorInfoList(res.getData());
                    goToMainActivity();
                } else {
                    goToFirstActivity();
                }
            }
            @Override
            public void onFail(String msg) {
                DLog.d("requestDoorInfo doorId = " + doorId + " onFail : " + msg);
                goToFirstActivity();
            }
        });
    }

    /**
     * Fetches every door permission for the user and stores the list. If a temporary auth code is
     * pending, it hands off to requestTmpDoorKey. Otherwise it reloads the widget and loads the
     * first door when the list has entries, or goes to MainActivity when it does not.
     */
    private void loadDoorPermissions() {
        DLog.d("Loading intro requestDoorPermissions start");
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                DLog.d("Loading intro requestDoorPermissions end");
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) obj;
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> modelList = res.getData();
                    // The list is stored before the temporary-code check, so it is saved whichever
                    // branch follows, even when it is null or empty.
                    DoorListData.setList(getApplicationContext(), modelList);
                    String tempAuthCode = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();
                    // A pending code takes over the rest of the flow. requestTmpDoorKey itself
                    // leads to MainActivity or FirstActivity, so the widget reload and door-info
                    // load below are skipped.
                    if (tempAuthCode != null && !tempAuthCode.equals(""))
                    {
                        IntroActivity.this.requestTmpDoorKey(tempAuthCode);
                        return;
                    }

                    // The widget is reloaded only when there is at least one door to show.
                    if (modelList != null && modelList.size() > 0) {
                        startWidgetReload();
                    }
                    DLog.d("Loading intro requestDoorPermissions maincall()");
                    // Example: with 3 permissions, loadFirstDoorInfo fetches details for the entry
                    // at index 0 before MainActivity starts. With a null or empty list,
                    // MainActivity starts at once.
                    if (modelList != null && modelList.size() > 0) {
                        loadFirstDoorInfo();
                    } else goToMainActivity();
                } else {
                    String logMsg = "[requestDoorPermissions] firstActivityCall onSuccess result = " + res.getResultType() + " apiName = " + res.getApiName();
                    LogFile.saveLog(getApplicationContext(), logMsg);
                    goToFirstActivity();
                }
            }
            @Override
            public void onFail(String msg) {
                String logMsg = "[requestMyUserInfo] firstActivityCall onFail msg = " + msg;
                LogFile.saveLog(getApplicationContext(), logMsg);
                goToFirstActivity();
            }
        });
    }

    /**
     * Loads the signed-in user's profile and stores it in userModel, UserData and AppInfo. A
     * stopped account goes to the AccountStop screen; any other account goes on to loadNfcId with
     * its user id.
     */
    private void loadMyUserInfo() {
        DLog.d("Loading intro requestMyUserInfo start");
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                DLog.d("Loading intro requestMyUserInfo end");
                RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) obj;
                if (res.getResultType() == ResultType.SUCCESS) {
                    userModel = res.getData();
                    // The profile is saved before the stop check, so it is stored on both
                    // branches.
                    UserData.setUserModel(getApplicationContext(), userModel);
                    AppInfo.getInstance(getApplicationContext()).setUserId(userModel.getUserId());
                    AppInfo.getInstance(getApplicationContext()).setUserName(userModel.getName());
                    // Only a value of exactly 1 counts as stopped. Every other value continues the
                    // chain.
                    if (userModel.getAccountStop() == 1) {
                        goToAccountStop();
                    } else loadNfcId(userModel.getUserId());
                } else {
                    String logMsg = "[requestMyUserInfo] firstActivityCall onSuccess result = " + res.getResultType() + " apiName = " + res.getApiName();
                    LogFile.saveLog(getApplicationContext(), logMsg);
                    goToFirstActivity();
                }
            }
            @Override
            public void onFail(String msg) {
                String logMsg = "[requestMyUserInfo] firstActivityCall onFail msg = " + msg;
                LogFile.saveLog(getApplicationContext(), logMsg);
                goToFirstActivity();
            }
        });
    }

    /**
     * googleApiClient must be non-null, and only initGoogleApiClient builds it;
     * revokeGoogleSession calls that first. The result callback does nothing, so the outcome is
     * not waited on or checked.
     */
    private void revokeGoogleAccess() {
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {

            }
        });
    }

    /**
     * Needs googleApiClient already built, as revokeGoogleAccess does. The empty callback means
     * sign-out completion is not observed.
     */
    private void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
            }
        });
    }

    /**
     * LocalBroadcastManager delivers by IntentFilter match, not by component. The KService class
     * on the intent does not route it, so only receivers registered locally for the
     * "SmartEvsaToStop" action get it.
     */
    private void stopSmartEvsaToService() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("SmartEvsaToStop");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Copies the favorite door id from AppInfo into DoorListData before anything else. If a
     * smart-key operation is active, it shows an information dialog and waits for a tap before
     * continuing to startIfPermitted.
     */
    private void checkSmartKeyAndProceed() {
        DoorListData.setFavoritesDoorId(AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId());
        if (SmartEvsaToAction.isSmartEvsaToActive()) {
            final String msg = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);
            BaseApplication.getInstance().messageDialogShow(IntroActivity.this, DialogType.INFORMATION, msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.getInstance().messageDialogClose();
                    IntroActivity.this.startIfPermitted();
                }
            });
            // The stop broadcast goes out right after the dialog is shown, without waiting for the
            // user's tap. Only startIfPermitted waits for the tap.
            stopSmartEvsaToService();
        } else startIfPermitted();
    }

    /**
     * Plain start of KService with no action. Unlike startWidgetReload, it does not use
     * startForegroundService on newer Android versions.
     */
    private void startKService() {
        Intent intent = new Intent(this, KService.class);
        startService(intent);
    }

    /**
     * Delegates the whole conversion to ApiServer20 for the current app type.
     */
    private void convertTokenData() {
        ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType()).tokenDataConvert();
    }

    /**
     * Sends the device token, OS version, app version, manufacturer and model to the server, then
     * continues with loadMyUserInfo. A rejected result or a transport failure goes to
     * FirstActivity.
     */
    private void reportAppInfo() {
        DLog.d("Loading intro updateAppInfo start");
        String token = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
        // With no stored device token, it fetches one from Firebase, stores it and calls itself
        // again, so the second pass takes the else branch. The listeners are tied to this activity
        // and are removed when it stops, so a fetch that finishes after that point continues
        // nothing.
        if (token.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(IntroActivity.this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            AppInfo.getInstance(getApplicationContext()).setDeviceToken(newToken);
                            reportAppInfo();
                        }
                    }).addOnFailureListener(IntroActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            String logMsg = "[updateAppInfo] firstActivityCall getInstanceId onFailure msg = " + e.getMessage();
                            LogFile.saveLog(getApplicationContext(), logMsg);
                            goToFirstActivity();
                        }
                    });
        } else {
            // Build.VERSION.RELEASE is the user-visible OS version string, not the SDK level.
            // Manufacturer and model come straight from android.os.Build.
            String tOs = Build.VERSION.RELEASE;
            String tVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
            String tManuf = Build.MANUFACTURER;
            String tModel = Build.MODEL;
            UpdateAppInfoData data = new UpdateAppInfoData();
            data.setDeviceToken(token);
            data.setOsVer(tOs);
            data.setAppVer(tVer);
            data.settManuf(tManuf);
            data.settModel(tModel);
            ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
            apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
            apiServer20.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {
                @Override
                public void onSuccess(Object obj) {
                    DLog.d("Loading intro updateAppInfo end");
                    UpdateAppInfo.Response res = (UpdateAppInfo.Response) obj;
                    // Only a SUCCESS result continues to the user load. Every other result type is
                    // logged and ends in FirstActivity.
                    if (res.getResultType() == ResultType.SUCCESS) {
                        loadMyUserInfo();
                    } else {
                        String logMsg = "[updateAppInfo] firstActivityCall onSuccess result = " + res.getResultType() + " apiName = " + res.getApiName();
                        LogFile.saveLog(getApplicationContext(), logMsg);
                        goToFirstActivity();
                    }
                }
                @Override
                public void onFail(String msg) {
                    String logMsg = "[updateAppInfo] firstActivityCall onFail msg = " + msg;
                    LogFile.saveLog(getApplicationContext(), logMsg);
                    goToFirstActivity();
                }
            });
        }
    }

    /**
     * Opens the store details page for this app's own package id with ACTION_VIEW, so the system
     * picks the app or browser that handles it. It starts from the activity, so no NEW_TASK flag
     * is needed.
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName();
        String linkStoreUrl = String.format("https://play.google.com/store/apps/details?id=%s", appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkStoreUrl));
        startActivity(intent);
    }

    /**
     * Opens FirstActivity with the "AccountStop" action and finishes at once, skipping the 500 ms
     * delay.
     */
    private void goToAccountStop() {
        Intent intent = new Intent(this, FirstActivity.class);
        intent.setAction("AccountStop");
        startActivity(intent);
        finish();
    }

    /**
     * Opens FirstActivity with the "AppForceUpdate" action and finishes at once.
     */
    private void goToForceUpdate() {
        Intent intent = new Intent(this, FirstActivity.class);
        intent.setAction("AppForceUpdate");
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server about versions and passes a SUCCESS response to handleVersionCheck. Any
     * other result type, or a failure, is logged and goes to FirstActivity.
     */
    private void checkAppVersion() {
        DLog.d("Loading intro versionCheck Start");
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                DLog.d("Loading intro versionCheck end");
                RequestVersionCheck.Response res = (RequestVersionCheck.Response) obj;
                if (res.getResultType() == ResultType.SUCCESS) {
                    handleVersionCheck(res);
                } else {
                    String logMsg = "[versionCheck] firstActivityCall onSuccess result = " + res.getResultType() + " apiName = " + res.getApiName();
                    LogFile.saveLog(getApplicationContext(), logMsg);
                    goToFirstActivity();
                }
            }
            @Override
            public void onFail(String msg) {
                String logMsg = "[versionCheck] firstActivityCall onFail msg = " + msg;
                LogFile.saveLog(getApplicationContext(), logMsg);
                goToFirstActivity();
            }
        });
    }

    /**
     * Kept as a field so the dialog's own click listeners can dismiss it. Each call to
     * showVersionUpdateDialog replaces it.
     */
    VersionAppUpdateDialog versionUpdateDialog;
    /**
     * Called by handleVersionCheck when an update is offered but not required.
     */
    private void promptVersionUpdate() { showVersionUpdateDialog(); }

    /**
     * The first listener opens the store page, dismisses the dialog and finishes this activity,
     * which ends the startup flow. The second dismisses the dialog and continues startup through
     * restartStartupFlow. Which button maps to which listener is decided by
     * VersionAppUpdateDialog.
     */
    private void showVersionUpdateDialog() {
        versionUpdateDialog = new VersionAppUpdateDialog(IntroActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
                versionUpdateDialog.dismiss();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionUpdateDialog.dismiss();
                restartStartupFlow();
            }
        });
        versionUpdateDialog.show();
    }

    /**
     * Returns false as soon as the error dialog is shown, without waiting for the user. Cancelling
     * that dialog finishes this activity. The request code 0 passed to getErrorDialog is not
     * matched in onActivityResult.
     */
    private boolean isPlayServicesAvailable() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(result, this, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) { IntroActivity.this.finish(); }
            }).show();
            return false;
        } else return true;
    }

    /**
     * Waits 500 ms before switching, so this screen stays up briefly. new Handler() binds to the
     * calling thread's Looper, so the caller must run on a thread that has one. The activity
     * finishes only when the posted runnable runs.
     */
    private void goToFirstActivity() {
        Handler handler = new Handler();
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getApplicationContext(), FirstActivity.class);
                startActivity(i);
                finish();
            }
        }, 500 );
    }

    private void startIfPermitted() {
        // When requestFineLocationPermission returns false, nothing more happens here.
        // startEvsaToProcess is then only reached from onRequestPermissionsResult.
        if (!requestFineLocationPermission()) { } else startEvsaToProcess();
    }

    /**
     * Returns early if a client exists, because enableAutoManage may be set up only once per
     * client id in an activity. Auto-management connects the client and disconnects it with this
     * activity's lifecycle. requestIdToken with the server client id makes the sign-in result
     * carry an ID token.
     */
    private void initGoogleApiClient() {
        if(googleApiClient != null) return;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail().build();
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    /**
     * Guarantees a built client before the silent sign-in, which needs one.
     */
    private void signInWithGoogle() {
        initGoogleApiClient();
        trySilentGoogleSignIn();
    }

    /**
     * Builds the client if needed, then revokes access. The revoke result is ignored.
     */
    private void revokeGoogleSession() {
        initGoogleApiClient();
        revokeGoogleAccess();
    }

    /**
     * Matches a running service only when its class name equals this app's package name followed
     * by ".service.KService". Returns false if none of the entries match.
     */
    private boolean isKServiceRunning(){
        String serviceClsName = getPackageName() + ".service.KService";

        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
            if(serviceClsName.equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Asks KService to reload the widget through the "notifyWidgetAction" action with the "reload"
     * extra. From Android 8.0 the service is started in the foreground, and it is then expected to
     * call startForeground soon after.
     */
    private void startWidgetReload() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) { startForegroundService(intent); }
        else { startService(intent); }
    }

    private void reservedHook() {
    }

    /**
     * Sets the global app type to UNICOR_EVSATO before deciding anything. With auto-login off, the
     * flow ends in FirstActivity and no server call is made.
     */
    private void startEvsaToProcess() {
        DLog.d("Loading intro evsaToStartProcess");
        BaseApplication.setAppTypeObj(AppType.UNICOR_EVSATO);
        boolean isAutoLogin = AppInfo.getInstance(getApplicationContext()).getAutoLogin();
        if (isAutoLogin) { checkAppVersion(); }
        else {
            LogFile.saveLog(IntroActivity.this, "[evsaToStartProcess] firstActivityCall autoLogin = false ");
            goToFirstActivity();
        }
    }

    /**
     * Every path that closes this screen, including the goTo methods and the dialog handlers, goes
     * through here. Each exit therefore gets the fade transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    /**
     * Handles results from an interactive Google sign-in. Silent sign-in results never pass
     * through here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeGoogleSignIn) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    /**
     * Waits 300 ms before the root check. A rooted device goes to FirstActivity, which adds
     * another 500 ms, so it lands there after about 800 ms. Any other device goes on to
     * checkSmartKeyAndProceed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Handler handler = new Handler();
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if (RootTool.isRooted()) { goToFirstActivity(); }
                else { checkSmartKeyAndProceed(); }
            }
        }, 300 );
    }

    /**
     * The client is torn down only when it is connected. Auto-management is stopped before the
     * disconnect, and the field is cleared so a later initGoogleApiClient would build a new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Codes 300 and 600 both resume with startEvsaToProcess when the first permission is granted.
     * An empty grantResults array, which comes from an interrupted request, counts as a denial.
     * Any other request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 300:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { startEvsaToProcess(); }
                else {
                    new AlertDialog.Builder(IntroActivity.this)
                            .setTitle(getString(R.string.main_gps_permission_title))
                            .setMessage(getString(R.string.main_gps_permission_msg))
                            .setNegativeButton(getString(R.string.main_gps_permission_ok_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // finish() runs before openAppSettings. This works because
                                    // openAppSettings starts the settings screen from the
                                    // application context with NEW_TASK.
                                    dialog.dismiss();
                                    finish();
                                    openAppSettings();
                                }
                            }).show();
                }
                break;
            }
            case 600:
            {
                // For code 600 a denial goes to FirstActivity, with no dialog and no settings
                // shortcut.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { startEvsaToProcess(); }
                else { goToFirstActivity(); }
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Redeems a temporary auth code for a temporary door key. When that fails, it still opens
     * MainActivity if both a user token and an access token are stored, and otherwise goes to
     * FirstActivity.
     */
    private void requestTmpDoorKey(String authCode) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                // Both tokens are read before the result is examined, because they decide the
                // fallback for every result other than SUCCESS.
                String userToken = AppInfo.getInstance(getApplicationContext()).getUserToken();
                String accessToken = AppInfo.getInstance(getApplicationContext()).getAccessToken();
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) obj;
                switch (res.getResultType()) {
                    case SUCCESS:
                        TmpDoorKeyModel model = res.getData();
                        DoorListData.setTempDoor(IntroActivity.this.getApplicationContext(), model);
                        startWidgetReload();
                        goToMainActivity();
                        break;
                    // No break here: an expired code is cleared and then falls into default.
                    // Example: an expired code with both tokens stored leads to MainActivity; with
                    // either token empty it leads to FirstActivity. Other non-success results keep
                    // the stored code.
                    case ERROR_EXPIRED:
                        AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");
                    default:
                        if (!userToken.equals("") && !accessToken.equals("")) goToMainActivity();
                        else {
                            String logMsg = "[requestTmpDoorKeyByAuthCode] firstActivityCall onSuccess result = " + res.getResultType() + " apiName = " + res.getApiName();
                            LogFile.saveLog(getApplicationContext(), logMsg);
                            goToFirstActivity();
                        }
                        break;
                }
            }
            @Override
            public void onFail(String msg) {
                String userToken = AppInfo.getInstance(getApplicationContext()).getUserToken();
                String accessToken = AppInfo.getInstance(getApplicationContext()).getAccessToken();
                // A transport failure always clears the code, unlike non-expired error results,
                // before the same token fallback is applied.
                AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");
                if (!userToken.equals("") && !accessToken.equals("")) goToMainActivity();
                else {
                    String logMsg = "[requestTmpDoorKeyByAuthCode] firstActivityCall onFail msg = " + msg;
                    LogFile.saveLog(getApplicationContext(), logMsg);
                    goToFirstActivity();
                }
            }
        });
    }

    /**
     * Sends the profile URL without blocking the flow. The caller continues at once, and the
     * outcome, success or failure, is only written to the log file.
     */
    private void updateProfileUrl(String profileUrl) {
        UpdateMyUserInfoData data = new UpdateMyUserInfoData();
        data.setProfileUrl(profileUrl);
        ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.updateMyUserInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                UpdateMyUserInfo.Response res = (UpdateMyUserInfo.Response) obj;
                switch (res.getResultType()) {
                    case SUCCESS:
                        break;
                    default:
                        break;
                }
                String logMsg = "[reqquestUserToken] firstActivityCall  onSuccess result = " + res.getResultType() + " apiName = " + res.getApiName();
                LogFile.saveLog(getApplicationContext(), logMsg);
            }
            @Override
            public void onFail(String msg) {
                String logMsg = "[reqquestUserToken] firstActivityCall  onFail msg = " + msg;
                LogFile.saveLog(getApplicationContext(), logMsg);
            }
        });
    }

    /**
     * Writes the installed version into the model, then applies the checks in order: server check,
     * then forced update, then optional update. Example: if both isServerCheck() and
     * isForceUpdate() are true, only the ServerCheck screen opens. If none are true, startup
     * continues through restartStartupFlow.
     */
    private void handleVersionCheck(RequestVersionCheck.Response response) {
        DLog.d("Loading intro versionCheckProcess start");
        VersionCheckModel model = response.getData();
        String currentAppVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        model.setCurrentVersion(currentAppVer);
        if (model.isServerCheck()) { goToServerCheck(); }
        else if (model.isForceUpdate()) { goToForceUpdate(); }
        else if (model.isVersionUpdate()) { promptVersionUpdate(); }
        else {
            restartStartupFlow();
        }
    }

    /**
     * The NFC id is stored only on SUCCESS. Any other result, or a failure, still goes on to
     * loadDoorPermissions, so NFC problems never block startup.
     */
    private void loadNfcId(long userId) {
        DLog.d("Loading intro requestNfcId start");
        ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType()).requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                DLog.d("Loading intro requestNfcId end");
                RequestNfcId.Response res = (RequestNfcId.Response) obj;
                if (res.getResultType() == ResultType.SUCCESS) {
                    NfcData.setNfcId(res.getData());
                }
                loadDoorPermissions();
            }
            @Override
            public void onFail(String msg) { loadDoorPermissions(); }
        });
    }

    /**
     * Builds sign-in data from the Google account and its ID token, then requests a server user
     * token. An unsuccessful result, or a null caught below, goes to FirstActivity.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            try {
                GoogleSignInAccount account = result.getSignInAccount();
                String idToken = account.getIdToken();
                String email = account.getEmail();
                String name = account.getDisplayName();
                // An account with no photo sends a null photo URL. Any other null along this path
                // throws NullPointerException, which is caught below and sends the user to
                // FirstActivity. This covers a missing account or a token without an expiry.
                String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;

                JWT jwt = new JWT(idToken);
                // The expiry is taken from the token's exp claim and turned into epoch
                // milliseconds. Example: an exp of N seconds becomes N × 1000 ms.
                long expirationTime = jwt.getExpiresAt().getTime();
                AuthSignInData data = new AuthSignInData();
                data.setAuthType(AuthType.GOOGLE);
                data.setToken(idToken);
                data.setEmail(email);
                data.setName(name);
                data.setPhotoUrl(photoUrl);
                data.setExpirationTime(expirationTime);
                // Sends the same string resource that initGoogleApiClient passed to
                // requestIdToken.
                String googleServerClientId = getString(R.string.server_client_id);
                data.setGoogleServerClientId(googleServerClientId);
                requestUserToken(data);
            } catch (NullPointerException e) {
                e.printStackTrace();
                String logMsg = "[googleHandleSignInResult] firstActivityCall  result.isSuccess() = " + result.isSuccess();
                LogFile.saveLog(getApplicationContext(), logMsg);
                goToFirstActivity();
            }
        } else {
            String logMsg = "[googleHandleSignInResult] firstActivityCall  result.isSuccess() = " + result.isSuccess();
            LogFile.saveLog(getApplicationContext(), logMsg);
            goToFirstActivity();
        }
    }

    /**
     * Exchanges the Google sign-in data plus the device description for a server user token. Like
     * reportAppInfo, it first fetches and stores a Firebase token when none is stored, then calls
     * itself again.
     */
    private void requestUserToken(final AuthSignInData authData) {
        String token = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
        if (token.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(IntroActivity.this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            AppInfo.getInstance(getApplicationContext()).setDeviceToken(newToken);
                            requestUserToken(authData);
                        }
                    }).addOnFailureListener(IntroActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            String logMsg = "[requestUserToken] firstActivityCall getInstanceId onFailure msg = " + e.getMessage();
                            LogFile.saveLog(getApplicationContext(), logMsg);
                            goToFirstActivity();
                        }
                    });
        } else {
            String tOs = Build.VERSION.RELEASE;
            String tVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
            String tManuf = Build.MANUFACTURER;
            String tModel = Build.MODEL;
            UpdateAppInfoData appInfoData = new UpdateAppInfoData();
            appInfoData.setDeviceToken(token);
            appInfoData.setOsVer(tOs);
            appInfoData.setAppVer(tVer);
            appInfoData.settManuf(tManuf);
            appInfoData.settModel(tModel);
            ApiServer20 apiServer20 = ApiServer20.getInstance(IntroActivity.this, KAppInfo.getAppType());
            apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
            apiServer20.requestUserToken(authData, appInfoData, new ApiServer20.ICallbackApiServer20() {
                @Override
                public void onSuccess(Object obj) {
                    RequestUserToken.Response res = (RequestUserToken.Response) obj;
                    switch (res.getResultType()) {
                        // On success the profile URL update is started without waiting, and the
                        // user load begins right away. photoUrl may be null for an account without
                        // a photo.
                        case SUCCESS:
                            updateProfileUrl(authData.getPhotoUrl());
                            loadMyUserInfo();
                            break;
                        default:
                            String logMsg = "[reqquestUserToken] firstActivityCall  onSuccess result = " + res.getResultType() + " apiName = " + res.getApiName();
                            LogFile.saveLog(getApplicationContext(), logMsg);
                            goToFirstActivity();
                            break;
                    }
                }
                @Override
                public void onFail(String msg) {
                    String logMsg = "[reqquestUserToken] firstActivityCall  onFail msg = " + msg;
                    LogFile.saveLog(getApplicationContext(), logMsg);
                    goToFirstActivity();
                }
            });
        }
    }

    private void reservedHookAlt() {
    }
}
