/*
 * Registers an NFC card ID to one numbered bank slot of a door lock, by one of two paths chosen by
 * the "BridgeMode" intent extra. Reader mode runs between onResume and onPause, and the first NfcA
 * tag seen starts a session guarded by the processing flag. In direct mode the tag's hex ID is
 * written over BLE with DoorLockBle: connect in setting mode, send the bank card command on
 * CONTROL_MODE, then read the result in onCommandResult. In bridge mode an encoded ID goes to the
 * server, and the final result arrives as a push through the bound KService listener, with a
 * timeout as fallback. Each outcome shows a dialog; success returns RESULT_OK with the bank number
 * to the caller.
 */
package com.quavolio.evsato.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.ServiceListener;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankCardData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestSetCardNoByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class DoorLockConfigBanksMgtSubCardActivity extends PermissionCheckActivity {
    /**
     * Passed unchanged as the flags argument of NfcAdapter.enableReaderMode.
     */
    private static int readerFlags = 133;
    protected ImageButton rightButton;
    protected ImageView backgroundImage;
    protected ImageView motionImage;
    protected TextView titleText;

    private PermissionRelatedDataModel doorData;
    private String action;
    /**
     * True from the moment a tag starts a session until a failure dialog is dismissed; it makes
     * further taps be ignored while one is in flight.
     */
    private boolean processing;
    private DoorLockBle doorLockBle;
    /**
     * Counts BLE CONNECTION_FAIL events in the current session; reset to 0 by startCardSet and
     * startNfcIdSet before the first connect.
     */
    private int connectFailCount;
    /**
     * Set in onCommandResult before disconnecting, so the DISCONNECTED event that follows is not
     * also reported as a failure.
     */
    private boolean commandDone;
    /**
     * Default of 30 s, replaced in onCreate by the per-door connect timeout from DoorCache; only
     * used to arm the bridge-mode timeout.
     */
    private int timeoutMillis = 30000;
    /**
     * Shared by the back button and finishClickListener, so a click on either within 1000 ms of
     * the last accepted one is dropped.
     */
    private long lastClickTime = 0;
    /**
     * Bank slot from the "BankNumber" extra, or -1 when absent; used for the title, the commands,
     * the dialogs and the returned result.
     */
    private int bankNumber;
    private boolean bridgeMode = false;
    /**
     * Compared against each entry of Tag.getTechList() to pick a handler.
     */
    private final String techNfcA = "android.nfc.tech.NfcA";
    private final String techNfcF = "android.nfc.tech.NfcF";

    private NfcAdapter.ReaderCallback readerCallback = new NfcAdapter.ReaderCallback() {
        @Override
        public void onTagDiscovered(final Tag tag) {
            AppLogger.logDebug("TAG : " + EvsaToUtils.bytesToHex(tag.getId()));

            if (tag.getId() == null) {
                return;
            }

            // Every tech entry is checked, so a tag that lists both NfcA and NfcF reaches both
            // handlers.
            for (String t : tag.getTechList()) {
                if (t.equals(techNfcA)) {
                    handleNfcATag(tag);
                } else if (t.equals(techNfcF)) {
                    handleNfcFTag(tag);
                }
            }
        }
    };

    /**
     * Only the tag ID is used; no connection to the tag is opened.
     */
    private void handleNfcATag(final Tag tag) {
        if (tag == null) {
            return;
        }

        byte[] ids = tag.getId();

        if (ids == null) {
            return;
        }

        String cardNo = EvsaToUtils.bytesToHex(ids);

        // Posted to the main looper so the read and write of processing and the session start
        // happen on the UI thread, not the reader callback thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!processing) {
                    if (bridgeMode) {
                        // 카드 ID 앞 4바이트 + XOR 체크 바이트
                        byte[] cardEnc = new byte[5];
                        cardEnc[0] = ids[0];
                        cardEnc[1] = ids[1];
                        cardEnc[2] = ids[2];
                        cardEnc[3] = ids[3];
                        cardEnc[4] = (byte) (ids[0] ^ ids[1] ^ ids[2] ^ ids[3]);

                        // Base64.DEFAULT does not set NO_WRAP, so the 8 Base64 characters for
                        // these 5 bytes are followed by a newline.
                        String encoded = Base64.encodeToString(cardEnc, Base64.DEFAULT);

                        sendCardNoToServer(bankNumber, encoded);
                    } else {
                        startCardSet(cardNo);
                    }
                    // Set after starting, so the flag stays true until a failure dialog resets it
                    // or the activity finishes on success.
                    processing = true;
                }
            }
        });
    }

    /**
     * NfcF tags never start a session and leave processing unchanged; the user only gets an
     * information message.
     */
    private void handleNfcFTag(Tag tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = getResources().getString(R.string.door_config_banks_mgt_item_card_msg_03);
                showMessageDialog(msg, MessageType.INFORMATION, null);
            }
        });
    }

    private void enableReaderMode() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // On a device with no NFC adapter this is a no-op and no tag is ever delivered.
        if (nfcAdapter != null) {
            nfcAdapter.enableReaderMode(this, readerCallback, readerFlags, null);
        }
    }

    private void disableReaderMode() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
        }
    }

    /**
     * The server call only accepts the request: on a SUCCESS reply the loading view and timeout
     * stay active until onResponse receives BRIDGE_DOOR_BANK_SET_RFID. If no push arrives within
     * timeoutMillis, timeoutRunnable reports the failure instead.
     */
    private void sendCardNoToServer(int bankNumber, String cardNo) {
        showLoading();

        // Armed before the request, so a request that never calls back still ends in a failure
        // dialog.
        handler.postDelayed(timeoutRunnable, timeoutMillis);

        this.bankNumber = bankNumber;

        long doorId = doorData.getDoorId();

        ApiServer20 api = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        api.requestSetCardNoByBridge(doorId, bankNumber, cardNo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String code) {
                // Cancelling the timeout here keeps a second failure dialog from appearing later.
                handler.removeCallbacks(timeoutRunnable);
                dismissLoading();
                String bankNoText = String.format(Locale.getDefault(), "%02d", DoorLockConfigBanksMgtSubCardActivity.this.bankNumber);
                showChangeFail(bankNoText);
            }

            @Override
            public void onSuccess(Object response) {
                RequestSetCardNoByBridge.Response resp = (RequestSetCardNoByBridge.Response)response;
                ResultType resultType = resp.getResultType();
                // Only a rejected request ends the session here; an accepted one waits for the
                // push result.
                if (resultType != ResultType.SUCCESS) {
                    handler.removeCallbacks(timeoutRunnable);
                    dismissLoading();
                    String bankNoText = String.format(Locale.getDefault(), "%02d", DoorLockConfigBanksMgtSubCardActivity.this.bankNumber);
                    showChangeFail(bankNoText);
                }

            }
        });
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            String bankNoText = String.format(Locale.getDefault(), "%02d", bankNumber);
            showChangeFail(bankNoText);
            dismissLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt_card);

        // "CurrentDoor" is required; every later step reads the BLE MAC, encryption key, door ID
        // and background from it.
        doorData = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        doorId = doorData.getDoorId();
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);

        timeoutMillis = DoorCache.getConnectTimeout(doorData.getDoorId());
        action = getIntent().getAction();
        bankNumber = getIntent().getIntExtra("BankNumber", -1);

        initViews();

        EvsaToUtils.setImageFromFile(this, doorData.getDoorBgUrl(), backgroundImage);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reader mode and the service binding are both tied to the resumed state, and onPause
        // undoes each of them.
        enableReaderMode();
        bindKService();
    }

    @Override
    protected void onPause() {
        super.onPause();

        disableReaderMode();
        // Balances the bindService call in onResume, so each resume binds once and each pause
        // unbinds once.
        unbindService(serviceConnection);
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.top_menu_title);
        backgroundImage = (ImageView)findViewById(R.id.top_menu_background_img);
        rightButton = (ImageButton)findViewById(R.id.top_menu_right_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second press within one second of the last accepted click.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });
        motionImage = (ImageView)findViewById(R.id.door_config_banks_card_motion_img);

        updateTitle(bankNumber);

        // 모션 이미지 시작
        AnimationDrawable frameAnimation = (AnimationDrawable)motionImage.getBackground();
        frameAnimation.start();
    }

    /**
     * Fills the title format with the bank label and a two-digit bank number, e.g. index 5 becomes
     * "05".
     */
    protected void updateTitle(int bankIndex) {
        String titlePrefix = getString(R.string.door_config_banks_mgt_item);

        String bankNoText = String.format(Locale.getDefault(), "%02d", bankIndex);

        String title = String.format(
                Locale.getDefault(),
                getString(R.string.door_config_banks_mgt_item_card),
                titlePrefix,
                bankNoText
        );

        titleText.setText(title);
    }

    private void bindKService() {
        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    KService service = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = ((KService.LocalBinder) iBinder ).getService();
            service.setListener(serviceCallback);
            service.syncDoorKeys();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service.setListener(null);
            service = null;
        }
    };

    ServiceListener serviceCallback = new ServiceListener() {
        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType requestType, long l) {
            switch (requestType) {

            }
        }

        @Override
        public void onResponse(PushMessage message) {
            // Push messages only matter in bridge mode; in direct mode results come from the BLE
            // callback.
            if (!bridgeMode) {
                return;
            }
            switch (message.getMessageType()) {
                case BRIDGE_DOOR_BANK_SET_RFID: {
                    // Stops the timeout first, so a late timeout cannot show a failure after this
                    // result.
                    handler.removeCallbacks(timeoutRunnable);
                    dismissLoading();

                    boolean success = false;
                    // Success needs both the bridge result SUCCESS and message.isSucceed(); either
                    // one failing gives the change-failure dialog.
                    if (message.getBridgeResult() == ResultCode.SUCCESS) {
                        success = true;
                    }

                    if (success) {
                        success = message.isSucceed();
                    }

                    String bankNoText = String.format(Locale.getDefault(), "%02d", bankNumber);
                    if (success) {
                        showSuccess(bankNoText, finishClickListener);
                    } else {
                        showChangeFail(bankNoText);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Builds a fresh DoorLockBle per session; callbacks for any other MAC address are ignored.
     * This path arms no timeout, so it ends only through a BLE state or command result.
     */
    private void startCardSet(final String cardNo) {
        showLoading();

        final String bleMac = doorData.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(doorData.getEKey());
        final byte[] value = Utils.hexToByteArray(cardNo);

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String address, EConnectionState connectionState) {
                if (!bleMac.equals(address)) {
                    return;
                }

                switch (connectionState) {
                    case CONNECTED:
                        break;
                    case CONTROL_MODE:
                        // The card write is sent only once the lock reports CONTROL_MODE, not on
                        // plain CONNECTED.
                        doorLockBle.bankCardSet(bleMac, bankNumber, value);
                        break;
                    case CONNECTION_FAIL:
                        connectFailCount++;

                        // Retries from the start: the first and second failures reconnect, and the
                        // third (count 3) gives up, so at most three connection attempts are made.
                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            dismissLoading();
                            showCardSetFailed();
                        }
                        break;
                    case DISCONNECTED:
                        dismissLoading();

                        // A disconnect before any command result is treated as a failed change for
                        // the requested bank.
                        if (!commandDone) {
                            String bankNoText = String.format(Locale.getDefault(), "%02d", bankNumber);
                            showChangeFail(bankNoText);
                        }
                        break;
                    case CONNECTING:
                        break;
                    default:
                        dismissLoading();
                        showCardSetFailed();
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String bleMac, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String address, CommandResult result) {
                EDoorCommand command = result.getDoorCommand();
                if (command != EDoorCommand.DOOR_BANK_CARD_SET) {
                    return;
                }

                // Results for any other door command are dropped above, so only the bank card
                // write ends the session.
                dismissLoading();

                // Must be set before disconnect, or the resulting DISCONNECTED state would show a
                // failure on top of this result.
                commandDone = true;
                doorLockBle.disconnect(bleMac);

                ECommandResult commandResult = (ECommandResult) result.getResult();

                DoorBankCardData data = (DoorBankCardData) result.getData();
                // The dialogs use the bank numbers reported by the lock, not the requested
                // bankNumber field.
                String bankNoText = String.format(Locale.getDefault(), "%02d", data.getBankNumber());
                String bankNoText2 = String.format(Locale.getDefault(), "%02d", data.getBankNumberOverlap());

                switch (commandResult) {
                    case SUCCESS:
                        showSuccess(bankNoText, finishClickListener);
                        break;
                    case OVERLAP:
                        // OVERLAP shows the bank that already holds this card, taken from
                        // getBankNumberOverlap.
                        showOverlapFail(bankNoText2);
                        break;
                    default:
                        showChangeFail(bankNoText);
                        break;
                }
            }
        });

        connectFailCount = 0;
        commandDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Same connect, retry and disconnect sequence as startCardSet, but writes with bankNfcIdSet;
     * its result handler also accepts only DOOR_BANK_CARD_SET results.
     */
    private void startNfcIdSet(final String cardNo) {
        showLoading();

        final String bleMac = doorData.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(doorData.getEKey());
        final byte[] value = Utils.hexToByteArray(cardNo);

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String address, EConnectionState connectionState) {
                if (!bleMac.equals(address)) {
                    return;
                }

                switch (connectionState) {
                    case CONNECTED:
                        break;
                    case CONTROL_MODE:
                        doorLockBle.bankNfcIdSet(bleMac, bankNumber, value);
                        break;
                    case CONNECTION_FAIL:
                        connectFailCount++;

                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            dismissLoading();
                            showCardSetFailed();
                        }
                        break;
                    case DISCONNECTED:
                        dismissLoading();

                        if (!commandDone) {
                            String bankNoText = String.format(Locale.getDefault(), "%02d", bankNumber);
                            showChangeFail(bankNoText);
                        }
                        break;
                    case CONNECTING:
                        break;
                    default:
                        dismissLoading();
                        showCardSetFailed();
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String bleMac, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String address, CommandResult result) {
                EDoorCommand command = result.getDoorCommand();
                if (command != EDoorCommand.DOOR_BANK_CARD_SET) {
                    return;
                }

                dismissLoading();

                commandDone = true;
                doorLockBle.disconnect(bleMac);

                ECommandResult commandResult = (ECommandResult) result.getResult();

                DoorBankCardData data = (DoorBankCardData) result.getData();
                String bankNoText = String.format(Locale.getDefault(), "%02d", data.getBankNumber());
                String bankNoText2 = String.format(Locale.getDefault(), "%02d", data.getBankNumberOverlap());

                switch (commandResult) {
                    case SUCCESS:
                        showSuccess(bankNoText, finishClickListener);
                        break;
                    case OVERLAP:
                        showOverlapFail(bankNoText2);
                        break;
                    default:
                        showChangeFail(bankNoText);
                        break;
                }
            }
        });

        // Session state is reset before connecting because these fields are shared with any
        // earlier session.
        connectFailCount = 0;
        commandDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Wrapped in runOnUiThread because it is called from BLE callbacks. Dismissing resets
     * processing and calls clearSession, so the screen stays open and a new tag can start another
     * attempt.
     */
    protected void showCardSetFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg =  getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(msg, MessageType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processing = false;
                        clearSession();
                    }
                });
            }
        });
    }

    /**
     * Called from BLE, API, push and timeout callbacks, hence runOnUiThread. Dismissing resets
     * processing and calls clearSessionAndExit rather than clearSession.
     */
    protected void showChangeFail(final String bankNo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = String.format(getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_02),
                        getString(R.string.door_config_banks_mgt_item), bankNo);

                showMessageDialog(msg, MessageType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processing = false;
                        clearSessionAndExit();
                    }
                });
            }
        });
    }

    /**
     * Same dismiss handling as showChangeFail, but the message names the bank that already holds
     * the card.
     */
    protected void showOverlapFail(final String bankNo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = String.format(getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_01),
                        getString(R.string.door_config_banks_mgt_item), bankNo);

                showMessageDialog(msg, MessageType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processing = false;
                        clearSessionAndExit();
                    }
                });
            }
        });
    }

    /**
     * Attached to the success dialog. It returns RESULT_OK with the original intent action and the
     * bankNumber field, so the caller can tell which slot changed.
     */
    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // Session cleanup runs before the result is set and the activity finishes.
            clearSessionAndExit();
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("BankNumber", bankNumber);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 성공 메시지를 출력합니다.
     */
    protected void showSuccess(final String bankNo, final View.OnClickListener clickListener) {
        // The clickListener is passed straight to the dialog; the callers in this class pass
        // finishClickListener, so accepting the message closes the screen with RESULT_OK.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String bankNoTitle = getString(R.string.door_config_banks_mgt_item);
                String msg = String.format(Locale.getDefault(),
                        getString(R.string.door_config_banks_mgt_item_card_change_success_msg_01), bankNoTitle, bankNo
                );

                showMessageDialog(msg, MessageType.INFORMATION, clickListener);
            }
        });
    }
}
