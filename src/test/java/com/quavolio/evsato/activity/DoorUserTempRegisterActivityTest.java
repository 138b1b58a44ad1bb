/*
 * Runs the temporary door key lifecycle from the door's users screen. A key is issued with a name
 * and an end date three days ahead, and its auth code is read from the end screen. The code is
 * checked against the server's key list and the guest lookup. The key is then renamed and deleted
 * from the users screen's temporary tab, after which the code must no longer find it. keys() and
 * api() ask the server on every call, so each check sees what the server holds, not what a screen
 * shows.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyList;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorUserTempRegisterActivityTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        app.login();
        AppHarness.bindKService();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Gets the SDK instance for the app context and the app's type on each call, not keeping it in
     * a field.
     */
    private ApiServer20 api() {
        return ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
    }

    private List<TmpDoorKeyModel> keys() {
        // Fetches this door's temporary keys from the server on every call; the checks below call
        // it repeatedly to see each change.
        return app.<RequestTmpDoorKeyList.Response>call(cb -> api().requestTmpDoorKeyList(app.doorId, cb)).getData();
    }

    @Test
    public void issueListChangeAndDeleteATemporaryKeyWhoseCodeOpensGuestAccess() {
        Intent intent = new Intent(AppHarness.context(), DoorUserMgtActivity.class)
                .putExtra("CurrentDoor", DoorCache.getPermissionByDoorId(app.doorId))
                .putExtra("UserModel", UserStore.getUser(AppHarness.context()));
        DoorUserMgtActivity users = Robolectric.buildActivity(DoorUserMgtActivity.class, intent).setup().get();
        AppHarness.tap(users.findViewById(R.id.top_menu_right_button));
        DoorUserMgtActivityTest.press(R.id.door_user_register_temp_user_btn);
        Intent next = shadowOf(users).getNextStartedActivityForResult().intent;

        // the guide comes first; the key is issued for today until three days from now
        DoorUserTempRegisterActivity issue = Robolectric.buildActivity(DoorUserTempRegisterActivity.class, next).setup().get();
        // Moves the simulated clock two seconds on, so the following taps come well after the
        // earlier ones.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_temp_user_guide_confirm_check)).setChecked(true);
        // The guide closes only after its confirm box has been checked above.
        DoorUserMgtActivityTest.press(R.id.popup_confirm_button);
        ((EditText) issue.findViewById(R.id.door_user_temp_register_name_text)).setText("Cleaner");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        AppHarness.tap(issue.findViewById(R.id.door_user_temp_register_period_end_date_calendar));
        // The end date is today plus three days, from the current clock; if today is day 100 of
        // the year, the key must end on day 103.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, as DatePickerDialog expects, so the picker gets the values
        // unchanged.
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        AppHarness.tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        // Runs the queued main-thread work, so the picked date reaches the screen before the send
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        AppHarness.tap(issue.findViewById(R.id.door_user_temp_register_send_btn));

        Intent issued = DoorUserMgtActivityTest.started(issue, DoorUserTempRegisterEndActivity.class);
        DoorUserTempRegisterEndActivity done = Robolectric.buildActivity(DoorUserTempRegisterEndActivity.class, issued).setup().get();
        String authCode = ((TextView) done.findViewById(R.id.door_user_temp_register_end_auth_code)).getText().toString();
        // Exactly one key must exist on the server, and it must carry the code the end screen
        // shows.
        assertEquals(1, keys().size());
        assertEquals(authCode, keys().get(0).getAuthCode());
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(keys().get(0).getPeriodTo());
        // Only the day of the year is compared, so the time of day stored in periodTo does not
        // matter.
        assertEquals(end.get(Calendar.DAY_OF_YEAR), to.get(Calendar.DAY_OF_YEAR));

        // the guest screen finds the door by the code
        RequestTmpDoorKeyByAuthCode.Response guest = app.call(cb -> api().requestTmpDoorKeyByAuthCode(authCode, cb));
        assertEquals(ResultType.SUCCESS, guest.getResultType());
        assertEquals(app.doorId, guest.getData().getDoorId());

        // back on the users screen the key is listed on its tab, renamed, then deleted
        shadowOf(users).receiveResult(next, Activity.RESULT_OK, null);
        ((ViewPager) users.findViewById(R.id.user_mgt_viewpager)).setCurrentItem(1);
        RecyclerView list = users.findViewById(R.id.door_user_mgt_temp_user_list);
        // Lets queued work run until the list shows the one key.
        AppHarness.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        AppHarness.tap(DoorUserMgtActivityTest.row(list, 0, R.id.door_user_mgt_temp_user_edit_btn));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.door_user_temp_edit_name_text)).setText("Window cleaner");
        DoorUserMgtActivityTest.press(R.id.popup_confirm_button);
        // Waits until the server holds the new name before pressing confirm on the dialog that is
        // then shown.
        AppHarness.idleUntil(() -> keys().get(0).getTmpDoorKeyName().equals("Window cleaner"));
        DoorUserMgtActivityTest.press(R.id.popup_confirm_button);

        AppHarness.tap(DoorUserMgtActivityTest.row(list, 0, R.id.door_user_mgt_temp_user_delete_btn));
        // The warning dialog's yes button confirms the delete.
        DoorUserMgtActivityTest.press(R.id.popup_warring_yes_button);
        AppHarness.idleUntil(() -> keys().isEmpty());
        DoorUserMgtActivityTest.press(R.id.popup_confirm_button);
        AppHarness.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        guest = app.call(cb -> api().requestTmpDoorKeyByAuthCode(authCode, cb));
        // After the delete, the same code must give ERROR_NOT_FOUND from the guest lookup.
        assertEquals(ResultType.ERROR_NOT_FOUND, guest.getResultType());
    }
}
