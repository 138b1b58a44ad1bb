/*
 * Shows and edits the twenty passcode-and-card banks of one door lock, reaching the lock either
 * directly over BLE or through a server-relayed bridge. Bank state is held in bankInfoList, filled
 * from a BLE banks-info command or a decoded bridge bitmap, and copied onto per-bank views by
 * updateBankVisibility; each button carries its bank number as a tag. Each BLE operation builds a
 * fresh DoorLockBle, connects in setting mode, sends one command on CONTROL_MODE, then
 * disconnects. Each bridge operation sends a server request and records its command id and
 * expected push type, then completes on a matching push from the bound service or, after a
 * timeout, on a server result query.
 */
package com.quavolio.unicor.activity;

import android.app.Dialog;
import android.content.ComponentName;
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
import com.quavolio.unicor.adapter.DoorNfcUserListItem;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.DoorBankPassCodeDialog;
import com.quavolio.unicor.dialog.DoorNfcUserChoiceDialog;
import com.quavolio.unicor.service.IKService;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.service.cache.ProfileImageCacheSave;
import com.quavolio.unicor.service.push.data.BridgeControlResultType;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.push.data.PushType;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.ListSort;
import com.quavolio.unicor.util.LogFile;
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
 * Extends BaseActivity and relies on its inherited helpers: showProgress, hideProgress, the
 * confirm and message dialogs, closeMessageDialog, releaseResources and the currentDoorId field.
 * DoorLockConfigBanksMgtSubPassCodeActivity and DoorLockConfigBanksMgtSubCardActivity are started
 * for result and report back through onActivityResult. Bridge outcomes arrive through the KService
 * callback bound in onResume.
 */
public class DoorLockConfigBanksMgtMainActivity extends BaseActivity {

    /**
     * Filled in onCreate by AppUtils.setTopMenuBackground from the door's background URL;
     * initViews assigns it.
     */
    protected ImageView topMenuBackground;
    /**
     * Back button. Its listener in initViews finishes the activity, behind the shared one-second
     * click guard.
     */
    protected ImageButton topMenuLeftButton;
    /**
     * Signed-in user loaded in onCreate. Only showNfcUserChoice reads it, passing its user id to
     * ListSort.getDoorAdminTopSort to order the user list.
     */
    private UserModel currentUser;
    /**
     * Door this screen manages, read from the "CurrentDoor" extra. onCreate dereferences it at
     * once, so that extra is required. It supplies the door id for every server call and the BLE
     * MAC and hex key for every BLE session, and it is passed on to both sub-activities.
     */
    private PermissionRelatedDataModel currentDoorPermission;
    /**
     * True when NfcAdapter.getDefaultAdapter returned an adapter. When it is false, the card
     * register and re-register listeners show the not-supported message instead of opening the
     * card screen.
     */
    private boolean nfcAvailable;
    /**
     * Chooses the transport for passcode read, passcode delete, card write and card delete: true
     * sends them through the server bridge, false through a direct BLE session. It starts from the
     * "BridgeMode" extra, and the bridge confirm dialog in onCreate can overwrite it.
     * onBridgePushData ignores every push while it is false.
     */
    private boolean bridgeMode = false;
    /**
     * Set to false before each BLE connect, and set to true just before the code itself
     * disconnects after a command result. A DISCONNECTED event seen while it is still false
     * therefore means the link dropped before the command finished, so the failure dialog or
     * message is shown.
     */
    private boolean disconnectHandled;
    /**
     * Failed connection attempts in the current BLE session. It is reset to 0 before every
     * connect, and the third CONNECTION_FAIL stops retrying.
     */
    private int connectRetryCount;
    /**
     * Milliseconds to wait for a bridge push before querying the server for the result. onCreate
     * replaces the 30000 default with DoorListData.getBridgeWaitingTime for this door.
     */
    private int bridgeWaitTimeMs = 30000;
    /**
     * Server id of the outstanding bridge command, taken from each bridge request's response.
     * onBridgePushData handles only pushes whose id equals it. requestBridgeResult sets it to -1
     * after its query, so a late push for that command no longer matches.
     */
    private long bridgeCmdUid;
    /**
     * Kind of result the outstanding bridge command expects. Only the timeout path uses it: the
     * polled result carries no type of its own, so handlePushData or handlePushFailure must be
     * told which branch to take.
     */
    private PushType pendingPushType;
    /**
     * Bank targeted by the outstanding bridge passcode-read, passcode-delete, card-write or
     * card-delete command. The bank-changing branches of handlePushData and handlePushFailure read
     * it instead of a bank number from the result. The bank-status request leaves it unchanged.
     */
    private int currentBankNumber;
    /**
     * Posts timeoutRunnable after bridgeWaitTimeMs. Each bridge path removes that callback when
     * the request fails, the response is not SUCCESS, or the matching push arrives. It is built
     * with the no-argument constructor, so it uses the looper of the thread that constructs the
     * activity.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Passcode of the bank read most recently, set by the BLE passcode read or by the bridge
     * GET_PASSCODE push. showPassCodeDialog displays it. The passcode delete confirm and both
     * delete result messages take their bank number from it, so it must be set before any of them
     * runs.
     */
    DoorBankPassCodeData selectedPassCodeData;
    /**
     * Dialog that shows the passcode just read. It is kept in a field so that its own button
     * listener can dismiss it.
     */
    DoorBankPassCodeDialog passCodeDialog;
    /**
     * Service instance delivered by kServiceConnection. It is set on connect and cleared on
     * disconnect, and only that connection code uses it.
     */
    KService kService = null;
    /**
     * Replaced by a new DoorLockBle at the start of each BLE operation. The callbacks disconnect
     * through this field, so it always refers to the session started most recently.
     */
    private DoorLockBle doorLockBle;
    /**
     * Connect notice shown from onCreate. dismissAndConnectListener dismisses it before starting
     * the BLE bank load, so it must be assigned before that listener can fire.
     */
    private Dialog noticeDialog;
    /**
     * Per-bank views come as twenty numbered fields per role, and the suffix is the bank number
     * that initBankNNViews also stores as each button's tag. The password register text is shown
     * when a passcode is stored, and the empty text when none is.
     */
    protected TextView bank01PasswordRegisterText, bank02PasswordRegisterText, bank03PasswordRegisterText, bank04PasswordRegisterText, bank05PasswordRegisterText, bank06PasswordRegisterText, bank07PasswordRegisterText, bank08PasswordRegisterText, bank09PasswordRegisterText, bank10PasswordRegisterText, bank11PasswordRegisterText, bank12PasswordRegisterText, bank13PasswordRegisterText, bank14PasswordRegisterText, bank15PasswordRegisterText, bank16PasswordRegisterText, bank17PasswordRegisterText, bank18PasswordRegisterText, bank19PasswordRegisterText, bank20PasswordRegisterText;
    protected TextView bank01PasswordEmptyText, bank02PasswordEmptyText, bank03PasswordEmptyText, bank04PasswordEmptyText, bank05PasswordEmptyText, bank06PasswordEmptyText, bank07PasswordEmptyText, bank08PasswordEmptyText, bank09PasswordEmptyText, bank10PasswordEmptyText, bank11PasswordEmptyText, bank12PasswordEmptyText, bank13PasswordEmptyText, bank14PasswordEmptyText, bank15PasswordEmptyText, bank16PasswordEmptyText, bank17PasswordEmptyText, bank18PasswordEmptyText, bank19PasswordEmptyText, bank20PasswordEmptyText;
    /**
     * Card counterparts of the passcode texts: the register text is shown when a card is stored,
     * and the empty text when the bank has none.
     */
    protected TextView bank01CardEmptyText, bank02CardEmptyText, bank03CardEmptyText, bank04CardEmptyText, bank05CardEmptyText, bank06CardEmptyText, bank07CardEmptyText, bank08CardEmptyText, bank09CardEmptyText, bank10CardEmptyText, bank11CardEmptyText, bank12CardEmptyText, bank13CardEmptyText, bank14CardEmptyText, bank15CardEmptyText, bank16CardEmptyText, bank17CardEmptyText, bank18CardEmptyText, bank19CardEmptyText, bank20CardEmptyText;
    protected TextView bank01CardRegisterText, bank02CardRegisterText, bank03CardRegisterText, bank04CardRegisterText, bank05CardRegisterText, bank06CardRegisterText, bank07CardRegisterText, bank08CardRegisterText, bank09CardRegisterText, bank10CardRegisterText, bank11CardRegisterText, bank12CardRegisterText, bank13CardRegisterText, bank14CardRegisterText, bank15CardRegisterText, bank16CardRegisterText, bank17CardRegisterText, bank18CardRegisterText, bank19CardRegisterText, bank20CardRegisterText;
    /**
     * Seven buttons per bank. Register, edit and confirm act on the passcode; NFC register, card
     * register, re-register and remove act on the card. One listener instance serves each role
     * across all banks, and it tells banks apart by the Integer tag.
     */
    protected Button bank01PasswordRegisterButton, bank02PasswordRegisterButton, bank03PasswordRegisterButton, bank04PasswordRegisterButton, bank05PasswordRegisterButton, bank06PasswordRegisterButton, bank07PasswordRegisterButton, bank08PasswordRegisterButton, bank09PasswordRegisterButton, bank10PasswordRegisterButton, bank11PasswordRegisterButton, bank12PasswordRegisterButton, bank13PasswordRegisterButton, bank14PasswordRegisterButton, bank15PasswordRegisterButton, bank16PasswordRegisterButton, bank17PasswordRegisterButton, bank18PasswordRegisterButton, bank19PasswordRegisterButton, bank20PasswordRegisterButton;
    protected Button bank01CardRegisterButton, bank02CardRegisterButton, bank03CardRegisterButton, bank04CardRegisterButton, bank05CardRegisterButton, bank06CardRegisterButton, bank07CardRegisterButton, bank08CardRegisterButton, bank09CardRegisterButton, bank10CardRegisterButton, bank11CardRegisterButton, bank12CardRegisterButton, bank13CardRegisterButton, bank14CardRegisterButton, bank15CardRegisterButton, bank16CardRegisterButton, bank17CardRegisterButton, bank18CardRegisterButton, bank19CardRegisterButton, bank20CardRegisterButton;
    protected Button bank01NfcRegisterButton, bank02NfcRegisterButton, bank03NfcRegisterButton, bank04NfcRegisterButton, bank05NfcRegisterButton, bank06NfcRegisterButton, bank07NfcRegisterButton, bank08NfcRegisterButton, bank09NfcRegisterButton, bank10NfcRegisterButton, bank11NfcRegisterButton, bank12NfcRegisterButton, bank13NfcRegisterButton, bank14NfcRegisterButton, bank15NfcRegisterButton, bank16NfcRegisterButton, bank17NfcRegisterButton, bank18NfcRegisterButton, bank19NfcRegisterButton, bank20NfcRegisterButton;
    protected Button bank01PasswordEditButton, bank02PasswordEditButton, bank03PasswordEditButton, bank04PasswordEditButton, bank05PasswordEditButton, bank06PasswordEditButton, bank07PasswordEditButton, bank08PasswordEditButton, bank09PasswordEditButton, bank10PasswordEditButton, bank11PasswordEditButton, bank12PasswordEditButton, bank13PasswordEditButton, bank14PasswordEditButton, bank15PasswordEditButton, bank16PasswordEditButton, bank17PasswordEditButton, bank18PasswordEditButton, bank19PasswordEditButton, bank20PasswordEditButton;
    protected Button bank01CardReRegisterButton, bank02CardReRegisterButton, bank03CardReRegisterButton, bank04CardReRegisterButton, bank05CardReRegisterButton, bank06CardReRegisterButton, bank07CardReRegisterButton, bank08CardReRegisterButton, bank09CardReRegisterButton, bank10CardReRegisterButton, bank11CardReRegisterButton, bank12CardReRegisterButton, bank13CardReRegisterButton, bank14CardReRegisterButton, bank15CardReRegisterButton, bank16CardReRegisterButton, bank17CardReRegisterButton, bank18CardReRegisterButton, bank19CardReRegisterButton, bank20CardReRegisterButton;
    protected Button bank01PasswordConfirmButton, bank02PasswordConfirmButton, bank03PasswordConfirmButton, bank04PasswordConfirmButton, bank05PasswordConfirmButton, bank06PasswordConfirmButton, bank07PasswordConfirmButton, bank08PasswordConfirmButton, bank09PasswordConfirmButton, bank10PasswordConfirmButton, bank11PasswordConfirmButton, bank12PasswordConfirmButton, bank13PasswordConfirmButton, bank14PasswordConfirmButton, bank15PasswordConfirmButton, bank16PasswordConfirmButton, bank17PasswordConfirmButton, bank18PasswordConfirmButton, bank19PasswordConfirmButton, bank20PasswordConfirmButton;
    protected Button bank01CardRemoveButton, bank02CardRemoveButton, bank03CardRemoveButton, bank04CardRemoveButton, bank05CardRemoveButton, bank06CardRemoveButton, bank07CardRemoveButton, bank08CardRemoveButton, bank09CardRemoveButton, bank10CardRemoveButton, bank11CardRemoveButton, bank12CardRemoveButton, bank13CardRemoveButton, bank14CardRemoveButton, bank15CardRemoveButton, bank16CardRemoveButton, bank17CardRemoveButton, bank18CardRemoveButton, bank19CardRemoveButton, bank20CardRemoveButton;
    /**
     * Bank states in bank order: index i holds bank i+1. It is set from the BLE banks-info result,
     * or from parseBankInfo on a bridge status result. Every later update indexes it with
     * bankNumber - 1, so it must be loaded before any passcode or card change returns, and each
     * bank number must lie within its size.
     */
    protected List<DoorBankInfoData> bankInfoList;
    /**
     * Request code for the passcode sub-activity; onActivityResult compares against it to pick the
     * passcode branch.
     */
    private final int requestCodePassCode = 100;
    /**
     * Request code for the card sub-activity, checked the same way in onActivityResult.
     */
    private final int requestCodeCard = 200;
    // 마지막 클릭한 시간을 기억하는 변수입니다.
    private long lastClickTime = 0;

