package com.quavolio.unicor.activity;

import android.app.Dialog;
import android.content.ComponentName;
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
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.DoorBankPassCodeDialog;
import com.quavolio.unicor.service.IKService;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.service.push.data.BridgeControlResultType;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.push.data.PushType;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.DoorFunction;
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
 * Banks are numbered 1 to 20 in the layout ids, the button tags and the per-bank view methods.
 * bankInfoList and getBankLayoutId use 0-based indexes, so every lookup by bank number subtracts
 * one; for example, bank 1 is entry 0.
 */
public class DoorLockConfigBanksMgtMainPassOnlyActivity extends BaseActivity {

    /**
     * Request code for DoorLockConfigBanksMgtSubPassCodeActivity, matched by the first case in
     * onActivityResult. It is a final int initialised with a constant, so Java accepts it as a
     * case label.
     */
    private final int registerRequestCode = 100;
    /**
     * Request code for DoorLockConfigBanksMgtSubCardActivity. It must stay distinct from
     * registerRequestCode, because two equal case labels in onActivityResult would not compile.
     */
    private final int cardRequestCode = 200;
    /**
     * Replaced by a new instance at the start of every Bluetooth operation. The callbacks reach
     * the lock through this field rather than a local, so they act on whichever instance was
     * created last.
     */
    private DoorLockBle doorLockBle;
    /**
     * Door record taken from the "CurrentDoor" extra. It supplies the door id, the BLE MAC, the
     * hex key, the lock model and the background URL, and it is forwarded to both sub-activities.
     * onCreate dereferences it without a null check, so the extra is required.
     */
    private PermissionRelatedDataModel currentDoorModel;
    /**
     * Counts CONNECTION_FAIL events for the current Bluetooth operation and is reset to 0 before
     * each first connect. Once it reaches 3 no further retry is made, so each operation makes at
     * most three connection attempts.
     */
    private int connectRetryCount;
    /**
     * Bank targeted by the last bridge removal request. The push handlers read this field to know
     * which entry of bankInfoList to clear once the removal result arrives.
     */
    private int selectedBankNumber;

    /**
     * Per-bank flags, where entry i belongs to bank i + 1. The list stays null until a Bluetooth
     * read or a bridge status push succeeds. onActivityResult and the delete handlers index it
     * without a null check, so they rely on an earlier successful load.
     */
    protected List<DoorBankInfoData> bankInfoList;

    /**
     * True when NfcAdapter.getDefaultAdapter returned an adapter. Both card register listeners
     * check it before opening the card sub-activity.
     */
    private boolean nfcSupported;
    /**
     * Guide dialog returned by showGuideDoorLockBleDialog. retryClickListener dismisses it before
     * starting the Bluetooth read, so it must be assigned before that button can be tapped.
     */
    private Dialog retryMenuDialog;
    /**
     * Chooses the transport for deletions and decides whether bridge pushes are handled. It starts
     * from the "BridgeMode" extra, and the user's choice overwrites it when the door uses a
     * bridge.
     */
    private boolean bridgeMode = false;
    /**
     * Milliseconds the bridge timeout runnables wait. The 30 * 1000 = 30000 here is only the
     * starting value; onCreate replaces it with the door's own value from DoorListData.
     */
    private int bridgeWaitingTime = 30 * 1000;

    /**
     * Top bar background. onCreate loads the door's background URL into it through AppUtils.
     */
    protected ImageView backgroundImage;
    /**
     * Back button of the top bar. It closes the screen and is debounced through lastClickTime.
     */
    protected ImageButton leftMenuButton;

    /**
     * Widgets of bank 1. Every bank has the same ten: a status text, an empty text and register,
     * edit and view (confirm) buttons for the passcode, and a status text, an empty text and
     * register, re-register and remove buttons for the card. setBankNNVisibility shows either the
     * in-use set or the empty set of each slot.
     */
    protected TextView bank01PasswordRegisterText;
    protected TextView bank01PasswordEmptyText;
    protected Button bank01PasswordRegisterButton;
    protected Button bank01PasswordEditButton;
    protected Button bank01PasswordConfirmButton;
    protected TextView bank01CardEmptyText;
    protected TextView bank01CardRegisterText;
    protected Button bank01CardRegisterButton;
    protected Button bank01CardReRegisterButton;
    protected Button bank01CardRemoveButton;

    protected TextView bank02PasswordRegisterText;
    protected TextView bank02PasswordEmptyText;
    protected Button bank02PasswordRegisterButton;
    protected Button bank02PasswordEditButton;
    protected Button bank02PasswordConfirmButton;
    protected TextView bank02CardRegisterText;
    protected TextView bank02CardEmptyText;
    protected Button bank02CardRegisterButton;
    protected Button bank02CardReRegisterButton;
    protected Button bank02CardRemoveButton;

    protected TextView bank03PasswordRegisterText;
    protected TextView bank03PasswordEmptyText;
    protected Button bank03PasswordRegisterButton;
    protected Button bank03PasswordEditButton;
    protected Button bank03PasswordConfirmButton;
    protected TextView bank03CardRegisterText;
    protected TextView bank03CardEmptyText;
    protected Button bank03CardRegisterButton;
    protected Button bank03CardReRegisterButton;
    protected Button bank03CardRemoveButton;

    /**
     * Bank 4 declares its passcode empty text last, unlike the other banks. Every use addresses
     * the field by name, so the order has no effect.
     */
    protected TextView bank04PasswordRegisterText;
    protected Button bank04PasswordRegisterButton;
    protected Button bank04PasswordEditButton;
    protected Button bank04PasswordConfirmButton;
    protected TextView bank04CardRegisterText;
    protected TextView bank04CardEmptyText;
    protected Button bank04CardRegisterButton;
    protected Button bank04CardReRegisterButton;
    protected Button bank04CardRemoveButton;
    protected TextView bank04PasswordEmptyText;

    protected TextView bank05PasswordRegisterText;
    protected TextView bank05PasswordEmptyText;
    protected Button bank05PasswordRegisterButton;
    protected Button bank05PasswordEditButton;
    protected Button bank05PasswordConfirmButton;
    protected TextView bank05CardRegisterText;
    protected TextView bank05CardEmptyText;
    protected Button bank05CardRegisterButton;
    protected Button bank05CardReRegisterButton;
    protected Button bank05CardRemoveButton;

    protected TextView bank06PasswordRegisterText;
    protected TextView bank06PasswordEmptyText;
    protected Button bank06PasswordRegisterButton;
    protected Button bank06PasswordEditButton;
    protected Button bank06PasswordConfirmButton;
    protected TextView bank06CardRegisterText;
    protected TextView bank06CardEmptyText;
    protected Button bank06CardRegisterButton;
    protected Button bank06CardReRegisterButton;
    protected Button bank06CardRemoveButton;

    protected TextView bank07PasswordRegisterText;
    protected TextView bank07PasswordEmptyText;
    protected Button bank07PasswordRegisterButton;
    protected Button bank07PasswordEditButton;
    protected Button bank07PasswordConfirmButton;
    protected TextView bank07CardRegisterText;
    protected TextView bank07CardEmptyText;
    protected Button bank07CardRegisterButton;
    protected Button bank07CardReRegisterButton;
    protected Button bank07CardRemoveButton;

    protected TextView bank08PasswordRegisterText;
    protected TextView bank08PasswordEmptyText;
    protected Button bank08PasswordRegisterButton;
    protected Button bank08PasswordEditButton;
    protected Button bank08PasswordConfirmButton;
    protected TextView bank08CardRegisterText;
    protected TextView bank08CardEmptyText;
    protected Button bank08CardRegisterButton;
    protected Button bank08CardReRegisterButton;
    protected Button bank08CardRemoveButton;

    protected TextView bank09PasswordRegisterText;
    protected TextView bank09PasswordEmptyText;
    protected Button bank09PasswordRegisterButton;
    protected Button bank09PasswordEditButton;
    protected Button bank09PasswordConfirmButton;
    protected TextView bank09CardRegisterText;
    protected TextView bank09CardEmptyText;
    protected Button bank09CardRegisterButton;
    protected Button bank09CardReRegisterButton;
    protected Button bank09CardRemoveButton;

    protected TextView bank10PasswordRegisterText;
    protected TextView bank10PasswordEmptyText;
    protected Button bank10PasswordRegisterButton;
    protected Button bank10PasswordEditButton;
    protected Button bank10PasswordConfirmButton;
    protected TextView bank10CardRegisterText;
    protected TextView bank10CardEmptyText;
    protected Button bank10CardRegisterButton;
    protected Button bank10CardReRegisterButton;
    protected Button bank10CardRemoveButton;

