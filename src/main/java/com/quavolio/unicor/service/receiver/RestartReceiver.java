/*
 * Restarts the background service after a broadcast, but only when the stored token passes its
 * check and the user still holds door permissions. onReceive logs the wake time, sets the app type
 * and lets the server SDK singleton convert its stored token. If the token check passes, it makes
 * a door-permission request, and that request's success callback starts KService with the restart
 * action. A failed request, a non-success result or an empty permission list leaves the service
 * unstarted.
 */
package com.quavolio.unicor.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RestartReceiver extends BroadcastReceiver
{
    /**
     * Intent action attached to every service start made from this receiver.
     */
    public static final String ACTION_RESTART_EVSATO_SERVICE = "ACTION.Restart.EvsaToService";

    private void startEvsaToService(Context context) {
        Intent intent = new Intent(context, KService.class);
        intent.setAction(ACTION_RESTART_EVSATO_SERVICE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 26 a start from the background has to go through startForegroundService, while
        // older versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        long now = System.currentTimeMillis();
        LogFile.saveLogAndView(context, String.format(Locale.getDefault(), "RestartReceiver wakeup time = %s", SimpleDateFormat.getDateTimeInstance().format(now)));

        BaseApplication.setAppTypeObj(AppType.UNICOR_EVSATO);
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.tokenDataConvert();

        LogFile.saveLogAndView(context, "RestartReceiver isTokenCheck() = " + apiServer.isTokenCheck());
        // Without a passing token check no permission request is made and the service is not
        // restarted.
        if (apiServer.isTokenCheck()) {
            checkDoorPermissionsAndRestart(context);
        }
    }

    private void checkDoorPermissionsAndRestart(Context context) {
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) data;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> permissionList = response.getData();
                    // A null list and an empty list both count as holding no permission, so the
                    // service stays down.
                    if (permissionList != null && permissionList.size() > 0) {
                        startEvsaToService(context);
                    }
                }
            }

            // A failed request is ignored, with no retry and no log, and the receiver just ends.
            @Override
            public void onFail(String msg) {

            }

        });
    }
}