    /**
     * Looks up bank 10's four texts and seven buttons, puts the row in the empty state (no
     * passcode, no card) and tags each button with 10. It must run before bindBankClickListeners
     * and before any updateBankVisibility call, because both dereference these fields.
     */
    private void initBank10Views() {
        bank10PasswordRegisterText = findViewById(R.id.door_config_bank10_password_register_txt);
            bank10PasswordEmptyText = findViewById(R.id.door_config_bank10_password_empty_txt);
        bank10PasswordRegisterButton = findViewById(R.id.door_config_bank10_password_register_btn);
        bank10PasswordEditButton = findViewById(R.id.door_config_bank10_password_edit_btn);
        bank10PasswordConfirmButton = findViewById(R.id.door_config_bank10_password_confirm_btn);
        bank10CardRegisterText = findViewById(R.id.door_config_bank10_card_register_txt);
            bank10CardEmptyText = findViewById(R.id.door_config_bank10_card_empty_txt);
        bank10NfcRegisterButton = findViewById(R.id.door_config_bank10_nfc_register_btn);
        bank10CardRegisterButton = findViewById(R.id.door_config_bank10_card_register_btn);
        bank10CardReRegisterButton = findViewById(R.id.door_config_bank10_card_re_register_btn);
        bank10CardRemoveButton = findViewById(R.id.door_config_bank10_card_remove_btn);

        // The initial state shows only the empty texts and the two register buttons;
        // updateBankVisibility replaces it once bank data is known. Neither this nor any later
        // update sets the NFC register button's visibility, so it keeps the visibility from the
        // layout.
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

        // The tag is how the shared listeners learn which bank was tapped. They unbox it with
        // (int) v.getTag(), so a button without a tag would throw.
        bank10PasswordRegisterButton.setTag(10);
        bank10PasswordEditButton.setTag(10);
        bank10PasswordConfirmButton.setTag(10);
        bank10NfcRegisterButton.setTag(10);
        bank10CardRegisterButton.setTag(10);
        bank10CardReRegisterButton.setTag(10);
        bank10CardRemoveButton.setTag(10);
    }

    /**
     * Same wiring for bank 11: eleven views are found, the empty state is applied, and every
     * button is tagged 11.
     */
    private void initBank11Views() {
        bank11PasswordRegisterText = findViewById(R.id.door_config_bank11_password_register_txt);
            bank11PasswordEmptyText = findViewById(R.id.door_config_bank11_password_empty_txt);
        bank11PasswordRegisterButton = findViewById(R.id.door_config_bank11_password_register_btn);
        bank11PasswordEditButton = findViewById(R.id.door_config_bank11_password_edit_btn);
        bank11PasswordConfirmButton = findViewById(R.id.door_config_bank11_password_confirm_btn);
        bank11CardRegisterText = findViewById(R.id.door_config_bank11_card_register_txt);
            bank11CardEmptyText = findViewById(R.id.door_config_bank11_card_empty_txt);
        bank11NfcRegisterButton = findViewById(R.id.door_config_bank11_nfc_register_btn);
        bank11CardRegisterButton = findViewById(R.id.door_config_bank11_card_register_btn);
        bank11CardReRegisterButton = findViewById(R.id.door_config_bank11_card_re_register_btn);
        bank11CardRemoveButton = findViewById(R.id.door_config_bank11_card_remove_btn);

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
        bank11NfcRegisterButton.setTag(11);
        bank11CardRegisterButton.setTag(11);
        bank11CardReRegisterButton.setTag(11);
        bank11CardRemoveButton.setTag(11);
    }

    /**
     * Bank 12 row, tagged 12. It stays empty until bank data arrives and setBank12Visibility
     * redraws it.
     */
    private void initBank12Views() {
        bank12PasswordRegisterText = findViewById(R.id.door_config_bank12_password_register_txt);
            bank12PasswordEmptyText = findViewById(R.id.door_config_bank12_password_empty_txt);
        bank12PasswordRegisterButton = findViewById(R.id.door_config_bank12_password_register_btn);
        bank12PasswordEditButton = findViewById(R.id.door_config_bank12_password_edit_btn);
        bank12PasswordConfirmButton = findViewById(R.id.door_config_bank12_password_confirm_btn);
        bank12CardRegisterText = findViewById(R.id.door_config_bank12_card_register_txt);
            bank12CardEmptyText = findViewById(R.id.door_config_bank12_card_empty_txt);
        bank12NfcRegisterButton = findViewById(R.id.door_config_bank12_nfc_register_btn);
        bank12CardRegisterButton = findViewById(R.id.door_config_bank12_card_register_btn);
        bank12CardReRegisterButton = findViewById(R.id.door_config_bank12_card_re_register_btn);
        bank12CardRemoveButton = findViewById(R.id.door_config_bank12_card_remove_btn);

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
        bank12NfcRegisterButton.setTag(12);
        bank12CardRegisterButton.setTag(12);
        bank12CardReRegisterButton.setTag(12);
        bank12CardRemoveButton.setTag(12);
    }

    /**
     * Bank 13 row. Its buttons reach the shared listeners with 13 as the bank number, which maps
     * to bankInfoList index 12.
     */
    private void initBank13Views() {
        bank13PasswordRegisterText = findViewById(R.id.door_config_bank13_password_register_txt);
            bank13PasswordEmptyText = findViewById(R.id.door_config_bank13_password_empty_txt);
        bank13PasswordRegisterButton = findViewById(R.id.door_config_bank13_password_register_btn);
        bank13PasswordEditButton = findViewById(R.id.door_config_bank13_password_edit_btn);
        bank13PasswordConfirmButton = findViewById(R.id.door_config_bank13_password_confirm_btn);
        bank13CardRegisterText = findViewById(R.id.door_config_bank13_card_register_txt);
            bank13CardEmptyText = findViewById(R.id.door_config_bank13_card_empty_txt);
        bank13NfcRegisterButton = findViewById(R.id.door_config_bank13_nfc_register_btn);
        bank13CardRegisterButton = findViewById(R.id.door_config_bank13_card_register_btn);
        bank13CardReRegisterButton = findViewById(R.id.door_config_bank13_card_re_register_btn);
        bank13CardRemoveButton = findViewById(R.id.door_config_bank13_card_remove_btn);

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
        bank13NfcRegisterButton.setTag(13);
        bank13CardRegisterButton.setTag(13);
        bank13CardReRegisterButton.setTag(13);
        bank13CardRemoveButton.setTag(13);
    }

    /**
     * Bank 14 row, tagged 14. The initial visibility matches a bank that holds neither a passcode
     * nor a card.
     */
    private void initBank14Views() {
        bank14PasswordRegisterText = findViewById(R.id.door_config_bank14_password_register_txt);
            bank14PasswordEmptyText = findViewById(R.id.door_config_bank14_password_empty_txt);
        bank14PasswordRegisterButton = findViewById(R.id.door_config_bank14_password_register_btn);
        bank14PasswordEditButton = findViewById(R.id.door_config_bank14_password_edit_btn);
        bank14PasswordConfirmButton = findViewById(R.id.door_config_bank14_password_confirm_btn);
        bank14CardRegisterText = findViewById(R.id.door_config_bank14_card_register_txt);
            bank14CardEmptyText = findViewById(R.id.door_config_bank14_card_empty_txt);
        bank14NfcRegisterButton = findViewById(R.id.door_config_bank14_nfc_register_btn);
        bank14CardRegisterButton = findViewById(R.id.door_config_bank14_card_register_btn);
        bank14CardReRegisterButton = findViewById(R.id.door_config_bank14_card_re_register_btn);
        bank14CardRemoveButton = findViewById(R.id.door_config_bank14_card_remove_btn);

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
        bank14NfcRegisterButton.setTag(14);
        bank14CardRegisterButton.setTag(14);
        bank14CardReRegisterButton.setTag(14);
        bank14CardRemoveButton.setTag(14);
    }

    /**
     * Bank 15 row, tagged 15. setBank15Visibility overwrites the visibility set here once the bank
     * state has loaded.
     */
    private void initBank15Views() {
        bank15PasswordRegisterText = findViewById(R.id.door_config_bank15_password_register_txt);
            bank15PasswordEmptyText = findViewById(R.id.door_config_bank15_password_empty_txt);
        bank15PasswordRegisterButton = findViewById(R.id.door_config_bank15_password_register_btn);
        bank15PasswordEditButton = findViewById(R.id.door_config_bank15_password_edit_btn);
        bank15PasswordConfirmButton = findViewById(R.id.door_config_bank15_password_confirm_btn);
        bank15CardRegisterText = findViewById(R.id.door_config_bank15_card_register_txt);
            bank15CardEmptyText = findViewById(R.id.door_config_bank15_card_empty_txt);
        bank15NfcRegisterButton = findViewById(R.id.door_config_bank15_nfc_register_btn);
        bank15CardRegisterButton = findViewById(R.id.door_config_bank15_card_register_btn);
        bank15CardReRegisterButton = findViewById(R.id.door_config_bank15_card_re_register_btn);
        bank15CardRemoveButton = findViewById(R.id.door_config_bank15_card_remove_btn);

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
        bank15NfcRegisterButton.setTag(15);
        bank15CardRegisterButton.setTag(15);
        bank15CardReRegisterButton.setTag(15);
        bank15CardRemoveButton.setTag(15);
    }

    /**
     * Bank 16 row. Tag 16 must match case 16 in updateBankVisibility, so that results for this
     * bank land on this row.
     */
    private void initBank16Views() {
        bank16PasswordRegisterText = findViewById(R.id.door_config_bank16_password_register_txt);
            bank16PasswordEmptyText = findViewById(R.id.door_config_bank16_password_empty_txt);
        bank16PasswordRegisterButton = findViewById(R.id.door_config_bank16_password_register_btn);
        bank16PasswordEditButton = findViewById(R.id.door_config_bank16_password_edit_btn);
        bank16PasswordConfirmButton = findViewById(R.id.door_config_bank16_password_confirm_btn);
        bank16CardRegisterText = findViewById(R.id.door_config_bank16_card_register_txt);
            bank16CardEmptyText = findViewById(R.id.door_config_bank16_card_empty_txt);
        bank16NfcRegisterButton = findViewById(R.id.door_config_bank16_nfc_register_btn);
        bank16CardRegisterButton = findViewById(R.id.door_config_bank16_card_register_btn);
        bank16CardReRegisterButton = findViewById(R.id.door_config_bank16_card_re_register_btn);
        bank16CardRemoveButton = findViewById(R.id.door_config_bank16_card_remove_btn);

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
        bank16NfcRegisterButton.setTag(16);
        bank16CardRegisterButton.setTag(16);
        bank16CardReRegisterButton.setTag(16);
        bank16CardRemoveButton.setTag(16);
    }

    /**
     * Bank 17 row, tagged 17 and starting empty like every other row.
     */
    private void initBank17Views() {
        bank17PasswordRegisterText = findViewById(R.id.door_config_bank17_password_register_txt);
            bank17PasswordEmptyText = findViewById(R.id.door_config_bank17_password_empty_txt);
        bank17PasswordRegisterButton = findViewById(R.id.door_config_bank17_password_register_btn);
        bank17PasswordEditButton = findViewById(R.id.door_config_bank17_password_edit_btn);
        bank17PasswordConfirmButton = findViewById(R.id.door_config_bank17_password_confirm_btn);
        bank17CardRegisterText = findViewById(R.id.door_config_bank17_card_register_txt);
            bank17CardEmptyText = findViewById(R.id.door_config_bank17_card_empty_txt);
        bank17NfcRegisterButton = findViewById(R.id.door_config_bank17_nfc_register_btn);
        bank17CardRegisterButton = findViewById(R.id.door_config_bank17_card_register_btn);
        bank17CardReRegisterButton = findViewById(R.id.door_config_bank17_card_re_register_btn);
        bank17CardRemoveButton = findViewById(R.id.door_config_bank17_card_remove_btn);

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
        bank17NfcRegisterButton.setTag(17);
        bank17CardRegisterButton.setTag(17);
        bank17CardReRegisterButton.setTag(17);
        bank17CardRemoveButton.setTag(17);
    }

    /**
     * Bank 18 row. Its seven buttons all carry 18, so register, edit, confirm, NFC, card,
     * re-register and remove all act on bank 18.
     */
    private void initBank18Views() {
        bank18PasswordRegisterText = findViewById(R.id.door_config_bank18_password_register_txt);
            bank18PasswordEmptyText = findViewById(R.id.door_config_bank18_password_empty_txt);
        bank18PasswordRegisterButton = findViewById(R.id.door_config_bank18_password_register_btn);
        bank18PasswordEditButton = findViewById(R.id.door_config_bank18_password_edit_btn);
        bank18PasswordConfirmButton = findViewById(R.id.door_config_bank18_password_confirm_btn);
        bank18CardRegisterText = findViewById(R.id.door_config_bank18_card_register_txt);
            bank18CardEmptyText = findViewById(R.id.door_config_bank18_card_empty_txt);
        bank18NfcRegisterButton = findViewById(R.id.door_config_bank18_nfc_register_btn);
        bank18CardRegisterButton = findViewById(R.id.door_config_bank18_card_register_btn);
        bank18CardReRegisterButton = findViewById(R.id.door_config_bank18_card_re_register_btn);
        bank18CardRemoveButton = findViewById(R.id.door_config_bank18_card_remove_btn);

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
        bank18NfcRegisterButton.setTag(18);
        bank18CardRegisterButton.setTag(18);
        bank18CardReRegisterButton.setTag(18);
        bank18CardRemoveButton.setTag(18);
    }

