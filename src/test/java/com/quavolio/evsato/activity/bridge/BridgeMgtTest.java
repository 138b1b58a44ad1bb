/*
 * Drives the bridge management screens against the harness server. Setup logs in, binds KService
 * and registers one bridge through the API, so the list screen loads exactly one row. The main
 * test goes from that row into BridgeMgtActivity and then renames the bridge, checks and updates
 * its firmware, links and unlinks the account's door, and removes the bridge. Each step is checked
 * both on screen and through a fresh API read. Bridge commands are answered by completing the
 * server's pending command directly and then advancing the main looper, so the screen picks up the
 * result without real waiting.
 */
package com.quavolio.evsato.activity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quavolio.evsato.activity.bridge.BridgeRegisterTest.awaitMessage;
import static com.quavolio.evsato.activity.bridge.BridgeRegisterTest.dialogView;
import static com.quavolio.evsato.activity.bridge.BridgeRegisterTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.model.DoorModel;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.replacement.ServerState;

@RunWith(RobolectricTestRunner.class)
public class BridgeMgtTest {
    /**
     * Used both to register the bridge and to look up its pending commands, so the two must stay
     * equal.
     */
    private static final String SERIAL = "GTDLKBRD10C4D8";
    private AppHarness app;
    private ApiServer20 api;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        app.login();
        AppHarness.bindKService();
        api = ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
        // Registered before any screen is built, so the list's first load already holds this
        // bridge; the response itself is not needed.
        app.<RegisterBridge.Response>call(cb -> api.registerBridge(SERIAL, "Hall bridge", cb));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void showsRenamesChecksFirmwareLinksAndUnlinksADoorAndRemovesTheBridge() throws Exception {
        BridgeRegisterMgtActivity list = Robolectric.buildActivity(BridgeRegisterMgtActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        // Tapping before the adapter exists or is filled would act on a null or empty adapter.
        AppHarness.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        tap(rows.getAdapter().getView(0, null, rows).findViewById(R.id.bridge_item));
        // getNext… consumes the started intent, so building from it hands BridgeMgtActivity the
        // extras the list put in.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        BridgeMgtActivity mgt = Robolectric.buildActivity(BridgeMgtActivity.class, intent).setup().get();
        assertEquals("Hall bridge", text(mgt.findViewById(R.id.bridge_name_btn)));
        assertEquals(SERIAL, text(mgt.findViewById(R.id.bridge_mgt_serial_view)));

        // Rename.
        tap(mgt.findViewById(R.id.bridge_name_btn));
        ((EditText) dialogView(R.id.popup_input_text)).setText("Porch bridge");
        tap(dialogView(R.id.popup_confirm_button));
        // The rename goes through the server first, so the label changes only after that round
        // trip; the next line then checks the stored name.
        AppHarness.idleUntil(() -> text(mgt.findViewById(R.id.bridge_name_btn)).equals("Porch bridge"));
        assertEquals("Porch bridge", bridges().get(0).getName());
        tap(dialogView(R.id.popup_confirm_button));

        // Firmware check: the bridge reports 0.9.5, the version file says 1.0.0; then the update.
        tap(mgt.findViewById(R.id.bridge_mgt_ota_btn));
        // Confirming the warning is what sends the info command to the bridge.
        tap(dialogView(R.id.popup_warring_yes_button));
        ServerState.BridgeCommand info = awaitCommand();
        awaitOtaMessage(mgt.getString(R.string.bridge_ota_request_info_msg));
        // latestVersion is private and is read by reflection; waiting here means the screen has
        // read "1.0.0" before the bridge's reply arrives.
        AppHarness.idleUntil(() -> "1.0.0".equals(field(mgt, "latestVersion")));
        // The result JSON carries "version":"0.9.5", which the screen compares with latestVersion.
        app.state.completeCommand(info.cmdUid, "{\"msgId\":100,\"msgString\":\"\",\"msgTime\":\"/Date(1700000000000)/\",\"bridgeCmdUid\":"
                + info.cmdUid + ",\"bridgeControlResult\":0,\"serialNo\":\"" + SERIAL + "\",\"version\":\"0.9.5\",\"localIp\":\"192.0.2.7\","
                + "\"bootTime\":\"/Date(1700000000000)/\",\"currentTime\":\"/Date(1700000600000)/\"}");
        // Advances main-looper time so the screen's delayed tasks run at once.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // Exact text: update message, blank line, current-version line ending " 0.9.5",
        // new-version line ending " 1.0.0", then a trailing newline; any change in the screen's
        // layout of this text breaks the match.
        awaitOtaMessage(mgt.getString(R.string.bridge_ota_update_msg) + "\n\n" + mgt.getString(R.string.bridge_ota_current_version_msg)
                + " 0.9.5\n" + mgt.getString(R.string.bridge_ota_new_version_msg) + " 1.0.0\n");
        tap(dialogView(R.id.popup_confirm_button));
        // The newest pending command is the one just sent, not the info command answered earlier.
        ServerState.BridgeCommand ota = awaitCommand();
        awaitOtaMessage(mgt.getString(R.string.bridge_ota_updating));
        assertEquals("DeviceOta", ota.type);
        app.state.completeCommand(ota.cmdUid, "{\"msgId\":101,\"msgString\":\"\",\"msgTime\":\"/Date(1700000000000)/\",\"bridgeCmdUid\":"
                + ota.cmdUid + ",\"bridgeControlResult\":0}");
        // The update gets a longer stretch of looper time than the info request.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        awaitMessage(mgt.getString(R.string.bridge_ota_current_version_msg) + " 1.0.0");
        tap(dialogView(R.id.popup_confirm_button));

        // Link the user's door, then unlink it.
        tap(mgt.findViewById(R.id.bridge_mgt_connected_door_btn));
        // Confirm picks the door in the list dialog; the warning's yes button then sends the link
        // request.
        tap(dialogView(R.id.popup_confirm_button));
        tap(dialogView(R.id.popup_warring_yes_button));
        awaitMessage(mgt.getString(R.string.bridge_door_connected_msg, "Front door"));
        // The server's door record now points at the registered bridge.
        assertEquals(bridgeUid(), doorBridgeUid());
        // The local DoorCache is filled separately, so this waits until some cached door carries
        // the bridge uid; each poll calls bridgeUid(), which queries the server again.
        AppHarness.idleUntil(() -> {
            for (DoorModel door : DoorCache.getDoors()) {
                if (door.getBridgeUid() == bridgeUid()) {
                    return true;
                }
            }
            return false;
        });
        tap(dialogView(R.id.popup_confirm_button));
        ListView linked = mgt.findViewById(R.id.list_view);
        assertEquals(1, linked.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for item 0.
        View row = linked.getAdapter().getView(0, null, linked);
        assertEquals("Front door", text(row.findViewById(R.id.item_view)));
        tap(row.findViewById(R.id.item_delete_btn));
        tap(dialogView(R.id.popup_warring_yes_button));
        // The empty-state layout becoming visible marks the unlink as done on screen.
        AppHarness.idleUntil(() -> mgt.findViewById(R.id.bridge_mgt_connected_door_noting_layout).getVisibility() == View.VISIBLE);
        // 0 is the door's bridge uid once no bridge is linked.
        assertEquals(0, doorBridgeUid());

        // Reset and remove.
        tap(mgt.findViewById(R.id.bridge_mgt_remove_btn));
        tap(dialogView(R.id.popup_warring_yes_button));
        // The message names "Porch bridge", so the rename is still in effect at removal.
        awaitMessage(mgt.getString(R.string.bridge_remove_success_msg, "Porch bridge"));
        assertTrue(bridges().isEmpty());
        tap(dialogView(R.id.popup_confirm_button));
        // Gives the screen time to set its result and finish after the dialog closes.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("remove", shadowOf(mgt).getResultIntent().getAction());
    }

    @Test
    public void aFirmwareCheckTheBridgeAnswersWithoutDataIsReportedAsFailed() {
        // Opens the screen directly with the same "bridgeModel" extra the list passes, skipping
        // the list.
        Intent intent = new Intent(AppHarness.context(), BridgeMgtActivity.class).putExtra("bridgeModel", bridges().get(0));
        BridgeMgtActivity mgt = Robolectric.buildActivity(BridgeMgtActivity.class, intent).setup().get();
        tap(mgt.findViewById(R.id.bridge_mgt_ota_btn));
        tap(dialogView(R.id.popup_warring_yes_button));
        ServerState.BridgeCommand info = awaitCommand();
        awaitOtaMessage(mgt.getString(R.string.bridge_ota_request_info_msg));
        // An empty result string stands for a reply without data.
        app.state.completeCommand(info.cmdUid, "");
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        awaitMessage(mgt.getString(R.string.bridge_ota_request_info_fail));
    }

    /**
     * A fresh server query on each call, so it reflects the current state rather than what any
     * screen holds.
     */
    private List<BridgeModel> bridges() {
        return app.<RequestBridgeList.Response>call(api::requestBridgeList).getData();
    }

    private long bridgeUid() {
        // Assumes exactly one bridge; get(0) throws on an empty list.
        return bridges().get(0).getUid();
    }

    private long doorBridgeUid() {
        // Reads the door's bridge uid from the server record.
        return app.<RequestDoorInfo.Response>call(cb -> api.requestDoorInfo(app.doorId, cb)).getData().getBridgeUid();
    }

    /** The bridge's newest pending command, once the screen has sent it. */
    private ServerState.BridgeCommand awaitCommand() {
        // The one-element array lets the lambda pass the found command out.
        ServerState.BridgeCommand[] found = new ServerState.BridgeCommand[1];
        AppHarness.idleUntil(() -> {
            List<ServerState.BridgeCommand> pending = app.state.pendingCommands(SERIAL);
            // Takes the last element, the most recently queued command, and stays null until one
            // exists.
            return (found[0] = pending.isEmpty() ? null : pending.get(pending.size() - 1)) != null;
        });
        return found[0];
    }

    /** Waits until the screen's firmware dialog shows that message (the screen has the reply). */
    private static void awaitOtaMessage(String message) {
        AppHarness.idleUntil(() -> {
            // Uses message_view, the firmware dialog's text view, which differs from
            // popup_message; null means the latest dialog is of another kind, so the wait goes on.
            View view = ShadowDialog.getLatestDialog().findViewById(R.id.message_view);
            return view != null && message.equals(text(view));
        });
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so the field must be
            // declared in BridgeMgtActivity and not in a superclass.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Turns reflection failures into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
