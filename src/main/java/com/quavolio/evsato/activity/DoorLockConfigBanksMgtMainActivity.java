/*
 * Lets a user view and change the passcode and card held in each of twenty banks of one door lock,
 * keeping one row of views per bank in step with bankInfoList, which is indexed by bank number
 * minus one. Commands go one of two ways. Over BLE, the app connects in setting mode and sends one
 * command once CONTROL_MODE is reached. Through a server bridge, the request id is matched against
 * pushes from the bound KService, or the result is polled after timeoutMillis. Button tags carry
 * the bank number into shared listeners, and sub-activities report changes back through
 * onActivityResult.
 */
package com.quavolio.evsato.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.dialog.NfcUserListDialog;
import com.quavolio.evsato.dialog.PassCodeConfirmDialog;
import com.quavolio.evsato.door.UserItem;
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
import com.quavolio.evsato.service.image.ProfileImageManager;
import com.quavolio.evsato.service.command.MessageType;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.util.PermissionFilter;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.MobileService.RequestBankStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestGetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestRemoveCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemovePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetCardNoByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Each bank's state lives in its own group of view fields rather than in arrays. A change to one
 * bank's row must therefore be repeated in the matching bind method, the listener wiring,
 * setBankButtonsEnabled and the bank's visibility method.
 */
public class DoorLockConfigBanksMgtMainActivity extends PermissionCheckActivity {
    /**
     * Back control, bound to top_menu_left_button in bindAllViews. It closes the screen after the
     * one-second click debounce.
     */
    protected ImageButton rightButton;
    /**
     * Header image, filled from the door's background URL in onCreate.
     */
    protected ImageView backgroundImage;

    /**
     * Bank targeted by the latest single-bank bridge request, set before the request is sent. The
     * remove and set-card branches of handleBridgeCommandResult and handleBridgeCommandFailure
     * read it to pick the bankInfoList entry and the two-digit text, so one bridge request at a
     * time is assumed.
     */
    private int selectedBankNumber;

    /**
     * Bank 1 passcode row. Exactly one of RegisterText and EmptyText shows, and either Register or
     * Edit plus Confirm, depending on whether the bank holds a passcode. The same five-field shape
     * repeats for banks 2 to 20.
     */
    protected TextView bank01PasswordRegisterText;
    protected TextView bank01PasswordEmptyText;
    protected Button bank01PasswordRegisterButton;
    protected Button bank01PasswordEditButton;
    protected Button bank01PasswordConfirmButton;

    /**
     * Bank 1 card row: RegisterText or EmptyText, and Register or ReRegister plus Remove,
     * following the card flag. No method here changes the NFC button's visibility.
     */
    protected TextView bank01CardRegisterText;
    protected TextView bank01CardEmptyText;
    protected Button bank01NfcRegisterButton;
    protected Button bank01CardRegisterButton;
    protected Button bank01CardReRegisterButton;
    protected Button bank01CardRemoveButton;

    protected TextView bank02PasswordRegisterText;
    protected TextView bank02PasswordEmptyText;
    protected Button bank02PasswordRegisterButton;
    protected Button bank02PasswordEditButton;
    protected Button bank02PasswordConfirmButton;
    /**
     * Bank 2's NFC button is declared among its passcode fields. This has no effect: it is tagged
     * and wired like every other bank's NFC button.
     */
    protected Button bank02NfcRegisterButton;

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
    protected Button bank03NfcRegisterButton;
    protected Button bank03CardRegisterButton;
    protected Button bank03CardReRegisterButton;
    protected Button bank03CardRemoveButton;

    protected TextView bank04PasswordRegisterText;
    protected TextView bank04PasswordEmptyText;
    protected Button bank04PasswordRegisterButton;
    protected Button bank04PasswordEditButton;
    protected Button bank04PasswordConfirmButton;

    protected TextView bank04CardRegisterText;
    protected TextView bank04CardEmptyText;
    protected Button bank04NfcRegisterButton;
    protected Button bank04CardRegisterButton;
    protected Button bank04CardReRegisterButton;
    protected Button bank04CardRemoveButton;

    protected TextView bank05PasswordRegisterText;
    protected TextView bank05PasswordEmptyText;
    protected Button bank05PasswordRegisterButton;
    protected Button bank05PasswordEditButton;
    protected Button bank05PasswordConfirmButton;

    protected TextView bank05CardRegisterText;
    protected TextView bank05CardEmptyText;
    protected Button bank05NfcRegisterButton;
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
    protected Button bank06NfcRegisterButton;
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
    protected Button bank07NfcRegisterButton;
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
    protected Button bank08NfcRegisterButton;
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
    protected Button bank09NfcRegisterButton;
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
    protected Button bank10NfcRegisterButton;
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
    protected Button bank11NfcRegisterButton;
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
    protected Button bank12NfcRegisterButton;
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
    protected Button bank13NfcRegisterButton;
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
    protected Button bank14NfcRegisterButton;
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
    protected Button bank15NfcRegisterButton;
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
    protected Button bank16NfcRegisterButton;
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
    protected Button bank17NfcRegisterButton;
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
    protected Button bank18NfcRegisterButton;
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
    protected Button bank19NfcRegisterButton;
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
    protected Button bank20NfcRegisterButton;
    protected Button bank20CardRegisterButton;
    protected Button bank20CardReRegisterButton;
    protected Button bank20CardRemoveButton;

    /**
     * Per-bank flags, with entry i describing bank i + 1. It stays null until the first BLE read
     * or bridge status reply fills it, so the handlers that index it assume that read has
     * finished.
     */
    protected List<DoorBankInfoData> bankInfoList;

    /**
     * Last passcode read from the lock, by BLE or bridge. The passcode dialog, the delete
     * confirmation and both passcode delete result tasks read its bank number.
     */
    DoorBankPassCodeData passCodeData;
    /**
     * Dialog showing the read passcode. It is kept in a field so that its own click listener can
     * dismiss it.
     */
    PassCodeConfirmDialog passCodeDialog;
    /**
     * Created on the first card delete and reused afterwards. It carries only the bank number that
     * cardDeleteSuccessTask and cardDeleteFailTask print.
     */
    DoorBankCardData cardData;

    /**
     * Dialog returned by showCustomDialog in onCreate. onBankInfoRetryClick dismisses it before
     * starting the BLE read, so it must be assigned before that listener can fire.
     */
    private Dialog confirmDialog;

    /**
     * Session for the current BLE flow; each flow replaces it with a new instance. Callbacks call
     * disconnect and connectSettingMode on whatever this field holds when they run.
     */
    private DoorLockBle doorLockBle;

    /**
     * Signed-in user, loaded from UserStore. Its id is handed to PermissionFilter when listing
     * users for NFC registration.
     */
    private UserModel currentUser;
    /**
     * Door from the launching intent. It supplies the door id, BLE address, hex key and background
     * URL, and is passed on to both sub-activities.
     */
    private PermissionRelatedDataModel currentDoor;
    /**
     * False when NfcAdapter.getDefaultAdapter returns null, which happens on devices without NFC
     * hardware. The card register and re-register buttons then show a warning instead of opening
     * the card screen.
     */
    private boolean nfcAvailable;
    /**
     * Failed connection attempts in the current BLE flow. It is reset to zero before each flow's
     * first connect and compared with 3 in every CONNECTION_FAIL branch.
     */
    private int connectRetryCount;
    /**
     * Set just before a BLE flow disconnects after its reply, so the DISCONNECTED event that
     * follows is not reported as a failure. Reset to false whenever a flow starts.
     */
    private boolean operationDone;
    /**
     * Id of the outstanding bridge request, taken from the server reply. Pushes with a different
     * bridgeCmdUid are ignored, and the id becomes -1 once the result has been polled.
     */
    private long bridgeRequestId;
    /**
     * True when commands go through the server bridge instead of BLE. It starts from the intent
     * extra and may be changed by the bridge choice dialog in onCreate.
     */
    private boolean bridgeMode;
    /**
     * Type of the last bridge request. A polled reply is interpreted by this value, while a pushed
     * reply uses the message's own type.
     */
    private MessageType pendingBridgeCommand;
    /**
     * Milliseconds to wait for a bridge push before polling. The 30000 default is replaced in
     * onCreate by the door's cached connect timeout.
     */
    private int timeoutMillis = 30000;

