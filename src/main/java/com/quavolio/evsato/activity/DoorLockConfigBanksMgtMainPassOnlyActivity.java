/*
 * Shows a door lock's banks, up to twenty numbered slots that each hold a passcode flag and a card
 * flag, and lets the user register, edit, reveal or remove them. Bank state comes either from a
 * Bluetooth LE setting-mode session or, in bridge mode, from a Base64 push relayed by the bound
 * KService after an ApiServer20 request. Both paths fill bankInfoList, indexed by bank number
 * minus one, and setBankVisibility redraws a bank's row from its flags. Registration happens in
 * sub-activities whose results update the list; removals pass a confirm dialog, then BLE or the
 * bridge, the latter guarded by Handler timeouts.
 */
package com.quavolio.evsato.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.PassCodeConfirmDialog;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankCardData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankPassCodeData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.ServiceListener;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.util.DeviceModelUtil;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestBankStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemoveCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemovePasscodeByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The loading, dialog and session helpers called here but not declared here (showLoading,
 * dismissLoading, showConfirmDialog, dismissConfirmDialog, showMessageDialog, showAlertDialog,
 * showCustomDialog, clearSession, clearSessionAndExit), and the doorId field written in onCreate,
 * are inherited through PermissionCheckActivity. Work starts from UI clicks, but results come back
 * on BLE and server callbacks and on KService pushes, so the view changes this class makes from
 * those callbacks go through runOnUiThread or a main-looper Handler.
 */
public class DoorLockConfigBanksMgtMainPassOnlyActivity extends PermissionCheckActivity {

    /**
     * Door record passed in as the CurrentDoor extra. It supplies the BLE MAC, the hex eKey, the
     * door id used for DoorCache lookups and bridge requests, the lock model that sets how many
     * bank rows appear, and the background image URL. It is also forwarded as the CurrentDoor
     * extra to both sub-activities, so they work on the same door.
     */
    private PermissionRelatedDataModel currentDoor;

    /**
     * Selects how removals travel: true sends them through ApiServer20 bridge requests, false
     * through a direct BLE session. It also gates onResponse, which drops every push while this is
     * false. It starts from the BridgeMode extra and may then be overwritten by the yes or no
     * answer to the bridge prompt in onCreate. Passcode fetches ignore it and always use BLE.
     */
    private boolean bridgeMode = false;
    /**
     * Replaced by a fresh instance at the start of each BLE operation. The anonymous callbacks
     * reach it through this field to disconnect, retry or send their command, so they act on
     * whichever instance was created last; one BLE operation at a time is the pattern the flows
     * follow.
     */
    private DoorLockBle doorLockBle;
    /**
     * Counts CONNECTION_FAIL events in the current BLE operation and is zeroed just before each
     * first connect. Retries continue while the count is below 3: the first failure (1) and the
     * second (2) reconnect, the third (3) shows the failure dialog, giving three connection
     * attempts in all.
     */
    private int connectAttempts;
    /**
     * Set true in onCommandResult before the disconnect is requested, so the DISCONNECTED event
     * that follows is read as a normal end. If the link drops while it is still false, the
     * operation is reported as failed. Reset to false before each BLE connect, together with
     * connectAttempts.
     */
    private boolean commandFinished;

    //prevent double touch
    private long lastClickTime;

    /**
     * Holds the dialog from showCustomDialog that precedes a BLE load. onDismissDialogClick
     * dismisses it and then starts loadBanksInfoOverBle, so the BLE read only begins after the
     * user taps that dialog.
     */
    private Dialog messageDialog;
    /**
     * Request code for the passcode sub-activity; onActivityResult uses it to route a returned
     * result to the passcode flag of the bank named in the result.
     */
    private final int requestCodePassCode = 100;
    /**
     * Request code for the card sub-activity; results arriving under it update the card flag
     * instead of the passcode flag.
     */
    private final int requestCodeCard = 200;

    // bridge response timeout
    private int timeoutMillis = 30000;
    // bank number of the pending bridge removal
    private int selectedBankNumber;

    /**
     * Per-bank flags, with bank number N stored at index N - 1. It is replaced wholesale by a BLE
     * DOOR_BANKS_INFO_GET result or by parseBankInfo on a bridge push, then changed in place by
     * sub-activity results and removals. It stays null until one load succeeds;
     * updateBanksRunnable checks for that, while onActivityResult and the removal handlers index
     * into it directly and need it loaded and long enough.
     */
    protected List<DoorBankInfoData> bankInfoList;
    /**
     * True when NfcAdapter.getDefaultAdapter returned an adapter in onCreate. The two
     * card-registration listeners check it before opening the card screen; card removal does not
     * look at it.
     */
    private boolean nfcSupported;

    /**
     * Set only from a successful DOOR_BANK_PASSCODE_GET result. Its bank number drives
     * confirmPassCodeRemoval and labels the passcode removal result dialogs, so a passcode must
     * have been fetched before any passcode removal is offered or reported.
     */
    DoorBankPassCodeData passCodeData;
    /**
     * Created on first use by confirmCardRemoval, which stores the chosen bank number in it. The
     * card removal success, failure and timeout messages read that number back for their text, so
     * it must be set before any card removal starts.
     */
    DoorBankCardData cardData;

    //bank views
    protected ImageView topMenuBackgroundImage;

    /**
     * Back button in the top bar; initViews gives it a one-second double-tap guard before it
     * finishes the activity.
     */
    protected ImageButton topMenuLeftButton;

    //bank 01 layer
    protected TextView bank01PasswordRegisterText;
    /**
     * Each bank row is ten views in two mirrored halves. In the passcode half the register text,
     * edit and confirm buttons show when a passcode is in use, while this empty text and the
     * register button show when it is not. The card half pairs its register text, re-register and
     * remove buttons against its own empty text and register button in the same way, driven only
     * by the card flag.
     */
    protected TextView bank01PasswordEmptyText;
    /**
     * Tagged 1 and bound to onRegisterPassCodeClick, which opens the passcode screen with action
     * Register for bank 1.
     */
    protected Button bank01PasswordRegisterButton;
    /**
     * Bound to onEditPassCodeClick; opens the same passcode screen with action Edit for bank 1.
     */
    protected Button bank01PasswordEditButton;
    /**
     * Bound to onGetPassCodeClick, which reads the stored passcode over BLE and shows it in a
     * PassCodeConfirmDialog, from which removal can be started.
     */
    protected Button bank01PasswordConfirmButton;
    /**
     * Shown only while the card flag is true, in place of the card empty text below.
     */
    protected TextView bank01CardRegisterText;
    protected TextView bank01CardEmptyText;
    /**
     * Bound to onRegisterCardClick, which first checks nfcSupported and stops with a message when
     * there is no adapter.
     */
    protected Button bank01CardRegisterButton;
    /**
     * Bound to onReRegisterCardClick; it opens the card screen with action Register, the same
     * action as a first registration.
     */
    protected Button bank01CardReRegisterButton;
    /**
     * Bound to onRemoveCardClick, which goes through confirmCardRemoval and then a BLE or bridge
     * removal.
     */
    protected Button bank01CardRemoveButton;

    //bank 02 layer
    protected TextView bank02PasswordRegisterText;
    /**
     * Bank 02 row: initBank02Views tags its buttons 2, setBankVisibility case 2 redraws it and
     * getBankLayoutId index 1 holds its layout.
     */
    protected TextView bank02PasswordEmptyText;
    protected Button bank02PasswordRegisterButton;
    protected Button bank02PasswordEditButton;
    protected Button bank02PasswordConfirmButton;
    protected TextView bank02CardRegisterText;
    protected TextView bank02CardEmptyText;
    protected Button bank02CardRegisterButton;
    protected Button bank02CardReRegisterButton;
    protected Button bank02CardRemoveButton;

    //bank 03 layer
    protected TextView bank03PasswordRegisterText;
    /**
     * Bank 03 row, drawn from bankInfoList index 2 and contained in layout index 2;
     * setVisibleBankCount hides it whenever the model allows fewer than three banks.
     */
    protected TextView bank03PasswordEmptyText;
    protected Button bank03PasswordRegisterButton;
    protected Button bank03PasswordEditButton;
    protected Button bank03PasswordConfirmButton;
    protected TextView bank03CardRegisterText;
    protected TextView bank03CardEmptyText;
    protected Button bank03CardRegisterButton;
    protected Button bank03CardReRegisterButton;
    protected Button bank03CardRemoveButton;

    //bank 04 layer
    protected TextView bank04PasswordRegisterText;
    /**
     * Bank 04 row; its buttons carry tag 4 and its data sits at bankInfoList index 3.
     */
    protected TextView bank04PasswordEmptyText;
    protected Button bank04PasswordRegisterButton;
    protected Button bank04PasswordEditButton;
    protected Button bank04PasswordConfirmButton;
    protected TextView bank04CardRegisterText;
    protected TextView bank04CardEmptyText;
    protected Button bank04CardRegisterButton;
    protected Button bank04CardReRegisterButton;
    protected Button bank04CardRemoveButton;

    //bank 05 layer
    protected TextView bank05PasswordRegisterText;
    /**
     * Bank 05 row; its layout is index 4 in getBankLayoutId and it is shown only when the model's
     * connection count is at least 5.
     */
    protected TextView bank05PasswordEmptyText;
    protected Button bank05PasswordRegisterButton;
    protected Button bank05PasswordEditButton;
    protected Button bank05PasswordConfirmButton;
    protected TextView bank05CardRegisterText;
    protected TextView bank05CardEmptyText;
    protected Button bank05CardRegisterButton;
    protected Button bank05CardReRegisterButton;
    protected Button bank05CardRemoveButton;

    //bank 06 layer
    protected TextView bank06PasswordRegisterText;
    /**
     * Bank 06 row, tag 6; removal results for this bank read and update bankInfoList index 5.
     */
    protected TextView bank06PasswordEmptyText;
    protected Button bank06PasswordRegisterButton;
    protected Button bank06PasswordEditButton;
    protected Button bank06PasswordConfirmButton;
    protected TextView bank06CardRegisterText;
    protected TextView bank06CardEmptyText;
    protected Button bank06CardRegisterButton;
    protected Button bank06CardReRegisterButton;
    protected Button bank06CardRemoveButton;

    //bank 07 layer
    protected TextView bank07PasswordRegisterText;
    /**
     * Bank 07 row; updateBanksRunnable reaches it when its loop index is 6.
     */
    protected TextView bank07PasswordEmptyText;
    protected Button bank07PasswordRegisterButton;
    protected Button bank07PasswordEditButton;
    protected Button bank07PasswordConfirmButton;
    protected TextView bank07CardRegisterText;
    protected TextView bank07CardEmptyText;
    protected Button bank07CardRegisterButton;
    protected Button bank07CardReRegisterButton;
    protected Button bank07CardRemoveButton;

    //bank 08 layer
    protected TextView bank08PasswordRegisterText;
    /**
     * Bank 08 row; setBankButtonsEnabled toggles its six buttons together with every other bank's.
     */
    protected TextView bank08PasswordEmptyText;
    protected Button bank08PasswordRegisterButton;
    protected Button bank08PasswordEditButton;
    protected Button bank08PasswordConfirmButton;
    protected TextView bank08CardRegisterText;
    protected TextView bank08CardEmptyText;
    protected Button bank08CardRegisterButton;
    protected Button bank08CardReRegisterButton;
    protected Button bank08CardRemoveButton;

    //bank 09 layer
    protected TextView bank09PasswordRegisterText;
    /**
     * Bank 09 row, tag 9; the removal dialogs format its number as 09.
     */
    protected TextView bank09PasswordEmptyText;
    protected Button bank09PasswordRegisterButton;
    protected Button bank09PasswordEditButton;
    protected Button bank09PasswordConfirmButton;
    protected TextView bank09CardRegisterText;
    protected TextView bank09CardEmptyText;
    protected Button bank09CardRegisterButton;
    protected Button bank09CardReRegisterButton;
    protected Button bank09CardRemoveButton;

    //bank 10 layer
    protected TextView bank10PasswordRegisterText;
    /**
     * Bank 10 row; from here on the two-digit number is printed as is in the dialogs, with no zero
     * padding added.
     */
    protected TextView bank10PasswordEmptyText;
    protected Button bank10PasswordRegisterButton;
    protected Button bank10PasswordEditButton;
    protected Button bank10PasswordConfirmButton;
    protected TextView bank10CardRegisterText;
    protected TextView bank10CardEmptyText;
    protected Button bank10CardRegisterButton;
    protected Button bank10CardReRegisterButton;
    protected Button bank10CardRemoveButton;

    //bank 11 layer
    protected TextView bank11PasswordRegisterText;
    /**
     * Bank 11 row, index 10 in both bankInfoList and getBankLayoutId.
     */
    protected TextView bank11PasswordEmptyText;
    protected Button bank11PasswordRegisterButton;
    protected Button bank11PasswordEditButton;
    protected Button bank11PasswordConfirmButton;
    protected TextView bank11CardRegisterText;
    protected TextView bank11CardEmptyText;
    protected Button bank11CardRegisterButton;
    protected Button bank11CardReRegisterButton;
    protected Button bank11CardRemoveButton;

    //bank 12 layer
    protected TextView bank12PasswordRegisterText;
    /**
     * Bank 12 row; shown only for lock models whose maximum connection count is twelve or more.
     */
    protected TextView bank12PasswordEmptyText;
    protected Button bank12PasswordRegisterButton;
    protected Button bank12PasswordEditButton;
    protected Button bank12PasswordConfirmButton;
    protected TextView bank12CardRegisterText;
    protected TextView bank12CardEmptyText;
    protected Button bank12CardRegisterButton;
    protected Button bank12CardReRegisterButton;
    protected Button bank12CardRemoveButton;

    //bank 13 layer
    protected TextView bank13PasswordRegisterText;
    /**
     * Bank 13 row, tag 13; redrawn by setBankVisibility case 13.
     */
    protected TextView bank13PasswordEmptyText;
    protected Button bank13PasswordRegisterButton;
    protected Button bank13PasswordEditButton;
    protected Button bank13PasswordConfirmButton;
    protected TextView bank13CardRegisterText;
    protected TextView bank13CardEmptyText;
    protected Button bank13CardRegisterButton;
    protected Button bank13CardReRegisterButton;
    protected Button bank13CardRemoveButton;

