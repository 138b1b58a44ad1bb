/*
 * After the app package is replaced, restarts KService for a user whose stored token passes the
 * check and who has at least one door permission. onReceive sets the app type, prepares the API
 * manager's token data and hands off to checkDoorPermissions. That method's callback is the only
 * place the service is started. Unlike the boot path, this receiver makes a single request and
 * saves no settings or permissions.
 */
package com.quavolio.evsato.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.service.KService;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class PackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
            BaseApplication.setAppType(AppType.getType(1));              // 사용할 앱 타입의 session을 먼저 설정하고...

            final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());       // 서버API 매니저의 instance를 호출
            instance.tokenDataConvert();
            boolean tokenCheck = instance.isTokenCheck();

            // A failed token check ends here without any server request.
            if (tokenCheck) {
                checkDoorPermissions(context);
            }

    }

    private void checkDoorPermissions(final Context context) {
        final ApiServer20 instance = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
            instance.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) o;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> list = response.getData();
                    // A null list and an empty one (size 0) both return without starting the
                    // service.
                    if (list == null) {
                        return;
                    }else{
                        if (list != null && list.size() <= 0) {
                            return;
                        }
                    }
                    startServiceAfterUpdate(context);
                }
            }
            // A failed request is ignored, so the service simply stays stopped until another
            // trigger.
            @Override
            public void onFail(String s) {
            }
        });
    }

    /**
     * The intent carries ACTION_MY_PACKAGE_REPLACED as its action. On Android O and later it must
     * be started as a foreground service, because the app is in the background here.
     */
    private void startServiceAfterUpdate(Context context) {
        Intent intent = new Intent(context, KService.class);
        intent.setAction(Intent.ACTION_MY_PACKAGE_REPLACED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

}
