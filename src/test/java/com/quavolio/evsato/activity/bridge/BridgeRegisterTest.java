/*
 * Drives bridge registration through both paths: a hardware bridge found over Bluetooth and a
 * software bridge entered by QR code. Setup logs in, binds KService and creates a SimBridge with
 * one Wi-Fi network and its password, but attaches it only in the test that needs it. Each flow
 * opens the empty bridge list, accepts the terms dialog, chooses a path and ends on
 * BridgeRegisterFinishActivity, whose outcome is checked against the server's bridge list. The
 * static awaitMessage, dialogView and tap helpers are shared with BridgeMgtTest. They always act
 * on the latest dialog, so every step has to open the dialog it then touches.
 */
package com.quavolio.evsato.activity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeList;
import com.evsato.sdk.server20.model.BridgeModel;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.quavolio.evsato.AppHarness;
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
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sim.bridge.SimBridge;

@RunWith(RobolectricTestRunner.class)
public class BridgeRegisterTest {
    private AppHarness app;
    private SimBridge bridge;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        app.login();
        AppHarness.bindKService();
        // "correct-horse" is the password the bridge accepts for HomeNet; the test's first attempt
        // uses another password to get the failure.
        bridge = new SimBridge("GTDLKBRD20A1B2", "24:0A:C4:12:34:56").addNetwork("HomeNet", -42, "correct-horse");
    }

    @After
    public void tearDown() {
        // Runs for every test, including those that never attach the bridge.
        bridge.shutdown();
        app.stop();
    }

    @Test
    public void registersABridgeFoundOverBluetoothAfterReportingAWrongWifiPassword() {
        // Attached before the list opens, so the Bluetooth search can see it.
        bridge.attach();
        BridgeRegisterMgtActivity list = openBridgeList();
        tap(list.findViewById(R.id.bridge_register_btn));
        acceptTerms();
        tap(dialogView(R.id.bridge_register_choice_device_btn));
        // The scan finds the bridge; its row is the only one, so it is already chosen.
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null
                && ShadowDialog.getLatestDialog().isShowing());
        // Confirm works without choosing a row, because the single row found is already selected.
        tap(dialogView(R.id.popup_confirm_button));
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        // The finish screen receives the simulated bridge's serial as "serialNo".
        assertEquals("GTDLKBRD20A1B2", next.getStringExtra("serialNo"));
        BridgeRegisterFinishActivity finish = Robolectric.buildActivity(BridgeRegisterFinishActivity.class, next).setup().get();

        tap(finish.findViewById(R.id.bridge_register_finish_name_btn));
        ((EditText) dialogView(R.id.popup_input_text)).setText("Hall bridge");
        tap(dialogView(R.id.popup_confirm_button));
        WifiManager wifi = (WifiManager) AppHarness.context().getSystemService(Context.WIFI_SERVICE);
        // Scan results are injected before the Wi-Fi button is tapped, so the picker lists both
        // networks; confirming then takes HomeNet, as enterWifiPassword asserts.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK]", -42, 2412),
                ShadowScanResult.newInstance("Office5G", "00:11:22:33:44:66", "[WPA2-PSK]", -50, 5180)));
        tap(finish.findViewById(R.id.bridge_register_finish_wifi_btn));
        tap(dialogView(R.id.popup_confirm_button));
        enterWifiPassword("wrong-pass");
        // Once the password is entered, the Wi-Fi button shows the chosen SSID.
        assertEquals("HomeNet", ((Button) finish.findViewById(R.id.bridge_register_finish_wifi_btn)).getText().toString());

        tap(finish.findViewById(R.id.Bridge_register_finish_register_btn));
        // The bridge rejects the wrong password, and the screen reports it with this message.
        awaitMessage(finish.getString(R.string.bridge_wifi_ssid_password_fail_msg));
        // Progress is hidden again after the failure, and the next line shows that nothing was
        // registered on the server.
        assertEquals(View.GONE, finish.findViewById(R.id.progress_layout).getVisibility());
        assertTrue(bridgeList().isEmpty());

        // Confirming the message asks for the password again.
        tap(dialogView(R.id.popup_confirm_button));
        // The reopened dialog keeps HomeNet, so only the password changes.
        enterWifiPassword("correct-horse");
        tap(finish.findViewById(R.id.Bridge_register_finish_register_btn));
        awaitMessage(finish.getString(R.string.bridge_register_success_title));
        tap(dialogView(R.id.popup_confirm_button));
        // Gives the screen time to set its result and finish after the dialog closes.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
        List<BridgeModel> bridges = bridgeList();
        assertEquals(1, bridges.size());
        // Serial and name are joined so one assertion checks both.
        assertEquals("GTDLKBRD20A1B2 Hall bridge", bridges.get(0).getSerialNo() + " " + bridges.get(0).getName());

        // Back on the list, the new bridge opens its management screen.
        shadowOf(list).receiveResult(next, Activity.RESULT_OK, shadowOf(finish).getResultIntent());
        // Receiving RESULT_OK makes the list start the management screen for the new bridge.
        Intent mgt = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(BridgeMgtActivity.class.getName(), mgt.getComponent().getClassName());
        // The bridge reaches that screen as the serializable "bridgeModel" extra, carrying the
        // name set here.
        assertEquals("Hall bridge", ((BridgeModel) mgt.getSerializableExtra("bridgeModel")).getName());
    }

    @Test
    public void aSearchThatSeesNoBridgeSaysSoAndCloses() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Advertises one device under a name that is not the bridge serial format used above, so
        // the search finds a device but no bridge.
        SimBridge.advertise(adapter, adapter.getRemoteDevice("11:22:33:44:55:66"), "DOORLOCK01", -60);
        BridgeRegisterMgtActivity list = openBridgeList();
        tap(list.findViewById(R.id.bridge_register_btn));
        acceptTerms();
        tap(dialogView(R.id.bridge_register_choice_device_btn));
        Dialog search = ShadowDialog.getLatestDialog();
        // Advances a full minute of looper time so the search can run to its end.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        awaitMessage(list.getString(R.string.dialog_bridge_not_found_msg));
        tap(dialogView(R.id.popup_confirm_button));
        // Closing the not-found message also closes the search dialog.
        assertTrue(!search.isShowing());
    }

    @Test
    public void qrScanRejectsOtherCodesAndRegistersASoftwareBridgeWithItsToken() throws Exception {
        BridgeRegisterMgtActivity list = openBridgeList();
        tap(list.findViewById(R.id.bridge_register_btn));
        acceptTerms();
        // The software path opens the QR scan screen for a result instead of a Bluetooth search.
        tap(dialogView(R.id.bridge_register_choice_sw_btn));
        Intent scanIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        BridgeRegisterQRScanActivity scan = Robolectric.buildActivity(BridgeRegisterQRScanActivity.class, scanIntent).setup().get();

        // A code that is not a bridge code is refused: a warning appears and the scan screen stays
        // open.
        scanned(scan, "https://shop.example/item/42");
        awaitMessage(scan.getString(R.string.dialog_bridge_register_qr_scan_not_code));
        assertTrue(!scan.isFinishing());
        tap(dialogView(R.id.popup_confirm_button));
        // The form "serial token", separated by one space, is accepted, and the scan screen
        // finishes with its result.
        scanned(scan, "GTDLKBRD20F00D tok-7781");
        assertTrue(scan.isFinishing());

        // The list starts the finish screen the scan handed back.
        shadowOf(list).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        BridgeRegisterFinishActivity finish = Robolectric.buildActivity(BridgeRegisterFinishActivity.class, next).setup().get();
        // The finish screen shows the serial taken from the scanned code.
        assertEquals("GTDLKBRD20F00D", ((TextView) finish.findViewById(R.id.bridge_register_finish_serial_view)).getText().toString());
        tap(finish.findViewById(R.id.bridge_register_finish_name_btn));
        ((EditText) dialogView(R.id.popup_input_text)).setText("Garage");
        tap(dialogView(R.id.popup_confirm_button));
        // The software bridge registers with no Wi-Fi step.
        tap(finish.findViewById(R.id.Bridge_register_finish_register_btn));
        awaitMessage(finish.getString(R.string.bridge_register_success_title));
        List<BridgeModel> bridges = bridgeList();
        assertEquals("GTDLKBRD20F00D Garage", bridges.get(0).getSerialNo() + " " + bridges.get(0).getName());
    }

    @Test
    public void qrScanWarnsOfABridgeCodeWithoutATokenAndTheWarningCloses() throws Exception {
        // Built with no intent, so the scan screen is tested without the list behind it.
        BridgeRegisterQRScanActivity scan = Robolectric.buildActivity(BridgeRegisterQRScanActivity.class).setup().get();
        // A bridge serial without a token gets the same warning as any other code.
        scanned(scan, "GTDLKBRD20F00D");
        awaitMessage(scan.getString(R.string.dialog_bridge_register_qr_scan_not_code));
        Dialog warning = ShadowDialog.getLatestDialog();
        tap(dialogView(R.id.popup_confirm_button));
        assertTrue(!warning.isShowing());
        assertTrue(!scan.isFinishing());
    }

    private BridgeRegisterMgtActivity openBridgeList() {
        BridgeRegisterMgtActivity list = Robolectric.buildActivity(BridgeRegisterMgtActivity.class).setup().get();
        // The list has finished loading when the door list layout turns INVISIBLE; with no
        // bridges, the not-registered message must then be visible.
        AppHarness.idleUntil(() -> list.findViewById(R.id.bridge_door_list_view_layout).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.bridge_not_register_msg_layout).getVisibility());
        return list;
    }

    private void acceptTerms() {
        // The guide checkbox is ticked before confirming, since confirm is the step that moves the
        // flow on.
        tap(dialogView(R.id.dialog_bridge_user_guide_confirm_check));
        tap(dialogView(R.id.popup_confirm_button));
    }

    private void enterWifiPassword(String password) {
        // The SSID field comes prefilled with the network chosen in the picker.
        assertEquals("HomeNet", ((EditText) dialogView(R.id.bridge_wifi_ssid_input_text)).getText().toString());
        ((EditText) dialogView(R.id.bridge_wifi_password_text)).setText(password);
        tap(dialogView(R.id.popup_confirm_button));
    }

    private static void scanned(BridgeRegisterQRScanActivity scan, String text) throws Exception {
        // The private decodeCallback is fetched by reflection and fed a QR result, standing in for
        // a camera decode.
        Field field = BridgeRegisterQRScanActivity.class.getDeclaredField("decodeCallback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(scan)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // Runs the work the callback posted, such as a warning dialog or finishing the screen.
        ShadowLooper.idleMainLooper();
    }

    private List<BridgeModel> bridgeList() {
        ApiServer20 api = ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
        // Reads from the server each time, so it sees registrations the screens just made.
        return app.<RequestBridgeList.Response>call(api::requestBridgeList).getData();
    }

    /** Waits until the latest dialog shows that message. */
    static void awaitMessage(String message) {
        AppHarness.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView view = dialog == null ? null : dialog.findViewById(R.id.popup_message);
            // Passes only once the latest dialog is showing and its popup_message text equals the
            // expected message.
            return dialog.isShowing() && view != null && message.equals(view.getText().toString());
        });
    }

    static View dialogView(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        // Fails with a clear message when the latest dialog lacks the view, for example because
        // the expected dialog never opened.
        assertTrue("no such view in the latest dialog", view != null);
        return view;
    }

    /** Taps after the screens' one-second double-tap guard has passed. */
    static void tap(View view) {
        // Advances 1100 ms, just past the one-second guard, so a tap right after the previous one
        // is not dropped.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(AppHarness.tap(view));
        // Runs the work the tap posted before the test reads the next dialog or screen state.
        ShadowLooper.idleMainLooper();
    }
}
