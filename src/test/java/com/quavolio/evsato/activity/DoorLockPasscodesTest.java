/*
 * Drives three passcode screens against a simulated lock and the OTP screens against the server,
 * with setup and taps provided by PasscodeKit. Each lock screen is opened, its Bluetooth guide
 * closed, and the same code typed into both fields. A code of the wrong length must show the
 * screen's warning layout; a valid code must bring the screen's success message. The OTP test
 * attaches no lock. It takes the number the server issues, carries it into the end screen through
 * the started intent, and checks the SMS intent that screen builds.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.activity.PasscodeKit.awaitMessage;
import static com.quavolio.evsato.activity.PasscodeKit.tap;
import static com.quavolio.evsato.activity.PasscodeKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import sim.doorlock.ShadowDeviceInfo;
import sim.doorlock.ShadowLockBluetoothAdapter;

/** Master passcode, door password and one-time passcode set on the lock; OTP issued by SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
public class DoorLockPasscodesTest {
    private PasscodeKit kit;

    @Before
    public void setUp() throws Exception {
        // A new kit is built before each test and stopped after it, so the two tests share no app
        // or lock state.
        kit = new PasscodeKit("PDS-100");
    }

    @After
    public void tearDown() {
        kit.stop();
    }

    /** Opens the screen, closes its Bluetooth guide and types the code twice. */
    private Activity enter(Class<? extends Activity> screen, int input, int confirm, String code) {
        Activity activity = kit.open(screen, false);
        tap(ShadowDialog.getLatestDialog(), R.id.guide_close_btn);
        retype(activity, input, confirm, code);
        return activity;
    }

    // Both fields always get the same text, so a refusal can only come from the length rule and
    // not from a mismatch.
    private static void retype(Activity screen, int input, int confirm, String code) {
        ((EditText) screen.findViewById(input)).setText(code);
        ((EditText) screen.findViewById(confirm)).setText(code);
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void setsTheMasterPasscodeDoorPasswordAndOneTimePasscodeRefusingWrongLengths() {
        // The lock is attached before the app starts.
        kit.attachLock();
        kit.startApp();

        // master passcode: at least 4 digits
        Activity master = enter(DoorLockConfigMasterPassCodeActivity.class, R.id.door_master_password_input_text,
                R.id.door_master_password_confirm_input_text, "123");
        // "123" has three digits, one short of the minimum of four, so the warning layout must
        // appear.
        tap(master, R.id.door_config_master_password_confirm_btn);
        assertEquals(View.VISIBLE, shown(master, R.id.door_master_password_warring_msg_layout));
        retype(master, R.id.door_master_password_input_text, R.id.door_master_password_confirm_input_text, "864209");
        tap(master, R.id.door_config_master_password_confirm_btn);
        awaitMessage(text(R.string.door_config_master_password_change_success_msg));
        // A successful change finishes the master passcode screen.
        assertTrue(master.isFinishing());

        // door password: 4 to 12 digits
        Activity password = enter(DoorLockPasswordActivity.class, R.id.door_password_input_text,
                R.id.door_password_confirm_input_text, "1234567890123");
        tap(password, R.id.door_password_confirm_btn);
        assertEquals(View.VISIBLE, shown(password, R.id.door_password_warring_msg_layout));
        retype(password, R.id.door_password_input_text, R.id.door_password_confirm_input_text, "13579");
        tap(password, R.id.door_password_confirm_btn);
        awaitMessage(text(R.string.door_config_def_password_change_success));

        // one-time passcode: 4 to 12 digits
        Activity onetime = enter(DoorLockOnetimePassCodeActivity.class, R.id.door_onetime_input_text,
                R.id.door_onetime_confirm_input_text, "12");
        tap(onetime, R.id.door_onetime_confirm_btn);
        assertEquals(View.VISIBLE, shown(onetime, R.id.door_onetime_warring_msg_layout));
        retype(onetime, R.id.door_onetime_input_text, R.id.door_onetime_confirm_input_text, "4321");
        tap(onetime, R.id.door_onetime_confirm_btn);
        awaitMessage(text(R.string.door_config_def_onetime_msg));
    }

    @Test
    public void issuesAnOtpFromTheServerAndSendsItBySms() {
        kit.startApp();
        Activity otp = kit.open(DoorLockOTPActivity.class, false);
        tap(otp, R.id.door_config_otp_confirm_btn);
        Intent[] next = new Intent[1];
        // idleUntil polls the looper, and the array lets the lambda keep the intent it popped.
        com.quavolio.evsato.AppHarness.idleUntil(() -> (next[0] = shadowOf(otp).getNextStartedActivity()) != null);
        String number = next[0].getStringExtra("OtpNumber");
        // Passing the number as the assertion message shows the value that was issued if the check
        // fails.
        assertTrue(number, number.matches("\\d{6}"));

        // Built from the exact intent the OTP screen started, so its "OtpNumber" extra is what the
        // end screen shows.
        Activity end = org.robolectric.Robolectric.buildActivity(DoorLockOTPEndActivity.class, next[0]).setup().get();
        assertEquals(number, ((TextView) end.findViewById(R.id.door_config_otp_number_view)).getText().toString());
        tap(end, R.id.door_config_otp_issue_number_sms_send_btn);
        Intent sms = shadowOf(end).getNextStartedActivity();
        // The data is "smsto:" with no recipient.
        assertEquals("smsto:", sms.getDataString());
        // The body is two strings joined by a newline: the first takes the number and the second
        // takes the time-limit text.
        assertEquals(text(R.string.door_config_otp_issue_sms_msg_01, number) + "\n"
                + text(R.string.door_config_otp_issue_sms_msg_02, text(R.string.passcode_otp_time_limit)),
                sms.getStringExtra("sms_body"));
    }
}