    protected TextView bank11PasswordRegisterText;
    protected TextView bank11PasswordEmptyText;
    protected Button bank11PasswordRegisterButton;
    protected Button bank11PasswordEditButton;
    protected Button bank11PasswordConfirmButton;
    protected TextView bank11CardRegisterText;
    protected TextView bank11CardEmptyText;
    protected Button bank11CardRegisterButton;
    protected Button bank11CardReRegisterButton;
    protected Button bank11CardRemoveButton;

    protected TextView bank12PasswordRegisterText;
    protected TextView bank12PasswordEmptyText;
    protected Button bank12PasswordRegisterButton;
    protected Button bank12PasswordEditButton;
    protected Button bank12PasswordConfirmButton;
    protected TextView bank12CardRegisterText;
    protected TextView bank12CardEmptyText;
    protected Button bank12CardRegisterButton;
    protected Button bank12CardReRegisterButton;
    protected Button bank12CardRemoveButton;

    protected TextView bank13PasswordRegisterText;
    protected TextView bank13PasswordEmptyText;
    protected Button bank13PasswordRegisterButton;
    protected Button bank13PasswordEditButton;
    protected Button bank13PasswordConfirmButton;
    protected TextView bank13CardRegisterText;
    protected TextView bank13CardEmptyText;
    protected Button bank13CardRegisterButton;
    protected Button bank13CardReRegisterButton;
    protected Button bank13CardRemoveButton;

    protected TextView bank14PasswordRegisterText;
    protected TextView bank14PasswordEmptyText;
    protected Button bank14PasswordRegisterButton;
    protected Button bank14PasswordEditButton;
    protected Button bank14PasswordConfirmButton;
    protected TextView bank14CardRegisterText;
    protected TextView bank14CardEmptyText;
    protected Button bank14CardRegisterButton;
    protected Button bank14CardReRegisterButton;
    protected Button bank14CardRemoveButton;

    protected TextView bank15PasswordRegisterText;
    protected TextView bank15PasswordEmptyText;
    protected Button bank15PasswordRegisterButton;
    protected Button bank15PasswordEditButton;
    protected Button bank15PasswordConfirmButton;
    protected TextView bank15CardRegisterText;
    protected TextView bank15CardEmptyText;
    protected Button bank15CardRegisterButton;
    protected Button bank15CardReRegisterButton;
    protected Button bank15CardRemoveButton;

    protected TextView bank16PasswordRegisterText;
    protected TextView bank16PasswordEmptyText;
    protected Button bank16PasswordRegisterButton;
    protected Button bank16PasswordEditButton;
    protected Button bank16PasswordConfirmButton;
    protected TextView bank16CardRegisterText;
    protected TextView bank16CardEmptyText;
    protected Button bank16CardRegisterButton;
    protected Button bank16CardReRegisterButton;
    protected Button bank16CardRemoveButton;

    protected TextView bank17PasswordRegisterText;
    protected TextView bank17PasswordEmptyText;
    protected Button bank17PasswordRegisterButton;
    protected Button bank17PasswordEditButton;
    protected Button bank17PasswordConfirmButton;
    protected TextView bank17CardRegisterText;
    protected TextView bank17CardEmptyText;
    protected Button bank17CardRegisterButton;
    protected Button bank17CardReRegisterButton;
    protected Button bank17CardRemoveButton;

    protected TextView bank18PasswordRegisterText;
    protected TextView bank18PasswordEmptyText;
    protected Button bank18PasswordRegisterButton;
    protected Button bank18PasswordEditButton;
    protected Button bank18PasswordConfirmButton;
    protected TextView bank18CardRegisterText;
    protected TextView bank18CardEmptyText;
    protected Button bank18CardRegisterButton;
    protected Button bank18CardReRegisterButton;
    protected Button bank18CardRemoveButton;

    protected TextView bank19PasswordRegisterText;
    protected TextView bank19PasswordEmptyText;
    protected Button bank19PasswordRegisterButton;
    protected Button bank19PasswordEditButton;
    protected Button bank19PasswordConfirmButton;
    protected TextView bank19CardRegisterText;
    protected TextView bank19CardEmptyText;
    protected Button bank19CardRegisterButton;
    protected Button bank19CardReRegisterButton;
    protected Button bank19CardRemoveButton;

    protected TextView bank20PasswordRegisterText;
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
     * Time of the last accepted click, from SystemClock.elapsedRealtime. Every guarded listener
     * shares it, so an accepted click on any of them blocks all guarded clicks for the next 1000
     * ms.
     */
    private long lastClickTime;
    /**
     * The passcode display dialog. It is kept in a field so its own delete listener can dismiss
     * it.
     */
    DoorBankPassCodeDialog passCodeDialog;
    /**
     * Result of the last passcode read from the lock. The delete confirmation, the bridge removal
     * request and the passcode delete messages all take their bank number from it.
     */
    DoorBankPassCodeData passCodeData;
    /**
     * Created on first use by showCardActionDialog and then reused. Only its bank number is set
     * here, and the card delete messages read that number.
     */
    DoorBankCardData cardData;

