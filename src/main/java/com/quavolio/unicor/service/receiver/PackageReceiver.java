/*
 * After the app package is replaced, checks the stored token and, when it passes, asks the server
 * for the user's door permissions. If the list holds at least one door, it starts KService with
 * the package-replaced action. Unlike the boot path, it refreshes no config or user data and
 * stores nothing. A failed or non-SUCCESS response ends silently without starting the service.
 */
package com.quavolio.unicor.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;
import java.util.Locale;

/** for app update (package replaced). */
public class PackageReceiver extends BroadcastReceiver {

    public PackageReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        // %b prints true for any non-null intent, so the log shows presence plus the action, not
        // the intent's contents.
        String logMsg = String.format(Locale.getDefault(), "PackageReceiver intent = %b action = %s"
                , intent, intent.getAction());
        DLog.d(logMsg);
        LogFile.saveLogAndView(context, logMsg);

        BaseApplication.setAppTypeObj(AppType.UNICOR_EVSATO);
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.tokenDataConvert();
        LogFile.saveLogAndView(context, "PackageReceiver isTokenCheck() = " + apiServer20.isTokenCheck());
        // Without a valid token no request is made and the service is not started.
        if (apiServer20.isTokenCheck()) {
            // token is okay. so check door permissions.
            checkDoorPermissions(context);
        }
    } // onReceive()


    /***
     * Load Door Permissions Info
     */
    private void checkDoorPermissions(final Context context) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> doorList = res.getData();
                    // Only a non-null list with one or more entries starts the service. The list
                    // itself is not saved anywhere.
                    if (doorList != null && doorList.size() > 0) {
                        startKServiceAfterUpdate(context);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    } // checkDoorPermissions()



    /**
     * start KService
     */
    private void startKServiceAfterUpdate(Context context) {
        Intent startIntent = new Intent(context, KService.class);
        startIntent.setAction(Intent.ACTION_MY_PACKAGE_REPLACED);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 26 the start must use startForegroundService, which obliges KService to promote
        // itself to the foreground shortly after starting.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    } // startKServiceAfterUpdate()




}
