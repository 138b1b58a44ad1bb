/*
 * Restarts KService whenever this broadcast arrives, provided the stored token passes the check
 * and the server returns at least one door permission. onReceive logs the wake-up time and the
 * token check result, sets the app type and prepares the token data before checkDoorPermissions
 * sends the request. Its success callback starts the service with restartAction as the intent
 * action. Failed, non-success, null and empty responses all leave the service unstarted, with
 * nothing logged.
 */
package com.quavolio.evsato.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.AppLogger;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RestartReceiver extends BroadcastReceiver {

    /**
     * Set as the action of the KService intent built in startRestartService. onReceive itself
     * doesn't compare the incoming action against it.
     */
    public static final String restartAction = "ACTION.Restart.EvsaToService";

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTimestamp = System.currentTimeMillis();
        // Formats the current time with the default locale's date-time style, logged through
        // AppLogger.e so each wake-up is recorded.
        AppLogger.e(context, String.format(Locale.getDefault(), "RestartReceiver wakeup time = %s",
                SimpleDateFormat.getDateTimeInstance().format(currentTimestamp)));

            BaseApplication.setAppType(AppType.getType(1));              // 사용할 앱 타입의 session을 먼저 설정하고...
            final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());       // 서버API 매니저의 instance를 호출
            instance.tokenDataConvert();

            AppLogger.e(context, "RestartReceiver isTokenCheck() = " + instance.isTokenCheck());
            // The token check is read here a second time after being logged. A false result skips
            // the request entirely.
            if(instance.isTokenCheck()){
                checkDoorPermissions(context);
        }
    }

    private void checkDoorPermissions(final Context context) {
        final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        instance.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) o;
                if(response.getResultType() == ResultType.SUCCESS){
                    List<PermissionRelatedDataModel> list = response.getData();
                    // A null list and an empty one (size 0) both return before
                    // startRestartService.
                    if (list == null) {
                        return;
                    }else{
                        if (list != null && list.size() <= 0) {
                            return;
                        }
                    }
                    startRestartService(context);
                }
            }
            // A failed request is silently dropped, so nothing restarts until the next broadcast.
            @Override
            public void onFail(String s) {
            }
        });
    }

    /**
     * Starts KService as a foreground service on Android O and later, as required for a start from
     * the background, and with startService on older versions.
     */
    private void startRestartService(Context context) {
        Intent intent = new Intent(context, KService.class);
        intent.setAction(restartAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
