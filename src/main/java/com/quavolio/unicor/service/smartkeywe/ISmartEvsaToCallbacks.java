/*
 * Callback for auto-open events, delivering an error code and an untyped payload.
 */
package com.quavolio.unicor.service.smartkeywe;

public interface ISmartEvsaToCallbacks {

    void onAutoOpenEvent(int errorCode, Object objData);

}