    /**
     * Bank 19 row, tagged 19. Its entry is bankInfoList index 18.
     */
    private void initBank19Views() {
        bank19PasswordRegisterText = findViewById(R.id.door_config_bank19_password_register_txt);
            bank19PasswordEmptyText = findViewById(R.id.door_config_bank19_password_empty_txt);
        bank19PasswordRegisterButton = findViewById(R.id.door_config_bank19_password_register_btn);
        bank19PasswordEditButton = findViewById(R.id.door_config_bank19_password_edit_btn);
        bank19PasswordConfirmButton = findViewById(R.id.door_config_bank19_password_confirm_btn);
        bank19CardRegisterText = findViewById(R.id.door_config_bank19_card_register_txt);
            bank19CardEmptyText = findViewById(R.id.door_config_bank19_card_empty_txt);
        bank19NfcRegisterButton = findViewById(R.id.door_config_bank19_nfc_register_btn);
        bank19CardRegisterButton = findViewById(R.id.door_config_bank19_card_register_btn);
        bank19CardReRegisterButton = findViewById(R.id.door_config_bank19_card_re_register_btn);
        bank19CardRemoveButton = findViewById(R.id.door_config_bank19_card_remove_btn);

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
        bank19NfcRegisterButton.setTag(19);
        bank19CardRegisterButton.setTag(19);
        bank19CardReRegisterButton.setTag(19);
        bank19CardRemoveButton.setTag(19);
    }

    /**
     * Bank 20, the last row. updateBankVisibility has no case above 20, so bank data beyond twenty
     * entries never reaches a view.
     */
    private void initBank20Views() {
        bank20PasswordRegisterText = findViewById(R.id.door_config_bank20_password_register_txt);
            bank20PasswordEmptyText = findViewById(R.id.door_config_bank20_password_empty_txt);
        bank20PasswordRegisterButton = findViewById(R.id.door_config_bank20_password_register_btn);
        bank20PasswordEditButton = findViewById(R.id.door_config_bank20_password_edit_btn);
        bank20PasswordConfirmButton = findViewById(R.id.door_config_bank20_password_confirm_btn);
        bank20CardRegisterText = findViewById(R.id.door_config_bank20_card_register_txt);
            bank20CardEmptyText = findViewById(R.id.door_config_bank20_card_empty_txt);
        bank20NfcRegisterButton = findViewById(R.id.door_config_bank20_nfc_register_btn);
        bank20CardRegisterButton = findViewById(R.id.door_config_bank20_card_register_btn);
        bank20CardReRegisterButton = findViewById(R.id.door_config_bank20_card_re_register_btn);
        bank20CardRemoveButton = findViewById(R.id.door_config_bank20_card_remove_btn);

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
        bank20NfcRegisterButton.setTag(20);
        bank20CardRegisterButton.setTag(20);
        bank20CardReRegisterButton.setTag(20);
        bank20CardRemoveButton.setTag(20);
    }

