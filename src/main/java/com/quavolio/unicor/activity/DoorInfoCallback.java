/*
 * Handles the server's reply to a door-info request for one door. Either outcome first hides the
 * progress indicator. A successful result passes the door's lock id to the activity, and any other
 * result shows a dialog whose button cancels with this door id.
 */
package com.quavolio.unicor.activity;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.type.ResultType;

class DoorInfoCallback implements ApiServer20.ICallbackApiServer20 {
    final TempUserKeyRegisterActivity activity;
    final long doorId;

    DoorInfoCallback(TempUserKeyRegisterActivity activity, long doorId) {
        this.activity = activity;
        this.doorId = doorId;
    }

    @Override
    public void onFail(String reason) {
        activity.hideProgress();
    }

    @Override
    public void onSuccess(Object info) {
        activity.hideProgress();
        RequestDoorInfo.Response response = (RequestDoorInfo.Response) info;

        // Any result other than SUCCESS takes the else branch, including a reply whose result type
        // reports an error.
        if (response.getResultType() == ResultType.SUCCESS) {
            long doorLockId = response.getData().getDoorLockId();
            activity.openMainWithDoor(doorLockId);
        } else {
            activity.showDoorNotEmptyDialog(new RetryClickListener(this));
        }
    }
}