    //bank 14 layer
    protected TextView bank14PasswordRegisterText;
    /**
     * Bank 14 row; its visibility updates are posted through runOnUiThread by setBank14Visibility.
     */
    protected TextView bank14PasswordEmptyText;
    protected Button bank14PasswordRegisterButton;
    protected Button bank14PasswordEditButton;
    protected Button bank14PasswordConfirmButton;
    protected TextView bank14CardRegisterText;
    protected TextView bank14CardEmptyText;
    protected Button bank14CardRegisterButton;
    protected Button bank14CardReRegisterButton;
    protected Button bank14CardRemoveButton;

    //bank 15 layer
    protected TextView bank15PasswordRegisterText;
    /**
     * Bank 15 row; data at bankInfoList index 14, layout at getBankLayoutId index 14.
     */
    protected TextView bank15PasswordEmptyText;
    protected Button bank15PasswordRegisterButton;
    protected Button bank15PasswordEditButton;
    protected Button bank15PasswordConfirmButton;
    protected TextView bank15CardRegisterText;
    protected TextView bank15CardEmptyText;
    protected Button bank15CardRegisterButton;
    protected Button bank15CardReRegisterButton;
    protected Button bank15CardRemoveButton;

    //bank 16 layer
    protected TextView bank16PasswordRegisterText;
    /**
     * Bank 16 row, tag 16; updateBanksRunnable draws it only when the bank list has at least
     * sixteen entries.
     */
    protected TextView bank16PasswordEmptyText;
    protected Button bank16PasswordRegisterButton;
    protected Button bank16PasswordEditButton;
    protected Button bank16PasswordConfirmButton;
    protected TextView bank16CardRegisterText;
    protected TextView bank16CardEmptyText;
    protected Button bank16CardRegisterButton;
    protected Button bank16CardReRegisterButton;
    protected Button bank16CardRemoveButton;

    //bank 17 layer
    protected TextView bank17PasswordRegisterText;
    /**
     * Bank 17 row; reached through setBankVisibility case 17.
     */
    protected TextView bank17PasswordEmptyText;
    protected Button bank17PasswordRegisterButton;
    protected Button bank17PasswordEditButton;
    protected Button bank17PasswordConfirmButton;
    protected TextView bank17CardRegisterText;
    protected TextView bank17CardEmptyText;
    protected Button bank17CardRegisterButton;
    protected Button bank17CardReRegisterButton;
    protected Button bank17CardRemoveButton;

    //bank 18 layer
    protected TextView bank18PasswordRegisterText;
    /**
     * Bank 18 row, tag 18; its layout is getBankLayoutId index 17.
     */
    protected TextView bank18PasswordEmptyText;
    protected Button bank18PasswordRegisterButton;
    protected Button bank18PasswordEditButton;
    protected Button bank18PasswordConfirmButton;
    protected TextView bank18CardRegisterText;
    protected TextView bank18CardEmptyText;
    protected Button bank18CardRegisterButton;
    protected Button bank18CardReRegisterButton;
    protected Button bank18CardRemoveButton;

    //bank 19 layer
    protected TextView bank19PasswordRegisterText;
    /**
     * Bank 19 row; updateBanksRunnable draws it from list index 18.
     */
    protected TextView bank19PasswordEmptyText;
    protected Button bank19PasswordRegisterButton;
    protected Button bank19PasswordEditButton;
    protected Button bank19PasswordConfirmButton;
    protected TextView bank19CardRegisterText;
    protected TextView bank19CardEmptyText;
    protected Button bank19CardRegisterButton;
    protected Button bank19CardReRegisterButton;
    protected Button bank19CardRemoveButton;

    //bank 20 layer
    protected TextView bank20PasswordRegisterText;
    /**
     * Bank 20 row, the last one with views; setBankVisibility has no case above 20, so list
     * entries past index 19 are never drawn.
     */
    protected TextView bank20PasswordEmptyText;
    protected Button bank20PasswordRegisterButton;
    protected Button bank20PasswordEditButton;
    protected Button bank20PasswordConfirmButton;
    protected TextView bank20CardRegisterText;
    protected TextView bank20CardEmptyText;
    protected Button bank20CardRegisterButton;
    protected Button bank20CardReRegisterButton;
    protected Button bank20CardRemoveButton;