    /**
     * Attaches the seven shared listeners to every bank's buttons. The button fields stay null
     * until initViews runs, so onCreate calls initViews first. The listeners are field
     * initializers that run when the activity is constructed, so they already exist here.
     */
    private void bindBankClickListeners() {
        // Bank 1 gets the same listener objects as every other bank; only the tag set in
        // initBank01Views sets it apart.
        bank01PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank01PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank01PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank01NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank01CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank01CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank01CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank02PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank02PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank02PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank02NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank02CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank02CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank02CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank03PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank03PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank03PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank03NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank03CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank03CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank03CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank04PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank04PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank04PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank04NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank04CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank04CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank04CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank05PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank05PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank05PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank05NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank05CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank05CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank05CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank06PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank06PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank06PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank06NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank06CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank06CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank06CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank07PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank07PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank07PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank07NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank07CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank07CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank07CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank08PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank08PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank08PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank08NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank08CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank08CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank08CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank09PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank09PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank09PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank09NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank09CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank09CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank09CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        // Banks 10 to 20 are wired the same way. Any button not listed here would have no click
        // listener.
        bank10PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank10PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank10PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank10NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank10CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank10CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank10CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank11PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank11PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank11PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank11NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank11CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank11CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank11CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank12PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank12PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank12PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank12NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank12CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank12CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank12CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank13PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank13PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank13PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank13NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank13CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank13CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank13CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank14PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank14PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank14PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank14NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank14CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank14CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank14CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank15PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank15PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank15PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank15NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank15CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank15CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank15CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank16PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank16PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank16PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank16NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank16CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank16CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank16CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank17PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank17PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank17PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank17NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank17CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank17CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank17CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank18PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank18PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank18PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank18NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank18CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank18CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank18CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank19PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank19PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank19PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank19NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank19CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank19CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank19CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank20PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank20PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank20PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank20NfcRegisterButton.setOnClickListener(nfcRegisterClickListener);
        bank20CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank20CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank20CardRemoveButton.setOnClickListener(cardRemoveClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before any findViewById, and the door extras are read before
        // initViews, because the views and the click handlers both depend on them.
        super.onCreate(savedInstanceState);
        // The layout must contain every door_config_bankNN view that initViews looks up, or the
        // visibility calls there throw.
        setContentView(R.layout.activity_door_lock_config_banks_mgt);
        // Progress starts hidden. Each BLE or bridge operation shows it, then hides it on a
        // result, failure or disconnect.
        hideProgress();

        // Loaded for the NFC user picker, which passes this user's id to
        // ListSort.getDoorAdminTopSort.
        currentUser = UserData.getUserModel(DoorLockConfigBanksMgtMainActivity.this);

        Intent intent = getIntent();
        // The extra must be a PermissionRelatedDataModel; if it is missing, the next line throws.
        currentDoorPermission = (PermissionRelatedDataModel) intent.getSerializableExtra("CurrentDoor");
        currentDoorId = currentDoorPermission.getDoorId();
        // Bridge mode as passed by the caller, defaulting to false. The bridge-using branch below
        // can overwrite it.
        bridgeMode = intent.getBooleanExtra("BridgeMode", false);
        // The per-door wait replaces the 30000 ms default before any bridge request can post the
        // timeout.
        bridgeWaitTimeMs = DoorListData.getBridgeWaitingTime(currentDoorPermission.getDoorId());

        // initViews must come before bindBankClickListeners, because the latter dereferences the
        // button fields the former assigns.
        initViews();
        bindBankClickListeners();

        AppUtils.setTopMenuBackground(DoorLockConfigBanksMgtMainActivity.this, currentDoorPermission.getDoorBgUrl(), topMenuBackground);

        // Checked once. On a device without an NFC adapter, the register buttons cannot open the
        // card screen.
        nfcAvailable = NfcAdapter.getDefaultAdapter(DoorLockConfigBanksMgtMainActivity.this) != null;

        // There are three entry paths. A software-bridge door goes straight to the BLE connect
        // notice. A door that uses a bridge is asked whether to work through it. Any other door
        // also goes to the BLE notice. Bank data loads only after the user answers, through
        // connectAndLoadBanks or requestBankStatusByBridge2.
        if (DoorListData.isSoftwareBridge(currentDoorPermission.getDoorId())) {
            noticeDialog = showConnectNoticeDialog(dismissAndConnectListener);
        } else if (DoorListData.isBridgeUsing(currentDoorPermission.getDoorId())) {
            showConfirmDialog(getString(R.string.main_alarm_bridge_mode_setting_msg), DialogType.INFORMATION, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepting bridge mode loads the bank status through the server before the
                    // dialog closes, and later operations then take their bridge branches.
                    bridgeMode = true;
                    requestBankStatusByBridge2();
                    closeConfirmDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining clears bridgeMode and falls back to the BLE connect notice, as for
                    // a door without a bridge.
                    bridgeMode = false;
                    closeConfirmDialog();
                    noticeDialog = showConnectNoticeDialog(dismissAndConnectListener);
                }
            });
        } else {
            noticeDialog = showConnectNoticeDialog(dismissAndConnectListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds on every resume, so the service callback is installed again each time the screen
        // comes back.
        bindBridgeService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds the connection bound in onResume, which keeps bind and unbind calls paired
        // across each resume and pause.
        unbindService(kServiceConnection);
    }

    /**
     * Finds the top bar views and runs each bank's init in bank order. Every bank view field is
     * assigned here.
     */
    private void initViews() {

        topMenuBackground = findViewById(R.id.top_menu_background_img);
        topMenuLeftButton = findViewById(R.id.top_menu_left_button);

        // The back button finishes the activity. It shares lastClickTime with every other guarded
        // listener, so a tap within one second of any accepted tap is ignored.
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복 클릭인지 체크합니다.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                // The time is recorded only when a tap is accepted. With taps at 5000 ms and 5600
                // ms elapsed, 5000 is kept, so a third tap at 6000 ms passes because 1000 is not
                // below 1000.
                lastClickTime = SystemClock.elapsedRealtime();

                finish();
            }
        });

        // 1. bank 01
        initBank01Views();

        // 2. bank 02
        initBank02Views();

        // 3. bank 03
        initBank03Views();

        // 4. bank 04
        initBank04Views();

        // 5. bank 05
        initBank05Views();

        // 6. bank 06
        initBank06Views();

        // 7. bank 07
        initBank07Views();

        // 8. bank 08
        initBank08Views();

        // 9. bank 09
        initBank09Views();

        // 10. bank 10
        initBank10Views();

        // 11. bank 11
        initBank11Views();

        // 12. bank 12
        initBank12Views();

        // 13. bank 13
        initBank13Views();

        // 14. bank 14
        initBank14Views();

        // 15. bank 15
        initBank15Views();

        // 16. bank 16
        initBank16Views();

        // 17. bank 17
        initBank17Views();

        // 18. bank 18
        initBank18Views();

        // 19. bank 19
        initBank19Views();

        // 20. bank 20
        initBank20Views();
    }

    /**
     * Bank 1 row: its eleven views are found, the empty state is applied, and its buttons are
     * tagged 1.
     */
    private void initBank01Views() {
        bank01PasswordRegisterText = findViewById(R.id.door_config_bank01_password_register_txt);
            bank01PasswordEmptyText = findViewById(R.id.door_config_bank01_password_empty_txt);
        bank01PasswordRegisterButton = findViewById(R.id.door_config_bank01_password_register_btn);
        bank01PasswordEditButton = findViewById(R.id.door_config_bank01_password_edit_btn);
        bank01PasswordConfirmButton = findViewById(R.id.door_config_bank01_password_confirm_btn);
        bank01CardRegisterText = findViewById(R.id.door_config_bank01_card_register_txt);
            bank01CardEmptyText = findViewById(R.id.door_config_bank01_card_empty_txt);
        bank01NfcRegisterButton = findViewById(R.id.door_config_bank01_nfc_register_btn);
        bank01CardRegisterButton = findViewById(R.id.door_config_bank01_card_register_btn);
        bank01CardReRegisterButton = findViewById(R.id.door_config_bank01_card_re_register_btn);
        bank01CardRemoveButton = findViewById(R.id.door_config_bank01_card_remove_btn);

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

        // Tag 1 maps bank 1 to index 0 of bankInfoList in every handler that subtracts one.
        bank01PasswordRegisterButton.setTag(1);
        bank01PasswordEditButton.setTag(1);
        bank01PasswordConfirmButton.setTag(1);
        bank01NfcRegisterButton.setTag(1);
        bank01CardRegisterButton.setTag(1);
        bank01CardReRegisterButton.setTag(1);
        bank01CardRemoveButton.setTag(1);
    }

    /**
     * Receives the result of the passcode or card sub-activity and updates only the local bank
     * entry and its row, based on the returned action. Any result other than RESULT_OK changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodePassCode) {
            // A cancelled or failed passcode screen leaves the row as it was.
            if (resultCode != RESULT_OK) {
                return;
            }

            // The returned intent must not be null and must carry an action. Its BankNumber must
            // lie in 1..bankInfoList.size(), since the -1 default would index -2 and throw.
            String actionPassCode = data.getAction();
            int bankNumberPassCode = data.getIntExtra("BankNumber", -1);
            DLog.d(String.format(Locale.getDefault(), "actionPassCode = %s bankNumberPassCode = %d", actionPassCode, bankNumberPassCode));
            DoorBankInfoData passCodeChangeDoor = bankInfoList.get(bankNumberPassCode - 1);

            // Register and Edit both leave the bank holding a passcode, so both set passCodeUse to
            // true; any other action changes nothing. Example: Edit on bank 3 with a card stored
            // calls updateBankVisibility(3, true, true).
            if (actionPassCode.equals("Register")) {
                passCodeChangeDoor.setPassCodeUse(true);
                updateBankVisibility(bankNumberPassCode, passCodeChangeDoor.isPassCodeUse(), passCodeChangeDoor.isCardUse());
            } else if (actionPassCode.equals("Edit")) {
                passCodeChangeDoor.setPassCodeUse(true);
                updateBankVisibility(bankNumberPassCode, passCodeChangeDoor.isPassCodeUse(), passCodeChangeDoor.isCardUse());
            }
        } else if (requestCode == requestCodeCard) {
            if (resultCode != RESULT_OK) {
                return;
            }
            String actionCard = data.getAction();
            int bankNumberCard = data.getIntExtra("BankNumber", -1);
            DoorBankInfoData cardChangeDoor = bankInfoList.get(bankNumberCard - 1);

            // Register and ReRegister both mean a card is now stored; Remove clears it; any other
            // action is ignored.
            if (actionCard.equals("Register") ||
                    actionCard.equals("ReRegister")) {
                cardChangeDoor.setCardUse(true);
                updateBankVisibility(bankNumberCard, cardChangeDoor.isPassCodeUse(), cardChangeDoor.isCardUse());
            } else if (actionCard.equals("Remove")) {
                // Example: Remove on bank 4 with no passcode calls updateBankVisibility(4, false,
                // false), which brings back the card register button and the empty text.
                cardChangeDoor.setCardUse(false);
                updateBankVisibility(bankNumberCard, cardChangeDoor.isPassCodeUse(), cardChangeDoor.isCardUse());
            }
        }
    }

    /**
     * Bank 2 row, tagged 2. The NFC button is looked up before the card text here, which does not
     * change the result.
     */
    private void initBank02Views() {
        bank02PasswordRegisterText = findViewById(R.id.door_config_bank02_password_register_txt);
            bank02PasswordEmptyText = findViewById(R.id.door_config_bank02_password_empty_txt);
        bank02PasswordRegisterButton = findViewById(R.id.door_config_bank02_password_register_btn);
        bank02PasswordEditButton = findViewById(R.id.door_config_bank02_password_edit_btn);
        bank02PasswordConfirmButton = findViewById(R.id.door_config_bank02_password_confirm_btn);
        bank02NfcRegisterButton = findViewById(R.id.door_config_bank02_nfc_register_btn);
        bank02CardRegisterText = findViewById(R.id.door_config_bank02_card_register_txt);
            bank02CardEmptyText = findViewById(R.id.door_config_bank02_card_empty_txt);
        bank02CardRegisterButton = findViewById(R.id.door_config_bank02_card_register_btn);
        bank02CardReRegisterButton = findViewById(R.id.door_config_bank02_card_re_register_btn);
        bank02CardRemoveButton = findViewById(R.id.door_config_bank02_card_remove_btn);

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
        bank02NfcRegisterButton.setTag(2);
        bank02CardRegisterButton.setTag(2);
        bank02CardReRegisterButton.setTag(2);
        bank02CardRemoveButton.setTag(2);
    }

    /**
     * Bank 3 row, tagged 3, with the same lookup order as bank 2.
     */
    private void initBank03Views() {
        bank03PasswordRegisterText = findViewById(R.id.door_config_bank03_password_register_txt);
            bank03PasswordEmptyText = findViewById(R.id.door_config_bank03_password_empty_txt);
        bank03PasswordRegisterButton = findViewById(R.id.door_config_bank03_password_register_btn);
        bank03PasswordEditButton = findViewById(R.id.door_config_bank03_password_edit_btn);
        bank03PasswordConfirmButton = findViewById(R.id.door_config_bank03_password_confirm_btn);
        bank03NfcRegisterButton = findViewById(R.id.door_config_bank03_nfc_register_btn);
        bank03CardRegisterText = findViewById(R.id.door_config_bank03_card_register_txt);
            bank03CardEmptyText = findViewById(R.id.door_config_bank03_card_empty_txt);
        bank03CardRegisterButton = findViewById(R.id.door_config_bank03_card_register_btn);
        bank03CardReRegisterButton = findViewById(R.id.door_config_bank03_card_re_register_btn);
        bank03CardRemoveButton = findViewById(R.id.door_config_bank03_card_remove_btn);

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
        bank03NfcRegisterButton.setTag(3);
        bank03CardRegisterButton.setTag(3);
        bank03CardReRegisterButton.setTag(3);
        bank03CardRemoveButton.setTag(3);
    }

    /**
     * Bank 4 row, tagged 4. It starts empty until the bank data is drawn.
     */
    private void initBank04Views() {
        bank04PasswordRegisterText = findViewById(R.id.door_config_bank04_password_register_txt);
            bank04PasswordEmptyText = findViewById(R.id.door_config_bank04_password_empty_txt);
        bank04PasswordRegisterButton = findViewById(R.id.door_config_bank04_password_register_btn);
        bank04PasswordEditButton = findViewById(R.id.door_config_bank04_password_edit_btn);
        bank04PasswordConfirmButton = findViewById(R.id.door_config_bank04_password_confirm_btn);
        bank04NfcRegisterButton = findViewById(R.id.door_config_bank04_nfc_register_btn);
        bank04CardRegisterText = findViewById(R.id.door_config_bank04_card_register_txt);
            bank04CardEmptyText = findViewById(R.id.door_config_bank04_card_empty_txt);
        bank04CardRegisterButton = findViewById(R.id.door_config_bank04_card_register_btn);
        bank04CardReRegisterButton = findViewById(R.id.door_config_bank04_card_re_register_btn);
        bank04CardRemoveButton = findViewById(R.id.door_config_bank04_card_remove_btn);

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
        bank04NfcRegisterButton.setTag(4);
        bank04CardRegisterButton.setTag(4);
        bank04CardReRegisterButton.setTag(4);
        bank04CardRemoveButton.setTag(4);
    }

    /**
     * Bank 5 row, tagged 5. Its entry is bankInfoList index 4.
     */
    private void initBank05Views() {
        bank05PasswordRegisterText = findViewById(R.id.door_config_bank05_password_register_txt);
            bank05PasswordEmptyText = findViewById(R.id.door_config_bank05_password_empty_txt);
        bank05PasswordRegisterButton = findViewById(R.id.door_config_bank05_password_register_btn);
        bank05PasswordEditButton = findViewById(R.id.door_config_bank05_password_edit_btn);
        bank05PasswordConfirmButton = findViewById(R.id.door_config_bank05_password_confirm_btn);
        bank05CardRegisterText = findViewById(R.id.door_config_bank05_card_register_txt);
            bank05CardEmptyText = findViewById(R.id.door_config_bank05_card_empty_txt);
        bank05NfcRegisterButton = findViewById(R.id.door_config_bank05_nfc_register_btn);
        bank05CardRegisterButton = findViewById(R.id.door_config_bank05_card_register_btn);
        bank05CardReRegisterButton = findViewById(R.id.door_config_bank05_card_re_register_btn);
        bank05CardRemoveButton = findViewById(R.id.door_config_bank05_card_remove_btn);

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
        bank05NfcRegisterButton.setTag(5);
        bank05CardRegisterButton.setTag(5);
        bank05CardReRegisterButton.setTag(5);
        bank05CardRemoveButton.setTag(5);
    }

    /**
     * Bank 6 row. Its buttons carry 6, which the card delete path also stores in selectedCardData.
     */
    private void initBank06Views() {
        bank06PasswordRegisterText = findViewById(R.id.door_config_bank06_password_register_txt);
            bank06PasswordEmptyText = findViewById(R.id.door_config_bank06_password_empty_txt);
        bank06PasswordRegisterButton = findViewById(R.id.door_config_bank06_password_register_btn);
        bank06PasswordEditButton = findViewById(R.id.door_config_bank06_password_edit_btn);
        bank06PasswordConfirmButton = findViewById(R.id.door_config_bank06_password_confirm_btn);
        bank06CardRegisterText = findViewById(R.id.door_config_bank06_card_register_txt);
            bank06CardEmptyText = findViewById(R.id.door_config_bank06_card_empty_txt);
        bank06NfcRegisterButton = findViewById(R.id.door_config_bank06_nfc_register_btn);
        bank06CardRegisterButton = findViewById(R.id.door_config_bank06_card_register_btn);
        bank06CardReRegisterButton = findViewById(R.id.door_config_bank06_card_re_register_btn);
        bank06CardRemoveButton = findViewById(R.id.door_config_bank06_card_remove_btn);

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
        bank06NfcRegisterButton.setTag(6);
        bank06CardRegisterButton.setTag(6);
        bank06CardReRegisterButton.setTag(6);
        bank06CardRemoveButton.setTag(6);
    }

    /**
     * Bank 7 row, tagged 7. The bank delete messages name it "07".
     */
    private void initBank07Views() {
        bank07PasswordRegisterText = findViewById(R.id.door_config_bank07_password_register_txt);
            bank07PasswordEmptyText = findViewById(R.id.door_config_bank07_password_empty_txt);
        bank07PasswordRegisterButton = findViewById(R.id.door_config_bank07_password_register_btn);
        bank07PasswordEditButton = findViewById(R.id.door_config_bank07_password_edit_btn);
        bank07PasswordConfirmButton = findViewById(R.id.door_config_bank07_password_confirm_btn);
        bank07CardRegisterText = findViewById(R.id.door_config_bank07_card_register_txt);
            bank07CardEmptyText = findViewById(R.id.door_config_bank07_card_empty_txt);
        bank07NfcRegisterButton = findViewById(R.id.door_config_bank07_nfc_register_btn);
        bank07CardRegisterButton = findViewById(R.id.door_config_bank07_card_register_btn);
        bank07CardReRegisterButton = findViewById(R.id.door_config_bank07_card_re_register_btn);
        bank07CardRemoveButton = findViewById(R.id.door_config_bank07_card_remove_btn);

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
        bank07NfcRegisterButton.setTag(7);
        bank07CardRegisterButton.setTag(7);
        bank07CardReRegisterButton.setTag(7);
        bank07CardRemoveButton.setTag(7);
    }

    /**
     * Bank 8 row, tagged 8. Its initial visibility matches a bank with neither a passcode nor a
     * card.
     */
    private void initBank08Views() {
        bank08PasswordRegisterText = findViewById(R.id.door_config_bank08_password_register_txt);
            bank08PasswordEmptyText = findViewById(R.id.door_config_bank08_password_empty_txt);
        bank08PasswordRegisterButton = findViewById(R.id.door_config_bank08_password_register_btn);
        bank08PasswordEditButton = findViewById(R.id.door_config_bank08_password_edit_btn);
        bank08PasswordConfirmButton = findViewById(R.id.door_config_bank08_password_confirm_btn);
        bank08CardRegisterText = findViewById(R.id.door_config_bank08_card_register_txt);
            bank08CardEmptyText = findViewById(R.id.door_config_bank08_card_empty_txt);
        bank08NfcRegisterButton = findViewById(R.id.door_config_bank08_nfc_register_btn);
        bank08CardRegisterButton = findViewById(R.id.door_config_bank08_card_register_btn);
        bank08CardReRegisterButton = findViewById(R.id.door_config_bank08_card_re_register_btn);
        bank08CardRemoveButton = findViewById(R.id.door_config_bank08_card_remove_btn);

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
        bank08NfcRegisterButton.setTag(8);
        bank08CardRegisterButton.setTag(8);
        bank08CardReRegisterButton.setTag(8);
        bank08CardRemoveButton.setTag(8);
    }

    /**
     * Bank 9 row, tagged 9. This is the last single-digit bank; its messages show "09".
     */
    private void initBank09Views() {
        bank09PasswordRegisterText = findViewById(R.id.door_config_bank09_password_register_txt);
            bank09PasswordEmptyText = findViewById(R.id.door_config_bank09_password_empty_txt);
        bank09PasswordRegisterButton = findViewById(R.id.door_config_bank09_password_register_btn);
        bank09PasswordEditButton = findViewById(R.id.door_config_bank09_password_edit_btn);
        bank09PasswordConfirmButton = findViewById(R.id.door_config_bank09_password_confirm_btn);
        bank09CardRegisterText = findViewById(R.id.door_config_bank09_card_register_txt);
            bank09CardEmptyText = findViewById(R.id.door_config_bank09_card_empty_txt);
        bank09NfcRegisterButton = findViewById(R.id.door_config_bank09_nfc_register_btn);
        bank09CardRegisterButton = findViewById(R.id.door_config_bank09_card_register_btn);
        bank09CardReRegisterButton = findViewById(R.id.door_config_bank09_card_re_register_btn);
        bank09CardRemoveButton = findViewById(R.id.door_config_bank09_card_remove_btn);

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
        bank09NfcRegisterButton.setTag(9);
        bank09CardRegisterButton.setTag(9);
        bank09CardReRegisterButton.setTag(9);
        bank09CardRemoveButton.setTag(9);
    }

    /**
     * Opens the passcode screen with action Register for the tapped bank. The result comes back
     * through onActivityResult under requestCodePassCode.
     */
    View.OnClickListener passCodeRegisterClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {  if (SystemClock.elapsedRealtime() - lastClickTime < 1000)  return;  lastClickTime = SystemClock.elapsedRealtime();  int tabBankNumber = (int) v.getTag();  startPassCodeActivity("Register", tabBankNumber); }
    };

    /**
     * Same as the register listener but with action Edit; onActivityResult treats Edit and
     * Register alike.
     */
    View.OnClickListener passCodeEditClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {  if (SystemClock.elapsedRealtime() - lastClickTime < 1000)  return;  lastClickTime = SystemClock.elapsedRealtime();  int tabBankNumber = (int) v.getTag();  startPassCodeActivity("Edit", tabBankNumber); }
    };

    /**
     * Reads the stored passcode of the tapped bank so that it can be shown: through the bridge in
     * bridge mode, otherwise over BLE. The passcode dialog that follows is the only way to reach
     * passcode deletion.
     */
    View.OnClickListener passCodeConfirmClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // The bank number comes from the tag set in initBankNNViews.
        int tabBankNumber = (int) v.getTag();
        // bridge mode 이면 브릿지로 처리
        if (bridgeMode == true) {
            requestPassCodeByBridge(tabBankNumber);
        } else {
            requestPassCodeGet(tabBankNumber);
        }
    }
    };

    /**
     * Reads one bank's passcode over BLE. A new DoorLockBle is created with a callback, the retry
     * count and disconnect flag are reset, and connectSettingMode starts the link. The read
     * command is sent only when the callback reports CONTROL_MODE, and the result handler
     * disconnects and shows the passcode. The callback captures the bank number, so each session
     * reads only the bank it was started for.
     */
    private void requestPassCodeGet(int bankNumber) {
        showProgress();

        String bleMac = currentDoorPermission.getBleMac();
        // The EKey is stored as hex text and converted to bytes once; the retries below reuse
        // these bytes.
        byte[] eKey = Utils.hexToByteArray(currentDoorPermission.getEKey());

        doorLockBle = new DoorLockBle(DoorLockConfigBanksMgtMainActivity.this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String s, CommandResult commandResult) {

                // Results of any other command are ignored, so only the passcode read ends the
                // session.
                if(commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_GET){
                    hideProgress();
                    // Marking the disconnect as handled before calling disconnect stops the
                    // resulting DISCONNECTED event from showing the failure dialog.
                    disconnectHandled = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result){
                        case SUCCESS:
                            // The passcode is stored in selectedPassCodeData and shown on the UI
                            // thread. A result other than SUCCESS only hides the progress and
                            // shows nothing more.
                            selectedPassCodeData = (DoorBankPassCodeData) commandResult.getData();
                            runOnUiThread(showPassCodeRunnable);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String s, EConnectionState eConnectionState) {
                // Events for any other device address are ignored.
                if (!bleMac.equals(s)) return;

                switch (eConnectionState) {
                    case CONNECTING:
                        break;
                    case CONNECTED:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        // An unplanned disconnect shows the failure dialog; its button closes the
                        // dialog, releases resources and finishes the activity.
                        if (!disconnectHandled) {
                            showPasswordChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    closeDialogAndRelease();
                                    finish();
                                }
                            });
                        }
                        break;
                    case CONTROL_MODE:
                        // CONTROL_MODE means the setting-mode link is ready, and only then is the
                        // read command sent.
                        doorLockBle.bankPasscodeGet(bleMac, bankNumber);
                        break;
                    case CONNECTION_FAIL:
                        // The first and second failures each reconnect; the third, at count 3,
                        // shows the failure dialog instead. So at most three connection attempts
                        // are made per operation.
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPasswordChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    closeDialogAndRelease();
                                    finish();
                                }
                            });
                        }
                        break;
                    // Any other connection state counts as a failure that ends the screen through
                    // the same dialog.
                    default:
                        hideProgress();
                        showPasswordChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                closeDialogAndRelease();
                                finish();
                            }
                        });
                        break;
                }
            }
        });

        // Reset before connecting because every BLE operation shares these fields; a count left
        // over from an earlier session would cut the retries short.
        connectRetryCount = 0;
        disconnectHandled = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Reads a passcode through the bridge. It starts the timeout, sends the request, and records
     * the command id with GET_PASSCODE as the expected push type. The outcome arrives later
     * through onBridgePushData or, after bridgeWaitTimeMs, through requestBridgeResult, and both
     * paths end in handlePushData.
     */
    private void requestPassCodeByBridge(int bankNumber) {
        showProgress();
        // The timeout is posted before the request, so it is already pending when the server
        // answers; each failure path removes it.
        timeoutHandler.postDelayed(
                timeoutRunnable,
                bridgeWaitTimeMs);
        // Stored for the bridge result handlers, although the GET_PASSCODE branch takes its bank
        // from the push's bank user number.
        currentBankNumber = bankNumber;
        long doorId = currentDoorPermission.getDoorId();
        ApiServer20.getInstance(DoorLockConfigBanksMgtMainActivity.this, KAppInfo.getAppType())
                .requestGetPasscodeByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String msg) {
                        // When the request fails, the timeout is cancelled and the progress
                        // hidden; no message is shown.
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        RequestGetPasscodeByBridge.Response response =
                                (RequestGetPasscodeByBridge.Response) data;

                        // The id is recorded even when the result is not SUCCESS; in that case the
                        // timeout is removed, so no result query follows.
                        bridgeCmdUid = response.getData();
                        pendingPushType = PushType.BRIDGE_DOOR_BANK_GET_PASSCODE;
                        if (response.getResultType() != ResultType.SUCCESS) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                            hideProgress();
                        }
                        DLog.d("requestGetPasscodeByBridge : " + response.getResultType());
                    }
                });
    }

    /**
     * Registers a user's NFC id into the tapped bank: fetches the door's permissions, then lets
     * the user choose whose id to write.
     */
    View.OnClickListener nfcRegisterClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) { if (SystemClock.elapsedRealtime() - lastClickTime < 1000)  return;  lastClickTime = SystemClock.elapsedRealtime();  int tabBankNumber = (int) v.getTag();  requestDoorPermissionsForBank(tabBankNumber); }
    };

    /**
     * Loads the door's permission list; only a SUCCESS response opens the user picker. A failure
     * or any other result does nothing, and no progress is shown while waiting.
     */
    private void requestDoorPermissionsForBank(int tabBankNumber) {
        ApiServer20.getInstance(DoorLockConfigBanksMgtMainActivity.this, KAppInfo.getAppType())
                .requestDoorPermissionsForDoor(currentDoorPermission.getDoorId(), new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String msg) { }

                    @Override
                    public void onSuccess(Object data) {
                        RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response) data;

                        // The permission list from the response goes to showNfcUserChoice along
                        // with the tapped bank.
                        if(response.getResultType() == ResultType.SUCCESS) {
                            showNfcUserChoice(tabBankNumber, response.getData());
                        }
                    }
                });
    }

    /**
     * After the one-second click guard, opens the card screen with action Register for the tapped
     * bank. Without an NFC adapter it shows the not-supported message instead.
     */
    View.OnClickListener cardRegisterClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) { if (SystemClock.elapsedRealtime() - lastClickTime < 1000)  return;  lastClickTime = SystemClock.elapsedRealtime();  if (nfcAvailable == false) { runOnUiThread(showNfcNotSupportedRunnable);  return; }  int tabBankNumber = (int) v.getTag();  startCardActivity("Register", tabBankNumber); }
    };

    /**
     * Re-register opens the same card screen, also with action Register, and has no click guard.
     * onActivityResult treats both Register and ReRegister as a stored card.
     */
    View.OnClickListener cardReRegisterClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) { if (nfcAvailable == false) { runOnUiThread(showNfcNotSupportedRunnable);  return; }  int tabBankNumber = (int) v.getTag();  startCardActivity("Register", tabBankNumber); }
    };

    /**
     * Opens the delete confirmation for the tapped bank. The click guard sits in that dialog's
     * listeners, not here.
     */
    View.OnClickListener cardRemoveClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
        int bankIndex = (int) v.getTag();
        showCardBankOptions(bankIndex);
    }
    };

    /**
     * Records the bank in selectedCardData, which both card delete message runnables read, then
     * asks for confirmation. Confirming runs the bridge or BLE delete; cancelling only closes the
     * dialog.
     */
    private void showCardBankOptions(int bankNumber) {
        // Created on the first remove tap and reused afterwards; only its bank number is set here.
        if (selectedCardData == null) {
            selectedCardData = new DoorBankCardData();
        }
        selectedCardData.setBankNumber(bankNumber);

        showCardDeleteConfirm(bankNumber, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                closeConfirmDialog();

                // After confirmation, the transport follows bridgeMode as it stands at the time of
                // the tap.
                if (bridgeMode == true) {
                    requestRemoveCardByBridge(bankNumber);
                } else {
                    requestCardDelete(bankNumber);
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
     * Deletes one bank's card over BLE, using the same session pattern as requestPassCodeGet:
     * connect in setting mode, send bankCardDel on CONTROL_MODE, and disconnect on the result. On
     * success it updates bankInfoList using the bank number the lock returns.
     */
    private void requestCardDelete(int bankNumber) {
        showProgress();

        String bleMac = currentDoorPermission.getBleMac();
        byte[] eKey = Utils.hexToByteArray(currentDoorPermission.getEKey());

        doorLockBle = new DoorLockBle(DoorLockConfigBanksMgtMainActivity.this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String s, CommandResult commandResult) {

                // Only the card delete result ends the session; results of other commands are
                // ignored.
                if(commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_DEL){
                    hideProgress();
                    disconnectHandled = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result){
                        case SUCCESS:
                            DoorBankCardData data = (DoorBankCardData) commandResult.getData();
                            // The returned bank number selects the list entry: bank 6 updates
                            // index 5 and redraws row 6.
                            int changeBankNumber = data.getBankNumber();
                            DoorBankInfoData updateDoor = bankInfoList.get(changeBankNumber - 1);
                            updateDoor.setCardUse(false);
                            updateBankVisibility(changeBankNumber, updateDoor.isPassCodeUse(), updateDoor.isCardUse());

                            // The messages read the bank from selectedCardData, which
                            // showCardBankOptions set before this session started.
                            runOnUiThread(cardDeleteSuccessRunnable);
                            break;
                        default:
                            runOnUiThread(cardDeleteFailRunnable);
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String s, EConnectionState eConnectionState) {
                if (!bleMac.equals(s)) return;
                switch (eConnectionState) {
                    case CONNECTING:
                        break;
                    case CONNECTED:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        // An unplanned disconnect reports a delete failure but, unlike a
                        // connection failure, leaves the screen open.
                        if (!disconnectHandled) {
                            runOnUiThread(cardDeleteFailRunnable);
                        }
                        break;
                    case CONTROL_MODE:
                        doorLockBle.bankCardDel(bleMac, bankNumber);
                        break;
                    // Connection failures follow the same three-attempt rule, then show the
                    // failure dialog that finishes the activity.
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPasswordChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    closeDialogAndRelease();
                                    finish();
                                }
                            });
                        }
                        break;
                    default:
                        hideProgress();
                        showPasswordChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                closeDialogAndRelease();
                                finish();
                            }
                        });
                        break;
                }
            }
        });

        // Reset for this session before connecting, as in every BLE operation.
        connectRetryCount = 0;
        disconnectHandled = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Deletes a card through the bridge. The timeout is posted first, then the server request is
     * sent. The command id and REMOVE_RFID are recorded for the result handlers, and
     * currentBankNumber tells them which row to clear.
     */
    private void requestRemoveCardByBridge(int bankNumber) {
        showProgress();
        timeoutHandler.postDelayed(
                timeoutRunnable,
                bridgeWaitTimeMs);
        currentBankNumber = bankNumber;
        long doorId = currentDoorPermission.getDoorId();
        ApiServer20.getInstance(DoorLockConfigBanksMgtMainActivity.this, KAppInfo.getAppType())
                .requestRemoveCardNoByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String msg) {
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        hideProgress();
                        // A failed request cancels the timeout and reports the delete failure at
                        // once.
                        runOnUiThread(cardDeleteFailRunnable);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        RequestRemoveCardNoByBridge.Response response =
                                (RequestRemoveCardNoByBridge.Response) data;

                        bridgeCmdUid = response.getData();
                        pendingPushType = PushType.BRIDGE_DOOR_BANK_REMOVE_RFID;
                        // A response other than SUCCESS also cancels the timeout and reports the
                        // failure, so no result query runs for it.
                        if (response.getResultType() != ResultType.SUCCESS) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                            hideProgress();
                            runOnUiThread(cardDeleteFailRunnable);
                        }
                        DLog.d("requestRemoveCardNoByBridge : " + response.getResultType());
                    }
                });
    }

    /**
     * Deletes a passcode through the bridge, in the same shape as the card delete, with
     * REMOVE_PASSCODE as the expected push. Its messages read the bank from selectedPassCodeData,
     * the same bank showPassCodeOptions passed in here.
     */
    private void requestRemovePassCodeByBridge(int bankNumber) {
        showProgress();
        timeoutHandler.postDelayed(
                timeoutRunnable,
                bridgeWaitTimeMs);
        currentBankNumber = bankNumber;
        long doorId = currentDoorPermission.getDoorId();
        ApiServer20.getInstance(DoorLockConfigBanksMgtMainActivity.this, KAppInfo.getAppType())
                .requestRemovePasscodeByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String msg) {
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        hideProgress();
                        runOnUiThread(passCodeDeleteFailRunnable);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        RequestRemovePasscodeByBridge.Response response =
                                (RequestRemovePasscodeByBridge.Response) data;

                        bridgeCmdUid = response.getData();
                        pendingPushType = PushType.BRIDGE_DOOR_BANK_REMOVE_PASSCODE;
                        if (response.getResultType() != ResultType.SUCCESS) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                            hideProgress();
                            runOnUiThread(passCodeDeleteFailRunnable);
                        }
                        DLog.d("requestRemovePasscodeByBridge : " + response.getResultType());
                    }
                });
    }

    /**
     * Copies bank 1's state onto its row. A stored passcode shows the passcode text and the edit
     * and confirm buttons, and hides the empty text and the register button; no passcode does the
     * reverse. The card side works the same way, with the re-register and remove buttons.
     */
    private void setBank01Visibility(boolean passCode, boolean card) {
        // Wrapped in runOnUiThread so that BLE and server callbacks can call it directly; the
        // block runs at once on the UI thread and is posted there from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: (true, false) shows the passcode text, edit and confirm, and hides the
                // passcode register button, while the card side keeps its empty text and shows
                // only the card register button.
                bank01PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank01PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank01PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank01PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank01PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                // The card side depends only on card, so the passcode and card states of a row
                // change independently.
                bank01CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank01CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank01CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank01CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank01CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 2 version of setBank01Visibility, reached through case 2 of updateBankVisibility.
     */
    private void setBank02Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank02PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank02PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank02PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank02PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank02PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank02CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank02CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank02CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank02CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank02CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 3 version; it is also posted to the UI thread, so BLE callbacks may call it directly.
     */
    private void setBank03Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank03PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank03PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank03PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank03PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank03PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank03CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank03CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank03CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank03CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank03CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 4 version. A card removal on bank 4 calls this with card false and passCode unchanged.
     */
    private void setBank04Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank04PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank04PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank04PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank04PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank04PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank04CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank04CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank04CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank04CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank04CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 5 version. Example: (false, true) shows the password empty text with the register
     * button, and the card text with re-register and remove.
     */
    private void setBank05Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank05PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank05PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank05PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank05PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank05PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank05CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank05CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank05CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank05CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank05CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 6 version, fed from bankInfoList index 5.
     */
    private void setBank06Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank06PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank06PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank06PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank06PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank06PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank06CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank06CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank06CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank06CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank06CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 7 version, reached through case 7 of updateBankVisibility.
     */
    private void setBank07Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank07PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank07PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank07PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank07PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank07PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank07CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank07CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank07CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank07CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank07CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 8 version. Both flags are applied on every call, so passing a stale flag for one side
     * would redraw that side too.
     */
    private void setBank08Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank08PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank08PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank08PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank08PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank08PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank08CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank08CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank08CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank08CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank08CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 9 version, reached through case 9.
     */
    private void setBank09Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank09PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank09PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank09PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank09PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank09PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank09CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank09CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank09CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank09CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank09CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 10 version; its views come from initBank10Views.
     */
    private void setBank10Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank10PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank10PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank10PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank10PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank10PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank10CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank10CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank10CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank10CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank10CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 11 version, reached through case 11.
     */
    private void setBank11Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank11PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank11PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank11PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank11PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank11PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank11CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank11CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank11CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank11CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank11CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 12 version, fed from bankInfoList index 11.
     */
    private void setBank12Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank12PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank12PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank12PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank12PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank12PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank12CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank12CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank12CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank12CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank12CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 13 version, reached through case 13.
     */
    private void setBank13Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank13PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank13PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank13PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank13PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank13PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank13CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank13CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank13CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank13CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank13CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 14 version. Like the others, it leaves the NFC register button untouched.
     */
    private void setBank14Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank14PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank14PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank14PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank14PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank14PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank14CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank14CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank14CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank14CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank14CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 15 version, reached through case 15.
     */
    private void setBank15Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank15PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank15PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank15PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank15PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank15PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank15CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank15CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank15CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank15CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank15CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 16 version, fed from bankInfoList index 15.
     */
    private void setBank16Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank16PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank16PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank16PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank16PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank16PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank16CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank16CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank16CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank16CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank16CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 17 version, reached through case 17.
     */
    private void setBank17Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank17PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank17PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank17PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank17PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank17PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank17CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank17CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank17CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank17CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank17CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 18 version, reached through case 18.
     */
    private void setBank18Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank18PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank18PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank18PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank18PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank18PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank18CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank18CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank18CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank18CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank18CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 19 version, fed from bankInfoList index 18.
     */
    private void setBank19Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank19PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank19PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank19PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank19PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank19PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank19CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank19CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank19CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank19CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank19CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bank 20 version, the highest bank that updateBankVisibility can reach.
     */
    private void setBank20Visibility(boolean passCode, boolean card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank20PasswordRegisterText.setVisibility(passCode ? View.VISIBLE : View.GONE);
                    bank20PasswordEmptyText.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank20PasswordRegisterButton.setVisibility(passCode ? View.GONE : View.VISIBLE);
                bank20PasswordEditButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank20PasswordConfirmButton.setVisibility(passCode ? View.VISIBLE : View.GONE);
                bank20CardRegisterText.setVisibility(card ? View.VISIBLE : View.GONE);
                    bank20CardEmptyText.setVisibility(card ? View.GONE : View.VISIBLE);
                bank20CardRegisterButton.setVisibility(card ? View.GONE : View.VISIBLE);
                bank20CardReRegisterButton.setVisibility(card ? View.VISIBLE : View.GONE);
                bank20CardRemoveButton.setVisibility(card ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Routes a bank number to its row's visibility setter. Only 1 to 20 have a case; any other
     * number, such as a 21st list entry, changes nothing.
     */
    protected void updateBankVisibility(int tabBankNumber, boolean isPassCodeUse, boolean isCardUse) {
        switch (tabBankNumber) {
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
        }
    }

    /**
     * Redraws every row from bankInfoList. A null list means nothing has loaded yet, so it returns
     * early. Entry i is drawn as bank i+1, so a 20-entry list covers every row and a shorter one
     * leaves the remaining rows as they were.
     */
    Runnable updateBankViewsRunnable = new Runnable() {
        // Each bank's two flags are logged as they are drawn; for example, bank 2 holding only a
        // passcode logs passCodeUse = true cardUse = false.
        @Override public void run() { if (bankInfoList == null)  return; for (int i = 0; i < bankInfoList.size(); i++) {  int tabBankNumber = i + 1;  DoorBankInfoData bankInfo = bankInfoList.get(i);  boolean isPassCodeUse = bankInfo.isPassCodeUse();  boolean isCardUse = bankInfo.isCardUse();  DLog.d(String.format(Locale.getDefault(), "bankNumber = %d passCodeUse = %b cardUse = %b", tabBankNumber, isPassCodeUse, isCardUse));  updateBankVisibility(tabBankNumber, isPassCodeUse, isCardUse); } }
    };

    /**
     * Lets BLE and push callbacks show the passcode dialog through runOnUiThread.
     */
    Runnable showPassCodeRunnable = new Runnable() {
        @Override public void run() { showPassCodeDialog(); }
    };

    /**
     * Shown when a card button is tapped on a device without NFC.
     */
    Runnable showNfcNotSupportedRunnable = new Runnable() {
        @Override public void run() { showNfcNotSupportedDialog(); }
    };

    /**
     * Shows the passcode held in selectedPassCodeData. The dialog's button dismisses it and opens
     * the delete confirmation for the same bank.
     */
    private void showPassCodeDialog() {
        String passCode = selectedPassCodeData.getPassCode();
        passCodeDialog = new DoorBankPassCodeDialog(DoorLockConfigBanksMgtMainActivity.this, passCode, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                passCodeDialog.dismiss();
                // The dialog is dismissed first, so the delete confirmation is the only dialog on
                // screen.
                showPassCodeOptions();
            }
        });
        passCodeDialog.show();
    }

    /**
     * Button listener of the connect notice: it dismisses the notice and starts the BLE bank load.
     */
    View.OnClickListener dismissAndConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            noticeDialog.dismiss();
            connectAndLoadBanks();
        }
    };

    /**
     * Loads all banks over BLE, sending banksInformationGet on CONTROL_MODE. A SUCCESS result
     * stores the returned list in bankInfoList and redraws every row. NOT_SUPPORT, any other
     * result, a dropped link, and three failed connects each show a dialog whose button finishes
     * the activity.
     */
    private void connectAndLoadBanks() {
        showProgress();

        String bleMac = currentDoorPermission.getBleMac();
        byte[] eKey = Utils.hexToByteArray(currentDoorPermission.getEKey());

        doorLockBle = new DoorLockBle(DoorLockConfigBanksMgtMainActivity.this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String s, CommandResult commandResult) {

                // Results from any other device are ignored.
                if(!bleMac.equals(s)){
                    return;
                }

                if(commandResult.getDoorCommand() == EDoorCommand.DOOR_BANKS_INFO_GET){
                    hideProgress();
                    // Set before disconnect, so the disconnect this causes is not reported as an
                    // error.
                    disconnectHandled = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result){
                        case SUCCESS:
                            // The result data must be a List<DoorBankInfoData>; it becomes the
                            // list that every later bank update indexes.
                            bankInfoList = (List<DoorBankInfoData>) commandResult.getData();

                            runOnUiThread(updateBankViewsRunnable);
                            break;
                        // The lock does not support bank management. The dialog's button releases
                        // resources and finishes.
                        case NOT_SUPPORT:
                            showNotSupportedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    closeDialogAndRelease();
                                    finish();
                                }
                            });
                            break;
                        default:
                            // Any other result disables every bank button, then shows the
                            // showNotConfirmDialog message. Its button has no click guard and
                            // finishes the activity.
                            setBanksEnabled(false);
                            showNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialogAndRelease();
                                    finish();
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String s, EConnectionState eConnectionState) {
                DLog.v("eConnectionState : " + eConnectionState);
                // The state is logged before the address check, so the log also shows events for
                // other devices.
                if (!bleMac.equals(s)) return;
                switch (eConnectionState) {
                    case CONNECTING:
                        break;
                    case CONNECTED:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        // An unplanned disconnect during the bank load shows the not-supported
                        // dialog rather than the failure dialog, and its button still finishes the
                        // activity.
                        if (!disconnectHandled) {
                            showNotSupportedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    closeDialogAndRelease();
                                    finish();
                                }
                            });
                        }
                        break;
                    case CONTROL_MODE:
                        // Requests every bank's state once the setting-mode link is ready.
                        doorLockBle.banksInformationGet(bleMac);
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        // With three attempts in total, the log shows counts 1, 2 and 3, and the
                        // last is followed by the failure dialog.
                        DLog.e("CONNECTION_FAIL mConnectRetryCnt = " + connectRetryCount);
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPasswordChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    closeDialogAndRelease();
                                    finish();
                                }
                            });
                        }
                        break;
                    default:
                        hideProgress();
                        showPasswordChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                closeDialogAndRelease();
                                finish();
                            }
                        });
                        break;
                }
            }
        });

        // Reset for this session before the first connect, since every BLE operation shares the
        // retry count and disconnect flag.
        connectRetryCount = 0;
        disconnectHandled = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Passcode delete success message, with the bank taken from selectedPassCodeData. Both the BLE
     * delete and the bridge delete use it.
     */
    Runnable passCodeDeleteSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            showPassCodeDeleteSuccess(selectedPassCodeData.getBankNumber());
        }
    };

    /**
     * Failure counterpart. handlePushFailure also runs it when the bridge result query for a
     * passcode delete fails.
     */
    Runnable passCodeDeleteFailRunnable = new Runnable() {
        @Override
        public void run() {
            showPassCodeDeleteFail(selectedPassCodeData.getBankNumber());
        }
    };

    /**
     * Builds the success text from the door_config_banks_mgt_item label and the two-digit bank
     * number, and shows it as information with no listener.
     */
    protected void showPassCodeDeleteSuccess(int bankNumber) {
        String bankString = getString(R.string.door_config_banks_mgt_item);
        // Zero-padded to two digits: bank 7 becomes "07", and bank 12 stays "12".
        String bankNumberString = String.format(Locale.getDefault(), "%02d", bankNumber);
        String msg = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_delete_success), bankString, bankNumberString);
        showInfoMessageDialog(msg, DialogType.INFORMATION, null);
    }

    /**
     * Same formatting as the success message, shown as a warning.
     */
    protected void showPassCodeDeleteFail(int bankNumber) {
        String bankString = getString(R.string.door_config_banks_mgt_item);
        String bankNumberString = String.format(Locale.getDefault(), "%02d", bankNumber);
        String msg = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_delete_fail), bankString, bankNumberString);
        showInfoMessageDialog(msg, DialogType.WARRING, null);
    }

    /**
     * Card delete success message, with the bank taken from selectedCardData.
     */
    Runnable cardDeleteSuccessRunnable = new Runnable() {
        @Override public void run() {
            showCardDeleteSuccess(selectedCardData.getBankNumber());
        }
    };

    /**
     * Delete confirmation for the passcode just shown. Confirming runs the bridge or BLE delete
     * for selectedPassCodeData's bank; cancelling only closes the dialog.
     */
    private void showPassCodeOptions() {
        showPassCodeDeleteConfirm(selectedPassCodeData.getBankNumber(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                closeConfirmDialog();

                // passcode delete by bridge
                if (bridgeMode == true) {
                    // The bank comes from selectedPassCodeData, so it is the bank whose passcode
                    // the user was viewing.
                    requestRemovePassCodeByBridge(selectedPassCodeData.getBankNumber());
                } else {
                    requestPassCodeDelete(selectedPassCodeData.getBankNumber());
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                closeConfirmDialog();
            }
        });
    }

    /**
     * Deletes a passcode over BLE, using the same session pattern as the other BLE operations. On
     * success it clears passCodeUse for the bank it was called with, not one returned by the lock,
     * and redraws that row.
     */
    private void requestPassCodeDelete(int bankNumber) {
        showProgress();

        String bleMac = currentDoorPermission.getBleMac();
        byte[] eKey = Utils.hexToByteArray(currentDoorPermission.getEKey());

        doorLockBle = new DoorLockBle(DoorLockConfigBanksMgtMainActivity.this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String s, CommandResult commandResult) {

                if(commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_DEL){
                    hideProgress();
                    disconnectHandled = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result){
                        case SUCCESS:
                            // Bank 9 clears index 8. The card flag is kept, so the card side of
                            // the row does not change.
                            DoorBankInfoData updateDoor = bankInfoList.get(bankNumber - 1);
                            updateDoor.setPassCodeUse(false);
                            updateBankVisibility(bankNumber, updateDoor.isPassCodeUse(), updateDoor.isCardUse());

                            runOnUiThread(passCodeDeleteSuccessRunnable);
                            break;
                        default:
                            runOnUiThread(passCodeDeleteFailRunnable);
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String s, EConnectionState eConnectionState) {
                if (!bleMac.equals(s)) return;
                switch (eConnectionState) {
                    case CONNECTING:
                        break;
                    case CONNECTED:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        // An unplanned disconnect reports a delete failure without ending the
                        // screen.
                        if (!disconnectHandled) {
                            runOnUiThread(passCodeDeleteFailRunnable);
                        }
                        break;
                    case CONTROL_MODE:
                        // Sent once the link reaches control mode.
                        doorLockBle.bankPasscodeDel(bleMac, bankNumber);
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPasswordChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    closeDialogAndRelease();
                                    finish();
                                }
                            });
                        }
                        break;
                    default:
                        hideProgress();
                        showPasswordChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                closeDialogAndRelease();
                                finish();
                            }
                        });
                        break;
                }
            }
        });

        // Reset for this session before connecting.
        connectRetryCount = 0;
        disconnectHandled = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Card delete failure message; the BLE delete, the bridge delete and handlePushFailure all run
     * it.
     */
    Runnable cardDeleteFailRunnable = new Runnable() {
        @Override public void run() {
            showCardDeleteFail(selectedCardData.getBankNumber());
        }
    };

    /**
     * Formats the card delete success text from the bank label and the two-digit bank number.
     */
    protected void showCardDeleteSuccess(int bankNumber) {
        String bankString = getString(R.string.door_config_banks_mgt_item);
        String bankNumberString = String.format(Locale.getDefault(), "%02d", bankNumber);
        String msg = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete_success), bankString, bankNumberString);
        showInfoMessageDialog(msg, DialogType.INFORMATION, null);
    }

    /**
     * Warning version for a failed card delete.
     */
    protected void showCardDeleteFail(int bankNumber) {
        String bankString = getString(R.string.door_config_banks_mgt_item);
        String bankNumberString = String.format(Locale.getDefault(), "%02d", bankNumber);
        String msg = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete_fail), bankString, bankNumberString);
        showInfoMessageDialog(msg, DialogType.WARRING, null);
    }

    /**
     * Bank chosen for a card delete. showCardBankOptions sets it, and both card delete runnables
     * read it; it is null until the first remove tap.
     */
    DoorBankCardData selectedCardData;

    /**
     * The first listener confirms and the second cancels. The message names the bank as the label
     * plus the two-digit number.
     */
    protected void showPassCodeDeleteConfirm(int bankNumber, View.OnClickListener l1, View.OnClickListener l2) {
        String bankString = getString(R.string.door_config_banks_mgt_item);
        String bankNumberString = String.format(Locale.getDefault(), "%02d", bankNumber);
        String msg = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_delete_confirm), bankString, bankNumberString);
        showConfirmDialog(msg, DialogType.WARRING, l1, l2);
    }

    /**
     * Card version of the delete confirmation, with the same listener order.
     */
    protected void showCardDeleteConfirm(int bankNumber, View.OnClickListener l1, View.OnClickListener l2) {
        String bankString = getString(R.string.door_config_banks_mgt_item);
        String bankNumberString = String.format(Locale.getDefault(), "%02d", bankNumber);
        String msg = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete), bankString, bankNumberString);
        showConfirmDialog(msg, DialogType.WARRING, l1, l2);
    }

    /**
     * Starts the passcode sub-activity with the action, bank number, door and bridge mode; the
     * result comes back under requestCodePassCode.
     */
    private void startPassCodeActivity(String action, int bankNumber) {
        Intent intent = new Intent(DoorLockConfigBanksMgtMainActivity.this, DoorLockConfigBanksMgtSubPassCodeActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", currentDoorPermission);
        intent.putExtra("BridgeMode", bridgeMode);
        startActivityForResult(intent, requestCodePassCode);
    }

    /**
     * Card sub-activity counterpart, with the same extras; its result comes back under
     * requestCodeCard.
     */
    private void startCardActivity(String action, int bankNumber) {
        Intent intent = new Intent(DoorLockConfigBanksMgtMainActivity.this, DoorLockConfigBanksMgtSubCardActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", currentDoorPermission);
        intent.putExtra("BridgeMode", bridgeMode);
        startActivityForResult(intent, requestCodeCard);
    }

    /**
     * Enables or disables all seven buttons of every bank without changing visibility. It is
     * called, with false, only when the BLE bank load returns an unexpected result.
     */
    protected void setBanksEnabled(boolean enabled) {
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

        bank20PasswordRegisterButton.setEnabled(enabled);
        bank20PasswordEditButton.setEnabled(enabled);
        bank20PasswordConfirmButton.setEnabled(enabled);
        bank20NfcRegisterButton.setEnabled(enabled);
        bank20CardRegisterButton.setEnabled(enabled);
        bank20CardReRegisterButton.setEnabled(enabled);
        bank20CardRemoveButton.setEnabled(enabled);
    }

    /**
     * Posting with zero delay to the main looper builds the dialog on the main thread, whatever
     * thread called this, after the current callback returns.
     */
    protected void showNotSupportedDialog(View.OnClickListener listener1) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_banks_mgt_not_supported);
                showMessageDialog(msg, DialogType.WARRING, listener1);
            }
        }, 0);
    }

    /**
     * Message for a bank state that could not be confirmed, posted to the main looper the same
     * way.
     */
    protected void showNotConfirmDialog(View.OnClickListener listener1) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_banks_mgt_not_confirm);
                showMessageDialog(msg, DialogType.WARRING, listener1);
            }
        }, 0);
    }

    /**
     * Warning with no listener, so it only informs the user.
     */
    protected void showNfcNotSupportedDialog() {
        showInfoMessageDialog(getString(R.string.door_config_banks_mgt_nfc_not_supported), DialogType.WARRING, null);
    }

    /**
     * Closes the message dialog and releases resources. Every path that ends the screen calls it
     * just before finish.
     */
    protected void closeDialogAndRelease() {
        closeMessageDialog();
        releaseResources();
    }

    /**
     * Builds the NFC user picker. It orders the door's permissions with
     * ListSort.getDoorAdminTopSort and the current user's id, keeps users whose type is below 2,
     * and loads each one's cached profile image. Picking a user requests that user's NFC id for
     * this bank.
     */
    private void showNfcUserChoice(int tabNumber, List<PermissionRelatedDataModel> permissionsForDoor) {
        List<PermissionRelatedDataModel> listSort = ListSort.getDoorAdminTopSort(currentUser.getUserId(), permissionsForDoor);
        List<DoorNfcUserListItem> doorNfcUserList = new ArrayList<>();
        for(PermissionRelatedDataModel data : listSort){
            // User types 2 and above are skipped, so only types 0 and 1 appear in the list.
            if(data.getUserType() >= 2) continue;
            long userId = data.getUserId();
            String userName = data.getUserName();
            String account = data.getAccount();
            // Image read from the local profile image cache by user id.
            Bitmap bitmap = ProfileImageCacheSave.getProfileImageCache(DoorLockConfigBanksMgtMainActivity.this, userId);
            int userType = data.getUserType();

            doorNfcUserList.add(new DoorNfcUserListItem(userId, userName, account, bitmap, userType));
        }
        DoorNfcUserChoiceDialog doorNfcUserChoiceDialog = new DoorNfcUserChoiceDialog(DoorLockConfigBanksMgtMainActivity.this, doorNfcUserList);
        doorNfcUserChoiceDialog.setCallback(new DoorNfcUserChoiceDialog.IDoorNfcUserChoiceCallback() {
            @Override
            public void onSelectedValue(long userId) {
                // The callback captures the tapped bank, so the NFC id is written to that bank.
                requestNfcId2(tabNumber, userId);
            }
        });
        doorNfcUserChoiceDialog.show();
    }

    /**
     * Fetches the chosen user's NFC id from the server, then writes it to the bank through the
     * bridge or over BLE. Both outcomes are logged to DLog and the log file.
     */
    private void requestNfcId2(int tabNumber, long userId) {
        ApiServer20.getInstance(DoorLockConfigBanksMgtMainActivity.this, KAppInfo.getAppType())
                .requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String msg) {
                        String logMessage = "[requestNfcId] onFail msg = " + msg;
                        DLog.d(logMessage);
                        LogFile.saveLog(DoorLockConfigBanksMgtMainActivity.this.getApplicationContext(), logMessage);

                        // The failure message names the bank, so tab 3 appears as "03".
                        String bankNumberString = String.format(Locale.getDefault(), "%02d", tabNumber);
                        showCardChangeFailMsg02(bankNumberString);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        RequestNfcId.Response response = (RequestNfcId.Response) data;

                        // Only a SUCCESS result continues; any other result shows the same failure
                        // as a network error.
                        if(response.getResultType() == ResultType.SUCCESS){
                            String nfcId = response.getData();
                            // The bridge call gets the id as the text the server returned; the BLE
                            // path Base64-decodes it in requestCardSet.
                            if (bridgeMode == true) {
                                requestSetCardNoByBridge2(tabNumber, nfcId);
                            } else {
                                requestCardSet(tabNumber, nfcId);
                            }
                            DLog.d("[requestNfcId] onSuccess  nfcId received");
                        } else {
                            String bankNumberString = String.format(Locale.getDefault(), "%02d", tabNumber);
                            showCardChangeFailMsg02(bankNumberString);
                        }
                        // The result is logged after either branch, so the log also covers results
                        // other than SUCCESS.
                        String logMessage = "[requestNfcId] onSuccess result = " + response.getResultType();
                        DLog.d(logMessage);
                        LogFile.saveLog(DoorLockConfigBanksMgtMainActivity.this.getApplicationContext(), logMessage);
                    }
                });
    }

    /**
     * Writes a card to a bank over BLE. The NFC id is Base64-decoded once and sent with
     * bankNfcIdSet on CONTROL_MODE. The lock's reply picks the message: SUCCESS marks the bank as
     * holding a card, OVERLAP names the bank that already holds the card, and any other result
     * shows the generic failure.
     */
    private void requestCardSet(int tabBankNumber, String nfcId) {
        showProgress();

        String bleMac = currentDoorPermission.getBleMac();
        byte[] eKey = Utils.hexToByteArray(currentDoorPermission.getEKey());
        // Converts the Base64 text to raw bytes; these bytes are what the lock receives.
        byte[] nfcIdHex = Base64.decode(nfcId, Base64.DEFAULT);

        doorLockBle = new DoorLockBle(DoorLockConfigBanksMgtMainActivity.this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String s, CommandResult commandResult) {
                // Results from other devices are dropped before the casts below.
                if (!bleMac.equals(s)) return;
                ECommandResult result = (ECommandResult) commandResult.getResult();
                // Read before the command check, so every result for this device must carry
                // DoorBankCardData.
                DoorBankCardData resultData = (DoorBankCardData) commandResult.getData();
                if(commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_SET) {
                    hideProgress();
                    disconnectHandled = true;
                    doorLockBle.disconnect(bleMac);
                    String bankNumberString = String.format(Locale.getDefault(), "%02d", resultData.getBankNumber());
                    // OVERLAP uses the overlapping bank number: if the card is already in bank 4,
                    // the message names "04".
                    String bankNumberDubString = String.format(Locale.getDefault(), "%02d", resultData.getBankNumberOverlap());
                    switch (result) {
                        case SUCCESS:
                            // The lock's bank number selects the entry, so the update goes to
                            // index number - 1 and that row is redrawn.
                            int changeBankNumber = resultData.getBankNumber();
                            DoorBankInfoData updateDoor = bankInfoList.get(changeBankNumber - 1);
                            updateDoor.setCardUse(true);
                            updateBankVisibility(changeBankNumber, updateDoor.isPassCodeUse(), updateDoor.isCardUse());
                            DLog.d("banknumber = " + bankNumberString + " set nfc card");
                            showCardChangeSuccess(bankNumberString, null);
                            break;
                        case OVERLAP:
                            showCardChangeFailMsg01(bankNumberDubString);
                            break;
                        default:
                            showCardChangeFailMsg02(bankNumberString);
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String s, EConnectionState eConnectionState) {
                if (!bleMac.equals(s)) return;
                switch (eConnectionState) {
                    case CONNECTING:
                        break;
                    case CONNECTED:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        if (!disconnectHandled) {
                            // An unplanned disconnect names the tapped bank, since there is no
                            // lock reply to take a bank from.
                            String bankNumberString = String.format(Locale.getDefault(), "%02d", tabBankNumber);
                            showCardChangeFailMsg02(bankNumberString);
                        }
                        break;
                    case CONTROL_MODE:
                        doorLockBle.bankNfcIdSet(bleMac, tabBankNumber, nfcIdHex);
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            // Connection failures here show the generic failure dialog with no
                            // listener, so the screen stays open.
                            hideProgress();
                            showMessageFailDialog();
                        }
                        break;
                    default:
                        hideProgress();
                        showMessageFailDialog();
                        break;
                }
            }
        });

        // Reset for this session before connecting.
        connectRetryCount = 0;
        disconnectHandled = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Duplicate-card message: the bank label plus the two-digit number of the bank that already
     * holds the card.
     */
    protected void showCardChangeFailMsg01(String bankNumberString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msgFormat = getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_01);
                String bankString = getString(R.string.door_config_banks_mgt_item);
                String msg = String.format(Locale.getDefault(), msgFormat, bankString, bankNumberString);
                showInfoMessageDialog(msg, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Generic card change failure for one bank, posted through runOnUiThread so that network
     * callbacks can call it.
     */
    protected void showCardChangeFailMsg02(String bankNumberString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses String.format without a Locale argument, so the default locale applies; it
                // fills in the bank label and the padded number.
                String msg = String.format(getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_02),
                        getString(R.string.door_config_banks_mgt_item), bankNumberString);
                showInfoMessageDialog(msg, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Card-written message. The listener is passed to the info dialog; both callers pass null.
     */
    protected void showCardChangeSuccess(String bankNumberString, View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String bankString = getString(R.string.door_config_banks_mgt_item);
                String msgFormat = getString(R.string.door_config_banks_mgt_item_card_change_success_msg_01);
                String msg = String.format(Locale.getDefault(), msgFormat, bankString, bankNumberString);
                showInfoMessageDialog(msg, DialogType.INFORMATION, listener);
            }
        });
    }

    /**
     * Binds KService with BIND_AUTO_CREATE, which creates the service if it is not running; the
     * binder is delivered to kServiceConnection.
     */
    private void bindBridgeService() {
        Intent intent = new Intent(DoorLockConfigBanksMgtMainActivity.this, KService.class);
        bindService(intent, kServiceConnection, BIND_AUTO_CREATE);
    }

    ServiceConnection kServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder must be a KService.KServiceBinder. The callback is installed before
            // anything else, so bridge pushes reach this screen.
            kService = ((KService.KServiceBinder) iBinder).getService();
            kService.setServiceCallback(serviceCallback);
            // Calls doorActionLogSendAll on every connect, which means on every resume that binds.
            kService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The callback is removed first, while kService is still set.
            kService.setServiceCallback(null);
            kService = null;
        }
    };

    /**
     * Receives service events: general pushes are ignored, and bridge pushes complete the
     * outstanding bridge command.
     */
    IKService serviceCallback = new IKService() {
        @Override
        public void onPushData(PushType type, long pushId) {
            // No push type has a case, so every general push is dropped.
            switch (type) {
                default:
                    break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel data) {
            // Pushes are ignored when not in bridge mode.
            if (bridgeMode == false)
                return;
            // Only the push for the recorded command id is handled. A push for any other command
            // falls through, and the timeout stays pending.
            if (bridgeCmdUid != data.getBridgeCmdUid()) return;

            // The timeout is cancelled before handling, so no result query follows a command that
            // has already been answered.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            DLog.d(data.toString());
            // Dispatch uses the type carried in the push, not pendingPushType, which only the
            // timeout path uses.
            handlePushData(data.getPushType(), data);
            hideProgress();
        }
    };

    // No push arrived in time: ask the server for the bridge command result.
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads bridgeCmdUid when the timeout fires, not when it was posted, so it queries the
            // id recorded from the request's response.
            requestBridgeResult(bridgeCmdUid);
        }
    };

    /**
     * Generic failure dialog without a listener. requestCardSet uses it, so its failures leave the
     * screen open.
     */
    protected void showMessageFailDialog(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Same text as showMessageFailDialog but with a listener; every caller passes one that
     * releases resources and finishes.
     */
    protected void showPasswordChangeFailDialog(View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(msg, DialogType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Writes a card through the bridge. The timeout is posted first, then the server request is
     * sent with the NFC id as received. SET_RFID is recorded as the expected push, and
     * currentBankNumber as the row to mark.
     */
    private void requestSetCardNoByBridge2(int banknumber, String nfcId) {
        showProgress();
        timeoutHandler.postDelayed(
                timeoutRunnable,
                bridgeWaitTimeMs);
        currentBankNumber = banknumber;
        long doorId = currentDoorPermission.getDoorId();

        ApiServer20.getInstance(DoorLockConfigBanksMgtMainActivity.this, KAppInfo.getAppType())
                .requestSetCardNoByBridge(doorId, banknumber, nfcId, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String msg) {
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        hideProgress();
                        // The failure names the bank, so bank 5 appears as "05".
                        showCardChangeFailMsg02(String.format(Locale.getDefault(), "%02d", banknumber));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        RequestSetCardNoByBridge.Response response =
                                (RequestSetCardNoByBridge.Response) data;

                        // The command id is kept even when the result is not SUCCESS; that branch
                        // cancels the timeout and shows the failure.
                        bridgeCmdUid = response.getData();
                        pendingPushType = PushType.BRIDGE_DOOR_BANK_SET_RFID;
                        if (response.getResultType() != ResultType.SUCCESS) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                            hideProgress();
                            showCardChangeFailMsg02(String.format(Locale.getDefault(), "%02d", banknumber));
                        }
                        DLog.d("requestRemoveCardNoByBridge : " + response.getResultType());
                    }
                });
    }

    /**
     * Loads the bank status through the bridge, used when the user accepts bridge mode in
     * onCreate. On success, the push or the result query brings a bank bitmap that handlePushData
     * decodes with parseBankInfo. Any failure shows the showNotConfirmDialog message, whose button
     * finishes the activity.
     */
    private void requestBankStatusByBridge2() {
        showProgress();
        timeoutHandler.postDelayed(
                timeoutRunnable,
                bridgeWaitTimeMs);
        // currentBankNumber is left unset because the result covers every bank.
        long doorId = currentDoorPermission.getDoorId();
        ApiServer20.getInstance(DoorLockConfigBanksMgtMainActivity.this, KAppInfo.getAppType())
                .requestBankStatusByBridge(doorId, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String msg) {
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        hideProgress();
                        showNotConfirmDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeDialogAndRelease();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object data) {
                        RequestBankStatusByBridge.Response response =
                                (RequestBankStatusByBridge.Response) data;

                        // STATUS is recorded so that the timeout path decodes the polled result as
                        // a bank bitmap.
                        bridgeCmdUid = response.getData();
                        pendingPushType = PushType.BRIDGE_DOOR_BANK_STATUS;
                        if (response.getResultType() != ResultType.SUCCESS) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                            hideProgress();
                            showNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialogAndRelease();
                                    finish();
                                }
                            });
                        }
                        DLog.d("requestBankStatusByBridge : " + ResultType.SUCCESS);
                    }
                });
    }

    /**
     * Polls the server for the result of a bridge command whose push did not arrive within
     * bridgeWaitTimeMs. The polled payload is parsed into a PushDataModel and handled with
     * pendingPushType. A missing or unparseable payload, or a response other than SUCCESS, goes to
     * handlePushFailure instead.
     */
    private void requestBridgeResult(long checkBridgeCmdUid) {
        ApiServer20.getInstance(DoorLockConfigBanksMgtMainActivity.this, KAppInfo.getAppType())
                .requestBridgeResult(checkBridgeCmdUid, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String msg) {
                        // The id is cleared on both outcomes, so onBridgePushData drops any late
                        // push for this command.
                        bridgeCmdUid = -1;
                        DLog.d("requestBridgeResult fail = " + msg);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        bridgeCmdUid = -1;
                        RequestBridgeResult.Response response =
                                (RequestBridgeResult.Response) data;

                        DLog.d("requestBridgeResult result = " + response.getResultType());

                        switch (response.getResultType()) {
                            case SUCCESS:
                                DLog.d("requestBridgeResult data received");
                                // Null comes back for null, empty or invalid JSON, and all three
                                // are reported as a failure for the pending type.
                                PushDataModel pushDataModel = parsePushData(response.getData());
                                if (pushDataModel == null) {
                                    handlePushFailure(pendingPushType);
                                    break;
                                }
                                handlePushData(pendingPushType, pushDataModel);
                                break;
                            default:
                                handlePushFailure(pendingPushType);
                                break;
                        }

                        // Progress is hidden after the handlers have run.
                        hideProgress();
                    }
                });
    }

    /**
     * Turns the raw result text into a PushDataModel. Null or empty text returns null, and any
     * exception while parsing is printed and also yields null.
     */
    private PushDataModel parsePushData(String rawData) {
        PushDataModel result = null;
        try {
            if (rawData == null || rawData.equals("")) return null;
            JSONObject jsonObj = new JSONObject(rawData);
            result = new PushDataModel(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Applies a bridge result. A branch counts as success only when the bridge reports SUCCESS and
     * the push reports success. On success it updates bankInfoList and the row, or shows the
     * passcode; on failure it shows the matching message. Bank changes use currentBankNumber,
     * while GET_PASSCODE uses the bank number carried in the push.
     */
    private void handlePushData(PushType pushType, PushDataModel data) {
        switch (pushType) {
            case BRIDGE_DOOR_BANK_STATUS:
                boolean isBridgeSuccess = data.getBridgeControlResultType() == BridgeControlResultType.SUCCESS;
                // Same as isBridgeSuccess && data.isSucceed(): a bridge SUCCESS with isSucceed
                // false counts as failure, and isSucceed is not read when the bridge fails.
                boolean isPushSuccess = isBridgeSuccess ? data.isSucceed() : isBridgeSuccess;
                if (isPushSuccess) {
                    // The bank states arrive as Base64 text; once decoded, they form the bitmap
                    // that parseBankInfo reads two bits per bank.
                    byte[] bytes = Base64.decode(data.getBankBase64(), Base64.DEFAULT);
                    DLog.d("BRIDGE_DOOR_BANK_STATUS Base64Arr : " + Utils.byteArrayToBinaryString(bytes));
                    // Replaces the whole list, so later bank updates index the freshly decoded
                    // entries.
                    bankInfoList = parseBankInfo(bytes);

                    runOnUiThread(updateBankViewsRunnable);
                } else {
                    // A failed status read ends the screen through the showNotConfirmDialog
                    // message.
                    showNotConfirmDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeDialogAndRelease();
                            finish();
                        }
                    });
                }
                break;
            case BRIDGE_DOOR_BANK_GET_PASSCODE:
                isBridgeSuccess = data.getBridgeControlResultType() == BridgeControlResultType.SUCCESS;
                isPushSuccess = isBridgeSuccess ? data.isSucceed() : isBridgeSuccess;
                if (isPushSuccess) {
                    DoorBankPassCodeData passCodeData = new DoorBankPassCodeData();
                    // The push supplies both the bank and the passcode. A failed read has no else
                    // branch and shows nothing.
                    passCodeData.setBankNumber(data.getBankUserNo());
                    passCodeData.setPassCode(data.getBankPasscode());
                    selectedPassCodeData = passCodeData;
                    runOnUiThread(showPassCodeRunnable);
                }
                break;
            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                isBridgeSuccess = data.getBridgeControlResultType() == BridgeControlResultType.SUCCESS;
                isPushSuccess = isBridgeSuccess ? data.isSucceed() : isBridgeSuccess;
                if (isPushSuccess) {

                    // Requires bankInfoList to be loaded. Bank 7 clears index 6 and redraws row 7
                    // with its card flag unchanged.
                    DoorBankInfoData updateDoor = bankInfoList.get(currentBankNumber - 1);
                    updateDoor.setPassCodeUse(false);
                    updateBankVisibility(currentBankNumber, updateDoor.isPassCodeUse(), updateDoor.isCardUse());

                    runOnUiThread(passCodeDeleteSuccessRunnable);
                } else {
                    runOnUiThread(passCodeDeleteFailRunnable);
                }
                break;
            case BRIDGE_DOOR_BANK_SET_RFID:
                isBridgeSuccess = data.getBridgeControlResultType() == BridgeControlResultType.SUCCESS;
                isPushSuccess = isBridgeSuccess ? data.isSucceed() : isBridgeSuccess;

                // Formatted before the branch because both outcomes name the bank.
                String bankNumberString = String.format(Locale.getDefault(), "%02d", currentBankNumber);
                if (isPushSuccess) {
                    int changeBankNumber = currentBankNumber;
                    DoorBankInfoData updateDoor = bankInfoList.get(changeBankNumber - 1);
                    updateDoor.setCardUse(true);
                    updateBankVisibility(changeBankNumber, updateDoor.isPassCodeUse(), updateDoor.isCardUse());

                    showCardChangeSuccess(bankNumberString, null);
                } else {
                    showCardChangeFailMsg02(bankNumberString);
                }
                break;

            case BRIDGE_DOOR_BANK_REMOVE_RFID:
                isBridgeSuccess = data.getBridgeControlResultType() == BridgeControlResultType.SUCCESS;
                isPushSuccess = isBridgeSuccess ? data.isSucceed() : isBridgeSuccess;
                if (isPushSuccess) {

                    // Clears the card flag for currentBankNumber and redraws that row, leaving the
                    // passcode side as it was.
                    DoorBankInfoData updateDoor = bankInfoList.get(currentBankNumber - 1);
                    updateDoor.setCardUse(false);
                    updateBankVisibility(currentBankNumber, updateDoor.isPassCodeUse(), updateDoor.isCardUse());

                    runOnUiThread(cardDeleteSuccessRunnable);
                } else {
                    runOnUiThread(cardDeleteFailRunnable);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Reports a failed result query for the pending command type. A status failure ends the
     * screen; passcode delete, card delete and card write failures show their messages; any other
     * type, including GET_PASSCODE, shows nothing.
     */
    private void handlePushFailure(PushType pushType) {
        switch (pushType) {
            case BRIDGE_DOOR_BANK_STATUS:
                showNotConfirmDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeDialogAndRelease();
                        finish();
                    }
                });
                break;
            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                runOnUiThread(passCodeDeleteFailRunnable);
                break;
            case BRIDGE_DOOR_BANK_REMOVE_RFID:
                runOnUiThread(cardDeleteFailRunnable);
                break;
            case BRIDGE_DOOR_BANK_SET_RFID:
                showCardChangeFailMsg02(String.format(Locale.getDefault(), "%02d", currentBankNumber));
                break;
            default:
                break;
        }
    }

    // Each bank takes two bits: passcode in use, then card in use.
    private List<DoorBankInfoData> parseBankInfo(byte[] bytes) {
        // The bank flags as a string of '0' and '1' characters produced by
        // Utils.byteArrayToBinaryString.
        String bankString = Utils.byteArrayToBinaryString(bytes);
        List<DoorBankInfoData> bankInfoList = new ArrayList<>();
        int startIndex = 0;
        // Reads two characters per bank, in order: for a string starting "1001", bank 1 gets
        // passcode true and card false, and bank 2 gets passcode false and card true. The length
        // must be even, or the card read at startIndex + 1 runs past the end and throws.
        while (startIndex < bankString.length()) {
            String passCodeString = bankString.substring(startIndex, startIndex + 1);
            String cardString = bankString.substring(startIndex + 1, startIndex + 2);

            startIndex = startIndex + 2;

            DoorBankInfoData tmpData = new DoorBankInfoData();
            // Only the character '1' counts as in use; any other character gives false.
            tmpData.setPassCodeUse(passCodeString.equals("1"));
            tmpData.setCardUse(cardString.equals("1"));

            // Appended in bank order, so entry i is bank i+1, matching how updateBankViewsRunnable
            // numbers the rows; a 40-character string gives 20 entries.
            bankInfoList.add(tmpData);
        }
        return bankInfoList;
    }

}