    /**
     * Finds bank 1's views, shows the empty state for both rows until real data arrives, and tags
     * every button with 1. The shared listeners read that tag as the bank number and use tag minus
     * one as the bankInfoList index. findViewById returns null for an id absent from the layout,
     * and the setVisibility calls below would then throw.
     */
    private void bindBank01Views() {
        bank01PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank01_password_register_txt);
        bank01PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank01_password_empty_txt);
        bank01PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank01_password_register_btn);
        bank01PasswordEditButton = (Button) findViewById(R.id.door_config_bank01_password_edit_btn);
        bank01PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank01_password_confirm_btn);

        bank01CardRegisterText = (TextView) findViewById(R.id.door_config_bank01_card_register_txt);
        bank01CardEmptyText = (TextView) findViewById(R.id.door_config_bank01_card_empty_txt);
        bank01NfcRegisterButton = (Button) findViewById(R.id.door_config_bank01_nfc_register_btn);
        bank01CardRegisterButton = (Button) findViewById(R.id.door_config_bank01_card_register_btn);
        bank01CardReRegisterButton = (Button) findViewById(R.id.door_config_bank01_card_re_register_btn);
        bank01CardRemoveButton = (Button) findViewById(R.id.door_config_bank01_card_remove_btn);

        // Initial passcode state: no passcode, so the empty text and the Register button show.
        bank01PasswordRegisterText.setVisibility(View.GONE);
        bank01PasswordEmptyText.setVisibility(View.VISIBLE);
        bank01PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank01PasswordEditButton.setVisibility(View.GONE);
        bank01PasswordConfirmButton.setVisibility(View.GONE);

        // Same for the card row: no card is assumed until data arrives.
        bank01CardRegisterText.setVisibility(View.GONE);
        bank01CardEmptyText.setVisibility(View.VISIBLE);
        bank01CardRegisterButton.setVisibility(View.VISIBLE);
        bank01CardReRegisterButton.setVisibility(View.GONE);
        bank01CardRemoveButton.setVisibility(View.GONE);

        // Integer.valueOf boxes the tag. The listeners unbox it with an int cast, so a tag of any
        // other type would throw there.
        bank01PasswordRegisterButton.setTag(Integer.valueOf(1));
        bank01PasswordEditButton.setTag(Integer.valueOf(1));
        bank01PasswordConfirmButton.setTag(Integer.valueOf(1));

        bank01NfcRegisterButton.setTag(Integer.valueOf(1));

        bank01CardRegisterButton.setTag(Integer.valueOf(1));
        bank01CardReRegisterButton.setTag(Integer.valueOf(1));
        bank01CardRemoveButton.setTag(Integer.valueOf(1));
    }

    /**
     * Bank 2's views, bound the same way as bank 1: empty state first, then tag 2 on all seven
     * buttons, so a tap on any of them resolves to bank 2 and bankInfoList entry 1.
     */
    private void bindBank02Views() {
        bank02PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank02_password_register_txt);
        bank02PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank02_password_empty_txt);
        bank02PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank02_password_register_btn);
        bank02PasswordEditButton = (Button) findViewById(R.id.door_config_bank02_password_edit_btn);
        bank02PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank02_password_confirm_btn);
        bank02NfcRegisterButton = (Button) findViewById(R.id.door_config_bank02_nfc_register_btn);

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

        bank02PasswordRegisterButton.setTag(Integer.valueOf(2));
        bank02PasswordEditButton.setTag(Integer.valueOf(2));
        bank02PasswordConfirmButton.setTag(Integer.valueOf(2));
        bank02NfcRegisterButton.setTag(Integer.valueOf(2));

        bank02CardRegisterButton.setTag(Integer.valueOf(2));
        bank02CardReRegisterButton.setTag(Integer.valueOf(2));
        bank02CardRemoveButton.setTag(Integer.valueOf(2));
    }

    /**
     * Bank 3's row: ids with bank03, an empty start and tag 3. onActivityResult and the delete
     * handlers touch entry 2 for these buttons.
     */
    private void bindBank03Views() {
        bank03PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank03_password_register_txt);
        bank03PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank03_password_empty_txt);
        bank03PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank03_password_register_btn);
        bank03PasswordEditButton = (Button) findViewById(R.id.door_config_bank03_password_edit_btn);
        bank03PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank03_password_confirm_btn);
        bank03NfcRegisterButton = (Button) findViewById(R.id.door_config_bank03_nfc_register_btn);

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

        bank03PasswordRegisterButton.setTag(Integer.valueOf(3));
        bank03PasswordEditButton.setTag(Integer.valueOf(3));
        bank03PasswordConfirmButton.setTag(Integer.valueOf(3));
        bank03NfcRegisterButton.setTag(Integer.valueOf(3));

        bank03CardRegisterButton.setTag(Integer.valueOf(3));
        bank03CardReRegisterButton.setTag(Integer.valueOf(3));
        bank03CardRemoveButton.setTag(Integer.valueOf(3));

    }

    /**
     * Bank 4's row. Its tag 4 is what onPassCodeConfirmClick passes to getPassCodeBle or
     * requestPasscodeByBridge.
     */
    private void bindBank04Views() {
        bank04PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank04_password_register_txt);
        bank04PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank04_password_empty_txt);
        bank04PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank04_password_register_btn);
        bank04PasswordEditButton = (Button) findViewById(R.id.door_config_bank04_password_edit_btn);
        bank04PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank04_password_confirm_btn);
        bank04NfcRegisterButton = (Button) findViewById(R.id.door_config_bank04_nfc_register_btn);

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

        bank04PasswordRegisterButton.setTag(Integer.valueOf(4));
        bank04PasswordEditButton.setTag(Integer.valueOf(4));
        bank04PasswordConfirmButton.setTag(Integer.valueOf(4));
        bank04NfcRegisterButton.setTag(Integer.valueOf(4));

        bank04CardRegisterButton.setTag(Integer.valueOf(4));
        bank04CardReRegisterButton.setTag(Integer.valueOf(4));
        bank04CardRemoveButton.setTag(Integer.valueOf(4));
    }

    /**
     * Bank 5's row. A card remove tapped here stores 5 in cardData, which the delete messages
     * print as 05.
     */
    private void bindBank05Views() {
        bank05PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank05_password_register_txt);
        bank05PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank05_password_empty_txt);
        bank05PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank05_password_register_btn);
        bank05PasswordEditButton = (Button) findViewById(R.id.door_config_bank05_password_edit_btn);
        bank05PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank05_password_confirm_btn);

        bank05CardRegisterText = (TextView) findViewById(R.id.door_config_bank05_card_register_txt);
        bank05CardEmptyText = (TextView) findViewById(R.id.door_config_bank05_card_empty_txt);
        bank05NfcRegisterButton = (Button) findViewById(R.id.door_config_bank05_nfc_register_btn);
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

        bank05PasswordRegisterButton.setTag(Integer.valueOf(5));
        bank05PasswordEditButton.setTag(Integer.valueOf(5));
        bank05PasswordConfirmButton.setTag(Integer.valueOf(5));
        bank05NfcRegisterButton.setTag(Integer.valueOf(5));

        bank05CardRegisterButton.setTag(Integer.valueOf(5));
        bank05CardReRegisterButton.setTag(Integer.valueOf(5));
        bank05CardRemoveButton.setTag(Integer.valueOf(5));
    }

    /**
     * Bank 6's row. Tag 6 becomes the BankNumber extra when its Register or Edit button opens the
     * passcode screen.
     */
    private void bindBank06Views() {
        bank06PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank06_password_register_txt);
        bank06PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank06_password_empty_txt);
        bank06PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank06_password_register_btn);
        bank06PasswordEditButton = (Button) findViewById(R.id.door_config_bank06_password_edit_btn);
        bank06PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank06_password_confirm_btn);

        bank06CardRegisterText = (TextView) findViewById(R.id.door_config_bank06_card_register_txt);
        bank06CardEmptyText = (TextView) findViewById(R.id.door_config_bank06_card_empty_txt);
        bank06NfcRegisterButton = (Button) findViewById(R.id.door_config_bank06_nfc_register_btn);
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

        bank06PasswordRegisterButton.setTag(Integer.valueOf(6));
        bank06PasswordEditButton.setTag(Integer.valueOf(6));
        bank06PasswordConfirmButton.setTag(Integer.valueOf(6));
        bank06NfcRegisterButton.setTag(Integer.valueOf(6));

        bank06CardRegisterButton.setTag(Integer.valueOf(6));
        bank06CardReRegisterButton.setTag(Integer.valueOf(6));
        bank06CardRemoveButton.setTag(Integer.valueOf(6));
    }

    /**
     * Bank 7's row. Its NFC button's tag 7 travels through the user picker and the NFC id lookup
     * to the card write for bank 7.
     */
    private void bindBank07Views() {
        bank07PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank07_password_register_txt);
        bank07PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank07_password_empty_txt);
        bank07PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank07_password_register_btn);
        bank07PasswordEditButton = (Button) findViewById(R.id.door_config_bank07_password_edit_btn);
        bank07PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank07_password_confirm_btn);

        bank07CardRegisterText = (TextView) findViewById(R.id.door_config_bank07_card_register_txt);
        bank07CardEmptyText = (TextView) findViewById(R.id.door_config_bank07_card_empty_txt);
        bank07NfcRegisterButton = (Button) findViewById(R.id.door_config_bank07_nfc_register_btn);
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

        bank07PasswordRegisterButton.setTag(Integer.valueOf(7));
        bank07PasswordEditButton.setTag(Integer.valueOf(7));
        bank07PasswordConfirmButton.setTag(Integer.valueOf(7));
        bank07NfcRegisterButton.setTag(Integer.valueOf(7));

        bank07CardRegisterButton.setTag(Integer.valueOf(7));
        bank07CardReRegisterButton.setTag(Integer.valueOf(7));
        bank07CardRemoveButton.setTag(Integer.valueOf(7));
    }

    /**
     * Bank 8's row, with every button tagged 8. This matches setBank08Visibility, which
     * updateBankVisibility reaches with bank number 8.
     */
    private void bindBank08Views() {
        bank08PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank08_password_register_txt);
        bank08PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank08_password_empty_txt);
        bank08PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank08_password_register_btn);
        bank08PasswordEditButton = (Button) findViewById(R.id.door_config_bank08_password_edit_btn);
        bank08PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank08_password_confirm_btn);

        bank08CardRegisterText = (TextView) findViewById(R.id.door_config_bank08_card_register_txt);
        bank08CardEmptyText = (TextView) findViewById(R.id.door_config_bank08_card_empty_txt);
        bank08NfcRegisterButton = (Button) findViewById(R.id.door_config_bank08_nfc_register_btn);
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

        bank08PasswordRegisterButton.setTag(Integer.valueOf(8));
        bank08PasswordEditButton.setTag(Integer.valueOf(8));
        bank08PasswordConfirmButton.setTag(Integer.valueOf(8));
        bank08NfcRegisterButton.setTag(Integer.valueOf(8));

        bank08CardRegisterButton.setTag(Integer.valueOf(8));
        bank08CardReRegisterButton.setTag(Integer.valueOf(8));
        bank08CardRemoveButton.setTag(Integer.valueOf(8));
    }

    /**
     * Bank 9's row, bound and reset to the empty state like the others. Tag 9 maps to list entry
     * 8.
     */
    private void bindBank09Views() {
        bank09PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank09_password_register_txt);
        bank09PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank09_password_empty_txt);
        bank09PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank09_password_register_btn);
        bank09PasswordEditButton = (Button) findViewById(R.id.door_config_bank09_password_edit_btn);
        bank09PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank09_password_confirm_btn);

        bank09CardRegisterText = (TextView) findViewById(R.id.door_config_bank09_card_register_txt);
        bank09CardEmptyText = (TextView) findViewById(R.id.door_config_bank09_card_empty_txt);
        bank09NfcRegisterButton = (Button) findViewById(R.id.door_config_bank09_nfc_register_btn);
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

        bank09PasswordRegisterButton.setTag(Integer.valueOf(9));
        bank09PasswordEditButton.setTag(Integer.valueOf(9));
        bank09PasswordConfirmButton.setTag(Integer.valueOf(9));
        bank09NfcRegisterButton.setTag(Integer.valueOf(9));

        bank09CardRegisterButton.setTag(Integer.valueOf(9));
        bank09CardReRegisterButton.setTag(Integer.valueOf(9));
        bank09CardRemoveButton.setTag(Integer.valueOf(9));
    }

    /**
     * Bank 10's row. From here on the two-digit text needs no padding, so bank 10 prints as 10
     * while bank 9 prints as 09.
     */
    private void bindBank10Views() {
        bank10PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank10_password_register_txt);
        bank10PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank10_password_empty_txt);
        bank10PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank10_password_register_btn);
        bank10PasswordEditButton = (Button) findViewById(R.id.door_config_bank10_password_edit_btn);
        bank10PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank10_password_confirm_btn);

        bank10CardRegisterText = (TextView) findViewById(R.id.door_config_bank10_card_register_txt);
        bank10CardEmptyText = (TextView) findViewById(R.id.door_config_bank10_card_empty_txt);
        bank10NfcRegisterButton = (Button) findViewById(R.id.door_config_bank10_nfc_register_btn);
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

        bank10PasswordRegisterButton.setTag(Integer.valueOf(10));
        bank10PasswordEditButton.setTag(Integer.valueOf(10));
        bank10PasswordConfirmButton.setTag(Integer.valueOf(10));
        bank10NfcRegisterButton.setTag(Integer.valueOf(10));

        bank10CardRegisterButton.setTag(Integer.valueOf(10));
        bank10CardReRegisterButton.setTag(Integer.valueOf(10));
        bank10CardRemoveButton.setTag(Integer.valueOf(10));
    }

    /**
     * Bank 11's row, tag 11. A bridge card write started from here stores 11 in selectedBankNumber
     * until the result returns.
     */
    private void bindBank11Views() {
        bank11PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank11_password_register_txt);
        bank11PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank11_password_empty_txt);
        bank11PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank11_password_register_btn);
        bank11PasswordEditButton = (Button) findViewById(R.id.door_config_bank11_password_edit_btn);
        bank11PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank11_password_confirm_btn);

        bank11CardRegisterText = (TextView) findViewById(R.id.door_config_bank11_card_register_txt);
        bank11CardEmptyText = (TextView) findViewById(R.id.door_config_bank11_card_empty_txt);
        bank11NfcRegisterButton = (Button) findViewById(R.id.door_config_bank11_nfc_register_btn);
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

        bank11PasswordRegisterButton.setTag(Integer.valueOf(11));
        bank11PasswordEditButton.setTag(Integer.valueOf(11));
        bank11PasswordConfirmButton.setTag(Integer.valueOf(11));
        bank11NfcRegisterButton.setTag(Integer.valueOf(11));

        bank11CardRegisterButton.setTag(Integer.valueOf(11));
        bank11CardReRegisterButton.setTag(Integer.valueOf(11));
        bank11CardRemoveButton.setTag(Integer.valueOf(11));
    }

    /**
     * Bank 12's row: tag 12, entry 11. The empty state set here is replaced as soon as
     * updateBankViews runs with real data.
     */
    private void bindBank12Views() {
        bank12PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank12_password_register_txt);
        bank12PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank12_password_empty_txt);
        bank12PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank12_password_register_btn);
        bank12PasswordEditButton = (Button) findViewById(R.id.door_config_bank12_password_edit_btn);
        bank12PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank12_password_confirm_btn);

        bank12CardRegisterText = (TextView) findViewById(R.id.door_config_bank12_card_register_txt);
        bank12CardEmptyText = (TextView) findViewById(R.id.door_config_bank12_card_empty_txt);
        bank12NfcRegisterButton = (Button) findViewById(R.id.door_config_bank12_nfc_register_btn);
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

        bank12PasswordRegisterButton.setTag(Integer.valueOf(12));
        bank12PasswordEditButton.setTag(Integer.valueOf(12));
        bank12PasswordConfirmButton.setTag(Integer.valueOf(12));
        bank12NfcRegisterButton.setTag(Integer.valueOf(12));

        bank12CardRegisterButton.setTag(Integer.valueOf(12));
        bank12CardReRegisterButton.setTag(Integer.valueOf(12));
        bank12CardRemoveButton.setTag(Integer.valueOf(12));
    }

    /**
     * Bank 13's row. If the lock reports fewer than 13 banks, updateBankViews never reaches this
     * row and it keeps the empty state set here.
     */
    private void bindBank13Views() {
        bank13PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank13_password_register_txt);
        bank13PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank13_password_empty_txt);
        bank13PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank13_password_register_btn);
        bank13PasswordEditButton = (Button) findViewById(R.id.door_config_bank13_password_edit_btn);
        bank13PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank13_password_confirm_btn);

        bank13CardRegisterText = (TextView) findViewById(R.id.door_config_bank13_card_register_txt);
        bank13CardEmptyText = (TextView) findViewById(R.id.door_config_bank13_card_empty_txt);
        bank13NfcRegisterButton = (Button) findViewById(R.id.door_config_bank13_nfc_register_btn);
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

        bank13PasswordRegisterButton.setTag(Integer.valueOf(13));
        bank13PasswordEditButton.setTag(Integer.valueOf(13));
        bank13PasswordConfirmButton.setTag(Integer.valueOf(13));
        bank13NfcRegisterButton.setTag(Integer.valueOf(13));

        bank13CardRegisterButton.setTag(Integer.valueOf(13));
        bank13CardReRegisterButton.setTag(Integer.valueOf(13));
        bank13CardRemoveButton.setTag(Integer.valueOf(13));
    }

    /**
     * Bank 14's row, tag 14. Every view id here must exist in activity_door_lock_config_banks_mgt,
     * or the visibility calls below throw.
     */
    private void bindBank14Views() {
        bank14PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank14_password_register_txt);
        bank14PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank14_password_empty_txt);
        bank14PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank14_password_register_btn);
        bank14PasswordEditButton = (Button) findViewById(R.id.door_config_bank14_password_edit_btn);
        bank14PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank14_password_confirm_btn);

        bank14CardRegisterText = (TextView) findViewById(R.id.door_config_bank14_card_register_txt);
        bank14CardEmptyText = (TextView) findViewById(R.id.door_config_bank14_card_empty_txt);
        bank14NfcRegisterButton = (Button) findViewById(R.id.door_config_bank14_nfc_register_btn);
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

        bank14PasswordRegisterButton.setTag(Integer.valueOf(14));
        bank14PasswordEditButton.setTag(Integer.valueOf(14));
        bank14PasswordConfirmButton.setTag(Integer.valueOf(14));
        bank14NfcRegisterButton.setTag(Integer.valueOf(14));

        bank14CardRegisterButton.setTag(Integer.valueOf(14));
        bank14CardReRegisterButton.setTag(Integer.valueOf(14));
        bank14CardRemoveButton.setTag(Integer.valueOf(14));
    }

    /**
     * Bank 15's row. Tag 15 selects entry 14 when the card screen returns a result for this bank.
     */
    private void bindBank15Views() {
        bank15PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank15_password_register_txt);
        bank15PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank15_password_empty_txt);
        bank15PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank15_password_register_btn);
        bank15PasswordEditButton = (Button) findViewById(R.id.door_config_bank15_password_edit_btn);
        bank15PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank15_password_confirm_btn);

        bank15CardRegisterText = (TextView) findViewById(R.id.door_config_bank15_card_register_txt);
        bank15CardEmptyText = (TextView) findViewById(R.id.door_config_bank15_card_empty_txt);
        bank15NfcRegisterButton = (Button) findViewById(R.id.door_config_bank15_nfc_register_btn);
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

        bank15PasswordRegisterButton.setTag(Integer.valueOf(15));
        bank15PasswordEditButton.setTag(Integer.valueOf(15));
        bank15PasswordConfirmButton.setTag(Integer.valueOf(15));
        bank15NfcRegisterButton.setTag(Integer.valueOf(15));

        bank15CardRegisterButton.setTag(Integer.valueOf(15));
        bank15CardReRegisterButton.setTag(Integer.valueOf(15));
        bank15CardRemoveButton.setTag(Integer.valueOf(15));

    }

    /**
     * Bank 16's row, tag 16. A passcode delete here reaches bankPasscodeDel with 16 and clears
     * entry 15.
     */
    private void bindBank16Views() {
        bank16PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank16_password_register_txt);
        bank16PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank16_password_empty_txt);
        bank16PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank16_password_register_btn);
        bank16PasswordEditButton = (Button) findViewById(R.id.door_config_bank16_password_edit_btn);
        bank16PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank16_password_confirm_btn);

        bank16CardRegisterText = (TextView) findViewById(R.id.door_config_bank16_card_register_txt);
        bank16CardEmptyText = (TextView) findViewById(R.id.door_config_bank16_card_empty_txt);
        bank16NfcRegisterButton = (Button) findViewById(R.id.door_config_bank16_nfc_register_btn);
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

        bank16PasswordRegisterButton.setTag(Integer.valueOf(16));
        bank16PasswordEditButton.setTag(Integer.valueOf(16));
        bank16PasswordConfirmButton.setTag(Integer.valueOf(16));
        bank16NfcRegisterButton.setTag(Integer.valueOf(16));

        bank16CardRegisterButton.setTag(Integer.valueOf(16));
        bank16CardReRegisterButton.setTag(Integer.valueOf(16));
        bank16CardRemoveButton.setTag(Integer.valueOf(16));
    }

    /**
     * Bank 17's row, tag 17. After a bridge status read, its flags come from characters 32 and 33
     * of the decoded text.
     */
    private void bindBank17Views() {
        bank17PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank17_password_register_txt);
        bank17PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank17_password_empty_txt);
        bank17PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank17_password_register_btn);
        bank17PasswordEditButton = (Button) findViewById(R.id.door_config_bank17_password_edit_btn);
        bank17PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank17_password_confirm_btn);

        bank17CardRegisterText = (TextView) findViewById(R.id.door_config_bank17_card_register_txt);
        bank17CardEmptyText = (TextView) findViewById(R.id.door_config_bank17_card_empty_txt);
        bank17NfcRegisterButton = (Button) findViewById(R.id.door_config_bank17_nfc_register_btn);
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

        bank17PasswordRegisterButton.setTag(Integer.valueOf(17));
        bank17PasswordEditButton.setTag(Integer.valueOf(17));
        bank17PasswordConfirmButton.setTag(Integer.valueOf(17));
        bank17NfcRegisterButton.setTag(Integer.valueOf(17));

        bank17CardRegisterButton.setTag(Integer.valueOf(17));
        bank17CardReRegisterButton.setTag(Integer.valueOf(17));
        bank17CardRemoveButton.setTag(Integer.valueOf(17));
    }

    /**
     * Bank 18's row. Every button carries tag 18, read by the shared listeners through an int
     * unboxing cast.
     */
    private void bindBank18Views() {
        bank18PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank18_password_register_txt);
        bank18PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank18_password_empty_txt);
        bank18PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank18_password_register_btn);
        bank18PasswordEditButton = (Button) findViewById(R.id.door_config_bank18_password_edit_btn);
        bank18PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank18_password_confirm_btn);

        bank18CardRegisterText = (TextView) findViewById(R.id.door_config_bank18_card_register_txt);
        bank18CardEmptyText = (TextView) findViewById(R.id.door_config_bank18_card_empty_txt);
        bank18NfcRegisterButton = (Button) findViewById(R.id.door_config_bank18_nfc_register_btn);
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

        bank18PasswordRegisterButton.setTag(Integer.valueOf(18));
        bank18PasswordEditButton.setTag(Integer.valueOf(18));
        bank18PasswordConfirmButton.setTag(Integer.valueOf(18));
        bank18NfcRegisterButton.setTag(Integer.valueOf(18));

        bank18CardRegisterButton.setTag(Integer.valueOf(18));
        bank18CardReRegisterButton.setTag(Integer.valueOf(18));
        bank18CardRemoveButton.setTag(Integer.valueOf(18));
    }

    /**
     * Bank 19's row. Tag 19 maps to entry 18, which exists only if the lock reports at least 19
     * banks.
     */
    private void bindBank19Views() {
        bank19PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank19_password_register_txt);
        bank19PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank19_password_empty_txt);
        bank19PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank19_password_register_btn);
        bank19PasswordEditButton = (Button) findViewById(R.id.door_config_bank19_password_edit_btn);
        bank19PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank19_password_confirm_btn);

        bank19CardRegisterText = (TextView) findViewById(R.id.door_config_bank19_card_register_txt);
        bank19CardEmptyText = (TextView) findViewById(R.id.door_config_bank19_card_empty_txt);
        bank19NfcRegisterButton = (Button) findViewById(R.id.door_config_bank19_nfc_register_btn);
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

        bank19PasswordRegisterButton.setTag(Integer.valueOf(19));
        bank19PasswordEditButton.setTag(Integer.valueOf(19));
        bank19PasswordConfirmButton.setTag(Integer.valueOf(19));
        bank19NfcRegisterButton.setTag(Integer.valueOf(19));

        bank19CardRegisterButton.setTag(Integer.valueOf(19));
        bank19CardReRegisterButton.setTag(Integer.valueOf(19));
        bank19CardRemoveButton.setTag(Integer.valueOf(19));
    }

    /**
     * Bank 20's row, the last one. Tag 20 is the highest number updateBankVisibility handles.
     */
    private void bindBank20Views() {
        bank20PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank20_password_register_txt);
        bank20PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank20_password_empty_txt);
        bank20PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank20_password_register_btn);
        bank20PasswordEditButton = (Button) findViewById(R.id.door_config_bank20_password_edit_btn);
        bank20PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank20_password_confirm_btn);

        bank20CardRegisterText = (TextView) findViewById(R.id.door_config_bank20_card_register_txt);
        bank20CardEmptyText = (TextView) findViewById(R.id.door_config_bank20_card_empty_txt);
        bank20NfcRegisterButton = (Button) findViewById(R.id.door_config_bank20_nfc_register_btn);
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

        // A bank 21 would need fields, a bind method, wiring, enable lines, a visibility method
        // and a new case in updateBankVisibility.
        bank20PasswordRegisterButton.setTag(Integer.valueOf(20));
        bank20PasswordEditButton.setTag(Integer.valueOf(20));
        bank20PasswordConfirmButton.setTag(Integer.valueOf(20));
        bank20NfcRegisterButton.setTag(Integer.valueOf(20));

        bank20CardRegisterButton.setTag(Integer.valueOf(20));
        bank20CardReRegisterButton.setTag(Integer.valueOf(20));
        bank20CardRemoveButton.setTag(Integer.valueOf(20));
    }

    /**
     * Binds the header and then all twenty bank rows. It must run after setContentView and before
     * setClickListeners, which dereferences every button field.
     */
    private void bindAllViews() {
        backgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);
        rightButton = (ImageButton) findViewById(R.id.top_menu_left_button);

        // Back button: finishes the activity, but ignores a press that comes within 1000 ms of the
        // previous accepted click.
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // lastClickTime is shared with every debounced listener, so a tap on any of them
                // also blocks this one for a second.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });


        // The order of these calls does not matter: each touches only its own bank's fields.
        bindBank01Views();
        bindBank02Views();
        bindBank03Views();
        bindBank04Views();
        bindBank05Views();
        bindBank06Views();
        bindBank07Views();
        bindBank08Views();
        bindBank09Views();
        bindBank10Views();
        bindBank11Views();
        bindBank12Views();
        bindBank13Views();
        bindBank14Views();
        bindBank15Views();
        bindBank16Views();
        bindBank17Views();
        bindBank18Views();
        bindBank19Views();
        bindBank20Views();
    }

    /**
     * Wires the seven buttons of each bank to seven shared listeners. The listeners tell banks
     * apart only by the view's tag, so they need no per-bank code.
     */
    private void setClickListeners() {
        // Bank 1 gets the same seven listeners as every other bank; only the tags set during
        // binding differ.
        bank01PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank01PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank01PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank01NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank01CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank01CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank01CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank02PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank02PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank02PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank02NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank02CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank02CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank02CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank03PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank03PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank03PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank03NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank03CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank03CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank03CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank04PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank04PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank04PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank04NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank04CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank04CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank04CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank05PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank05PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank05PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank05NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank05CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank05CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank05CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank06PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank06PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank06PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank06NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank06CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank06CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank06CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank07PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank07PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank07PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank07NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank07CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank07CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank07CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank08PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank08PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank08PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank08NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank08CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank08CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank08CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank09PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank09PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank09PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank09NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank09CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank09CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank09CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank10PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank10PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank10PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank10NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank10CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank10CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank10CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank11PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank11PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank11PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank11NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank11CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank11CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank11CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank12PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank12PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank12PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank12NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank12CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank12CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank12CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank13PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank13PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank13PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank13NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank13CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank13CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank13CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank14PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank14PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank14PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank14NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank14CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank14CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank14CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank15PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank15PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank15PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank15NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank15CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank15CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank15CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank16PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank16PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank16PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank16NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank16CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank16CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank16CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank17PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank17PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank17PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank17NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank17CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank17CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank17CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank18PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank18PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank18PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank18NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank18CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank18CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank18CardRemoveButton.setOnClickListener(onCardRemoveClick);

        bank19PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank19PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank19PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank19NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank19CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank19CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank19CardRemoveButton.setOnClickListener(onCardRemoveClick);

        // Bank 20 is the last row to be wired.
        bank20PasswordRegisterButton.setOnClickListener(onPassCodeRegisterClick);
        bank20PasswordEditButton.setOnClickListener(onPassCodeEditClick);
        bank20PasswordConfirmButton.setOnClickListener(onPassCodeConfirmClick);
        bank20NfcRegisterButton.setOnClickListener(onNfcRegisterClick);
        bank20CardRegisterButton.setOnClickListener(onCardRegisterClick);
        bank20CardReRegisterButton.setOnClickListener(onCardReRegisterClick);
        bank20CardRemoveButton.setOnClickListener(onCardRemoveClick);
    }

    /**
     * Binds to KService, creating it if needed. Called from onResume and undone in onPause. Once
     * connected, serviceConnection installs serviceCallback, through which bridge pushes arrive.
     */
    private void bindKService() {
        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the server to relay a bank status read to the lock through the bridge. A failed call or
     * a non-SUCCESS reply cancels the poll and shows a dialog that closes the screen. On SUCCESS,
     * the request id and pending type are stored, and the result is awaited from a push or from
     * the poll.
     */
    private void requestBankStatusByBridge() {
        showLoading();

        // Posted before the call is made. When it fires, it reads bridgeRequestId as it is then,
        // so the id stored by onSuccess is the one that gets polled.
        handler.postDelayed(bridgeResultRetryTask, timeoutMillis);

        long doorId = currentDoor.getDoorId();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestBankStatusByBridge(doorId, new ApiServer20.ICallbackApiServer20() {

                    // Network or server failure: there is no request to wait for, so the poll is
                    // cancelled before the dialog is shown.
                    @Override
                    public void onFail(String message) {
                        handler.removeCallbacks(bridgeResultRetryTask);
                        dismissLoading();
                        // The dialog's button runs dismissLoading2 and finish, so a failed status
                        // read closes this screen.
                        showNotConfirmDialog(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dismissLoading2();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object o) {
                        RequestBankStatusByBridge.Response response = (RequestBankStatusByBridge.Response) o;
                        // Stored before the result type is checked. On a non-SUCCESS reply the
                        // poll is cancelled, so this id then goes unused.
                        bridgeRequestId = response.getData();
                        // Tells queryBridgeResult how to interpret a polled result.
                        pendingBridgeCommand = MessageType.BRIDGE_DOOR_BANK_STATUS;

                        if (response.getResultType() != ResultType.SUCCESS) {
                            handler.removeCallbacks(bridgeResultRetryTask);
                            dismissLoading();
                            showNotConfirmDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dismissLoading2();
                                    finish();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Bridge counterpart of getPassCodeBle: records the bank, posts the poll and sends the
     * request. On success the passcode arrives through handleBridgeCommandResult, which opens the
     * passcode dialog. Both failure paths only cancel the poll and hide loading; no message is
     * shown.
     */
    private void requestPasscodeByBridge(final int bankNumber) {
        showLoading();

        handler.postDelayed(bridgeResultRetryTask, timeoutMillis);

        // Set before sending, like the other single-bank requests. The passcode branch itself
        // takes the bank from the message's user number.
        selectedBankNumber = bankNumber;
        long doorId = currentDoor.getDoorId();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestGetPasscodeByBridge(doorId, bankNumber,
                        new ApiServer20.ICallbackApiServer20() {

                            @Override
                            public void onFail(String message) {
                                handler.removeCallbacks(bridgeResultRetryTask);
                                dismissLoading();
                            }

                            @Override
                            public void onSuccess(Object o) {
                                RequestGetPasscodeByBridge.Response response = (RequestGetPasscodeByBridge.Response) o;
                                bridgeRequestId = response.getData();
                                pendingBridgeCommand = MessageType.BRIDGE_DOOR_BANK_GET_PASSCODE;

                                if (response.getResultType() != ResultType.SUCCESS) {
                                    handler.removeCallbacks(bridgeResultRetryTask);
                                    dismissLoading();
                                }
                            }
                        });
    }

    /**
     * Opens the passcode screen for one bank with the Register or Edit action. The screen is
     * expected to return RESULT_OK with an intent whose action is Register or Edit and whose
     * BankNumber extra is the bank. onActivityResult reads both under request code 100.
     */
    private void startPassCodeActivity(String action, int bankNumber) {
        // Start PassCodeActivity
        Intent intent = new Intent(this, DoorLockConfigBanksMgtSubPassCodeActivity.class);
        intent.setAction(action);
        // The extra keys BankNumber, CurrentDoor and BridgeMode form the contract with the
        // sub-screen, which then acts on the same door by the same route.
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", currentDoor);
        intent.putExtra("BridgeMode", bridgeMode);
        startActivityForResult(intent, PASS_CODE_REQUEST_CODE);
    }

    /**
     * Asks for confirmation before deleting the passcode just shown; the bank number comes from
     * passCodeData. Confirm deletes over the bridge or over BLE according to bridgeMode. Both
     * buttons are debounced and call initApp first.
     */
    private void confirmPassCodeDelete() {
        showPassCodeDeleteDialog(passCodeData.getBankNumber(), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                initApp();
                // bridgeMode is read at click time, so the delete takes the route chosen when the
                // screen opened.
                if (bridgeMode) {
                    requestRemovePasscodeByBridge(passCodeData.getBankNumber());
                } else {
                    deletePassCodeBle(passCodeData.getBankNumber());
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                initApp();
            }
        });
    }

    /**
     * Starts card removal for one bank. It stores the bank in cardData, because both card delete
     * result tasks print cardData's bank, then asks for confirmation and removes the card by
     * bridge or BLE.
     */
    private void onCardDeleteRequest(final int bankNumber) {
        // Created once; later deletions only overwrite the bank number.
        if (cardData == null) {
            cardData = new DoorBankCardData();
        }
        cardData.setBankNumber(bankNumber);
        showCardDeleteDialog(bankNumber, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                initApp();
                if (bridgeMode) {
                    requestRemoveCardByBridge(bankNumber);
                } else {
                    deleteCardBle(bankNumber);
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                initApp();
            }
        });
    }

    /**
     * Bridge counterpart of deletePassCodeBle. A failure before a request id exists shows the
     * delete-failed message for passCodeData's bank. Later outcomes go through the push or the
     * poll and are handled in the REMOVE_PASSCODE branch using selectedBankNumber.
     */
    private void requestRemovePasscodeByBridge(int bankNumber) {
        showLoading();

        handler.postDelayed(bridgeResultRetryTask, timeoutMillis);

        selectedBankNumber = bankNumber;
        long doorId = currentDoor.getDoorId();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestRemovePasscodeByBridge(doorId, bankNumber,
                        new ApiServer20.ICallbackApiServer20() {

                            @Override
                            public void onFail(String message) {
                                handler.removeCallbacks(bridgeResultRetryTask);
                                dismissLoading();
                                // runOnUiThread runs the task at once on the main thread, or posts
                                // it there from any other thread, so this works whichever thread
                                // delivers the callback.
                                runOnUiThread(passCodeDeleteFailTask);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                RequestRemovePasscodeByBridge.Response response = (RequestRemovePasscodeByBridge.Response) o;
                                bridgeRequestId = response.getData();
                                pendingBridgeCommand = MessageType.BRIDGE_DOOR_BANK_REMOVE_PASSCODE;

                                if (response.getResultType() != ResultType.SUCCESS) {
                                    handler.removeCallbacks(bridgeResultRetryTask);
                                    dismissLoading();
                                    runOnUiThread(passCodeDeleteFailTask);
                                }
                            }
                        });
    }

    /**
     * Applies what the passcode or card screen reports to bankInfoList and to the row. Under
     * request code 100, Register and Edit both mark the passcode as set. Under 200, Register and
     * ReRegister mark the card set and Remove clears it. For example, a returned BankNumber of 5
     * updates entry 4 and row 5.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When resultCode is not RESULT_OK, the break inside the if is skipped and control falls
        // into the next case. That case's own RESULT_OK test also fails, so nothing changes.
        switch (requestCode) {
            case PASS_CODE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The returned intent must carry an action, since equals is called on it.
                    String action = data.getAction();
                    int bankNumber = data.getIntExtra("BankNumber", -1);
                    // Needs bankInfoList loaded and BankNumber between 1 and the list size. The
                    // default of -1 would index -2 and throw.
                    DoorBankInfoData info = bankInfoList.get(bankNumber - 1);
                    if (action.equals("Register")) {
                        info.setPassCodeUse(true);
                        updateBankVisibility(bankNumber, info.isPassCodeUse(), info.isCardUse());
                    } else if (action.equals("Edit")) {
                        info.setPassCodeUse(true);
                        updateBankVisibility(bankNumber, info.isPassCodeUse(), info.isCardUse());
                    }
                    break;
                }
            case CARD_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String action = data.getAction();
                    int bankNumber = data.getIntExtra("BankNumber", -1);
                    DoorBankInfoData info = bankInfoList.get(bankNumber - 1);
                    if (action.equals("Register") || action.equals("ReRegister")) {
                        info.setCardUse(true);
                        updateBankVisibility(bankNumber, info.isPassCodeUse(), info.isCardUse());
                    } else if (action.equals("Remove")) {
                        info.setCardUse(false);
                        updateBankVisibility(bankNumber, info.isPassCodeUse(), info.isCardUse());
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Opens the card screen with an action and a bank. The result comes back under request code
     * 200 and is read in onActivityResult.
     */
    private void startCardActivity(String action, int bankNumber) {
        // Start CardActivity
        Intent intent = new Intent(this, DoorLockConfigBanksMgtSubCardActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", currentDoor);
        intent.putExtra("BridgeMode", bridgeMode);
        startActivityForResult(intent, CARD_REQUEST_CODE);
    }

    /**
     * Bridge counterpart of deleteCardBle. A failure before a request id exists runs
     * cardDeleteFailTask, which prints the bank stored in cardData by onCardDeleteRequest.
     */
    private void requestRemoveCardByBridge(int bankNumber) {
        showLoading();

        handler.postDelayed(bridgeResultRetryTask, timeoutMillis);

        selectedBankNumber = bankNumber;
        long doorId = currentDoor.getDoorId();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestRemoveCardNoByBridge(doorId, bankNumber,
                        new ApiServer20.ICallbackApiServer20() {

                            @Override
                            public void onFail(String message) {
                                handler.removeCallbacks(bridgeResultRetryTask);
                                dismissLoading();
                                runOnUiThread(cardDeleteFailTask);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                RequestRemoveCardNoByBridge.Response response = (RequestRemoveCardNoByBridge.Response) o;
                                bridgeRequestId = response.getData();
                                pendingBridgeCommand = MessageType.BRIDGE_DOOR_BANK_REMOVE_RFID;

                                if (response.getResultType() != ResultType.SUCCESS) {
                                    handler.removeCallbacks(bridgeResultRetryTask);
                                    dismissLoading();
                                    runOnUiThread(cardDeleteFailTask);
                                }
                            }
                        });
    }

    /**
     * Looks up the NFC id stored for the chosen user, then writes it to the bank by bridge or BLE.
     * Any failure here shows the card-change failure with a two-digit bank, so bank 3 appears as
     * 03. No loading view is shown during the lookup itself; the write methods show their own.
     */
    private void requestNfcIdForCard(final int bankNumber, long userId) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String message) {
                        String bankNumberText = String.format(Locale.getDefault(), "%02d",
                                bankNumber);
                        showCardChangeFail(bankNumberText);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        RequestNfcId.Response response = (RequestNfcId.Response) o;
                        if (response.getResultType() == ResultType.SUCCESS) {
                            // The id is still the server's text at this point. setCardBle
                            // Base64-decodes it into bytes, while requestSetCardByBridge sends the
                            // text unchanged.
                            String nfcId = response.getData();
                            if (bridgeMode) {
                                requestSetCardByBridge(bankNumber, nfcId);
                            } else {
                                setCardBle(bankNumber, nfcId);
                            }
                        } else {
                            String bankNumberText = String.format(Locale.getDefault(), "%02d",
                                    bankNumber);
                            showCardChangeFail(bankNumberText);
                        }
                    }
                });
    }

    /**
     * Asks the server to relay the card write to the lock. A failure before a request id exists
     * shows the card-change failure at once. Later outcomes arrive in the SET_RFID branches of the
     * result and failure handlers.
     */
    private void requestSetCardByBridge(final int bankNumber, String nfcId) {
        showLoading();

        handler.postDelayed(bridgeResultRetryTask, timeoutMillis);

        selectedBankNumber = bankNumber;
        long doorId = currentDoor.getDoorId();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestSetCardNoByBridge(doorId, bankNumber, nfcId,
                        new ApiServer20.ICallbackApiServer20() {

                            @Override
                            public void onFail(String message) {
                                handler.removeCallbacks(bridgeResultRetryTask);
                                dismissLoading();
                                showCardChangeFail(String.format(Locale.getDefault(), "%02d", bankNumber));
                            }

                            @Override
                            public void onSuccess(Object o) {
                                RequestSetCardNoByBridge.Response response = (RequestSetCardNoByBridge.Response) o;
                                bridgeRequestId = response.getData();
                                pendingBridgeCommand = MessageType.BRIDGE_DOOR_BANK_SET_RFID;

                                if (response.getResultType() != ResultType.SUCCESS) {
                                    handler.removeCallbacks(bridgeResultRetryTask);
                                    dismissLoading();
                                    showCardChangeFail(String.format(Locale.getDefault(), "%02d", bankNumber));
                                }
                            }
                        });
    }

    /**
     * Fetches the permissions on the current door and opens the user picker for the bank. A failed
     * call or a non-SUCCESS reply does nothing, so no picker appears.
     */
    private void requestPermissionsForDoor(final int bankNumber) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestDoorPermissionsForDoor(currentDoor.getDoorId(),
                        new ApiServer20.ICallbackApiServer20() {

                            @Override
                            public void onSuccess(Object o) {
                                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response) o;
                                if (response.getResultType() == ResultType.SUCCESS) {
                                    List<PermissionRelatedDataModel> permissions = response.getData();
                                    showBankUserSelect(bankNumber, permissions);
                                }
                            }

                            @Override
                            public void onFail(String s) {
                            }
                        });
    }

    /**
     * Builds the picker list from the door's permissions after passing them through
     * PermissionFilter.filter with the current user's id. Each entry gets a cached profile bitmap
     * from ProfileImageManager. The pick callback hands the user id, together with the same bank,
     * to requestNfcIdForCard.
     */
    private void showBankUserSelect(final int bankNumber, List<PermissionRelatedDataModel> permissions) {
        List<PermissionRelatedDataModel> filteredPermissions = PermissionFilter.filter(currentUser.getUserId(), permissions);
        List<UserItem> userItems = new ArrayList<>();
        for (PermissionRelatedDataModel model : filteredPermissions) {
            // only user types below 2 can be chosen
            if (model.getUserType() >= 2) {
                continue;
            }
            long userId = model.getUserId();
            String userName = model.getUserName();
            String account = model.getAccount();
            Bitmap profileImage = ProfileImageManager.loadCachedBitmap(this, userId);
            int userType = model.getUserType();
            userItems.add(new UserItem(userId, userName, account, profileImage, userType));
        }
        NfcUserListDialog userListDialog = new NfcUserListDialog(this, userItems);
        userListDialog.setPickedListener(new NfcUserListDialog.OnUserPickedListener() {

            @Override
            public void onUserPicked(long userId) {
                requestNfcIdForCard(bankNumber, userId);
            }
        });
        userListDialog.show();
    }

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to tell the two
     * sub-screens' results apart.
     */
    private static final int PASS_CODE_REQUEST_CODE = 100;
    private static final int CARD_REQUEST_CODE = 200;

    /**
     * Deletes one bank's passcode over BLE. It connects in setting mode with the door's key, and
     * CONTROL_MODE triggers bankPasscodeDel. The matching reply marks the flow done and
     * disconnects; on SUCCESS it also clears the passcode flag and row. Failure is shown after
     * three failed connects, on any unexpected state, or on a disconnect before the reply.
     */
    private void deletePassCodeBle(int bankNumber) {
        showLoading();

        final String bleMac = currentDoor.getBleMac();
        // The door key is stored as hex text and converted to bytes once, for the first connect
        // and for any retry.
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String mac, CommandResult command) {
                // Replies to other commands are ignored, so only this flow's own command ends it.
                if (command.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_DEL) {
                    dismissLoading();

                    // Set before disconnect: the DISCONNECTED event that disconnect brings checks
                    // this flag, and it must already see the flow as finished.
                    operationDone = true;
                    doorLockBle.disconnect(bleMac);

                    // The result is cast to ECommandResult; SUCCESS is the only case that changes
                    // stored state.
                    ECommandResult result = (ECommandResult) command.getResult();
                    switch (result) {
                        case SUCCESS:
                            // bankNumber here is the method's parameter, so deleting bank 4 clears
                            // entry 3.
                            DoorBankInfoData info = bankInfoList.get(bankNumber - 1);
                            info.setPassCodeUse(false);
                            updateBankVisibility(bankNumber, info.isPassCodeUse(), info.isCardUse());
                            runOnUiThread(passCodeDeleteSuccessTask);
                            break;
                        default:
                            runOnUiThread(passCodeDeleteFailTask);
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String mac, EConnectionState state) {
                // Events for other lock addresses are ignored.
                if (!bleMac.equals(mac)) {
                    return;
                }
                switch (state) {
                    // Intermediate states need no action; the command waits for CONTROL_MODE.
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    // A disconnect before operationDone is set means the command never completed,
                    // so the delete is reported as failed and the screen stays open.
                    case DISCONNECTED:
                        dismissLoading();
                        if (!operationDone)
                            runOnUiThread(passCodeDeleteFailTask);
                        break;
                    // Allows three attempts in total. After the first and second failures the
                    // count is 1 and then 2, and a reconnect starts. The third failure makes it 3,
                    // and the failure dialog, which closes the screen, is shown.
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            dismissLoading();
                            showPasswordChangeFailDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    dismissLoading2();
                                    finish();
                                }
                            });
                        }
                        break;
                    // The command is sent only once the session reports CONTROL_MODE, never
                    // directly after connectSettingMode.
                    case CONTROL_MODE:
                        doorLockBle.bankPasscodeDel(bleMac, bankNumber);
                        break;
                    // Any other state is treated as a failure that closes the screen.
                    default:
                        dismissLoading();
                        showPasswordChangeFailDialog(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                dismissLoading2();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String mac, DoorStateData doorStateData) {

            }
        });
        // Counters are reset before the first connect, since the callbacks can fire as soon as the
        // connection starts.
        connectRetryCount = 0;
        operationDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Same BLE sequence as deletePassCodeBle, but it sends bankCardDel. On SUCCESS, the bank to
     * clear comes from the reply's DoorBankCardData rather than from the parameter. The success
     * and failure messages print the bank held in cardData.
     */
    private void deleteCardBle(int bankNumber) {
        showLoading();

        final String bleMac = currentDoor.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String mac, CommandResult command) {
                if (command.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_DEL) {
                    dismissLoading();

                    operationDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) command.getResult();
                    switch (result) {
                        case SUCCESS:
                            DoorBankCardData data = (DoorBankCardData) command.getData();
                            // This local variable shadows the parameter, so the lock's reply
                            // decides which entry is cleared: a reply for bank 6 clears entry 5.
                            int bankNumber = data.getBankNumber();
                            DoorBankInfoData info = bankInfoList.get(bankNumber - 1);
                            info.setCardUse(false);
                            updateBankVisibility(bankNumber, info.isPassCodeUse(), info.isCardUse());
                            runOnUiThread(cardDeleteSuccessTask);
                            break;
                        default:
                            runOnUiThread(cardDeleteFailTask);
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String mac, EConnectionState state) {
                if (!bleMac.equals(mac)) {
                    return;
                }
                switch (state) {
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    // An early disconnect reports the card delete as failed with a message and
                    // leaves the screen open.
                    case DISCONNECTED:
                        dismissLoading();
                        if (!operationDone)
                            runOnUiThread(cardDeleteFailTask);
                        break;
                    // Same three-attempt limit as the passcode delete. The final failure reuses
                    // the password-change failure dialog, which closes the screen.
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            dismissLoading();
                            showPasswordChangeFailDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    dismissLoading2();
                                    finish();
                                }
                            });
                        }
                        break;
                    // Sends the card delete once the session is in control mode.
                    case CONTROL_MODE:
                        doorLockBle.bankCardDel(bleMac, bankNumber);
                        break;
                    default:
                        dismissLoading();
                        showPasswordChangeFailDialog(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                dismissLoading2();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String mac, DoorStateData doorStateData) {

            }
        });
        connectRetryCount = 0;
        operationDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Reads one bank's passcode over BLE. On SUCCESS it stores the passcode in passCodeData and
     * opens the passcode dialog on the UI thread. Any other result shows nothing, and since
     * operationDone is already true, the disconnect that follows stays silent as well.
     */
    private void getPassCodeBle(int bankNumber) {
        showLoading();

        final String bleMac = currentDoor.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String mac, CommandResult command) {
                if (command.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_GET) {
                    dismissLoading();

                    operationDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) command.getResult();
                    switch (result) {
                        case SUCCESS:
                            // Replaces any earlier read. The dialog and any later delete use this
                            // data's bank number.
                            passCodeData = (DoorBankPassCodeData) command.getData();
                            runOnUiThread(showPassCodeDialogTask);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String mac, EConnectionState state) {
                if (!bleMac.equals(mac)) {
                    return;
                }

                switch (state) {
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    case DISCONNECTED:
                        dismissLoading();
                        // Here an early disconnect shows the failure dialog that closes the
                        // screen. In the delete flows it shows only a message.
                        if (!operationDone) {
                            showPasswordChangeFailDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    dismissLoading2();
                                    finish();
                                }
                            });
                        }
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            dismissLoading();
                            showPasswordChangeFailDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    dismissLoading2();
                                    finish();
                                }
                            });
                        }
                        break;
                    case CONTROL_MODE:
                        // bankPasscodeGet is sent once control mode is reached.
                        doorLockBle.bankPasscodeGet(bleMac, bankNumber);
                        break;
                    default:
                        dismissLoading();
                        showPasswordChangeFailDialog(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                dismissLoading2();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String mac, DoorStateData doorStateData) {

            }
        });
        connectRetryCount = 0;
        operationDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Writes an NFC id into one bank over BLE. The Base64 id is decoded to bytes before
     * connecting. On the DOOR_BANK_CARD_SET reply, SUCCESS marks the card as set, OVERLAP reports
     * through showCardOverlapFail, and anything else reports failure. Connection trouble shows an
     * alert that leaves the screen open.
     */
    private void setCardBle(int bankNumber, String nfcId) {
        showLoading();

        final String bleMac = currentDoor.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());
        // Decoded once, up front, so every connect attempt sends the same bytes.
        final byte[] nfcIdBytes = Base64.decode(nfcId, Base64.DEFAULT);
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String mac, CommandResult command) {
                // Unlike the delete flows, command replies are first filtered by the lock address.
                if (!bleMac.equals(mac)) {
                    return;
                }
                ECommandResult result = (ECommandResult) command.getResult();
                DoorBankCardData data = (DoorBankCardData) command.getData();
                if (command.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_SET) {
                    dismissLoading();

                    operationDone = true;
                    doorLockBle.disconnect(bleMac);

                    // Both numbers use two digits, so bank 7 prints as 07. The overlap number is
                    // the one showCardOverlapFail prints.
                    String bankNumberText = String.format(Locale.getDefault(), "%02d",
                            Integer.valueOf(data.getBankNumber()));
                    String bankNumberOverlapText = String.format(Locale.getDefault(), "%02d",
                            Integer.valueOf(data.getBankNumberOverlap()));
                    switch (result) {
                        case SUCCESS:
                            // The reply's bank decides which entry is marked as holding a card.
                            int bankNumber = data.getBankNumber();
                            DoorBankInfoData info = bankInfoList.get(bankNumber - 1);
                            info.setCardUse(true);
                            updateBankVisibility(bankNumber, info.isPassCodeUse(), info.isCardUse());
                            showCardChangeSuccess(bankNumberText, null);
                            break;
                        case OVERLAP:
                            showCardOverlapFail(bankNumberOverlapText);
                            break;
                        default:
                            showCardChangeFail(bankNumberText);
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String mac, EConnectionState state) {
                if (!bleMac.equals(mac)) {
                    return;
                }

                switch (state) {
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    // A disconnect before the reply reports failure for the requested bank, the
                    // method parameter.
                    case DISCONNECTED:
                        dismissLoading();
                        if (!operationDone) {
                            String bankNumberText = String.format(Locale.getDefault(), "%02d",
                                    Integer.valueOf(bankNumber));
                            showCardChangeFail(bankNumberText);
                        }
                        break;
                    // Same three-attempt limit. The final failure uses showPasswordChangeFail,
                    // which passes no listener, so the screen stays open.
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            dismissLoading();
                            showPasswordChangeFail();
                        }
                        break;
                    case CONTROL_MODE:
                        // bankNfcIdSet receives the decoded bytes once control mode is reached.
                        doorLockBle.bankNfcIdSet(bleMac, bankNumber, nfcIdBytes);
                        break;
                    default:
                        dismissLoading();
                        showPasswordChangeFail();
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String mac, DoorStateData doorStateData) {

            }
        });
        connectRetryCount = 0;
        operationDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Reads the status of every bank over BLE; this is the non-bridge source of bankInfoList.
     * SUCCESS replaces the list and redraws all rows. NOT_SUPPORT, and any other result, end in
     * dialogs that close the screen; for other results every bank button is disabled first.
     */
    private void getBanksInfoBle() {
        showLoading();

        final String bleMac = currentDoor.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String mac, CommandResult command) {
                if (!bleMac.equals(mac)) {
                    return;
                }
                if (command.getDoorCommand() == EDoorCommand.DOOR_BANKS_INFO_GET) {
                    dismissLoading();

                    operationDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) command.getResult();
                    switch (result) {
                        case SUCCESS:
                            // Unchecked cast: the reply's data is taken as a list of
                            // DoorBankInfoData in bank order, with entry 0 for bank 1.
                            bankInfoList = (List<DoorBankInfoData>) command.getData();
                            runOnUiThread(updateBankViews);
                            break;
                        // The lock answered that it cannot report banks; the dialog's button
                        // closes the screen.
                        case NOT_SUPPORT:
                            showNotSupportedDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    dismissLoading2();
                                    finish();
                                }
                            });
                            break;
                        default:
                            // Buttons are disabled on the UI thread before the dialog is queued,
                            // so no bank action can start while it is pending.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setBankButtonsEnabled(false);
                                }
                            });
                            showNotConfirmDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dismissLoading2();
                                    finish();
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String mac, EConnectionState state) {
                if (!bleMac.equals(mac)) {
                    return;
                }
                switch (state) {
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    case DISCONNECTED:
                        dismissLoading();
                        // An early disconnect during this read shows the not-supported dialog,
                        // which closes the screen.
                        if (!operationDone) {
                            showNotSupportedDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    dismissLoading2();
                                    finish();
                                }
                            });
                        }
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            dismissLoading();
                            showPasswordChangeFailDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    dismissLoading2();
                                    finish();
                                }
                            });
                        }
                        break;
                    // banksInformationGet takes only the address, because all banks come back in
                    // one reply.
                    case CONTROL_MODE:
                        doorLockBle.banksInformationGet(bleMac);
                        break;
                    default:
                        dismissLoading();
                        showPasswordChangeFailDialog(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                dismissLoading2();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String mac, DoorStateData doorStateData) {

            }
        });
        connectRetryCount = 0;
        operationDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Turns the bridge's bank status bytes into the same list shape the BLE read returns.
     * Utils.byteArrayToBinaryString produces text that is read two characters at a time: the first
     * of each pair is the passcode flag, the second the card flag, and only a "1" counts as set.
     * For 10011100 the result is: bank 1 passcode only, bank 2 card only, bank 3 both, bank 4
     * neither.
     */
    private List<DoorBankInfoData> parseBankInfo(byte[] infoList) {
        String binaryInfoList = Utils.byteArrayToBinaryString(infoList);
        List<DoorBankInfoData> dataList = new ArrayList<DoorBankInfoData>();
        int startIndex = 0;
        // Each pass consumes two characters, so the text length must be even; with an odd length
        // the second substring runs past the end and throws. A 40-character text yields 20
        // entries.
        while (startIndex < binaryInfoList.length()) {
            String passCodeText = binaryInfoList.substring(startIndex, startIndex + 1);
            startIndex += 1;
            String cardText = binaryInfoList.substring(startIndex, startIndex + 1);
            startIndex += 1;
            DoorBankInfoData data = new DoorBankInfoData();
            data.setPassCodeUse(passCodeText.equals("1"));
            data.setCardUse(cardText.equals("1"));
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * Wraps the bridge result text in a PushMessage. It returns null for null, empty or unparsable
     * JSON, and the caller then treats the command as failed.
     */
    private PushMessage parseBridgeResult(String json) {
        try {
            if (json != null && !json.equals("")) {
                JSONObject object = new JSONObject(json);
                return new PushMessage(object);
            }
        } catch (Exception e) {
            // Parse errors, and anything the PushMessage constructor throws, are swallowed here
            // after the stack trace is printed.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Routes a bank number to that row's visibility method; numbers outside 1 to 20 are ignored.
     * It can be called from any thread, because each row method posts its work with runOnUiThread.
     */
    protected void updateBankVisibility(int bankNumber, boolean isPassCodeUse, boolean isCardUse) {
        switch (bankNumber) {
            case 1:
                setBank01Visibility(isPassCodeUse, isCardUse);
                break;
            case 2:
                setBank02Visibility(isPassCodeUse, isCardUse);
                break;
            case 3:
                setBank03Visibility(isPassCodeUse, isCardUse);
                break;
            case 4:
                setBank04Visibility(isPassCodeUse, isCardUse);
                break;
            case 5:
                setBank05Visibility(isPassCodeUse, isCardUse);
                break;
            case 6:
                setBank06Visibility(isPassCodeUse, isCardUse);
                break;
            case 7:
                setBank07Visibility(isPassCodeUse, isCardUse);
                break;
            case 8:
                setBank08Visibility(isPassCodeUse, isCardUse);
                break;
            case 9:
                setBank09Visibility(isPassCodeUse, isCardUse);
                break;
            case 10:
                setBank10Visibility(isPassCodeUse, isCardUse);
                break;
            case 11:
                setBank11Visibility(isPassCodeUse, isCardUse);
                break;
            case 12:
                setBank12Visibility(isPassCodeUse, isCardUse);
                break;
            case 13:
                setBank13Visibility(isPassCodeUse, isCardUse);
                break;
            case 14:
                setBank14Visibility(isPassCodeUse, isCardUse);
                break;
            case 15:
                setBank15Visibility(isPassCodeUse, isCardUse);
                break;
            case 16:
                setBank16Visibility(isPassCodeUse, isCardUse);
                break;
            case 17:
                setBank17Visibility(isPassCodeUse, isCardUse);
                break;
            case 18:
                setBank18Visibility(isPassCodeUse, isCardUse);
                break;
            case 19:
                setBank19Visibility(isPassCodeUse, isCardUse);
                break;
            case 20:
                setBank20Visibility(isPassCodeUse, isCardUse);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the handler and the poll task at construction. The no-argument Handler binds to the
     * constructing thread's Looper, which for an activity is the main thread, so polls start
     * there. The task reads bridgeRequestId when it runs, so it always polls the latest stored id.
     */
    public DoorLockConfigBanksMgtMainActivity() {
        handler = new Handler();
        bridgeResultRetryTask = new Runnable() {

            @Override
            public void run() {
                queryBridgeResult(bridgeRequestId);
            }
        };
    }

    /**
     * Enables or disables all seven buttons of every bank row. Its one caller is the failed BLE
     * bank read, which passes false; no method in this class passes true.
     */
    protected void setBankButtonsEnabled(boolean enabled) {
        // Bank 1's buttons, including the NFC button, whose visibility the row methods leave
        // alone.
        bank01PasswordRegisterButton.setEnabled(enabled);
        bank01PasswordEditButton.setEnabled(enabled);
        bank01PasswordConfirmButton.setEnabled(enabled);
        bank01NfcRegisterButton.setEnabled(enabled);
        bank01CardRegisterButton.setEnabled(enabled);
        bank01CardReRegisterButton.setEnabled(enabled);
        bank01CardRemoveButton.setEnabled(enabled);

        bank02PasswordRegisterButton.setEnabled(enabled);
        bank02PasswordEditButton.setEnabled(enabled);
        bank02PasswordConfirmButton.setEnabled(enabled);
        bank02NfcRegisterButton.setEnabled(enabled);
        bank02CardRegisterButton.setEnabled(enabled);
        bank02CardReRegisterButton.setEnabled(enabled);
        bank02CardRemoveButton.setEnabled(enabled);

        bank03PasswordRegisterButton.setEnabled(enabled);
        bank03PasswordEditButton.setEnabled(enabled);
        bank03PasswordConfirmButton.setEnabled(enabled);
        bank03NfcRegisterButton.setEnabled(enabled);
        bank03CardRegisterButton.setEnabled(enabled);
        bank03CardReRegisterButton.setEnabled(enabled);
        bank03CardRemoveButton.setEnabled(enabled);

        bank04PasswordRegisterButton.setEnabled(enabled);
        bank04PasswordEditButton.setEnabled(enabled);
        bank04PasswordConfirmButton.setEnabled(enabled);
        bank04NfcRegisterButton.setEnabled(enabled);
        bank04CardRegisterButton.setEnabled(enabled);
        bank04CardReRegisterButton.setEnabled(enabled);
        bank04CardRemoveButton.setEnabled(enabled);

        bank05PasswordRegisterButton.setEnabled(enabled);
        bank05PasswordEditButton.setEnabled(enabled);
        bank05PasswordConfirmButton.setEnabled(enabled);
        bank05NfcRegisterButton.setEnabled(enabled);
        bank05CardRegisterButton.setEnabled(enabled);
        bank05CardReRegisterButton.setEnabled(enabled);
        bank05CardRemoveButton.setEnabled(enabled);

        bank06PasswordRegisterButton.setEnabled(enabled);
        bank06PasswordEditButton.setEnabled(enabled);
        bank06PasswordConfirmButton.setEnabled(enabled);
        bank06NfcRegisterButton.setEnabled(enabled);
        bank06CardRegisterButton.setEnabled(enabled);
        bank06CardReRegisterButton.setEnabled(enabled);
        bank06CardRemoveButton.setEnabled(enabled);

        bank07PasswordRegisterButton.setEnabled(enabled);
        bank07PasswordEditButton.setEnabled(enabled);
        bank07PasswordConfirmButton.setEnabled(enabled);
        bank07NfcRegisterButton.setEnabled(enabled);
        bank07CardRegisterButton.setEnabled(enabled);
        bank07CardReRegisterButton.setEnabled(enabled);
        bank07CardRemoveButton.setEnabled(enabled);

        bank08PasswordRegisterButton.setEnabled(enabled);
        bank08PasswordEditButton.setEnabled(enabled);
        bank08PasswordConfirmButton.setEnabled(enabled);
        bank08NfcRegisterButton.setEnabled(enabled);
        bank08CardRegisterButton.setEnabled(enabled);
        bank08CardReRegisterButton.setEnabled(enabled);
        bank08CardRemoveButton.setEnabled(enabled);

        bank09PasswordRegisterButton.setEnabled(enabled);
        bank09PasswordEditButton.setEnabled(enabled);
        bank09PasswordConfirmButton.setEnabled(enabled);
        bank09NfcRegisterButton.setEnabled(enabled);
        bank09CardRegisterButton.setEnabled(enabled);
        bank09CardReRegisterButton.setEnabled(enabled);
        bank09CardRemoveButton.setEnabled(enabled);

        bank10PasswordRegisterButton.setEnabled(enabled);
        bank10PasswordEditButton.setEnabled(enabled);
        bank10PasswordConfirmButton.setEnabled(enabled);
        bank10NfcRegisterButton.setEnabled(enabled);
        bank10CardRegisterButton.setEnabled(enabled);
        bank10CardReRegisterButton.setEnabled(enabled);
        bank10CardRemoveButton.setEnabled(enabled);

        bank11PasswordRegisterButton.setEnabled(enabled);
        bank11PasswordEditButton.setEnabled(enabled);
        bank11PasswordConfirmButton.setEnabled(enabled);
        bank11NfcRegisterButton.setEnabled(enabled);
        bank11CardRegisterButton.setEnabled(enabled);
        bank11CardReRegisterButton.setEnabled(enabled);
        bank11CardRemoveButton.setEnabled(enabled);

        bank12PasswordRegisterButton.setEnabled(enabled);
        bank12PasswordEditButton.setEnabled(enabled);
        bank12PasswordConfirmButton.setEnabled(enabled);
        bank12NfcRegisterButton.setEnabled(enabled);
        bank12CardRegisterButton.setEnabled(enabled);
        bank12CardReRegisterButton.setEnabled(enabled);
        bank12CardRemoveButton.setEnabled(enabled);

        bank13PasswordRegisterButton.setEnabled(enabled);
        bank13PasswordEditButton.setEnabled(enabled);
        bank13PasswordConfirmButton.setEnabled(enabled);
        bank13NfcRegisterButton.setEnabled(enabled);
        bank13CardRegisterButton.setEnabled(enabled);
        bank13CardReRegisterButton.setEnabled(enabled);
        bank13CardRemoveButton.setEnabled(enabled);

        bank14PasswordRegisterButton.setEnabled(enabled);
        bank14PasswordEditButton.setEnabled(enabled);
        bank14PasswordConfirmButton.setEnabled(enabled);
        bank14NfcRegisterButton.setEnabled(enabled);
        bank14CardRegisterButton.setEnabled(enabled);
        bank14CardReRegisterButton.setEnabled(enabled);
        bank14CardRemoveButton.setEnabled(enabled);

        bank15PasswordRegisterButton.setEnabled(enabled);
        bank15PasswordEditButton.setEnabled(enabled);
        bank15PasswordConfirmButton.setEnabled(enabled);
        bank15NfcRegisterButton.setEnabled(enabled);
        bank15CardRegisterButton.setEnabled(enabled);
        bank15CardReRegisterButton.setEnabled(enabled);
        bank15CardRemoveButton.setEnabled(enabled);

        bank16PasswordRegisterButton.setEnabled(enabled);
        bank16PasswordEditButton.setEnabled(enabled);
        bank16PasswordConfirmButton.setEnabled(enabled);
        bank16NfcRegisterButton.setEnabled(enabled);
        bank16CardRegisterButton.setEnabled(enabled);
        bank16CardReRegisterButton.setEnabled(enabled);
        bank16CardRemoveButton.setEnabled(enabled);

        bank17PasswordRegisterButton.setEnabled(enabled);
        bank17PasswordEditButton.setEnabled(enabled);
        bank17PasswordConfirmButton.setEnabled(enabled);
        bank17NfcRegisterButton.setEnabled(enabled);
        bank17CardRegisterButton.setEnabled(enabled);
        bank17CardReRegisterButton.setEnabled(enabled);
        bank17CardRemoveButton.setEnabled(enabled);

        bank18PasswordRegisterButton.setEnabled(enabled);
        bank18PasswordEditButton.setEnabled(enabled);
        bank18PasswordConfirmButton.setEnabled(enabled);
        bank18NfcRegisterButton.setEnabled(enabled);
        bank18CardRegisterButton.setEnabled(enabled);
        bank18CardReRegisterButton.setEnabled(enabled);
        bank18CardRemoveButton.setEnabled(enabled);

        bank19PasswordRegisterButton.setEnabled(enabled);
        bank19PasswordEditButton.setEnabled(enabled);
        bank19PasswordConfirmButton.setEnabled(enabled);
        bank19NfcRegisterButton.setEnabled(enabled);
        bank19CardRegisterButton.setEnabled(enabled);
        bank19CardReRegisterButton.setEnabled(enabled);
        bank19CardRemoveButton.setEnabled(enabled);

        // Bank 20's buttons, the last row.
        bank20PasswordRegisterButton.setEnabled(enabled);
        bank20PasswordEditButton.setEnabled(enabled);
        bank20PasswordConfirmButton.setEnabled(enabled);
        bank20NfcRegisterButton.setEnabled(enabled);
        bank20CardRegisterButton.setEnabled(enabled);
        bank20CardReRegisterButton.setEnabled(enabled);
        bank20CardRemoveButton.setEnabled(enabled);
    }

    /**
     * Shows bank 1's row for the given flags, on the UI thread. With a passcode, the text and the
     * Edit and Confirm buttons show and Register hides; without one, the reverse. The card flag
     * works the same way with ReRegister and Remove. The NFC button is left as it is.
     */
    private void setBank01Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank01PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank01PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank01PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank01PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank01PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank01CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank01CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                // Register shows only when no card is set, so Register and Remove never show
                // together.
                bank01CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank01CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank01CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 2's row. updateBankVisibility case 2 calls it, for example after onActivityResult
     * changes bankInfoList entry 1.
     */
    private void setBank02Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank02PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank02PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank02PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank02PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank02PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank02CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank02CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank02CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank02CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank02CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 3's row. A successful bridge card write for bank 3 ends here with the card flag true,
     * which hides Register and shows ReRegister and Remove.
     */
    private void setBank03Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank03PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank03PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank03PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank03PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank03PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank03CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank03CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank03CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank03CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank03CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 4's row. A passcode delete on bank 4 calls it with the passcode flag false, bringing
     * back the empty text and the Register button.
     */
    private void setBank04Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank04PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank04PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank04PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank04PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank04PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank04CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank04CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank04CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank04CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank04CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 5's row. Both flags come from bankInfoList entry 4, so both halves of the row are
     * redrawn together.
     */
    private void setBank05Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank05PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank05PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank05PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank05PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank05PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank05CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank05CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank05CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank05CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank05CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 6's row. The Runnable captures the final flags, so a later call for the same bank
     * queues another redraw, and the last one to run wins.
     */
    private void setBank06Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank06PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank06PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank06PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank06PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank06PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank06CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank06CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank06CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank06CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank06CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 7's row. The passcode and card halves are independent: flags true and false show Edit
     * and Confirm beside the card Register button.
     */
    private void setBank07Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank07PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank07PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank07PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank07PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank07PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank07CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank07CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank07CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank07CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank07CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 8's row, called from updateBankViews with entry 7 after a full BLE or bridge status
     * read.
     */
    private void setBank08Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank08PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank08PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank08PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank08PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank08PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank08CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank08CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank08CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank08CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank08CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 9's row, with the same mapping: each flag shows one text and hides the other.
     */
    private void setBank09Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank09PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank09PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank09PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank09PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank09PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank09CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank09CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank09CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank09CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank09CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 10's row, reached only through updateBankVisibility case 10.
     */
    private void setBank10Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank10PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank10PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank10PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank10PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank10PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank10CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank10CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank10CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank10CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank10CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 11's row. setBankButtonsEnabled(false) does not change visibility, so disabled buttons
     * stay visible here.
     */
    private void setBank11Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank11PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank11PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank11PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank11PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank11PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank11CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank11CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank11CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank11CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank11CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 12's row. A card delete that the lock confirms for bank 12 passes a card flag of false.
     */
    private void setBank12Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank12PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank12PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank12PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank12PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank12PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank12CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank12CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank12CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank12CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank12CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 13's row. It can be called from a BLE callback, since the work is handed to
     * runOnUiThread.
     */
    private void setBank13Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank13PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank13PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank13PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank13PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank13PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank13CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank13CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank13CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank13CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank13CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 14's row. Confirm shows only when a passcode is set, so reading a passcode is offered
     * only for a bank that holds one.
     */
    private void setBank14Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank14PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank14PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank14PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank14PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank14PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank14CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank14CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank14CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank14CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank14CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 15's row. The card ReRegister and Remove buttons appear and hide together, both tied to
     * the card flag.
     */
    private void setBank15Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank15PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank15PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank15PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank15PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank15PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank15CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank15CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank15CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank15CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank15CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 16's row, with flags from entry 15 of bankInfoList.
     */
    private void setBank16Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank16PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank16PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank16PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank16PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank16PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank16CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank16CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank16CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank16CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank16CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 17's row. For each flag the register text and the empty text are opposites, so exactly
     * one of them shows.
     */
    private void setBank17Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank17PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank17PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank17PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank17PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank17PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank17CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank17CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank17CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank17CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank17CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 18's row. After a bridge status read, its flags are the characters at positions 34 and
     * 35 of the decoded text.
     */
    private void setBank18Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank18PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank18PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank18PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank18PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank18PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank18CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank18CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank18CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank18CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank18CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 19's row. From parseBankInfo, its flags are characters 36 and 37.
     */
    private void setBank19Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank19PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank19PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank19PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank19PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank19PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank19CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank19CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank19CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank19CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank19CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 20's row, the last case in updateBankVisibility. Its flags are characters 38 and 39 of
     * a 40-character status text.
     */
    private void setBank20Visibility(final boolean isPassCodeUse, final boolean isCardUse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bank20PasswordRegisterText.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank20PasswordEmptyText.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank20PasswordRegisterButton.setVisibility(isPassCodeUse ? View.GONE : View.VISIBLE);
                bank20PasswordEditButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);
                bank20PasswordConfirmButton.setVisibility(isPassCodeUse ? View.VISIBLE : View.GONE);

                bank20CardRegisterText.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank20CardEmptyText.setVisibility(isCardUse ? View.GONE : View.VISIBLE);
                bank20CardRegisterButton.setVisibility(isCardUse ? View.GONE : View.VISIBLE);

                bank20CardReRegisterButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
                bank20CardRemoveButton.setVisibility(isCardUse ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Opens the passcode screen in Register mode for the tapped bank, after the one-second
     * debounce.
     */
    View.OnClickListener onPassCodeRegisterClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The tag set in the bind method, such as 12 for bank 12's button.
            int bankNumber = (int) view.getTag();
            startPassCodeActivity("Register", bankNumber);
        }
    };

    /**
     * Opens the passcode screen in Edit mode for the tapped bank; onActivityResult treats Edit
     * like Register.
     */
    View.OnClickListener onPassCodeEditClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int bankNumber = (int) view.getTag();
            startPassCodeActivity("Edit", bankNumber);
        }
    };

    /**
     * Reads the stored passcode for the tapped bank so it can be shown and then optionally
     * deleted. The route follows bridgeMode.
     */
    View.OnClickListener onPassCodeConfirmClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int bankNumber = (int) view.getTag();
            if (bridgeMode) {
                requestPasscodeByBridge(bankNumber);
            } else {
                getPassCodeBle(bankNumber);
            }
        }
    };

    /**
     * Starts the NFC registration chain for the tapped bank: door permissions, user pick, NFC id
     * lookup, then the card write.
     */
    View.OnClickListener onNfcRegisterClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int bankNumber = (int) view.getTag();
            requestPermissionsForDoor(bankNumber);
        }
    };

    /**
     * Opens the card screen in Register mode, or shows the NFC warning when the device has no NFC
     * adapter.
     */
    View.OnClickListener onCardRegisterClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Checked after lastClickTime is updated, so a tap that only shows the warning still
            // starts the one-second window.
            if (!nfcAvailable) {
                runOnUiThread(showNfcNotSupportedTask);
                return;
            }

            int bankNumber = (int) view.getTag();
            startCardActivity("Register", bankNumber);
        }
    };

    /**
     * Shares the NFC check with card register and opens the card screen for the tapped bank. It
     * neither checks nor updates lastClickTime.
     */
    View.OnClickListener onCardReRegisterClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!nfcAvailable) {
                runOnUiThread(showNfcNotSupportedTask);
                return;
            }

            int bankNumber = (int) view.getTag();
            startCardActivity("Register", bankNumber);
        }
    };

    /**
     * Starts the confirm-then-remove flow for the tapped bank. The click itself is not debounced,
     * but the confirm dialog's buttons are.
     */
    View.OnClickListener onCardRemoveClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int bankNumber = (int) view.getTag();
            onCardDeleteRequest(bankNumber);
        }
    };

    /**
     * Button handler for the dialog from showCustomDialog: it closes the dialog and starts the BLE
     * read of all banks. confirmDialog must be the dialog this handler belongs to.
     */
    View.OnClickListener onBankInfoRetryClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            confirmDialog.dismiss();
            getBanksInfoBle();
        }
    };

    /**
     * Redraws every row from bankInfoList and does nothing while the list is null. A 20-entry list
     * updates rows 1 to 20; entries past 20 reach updateBankVisibility's default case and are
     * skipped.
     */
    Runnable updateBankViews = new Runnable() {
        @Override
        public void run() {
            if (bankInfoList == null) {
                return;
            }

            for (int i = 0; i < bankInfoList.size(); i++) {
                int bankNumber = i + 1;
                // Index bankNumber - 1 equals i.
                boolean isPassCodeUse = bankInfoList.get(bankNumber - 1).isPassCodeUse();
                boolean isCardUse = bankInfoList.get(bankNumber - 1).isCardUse();
                updateBankVisibility(bankNumber, isPassCodeUse, isCardUse);
            }
        }
    };

    /**
     * Run through runOnUiThread after a passcode read, so the dialog is built on the main thread.
     */
    Runnable showPassCodeDialogTask = new Runnable() {

        @Override
        public void run() {
            showPassCodeDialog();
        }
    };

    /**
     * Run on the UI thread when a card button is tapped on a device without NFC.
     */
    Runnable showNfcNotSupportedTask = new Runnable() {

        @Override
        public void run() {
            showNfcNotSupported();
        }
    };

    /**
     * Reads passCodeData when it runs, so the message names the bank whose passcode was read.
     */
    Runnable passCodeDeleteSuccessTask = new Runnable() {

        @Override
        public void run() {
            showPassCodeDeleteSuccess(passCodeData.getBankNumber());
        }
    };

    /**
     * Failure counterpart, also naming passCodeData's bank.
     */
    Runnable passCodeDeleteFailTask = new Runnable() {

        @Override
        public void run() {
            showPassCodeDeleteFail(passCodeData.getBankNumber());
        }
    };

    /**
     * Reads cardData when it runs; onCardDeleteRequest sets its bank before any card delete
     * starts.
     */
    Runnable cardDeleteSuccessTask = new Runnable() {

        @Override
        public void run() {
            showCardDeleteSuccess(cardData.getBankNumber());
        }
    };

    /**
     * Failure counterpart for card deletes, used by the BLE, bridge and poll paths alike.
     */
    Runnable cardDeleteFailTask = new Runnable() {

        @Override
        public void run() {
            showCardDeleteFail(cardData.getBankNumber());
        }
    };

    /**
     * Main-thread handler created in the constructor; it holds the pending bridge poll.
     */
    private Handler handler;
    /**
     * Polls the result for bridgeRequestId. Every bridge request posts it; it is removed when a
     * push arrives or an immediate failure makes polling unnecessary.
     */
    private Runnable bridgeResultRetryTask;
    /**
     * Time of the last accepted tap, in elapsedRealtime milliseconds, shared by all debounced
     * handlers. The initial 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    /**
     * Asks the server for the stored outcome of a bridge command when no push came within
     * timeoutMillis. In both outcomes bridgeRequestId becomes -1, so a later push for the same
     * command no longer matches and is ignored. A parsed result goes to handleBridgeCommandResult
     * with pendingBridgeCommand; a missing, unparsable or failed result goes to
     * handleBridgeCommandFailure.
     */
    private void queryBridgeResult(final long bridgeCmdUid) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestBridgeResult(bridgeCmdUid, new ApiServer20.ICallbackApiServer20() {

                    @Override
                    public void onFail(String message) {
                        // A failed poll only hides loading; no message is shown for any command
                        // type.
                        bridgeRequestId = -1;
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        bridgeRequestId = -1;
                        RequestBridgeResult.Response response = (RequestBridgeResult.Response) object;
                        switch (response.getResultType()) {
                            case SUCCESS:
                                PushMessage pushMessage = parseBridgeResult(response.getData());
                                if (pushMessage != null) {
                                    // Interpreted by pendingBridgeCommand, the type recorded when
                                    // the request was sent.
                                    handleBridgeCommandResult(pendingBridgeCommand, pushMessage);
                                } else {
                                    handleBridgeCommandFailure(pendingBridgeCommand);
                                }
                                break;
                            default:
                                handleBridgeCommandFailure(pendingBridgeCommand);
                                break;
                        }
                        dismissLoading();
                    }
                });
    }

    /**
     * Applies a bridge reply, from a push or a poll, according to its type. Each branch counts as
     * success only when the result code is ResultCode.SUCCESS and isSucceed is true. Bank numbers
     * come from selectedBankNumber, except in the passcode read, which takes the message's user
     * number.
     */
    private void handleBridgeCommandResult(MessageType messageType, PushMessage message) {
        switch (messageType) {
            case BRIDGE_DOOR_BANK_GET_PASSCODE:
                // Two checks: the relay's result code, then the message's own success flag, which
                // is read only when the code passes.
                boolean success = message.getResultCode() == ResultCode.SUCCESS;
                if (success) {
                    success = message.isSucceed();
                }
                // When false, this branch shows nothing and leaves passCodeData as it was.
                if (success) {
                    DoorBankPassCodeData data = new DoorBankPassCodeData();
                    // The dialog and any later delete target the bank named by the reply's user
                    // number.
                    data.setBankNumber(message.getUserNo());
                    data.setPassCode(message.getPasscode());
                    passCodeData = data;
                    runOnUiThread(showPassCodeDialogTask);
                }
                break;
            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                success = message.getResultCode() == ResultCode.SUCCESS;
                if (success) {
                    success = message.isSucceed();
                }
                if (success) {
                    // selectedBankNumber was set when the remove request was sent, so bank 9
                    // updates entry 8.
                    DoorBankInfoData info = bankInfoList.get(selectedBankNumber - 1);
                    info.setPassCodeUse(false);
                    updateBankVisibility(selectedBankNumber, info.isPassCodeUse(), info.isCardUse());
                    runOnUiThread(passCodeDeleteSuccessTask);
                } else {
                    runOnUiThread(passCodeDeleteFailTask);
                }
                break;
            case BRIDGE_DOOR_BANK_STATUS:
                success = message.getResultCode() == ResultCode.SUCCESS;
                if (success) {
                    success = message.isSucceed();
                }
                if (success) {
                    // The bank field is Base64 text. The decoded bytes go through parseBankInfo,
                    // and the resulting list replaces bankInfoList entirely.
                    byte[] bEnBankInfoList = Base64.decode(message.getBank(), Base64.DEFAULT);
                    bankInfoList = parseBankInfo(bEnBankInfoList);
                    runOnUiThread(updateBankViews);
                } else {
                    showNotConfirmDialog(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dismissLoading2();
                            finish();
                        }
                    });
                }
                break;
            case BRIDGE_DOOR_BANK_SET_RFID:
                success = message.getResultCode() == ResultCode.SUCCESS;
                if (success) {
                    success = message.isSucceed();
                }
                // Formatted before the branch because both outcomes print it; bank 3 prints as 03.
                String bankNumberText = String.format(Locale.getDefault(), "%02d",
                        selectedBankNumber);
                if (success) {
                    DoorBankInfoData info = bankInfoList.get(selectedBankNumber - 1);
                    info.setCardUse(true);
                    updateBankVisibility(selectedBankNumber, info.isPassCodeUse(), info.isCardUse());
                    showCardChangeSuccess(bankNumberText, null);
                } else {
                    showCardChangeFail(bankNumberText);
                }
                break;
            case BRIDGE_DOOR_BANK_REMOVE_RFID:
                success = message.getResultCode() == ResultCode.SUCCESS;
                if (success) {
                    success = message.isSucceed();
                }
                if (success) {
                    // Clears the card flag for the bank recorded when the remove request was sent,
                    // then redraws that row.
                    DoorBankInfoData info = bankInfoList.get(selectedBankNumber - 1);
                    info.setCardUse(false);
                    updateBankVisibility(selectedBankNumber, info.isPassCodeUse(), info.isCardUse());
                    runOnUiThread(cardDeleteSuccessTask);
                } else {
                    runOnUiThread(cardDeleteFailTask);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports a bridge command whose result could not be fetched or parsed. A failed status read
     * closes the screen through its dialog. Card set, card remove and passcode remove show their
     * failure messages. The passcode read and any other type show nothing.
     */
    private void handleBridgeCommandFailure(MessageType messageType) {
        switch (messageType) {
            case BRIDGE_DOOR_BANK_STATUS:
                showNotConfirmDialog(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dismissLoading2();
                        finish();
                    }
                });
                break;
            case BRIDGE_DOOR_BANK_SET_RFID:
                String bankNumberText = String.format(Locale.getDefault(), "%02d",
                        selectedBankNumber);
                showCardChangeFail(bankNumberText);
                break;
            case BRIDGE_DOOR_BANK_REMOVE_RFID:
                runOnUiThread(cardDeleteFailTask);
                break;
            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                runOnUiThread(passCodeDeleteFailTask);
                break;
            default:
                break;
        }
    }

    /**
     * Bound KService instance; non-null between onServiceConnected and onServiceDisconnected.
     */
    KService bleService = null;

    /**
     * On connect, registers serviceCallback so that bridge pushes reach this screen, then calls
     * syncDoorKeys.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleService = ((KService.LocalBinder) iBinder).getService();
            bleService.setListener(serviceCallback);
            bleService.syncDoorKeys();
        }

        // Android calls this when the connection is lost unexpectedly, not on unbindService.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService.setListener(null);
            bleService = null;
        }
    };

    /**
     * Receives bridge pushes from KService. onResponse acts only in bridge mode, and only for the
     * push whose bridgeCmdUid equals bridgeRequestId. It cancels the poll, applies the result by
     * the message's own type and hides loading.
     */
    ServiceListener serviceCallback = new ServiceListener() {
        @Override
        public void onRequest(MessageType type, long bridgeCmdUid) {
            type.ordinal();
        }

        @Override
        public void onResponse(PushMessage msg) {
            if (!bridgeMode) {
                return;
            }
            // After a poll has run, bridgeRequestId is -1, so late pushes are dropped here. A
            // matching push leaves the id unchanged, so a second push with the same uid would be
            // applied again.
            if (bridgeRequestId != msg.getBridgeCmdUid()) {
                return;
            }
            // Cancelled before handling, so the poll does not also fetch and apply the same
            // result.
            handler.removeCallbacks(bridgeResultRetryTask);
            handleBridgeCommandResult(msg.getMessageType(), msg);
            dismissLoading();
        }
    };

    /**
     * Shows the passcode held in passCodeData. The dialog's button closes it and opens the delete
     * confirmation for the same bank. Called through showPassCodeDialogTask on the UI thread.
     */
    private void showPassCodeDialog() {
        String passCode = passCodeData.getPassCode();
        passCodeDialog = new PassCodeConfirmDialog(this, passCode, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                passCodeDialog.dismiss();
                confirmPassCodeDelete();
            }
        });
        passCodeDialog.show();
    }

    /**
     * Warning shown when a card register or re-register button is tapped on a device without NFC;
     * no listener is attached.
     */
    protected void showNfcNotSupported() {
        String message = getString(R.string.door_config_banks_mgt_nfc_not_supported);
        showMessageDialog(message, com.quavolio.evsato.dialog.MessageType.WARRING, null);
    }

    /**
     * Builds the delete confirmation text from the item word and the two-digit bank, such as 04
     * for bank 4, and shows it with the caller's confirm and cancel listeners.
     */
    protected void showPassCodeDeleteDialog(int bankNumber, View.OnClickListener confirmListener,
                                            View.OnClickListener cancelListener) {
        String message = getString(R.string.door_config_banks_mgt_item);
        String bankNumberText = String.format(Locale.getDefault(), "%02d", bankNumber);
        String bankMessage = String.format(Locale.getDefault(),
                getString(R.string.door_config_banks_mgt_item_passcode_delete_confirm), message, bankNumberText);
        showConfirmDialog(bankMessage, com.quavolio.evsato.dialog.MessageType.WARRING, confirmListener, cancelListener);
    }

    /**
     * Information message after a passcode delete, naming the bank with two digits.
     */
    protected void showPassCodeDeleteSuccess(int bankNumber) {
        String message = getString(R.string.door_config_banks_mgt_item);
        String bankNumberText = String.format(Locale.getDefault(), "%02d", bankNumber);
        showMessageDialog(String.format(Locale.getDefault(),
                getString(R.string.door_config_banks_mgt_item_passcode_delete_success), message,
                bankNumberText), com.quavolio.evsato.dialog.MessageType.INFORMATION, null);
    }

    /**
     * Warning after a failed passcode delete, with the same item word and two-digit bank.
     */
    protected void showPassCodeDeleteFail(int bankNumber) {
        String message = getString(R.string.door_config_banks_mgt_item);
        String bankNumberText = String.format(Locale.getDefault(), "%02d", bankNumber);
        showMessageDialog(String.format(Locale.getDefault(),
                getString(R.string.door_config_banks_mgt_item_passcode_delete_fail), message,
                bankNumberText), com.quavolio.evsato.dialog.MessageType.WARRING, null);
    }

    /**
     * Posts the success message to the UI thread, so callers on BLE or API callback threads can
     * use it. bankNumberText must already be two-digit text.
     */
    protected void showCardChangeSuccess(final String bankNumberText, final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String itemText = getString(R.string.door_config_banks_mgt_item);
                String message = String.format(Locale.getDefault(),
                        getString(R.string.door_config_banks_mgt_item_card_change_success_msg_01),
                        itemText, bankNumberText);
                showMessageDialog(message, com.quavolio.evsato.dialog.MessageType.INFORMATION, listener);
            }
        });
    }

    /**
     * Failure counterpart. Its bankNumber parameter is text already formatted by the caller, such
     * as 03.
     */
    protected void showCardChangeFail(final String bankNumber) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String itemName = getString(R.string.door_config_banks_mgt_item);
                String message = String.format(
                        getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_02),
                        itemName, bankNumber);
                showMessageDialog(message, com.quavolio.evsato.dialog.MessageType.WARRING, null);
            }
        });
    }

    /**
     * Warning for an OVERLAP reply; the text passed in is the formatted overlap bank number from
     * the reply.
     */
    protected void showCardOverlapFail(final String bankNumberText) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String itemName = getString(R.string.door_config_banks_mgt_item);
                String message = String.format(
                        getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_01),
                        itemName, bankNumberText);
                showMessageDialog(message, com.quavolio.evsato.dialog.MessageType.WARRING, null);
            }
        });
    }

    /**
     * Confirmation before a card delete, built like the passcode delete confirmation.
     */
    protected void showCardDeleteDialog(int bankNumber, View.OnClickListener confirmListener,
                                        View.OnClickListener cancelListener) {
        String message = getString(R.string.door_config_banks_mgt_item);
        String bankNumberText = String.format(Locale.getDefault(), "%02d", bankNumber);
        String bankMessage =
                String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete), message, bankNumberText);
        showConfirmDialog(bankMessage, com.quavolio.evsato.dialog.MessageType.WARRING, confirmListener,
                cancelListener);
    }

    /**
     * Information message after a card delete for the given bank.
     */
    protected void showCardDeleteSuccess(int bankNumber) {
        String message = getString(R.string.door_config_banks_mgt_item);
        String bankNumberText = String.format(Locale.getDefault(), "%02d", bankNumber);
        showMessageDialog(String.format(Locale.getDefault(),
                getString(R.string.door_config_banks_mgt_item_card_delete_success), message,
                bankNumberText), com.quavolio.evsato.dialog.MessageType.INFORMATION, null);
    }

    /**
     * Warning after a failed card delete for the given bank.
     */
    protected void showCardDeleteFail(int bankNumber) {
        String message = getString(R.string.door_config_banks_mgt_item);
        String bankNumberText = String.format(Locale.getDefault(), "%02d", bankNumber);
        showMessageDialog(String.format(Locale.getDefault(),
                getString(R.string.door_config_banks_mgt_item_card_delete_fail), message,
                bankNumberText), com.quavolio.evsato.dialog.MessageType.WARRING, null);
    }

    /**
     * Posts the alert to the main looper with zero delay, so it can be called from BLE callbacks;
     * the alert appears once the main thread finishes its current work. Callers in this class pass
     * a listener that closes the screen.
     */
    protected void showPasswordChangeFailDialog(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(message, com.quavolio.evsato.dialog.MessageType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Same alert without a listener. setCardBle uses it, so the screen stays open.
     */
    protected void showPasswordChangeFail() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(message, com.quavolio.evsato.dialog.MessageType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Alert for locks that report no bank support. Its listener, from the caller, closes the
     * screen.
     */
    protected void showNotSupportedDialog(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                String message = getString(R.string.door_config_banks_mgt_not_supported);
                showAlertDialog(message, com.quavolio.evsato.dialog.MessageType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Alert when the bank status or a bridge status read fails. The callers' listeners close the
     * screen.
     */
    protected void showNotConfirmDialog(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                String message = getString(R.string.door_config_banks_mgt_not_confirm);
                showAlertDialog(message, com.quavolio.evsato.dialog.MessageType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Runs clearSessionAndExit and then clearSession. Every dialog listener that closes this
     * screen calls it just before finish.
     */
    protected void dismissLoading2() {
        clearSessionAndExit();
        clearSession();
    }

    /**
     * Reads the door and the mode from the intent, binds views and listeners, then chooses how
     * bank data is first read. When DoorCache.hasGtdBridge is true, or the door has no bridge, the
     * dialog whose button starts the BLE read appears. When only hasBridge is true, the user
     * chooses between the bridge status read and that same dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt);
        // Hides any loading view before the first request.
        dismissLoading();

        currentUser = UserStore.loadUser(this);
        // The CurrentDoor extra must be present, since currentDoor is dereferenced right after.
        currentDoor = (PermissionRelatedDataModel) getIntent()
                .getSerializableExtra("CurrentDoor");
        doorId = currentDoor.getDoorId();
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        // Replaces the 30000 ms default with this door's cached timeout before any bridge request
        // can post the poll.
        timeoutMillis = DoorCache.getConnectTimeout(currentDoor.getDoorId());

        // Views must be bound before setClickListeners and before any row update.
        bindAllViews();
        setClickListeners();
        EvsaToUtils.setImageFromFile(this, currentDoor.getDoorBgUrl(), backgroundImage);
        nfcAvailable = NfcAdapter.getDefaultAdapter(this) != null;

        // hasGtdBridge is checked first, so such a door starts with the BLE read even if hasBridge
        // is also true.
        if (DoorCache.hasGtdBridge(currentDoor.getDoorId())) {
            confirmDialog = showCustomDialog(onBankInfoRetryClick);
        } else if (DoorCache.hasBridge(currentDoor.getDoorId())) {
            showConfirmDialog(
                    getString(R.string.main_alarm_bridge_mode_setting_msg),
                    com.quavolio.evsato.dialog.MessageType.INFORMATION,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Setting bridgeMode here makes every later bank action use the bridge
                            // route.
                            bridgeMode = true;
                            requestBankStatusByBridge();
                            initApp();
                        }
                    },
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Declining keeps BLE and shows the same read dialog as a door without
                            // a bridge.
                            bridgeMode = false;
                            initApp();
                            confirmDialog = showCustomDialog(onBankInfoRetryClick);
                        }
                    }
            );
        } else {
            confirmDialog = showCustomDialog(onBankInfoRetryClick);
        }

    }

    /**
     * Binds to KService on every resume; onPause unbinds, so binds and unbinds stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindKService();
    }

    /**
     * Unbinds the connection bound in onResume. unbindService throws IllegalArgumentException for
     * a connection that is not bound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unbindService(serviceConnection);
    }
}