    /**
     * Redraws bank 01 from its two flags. The updates are posted with runOnUiThread, so this can
     * be called from BLE and service callbacks as well as from the UI thread; the parameters are
     * final so the anonymous Runnable can read them. Example: passwordUse true and cardUse false
     * shows the passcode text with the edit and confirm buttons, plus the card empty text with the
     * card register button.
     */
    private void setBank01Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each line below is paired with a complementary one, so in each half either the
                // in-use set or the empty set is visible, never both.
                bank01PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank01PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank01PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank01PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank01PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                // The card half follows the same pattern driven by cardUse alone, independent of
                // the passcode flag.
                bank01CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank01CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank01CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank01CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank01CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 02 version of setBank01Visibility; called for bank number 2 by setBankVisibility, for
     * instance when a passcode result returns BankNumber 2.
     */
    private void setBank02Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank02PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank02PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank02PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank02PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank02PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank02CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank02CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank02CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank02CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank02CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 03 version; it posts through runOnUiThread like the others, so a call from a callback
     * thread returns before the views change.
     */
    private void setBank03Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank03PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank03PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank03PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank03PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank03PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank03CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank03CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank03CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank03CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank03CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 04 version; updateBanksRunnable calls it with the flags of bankInfoList index 3.
     */
    private void setBank04Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank04PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank04PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank04PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank04PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank04PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank04CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank04CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank04CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank04CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank04CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 05 version; after a successful removal of bank 5's card it receives cardUse false,
     * which brings back the card empty text and register button.
     */
    private void setBank05Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank05PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank05PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank05PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank05PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank05PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank05CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank05CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank05CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank05CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank05CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 06 version; after a passcode registration for bank 6 returns RESULT_OK it receives
     * passwordUse true.
     */
    private void setBank06Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank06PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank06PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank06PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank06PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank06PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank06CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank06CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank06CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank06CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank06CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 07 version; a bridge bank-status push redraws it through updateBanksRunnable.
     */
    private void setBank07Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank07PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank07PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank07PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank07PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank07PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank07CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank07CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank07CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank07CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank07CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 08 version; the card half changes only with the cardUse argument, whatever passwordUse
     * is.
     */
    private void setBank08Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank08PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank08PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank08PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank08PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank08PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank08CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank08CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank08CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank08CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank08CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 09 version; reached from setBankVisibility case 9.
     */
    private void setBank09Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank09PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank09PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank09PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank09PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank09PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank09CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank09CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank09CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank09CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank09CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 10 version; reached for bankInfoList index 9.
     */
    private void setBank10Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank10PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank10PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank10PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank10PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank10PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank10CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank10CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank10CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank10CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank10CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 11 version; it only touches views captured by initBank11Views, so that must have run
     * first.
     */
    private void setBank11Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank11PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank11PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank11PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank11PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank11PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank11CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank11CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank11CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank11CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank11CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 12 version; its passcode half mirrors passwordUse exactly as bank 01 does.
     */
    private void setBank12Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank12PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank12PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank12PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank12PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank12PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank12CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank12CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank12CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank12CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank12CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 13 version; reached from setBankVisibility case 13.
     */
    private void setBank13Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank13PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank13PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank13PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank13PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank13PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank13CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank13CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank13CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank13CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank13CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 14 version; called after removals with the flags just updated in bankInfoList index 13.
     */
    private void setBank14Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank14PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank14PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank14PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank14PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank14PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank14CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank14CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank14CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank14CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank14CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 15 version; same two-half layout as every other bank.
     */
    private void setBank15Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank15PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank15PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank15PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank15PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank15PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank15CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank15CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank15CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank15CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank15CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 16 version; reached from setBankVisibility case 16.
     */
    private void setBank16Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank16PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank16PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank16PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank16PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank16PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank16CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank16CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank16CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank16CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank16CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 17 version; updateBanksRunnable reaches it only when the list has at least seventeen
     * entries.
     */
    private void setBank17Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank17PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank17PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank17PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank17PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank17PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank17CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank17CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank17CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank17CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank17CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 18 version; reached for bankInfoList index 17.
     */
    private void setBank18Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank18PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank18PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank18PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank18PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank18PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank18CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank18CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank18CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank18CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank18CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 19 version; reached from setBankVisibility case 19.
     */
    private void setBank19Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank19PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank19PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank19PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank19PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank19PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank19CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank19CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank19CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank19CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank19CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Captures the top bar and every bank's views. onCreate calls it before bindButtonListeners,
     * setVisibleBankCount and setImageFromFile, all of which use the fields filled here, and every
     * setBankNNVisibility relies on it as well.
     */
    private void initViews() {
        topMenuBackgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);
        topMenuLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        // The back button shares lastClickTime with every other guarded handler, so a tap within
        // 1000 ms of any earlier guarded tap is ignored.
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 두번 클릭 방지
                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                    return;
                }
                // The time is stored only after the guard passes, so a rejected tap does not
                // extend the window.
                lastClickTime = SystemClock.elapsedRealtime();

                // 뒤로 가기 수행
                DoorLockConfigBanksMgtMainPassOnlyActivity.this.finish();
            }
        });

        // Each initBankNNViews puts its row in the empty state and tags its buttons with the bank
        // number; the banks share no views, so their order does not matter.
        initBank01Views();
        initBank02Views();
        initBank03Views();
        initBank04Views();
        initBank05Views();
        initBank06Views();
        initBank07Views();
        initBank08Views();
        initBank09Views();
        initBank10Views();
        initBank11Views();
        initBank12Views();
        initBank13Views();
        initBank14Views();
        initBank15Views();
        initBank16Views();
        initBank17Views();
        initBank18Views();
        initBank19Views();
        initBank20Views();
    }

    /**
     * Bank 20 version, the highest bank number setBankVisibility can redraw.
     */
    private void setBank20Visibility(final boolean passwordUse, final boolean cardUse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank20PasswordRegisterText.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank20PasswordEmptyText.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank20PasswordRegisterButton.setVisibility(passwordUse ? View.GONE : View.VISIBLE);
                bank20PasswordEditButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank20PasswordConfirmButton.setVisibility(passwordUse ? View.VISIBLE : View.GONE);
                bank20CardRegisterText.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank20CardEmptyText.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank20CardRegisterButton.setVisibility(cardUse ? View.GONE : View.VISIBLE);
                bank20CardReRegisterButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
                bank20CardRemoveButton.setVisibility(cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Looks up bank 01's ten views, puts them in the same empty state setBank01Visibility(false,
     * false) would produce, and tags the six buttons with 1. It sets the state directly, as it
     * runs from onCreate on the UI thread. The tag is the only link from a button to its bank: the
     * shared listeners unbox it as the bank number.
     */
    private void initBank01Views() {
        bank01PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank01_password_register_txt);
        bank01PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank01_password_empty_txt);
        bank01PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank01_password_register_btn);
        bank01PasswordEditButton = (Button) findViewById(R.id.door_config_bank01_password_edit_btn);
        bank01PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank01_password_confirm_btn);
        bank01CardRegisterText = (TextView) findViewById(R.id.door_config_bank01_card_register_txt);
        bank01CardEmptyText = (TextView) findViewById(R.id.door_config_bank01_card_empty_txt);
        bank01CardRegisterButton = (Button) findViewById(R.id.door_config_bank01_card_register_btn);
        bank01CardReRegisterButton = (Button) findViewById(R.id.door_config_bank01_card_re_register_btn);
        bank01CardRemoveButton = (Button) findViewById(R.id.door_config_bank01_card_remove_btn);
        // Initial state is no passcode and no card, until a BLE or bridge load replaces it.
        bank01PasswordRegisterText.setVisibility(View.GONE);
        bank01PasswordEmptyText.setVisibility(View.VISIBLE);
        bank01PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank01PasswordEditButton.setVisibility(View.GONE);
        bank01PasswordConfirmButton.setVisibility(View.GONE);
        bank01CardRegisterText.setVisibility(View.GONE);
        bank01CardEmptyText.setVisibility(View.VISIBLE);
        bank01CardRegisterButton.setVisibility(View.VISIBLE);
        bank01CardReRegisterButton.setVisibility(View.GONE);
        bank01CardRemoveButton.setVisibility(View.GONE);
        // Integer tag 1; onRegisterPassCodeClick and the other shared listeners cast it back to
        // int as the bank number.
        bank01PasswordRegisterButton.setTag(1);
        bank01PasswordEditButton.setTag(1);
        bank01PasswordConfirmButton.setTag(1);
        bank01CardRegisterButton.setTag(1);
        bank01CardReRegisterButton.setTag(1);
        bank01CardRemoveButton.setTag(1);
    }

    /**
     * Bank 02 equivalent of initBank01Views; tag 2 makes the shared listeners act on bank 2.
     */
    private void initBank02Views() {
        bank02PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank02_password_register_txt);
        bank02PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank02_password_empty_txt);
        bank02PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank02_password_register_btn);
        bank02PasswordEditButton = (Button) findViewById(R.id.door_config_bank02_password_edit_btn);
        bank02PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank02_password_confirm_btn);
        bank02CardRegisterText = (TextView) findViewById(R.id.door_config_bank02_card_register_txt);
        bank02CardEmptyText = (TextView) findViewById(R.id.door_config_bank02_card_empty_txt);
        bank02CardRegisterButton = (Button) findViewById(R.id.door_config_bank02_card_register_btn);
        bank02CardReRegisterButton = (Button) findViewById(R.id.door_config_bank02_card_re_register_btn);
        bank02CardRemoveButton = (Button) findViewById(R.id.door_config_bank02_card_remove_btn);
        bank02PasswordRegisterText.setVisibility(View.GONE);
        bank02PasswordEmptyText.setVisibility(View.VISIBLE);
        bank02PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank02PasswordEditButton.setVisibility(View.GONE);
        bank02PasswordConfirmButton.setVisibility(View.GONE);
        bank02CardRegisterText.setVisibility(View.GONE);
        bank02CardEmptyText.setVisibility(View.VISIBLE);
        bank02CardRegisterButton.setVisibility(View.VISIBLE);
        bank02CardReRegisterButton.setVisibility(View.GONE);
        bank02CardRemoveButton.setVisibility(View.GONE);
        bank02PasswordRegisterButton.setTag(2);
        bank02PasswordEditButton.setTag(2);
        bank02PasswordConfirmButton.setTag(2);
        bank02CardRegisterButton.setTag(2);
        bank02CardReRegisterButton.setTag(2);
        bank02CardRemoveButton.setTag(2);
    }

    /**
     * Bank 03 equivalent; the initial empty state matches setBank03Visibility(false, false).
     */
    private void initBank03Views() {
        bank03PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank03_password_register_txt);
        bank03PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank03_password_empty_txt);
        bank03PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank03_password_register_btn);
        bank03PasswordEditButton = (Button) findViewById(R.id.door_config_bank03_password_edit_btn);
        bank03PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank03_password_confirm_btn);
        bank03CardRegisterText = (TextView) findViewById(R.id.door_config_bank03_card_register_txt);
        bank03CardEmptyText = (TextView) findViewById(R.id.door_config_bank03_card_empty_txt);
        bank03CardRegisterButton = (Button) findViewById(R.id.door_config_bank03_card_register_btn);
        bank03CardReRegisterButton = (Button) findViewById(R.id.door_config_bank03_card_re_register_btn);
        bank03CardRemoveButton = (Button) findViewById(R.id.door_config_bank03_card_remove_btn);
        bank03PasswordRegisterText.setVisibility(View.GONE);
        bank03PasswordEmptyText.setVisibility(View.VISIBLE);
        bank03PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank03PasswordEditButton.setVisibility(View.GONE);
        bank03PasswordConfirmButton.setVisibility(View.GONE);
        bank03CardRegisterText.setVisibility(View.GONE);
        bank03CardEmptyText.setVisibility(View.VISIBLE);
        bank03CardRegisterButton.setVisibility(View.VISIBLE);
        bank03CardReRegisterButton.setVisibility(View.GONE);
        bank03CardRemoveButton.setVisibility(View.GONE);
        bank03PasswordRegisterButton.setTag(3);
        bank03PasswordEditButton.setTag(3);
        bank03PasswordConfirmButton.setTag(3);
        bank03CardRegisterButton.setTag(3);
        bank03CardReRegisterButton.setTag(3);
        bank03CardRemoveButton.setTag(3);
    }

    /**
     * Bank 04 equivalent; its six buttons carry tag 4.
     */
    private void initBank04Views() {
        bank04PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank04_password_register_txt);
        bank04PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank04_password_empty_txt);
        bank04PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank04_password_register_btn);
        bank04PasswordEditButton = (Button) findViewById(R.id.door_config_bank04_password_edit_btn);
        bank04PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank04_password_confirm_btn);
        bank04CardRegisterText = (TextView) findViewById(R.id.door_config_bank04_card_register_txt);
        bank04CardEmptyText = (TextView) findViewById(R.id.door_config_bank04_card_empty_txt);
        bank04CardRegisterButton = (Button) findViewById(R.id.door_config_bank04_card_register_btn);
        bank04CardReRegisterButton = (Button) findViewById(R.id.door_config_bank04_card_re_register_btn);
        bank04CardRemoveButton = (Button) findViewById(R.id.door_config_bank04_card_remove_btn);
        bank04PasswordRegisterText.setVisibility(View.GONE);
        bank04PasswordEmptyText.setVisibility(View.VISIBLE);
        bank04PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank04PasswordEditButton.setVisibility(View.GONE);
        bank04PasswordConfirmButton.setVisibility(View.GONE);
        bank04CardRegisterText.setVisibility(View.GONE);
        bank04CardEmptyText.setVisibility(View.VISIBLE);
        bank04CardRegisterButton.setVisibility(View.VISIBLE);
        bank04CardReRegisterButton.setVisibility(View.GONE);
        bank04CardRemoveButton.setVisibility(View.GONE);
        bank04PasswordRegisterButton.setTag(4);
        bank04PasswordEditButton.setTag(4);
        bank04PasswordConfirmButton.setTag(4);
        bank04CardRegisterButton.setTag(4);
        bank04CardReRegisterButton.setTag(4);
        bank04CardRemoveButton.setTag(4);
    }

    /**
     * Shows the first count bank layouts and hides the rest. All twenty are hidden first, so a
     * smaller count leaves no earlier rows showing; then indexes 0 to count - 1 are shown. For
     * count 8, layouts for banks 01 to 08 are visible and 09 to 20 stay gone; for count 0 every
     * row is hidden. getBankLayoutId maps any index above 19 to bank 01's layout.
     */
    private void setVisibleBankCount(int count) {
        for(int i=0; i<20; i++) {
            LinearLayout layout = (LinearLayout) findViewById(getBankLayoutId(i));
            layout.setVisibility(View.GONE);
        }

        for(int i=0; i<count; i++) {
            LinearLayout layout = (LinearLayout) findViewById(getBankLayoutId(i));
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bank 05 equivalent; every view id uses the door_config_bank05_ prefix.
     */
    private void initBank05Views() {
        bank05PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank05_password_register_txt);
        bank05PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank05_password_empty_txt);
        bank05PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank05_password_register_btn);
        bank05PasswordEditButton = (Button) findViewById(R.id.door_config_bank05_password_edit_btn);
        bank05PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank05_password_confirm_btn);
        bank05CardRegisterText = (TextView) findViewById(R.id.door_config_bank05_card_register_txt);
        bank05CardEmptyText = (TextView) findViewById(R.id.door_config_bank05_card_empty_txt);
        bank05CardRegisterButton = (Button) findViewById(R.id.door_config_bank05_card_register_btn);
        bank05CardReRegisterButton = (Button) findViewById(R.id.door_config_bank05_card_re_register_btn);
        bank05CardRemoveButton = (Button) findViewById(R.id.door_config_bank05_card_remove_btn);
        bank05PasswordRegisterText.setVisibility(View.GONE);
        bank05PasswordEmptyText.setVisibility(View.VISIBLE);
        bank05PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank05PasswordEditButton.setVisibility(View.GONE);
        bank05PasswordConfirmButton.setVisibility(View.GONE);
        bank05CardRegisterText.setVisibility(View.GONE);
        bank05CardEmptyText.setVisibility(View.VISIBLE);
        bank05CardRegisterButton.setVisibility(View.VISIBLE);
        bank05CardReRegisterButton.setVisibility(View.GONE);
        bank05CardRemoveButton.setVisibility(View.GONE);
        bank05PasswordRegisterButton.setTag(5);
        bank05PasswordEditButton.setTag(5);
        bank05PasswordConfirmButton.setTag(5);
        bank05CardRegisterButton.setTag(5);
        bank05CardReRegisterButton.setTag(5);
        bank05CardRemoveButton.setTag(5);
    }

    /**
     * Bank 06 equivalent; tag 6.
     */
    private void initBank06Views() {
        bank06PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank06_password_register_txt);
        bank06PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank06_password_empty_txt);
        bank06PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank06_password_register_btn);
        bank06PasswordEditButton = (Button) findViewById(R.id.door_config_bank06_password_edit_btn);
        bank06PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank06_password_confirm_btn);
        bank06CardRegisterText = (TextView) findViewById(R.id.door_config_bank06_card_register_txt);
        bank06CardEmptyText = (TextView) findViewById(R.id.door_config_bank06_card_empty_txt);
        bank06CardRegisterButton = (Button) findViewById(R.id.door_config_bank06_card_register_btn);
        bank06CardReRegisterButton = (Button) findViewById(R.id.door_config_bank06_card_re_register_btn);
        bank06CardRemoveButton = (Button) findViewById(R.id.door_config_bank06_card_remove_btn);
        bank06PasswordRegisterText.setVisibility(View.GONE);
        bank06PasswordEmptyText.setVisibility(View.VISIBLE);
        bank06PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank06PasswordEditButton.setVisibility(View.GONE);
        bank06PasswordConfirmButton.setVisibility(View.GONE);
        bank06CardRegisterText.setVisibility(View.GONE);
        bank06CardEmptyText.setVisibility(View.VISIBLE);
        bank06CardRegisterButton.setVisibility(View.VISIBLE);
        bank06CardReRegisterButton.setVisibility(View.GONE);
        bank06CardRemoveButton.setVisibility(View.GONE);
        bank06PasswordRegisterButton.setTag(6);
        bank06PasswordEditButton.setTag(6);
        bank06PasswordConfirmButton.setTag(6);
        bank06CardRegisterButton.setTag(6);
        bank06CardReRegisterButton.setTag(6);
        bank06CardRemoveButton.setTag(6);
    }

    /**
     * Bank 07 equivalent; both halves start empty.
     */
    private void initBank07Views() {
        bank07PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank07_password_register_txt);
        bank07PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank07_password_empty_txt);
        bank07PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank07_password_register_btn);
        bank07PasswordEditButton = (Button) findViewById(R.id.door_config_bank07_password_edit_btn);
        bank07PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank07_password_confirm_btn);
        bank07CardRegisterText = (TextView) findViewById(R.id.door_config_bank07_card_register_txt);
        bank07CardEmptyText = (TextView) findViewById(R.id.door_config_bank07_card_empty_txt);
        bank07CardRegisterButton = (Button) findViewById(R.id.door_config_bank07_card_register_btn);
        bank07CardReRegisterButton = (Button) findViewById(R.id.door_config_bank07_card_re_register_btn);
        bank07CardRemoveButton = (Button) findViewById(R.id.door_config_bank07_card_remove_btn);
        bank07PasswordRegisterText.setVisibility(View.GONE);
        bank07PasswordEmptyText.setVisibility(View.VISIBLE);
        bank07PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank07PasswordEditButton.setVisibility(View.GONE);
        bank07PasswordConfirmButton.setVisibility(View.GONE);
        bank07CardRegisterText.setVisibility(View.GONE);
        bank07CardEmptyText.setVisibility(View.VISIBLE);
        bank07CardRegisterButton.setVisibility(View.VISIBLE);
        bank07CardReRegisterButton.setVisibility(View.GONE);
        bank07CardRemoveButton.setVisibility(View.GONE);
        bank07PasswordRegisterButton.setTag(7);
        bank07PasswordEditButton.setTag(7);
        bank07PasswordConfirmButton.setTag(7);
        bank07CardRegisterButton.setTag(7);
        bank07CardReRegisterButton.setTag(7);
        bank07CardRemoveButton.setTag(7);
    }

    /**
     * Bank 08 equivalent; tag 8 routes onGetPassCodeClick to bank 8.
     */
    private void initBank08Views() {
        bank08PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank08_password_register_txt);
        bank08PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank08_password_empty_txt);
        bank08PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank08_password_register_btn);
        bank08PasswordEditButton = (Button) findViewById(R.id.door_config_bank08_password_edit_btn);
        bank08PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank08_password_confirm_btn);
        bank08CardRegisterText = (TextView) findViewById(R.id.door_config_bank08_card_register_txt);
        bank08CardEmptyText = (TextView) findViewById(R.id.door_config_bank08_card_empty_txt);
        bank08CardRegisterButton = (Button) findViewById(R.id.door_config_bank08_card_register_btn);
        bank08CardReRegisterButton = (Button) findViewById(R.id.door_config_bank08_card_re_register_btn);
        bank08CardRemoveButton = (Button) findViewById(R.id.door_config_bank08_card_remove_btn);
        bank08PasswordRegisterText.setVisibility(View.GONE);
        bank08PasswordEmptyText.setVisibility(View.VISIBLE);
        bank08PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank08PasswordEditButton.setVisibility(View.GONE);
        bank08PasswordConfirmButton.setVisibility(View.GONE);
        bank08CardRegisterText.setVisibility(View.GONE);
        bank08CardEmptyText.setVisibility(View.VISIBLE);
        bank08CardRegisterButton.setVisibility(View.VISIBLE);
        bank08CardReRegisterButton.setVisibility(View.GONE);
        bank08CardRemoveButton.setVisibility(View.GONE);
        bank08PasswordRegisterButton.setTag(8);
        bank08PasswordEditButton.setTag(8);
        bank08PasswordConfirmButton.setTag(8);
        bank08CardRegisterButton.setTag(8);
        bank08CardReRegisterButton.setTag(8);
        bank08CardRemoveButton.setTag(8);
    }

    /**
     * Bank 09 equivalent; tag 9.
     */
    private void initBank09Views() {
        bank09PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank09_password_register_txt);
        bank09PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank09_password_empty_txt);
        bank09PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank09_password_register_btn);
        bank09PasswordEditButton = (Button) findViewById(R.id.door_config_bank09_password_edit_btn);
        bank09PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank09_password_confirm_btn);
        bank09CardRegisterText = (TextView) findViewById(R.id.door_config_bank09_card_register_txt);
        bank09CardEmptyText = (TextView) findViewById(R.id.door_config_bank09_card_empty_txt);
        bank09CardRegisterButton = (Button) findViewById(R.id.door_config_bank09_card_register_btn);
        bank09CardReRegisterButton = (Button) findViewById(R.id.door_config_bank09_card_re_register_btn);
        bank09CardRemoveButton = (Button) findViewById(R.id.door_config_bank09_card_remove_btn);
        bank09PasswordRegisterText.setVisibility(View.GONE);
        bank09PasswordEmptyText.setVisibility(View.VISIBLE);
        bank09PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank09PasswordEditButton.setVisibility(View.GONE);
        bank09PasswordConfirmButton.setVisibility(View.GONE);
        bank09CardRegisterText.setVisibility(View.GONE);
        bank09CardEmptyText.setVisibility(View.VISIBLE);
        bank09CardRegisterButton.setVisibility(View.VISIBLE);
        bank09CardReRegisterButton.setVisibility(View.GONE);
        bank09CardRemoveButton.setVisibility(View.GONE);
        bank09PasswordRegisterButton.setTag(9);
        bank09PasswordEditButton.setTag(9);
        bank09PasswordConfirmButton.setTag(9);
        bank09CardRegisterButton.setTag(9);
        bank09CardReRegisterButton.setTag(9);
        bank09CardRemoveButton.setTag(9);
    }

    /**
     * Bank 10 equivalent; tag 10 also becomes the BankNumber extra sent to the sub-activities.
     */
    private void initBank10Views() {
        bank10PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank10_password_register_txt);
        bank10PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank10_password_empty_txt);
        bank10PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank10_password_register_btn);
        bank10PasswordEditButton = (Button) findViewById(R.id.door_config_bank10_password_edit_btn);
        bank10PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank10_password_confirm_btn);
        bank10CardRegisterText = (TextView) findViewById(R.id.door_config_bank10_card_register_txt);
        bank10CardEmptyText = (TextView) findViewById(R.id.door_config_bank10_card_empty_txt);
        bank10CardRegisterButton = (Button) findViewById(R.id.door_config_bank10_card_register_btn);
        bank10CardReRegisterButton = (Button) findViewById(R.id.door_config_bank10_card_re_register_btn);
        bank10CardRemoveButton = (Button) findViewById(R.id.door_config_bank10_card_remove_btn);
        bank10PasswordRegisterText.setVisibility(View.GONE);
        bank10PasswordEmptyText.setVisibility(View.VISIBLE);
        bank10PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank10PasswordEditButton.setVisibility(View.GONE);
        bank10PasswordConfirmButton.setVisibility(View.GONE);
        bank10CardRegisterText.setVisibility(View.GONE);
        bank10CardEmptyText.setVisibility(View.VISIBLE);
        bank10CardRegisterButton.setVisibility(View.VISIBLE);
        bank10CardReRegisterButton.setVisibility(View.GONE);
        bank10CardRemoveButton.setVisibility(View.GONE);
        bank10PasswordRegisterButton.setTag(10);
        bank10PasswordEditButton.setTag(10);
        bank10PasswordConfirmButton.setTag(10);
        bank10CardRegisterButton.setTag(10);
        bank10CardReRegisterButton.setTag(10);
        bank10CardRemoveButton.setTag(10);
    }

    /**
     * Asks the user to confirm removing the passcode of passCodeData's bank, so it relies on
     * passCodeData having been set by a successful fetch; showPassCodeDialog is its only caller
     * here. Confirm closes the dialog and sends the removal by bridge or BLE according to
     * bridgeMode; cancel only closes it. Both buttons use the shared one-second tap guard.
     */
    private void confirmPassCodeRemoval() {
        showPassCodeRemoveConfirm(passCodeData.getBankNumber(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 두번 클릭 방지
                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The confirm dialog closes before the removal shows its loading indicator.
                dismissConfirmDialog();

                // bridgeMode is read at tap time, so it reflects the answer given to the bridge
                // prompt in onCreate.
                if (bridgeMode) {
                    removePassCodeViaBridge(passCodeData.getBankNumber());
                } else {
                    removePassCodeOverBle(passCodeData.getBankNumber());
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 두번 클릭 방지
                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dismissConfirmDialog();
            }
        });
    }

    /**
     * Bank 11 equivalent; tag 11.
     */
    private void initBank11Views() {
        bank11PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank11_password_register_txt);
        bank11PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank11_password_empty_txt);
        bank11PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank11_password_register_btn);
        bank11PasswordEditButton = (Button) findViewById(R.id.door_config_bank11_password_edit_btn);
        bank11PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank11_password_confirm_btn);
        bank11CardRegisterText = (TextView) findViewById(R.id.door_config_bank11_card_register_txt);
        bank11CardEmptyText = (TextView) findViewById(R.id.door_config_bank11_card_empty_txt);
        bank11CardRegisterButton = (Button) findViewById(R.id.door_config_bank11_card_register_btn);
        bank11CardReRegisterButton = (Button) findViewById(R.id.door_config_bank11_card_re_register_btn);
        bank11CardRemoveButton = (Button) findViewById(R.id.door_config_bank11_card_remove_btn);
        bank11PasswordRegisterText.setVisibility(View.GONE);
        bank11PasswordEmptyText.setVisibility(View.VISIBLE);
        bank11PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank11PasswordEditButton.setVisibility(View.GONE);
        bank11PasswordConfirmButton.setVisibility(View.GONE);
        bank11CardRegisterText.setVisibility(View.GONE);
        bank11CardEmptyText.setVisibility(View.VISIBLE);
        bank11CardRegisterButton.setVisibility(View.VISIBLE);
        bank11CardReRegisterButton.setVisibility(View.GONE);
        bank11CardRemoveButton.setVisibility(View.GONE);
        bank11PasswordRegisterButton.setTag(11);
        bank11PasswordEditButton.setTag(11);
        bank11PasswordConfirmButton.setTag(11);
        bank11CardRegisterButton.setTag(11);
        bank11CardReRegisterButton.setTag(11);
        bank11CardRemoveButton.setTag(11);
    }

    /**
     * Bank 12 equivalent; initial empty state, tag 12.
     */
    private void initBank12Views() {
        bank12PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank12_password_register_txt);
        bank12PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank12_password_empty_txt);
        bank12PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank12_password_register_btn);
        bank12PasswordEditButton = (Button) findViewById(R.id.door_config_bank12_password_edit_btn);
        bank12PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank12_password_confirm_btn);
        bank12CardRegisterText = (TextView) findViewById(R.id.door_config_bank12_card_register_txt);
        bank12CardEmptyText = (TextView) findViewById(R.id.door_config_bank12_card_empty_txt);
        bank12CardRegisterButton = (Button) findViewById(R.id.door_config_bank12_card_register_btn);
        bank12CardReRegisterButton = (Button) findViewById(R.id.door_config_bank12_card_re_register_btn);
        bank12CardRemoveButton = (Button) findViewById(R.id.door_config_bank12_card_remove_btn);
        bank12PasswordRegisterText.setVisibility(View.GONE);
        bank12PasswordEmptyText.setVisibility(View.VISIBLE);
        bank12PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank12PasswordEditButton.setVisibility(View.GONE);
        bank12PasswordConfirmButton.setVisibility(View.GONE);
        bank12CardRegisterText.setVisibility(View.GONE);
        bank12CardEmptyText.setVisibility(View.VISIBLE);
        bank12CardRegisterButton.setVisibility(View.VISIBLE);
        bank12CardReRegisterButton.setVisibility(View.GONE);
        bank12CardRemoveButton.setVisibility(View.GONE);
        bank12PasswordRegisterButton.setTag(12);
        bank12PasswordEditButton.setTag(12);
        bank12PasswordConfirmButton.setTag(12);
        bank12CardRegisterButton.setTag(12);
        bank12CardReRegisterButton.setTag(12);
        bank12CardRemoveButton.setTag(12);
    }

    /**
     * Bank 13 equivalent; tag 13.
     */
    private void initBank13Views() {
        bank13PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank13_password_register_txt);
        bank13PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank13_password_empty_txt);
        bank13PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank13_password_register_btn);
        bank13PasswordEditButton = (Button) findViewById(R.id.door_config_bank13_password_edit_btn);
        bank13PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank13_password_confirm_btn);
        bank13CardRegisterText = (TextView) findViewById(R.id.door_config_bank13_card_register_txt);
        bank13CardEmptyText = (TextView) findViewById(R.id.door_config_bank13_card_empty_txt);
        bank13CardRegisterButton = (Button) findViewById(R.id.door_config_bank13_card_register_btn);
        bank13CardReRegisterButton = (Button) findViewById(R.id.door_config_bank13_card_re_register_btn);
        bank13CardRemoveButton = (Button) findViewById(R.id.door_config_bank13_card_remove_btn);
        bank13PasswordRegisterText.setVisibility(View.GONE);
        bank13PasswordEmptyText.setVisibility(View.VISIBLE);
        bank13PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank13PasswordEditButton.setVisibility(View.GONE);
        bank13PasswordConfirmButton.setVisibility(View.GONE);
        bank13CardRegisterText.setVisibility(View.GONE);
        bank13CardEmptyText.setVisibility(View.VISIBLE);
        bank13CardRegisterButton.setVisibility(View.VISIBLE);
        bank13CardReRegisterButton.setVisibility(View.GONE);
        bank13CardRemoveButton.setVisibility(View.GONE);
        bank13PasswordRegisterButton.setTag(13);
        bank13PasswordEditButton.setTag(13);
        bank13PasswordConfirmButton.setTag(13);
        bank13CardRegisterButton.setTag(13);
        bank13CardReRegisterButton.setTag(13);
        bank13CardRemoveButton.setTag(13);
    }

    /**
     * Bank 14 equivalent; tag 14 is what confirmCardRemoval receives for this row.
     */
    private void initBank14Views() {
        bank14PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank14_password_register_txt);
        bank14PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank14_password_empty_txt);
        bank14PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank14_password_register_btn);
        bank14PasswordEditButton = (Button) findViewById(R.id.door_config_bank14_password_edit_btn);
        bank14PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank14_password_confirm_btn);
        bank14CardRegisterText = (TextView) findViewById(R.id.door_config_bank14_card_register_txt);
        bank14CardEmptyText = (TextView) findViewById(R.id.door_config_bank14_card_empty_txt);
        bank14CardRegisterButton = (Button) findViewById(R.id.door_config_bank14_card_register_btn);
        bank14CardReRegisterButton = (Button) findViewById(R.id.door_config_bank14_card_re_register_btn);
        bank14CardRemoveButton = (Button) findViewById(R.id.door_config_bank14_card_remove_btn);
        bank14PasswordRegisterText.setVisibility(View.GONE);
        bank14PasswordEmptyText.setVisibility(View.VISIBLE);
        bank14PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank14PasswordEditButton.setVisibility(View.GONE);
        bank14PasswordConfirmButton.setVisibility(View.GONE);
        bank14CardRegisterText.setVisibility(View.GONE);
        bank14CardEmptyText.setVisibility(View.VISIBLE);
        bank14CardRegisterButton.setVisibility(View.VISIBLE);
        bank14CardReRegisterButton.setVisibility(View.GONE);
        bank14CardRemoveButton.setVisibility(View.GONE);
        bank14PasswordRegisterButton.setTag(14);
        bank14PasswordEditButton.setTag(14);
        bank14PasswordConfirmButton.setTag(14);
        bank14CardRegisterButton.setTag(14);
        bank14CardReRegisterButton.setTag(14);
        bank14CardRemoveButton.setTag(14);
    }

    /**
     * Bank 15 equivalent; tag 15.
     */
    private void initBank15Views() {
        bank15PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank15_password_register_txt);
        bank15PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank15_password_empty_txt);
        bank15PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank15_password_register_btn);
        bank15PasswordEditButton = (Button) findViewById(R.id.door_config_bank15_password_edit_btn);
        bank15PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank15_password_confirm_btn);
        bank15CardRegisterText = (TextView) findViewById(R.id.door_config_bank15_card_register_txt);
        bank15CardEmptyText = (TextView) findViewById(R.id.door_config_bank15_card_empty_txt);
        bank15CardRegisterButton = (Button) findViewById(R.id.door_config_bank15_card_register_btn);
        bank15CardReRegisterButton = (Button) findViewById(R.id.door_config_bank15_card_re_register_btn);
        bank15CardRemoveButton = (Button) findViewById(R.id.door_config_bank15_card_remove_btn);
        bank15PasswordRegisterText.setVisibility(View.GONE);
        bank15PasswordEmptyText.setVisibility(View.VISIBLE);
        bank15PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank15PasswordEditButton.setVisibility(View.GONE);
        bank15PasswordConfirmButton.setVisibility(View.GONE);
        bank15CardRegisterText.setVisibility(View.GONE);
        bank15CardEmptyText.setVisibility(View.VISIBLE);
        bank15CardRegisterButton.setVisibility(View.VISIBLE);
        bank15CardReRegisterButton.setVisibility(View.GONE);
        bank15CardRemoveButton.setVisibility(View.GONE);
        bank15PasswordRegisterButton.setTag(15);
        bank15PasswordEditButton.setTag(15);
        bank15PasswordConfirmButton.setTag(15);
        bank15CardRegisterButton.setTag(15);
        bank15CardReRegisterButton.setTag(15);
        bank15CardRemoveButton.setTag(15);
    }

    /**
     * Bank 16 equivalent; tag 16.
     */
    private void initBank16Views() {
        bank16PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank16_password_register_txt);
        bank16PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank16_password_empty_txt);
        bank16PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank16_password_register_btn);
        bank16PasswordEditButton = (Button) findViewById(R.id.door_config_bank16_password_edit_btn);
        bank16PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank16_password_confirm_btn);
        bank16CardRegisterText = (TextView) findViewById(R.id.door_config_bank16_card_register_txt);
        bank16CardEmptyText = (TextView) findViewById(R.id.door_config_bank16_card_empty_txt);
        bank16CardRegisterButton = (Button) findViewById(R.id.door_config_bank16_card_register_btn);
        bank16CardReRegisterButton = (Button) findViewById(R.id.door_config_bank16_card_re_register_btn);
        bank16CardRemoveButton = (Button) findViewById(R.id.door_config_bank16_card_remove_btn);
        bank16PasswordRegisterText.setVisibility(View.GONE);
        bank16PasswordEmptyText.setVisibility(View.VISIBLE);
        bank16PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank16PasswordEditButton.setVisibility(View.GONE);
        bank16PasswordConfirmButton.setVisibility(View.GONE);
        bank16CardRegisterText.setVisibility(View.GONE);
        bank16CardEmptyText.setVisibility(View.VISIBLE);
        bank16CardRegisterButton.setVisibility(View.VISIBLE);
        bank16CardReRegisterButton.setVisibility(View.GONE);
        bank16CardRemoveButton.setVisibility(View.GONE);
        bank16PasswordRegisterButton.setTag(16);
        bank16PasswordEditButton.setTag(16);
        bank16PasswordConfirmButton.setTag(16);
        bank16CardRegisterButton.setTag(16);
        bank16CardReRegisterButton.setTag(16);
        bank16CardRemoveButton.setTag(16);
    }

    /**
     * Bank 17 equivalent; tag 17.
     */
    private void initBank17Views() {
        bank17PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank17_password_register_txt);
        bank17PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank17_password_empty_txt);
        bank17PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank17_password_register_btn);
        bank17PasswordEditButton = (Button) findViewById(R.id.door_config_bank17_password_edit_btn);
        bank17PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank17_password_confirm_btn);
        bank17CardRegisterText = (TextView) findViewById(R.id.door_config_bank17_card_register_txt);
        bank17CardEmptyText = (TextView) findViewById(R.id.door_config_bank17_card_empty_txt);
        bank17CardRegisterButton = (Button) findViewById(R.id.door_config_bank17_card_register_btn);
        bank17CardReRegisterButton = (Button) findViewById(R.id.door_config_bank17_card_re_register_btn);
        bank17CardRemoveButton = (Button) findViewById(R.id.door_config_bank17_card_remove_btn);
        bank17PasswordRegisterText.setVisibility(View.GONE);
        bank17PasswordEmptyText.setVisibility(View.VISIBLE);
        bank17PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank17PasswordEditButton.setVisibility(View.GONE);
        bank17PasswordConfirmButton.setVisibility(View.GONE);
        bank17CardRegisterText.setVisibility(View.GONE);
        bank17CardEmptyText.setVisibility(View.VISIBLE);
        bank17CardRegisterButton.setVisibility(View.VISIBLE);
        bank17CardReRegisterButton.setVisibility(View.GONE);
        bank17CardRemoveButton.setVisibility(View.GONE);
        bank17PasswordRegisterButton.setTag(17);
        bank17PasswordEditButton.setTag(17);
        bank17PasswordConfirmButton.setTag(17);
        bank17CardRegisterButton.setTag(17);
        bank17CardReRegisterButton.setTag(17);
        bank17CardRemoveButton.setTag(17);
    }

    /**
     * Bank 18 equivalent; tag 18.
     */
    private void initBank18Views() {
        bank18PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank18_password_register_txt);
        bank18PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank18_password_empty_txt);
        bank18PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank18_password_register_btn);
        bank18PasswordEditButton = (Button) findViewById(R.id.door_config_bank18_password_edit_btn);
        bank18PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank18_password_confirm_btn);
        bank18CardRegisterText = (TextView) findViewById(R.id.door_config_bank18_card_register_txt);
        bank18CardEmptyText = (TextView) findViewById(R.id.door_config_bank18_card_empty_txt);
        bank18CardRegisterButton = (Button) findViewById(R.id.door_config_bank18_card_register_btn);
        bank18CardReRegisterButton = (Button) findViewById(R.id.door_config_bank18_card_re_register_btn);
        bank18CardRemoveButton = (Button) findViewById(R.id.door_config_bank18_card_remove_btn);
        bank18PasswordRegisterText.setVisibility(View.GONE);
        bank18PasswordEmptyText.setVisibility(View.VISIBLE);
        bank18PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank18PasswordEditButton.setVisibility(View.GONE);
        bank18PasswordConfirmButton.setVisibility(View.GONE);
        bank18CardRegisterText.setVisibility(View.GONE);
        bank18CardEmptyText.setVisibility(View.VISIBLE);
        bank18CardRegisterButton.setVisibility(View.VISIBLE);
        bank18CardReRegisterButton.setVisibility(View.GONE);
        bank18CardRemoveButton.setVisibility(View.GONE);
        bank18PasswordRegisterButton.setTag(18);
        bank18PasswordEditButton.setTag(18);
        bank18PasswordConfirmButton.setTag(18);
        bank18CardRegisterButton.setTag(18);
        bank18CardReRegisterButton.setTag(18);
        bank18CardRemoveButton.setTag(18);
    }

    /**
     * Bank 19 equivalent; tag 19.
     */
    private void initBank19Views() {
        bank19PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank19_password_register_txt);
        bank19PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank19_password_empty_txt);
        bank19PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank19_password_register_btn);
        bank19PasswordEditButton = (Button) findViewById(R.id.door_config_bank19_password_edit_btn);
        bank19PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank19_password_confirm_btn);
        bank19CardRegisterText = (TextView) findViewById(R.id.door_config_bank19_card_register_txt);
        bank19CardEmptyText = (TextView) findViewById(R.id.door_config_bank19_card_empty_txt);
        bank19CardRegisterButton = (Button) findViewById(R.id.door_config_bank19_card_register_btn);
        bank19CardReRegisterButton = (Button) findViewById(R.id.door_config_bank19_card_re_register_btn);
        bank19CardRemoveButton = (Button) findViewById(R.id.door_config_bank19_card_remove_btn);
        bank19PasswordRegisterText.setVisibility(View.GONE);
        bank19PasswordEmptyText.setVisibility(View.VISIBLE);
        bank19PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank19PasswordEditButton.setVisibility(View.GONE);
        bank19PasswordConfirmButton.setVisibility(View.GONE);
        bank19CardRegisterText.setVisibility(View.GONE);
        bank19CardEmptyText.setVisibility(View.VISIBLE);
        bank19CardRegisterButton.setVisibility(View.VISIBLE);
        bank19CardReRegisterButton.setVisibility(View.GONE);
        bank19CardRemoveButton.setVisibility(View.GONE);
        bank19PasswordRegisterButton.setTag(19);
        bank19PasswordEditButton.setTag(19);
        bank19PasswordConfirmButton.setTag(19);
        bank19CardRegisterButton.setTag(19);
        bank19CardReRegisterButton.setTag(19);
        bank19CardRemoveButton.setTag(19);
    }

    /**
     * Bank 20 equivalent and the last row; tag 20.
     */
    private void initBank20Views() {
        bank20PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank20_password_register_txt);
        bank20PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank20_password_empty_txt);
        bank20PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank20_password_register_btn);
        bank20PasswordEditButton = (Button) findViewById(R.id.door_config_bank20_password_edit_btn);
        bank20PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank20_password_confirm_btn);
        bank20CardRegisterText = (TextView) findViewById(R.id.door_config_bank20_card_register_txt);
        bank20CardEmptyText = (TextView) findViewById(R.id.door_config_bank20_card_empty_txt);
        bank20CardRegisterButton = (Button) findViewById(R.id.door_config_bank20_card_register_btn);
        bank20CardReRegisterButton = (Button) findViewById(R.id.door_config_bank20_card_re_register_btn);
        bank20CardRemoveButton = (Button) findViewById(R.id.door_config_bank20_card_remove_btn);
        bank20PasswordRegisterText.setVisibility(View.GONE);
        bank20PasswordEmptyText.setVisibility(View.VISIBLE);
        bank20PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank20PasswordEditButton.setVisibility(View.GONE);
        bank20PasswordConfirmButton.setVisibility(View.GONE);
        bank20CardRegisterText.setVisibility(View.GONE);
        bank20CardEmptyText.setVisibility(View.VISIBLE);
        bank20CardRegisterButton.setVisibility(View.VISIBLE);
        bank20CardReRegisterButton.setVisibility(View.GONE);
        bank20CardRemoveButton.setVisibility(View.GONE);
        bank20PasswordRegisterButton.setTag(20);
        bank20PasswordEditButton.setTag(20);
        bank20PasswordConfirmButton.setTag(20);
        bank20CardRegisterButton.setTag(20);
        bank20CardReRegisterButton.setTag(20);
        bank20CardRemoveButton.setTag(20);
    }

    /**
     * Attaches the same six listener objects to every bank's buttons. The listeners tell banks
     * apart only by the tag set in initBankNNViews, so any button added here must also be tagged
     * there or the unboxing cast fails. initViews must have run so the fields are not null.
     */
    private void bindButtonListeners() {
        bank01PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank01PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank01PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank01CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank01CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank01CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank02PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank02PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank02PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank02CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank02CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank02CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank03PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank03PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank03PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank03CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank03CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank03CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank04PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank04PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank04PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank04CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank04CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank04CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank05PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank05PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank05PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank05CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank05CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank05CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank06PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank06PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank06PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank06CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank06CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank06CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank07PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank07PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank07PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank07CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank07CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank07CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank08PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank08PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank08PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank08CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank08CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank08CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank09PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank09PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank09PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank09CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank09CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank09CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank10PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank10PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank10PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank10CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank10CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank10CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank11PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank11PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank11PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank11CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank11CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank11CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank12PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank12PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank12PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank12CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank12CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank12CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank13PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank13PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank13PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank13CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank13CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank13CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank14PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank14PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank14PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank14CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank14CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank14CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank15PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank15PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank15PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank15CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank15CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank15CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank16PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank16PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank16PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank16CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank16CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank16CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank17PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank17PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank17PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank17CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank17CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank17CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank18PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank18PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank18PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank18CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank18CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank18CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank19PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank19PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank19PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank19CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank19CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank19CardRemoveButton.setOnClickListener(onRemoveCardClick);

        bank20PasswordRegisterButton.setOnClickListener(onRegisterPassCodeClick);
        bank20PasswordEditButton.setOnClickListener(onEditPassCodeClick);
        bank20PasswordConfirmButton.setOnClickListener(onGetPassCodeClick);
        bank20CardRegisterButton.setOnClickListener(onRegisterCardClick);
        bank20CardReRegisterButton.setOnClickListener(onReRegisterCardClick);
        bank20CardRemoveButton.setOnClickListener(onRemoveCardClick);
    }

    /**
     * Opens the passcode screen with action Register for the tapped bank; the result arrives in
     * onActivityResult under requestCodePassCode. Unlike the dialog buttons it has no double-tap
     * guard.
     */
    View.OnClickListener onRegisterPassCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Integer tag is unboxed to the bank number, 1 to 20.
            int bankNumber = (int) v.getTag();
            
            startPassCodeActivity("Register", bankNumber);
        }
    };

    /**
     * Same screen with action Edit; a RESULT_OK comes back as a passcode-in-use flag for that
     * bank.
     */
    View.OnClickListener onEditPassCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            
            startPassCodeActivity("Edit", bankNumber);
        }
    };

    /**
     * Reads the bank's stored passcode over BLE whatever bridgeMode says; a successful read leads
     * to the passcode dialog and from there to removal.
     */
    View.OnClickListener onGetPassCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            
            getPassCodeOverBle(bankNumber);
        }
    };

    /**
     * Card registration needs NFC: without an adapter it shows the not-supported message and
     * returns before reading the tag.
     */
    View.OnClickListener onRegisterCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!nfcSupported) {
                runOnUiThread(nfcNotSupportedRunnable);
                return;
            }

            int bankNumber = (int) v.getTag();
            
            startCardActivity("Register", bankNumber);
        }
    };

    /**
     * Same NFC check as onRegisterCardClick and the same Register action for the card screen.
     */
    View.OnClickListener onReRegisterCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!nfcSupported) {
                runOnUiThread(nfcNotSupportedRunnable);
                return;
            }

            int bankNumber = (int) v.getTag();
            
            startCardActivity("Register", bankNumber);
        }
    };

    /**
     * Card removal does not check NFC; it asks for confirmation and then removes over BLE or the
     * bridge.
     */
    View.OnClickListener onRemoveCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            
            confirmCardRemoval(bankNumber);
        }
    };

    /**
     * Starts the card screen for one bank with the action, the BankNumber extra and the door;
     * requestCodeCard routes its result. onActivityResult later reads the action and BankNumber
     * back from the returned intent, not from the values sent here.
     */
    private void startCardActivity(String action, int selectedIndex) {
        Intent intent = new Intent(DoorLockConfigBanksMgtMainPassOnlyActivity.this, DoorLockConfigBanksMgtSubCardActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", selectedIndex);
        intent.putExtra("CurrentDoor", currentDoor);
        startActivityForResult(intent, requestCodeCard);
    }

    /**
     * Passcode counterpart of startCardActivity, returning under requestCodePassCode.
     */
    private void startPassCodeActivity(String action, int selectedIndex) {
        Intent intent = new Intent(DoorLockConfigBanksMgtMainPassOnlyActivity.this, DoorLockConfigBanksMgtSubPassCodeActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", selectedIndex);
        intent.putExtra("CurrentDoor", currentDoor);
        startActivityForResult(intent, requestCodePassCode);
    }

    /**
     * Redraws every bank from bankInfoList. Entry i becomes bank i + 1; setBankVisibility ignores
     * numbers above 20, so a longer list draws only the first twenty, and banks beyond the list's
     * end keep their previous state. A null list, before any load, is skipped.
     */
    Runnable updateBanksRunnable = new Runnable() {
        @Override
        public void run() {
            if (bankInfoList == null) {
                return;
            }

            for (int i=0; i<bankInfoList.size(); i++) {
                boolean passwordUse = bankInfoList.get(i).isPassCodeUse();
                boolean cardUse = bankInfoList.get(i).isCardUse();

                // Example: list index 0 redraws bank 01, index 19 redraws bank 20.
                int bankNumber = i + 1;

                setBankVisibility(bankNumber, passwordUse, cardUse);
            }
        }
    };

    /**
     * Wraps showPassCodeDialog so the BLE callback can hand it to runOnUiThread.
     */
    Runnable showPassCodeRunnable = new Runnable() {
        @Override
        public void run() {
            showPassCodeDialog();
        }
    };

    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    PassCodeConfirmDialog passCodeDialog;

    /**
     * Shows the fetched passcode; confirming dismisses the dialog and moves on to the removal
     * confirmation. The assignment inside the parentheses sets passCodeDialog before show(), and
     * the listener reads the field only when tapped, by which time it is set.
     */
    private void showPassCodeDialog() {
        String passCode = passCodeData.getPassCode();

        (passCodeDialog = new PassCodeConfirmDialog(this, passCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 두번 클릭 방지
                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                passCodeDialog.dismiss();

                confirmPassCodeRemoval();
            }
        })).show();
    }

    /**
     * Deletes one bank's passcode through a fresh BLE setting-mode session. It connects, and on
     * CONTROL_MODE sends bankPasscodeDel; the DOOR_BANK_PASSCODE_DEL result marks the command
     * finished, disconnects, and on SUCCESS clears the passcode flag and redraws the bank.
     * Connection failures get three attempts; any other unexpected state shows the failure dialog,
     * whose button resets the session and closes the screen.
     */
    private void removePassCodeOverBle(final int bankNumber) {
        showLoading();

        final String bleMac = currentDoor.getBleMac();
        // The eKey is held as hex on the door record and converted to bytes for
        // connectSettingMode; both values are final so the callbacks and retries can reuse them.
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String macAddress, CommandResult result) {
                // This callback does not compare macAddress and reacts only to the passcode-delete
                // result; other command results are ignored.
                if (result.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_DEL) { //비번삭제 명령확인
                    dismissLoading();

                    commandFinished = true;

                    // The disconnect is requested right after the result, so the session ends
                    // whether the delete succeeded or not.
                    doorLockBle.disconnect(bleMac);

                    ECommandResult resultCode = (ECommandResult) result.getResult();

                    switch (resultCode) {
                        case SUCCESS: //비번삭제 성공
                            // bankNumber is 1-based, hence the minus one; this needs bankInfoList
                            // loaded with at least bankNumber entries.
                            DoorBankInfoData data = bankInfoList.get(bankNumber - 1);
                            data.setPassCodeUse(false);

                            setBankVisibility(bankNumber, data.isPassCodeUse(), data.isCardUse());

                            // The success message is labelled with passCodeData's bank number
                            // rather than this method's parameter; the two match when removal came
                            // from confirmPassCodeRemoval.
                            runOnUiThread(passCodeRemovedRunnable);
                            break;
                        default: //비번삭제실패
                            runOnUiThread(passCodeRemoveFailedRunnable);
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {
                // Events for any other lock are ignored.
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                switch (state) {
                    case CONNECTED:

                        // CONNECTED alone is not enough to send; the command waits for
                        // CONTROL_MODE.
                        break;

                    case DISCONNECTED:
                        dismissLoading();

                        // A disconnect before the result arrived means the delete was not
                        // confirmed.
                        if (!commandFinished) { //정상적으로 명령을 처리했는지 확인
                            runOnUiThread(passCodeRemoveFailedRunnable);
                        }
                        
                        break;

                    case CONNECTING:

                        break;
                    case CONTROL_MODE:
                        //연결되었다면, 비번삭제로 명령간다.
                        doorLockBle.bankPasscodeDel(bleMac, bankNumber); //비번삭제 명령
                        break;

                    case CONNECTION_FAIL: //연결 실패 시 총 3회까지 시도

                        connectAttempts++;

                        if (connectAttempts < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey); //재시도
                            // Returning here skips the failure handling below until the last
                            // attempt has failed.
                            return;
                        }

                        dismissLoading();

                        //다이얼로그 보여주기
                        showPasswordChangeFailedDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 두번 클릭 방지
                                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                // The failure dialog ends the whole screen: the session is reset,
                                // then the activity finishes.
                                resetSession();
                                finish();
                            }
                        });
                        break;

                    // Any state not listed above is treated as a failed session.
                    default:
                        dismissLoading();

                        showPasswordChangeFailedDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 두번 클릭 방지
                                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                resetSession();
                                finish();
                            }
                        });

                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData state) {

            }
        });

        // Both counters restart for each operation; the callback reads and changes them through
        // the shared fields.
        connectAttempts = 0;
        commandFinished = false;

        doorLockBle.connectSettingMode(bleMac, eKey); //BLE 설정모드로 접속함
    }

    /**
     * Card counterpart of removePassCodeOverBle: same session, retry and failure handling, but it
     * sends bankCardDel and waits for DOOR_BANK_CARD_DEL. Like the passcode version, its result
     * callback does not filter by MAC.
     */
    private void removeCardOverBle(final int bankNumber) {
        showLoading();

        final String bleMac = currentDoor.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String macAddress, CommandResult result) {
                if (result.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_DEL) { //카드 삭제 확인
                    dismissLoading();

                    commandFinished = true;

                    doorLockBle.disconnect(bleMac);

                    ECommandResult resultCode = (ECommandResult) result.getResult();

                    switch (resultCode) {
                        case SUCCESS: //카드 삭제 성공
                            // On success the bank is taken from the result data, not from this
                            // method's parameter; that bank's card flag is cleared and its row
                            // redrawn.
                            DoorBankCardData data = (DoorBankCardData) result.getData();

                            DoorBankInfoData dataInfo = bankInfoList.get(data.getBankNumber() - 1);
                            dataInfo.setCardUse(false);

                            setBankVisibility(data.getBankNumber(), dataInfo.isPassCodeUse(), dataInfo.isCardUse());

                            // The message text uses cardData's bank number, set by
                            // confirmCardRemoval before the removal started.
                            runOnUiThread(cardRemovedRunnable);
                            break;
                        default: //카드 삭제 실패
                            runOnUiThread(cardRemoveFailedRunnable);
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                switch (state) {
                    case CONNECTED: 

                        break;

                    case DISCONNECTED:

                        dismissLoading();

                        // Disconnect without a result: the card removal is reported as failed for
                        // cardData's bank.
                        if (!commandFinished) {
                            runOnUiThread(cardRemoveFailedRunnable);
                        }
                        break;

                    case CONNECTING:

                        break;
                    case CONTROL_MODE:

                        doorLockBle.bankCardDel(bleMac, bankNumber); //카드 삭제
                        break;

                    case CONNECTION_FAIL: //3번 연결 시도후 다이얼로그 보여주기

                        connectAttempts++;

                        if (connectAttempts < 3) {
                            // Each retry reuses the captured MAC and key bytes.
                            doorLockBle.connectSettingMode(bleMac, eKey); 
                            return;
                        }

                        dismissLoading();

                        showPasswordChangeFailedDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 두번 클릭 방지
                                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                resetSession();
                                finish();
                            }
                        });
                        break;

                    default:
                        dismissLoading();

                        showPasswordChangeFailedDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 두번 클릭 방지
                                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                resetSession();
                                finish();
                            }
                        });

                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData state) {

            }
        });

        connectAttempts = 0;
        commandFinished = false;

        doorLockBle.connectSettingMode(bleMac, eKey); 
    }

    // two bits per bank: passcode in use, card in use
    private List<DoorBankInfoData> parseBankInfo(byte[] data) {
        // Turns the bridge bank bitmap into flags. The characters are read in pairs, the first of
        // each pair being the passcode bit and the second the card bit, and each pair yields the
        // next bank in order. Example: the string 10010011 gives bank 01 passcode only, bank 02
        // card only, bank 03 neither, bank 04 both.
        String binaryData = Utils.byteArrayToBinaryString(data);

        List<DoorBankInfoData> bankInfoDataList = new ArrayList<>();

        int index = 0;
        // The loop stops when index reaches the string length; it reads two characters per step,
        // so an even length is expected.
        while (true) {
            if (index >= binaryData.length()) {
                break;
            }

            String passCodeUse = binaryData.substring(index, index + 1);
            index = index + 1;

            String cardUse = binaryData.substring(index, index + 1);
            index = index + 1;

            DoorBankInfoData bankInfoData = new DoorBankInfoData();
            // Only the character 1 counts as in use; any other character reads as false.
            bankInfoData.setPassCodeUse(passCodeUse.equals("1"));
            bankInfoData.setCardUse(cardUse.equals("1"));

            bankInfoDataList.add(bankInfoData);
        }

        return bankInfoDataList;
    }

    /**
     * Shown after either path confirms a passcode removal; the bank label comes from passCodeData.
     */
    Runnable passCodeRemovedRunnable = new Runnable() {
        @Override
        public void run() {
            showPassCodeRemoveSuccess(passCodeData.getBankNumber());
        }
    };

    /**
     * Stores the bank in cardData first, creating it if needed, because the card result runnables
     * read the bank number from there. It then asks for confirmation: confirm removes by bridge or
     * BLE according to bridgeMode, cancel just closes the dialog. Both buttons use the shared tap
     * guard.
     */
    private void confirmCardRemoval(final int bankNumber) {
        if (cardData == null) {
            cardData = new DoorBankCardData();
        }
        // Set before the dialog appears, so even a cancelled confirmation leaves cardData pointing
        // at this bank.
        cardData.setBankNumber(bankNumber);

        showCardRemoveConfirm(bankNumber, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 두번 클릭 방지
                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dismissConfirmDialog();

                if (bridgeMode) {
                    removeCardViaBridge(bankNumber);
                } else {
                    removeCardOverBle(bankNumber);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 두번 클릭 방지
                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dismissConfirmDialog();
            }
        });
    }

    /**
     * Failure message for a passcode removal, labelled with passCodeData's bank; used by BLE
     * failures, bridge failures and the bridge timeout.
     */
    Runnable passCodeRemoveFailedRunnable = new Runnable() {
        @Override
        public void run() {
            showPassCodeRemoveFailed(passCodeData.getBankNumber());
        }
    };

    /**
     * Card success message, labelled with cardData's bank.
     */
    Runnable cardRemovedRunnable = new Runnable() {
        @Override
        public void run() {
            showCardRemoveSuccess(cardData.getBankNumber());
        }
    };

    /**
     * Lets the click listeners show the NFC message through runOnUiThread.
     */
    Runnable nfcNotSupportedRunnable = new Runnable() {
        @Override
        public void run() {
            showNfcNotSupportedDialog();
        }
    };

    /**
     * Card failure message, shared by the BLE path, bridge failures and cardRemoveTimeoutRunnable.
     */
    Runnable cardRemoveFailedRunnable = new Runnable() {
        @Override
        public void run() {
            showCardRemoveFailed(cardData.getBankNumber());
        }
    };

    /**
     * Reads a bank's passcode over a BLE setting-mode session with bankPasscodeGet. A SUCCESS
     * result replaces passCodeData and opens the passcode dialog; any other result only ends the
     * session and shows nothing. A disconnect before a result disables all bank buttons and shows
     * the not-confirmed dialog, whose button resets the session and closes the screen.
     */
    private void getPassCodeOverBle(final int bankNumber) {
        showLoading();


        final String bleMac = currentDoor.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String macAddress, CommandResult result) {
                if (result.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_GET) { //비번 가져옴
                    dismissLoading();

                    commandFinished = true;

                    doorLockBle.disconnect(bleMac);

                    ECommandResult resultCode = (ECommandResult) result.getResult();

                    switch (resultCode) {
                        case SUCCESS: //성공으로 가져옴, passCodeData 에 데이터 들어있음
                            // This is the only place passCodeData is assigned, so it is the way
                            // into passcode removal.
                            passCodeData = (DoorBankPassCodeData) result.getData();

                            runOnUiThread(showPassCodeRunnable);
                            break;
                        // A non-SUCCESS result still counts as finished, so the following
                        // disconnect raises no dialog either.
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                switch (state) {
                    case CONNECTED:

                        break;

                    case DISCONNECTED:
                        dismissLoading();

                        if (!commandFinished) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Disables every bank button on the UI thread; the dialog that
                                    // follows closes the screen.
                                    setBankButtonsEnabled(false);
                                }
                            });

                            showNotConfirmedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 두번 클릭 방지
                                    if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();

                                    resetSession();
                                    finish();
                                }
                            });
                        }

                        break;

                    case CONNECTING:


                        break;
                    case CONTROL_MODE:

                        // The passcode is requested only once setting mode is reached.
                        doorLockBle.bankPasscodeGet(bleMac, bankNumber);
                        break;

                    case CONNECTION_FAIL:

                        connectAttempts++;

                        if (connectAttempts < 3) {
                            // Retry, as in the removal flows, until three attempts have failed.
                            doorLockBle.connectSettingMode(bleMac, eKey);
                            return;
                        }

                        dismissLoading();

                        showPasswordChangeFailedDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 두번 클릭 방지
                                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                resetSession();
                                finish();
                            }
                        });
                        break;

                    default:
                        dismissLoading();

                        showPasswordChangeFailedDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 두번 클릭 방지
                                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                resetSession();
                                finish();
                            }
                        });

                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData state) {

            }
        });

        connectAttempts = 0;
        commandFinished = false;

        doorLockBle.connectSettingMode(bleMac, eKey); 
    }

    /**
     * Initial BLE load, started after the intro dialog. It connects in setting mode and on
     * CONTROL_MODE asks for banksInformationGet. SUCCESS replaces bankInfoList with the returned
     * list and redraws all banks; NOT_SUPPORT shows the not-supported dialog; any other result, or
     * a disconnect before a result, disables every bank button and shows the not-confirmed dialog.
     * All those dialogs reset the session and close the screen.
     */
    private void loadBanksInfoOverBle() {
        showLoading();

        final String bleMac = currentDoor.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String macAddress, CommandResult result) {
                // Unlike the removal and fetch callbacks, this one also filters command results by
                // MAC.
                if (!bleMac.equals(macAddress)) {
                    return;
                }
                
                if (result.getDoorCommand() == EDoorCommand.DOOR_BANKS_INFO_GET) { //은행정보얻기
                    dismissLoading();

                    commandFinished = true;

                    doorLockBle.disconnect(bleMac);

                    ECommandResult resultCode = (ECommandResult) result.getResult();

                    switch (resultCode) {
                        case SUCCESS:

                            // The result data is taken as the bank list itself, entry i standing
                            // for bank i + 1.
                            bankInfoList = (List<DoorBankInfoData>) result.getData();

                            runOnUiThread(updateBanksRunnable);
                            break;
                        // The lock does not support the bank query; loading was already dismissed
                        // above and the buttons stay enabled until the dialog closes the screen.
                        case NOT_SUPPORT:
                            showNotSupportedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 두번 클릭 방지
                                    if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();

                                    resetSession();
                                    finish();
                                }
                            });

                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setBankButtonsEnabled(false);
                                }
                            });

                            showNotConfirmedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 두번 클릭 방지
                                    if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();

                                    resetSession();
                                    finish();
                                }
                            });

                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                switch (state) {
                    case CONNECTED:

                        break;

                    case DISCONNECTED:
                        dismissLoading();

                        // Same not-confirmed handling as the default result branch, for a link
                        // lost before any result.
                        if (!commandFinished) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setBankButtonsEnabled(false);
                                }
                            });

                            showNotConfirmedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 두번 클릭 방지
                                    if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();

                                    resetSession();
                                    finish();
                                }
                            });
                        }

                        break;

                    case CONNECTING:

                        break;
                    case CONTROL_MODE:

                        // The bank information request is sent only once setting mode is reached.
                        doorLockBle.banksInformationGet(bleMac); //은행정보 얻기
                        break;

                    case CONNECTION_FAIL:

                        connectAttempts++;

                        if (connectAttempts < 3) {
                            // Reconnect with the same key until the third failure.
                            doorLockBle.connectSettingMode(bleMac, eKey);
                            return;
                        }

                        dismissLoading();

                        showPasswordChangeFailedDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 두번 클릭 방지
                                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                resetSession();
                                finish();
                            }
                        });
                        break;

                    default:
                        dismissLoading();

                        showPasswordChangeFailedDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 두번 클릭 방지
                                if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                resetSession();
                                finish();
                            }
                        });

                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData state) {

            }
        });

        connectAttempts = 0;
        commandFinished = false;

        doorLockBle.connectSettingMode(bleMac, eKey); //셋팅모드로 접속
    }

    /**
     * Applies a sub-activity's RESULT_OK to the local flags and redraws that bank; other result
     * codes change nothing. The action and BankNumber are read from the returned intent, so the
     * sub-activity must send both: an absent BankNumber defaults to -1, which makes
     * bankInfoList.get(-2) throw, and a null intent or action throws as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodePassCode) {
            if (resultCode != RESULT_OK) {
                return;
            }

            String action = data.getAction();
            int selectedIndex = data.getIntExtra("BankNumber", -1);

            // selectedIndex is 1-based, so bank 3 reads index 2.
            DoorBankInfoData info = bankInfoList.get(selectedIndex - 1);

            // Register and Edit both leave a passcode in use, so either sets the flag true; any
            // other action is ignored.
            if (action.equals("Register")) {
                info.setPassCodeUse(true);

                setBankVisibility(selectedIndex, info.isPassCodeUse(), info.isCardUse());
            } else if (action.equals("Edit")) {
                info.setPassCodeUse(true);

                setBankVisibility(selectedIndex, info.isPassCodeUse(), info.isCardUse());
            }
        } else if (requestCode == requestCodeCard) {
            if (resultCode != RESULT_OK) {
                return;
            }

            String action = data.getAction();
            int selectedIndex = data.getIntExtra("BankNumber", -1);

            DoorBankInfoData info = bankInfoList.get(selectedIndex - 1);

            // Register or ReRegister sets the card flag, Remove clears it; other actions change
            // nothing.
            if (action.equals("Register") || action.equals("ReRegister")) {
                info.setCardUse(true);

                setBankVisibility(selectedIndex, info.isPassCodeUse(), info.isCardUse());
            } else if (action.equals("Remove")) {
                info.setCardUse(false);

                setBankVisibility(selectedIndex, info.isPassCodeUse(), info.isCardUse());
            }
        }
    }

    /**
     * Setup order matters: the door is read before the views are configured, initViews precedes
     * bindButtonListeners and setVisibleBankCount, and loading only starts from a dialog at the
     * end. Three cases follow from DoorCache: when hasGtdBridge is true or the door has no bridge,
     * the intro dialog leads to a BLE load; with hasBridge, the user chooses bridge mode, yes
     * loading through the server and no falling back to the BLE intro.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt_only_passcode_layout);
        dismissLoading();

        // The CurrentDoor extra is required: getDoorId is called on it at once, so an absent door
        // throws. The same call fills the inherited doorId field.
        doorId = (currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor")).getDoorId();
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);

        // Replaces the 30000 ms default with the cached timeout for this door; it bounds every
        // bridge wait.
        timeoutMillis = DoorCache.getConnectTimeout(currentDoor.getDoorId());
        
        
        initViews();
        bindButtonListeners();

        // The number of visible bank rows comes from the lock model's maximum connection count.
        setVisibleBankCount(DeviceModelUtil.getMaxConnections(currentDoor.getDoorLockModel()));

        EvsaToUtils.setImageFromFile(getApplicationContext(), currentDoor.getDoorBgUrl(), topMenuBackgroundImage);

        // A null default adapter means the device has no NFC, which blocks card registration.
        nfcSupported = NfcAdapter.getDefaultAdapter(this) != null;

        // When hasGtdBridge is true the bridge prompt is skipped and bridgeMode keeps its extra
        // value; the intro dialog leads to a BLE load.
        if (DoorCache.hasGtdBridge(currentDoor.getDoorId())) { //메시지 다이얼로그만 뜨고 화면셋팅
            messageDialog = showCustomDialog(onDismissDialogClick);
            
        } else if (DoorCache.hasBridge(currentDoor.getDoorId())) {
            showConfirmDialog(getString(R.string.main_alarm_bridge_mode_setting_msg),
                    MessageType.INFORMATION,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // bridgeMode is set before the request so onResponse accepts the push
                            // that answers it.
                            bridgeMode = true;

                            loadBankStatusViaBridge(); //브릿지 접속
                            
                            dismissConfirmDialog();
                        }
                    },
                    new View.OnClickListener() { //아니오 설정
                        @Override
                        public void onClick(View v) {
                            // Declining keeps removals on BLE and falls back to the intro dialog
                            // and BLE load.
                            bridgeMode = false;

                            dismissConfirmDialog();
                            
                            messageDialog = showCustomDialog(onDismissDialogClick);
                        }
                    });
        } else {
        	//normal ble case
            messageDialog = showCustomDialog(onDismissDialogClick);
        }
        
    }

    /**
     * Closes the intro dialog and starts the BLE bank load; messageDialog must already be set,
     * which each onCreate branch that uses this listener does just before.
     */
    View.OnClickListener onDismissDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageDialog.dismiss();

            loadBanksInfoOverBle();
        }
    };

    /**
     * Binding in onResume and unbinding in onPause keep the two calls paired across each
     * foreground period, so push handling is tied to the visible screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        bindKService();
    }

    /**
     * BIND_AUTO_CREATE creates KService if it is not already running.
     */
    private void bindKService() {
        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Set while bound; null before the first connection and after a disconnect.
     */
    KService kService = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to KService.LocalBinder, so KService must run in this process.
            KService.LocalBinder binder = (KService.LocalBinder) service;
            kService = binder.getService();
            // Registering the listener is what routes bridge pushes into onResponse.
            kService.setListener(serviceEventListener);

            kService.syncDoorKeys();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the listener on the service before dropping the reference.
            kService.setListener(null);
            kService = null;
        }
    };

    /**
     * Receives KService traffic. Only responses matter here: each bridge response cancels its own
     * timeout, dismisses loading and treats the exchange as successful only when the bridge result
     * is SUCCESS and the message itself reports success.
     */
    ServiceListener serviceEventListener = new ServiceListener() {
        // No request type is handled; every value falls to default.
        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType type, long sequence) {
            switch (type) {
                default:
                    break;
            }
        }

        @Override
        public void onResponse(PushMessage message) {
            // Pushes are ignored entirely outside bridge mode, including any that arrive after the
            // user declined the bridge.
            if (bridgeMode == false) return;

            switch (message.getMessageType()) {
                case BRIDGE_DOOR_BANK_STATUS: //명령 반응

                    // The push arrived in time, so the pending bank-status timeout must not fire.
                    handler.removeCallbacks(bankStatusTimeoutRunnable);
                    dismissLoading();

                    // Two checks combine: a SUCCESS bridge result with isSucceed false is still a
                    // failure, and isSucceed is only consulted after the bridge result passes.
                    boolean success = (message.getBridgeResult() == ResultCode.SUCCESS) ? true : false;
                    success = success ? message.isSucceed() : success;

                    if (success) {
                        // The bank field is Base64 text; its decoded bytes are parsed into a new
                        // bank list that replaces the old one.
                        byte[] data = Base64.decode(message.getBank(), Base64.DEFAULT);
                        bankInfoList = parseBankInfo(data); //bank info change
                        
                        runOnUiThread(updateBanksRunnable); //screen update
                        
                    } else {
                        // Unlike the other guarded dialogs, this button has no tap guard; it
                        // resets the session and closes the screen.
                        showNotConfirmedDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetSession();
                                finish();
                            }
                        });
                    }
                    break;
                case BRIDGE_DOOR_BANK_REMOVE_PASSCODE: //비번삭제
                    
                    // Cancels the passcode removal timeout so no failure message follows a late
                    // success.
                    handler.removeCallbacks(passCodeRemoveTimeoutRunnable);
                    dismissLoading();

                    success = (message.getBridgeResult() == ResultCode.SUCCESS) ? true : false;
                    success = success ? message.isSucceed() : success;

                    if (success) {
                        // Uses selectedBankNumber stored when the request was sent; the push is
                        // not read for a bank number here.
                        DoorBankInfoData data = bankInfoList.get(selectedBankNumber - 1);
                        data.setPassCodeUse(false);
                        
                        setBankVisibility(selectedBankNumber, data.isPassCodeUse(), data.isCardUse()); //passcode view
                        runOnUiThread(passCodeRemovedRunnable);
                        
                    } else {
                        runOnUiThread(passCodeRemoveFailedRunnable);
                    }
                    break;
                case BRIDGE_DOOR_BANK_REMOVE_RFID: //카드삭제
                    // Cancels the card removal timeout before reporting the result.
                    handler.removeCallbacks(cardRemoveTimeoutRunnable);
                    dismissLoading();

                    success = (message.getBridgeResult() == ResultCode.SUCCESS) ? true : false;
                    success = success ? message.isSucceed() : success;

                    if (success) {
                        // Only one bridge removal can be tracked at a time, since the passcode and
                        // card paths share selectedBankNumber.
                        DoorBankInfoData data = bankInfoList.get(selectedBankNumber - 1);
                        data.setCardUse(false);

                        setBankVisibility(selectedBankNumber, data.isPassCodeUse(), data.isCardUse());

                        runOnUiThread(cardRemovedRunnable);
                    } else {
                        runOnUiThread(cardRemoveFailedRunnable);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server to fetch bank status through the bridge. The answer has two stages: the
     * server callback only tells whether the request was accepted, and the bank data arrives later
     * as a BRIDGE_DOOR_BANK_STATUS push. The timeout is posted before the request, so a failure
     * here, the push, or the timeout ends the wait.
     */
    private void loadBankStatusViaBridge() {
        showLoading();

        // If neither a failure nor the push arrives within timeoutMillis,
        // bankStatusTimeoutRunnable shows the not-confirmed dialog.
        handler.postDelayed(bankStatusTimeoutRunnable, timeoutMillis);

        long doorId = currentDoor.getDoorId();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.requestBankStatusByBridge(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errMsg) {
                // Transport failure: the timeout is cancelled and the screen offers only reset and
                // close.
                handler.removeCallbacks(bankStatusTimeoutRunnable);
                dismissLoading();

                showNotConfirmedDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetSession();
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(Object object) {
                RequestBankStatusByBridge.Response response = (RequestBankStatusByBridge.Response) object;

                boolean success = (response.getResultType() == ResultType.SUCCESS) ? true : false;

                // A SUCCESS response leaves loading and the timeout running while the push is
                // awaited.
                if (!success) {
                    handler.removeCallbacks(bankStatusTimeoutRunnable);
                    dismissLoading();

                    showNotConfirmedDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetSession();
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Created with the constructing thread's looper; an Activity is constructed on the main
     * thread, so the timeout runnables run there and can touch views.
     */
    private Handler handler = new Handler();
    /**
     * Bridge bank-status timeout: shows the not-confirmed dialog, whose button resets the session
     * and closes the screen. The push handler and both failure callbacks remove it from the
     * handler.
     */
    private Runnable bankStatusTimeoutRunnable = new Runnable() { //time-out!
        @Override
        public void run() {
            showNotConfirmedDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetSession();
                    finish();
                }
            });

            dismissLoading();
        }
    };

    /**
     * Card removal timeout: reports failure for cardData's bank but leaves the screen open.
     */
    private Runnable cardRemoveTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(cardRemoveFailedRunnable);

            dismissLoading();
        }
    };

    /**
     * Builds the card-removal confirmation from two resources: the item title and a template that
     * takes the title and then a two-digit number. Example: bank 7 is formatted as 07, bank 12 as
     * 12.
     */
    protected void showCardRemoveConfirm(int selectedIndex, View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        String title = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", selectedIndex);

        String message =
                String.format(
                        Locale.getDefault(),
                        getString(R.string.door_config_banks_mgt_item_card_delete),
                        title,
                        number);

        showConfirmDialog(message, MessageType.WARRING, confirmClick, cancelClick);
    }

    /**
     * Warning message for a failed card removal, using the same title and number format.
     */
    protected void showCardRemoveFailed(int selectedIndex) {
        String title = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", selectedIndex);

        String message =
                String.format(
                        Locale.getDefault(),
                        getString(R.string.door_config_banks_mgt_item_card_delete_fail),
                        title,
                        number);

        showMessageDialog(message, MessageType.WARRING, null);
    }

    /**
     * Information message after a card removal succeeds.
     */
    protected void showCardRemoveSuccess(int selectedIndex) {
        String title = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", selectedIndex);

        String message =
                String.format(
                        Locale.getDefault(),
                        getString(R.string.door_config_banks_mgt_item_card_delete_success),
                        title,
                        number);

        showMessageDialog(message, MessageType.INFORMATION, null);
    }

    /**
     * Passcode counterpart of showCardRemoveConfirm, using the passcode delete-confirm template.
     */
    protected void showPassCodeRemoveConfirm(int selectedIndex, View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        String title = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", selectedIndex);

        String message =
                String.format(
                        Locale.getDefault(),
                        getString(R.string.door_config_banks_mgt_item_passcode_delete_confirm),
                        title,
                        number);

        showConfirmDialog(message, MessageType.WARRING, confirmClick, cancelClick);
    }

    /**
     * Warning after a failed passcode removal.
     */
    protected void showPassCodeRemoveFailed(int selectedIndex) {
        String title = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", selectedIndex);

        String message =
                String.format(
                        Locale.getDefault(),
                        getString(R.string.door_config_banks_mgt_item_passcode_delete_fail),
                        title,
                        number);

        showMessageDialog(message, MessageType.WARRING, null);
    }

    /**
     * Information message after a passcode removal succeeds.
     */
    protected void showPassCodeRemoveSuccess(int selectedIndex) {
        String title = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", selectedIndex);

        String message =
                String.format(
                        Locale.getDefault(),
                        getString(R.string.door_config_banks_mgt_item_passcode_delete_success),
                        title,
                        number);

        showMessageDialog(message, MessageType.INFORMATION, null);
    }

    /**
     * Passcode removal timeout: reports failure for passCodeData's bank; the screen stays open.
     */
    private Runnable passCodeRemoveTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(passCodeRemoveFailedRunnable);

            dismissLoading();
        }
    };

    /**
     * Sends a card removal for one bank through the server bridge. The outcome comes as a
     * BRIDGE_DOOR_BANK_REMOVE_RFID push; this callback only handles rejection and transport
     * failure, each of which cancels the timeout and reports the failure.
     */
    private void removeCardViaBridge(final int bankNumber) {
        showLoading();

        // Timeout armed before the request, so a push that never arrives still ends in a failure
        // message.
        handler.postDelayed(cardRemoveTimeoutRunnable, timeoutMillis);

        // Stored for onResponse, which uses it to update the right bank.
        selectedBankNumber = bankNumber;

        long doorId = currentDoor.getDoorId();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.requestRemoveCardNoByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errMsg) {
                handler.removeCallbacks(cardRemoveTimeoutRunnable);
                dismissLoading();

                runOnUiThread(cardRemoveFailedRunnable);
            }

            @Override
            public void onSuccess(Object object) {
                RequestRemoveCardNoByBridge.Response response = (RequestRemoveCardNoByBridge.Response) object;

                // An accepted request keeps the timeout and loading in place until the push or the
                // timeout.
                if (response.getResultType() != ResultType.SUCCESS) {
                    handler.removeCallbacks(cardRemoveTimeoutRunnable);
                    dismissLoading();

                    runOnUiThread(cardRemoveFailedRunnable);
                }
            }
        });
    }

    /**
     * Passcode counterpart of removeCardViaBridge, answered by a BRIDGE_DOOR_BANK_REMOVE_PASSCODE
     * push and guarded by passCodeRemoveTimeoutRunnable.
     */
    private void removePassCodeViaBridge(final int bankNumber) {
        showLoading();

        handler.postDelayed(passCodeRemoveTimeoutRunnable, timeoutMillis);

        selectedBankNumber = bankNumber;

        long doorId = currentDoor.getDoorId();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.requestRemovePasscodeByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errMsg) {
                // Transport failure: the timeout is cancelled and the failure is shown for
                // passCodeData's bank.
                handler.removeCallbacks(passCodeRemoveTimeoutRunnable);
                dismissLoading();

                runOnUiThread(passCodeRemoveFailedRunnable);
            }

            @Override
            public void onSuccess(Object object) {
                RequestRemovePasscodeByBridge.Response response = (RequestRemovePasscodeByBridge.Response) object;

                // Only a non-SUCCESS server result ends the wait here; SUCCESS waits for the push.
                if (response.getResultType() != ResultType.SUCCESS) {
                    handler.removeCallbacks(passCodeRemoveTimeoutRunnable);
                    dismissLoading();

                    runOnUiThread(passCodeRemoveFailedRunnable);
                }
            }
        });
    }

    /**
     * Posting with zero delay to a main-looper handler lets BLE and server callbacks show the
     * dialog from any thread; the alert's button runs clickListener.
     */
    protected void showNotConfirmedDialog(final View.OnClickListener clickListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_banks_mgt_not_confirm);

                showAlertDialog(message, MessageType.WARRING, clickListener);
            }
        }, 0);
    }

    /**
     * Calls the inherited clearSessionAndExit and then clearSession; every failure dialog that
     * closes the screen calls this before finish.
     */
    protected void resetSession() {
        clearSessionAndExit();
        clearSession();
    }

    /**
     * Dispatches a 1-based bank number to its setBankNNVisibility; numbers outside 1 to 20 match
     * no case and change nothing.
     */
    protected void setBankVisibility(int selectedIndex, boolean passCodeUse, boolean cardUse) {
        switch (selectedIndex) {
            case 1:
                setBank01Visibility(passCodeUse, cardUse);
                break;
            case 2:
                setBank02Visibility(passCodeUse, cardUse);
                break;
            case 3:
                setBank03Visibility(passCodeUse, cardUse);
                break;
            case 4:
                setBank04Visibility(passCodeUse, cardUse);
                break;
            case 5:
                setBank05Visibility(passCodeUse, cardUse);
                break;
            case 6:
                setBank06Visibility(passCodeUse, cardUse);
                break;
            case 7:
                setBank07Visibility(passCodeUse, cardUse);
                break;
            case 8:
                setBank08Visibility(passCodeUse, cardUse);
                break;
            case 9:
                setBank09Visibility(passCodeUse, cardUse);
                break;
            case 10:
                setBank10Visibility(passCodeUse, cardUse);
                break;
            case 11:
                setBank11Visibility(passCodeUse, cardUse);
                break;
            case 12:
                setBank12Visibility(passCodeUse, cardUse);
                break;
            case 13:
                setBank13Visibility(passCodeUse, cardUse);
                break;
            case 14:
                setBank14Visibility(passCodeUse, cardUse);
                break;
            case 15:
                setBank15Visibility(passCodeUse, cardUse);
                break;
            case 16:
                setBank16Visibility(passCodeUse, cardUse);
                break;
            case 17:
                setBank17Visibility(passCodeUse, cardUse);
                break;
            case 18:
                setBank18Visibility(passCodeUse, cardUse);
                break;
            case 19:
                setBank19Visibility(passCodeUse, cardUse);
                break;
            case 20:
                setBank20Visibility(passCodeUse, cardUse);
                break;
        }
    }

    //set-bank-button-enable 
    protected void setBankButtonsEnabled(boolean visibility) {
        // The visibility argument is passed to setEnabled on all six buttons of all twenty banks,
        // 120 in all; text views are left alone. Callers pass false from runOnUiThread after a
        // failed load or fetch.
        bank01PasswordRegisterButton.setEnabled(visibility);
        bank01PasswordEditButton.setEnabled(visibility);
        bank01PasswordConfirmButton.setEnabled(visibility);
        bank01CardRegisterButton.setEnabled(visibility);
        bank01CardReRegisterButton.setEnabled(visibility);
        bank01CardRemoveButton.setEnabled(visibility);

        bank02PasswordRegisterButton.setEnabled(visibility);
        bank02PasswordEditButton.setEnabled(visibility);
        bank02PasswordConfirmButton.setEnabled(visibility);
        bank02CardRegisterButton.setEnabled(visibility);
        bank02CardReRegisterButton.setEnabled(visibility);
        bank02CardRemoveButton.setEnabled(visibility);

        bank03PasswordRegisterButton.setEnabled(visibility);
        bank03PasswordEditButton.setEnabled(visibility);
        bank03PasswordConfirmButton.setEnabled(visibility);
        bank03CardRegisterButton.setEnabled(visibility);
        bank03CardReRegisterButton.setEnabled(visibility);
        bank03CardRemoveButton.setEnabled(visibility);

        bank04PasswordRegisterButton.setEnabled(visibility);
        bank04PasswordEditButton.setEnabled(visibility);
        bank04PasswordConfirmButton.setEnabled(visibility);
        bank04CardRegisterButton.setEnabled(visibility);
        bank04CardReRegisterButton.setEnabled(visibility);
        bank04CardRemoveButton.setEnabled(visibility);

        bank05PasswordRegisterButton.setEnabled(visibility);
        bank05PasswordEditButton.setEnabled(visibility);
        bank05PasswordConfirmButton.setEnabled(visibility);
        bank05CardRegisterButton.setEnabled(visibility);
        bank05CardReRegisterButton.setEnabled(visibility);
        bank05CardRemoveButton.setEnabled(visibility);

        bank06PasswordRegisterButton.setEnabled(visibility);
        bank06PasswordEditButton.setEnabled(visibility);
        bank06PasswordConfirmButton.setEnabled(visibility);
        bank06CardRegisterButton.setEnabled(visibility);
        bank06CardReRegisterButton.setEnabled(visibility);
        bank06CardRemoveButton.setEnabled(visibility);

        bank07PasswordRegisterButton.setEnabled(visibility);
        bank07PasswordEditButton.setEnabled(visibility);
        bank07PasswordConfirmButton.setEnabled(visibility);
        bank07CardRegisterButton.setEnabled(visibility);
        bank07CardReRegisterButton.setEnabled(visibility);
        bank07CardRemoveButton.setEnabled(visibility);

        bank08PasswordRegisterButton.setEnabled(visibility);
        bank08PasswordEditButton.setEnabled(visibility);
        bank08PasswordConfirmButton.setEnabled(visibility);
        bank08CardRegisterButton.setEnabled(visibility);
        bank08CardReRegisterButton.setEnabled(visibility);
        bank08CardRemoveButton.setEnabled(visibility);

        bank09PasswordRegisterButton.setEnabled(visibility);
        bank09PasswordEditButton.setEnabled(visibility);
        bank09PasswordConfirmButton.setEnabled(visibility);
        bank09CardRegisterButton.setEnabled(visibility);
        bank09CardReRegisterButton.setEnabled(visibility);
        bank09CardRemoveButton.setEnabled(visibility);

        bank10PasswordRegisterButton.setEnabled(visibility);
        bank10PasswordEditButton.setEnabled(visibility);
        bank10PasswordConfirmButton.setEnabled(visibility);
        bank10CardRegisterButton.setEnabled(visibility);
        bank10CardReRegisterButton.setEnabled(visibility);
        bank10CardRemoveButton.setEnabled(visibility);

        bank11PasswordRegisterButton.setEnabled(visibility);
        bank11PasswordEditButton.setEnabled(visibility);
        bank11PasswordConfirmButton.setEnabled(visibility);
        bank11CardRegisterButton.setEnabled(visibility);
        bank11CardReRegisterButton.setEnabled(visibility);
        bank11CardRemoveButton.setEnabled(visibility);

        bank12PasswordRegisterButton.setEnabled(visibility);
        bank12PasswordEditButton.setEnabled(visibility);
        bank12PasswordConfirmButton.setEnabled(visibility);
        bank12CardRegisterButton.setEnabled(visibility);
        bank12CardReRegisterButton.setEnabled(visibility);
        bank12CardRemoveButton.setEnabled(visibility);

        bank13PasswordRegisterButton.setEnabled(visibility);
        bank13PasswordEditButton.setEnabled(visibility);
        bank13PasswordConfirmButton.setEnabled(visibility);
        bank13CardRegisterButton.setEnabled(visibility);
        bank13CardReRegisterButton.setEnabled(visibility);
        bank13CardRemoveButton.setEnabled(visibility);

        bank14PasswordRegisterButton.setEnabled(visibility);
        bank14PasswordEditButton.setEnabled(visibility);
        bank14PasswordConfirmButton.setEnabled(visibility);
        bank14CardRegisterButton.setEnabled(visibility);
        bank14CardReRegisterButton.setEnabled(visibility);
        bank14CardRemoveButton.setEnabled(visibility);

        bank15PasswordRegisterButton.setEnabled(visibility);
        bank15PasswordEditButton.setEnabled(visibility);
        bank15PasswordConfirmButton.setEnabled(visibility);
        bank15CardRegisterButton.setEnabled(visibility);
        bank15CardReRegisterButton.setEnabled(visibility);
        bank15CardRemoveButton.setEnabled(visibility);

        bank16PasswordRegisterButton.setEnabled(visibility);
        bank16PasswordEditButton.setEnabled(visibility);
        bank16PasswordConfirmButton.setEnabled(visibility);
        bank16CardRegisterButton.setEnabled(visibility);
        bank16CardReRegisterButton.setEnabled(visibility);
        bank16CardRemoveButton.setEnabled(visibility);

        bank17PasswordRegisterButton.setEnabled(visibility);
        bank17PasswordEditButton.setEnabled(visibility);
        bank17PasswordConfirmButton.setEnabled(visibility);
        bank17CardRegisterButton.setEnabled(visibility);
        bank17CardReRegisterButton.setEnabled(visibility);
        bank17CardRemoveButton.setEnabled(visibility);

        bank18PasswordRegisterButton.setEnabled(visibility);
        bank18PasswordEditButton.setEnabled(visibility);
        bank18PasswordConfirmButton.setEnabled(visibility);
        bank18CardRegisterButton.setEnabled(visibility);
        bank18CardReRegisterButton.setEnabled(visibility);
        bank18CardRemoveButton.setEnabled(visibility);

        bank19PasswordRegisterButton.setEnabled(visibility);
        bank19PasswordEditButton.setEnabled(visibility);
        bank19PasswordConfirmButton.setEnabled(visibility);
        bank19CardRegisterButton.setEnabled(visibility);
        bank19CardReRegisterButton.setEnabled(visibility);
        bank19CardRemoveButton.setEnabled(visibility);

        bank20PasswordRegisterButton.setEnabled(visibility);
        bank20PasswordEditButton.setEnabled(visibility);
        bank20PasswordConfirmButton.setEnabled(visibility);
        bank20CardRegisterButton.setEnabled(visibility);
        bank20CardReRegisterButton.setEnabled(visibility);
        bank20CardRemoveButton.setEnabled(visibility);
    }

    /**
     * Shows the password-change-failure alert with no button action, posted to the main thread.
     */
    protected void showPasswordChangeFailed() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);

                showAlertDialog(message, MessageType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Same alert with a click listener; every BLE connection failure path uses it with a
     * reset-and-finish action.
     */
    protected void showPasswordChangeFailedDialog(final View.OnClickListener clickListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);

                showAlertDialog(message, MessageType.WARRING, clickListener);
            }
        }, 0);
    }

    /**
     * Not-supported alert used when the lock answers the bank-info request with NOT_SUPPORT.
     */
    protected void showNotSupportedDialog(final View.OnClickListener clickListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_banks_mgt_not_supported);

                showAlertDialog(message, MessageType.WARRING, clickListener);
            }
        }, 0);
    }

    /**
     * Shows the NFC message directly, so the click listeners wrap it in runOnUiThread.
     */
    protected void showNfcNotSupportedDialog() {
        String message = getString(R.string.door_config_banks_mgt_nfc_not_supported);
        
        showMessageDialog(message, MessageType.WARRING, null);
    }

    /**
     * Unbinds the service bound in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unbindService(serviceConnection);
    }

    /**
     * Maps a 0-based index to bank layout ids: index 0 is bank 01, index 19 is bank 20.
     */
    private int getBankLayoutId(int index) {
        int id;

        switch (index) {
            case 0:
                id = R.id.door_config_bank01_layout;
                break;
            case 1:
                id = R.id.door_config_bank02_layout;
                break;
            case 2:
                id = R.id.door_config_bank03_layout;
                break;
            case 3:
                id = R.id.door_config_bank04_layout;
                break;
            case 4:
                id = R.id.door_config_bank05_layout;
                break;
            case 5:
                id = R.id.door_config_bank06_layout;
                break;
            case 6:
                id = R.id.door_config_bank07_layout;
                break;
            case 7:
                id = R.id.door_config_bank08_layout;
                break;
            case 8:
                id = R.id.door_config_bank09_layout;
                break;
            case 9:
                id = R.id.door_config_bank10_layout;
                break;
            case 10:
                id = R.id.door_config_bank11_layout;
                break;
            case 11:
                id = R.id.door_config_bank12_layout;
                break;
            case 12:
                id = R.id.door_config_bank13_layout;
                break;
            case 13:
                id = R.id.door_config_bank14_layout;
                break;
            case 14:
                id = R.id.door_config_bank15_layout;
                break;
            case 15:
                id = R.id.door_config_bank16_layout;
                break;
            case 16:
                id = R.id.door_config_bank17_layout;
                break;
            case 17:
                id = R.id.door_config_bank18_layout;
                break;
            case 18:
                id = R.id.door_config_bank19_layout;
                break;
            case 19:
                id = R.id.door_config_bank20_layout;
                break;
            // Any other index, including negatives and 20 or more, falls back to bank 01's layout.
            default:
                id = R.id.door_config_bank01_layout;
        }
        return id;
    }
}
