package com.quavolio.evsato.activity;

import android.view.View;

import com.quavolio.evsato.dialog.MessageType;

/**
 * Base of the door bank passcode screen and My page: the permission, dialog, loading and KService
 * handling of PermissionCheckActivity under the names these screens call.
 */
public class BaseActivity extends PermissionCheckActivity {
    protected void beforeFinish() { closeAlertDialog(); }
    protected void onPasswordFailConfirmed() { closeAlertDialog(); }
    protected void closeAllDialogs() { closeAlertDialog(); }
    protected void showCustomDialog2(String msg, MessageType type, View.OnClickListener listener) { showMessageDialog(msg, type, listener); }
    protected void showAlertDialogCustom2(String msg, MessageType type, View.OnClickListener listener) { showAlertDialog(msg, type, listener); }
    protected void showCustomDialog3(String msg, MessageType type, View.OnClickListener okListener, View.OnClickListener cancelListener) { showConfirmDialog(msg, type, okListener, cancelListener); }
}
