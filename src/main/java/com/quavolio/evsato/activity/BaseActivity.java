package com.quavolio.evsato.activity;

/**
 * Base of the door bank passcode screen and My page: the permission, dialog, loading and KService
 * handling of PermissionCheckActivity under the names these screens call.
 */
public class BaseActivity extends PermissionCheckActivity {
    protected void beforeFinish() { closeAlertDialog(); }
    protected void onPasswordFailConfirmed() { closeAlertDialog(); }
    protected void closeAllDialogs() { closeAlertDialog(); }
}
