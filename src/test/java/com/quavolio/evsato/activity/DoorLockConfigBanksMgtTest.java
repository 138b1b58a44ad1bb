/*
 * Exercises the passcode and card bank screens of the door settings, against a lock reached over
 * BLE or through a bridge whose commands the test answers itself. PasscodeKit sets up the app,
 * lock and screens. Each test opens the bank list, registers or deletes entries through child
 * screens and dialogs, and waits until the list shows each bank's new state. The screen's BLE
 * worker runs on the wall clock, so the first test waits for the link to drop before each tap that
 * starts a new session.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.activity.PasscodeKit.awaitMessage;
import static com.quavolio.evsato.activity.PasscodeKit.child;
import static com.quavolio.evsato.activity.PasscodeKit.returnResult;
import static com.quavolio.evsato.activity.PasscodeKit.tap;
import static com.quavolio.evsato.activity.PasscodeKit.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.dialog.ConfirmDialog;
import com.quavolio.evsato.dialog.PassCodeConfirmDialog;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import sim.doorlock.ShadowDeviceInfo;
import sim.doorlock.ShadowLockBluetoothAdapter;

/** Bank management (passcodes and cards 1-20) over BLE against the simulated lock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
public class DoorLockConfigBanksMgtTest {
    // Built for each test with the lock model name; it owns the harness and is stopped in
    // tearDown.
    private PasscodeKit kit;

    @Before
    public void setUp() throws Exception {
        // PDS-100 is a passcode-only (type B) model, so the door settings open this screen
        kit = new PasscodeKit("PDS-100");
        // Both the NFC hardware flag and the package feature are turned on, so the card screen
        // finds an adapter to receive the tag dispatched in the first test.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(PasscodeKit.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void tearDown() {
        kit.stop();
    }

    private static boolean shown(Activity screen, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both count as not shown.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the bank screen and reads the banks from the lock once its guide is closed. */
    private Activity openBanks() {
        // Opens the bank list through the kit; the guide dialog shown over it is closed before the
        // banks are read.
        Activity banks = kit.open(DoorLockConfigBanksMgtMainPassOnlyActivity.class, false);
        tap(ShadowDialog.getLatestDialog(), R.id.guide_close_btn);
        return banks;
    }

    /** Waits until the screen's last BLE session has dropped its link (its worker runs on the wall clock), as it has by a user's next tap. */
    private static void linkDropped(Activity screen) {
        // Reads the screen's private doorLockBle field by reflection and polls until its
        // deviceInfos list is empty; the field name must match the screen's field or the lookup
        // fails.
        AppHarness.idleUntil(() -> ((DoorLockBle) ReflectionHelpers.getField(screen, "doorLockBle")).deviceInfos.isEmpty());
    }

    private static void type(Activity screen, int id, String digits) {
        ((EditText) screen.findViewById(id)).setText(digits);
    }

    @Test
    public void listsSetsShowsAndDeletesPasscodesAndCardsOnTheLock() {
        // Attaches the simulated lock first, then starts the app.
        kit.attachLock();
        kit.startApp();
        Activity banks = openBanks();
        // Waits until the latest dialog, shown while the banks are read, has closed.
        AppHarness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, banks.findViewById(R.id.door_config_bank03_password_empty_txt).getVisibility());

        // a passcode for bank 3 on its own screen
        tap(banks, R.id.door_config_bank03_password_register_btn);
        // child gives the activity the bank list started; its title carries the formatted bank
        // label, here "Bank" and "03".
        Activity sub = child(banks, DoorLockConfigBanksMgtSubPassCodeActivity.class).get();
        assertEquals(text(R.string.door_config_banks_mgt_item_passcode, "Bank", "03"),
                ((TextView) sub.findViewById(R.id.top_menu_title)).getText().toString());
        // Passcode and confirmation match, 2580 both times.
        type(sub, R.id.door_config_bank_pass_code_input_text, "2580");
        type(sub, R.id.door_config_bank_pass_code_input_confirm_text, "2580");
        tap(sub, R.id.door_config_mgt_bank_password_confirm_btn);
        awaitMessage(text(R.string.door_config_banks_mgt_item_passcode_change_success_msg, "Bank", "03"));
        // Hands the sub screen's result back to the list, which then marks bank 3 as registered.
        returnResult(banks, sub);
        AppHarness.idleUntil(() -> shown(banks, R.id.door_config_bank03_password_register_txt));

        // a card for bank 5, tapped on the phone
        tap(banks, R.id.door_config_bank05_card_register_btn);
        Activity card = child(banks, DoorLockConfigBanksMgtSubCardActivity.class).get();
        // Builds a mock NFC tag through Tag.createMockTag by reflection, with a four-byte id, one
        // tech entry with an empty extras bundle, and a zero cookie.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {0x12, 0x34, 0x56, 0x78}),
                ClassParameter.from(int[].class, new int[] {1}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
                ClassParameter.from(long.class, 0L));
        // Delivers the tag to the card screen as if it were held to the phone, which writes the
        // card to bank 5.
        shadowOf(NfcAdapter.getDefaultAdapter(card)).dispatchTagDiscovered(tag);
        awaitMessage(text(R.string.door_config_banks_mgt_item_card_change_success_msg_01, "Bank", "05"));
        returnResult(banks, card);
        AppHarness.idleUntil(() -> shown(banks, R.id.door_config_bank05_card_register_txt));

        // a fresh visit lists what the lock holds
        Activity again = openBanks();
        AppHarness.idleUntil(() -> shown(again, R.id.door_config_bank03_password_register_txt)
                && shown(again, R.id.door_config_bank05_card_register_txt));
        assertEquals(View.VISIBLE, again.findViewById(R.id.door_config_bank04_password_empty_txt).getVisibility());

        // show the passcode, then delete it from its dialog
        linkDropped(again);
        tap(again, R.id.door_config_bank03_password_confirm_btn);
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PassCodeConfirmDialog);
        Dialog passcode = ShadowDialog.getLatestDialog();
        // The dialog shows the passcode read back, the 2580 set earlier.
        assertEquals("2580", ((TextView) passcode.findViewById(R.id.door_config_bank_number_view)).getText().toString());
        linkDropped(again);
        tap(passcode, R.id.door_config_bank_pass_code_del_btn);
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        tap(ShadowDialog.getLatestDialog(), R.id.popup_warring_yes_button);
        awaitMessage(text(R.string.door_config_banks_mgt_item_passcode_delete_success, "Bank", "03"));
        AppHarness.idleUntil(() -> shown(again, R.id.door_config_bank03_password_empty_txt));

        // delete the card
        linkDropped(again);
        tap(again, R.id.door_config_bank05_card_remove_btn);
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        tap(ShadowDialog.getLatestDialog(), R.id.popup_warring_yes_button);
        awaitMessage(text(R.string.door_config_banks_mgt_item_card_delete_success, "Bank", "05"));
        AppHarness.idleUntil(() -> shown(again, R.id.door_config_bank05_card_empty_txt));
    }

    @Test
    public void listsTheBanksAndDeletesACardThroughABridge() throws Exception {
        // No lock is attached here; the app's commands go to the kit, and the test answers each
        // one.
        kit.startApp(true);
        Activity banks = kit.open(DoorLockConfigBanksMgtMainPassOnlyActivity.class, false);
        // the door has a bridge: the screen asks which way to go
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        tap(ShadowDialog.getLatestDialog(), R.id.popup_warring_yes_button);

        // two bits a bank, passcode then card: bank 2 holds a card
        kit.answer(kit.awaitCommand("BankStatus"), 116, "bank", "EAAAAAA=");
        AppHarness.idleUntil(() -> shown(banks, R.id.door_config_bank02_card_register_txt));
        assertEquals(View.VISIBLE, banks.findViewById(R.id.door_config_bank02_password_empty_txt).getVisibility());

        tap(banks, R.id.door_config_bank02_card_remove_btn);
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        tap(ShadowDialog.getLatestDialog(), R.id.popup_warring_yes_button);
        // The remove command names bank 2 in its userNo parameter, the bank whose card remove
        // button was tapped.
        assertEquals("2", kit.awaitCommand("RemoveCardNo").params.get("userNo"));
        // Answered with code 120 and the same userNo; the success message and the emptied card row
        // follow.
        kit.answer(kit.awaitCommand("RemoveCardNo"), 120, "userNo", "2");
        awaitMessage(text(R.string.door_config_banks_mgt_item_card_delete_success, "Bank", "02"));
        AppHarness.idleUntil(() -> shown(banks, R.id.door_config_bank02_card_empty_txt));
    }
}
