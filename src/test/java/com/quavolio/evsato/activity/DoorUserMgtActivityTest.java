/*
 * Tests the door's user management screen against the harness server, with KService bound as in
 * the running app. Users and invitations are set up through the same API calls the app makes, and
 * the outcome is read back from the server with permissionOf and invitations. press, started and
 * row work around asynchrony: press and started poll until the dialog or intent appears, and row
 * lays out a RecyclerView so its rows exist. The tests cover changing and removing users and
 * cancelling an invitation, rebuilding the screen with its tabs, and resending an invitation when
 * no messaging app is installed.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestUserAddition;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.service.KService;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;


/**
 * No shadows are configured here: nothing in these tests talks to a lock.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorUserMgtActivityTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        app.login();
        // the screens bind KService while visible, as the running app has it
        AppHarness.bindKService();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The admin invites a phone number as the invite screen does. */
    private void invite(String phoneNum, int userType) {
        AddUserData data = new AddUserData();
        data.setPhoneLocNum(82);
        data.setPhoneNum(phoneNum);
        data.setDoorId(app.doorId);
        data.setUserType(userType);
        data.setPeriodFr(System.currentTimeMillis());
        // The trailing L makes the product a long. Thirty days is 2,592,000,000 ms, more than an
        // int can hold.
        data.setPeriodTo(System.currentTimeMillis() + 30 * 24 * 3600 * 1000L);
        data.setAllowedTime(9001800);
        data.setAccessWeek("0111110");
        app.call(cb -> api().addUser(data, cb));
    }

    /** Presses a button of the newest dialog showing one with that id. */
    static void press(int id) {
        View[] button = new View[1];
        // The array lets the lambda hand back the button it found.
        AppHarness.idleUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches newest first and skips dialogs no longer showing, because dismissed dialogs
            // stay in the shown list.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && (button[0] = shown.get(i).findViewById(id)) != null) {
                    return true;
                }
            }
            return false;
        });
        AppHarness.tap(button[0]);
    }

    /** The intent the screen started for that class, once it has. */
    static Intent started(Activity screen, Class<?> started) {
        Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> {
            // Each call removes one started intent; intents for other classes are dropped until
            // one for the wanted class arrives.
            Intent i = shadowOf(screen).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(started.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    static View row(RecyclerView list, int position, int id) {
        // Without a measure and layout at a fixed 1080 by 1920 size the RecyclerView binds no
        // rows, and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private ApiServer20 api() {
        return ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
    }

    /** The user's permission on the door as the server has it, or null. */
    private PermissionRelatedDataModel permissionOf(long userId) {
        // Asks the server afresh on every call, so it can be polled inside idleUntil.
        RequestDoorPermissionsForDoor.Response res = app.call(cb -> api().requestDoorPermissionsForDoor(app.doorId, cb));
        for (PermissionRelatedDataModel p : res.getData()) {
            if (p.getUserId() == userId) {
                return p;
            }
        }
        return null;
    }

    private int invitations() {
        return app.<RequestUserAddition.Response>call(cb -> api().requestUserAddition(cb)).getData().size();
    }

    @Test
    public void listChangeAndRemoveUsersAndCancelAnInvitation() {
        long lee = app.state.addPhoneUser(82, "1011112222", "pw-2", "Lee");
        long park = app.state.addPhoneUser(82, "1033334444", "pw-3", "Park");
        invite("1011112222", 1);
        invite("1033334444", 1);
        // Lee and Park already have accounts, so their invitations make them members and only this
        // third one stays pending.
        invite("1055556666", 2);   // nobody has this number yet: the invitation waits

        // MainActivity opens the screen with the selected door and the logged-in user
        Intent intent = new Intent(AppHarness.context(), DoorUserMgtActivity.class)
                .putExtra("CurrentDoor", DoorCache.getPermissionByDoorId(app.doorId))
                .putExtra("UserModel", UserStore.getUser(AppHarness.context()));
        DoorUserMgtActivity screen = Robolectric.buildActivity(DoorUserMgtActivity.class, intent).setup().get();
        RecyclerView users = screen.findViewById(R.id.door_user_mgt_list);
        // Three members are listed: Kim at row 0, Lee at row 1 and Park at row 2.
        AppHarness.idleUntil(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 3);
        assertEquals("Kim", ((TextView) row(users, 0, R.id.door_user_mgt_name_view)).getText().toString());
        assertEquals("Lee", ((TextView) row(users, 1, R.id.door_user_mgt_name_view)).getText().toString());

        // Lee becomes a guest until a week from now, Mondays to Fridays from 09:00 to 18:00
        AppHarness.tap(row(users, 1, R.id.door_user_mgt_edit_btn));
        press(R.id.door_user_mgt_authority_guest);
        press(R.id.door_user_mgt_guest_detail_end_day_btn);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 7);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to a week from today, and the positive button applies it.
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        AppHarness.tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        // Idling lets the picked date reach the edit dialog before its confirm is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        press(R.id.popup_confirm_button);                       // the edit dialog's confirm
        // Waits until the server has Lee as type 2, the guest type, before closing the success
        // message.
        AppHarness.idleUntil(() -> permissionOf(lee).getUserType() == 2);
        press(R.id.popup_confirm_button);                       // the success message
        PermissionRelatedDataModel leePermission = permissionOf(lee);
        // The access days and hours set in the invitation are unchanged by the edit.
        assertEquals("0111110", leePermission.getAccessWeek());
        assertEquals(9001800, leePermission.getAllowedTime());
        Calendar periodTo = Calendar.getInstance();
        periodTo.setTimeInMillis(leePermission.getPeriodTo());
        // Only the day of the year is compared, since the time of day stored by the screen may
        // differ from the test's clock.
        assertEquals(end.get(Calendar.DAY_OF_YEAR), periodTo.get(Calendar.DAY_OF_YEAR));

        // Park is removed from the door
        AppHarness.tap(row(users, 2, R.id.door_user_mgt_delete_btn));
        press(R.id.popup_warring_yes_button);
        AppHarness.idleUntil(() -> permissionOf(park) == null);
        press(R.id.popup_confirm_button);
        // The member list must shrink from 3 to 2 once Park is gone.
        AppHarness.idleUntil(() -> users.getAdapter().getItemCount() == 2);

        // the invitation waiting on the third tab is cancelled
        ((ViewPager) screen.findViewById(R.id.user_mgt_viewpager)).setCurrentItem(2);
        RecyclerView waiting = screen.findViewById(R.id.door_user_mgt_waiting_list);
        AppHarness.idleUntil(() -> waiting.getAdapter().getItemCount() == 1);
        // The pending number is shown with its country code and a "+ " prefix.
        assertEquals("+ 82 1055556666", ((TextView) row(waiting, 0, R.id.door_user_mgt_waiting_phone_number_view)).getText().toString());
        AppHarness.tap(row(waiting, 0, R.id.door_user_mgt_waiting_cancel_btn));
        press(R.id.popup_warring_yes_button);
        AppHarness.idleUntil(() -> invitations() == 0);
        press(R.id.popup_confirm_button);
        AppHarness.idleUntil(() -> waiting.getAdapter().getItemCount() == 0);
        // Cancelling the invitation does not bring Park back.
        assertNull(permissionOf(park));
    }

    /** Turning the phone rebuilds the screen: each tab comes back with its list, and a user registered afterwards is listed. */
    @Test
    public void theTabsKeepTheirListsWhenTheScreenIsRebuilt() {
        invite("1055556666", 2);
        RegisterTmpDoorKeyData key = new RegisterTmpDoorKeyData();
        key.setDoorId(app.doorId);
        key.setTmpDoorKeyName("Cleaner");
        key.setPeriodFr(System.currentTimeMillis());
        key.setPeriodTo(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L);
        // The door now has one member, one temporary key and one pending invitation, so each tab
        // should list exactly one row.
        app.call(cb -> api().registerTmpDoorKey(key, cb));
        Intent intent = new Intent(AppHarness.context(), DoorUserMgtActivity.class)
                .putExtra("CurrentDoor", DoorCache.getPermissionByDoorId(app.doorId))
                .putExtra("UserModel", UserStore.getUser(AppHarness.context()));
        // recreate() after setup destroys the screen and builds a new one, as turning the phone
        // does.
        DoorUserMgtActivity screen = Robolectric.buildActivity(DoorUserMgtActivity.class, intent).setup().recreate().get();
        for (int id : new int[] {R.id.door_user_mgt_list, R.id.door_user_mgt_temp_user_list, R.id.door_user_mgt_waiting_list}) {
            RecyclerView list = screen.findViewById(id);
            AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        }

        // Lee is registered on the next screen; back here the members tab lists him
        app.state.addPhoneUser(82, "1011112222", "pw-2", "Lee");
        invite("1011112222", 1);
        AppHarness.tap(screen.findViewById(R.id.top_menu_right_button));
        press(R.id.door_user_register_general_btn);
        // Answers the register screen with RESULT_OK and no data; the members list must then
        // reload from the server.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        RecyclerView users = screen.findViewById(R.id.door_user_mgt_list);
        AppHarness.idleUntil(() -> users.getAdapter().getItemCount() == 2);
    }

    /** Resending an invitation on a phone with no messaging app leaves the screen as it was. */
    @Test
    public void resendingAnInvitationWithNoMessagingAppKeepsTheScreen() {
        invite("1055556666", 2);
        Intent intent = new Intent(AppHarness.context(), DoorUserMgtActivity.class)
                .putExtra("CurrentDoor", DoorCache.getPermissionByDoorId(app.doorId))
                .putExtra("UserModel", UserStore.getUser(AppHarness.context()));
        DoorUserMgtActivity screen = Robolectric.buildActivity(DoorUserMgtActivity.class, intent).setup().get();
        ((ViewPager) screen.findViewById(R.id.user_mgt_viewpager)).setCurrentItem(2);
        RecyclerView waiting = screen.findViewById(R.id.door_user_mgt_waiting_list);
        AppHarness.idleUntil(() -> waiting.getAdapter() != null && waiting.getAdapter().getItemCount() == 1);

        // no app on this phone handles smsto:
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            AppHarness.tap(row(waiting, 0, R.id.door_user_mgt_waiting_resend_btn));
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertFalse(screen.isFinishing());
        // The invitation is still listed once.
        assertEquals(1, waiting.getAdapter().getItemCount());
    }
}