    /**
     * Register and edit both open the same passcode sub-activity and differ only in the action
     * string passed with it.
     */
    View.OnClickListener passCodeRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // initBankNNViews stores an Integer tag, and the cast unboxes it to the bank number,
            // from 1 to 20.
            int bankNumber = (int) v.getTag();
            startPassCodeActivity("Register", bankNumber);
        }
    };

    View.OnClickListener passCodeEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            startPassCodeActivity("Edit", bankNumber);
        }
    };

    /**
     * The view (confirm) button always reads the passcode over Bluetooth, even in bridge mode. On
     * success the read opens showPassCodeDialog.
     */
    View.OnClickListener passCodeViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            fetchBankPassCode(bankNumber);
        }
    };

    /**
     * Without an NFC adapter the card screen is not opened and a message is shown instead.
     * runOnUiThread runs the message at once here, because click handlers already run on the UI
     * thread.
     */
    View.OnClickListener cardRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!nfcSupported) {
                runOnUiThread(showNfcNotSupportedRunnable);
                return;
            }

            int bankNumber = (int) v.getTag();
            startCardActivity("Register", bankNumber);
        }
    };

    /**
     * Re-register opens the card sub-activity with the action "Register", the same action as the
     * register button, so onActivityResult receives "Register" from both buttons.
     */
    View.OnClickListener cardReRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!nfcSupported) {
                runOnUiThread(showNfcNotSupportedRunnable);
                return;
            }

            int bankNumber = (int) v.getTag();
            startCardActivity("Register", bankNumber);
        }
    };

    /**
     * The remove button only opens a confirmation dialog. The deletion itself starts from that
     * dialog's positive button in showCardActionDialog.
     */
    View.OnClickListener cardActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            showCardActionDialog(bankNumber);
        }
    };

    /**
     * Tapping retry in the Bluetooth guide dialog is the only path shown here that reaches
     * loadBanksInformation. It can be tapped more than once, and each tap creates a new
     * DoorLockBle.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retryMenuDialog.dismiss();
            loadBanksInformation();
        }
    };

    /**
     * Redraws every row from bankInfoList and returns early when no load has succeeded yet.
     * Entries past the twentieth reach the default branch of setBankVisibility and change nothing;
     * for example, a 24-entry list redraws banks 1 to 20 only.
     */
    Runnable updateBankListRunnable = new Runnable() {
        @Override
        public void run() {
            if (bankInfoList == null) {
                return;
            }

            for (int i = 0; i < bankInfoList.size(); ++i) {
                // Bank numbers are 1-based, so entry 0 is bank 1 and entry 19 is bank 20.
                int bankNumber = i + 1;
                boolean passCodeUse = bankInfoList.get(i).isPassCodeUse();
                boolean cardUse = bankInfoList.get(i).isCardUse();

                DLog.d(String.format(Locale.getDefault(), "bankNumber = %d passCodeUse = %b cardUse = %b", bankNumber, passCodeUse, cardUse));

                setBankVisibility(bankNumber, passCodeUse, cardUse);
            }
        }
    };

    /**
     * Lets the Bluetooth result callback hand the passcode dialog over to the UI thread.
     */
    Runnable showPassCodeDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showPassCodeDialog();
        }
    };

    /**
     * Posted through runOnUiThread by both card register listeners when the device has no NFC.
     */
    Runnable showNfcNotSupportedRunnable = new Runnable() {
        @Override
        public void run() {
            showNfcNotSupportedDialog();
        }
    };

    /**
     * This runnable and the three after it read the bank number when they run, not when they are
     * posted. Each therefore reports whatever passCodeData or cardData holds at that moment.
     */
    Runnable passCodeDeleteSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            showPassCodeDeleteSuccess(passCodeData.getBankNumber());
        }
    };

    Runnable passCodeDeleteFailRunnable = new Runnable() {
        @Override
        public void run() {
            showPassCodeDeleteFail(passCodeData.getBankNumber());
        }
    };

    Runnable cardDeleteSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            showCardDeleteSuccess(cardData.getBankNumber());
        }
    };

    Runnable cardDeleteFailRunnable = new Runnable() {
        @Override
        public void run() {
            showCardDeleteFail(cardData.getBankNumber());
        }
    };

    /**
     * Created with the looper of the thread that constructs the activity. The three bridge timeout
     * runnables are posted here; the matching push, a failed request or the timeout itself removes
     * them.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Runs when no bank status push arrived within bridgeWaitingTime. The dialog's only button
     * runs cleanUpBeforeFinish and closes the activity, so the screen is never left without bank
     * flags.
     */
    private Runnable bankStatusTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showNotConfirmDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cleanUpBeforeFinish();
                    finish();
                }
            });
            hideProgress();
        }
    };

    /**
     * Runs after bridgeWaitingTime passes with no passcode removal push and reports the deletion
     * as failed. bankInfoList and the row are left unchanged.
     */
    private Runnable removePassCodeTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(passCodeDeleteFailRunnable);
            hideProgress();
        }
    };

    /**
     * Card version of removePassCodeTimeoutRunnable: it reports the card deletion as failed after
     * bridgeWaitingTime with no push, and leaves the row unchanged.
     */
    private Runnable removeCardTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(cardDeleteFailRunnable);
            hideProgress();
        }
    };

    /**
     * Set to false before each connect and to true when the expected command result arrives. The
     * DISCONNECTED handlers read it to tell the planned disconnect after a result apart from a
     * connection that dropped early, which they report as a failure.
     */
    private boolean connectionResultReceived;

    /**
     * Updates only the cached flags and the row; nothing is read back from the lock. Any result
     * other than RESULT_OK leaves the row as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case registerRequestCode: {
                if (resultCode != RESULT_OK) {
                    return;
                }

                String action = data.getAction();
                // Defaults to -1 when the extra is absent, which would index bankInfoList at -2
                // and throw, so the sub-activity must return BankNumber. For example, BankNumber 3
                // reads entry 2.
                int bankNumberPassCode = data.getIntExtra("BankNumber", -1);

                DLog.d(String.format(Locale.getDefault(), "actionPassCode = %s bankNumberPassCode = %d", action, bankNumberPassCode));

                DoorBankInfoData info = bankInfoList.get(bankNumberPassCode - 1);
                // Register and Edit both leave the passcode marked in use, and any other action
                // changes nothing.
                if (action.equals("Register")) {
                    info.setPassCodeUse(true);

                    setBankVisibility(bankNumberPassCode, info.isPassCodeUse(), info.isCardUse());
                } else if (action.equals("Edit")) {
                    info.setPassCodeUse(true);

                    setBankVisibility(bankNumberPassCode, info.isPassCodeUse(), info.isCardUse());
                }
                break;
            }

            case cardRequestCode: {
                if (resultCode != RESULT_OK) {
                    return;
                }

                String action = data.getAction();
                int bankNumberCard = data.getIntExtra("BankNumber", -1);

                DoorBankInfoData info = bankInfoList.get(bankNumberCard - 1);
                // Both register actions mark the card in use. "Remove" clears the flag, so a card
                // deleted inside the sub-activity also returns the row to its empty state.
                if (action.equals("Register") || action.equals("ReRegister")) {
                    info.setCardUse(true);

                    setBankVisibility(bankNumberCard, info.isPassCodeUse(), info.isCardUse());
                } else if (action.equals("Remove")) {
                    info.setCardUse(false);

                    setBankVisibility(bankNumberCard, info.isPassCodeUse(), info.isCardUse());
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt_only_passcode_layout);

        // Starts with the progress indicator hidden; each operation shows it again while it waits.
        hideProgress();

        // Both the cast and the getDoorId call need the "CurrentDoor" extra, so onCreate throws
        // without it.
        currentDoorModel = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = currentDoorModel.getDoorId();

        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        // Replaces the default of 30000 ms with the door's own bridge waiting time.
        bridgeWaitingTime = DoorListData.getBridgeWaitingTime(currentDoorModel.getDoorId());

        // View lookup must come first, because setBankButtonListeners dereferences every button
        // field that initCommonViews assigns.
        initCommonViews();
        setBankButtonListeners();

        // Number of rows this lock model shows. Rows beyond it stay hidden even if a status read
        // returns more entries.
        int bankLayoutCount = DoorFunction.getBanksLayoutPassOnlyCount(currentDoorModel.getDoorLockModel());
        showBankLayouts(bankLayoutCount);

        AppUtils.setTopMenuBackground(getApplicationContext(), currentDoorModel.getDoorBgUrl(), backgroundImage);

        // A null adapter means the device has no NFC, and the card register buttons then show a
        // message instead of opening the card screen.
        nfcSupported = (NfcAdapter.getDefaultAdapter(this) != null);

        // Three start paths. A software bridge and a door without a bridge both go straight to the
        // Bluetooth guide. A door that uses a bridge first asks the user: the positive button
        // chooses the bridge and the negative one falls back to the Bluetooth guide.
        if (DoorListData.isSoftwareBridge(currentDoorModel.getDoorId())) {
            retryMenuDialog = showGuideDoorLockBleDialog(retryClickListener);
        } else if (DoorListData.isBridgeUsing(currentDoorModel.getDoorId())) {
            showConfirmDialog(getString(R.string.main_alarm_bridge_mode_setting_msg), DialogType.INFORMATION, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the request so that onBridgePushData, which ignores pushes unless
                    // bridgeMode is true, accepts the status answer.
                    bridgeMode = true;
                    requestBankStatusByBridge();
                    closeConfirmDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag sends later deletions over Bluetooth and makes bridge
                    // pushes ignored.
                    bridgeMode = false;
                    closeConfirmDialog();
                    retryMenuDialog = showGuideDoorLockBleDialog(retryClickListener);
                }
            });
        } else {
            retryMenuDialog = showGuideDoorLockBleDialog(retryClickListener);
        }
    }

    /**
     * Pairs with bindKService in onResume. Every resume binds again, and onServiceConnected
     * installs serviceCallback again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unbindService(kServiceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindKService();
    }

    /**
     * Looks up the top bar and all twenty bank rows. Each initBankNNViews also resets its own row
     * to the empty state.
     */
    private void initCommonViews() {
        backgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);

        leftMenuButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a second tap within 1000 ms of the last accepted one. For example, a tap
                // accepted at 5000 ms elapsed followed by one at 5600 ms gives 600 < 1000, so the
                // second is dropped; a tap at 6100 ms would be accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Back closes without cleanUpBeforeFinish, whereas the error dialogs run it before
                // finish.
                finish();
            }
        });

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
     * Connects the six buttons of each bank to the shared listeners. The listeners tell banks
     * apart only by the tag set in initBankNNViews, so this must run after the view lookup.
     */
    private void setBankButtonListeners() {
        bank01PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank01PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank01PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank01CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank01CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        // The remove button opens the card delete confirmation, not the card sub-activity; every
        // bank below follows the same wiring.
        bank01CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank02PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank02PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank02PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank02CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank02CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank02CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank03PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank03PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank03PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank03CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank03CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank03CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank04PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank04PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank04PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank04CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank04CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank04CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank05PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank05PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank05PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank05CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank05CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank05CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank06PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank06PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank06PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank06CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank06CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank06CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank07PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank07PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank07PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank07CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank07CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank07CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank08PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank08PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank08PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank08CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank08CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank08CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank09PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank09PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank09PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank09CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank09CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank09CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank10PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank10PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank10PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank10CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank10CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank10CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank11PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank11PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank11PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank11CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank11CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank11CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank12PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank12PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank12PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank12CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank12CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank12CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank13PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank13PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank13PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank13CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank13CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank13CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank14PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank14PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank14PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank14CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank14CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank14CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank15PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank15PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank15PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank15CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank15CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank15CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank16PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank16PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank16PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank16CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank16CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank16CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank17PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank17PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank17PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank17CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank17CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank17CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank18PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank18PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank18PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank18CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank18CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank18CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank19PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank19PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank19PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank19CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank19CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank19CardRemoveButton.setOnClickListener(cardActionClickListener);

        bank20PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank20PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank20PasswordConfirmButton.setOnClickListener(passCodeViewClickListener);
        bank20CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank20CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank20CardRemoveButton.setOnClickListener(cardActionClickListener);
    }

    /**
     * Finds bank 1's ten widgets, puts both slots in the empty state and tags the six buttons with
     * 1, so the shared listeners know which bank was tapped.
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

        // This starting state equals setBank01Visibility(false, false): only the empty texts and
        // the register buttons show until a read says otherwise.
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

        // The tags are boxed Integers, and the listeners cast them back with (int).
        bank01PasswordRegisterButton.setTag(1);
        bank01PasswordEditButton.setTag(1);
        bank01PasswordConfirmButton.setTag(1);

        bank01CardRegisterButton.setTag(1);
        bank01CardReRegisterButton.setTag(1);
        bank01CardRemoveButton.setTag(1);
    }

    /**
     * Same steps as initBank01Views for bank 2. Every button is tagged 2, which bankInfoList
     * lookups turn into index 1.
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
     * Same steps for bank 3. Tag 3 maps to bankInfoList index 2 and to layout index 2 in
     * getBankLayoutId.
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
     * Same steps for bank 4. Its buttons are tagged 4, so onActivityResult and the delete handlers
     * read entry 3.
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
     * Same steps for bank 5. Tag 5 maps to bankInfoList index 4, and the delete messages show it
     * as "05".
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
     * Same steps for bank 6. Tag 6 selects entry 5 of bankInfoList.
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
     * Same steps for bank 7. Tag 7 selects entry 6 and is formatted as "07" in the delete dialogs.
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
     * Same steps for bank 8. Tag 8 selects entry 7 of bankInfoList.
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
     * Same steps for bank 9. Tag 9 selects entry 8 and is formatted as "09".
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
     * Same steps for bank 10. Tag 10 selects entry 9 and needs no padding in the "%02d" format.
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
     * Same steps for bank 11. Tag 11 selects entry 10 of bankInfoList.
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
     * Same steps for bank 12. Tag 12 selects entry 11.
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
     * Same steps for bank 13. Tag 13 selects entry 12.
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
     * Same steps for bank 14. Tag 14 selects entry 13.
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
     * Same steps for bank 15. Tag 15 selects entry 14.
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
     * Same steps for bank 16. Tag 16 selects entry 15.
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
     * Same steps for bank 17. Tag 17 selects entry 16.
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
     * Same steps for bank 18. Tag 18 selects entry 17.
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
     * Same steps for bank 19. Tag 19 selects entry 18.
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
     * Same steps for bank 20, the last row. Tag 20 selects entry 19, the highest index that
     * setBankVisibility and getBankLayoutId handle.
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
     * Switches bank 1's passcode and card slots between in-use and empty, each independently. The
     * work goes through runOnUiThread because Bluetooth and service callbacks call it; on the UI
     * thread it runs at once. For example, (true, false) shows the passcode text with its edit and
     * view buttons, plus the card empty text with the card register button.
     */
    private void setBank01Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ternaries come in complementary pairs: a view shown for in-use is hidden
                // when empty and the reverse, so each slot shows exactly one state.
                bank01PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank01PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank01PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank01PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank01PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank01CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank01CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank01CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank01CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank01CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 2 version of setBank01Visibility, reached from bankInfoList entry 1 through
     * setBankVisibility(2, ...).
     */
    private void setBank02Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank02PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank02PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank02PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank02PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank02PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank02CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank02CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank02CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank02CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank02CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 3 version, reached from entry 2. Passcode and card are switched independently.
     */
    private void setBank03Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank03PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank03PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank03PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank03PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank03PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank03CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank03CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank03CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank03CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank03CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 4 version, reached from entry 3.
     */
    private void setBank04Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank04PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank04PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank04PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank04PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank04PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank04CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank04CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank04CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank04CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank04CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 5 version, reached from entry 4.
     */
    private void setBank05Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank05PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank05PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank05PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank05PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank05PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank05CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank05CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank05CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank05CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank05CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 6 version, reached from entry 5.
     */
    private void setBank06Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank06PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank06PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank06PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank06PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank06PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank06CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank06CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank06CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank06CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank06CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 7 version, reached from entry 6.
     */
    private void setBank07Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank07PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank07PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank07PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank07PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank07PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank07CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank07CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank07CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank07CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank07CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 8 version, reached from entry 7.
     */
    private void setBank08Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank08PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank08PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank08PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank08PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank08PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank08CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank08CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank08CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank08CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank08CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 9 version, reached from entry 8.
     */
    private void setBank09Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank09PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank09PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank09PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank09PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank09PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank09CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank09CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank09CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank09CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank09CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 10 version, reached from entry 9.
     */
    private void setBank10Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank10PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank10PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank10PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank10PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank10PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank10CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank10CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank10CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank10CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank10CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 11 version, reached from entry 10.
     */
    private void setBank11Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank11PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank11PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank11PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank11PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank11PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank11CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank11CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank11CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank11CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank11CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 12 version, reached from entry 11.
     */
    private void setBank12Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank12PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank12PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank12PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank12PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank12PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank12CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank12CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank12CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank12CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank12CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 13 version, reached from entry 12.
     */
    private void setBank13Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank13PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank13PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank13PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank13PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank13PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank13CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank13CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank13CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank13CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank13CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 14 version, reached from entry 13.
     */
    private void setBank14Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank14PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank14PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank14PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank14PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank14PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank14CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank14CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank14CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank14CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank14CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 15 version, reached from entry 14.
     */
    private void setBank15Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank15PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank15PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank15PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank15PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank15PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank15CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank15CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank15CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank15CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank15CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 16 version, reached from entry 15.
     */
    private void setBank16Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank16PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank16PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank16PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank16PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank16PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank16CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank16CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank16CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank16CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank16CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 17 version, reached from entry 16.
     */
    private void setBank17Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank17PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank17PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank17PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank17PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank17PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank17CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank17CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank17CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank17CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank17CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 18 version, reached from entry 17.
     */
    private void setBank18Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank18PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank18PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank18PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank18PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank18PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank18CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank18CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank18CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank18CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank18CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 19 version, reached from entry 18.
     */
    private void setBank19Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank19PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank19PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank19PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank19PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank19PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank19CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank19CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank19CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank19CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank19CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 20 version, reached from entry 19, the last one handled.
     */
    private void setBank20Visibility(boolean enablePassCode, boolean enableCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank20PasswordRegisterText.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank20PasswordEmptyText.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank20PasswordRegisterButton.setVisibility(enablePassCode ? View.GONE : View.VISIBLE);
                bank20PasswordEditButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);
                bank20PasswordConfirmButton.setVisibility(enablePassCode ? View.VISIBLE : View.GONE);

                bank20CardRegisterText.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank20CardEmptyText.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank20CardRegisterButton.setVisibility(enableCard ? View.GONE : View.VISIBLE);
                bank20CardReRegisterButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
                bank20CardRemoveButton.setVisibility(enableCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Sends a 1-based bank number to its per-bank method. Numbers outside 1 to 20 fall to the
     * default branch and change nothing.
     */
    protected void setBankVisibility(int bankNumber, boolean enablePassCode, boolean enableCard) {
        switch (bankNumber) {
            case 1:
                setBank01Visibility(enablePassCode, enableCard);
                break;
            case 2:
                setBank02Visibility(enablePassCode, enableCard);
                break;
            case 3:
                setBank03Visibility(enablePassCode, enableCard);
                break;
            case 4:
                setBank04Visibility(enablePassCode, enableCard);
                break;
            case 5:
                setBank05Visibility(enablePassCode, enableCard);
                break;
            case 6:
                setBank06Visibility(enablePassCode, enableCard);
                break;
            case 7:
                setBank07Visibility(enablePassCode, enableCard);
                break;
            case 8:
                setBank08Visibility(enablePassCode, enableCard);
                break;
            case 9:
                setBank09Visibility(enablePassCode, enableCard);
                break;
            case 10:
                setBank10Visibility(enablePassCode, enableCard);
                break;
            case 11:
                setBank11Visibility(enablePassCode, enableCard);
                break;
            case 12:
                setBank12Visibility(enablePassCode, enableCard);
                break;
            case 13:
                setBank13Visibility(enablePassCode, enableCard);
                break;
            case 14:
                setBank14Visibility(enablePassCode, enableCard);
                break;
            case 15:
                setBank15Visibility(enablePassCode, enableCard);
                break;
            case 16:
                setBank16Visibility(enablePassCode, enableCard);
                break;
            case 17:
                setBank17Visibility(enablePassCode, enableCard);
                break;
            case 18:
                setBank18Visibility(enablePassCode, enableCard);
                break;
            case 19:
                setBank19Visibility(enablePassCode, enableCard);
                break;
            case 20:
                setBank20Visibility(enablePassCode, enableCard);
                break;
            default:
                break;
        }
    }

    /**
     * Enables or disables all 120 bank buttons (20 banks times 6), whether or not their rows are
     * visible. It touches views directly, so callers wrap it in runOnUiThread. It is only called
     * with false here, after a failed read, and no call sets the buttons back to enabled.
     */
    protected void setBankButtonsEnabled(boolean enabled) {
        bank01PasswordRegisterButton.setEnabled(enabled);
        bank01PasswordEditButton.setEnabled(enabled);
        bank01PasswordConfirmButton.setEnabled(enabled);
        bank01CardRegisterButton.setEnabled(enabled);
        bank01CardReRegisterButton.setEnabled(enabled);
        bank01CardRemoveButton.setEnabled(enabled);

        bank02PasswordRegisterButton.setEnabled(enabled);
        bank02PasswordEditButton.setEnabled(enabled);
        bank02PasswordConfirmButton.setEnabled(enabled);
        bank02CardRegisterButton.setEnabled(enabled);
        bank02CardReRegisterButton.setEnabled(enabled);
        bank02CardRemoveButton.setEnabled(enabled);

        bank03PasswordRegisterButton.setEnabled(enabled);
        bank03PasswordEditButton.setEnabled(enabled);
        bank03PasswordConfirmButton.setEnabled(enabled);
        bank03CardRegisterButton.setEnabled(enabled);
        bank03CardReRegisterButton.setEnabled(enabled);
        bank03CardRemoveButton.setEnabled(enabled);

        bank04PasswordRegisterButton.setEnabled(enabled);
        bank04PasswordEditButton.setEnabled(enabled);
        bank04PasswordConfirmButton.setEnabled(enabled);
        bank04CardRegisterButton.setEnabled(enabled);
        bank04CardReRegisterButton.setEnabled(enabled);
        bank04CardRemoveButton.setEnabled(enabled);

        bank05PasswordRegisterButton.setEnabled(enabled);
        bank05PasswordEditButton.setEnabled(enabled);
        bank05PasswordConfirmButton.setEnabled(enabled);
        bank05CardRegisterButton.setEnabled(enabled);
        bank05CardReRegisterButton.setEnabled(enabled);
        bank05CardRemoveButton.setEnabled(enabled);

        bank06PasswordRegisterButton.setEnabled(enabled);
        bank06PasswordEditButton.setEnabled(enabled);
        bank06PasswordConfirmButton.setEnabled(enabled);
        bank06CardRegisterButton.setEnabled(enabled);
        bank06CardReRegisterButton.setEnabled(enabled);
        bank06CardRemoveButton.setEnabled(enabled);

        bank07PasswordRegisterButton.setEnabled(enabled);
        bank07PasswordEditButton.setEnabled(enabled);
        bank07PasswordConfirmButton.setEnabled(enabled);
        bank07CardRegisterButton.setEnabled(enabled);
        bank07CardReRegisterButton.setEnabled(enabled);
        bank07CardRemoveButton.setEnabled(enabled);

        bank08PasswordRegisterButton.setEnabled(enabled);
        bank08PasswordEditButton.setEnabled(enabled);
        bank08PasswordConfirmButton.setEnabled(enabled);
        bank08CardRegisterButton.setEnabled(enabled);
        bank08CardReRegisterButton.setEnabled(enabled);
        bank08CardRemoveButton.setEnabled(enabled);

        bank09PasswordRegisterButton.setEnabled(enabled);
        bank09PasswordEditButton.setEnabled(enabled);
        bank09PasswordConfirmButton.setEnabled(enabled);
        bank09CardRegisterButton.setEnabled(enabled);
        bank09CardReRegisterButton.setEnabled(enabled);
        bank09CardRemoveButton.setEnabled(enabled);

        bank10PasswordRegisterButton.setEnabled(enabled);
        bank10PasswordEditButton.setEnabled(enabled);
        bank10PasswordConfirmButton.setEnabled(enabled);
        bank10CardRegisterButton.setEnabled(enabled);
        bank10CardReRegisterButton.setEnabled(enabled);
        bank10CardRemoveButton.setEnabled(enabled);

        bank11PasswordRegisterButton.setEnabled(enabled);
        bank11PasswordEditButton.setEnabled(enabled);
        bank11PasswordConfirmButton.setEnabled(enabled);
        bank11CardRegisterButton.setEnabled(enabled);
        bank11CardReRegisterButton.setEnabled(enabled);
        bank11CardRemoveButton.setEnabled(enabled);

        bank12PasswordRegisterButton.setEnabled(enabled);
        bank12PasswordEditButton.setEnabled(enabled);
        bank12PasswordConfirmButton.setEnabled(enabled);
        bank12CardRegisterButton.setEnabled(enabled);
        bank12CardReRegisterButton.setEnabled(enabled);
        bank12CardRemoveButton.setEnabled(enabled);

        bank13PasswordRegisterButton.setEnabled(enabled);
        bank13PasswordEditButton.setEnabled(enabled);
        bank13PasswordConfirmButton.setEnabled(enabled);
        bank13CardRegisterButton.setEnabled(enabled);
        bank13CardReRegisterButton.setEnabled(enabled);
        bank13CardRemoveButton.setEnabled(enabled);

        bank14PasswordRegisterButton.setEnabled(enabled);
        bank14PasswordEditButton.setEnabled(enabled);
        bank14PasswordConfirmButton.setEnabled(enabled);
        bank14CardRegisterButton.setEnabled(enabled);
        bank14CardReRegisterButton.setEnabled(enabled);
        bank14CardRemoveButton.setEnabled(enabled);

        bank15PasswordRegisterButton.setEnabled(enabled);
        bank15PasswordEditButton.setEnabled(enabled);
        bank15PasswordConfirmButton.setEnabled(enabled);
        bank15CardRegisterButton.setEnabled(enabled);
        bank15CardReRegisterButton.setEnabled(enabled);
        bank15CardRemoveButton.setEnabled(enabled);

        bank16PasswordRegisterButton.setEnabled(enabled);
        bank16PasswordEditButton.setEnabled(enabled);
        bank16PasswordConfirmButton.setEnabled(enabled);
        bank16CardRegisterButton.setEnabled(enabled);
        bank16CardReRegisterButton.setEnabled(enabled);
        bank16CardRemoveButton.setEnabled(enabled);

        bank17PasswordRegisterButton.setEnabled(enabled);
        bank17PasswordEditButton.setEnabled(enabled);
        bank17PasswordConfirmButton.setEnabled(enabled);
        bank17CardRegisterButton.setEnabled(enabled);
        bank17CardReRegisterButton.setEnabled(enabled);
        bank17CardRemoveButton.setEnabled(enabled);

        bank18PasswordRegisterButton.setEnabled(enabled);
        bank18PasswordEditButton.setEnabled(enabled);
        bank18PasswordConfirmButton.setEnabled(enabled);
        bank18CardRegisterButton.setEnabled(enabled);
        bank18CardReRegisterButton.setEnabled(enabled);
        bank18CardRemoveButton.setEnabled(enabled);

        bank19PasswordRegisterButton.setEnabled(enabled);
        bank19PasswordEditButton.setEnabled(enabled);
        bank19PasswordConfirmButton.setEnabled(enabled);
        bank19CardRegisterButton.setEnabled(enabled);
        bank19CardReRegisterButton.setEnabled(enabled);
        bank19CardRemoveButton.setEnabled(enabled);

        bank20PasswordRegisterButton.setEnabled(enabled);
        bank20PasswordEditButton.setEnabled(enabled);
        bank20PasswordConfirmButton.setEnabled(enabled);
        bank20CardRegisterButton.setEnabled(enabled);
        bank20CardReRegisterButton.setEnabled(enabled);
        bank20CardRemoveButton.setEnabled(enabled);
    }

    /**
     * Hides all twenty rows, then shows the first bankLayoutCount. For example, 8 shows banks 1 to
     * 8. A count of 0 or less leaves every row hidden. For a count above 20, indexes 20 and higher
     * map through getBankLayoutId's default to bank 1's row.
     */
    private void showBankLayouts(int bankLayoutCount) {
        for (int i = 0; i < 20; ++i) {
            LinearLayout bankLayout = ((LinearLayout) findViewById(getBankLayoutId(i)));
            bankLayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < bankLayoutCount; ++i) {
            LinearLayout bankLayout = ((LinearLayout) findViewById(getBankLayoutId(i)));
            bankLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a 0-based index to a row layout id: 0 gives bank 1's layout and 19 gives bank 20's. Any
     * other index falls back to bank 1's layout, so findViewById always gets a real id.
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
            default:
                id = R.id.door_config_bank01_layout;
                break;
        }

        return id;
    }

    /**
     * Asks the server to have the bridge read the bank flags. The answer arrives later as a
     * BRIDGE_DOOR_BANK_STATUS push in onBridgePushData, which cancels the timeout; this callback
     * only handles the request itself failing.
     */
    private void requestBankStatusByBridge() {
        showProgress();
        // Armed before the call, so a push that never arrives still ends the wait after
        // bridgeWaitingTime.
        timeoutHandler.postDelayed(bankStatusTimeoutRunnable, bridgeWaitingTime);

        long doorId = currentDoorModel.getDoorId();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestBankStatusByBridge(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMsg) {
                // A failed request means no push will follow, so the timeout is removed to avoid a
                // second not-confirm dialog.
                timeoutHandler.removeCallbacks(bankStatusTimeoutRunnable);
                hideProgress();
                showNotConfirmDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cleanUpBeforeFinish();
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(Object object) {
                RequestBankStatusByBridge.Response response = (RequestBankStatusByBridge.Response) object;
                // A SUCCESS result only means the request was accepted. The timeout stays armed
                // until the status push arrives.
                if (response.getResultType() != ResultType.SUCCESS) {
                    timeoutHandler.removeCallbacks(bankStatusTimeoutRunnable);
                    hideProgress();
                    showNotConfirmDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cleanUpBeforeFinish();
                            finish();
                        }
                    });
                }
                DLog.d("requestBankStatusByBridge : " + ResultType.SUCCESS);
            }
        });
    }

    /**
     * Asks the bridge to remove bank bankNo's card. The outcome arrives as a
     * BRIDGE_DOOR_BANK_REMOVE_RFID push, or as removeCardTimeoutRunnable after bridgeWaitingTime.
     */
    private void requestRemoveCardNoByBridge(int bankNo) {
        showProgress();
        timeoutHandler.postDelayed(removeCardTimeoutRunnable, bridgeWaitingTime);

        // The RFID push handler reads this field to know which entry to clear.
        this.selectedBankNumber = bankNo;

        long doorId = currentDoorModel.getDoorId();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestRemoveCardNoByBridge(doorId, bankNo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMsg) {
                timeoutHandler.removeCallbacks(removeCardTimeoutRunnable);
                hideProgress();
                // The failure message takes its number from cardData, which showCardActionDialog
                // set to the same bank before this request.
                runOnUiThread(cardDeleteFailRunnable);
            }

            @Override
            public void onSuccess(Object object) {
                RequestRemoveCardNoByBridge.Response response = (RequestRemoveCardNoByBridge.Response) object;
                // On SUCCESS nothing is reported yet; the push or the timeout settles the result.
                if (response.getResultType() != ResultType.SUCCESS) {
                    timeoutHandler.removeCallbacks(removeCardTimeoutRunnable);
                    hideProgress();
                    runOnUiThread(cardDeleteFailRunnable);
                }
                DLog.d("requestRemoveCardNoByBridge : " + response.getResultType());
            }
        });
    }

    /**
     * Passcode version of requestRemoveCardNoByBridge. Its outcome arrives as a
     * BRIDGE_DOOR_BANK_REMOVE_PASSCODE push or as removePassCodeTimeoutRunnable.
     */
    private void requestRemovePasscodeByBridge(int bankNo) {
        showProgress();
        timeoutHandler.postDelayed(removePassCodeTimeoutRunnable, bridgeWaitingTime);

        // The passcode push handler reads this field to know which entry to clear.
        this.selectedBankNumber = bankNo;

        long doorId = currentDoorModel.getDoorId();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestRemovePasscodeByBridge(doorId, bankNo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMsg) {
                timeoutHandler.removeCallbacks(removePassCodeTimeoutRunnable);
                hideProgress();
                // The failure message takes its number from passCodeData, the same source
                // showBankActionDialog used for bankNo.
                runOnUiThread(passCodeDeleteFailRunnable);
            }

            @Override
            public void onSuccess(Object object) {
                RequestRemovePasscodeByBridge.Response response = (RequestRemovePasscodeByBridge.Response) object;
                if (response.getResultType() != ResultType.SUCCESS) {
                    timeoutHandler.removeCallbacks(removePassCodeTimeoutRunnable);
                    hideProgress();
                    runOnUiThread(passCodeDeleteFailRunnable);
                }
                DLog.d("requestRemovePasscodeByBridge : " + response.getResultType());
            }
        });
    }

    /**
     * Opens the passcode sub-activity. The action and BankNumber come back in the result intent
     * and are read under registerRequestCode in onActivityResult.
     */
    private void startPassCodeActivity(String action, int bankNumber) {
        Intent intent = new Intent(this, DoorLockConfigBanksMgtSubPassCodeActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", currentDoorModel);
        startActivityForResult(intent, registerRequestCode);
    }

    /**
     * Opens the card sub-activity. Its result is read under cardRequestCode, where "Register",
     * "ReRegister" and "Remove" update the card flag.
     */
    private void startCardActivity(String action, int bankNumber) {
        Intent intent = new Intent(this, DoorLockConfigBanksMgtSubCardActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", currentDoorModel);
        startActivityForResult(intent, cardRequestCode);
    }

    /**
     * Closes any alert dialog, then runs cleanUp; the error paths call this just before finish.
     */
    protected void cleanUpBeforeFinish() {
        closeAlertDialog();
        cleanUp();
    }

    /**
     * Posting to the main looper with no delay lets any thread call this. The dialog gets no
     * button listener.
     */
    protected void showPassCodeChangeFailMessage() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(message, DialogType.WARRING, null);
            }
        }, 0L);
    }

    /**
     * Shows a plain warning with no listener, so dismissing it leaves the screen open.
     */
    protected void showNfcNotSupportedDialog() {
        showMessageDialog(getString(R.string.door_config_banks_mgt_nfc_not_supported), DialogType.WARRING, null);
    }

    /**
     * Posting to the main looper lets Bluetooth and server callbacks call this from their own
     * threads. The listener runs when the user acknowledges the dialog, and every caller here
     * passes one that closes the activity.
     */
    protected void showNotConfirmDialog(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_banks_mgt_not_confirm);
                showAlertDialog(message, DialogType.WARRING, listener);
            }
        }, 0L);
    }

    /**
     * Every Bluetooth operation here shows this dialog when its connection fails, including the
     * bank read, the passcode read and the card deletion.
     */
    protected void showPassCodeChangeFailDialog(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(message, DialogType.WARRING, listener);
            }
        }, 0L);
    }

    /**
     * Shown when the lock answers NOT_SUPPORT to the bank read; the caller's listener closes the
     * screen.
     */
    protected void showNotSupportedDialog(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_banks_mgt_not_supported);
                showAlertDialog(message, DialogType.WARRING, listener);
            }
        }, 0L);
    }

    /**
     * Pads the bank number to two digits, so 7 becomes "07", and puts it with the bank label into
     * the localized success template.
     */
    protected void showPassCodeDeleteSuccess(int bankNumber) {
        String bank = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);

        String message = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_delete_success), bank, number);

        showMessageDialog(message, DialogType.INFORMATION, null);
    }

    /**
     * Same formatting as the success messages, shown as a warning. The card timeout, the bridge
     * failure paths and the Bluetooth paths all reach it through cardDeleteFailRunnable.
     */
    protected void showCardDeleteFail(int bankNumber) {
        String bank = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);

        String message = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete_fail), bank, number);

        showMessageDialog(message, DialogType.WARRING, null);
    }

    /**
     * Card success message, with the same two-digit bank number as the other messages.
     */
    protected void showCardDeleteSuccess(int bankNumber) {
        String bank = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);

        String message = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete_success), bank, number);

        showMessageDialog(message, DialogType.INFORMATION, null);
    }

    /**
     * Passcode failure message, reached through passCodeDeleteFailRunnable from the Bluetooth,
     * bridge and timeout paths.
     */
    protected void showPassCodeDeleteFail(int bankNumber) {
        String bank = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);

        String message = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_delete_fail), bank, number);

        showMessageDialog(message, DialogType.WARRING, null);
    }

    /**
     * Deletes bank bankNumber's passcode over Bluetooth. Callbacks drive the work: CONTROL_MODE
     * sends the delete, and the DOOR_BANK_PASSCODE_DEL result updates the row and disconnects. A
     * DISCONNECTED event without that result reports a failure.
     */
    private void deleteBankPassCode(final int bankNumber) {
        showProgress();
        final String bleMac = currentDoorModel.getBleMac();
        // The door key is stored as hex and converted to bytes once; every retry reuses the same
        // array.
        final byte[] eKey = Utils.hexToByteArray(currentDoorModel.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData doorStateData) {

            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState connectionState) {
                // Events for any other lock are ignored.
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                switch (connectionState) {
                    case CONTROL_MODE:
                        // The command is sent only once setting mode is active. CONNECTED and
                        // CONNECTING are intermediate states and need no action.
                        doorLockBle.bankPasscodeDel(bleMac, bankNumber);
                        break;

                    case CONNECTED:
                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        hideProgress();
                        // After a result the flag is true, so the planned disconnect shows nothing
                        // more. A drop before the result reports the deletion as failed.
                        if (!connectionResultReceived) {
                            runOnUiThread(passCodeDeleteFailRunnable);
                        }
                        break;

                    case CONNECTION_FAIL:
                        // For example, the first failure makes the count 1 and retries, and the
                        // second makes it 2 and retries. The third makes it 3 and shows the
                        // closing dialog, so three attempts are made in all.
                        ++connectRetryCount;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPassCodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                        }
                        break;

                    // Any other state is treated as a failed connection and gets the same closing
                    // dialog.
                    default:
                        hideProgress();
                        showPassCodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }

                                lastClickTime = SystemClock.elapsedRealtime();

                                cleanUpBeforeFinish();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                // Only the delete result is handled. Unlike onConnectionStateChange, this handler
                // does not compare the MAC.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_DEL) {
                    hideProgress();
                    // Set before the disconnect, so the DISCONNECTED event that follows does not
                    // report a failure.
                    connectionResultReceived = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            // Uses index bankNumber - 1, so bank 5 uses entry 4. Only the passcode
                            // flag is cleared; the card flag is kept.
                            DoorBankInfoData info = bankInfoList.get(bankNumber - 1);
                            info.setPassCodeUse(false);

                            setBankVisibility(bankNumber, info.isPassCodeUse(), info.isCardUse());

                            // The message takes its number from passCodeData, which holds this
                            // same bank when reached from the passcode dialog.
                            runOnUiThread(passCodeDeleteSuccessRunnable);
                            break;

                        default:
                            runOnUiThread(passCodeDeleteFailRunnable);
                            break;
                    }
                }
            }
        });

        // Reset after the callback is built and before the first connect, so an earlier
        // operation's counts cannot cut this one's retries short.
        connectRetryCount = 0;
        connectionResultReceived = false;

        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Confirms deletion of the passcode just displayed, using the bank in passCodeData. Both
     * buttons are debounced through lastClickTime. The positive button reads bridgeMode at the
     * moment of the click to choose the bridge or the Bluetooth path.
     */
    private void showBankActionDialog() {
        showPassCodeDeleteConfirm(passCodeData.getBankNumber(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                closeConfirmDialog();

                if (bridgeMode) {
                    requestRemovePasscodeByBridge(passCodeData.getBankNumber());
                } else {
                    deleteBankPassCode(passCodeData.getBankNumber());
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                closeConfirmDialog();
            }
        });
    }

    /**
     * Pads the bank to two digits, as in the other messages, and shows a confirm dialog whose two
     * listeners come from the caller.
     */
    protected void showPassCodeDeleteConfirm(int bankNumber, View.OnClickListener positiveBtnListener, View.OnClickListener negativeBtnListener) {
        String bank = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);

        String message = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_delete_confirm), bank, number);

        showConfirmDialog(message, DialogType.WARRING, positiveBtnListener, negativeBtnListener);
    }

    /**
     * Stores the bank in cardData before the dialog opens, so the success and failure runnables of
     * either path report the right bank.
     */
    private void showCardActionDialog(int bankNumber) {
        if (cardData == null) {
            cardData = new DoorBankCardData();
        }
        cardData.setBankNumber(bankNumber);

        showCardDeleteConfirm(bankNumber, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                closeConfirmDialog();

                // bridgeMode is read at click time, so the path follows the user's choice in
                // onCreate.
                if (bridgeMode) {
                    requestRemoveCardNoByBridge(bankNumber);
                } else {
                    deleteBankCard(bankNumber);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                closeConfirmDialog();
            }
        });
    }

    /**
     * Card version of showPassCodeDeleteConfirm, built from the card delete template.
     */
    protected void showCardDeleteConfirm(int bankNumber, View.OnClickListener positiveBtnListener, View.OnClickListener negativeBtnListener) {
        String bank = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);

        String message = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete), bank, number);

        showConfirmDialog(message, DialogType.WARRING, positiveBtnListener, negativeBtnListener);
    }

    /**
     * Card version of deleteBankPassCode. It sends bankCardDel at CONTROL_MODE and waits for
     * DOOR_BANK_CARD_DEL, with the same three-attempt retry and the same silent planned
     * disconnect.
     */
    private void deleteBankCard(final int bankNumber) {
        showProgress();
        final String bleMac = currentDoorModel.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoorModel.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData doorStateData) {

            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState connectionState) {
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                switch (connectionState) {
                    case CONTROL_MODE:
                        doorLockBle.bankCardDel(bleMac, bankNumber);
                        break;

                    case CONNECTED:
                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        hideProgress();
                        if (!connectionResultReceived) {
                            runOnUiThread(cardDeleteFailRunnable);
                        }
                        break;

                    case CONNECTION_FAIL:
                        ++connectRetryCount;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            // Card connection failures reuse the passcode change failure text.
                            showPassCodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                        }
                        break;

                    default:
                        hideProgress();
                        showPassCodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }

                                lastClickTime = SystemClock.elapsedRealtime();

                                cleanUpBeforeFinish();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_DEL) {
                    hideProgress();
                    connectionResultReceived = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            // The row to clear comes from the card data in the result, not from
                            // the bankNumber argument, so the lock's answer decides which entry is
                            // updated. For example, a result for bank 4 clears entry 3.
                            DoorBankCardData deletedCard = (DoorBankCardData) commandResult.getData();
                            DoorBankInfoData info = bankInfoList.get(deletedCard.getBankNumber() - 1);
                            info.setCardUse(false);

                            setBankVisibility(deletedCard.getBankNumber(), info.isPassCodeUse(), info.isCardUse());

                            // showCardActionDialog already set cardData to the bank that was
                            // confirmed.
                            runOnUiThread(cardDeleteSuccessRunnable);
                            break;

                        default:
                            runOnUiThread(cardDeleteFailRunnable);
                            break;
                    }
                }
            }
        });

        connectRetryCount = 0;
        connectionResultReceived = false;

        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Turns the bridge's bank bitmap into flags, reading the binary string two characters per bank
     * in order. For example, "1001" gives bank 1 passcode only and bank 2 card only, and any
     * character other than '1' counts as not in use. The string must have even length: with an odd
     * length, the last card substring reaches past the end and throws
     * StringIndexOutOfBoundsException.
     */
    private List<DoorBankInfoData> parseBankInfo(byte[] data) {
        String binaryString = Utils.byteArrayToBinaryString(data);

        // This local list shadows the field of the same name; the caller assigns the result to the
        // field.
        List<DoorBankInfoData> bankInfoList = new ArrayList<>();

        // each bank takes two bits: passcode in use, then card in use
        int passCodeBitCount = 1;
        int cardBitCount = 1;
        int i = 0;

        // Each pass consumes two characters, so n characters yield n / 2 banks.
        while (i < binaryString.length()) {
            String passCode = binaryString.substring(i, i + passCodeBitCount);
            i += passCodeBitCount;

            String card = binaryString.substring(i, i + cardBitCount);
            i += cardBitCount;

            DoorBankInfoData bankInfo = new DoorBankInfoData();
            bankInfo.setPassCodeUse(passCode.equals("1"));
            bankInfo.setCardUse(card.equals("1"));

            bankInfoList.add(bankInfo);
        }

        return bankInfoList;
    }

    /**
     * Reads every bank's flags over Bluetooth and stores the list the SDK returns as bankInfoList.
     * The failure paths end in a dialog that closes the activity, and some of them first disable
     * all bank buttons.
     */
    private void loadBanksInformation() {
        showProgress();
        final String bleMac = currentDoorModel.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoorModel.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData doorStateData) {

            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState connectionState) {
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                switch (connectionState) {
                    case CONTROL_MODE:
                        // The read is sent only once setting mode is active.
                        doorLockBle.banksInformationGet(bleMac);
                        break;

                    case CONNECTED:
                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        hideProgress();
                        // The buttons are disabled before the closing dialog, so no row can be
                        // acted on while its flags were never read.
                        if (!connectionResultReceived) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setBankButtonsEnabled(false);
                                }
                            });
                            showNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                        }
                        break;

                    case CONNECTION_FAIL:
                        ++connectRetryCount;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPassCodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                        }
                        break;

                    default:
                        hideProgress();
                        showPassCodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }

                                lastClickTime = SystemClock.elapsedRealtime();

                                cleanUpBeforeFinish();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                // Unlike the other Bluetooth operations here, this result handler also checks the
                // MAC.
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANKS_INFO_GET) {
                    hideProgress();
                    connectionResultReceived = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            // The SDK data is cast unchecked to a list of DoorBankInfoData. Its
                            // order defines the bank numbers, with entry 0 as bank 1.
                            bankInfoList = (List<DoorBankInfoData>) commandResult.getData();

                            runOnUiThread(updateBankListRunnable);
                            break;

                        // NOT_SUPPORT closes the screen through its own message and leaves the
                        // buttons enabled.
                        case NOT_SUPPORT:
                            showNotSupportedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                            break;

                        // Any other result disables the buttons and closes the screen, the same as
                        // a connection that drops before the result.
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setBankButtonsEnabled(false);
                                }
                            });
                            showNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                            break;
                    }
                }
            }
        });

        connectRetryCount = 0;
        connectionResultReceived = false;

        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Reads one bank's passcode over Bluetooth. On success the data goes into passCodeData and the
     * display dialog opens.
     */
    private void fetchBankPassCode(final int bankNumber) {
        showProgress();
        final String bleMac = currentDoorModel.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoorModel.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData doorStateData) {

            }

            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState connectionState) {
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                switch (connectionState) {
                    case CONTROL_MODE:
                        // The read for this bank is sent only once setting mode is active.
                        doorLockBle.bankPasscodeGet(bleMac, bankNumber);
                        break;

                    case CONNECTED:
                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        hideProgress();
                        if (!connectionResultReceived) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setBankButtonsEnabled(false);
                                }
                            });
                            showNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                        }
                        break;

                    case CONNECTION_FAIL:
                        ++connectRetryCount;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPassCodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    cleanUpBeforeFinish();
                                    finish();
                                }
                            });
                        }
                        break;

                    default:
                        hideProgress();
                        showPassCodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }

                                lastClickTime = SystemClock.elapsedRealtime();

                                cleanUpBeforeFinish();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_GET) {
                    hideProgress();
                    connectionResultReceived = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            // Stored in the field so that showPassCodeDialog and the delete
                            // confirmation both see it.
                            passCodeData = (DoorBankPassCodeData) commandResult.getData();
                            runOnUiThread(showPassCodeDialogRunnable);
                            break;

                        // A non-success result shows nothing. Progress is already hidden, and
                        // because connectionResultReceived is true, the disconnect that follows
                        // stays silent as well.
                        default:
                            break;
                    }
                }
            }
        });

        connectRetryCount = 0;
        connectionResultReceived = false;

        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Displays the passcode from passCodeData, so that field must be set first, as
     * fetchBankPassCode does. The dialog's delete button leads on to showBankActionDialog.
     */
    private void showPassCodeDialog() {
        String passCode = passCodeData.getPassCode();

        passCodeDialog = new DoorBankPassCodeDialog(this, passCode, new View.OnClickListener() {
            // Delete Button
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                // Dismissed before the confirmation opens, so only one dialog is on screen.
                passCodeDialog.dismiss();
                showBankActionDialog();
            }
        });
        passCodeDialog.show();
    }

    /**
     * BIND_AUTO_CREATE starts KService if it is not running. The connection callbacks arrive later
     * on the main thread.
     */
    private void bindKService() {
        Intent intentService = new Intent(this, KService.class);
        bindService(intentService, kServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Holds a reference only while bound; it is null before the first connection and after
     * onServiceDisconnected.
     */
    KService kService = null;

    ServiceConnection kServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to KService.KServiceBinder, so this connection only works with
            // KService.
            KService.KServiceBinder binder = (KService.KServiceBinder) service;
            kService = binder.getService();

            // Registering serviceCallback is how bridge pushes reach this screen.
            kService.setServiceCallback(serviceCallback);

            // doorActionLogSendAll runs on every connection, and a connection happens after every
            // resume.
            kService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // onServiceDisconnected signals an unexpected loss of the service, not an unbind, so
            // the callback is cleared here only in that case.
            kService.setServiceCallback(null);

            kService = null;
        }
    };

    /**
     * Receives service pushes. Only the bridge results of the three requests made on this screen
     * are acted on.
     */
    IKService serviceCallback = new IKService() {
        @Override
        public void onPushData(PushType pushType, long doorId) {
            // Plain pushes are ignored here, since the switch has only a default branch.
            switch (pushType) {
                default:
                    break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel pushDataModel) {
            // Pushes are handled only in bridge mode, so a Bluetooth session ignores them.
            if (!bridgeMode) {
                return;
            }

            DLog.d(pushDataModel.toString());
            boolean isSuccess;
            byte[] bankArr;

            switch (pushDataModel.getPushType()) {
                case BRIDGE_DOOR_BANK_STATUS:
                    timeoutHandler.removeCallbacks(bankStatusTimeoutRunnable);
                    hideProgress();

                    // Success needs both the bridge result type SUCCESS and isSucceed(). For
                    // example, SUCCESS with isSucceed() false counts as a failure.
                    isSuccess = (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS);
                    isSuccess = isSuccess ? pushDataModel.isSucceed() : isSuccess;
                    if (isSuccess) {
                        // The bank bitmap arrives as Base64 text. The decoded bytes go to
                        // parseBankInfo, which reads two bits per bank.
                        bankArr = Base64.decode(pushDataModel.getBankBase64(), Base64.DEFAULT);

                        DLog.d("BRIDGE_DOOR_BANK_STATUS Base64Arr : " + Utils.byteArrayToBinaryString(bankArr));

                        // Replaces any earlier list. The redraw handles at most twenty rows.
                        bankInfoList = parseBankInfo(bankArr);
                        runOnUiThread(updateBankListRunnable);
                    } else {
                        showNotConfirmDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cleanUpBeforeFinish();
                                finish();
                            }
                        });
                    }
                    break;

                case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                    // Removing the timeout first stops it from reporting a second, conflicting
                    // failure.
                    timeoutHandler.removeCallbacks(removePassCodeTimeoutRunnable);
                    hideProgress();

                    isSuccess = (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS);
                    isSuccess = isSuccess ? pushDataModel.isSucceed() : isSuccess;
                    if (isSuccess) {
                        // selectedBankNumber was stored by requestRemovePasscodeByBridge, so bank
                        // 3 clears entry 2. This needs bankInfoList to have been filled earlier.
                        DoorBankInfoData info = bankInfoList.get(selectedBankNumber - 1);
                        info.setPassCodeUse(false);

                        setBankVisibility(selectedBankNumber, info.isPassCodeUse(), info.isCardUse());

                        // The message number comes from passCodeData, the same bank that was sent
                        // with the request.
                        runOnUiThread(passCodeDeleteSuccessRunnable);
                    } else {
                        runOnUiThread(passCodeDeleteFailRunnable);
                    }
                    break;

                case BRIDGE_DOOR_BANK_REMOVE_RFID:
                    // Card version of the passcode removal case; the timeout is removed before the
                    // result is shown.
                    timeoutHandler.removeCallbacks(removeCardTimeoutRunnable);
                    hideProgress();

                    isSuccess = (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS);
                    isSuccess = isSuccess ? pushDataModel.isSucceed() : isSuccess;
                    if (isSuccess) {
                        // Clears only the card flag of the bank stored by
                        // requestRemoveCardNoByBridge, so bank 6 clears entry 5.
                        DoorBankInfoData info = bankInfoList.get(selectedBankNumber - 1);
                        info.setCardUse(false);

                        setBankVisibility(selectedBankNumber, info.isPassCodeUse(), info.isCardUse());

                        // The message number comes from cardData, set by showCardActionDialog
                        // before the request.
                        runOnUiThread(cardDeleteSuccessRunnable);
                    } else {
                        runOnUiThread(cardDeleteFailRunnable);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
