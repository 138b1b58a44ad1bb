/*
 * Runs the door-user invite flow end to end under Robolectric against the harness's server state.
 * A phone account is first placed on the server. The logged-in account then invites that number
 * from the door's users screen, and the end screen shows the number and the access level it was
 * given. Logging in as the invitee through the SDK must then list the door among that account's
 * permissions. Each test needs the harness started, logged in and the service bound first, and
 * stopped afterwards.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorUserRegisterActivityTest {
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

    @Test
    public void theInvitedAccountSeesTheDoorAfterItLogsIn() {
        // Adds the invitee account on the server with dial code 82, number, password and name; the
        // same values are used below to log in as that account.
        app.state.addPhoneUser(82, "01077778888", "pw-lee", "Lee");
        // an account signed up with its phone number, as sign-up requires
        UserModel me = UserStore.getUser(AppHarness.context());
        me.setPhoneLocalNum(82);
        me.setPhoneNum("1012345678");
        // a phone on a Korean network: the invite screen takes its dial code and number format from it
        shadowOf((TelephonyManager) AppHarness.context().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
        Intent intent = new Intent(AppHarness.context(), DoorUserMgtActivity.class)
                .putExtra("CurrentDoor", DoorCache.getPermissionByDoorId(app.doorId))
                .putExtra("UserModel", me);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and its listeners are in place before any tap.
        DoorUserMgtActivity users = Robolectric.buildActivity(DoorUserMgtActivity.class, intent).setup().get();

        // add menu, then "user": the invite screen opens for this door
        AppHarness.tap(users.findViewById(R.id.top_menu_right_button));
        DoorUserMgtActivityTest.press(R.id.door_user_register_general_btn);
        // The intent the users screen started is the one the invite screen is built from, so it
        // gets the door and user extras just as in the app.
        Intent next = shadowOf(users).getNextStartedActivityForResult().intent;
        DoorUserRegisterActivity invite = Robolectric.buildActivity(DoorUserRegisterActivity.class, next).setup().get();
        ((EditText) invite.findViewById(R.id.door_user_register_phone_input_text)).setText("010-7777-8888");
        // Moves the simulated clock two seconds on, so the send tap comes well after the earlier
        // taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        AppHarness.tap(invite.findViewById(R.id.door_user_register_send_btn));

        // The helper returns the intent the invite screen started for its end screen, which
        // carries what that screen shows.
        Intent end = DoorUserMgtActivityTest.started(invite, DoorUserRegisterEndActivity.class);
        DoorUserRegisterEndActivity done = Robolectric.buildActivity(DoorUserRegisterEndActivity.class, end).setup().get();
        // "010-7777-8888" on a "kr" network is shown as "+82 01077778888": the dial code comes
        // from the country and the dashes are dropped.
        assertEquals("+82 01077778888", ((TextView) done.findViewById(R.id.door_user_register_end_phone)).getText().toString());
        assertEquals("Member", ((TextView) done.findViewById(R.id.door_user_register_end_access)).getText().toString());

        // Lee logs in on his phone and gets the door
        ApiServer20 api = ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
        // app.call hands the SDK request a callback and returns the response that callback
        // receives, so the login result can be checked directly.
        RequestAccessToken.Response token = app.call(cb -> api.requestAccessToken(82, "01077778888", "pw-lee", new UpdateAppInfoData(), cb));
        assertEquals(ResultType.SUCCESS, token.getResultType());
        List<PermissionRelatedDataModel> doors = app.<RequestDoorPermissions.Response>call(api::requestDoorPermissions).getData();
        assertEquals(1, doors.size());
        assertEquals("Front door", doors.get(0).getDoorName());
        // Besides the name, the invitee's permission on the door must carry user type 1.
        assertEquals(1, doors.get(0).getUserType());
    }
}
