/*
 * Lists the user's registered bridges and runs the registration of new ones. onCreate binds the
 * views and fetches the list from ApiServer20 into bridgeModels, the one list that the adapter,
 * the visibility check and the height helper all read. The register button opens a choice dialog.
 * A Bluetooth search feeds found devices into a device choice dialog and then into
 * BridgeRegisterFinishActivity. A QR scan runs BridgeRegisterQRScanActivity, and the intent it
 * returns is launched as the finish screen. A new bridge is appended and its detail screen opened,
 * and the detail result renames or removes the matching entry before the list is redrawn.
 */
package com.quavolio.unicor.activity.bridge;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavolio.unicor.R;
import com.quavolio.unicor.activity.BaseBarColorActivity;
import com.quavolio.unicor.adapter.BridgeChoiceItem;
import com.quavolio.unicor.adapter.BridgeListAdapter;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.MessageDialog;
import com.quavolio.unicor.dialog.bridge.BridgeChoiceDialog;
import com.quavolio.unicor.dialog.bridge.BridgeDeviceFindDialog;
import com.quavolio.unicor.dialog.bridge.BridgeRegisterChoiceDialog;
import com.quavolio.unicor.dialog.bridge.BridgeUserTermsCheckDialog;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeList;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;

public class BridgeRegisterMgtActivity extends BaseBarColorActivity {

    /******************************************************************************
     *  Objects
     *****************************************************************************/

    /**************************************
     *  View
     **************************************/
    private LinearLayout emptyMsgLayout;
    /**
     * Starts GONE from bindViews; after that it is switched together with emptyMsgLayout, so once
     * updateListVisibility has run only one of the two is visible.
     */
    private LinearLayout listViewLayout;

    /**
     * Adapter
     */
    private BridgeListAdapter bridgeListAdapter;

    /**************************************
     *  Dialog
     **************************************/
    private BridgeUserTermsCheckDialog userTermsDialog;
    /**
     * Kept so the search and QR listeners can dismiss it; the first onFind also sets it to null.
     */
    private BridgeRegisterChoiceDialog registerChoiceDialog;

    /**
     * Each showSearchDialog call replaces it. It is dismissed when a device is chosen, when the
     * choice is cancelled or when the not-found warning is acknowledged.
     */
    private BridgeDeviceFindDialog deviceFindDialog;

    /**************************************
     *  Data
     **************************************/
    private long lastClickTime;

    /**************************************
     *  Intent Request Code
     **************************************/
    private final int requestCodeChoiceFinish = 100;
    /**
     * Both registration routes end in BridgeRegisterFinishActivity: launched directly it uses
     * requestCodeChoiceFinish, after a QR scan it uses this code, and onActivityResult handles the
     * two alike. These codes are compile-time constants, which is why they can serve as switch
     * case labels.
     */
    private final int requestCodeRegisterFinish = 200;
    private final int requestCodeQrScan = 201;
    private final int requestCodeDetail = 300;

    /**
     * The adapter, the empty-state check and the height calculation all read this list.
     * loadBridgeList replaces the reference with the server's list, and onActivityResult changes
     * it in place.
     */
    private List<BridgeModel> bridgeModels = new ArrayList<>();

    /******************************************************************************
     *  Click listener
     *****************************************************************************/

    /**
     * toolbar and register button click listener
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ...Prevent errant double tap
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (view.getId()) {
                case R.id.top_menu_left_button:
                    // Setting RESULT_OK before finishing, as onBackPressed also does, gives the
                    // caller the same result whichever way the screen is left.
                    setResult(RESULT_OK);
                    finish();
                    break;

                case R.id.bridge_register_btn:
                    showRegisterChoiceDialog();
                    break;
            }
        }
    };

    /**
     * Non-null while a device choice dialog is open. onBridgeDeviceFound uses this to decide
     * between creating the dialog and appending to it, and both of the dialog's callbacks reset it
     * to null.
     */
    private BridgeChoiceDialog bridgeChoiceDialog = null;

    /**
     * dialog Positive Click Listener
     */
    private View.OnClickListener termsCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the terms checkbox state as a Boolean. When it is false a warning is
            // shown and the terms dialog stays open.
            if ((Boolean) view.getTag() == false) {
                String message = getString(R.string.dialog_temp_user_accept_terms_msg);
                MessageDialog dialog = new MessageDialog(BridgeRegisterMgtActivity.this, DialogType.WARRING, message, null);
                dialog.show();
                return;
            }
            userTermsDialog.dismiss();
            showRegisterChoiceDialog();
        }
    };

    private View.OnClickListener deviceFindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSearchDialog();
        }
    };

    private View.OnClickListener qrScanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The scan is launched before the dialog is dismissed, and its result comes back
            // through onActivityResult under requestCodeQrScan.
            startQrScan();
            registerChoiceDialog.dismiss();
        }
    };

    /**
     * Show the bridge device find dialog (60 second search)
     */
    private void showSearchDialog() {
        deviceFindDialog = new BridgeDeviceFindDialog(this, 60);
        deviceFindDialog.setCallback(new BridgeDeviceFindDialog.IBridgeDeviceFindCallback() {

            @Override
            public void onFind(BluetoothDevice bluetoothDevice) {
                // Every found device goes into the choice dialog. The register choice dialog is
                // dismissed only on the first find, because it is then nulled and the null check
                // skips it later.
                onBridgeDeviceFound(bluetoothDevice);
                if (registerChoiceDialog != null) {
                    registerChoiceDialog.dismiss();
                    registerChoiceDialog = null;
                }
            }

            @Override
            public void onTimeOut(boolean status) {
                // Only a false status produces the not-found warning. Acknowledging it dismisses
                // both the search dialog and the message.
                if (status == false) {
                    String message = getString(R.string.dialog_bridge_not_found_msg);
                    showMessageDialog(message, DialogType.WARRING, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (deviceFindDialog != null) {
                                deviceFindDialog.dismiss();
                                deviceFindDialog = null;
                            }
                            hideMessageDialog();
                        }
                    });
                }
            }
        });

        deviceFindDialog.show();
    }

    /******************************************************************************
     *  Interface
     *****************************************************************************/

    /*************************************************
     * Called when an activity you launched exits
     * @param requestCode code for activity request
     * @param resultCode  activity result code
     * @param data intent
     ************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, so the cases below read extras from data
        // only for successful returns.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case requestCodeRegisterFinish:
            case requestCodeChoiceFinish:

                DLog.d("Bridge register Success");
                // The finish screen returns the new bridge as a serializable "bridgeModel" extra.
                // It is appended locally rather than fetched again from the server.
                BridgeModel model = (BridgeModel)data.getSerializableExtra("bridgeModel");
                bridgeModels.add(model);
                if (bridgeListAdapter == null) {
                    // No adapter exists yet when the first load failed or returned no data, so one
                    // is built over bridgeModels. Otherwise the existing adapter is given the list
                    // again and redrawn.
                    setupAdapter();
                }
                else {
                    bridgeListAdapter.setItems(bridgeModels);
                    bridgeListAdapter.notifyDataSetChanged();
                }
                updateListVisibility();
                // Opening the new bridge's detail screen right away means its result will arrive
                // under requestCodeDetail.
                openBridgeDetail(model);
                break;

            case requestCodeQrScan:
                // The QR screen returns an intent already aimed at BridgeRegisterFinishActivity
                // and carrying the serial number and token. It is launched as it is, and its
                // result comes back under requestCodeRegisterFinish.
                startActivityForResult(data, requestCodeRegisterFinish);
                break;

            case requestCodeDetail:
                DLog.d("BRIDGE_DETAIL Success");
                // The detail screen reports through the intent action: "remove" deletes the entry
                // with the same uid, and any other action copies the returned name onto that
                // entry.
                String action = data.getAction();
                model = (BridgeModel)data.getSerializableExtra("bridgeModel");

                for (BridgeModel bridgeModel : bridgeModels) {
                    if (bridgeModel.getUid() == model.getUid()) {
                        if (action.equals("remove")) {
                            bridgeModels.remove(bridgeModel);
                        }
                        else {
                            bridgeModel.setName(model.getName());
                        }
                        // Breaking right after a removal ends the for-each before its iterator
                        // advances again, which could otherwise throw
                        // ConcurrentModificationException.
                        break;
                    }
                }

                if (bridgeListAdapter == null) {
                    setupAdapter();
                }
                else {
                    bridgeListAdapter.setItems(bridgeModels);
                    bridgeListAdapter.notifyDataSetChanged();
                }
                updateListVisibility();
                break;
        }
    }

    /**************************************************
     * back button pressed
     *************************************************/
    @Override
    public void onBackPressed() {

        setResult(RESULT_OK);
        super.onBackPressed();
    }


    /**************************************************
     * called when activity is starting
     * @param savedInstanceState stored data
     *************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_register_mgt);

        bindViews();

        // The list is shown only later, from loadBridgeList's callback.
        loadBridgeList();
    }

    private void bindViews() {
        ImageButton leftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        leftButton.setOnClickListener(toolbarClickListener);

        Button registerButton = (Button) findViewById(R.id.bridge_register_btn);
        registerButton.setOnClickListener(toolbarClickListener);

        emptyMsgLayout = (LinearLayout) findViewById(R.id.bridge_not_register_msg_layout);
        listViewLayout = (LinearLayout) findViewById(R.id.bridge_door_list_view_layout);
        // Kept hidden until the server list has arrived.
        listViewLayout.setVisibility(View.GONE);
    }

    /***************************************************************************************************************
     *  BLE interface
     **************************************************************************************************************/

    private void onBridgeDeviceFound(BluetoothDevice bluetoothDevice) {

        // A null device is ignored, so no empty row is added.
        if (bluetoothDevice == null) {
            return;
        }

        // The first device found creates and shows the choice dialog; devices found later in the
        // same search are appended to it with addData.
        if (bridgeChoiceDialog == null) {
            List<BridgeChoiceItem> choiceItems = new ArrayList<>();

            BridgeChoiceItem item = new BridgeChoiceItem();
            item.setSerialNo(bluetoothDevice.getName());
            item.setBleMac(bluetoothDevice.getAddress());
            choiceItems.add(item);

            DLog.d("Bridge Choice dialog first : " + choiceItems.size());
            bridgeChoiceDialog = new BridgeChoiceDialog(this, choiceItems);
            bridgeChoiceDialog.setCallback(new BridgeChoiceDialog.IBridgeChoiceDialogCallback() {
                @Override
                public void onCancel() {
                    // Resetting the field lets the next search build a fresh dialog. The search
                    // dialog is dismissed whether the user cancels or picks a device.
                    bridgeChoiceDialog = null;
                    if (deviceFindDialog != null) {
                        deviceFindDialog.dismiss();
                    }
                }

                @Override
                public void onSelectedValue(BridgeChoiceItem selectedItem) {
                    DLog.d("Bridge Choice : " + selectedItem.getSerialNo());
                    startRegisterFinish(selectedItem);
                    bridgeChoiceDialog = null;
                    if (deviceFindDialog != null) {
                        deviceFindDialog.dismiss();
                    }
                }
            });
            bridgeChoiceDialog.show();
        }
        else {
            BridgeChoiceItem item = new BridgeChoiceItem();
            item.setSerialNo(bluetoothDevice.getName());
            item.setBleMac(bluetoothDevice.getAddress());
            bridgeChoiceDialog.addData(item);
        }
    }

    private void startRegisterFinish(BridgeChoiceItem item) {
        Intent intent = new Intent(this, BridgeRegisterFinishActivity.class);
        // This type string marks a bridge chosen from a device search; the QR route sends a
        // different string and adds a token.
        intent.putExtra("type", getString(R.string.dialog_bridge_register_choice_device));
        intent.putExtra("serialNo", item.getSerialNo());
        intent.putExtra("bleMac", item.getBleMac());
        startActivityForResult(intent, requestCodeChoiceFinish);
    }

    /***************************************************************************************************************
     *  Implement
     **************************************************************************************************************/
    private void showUserTermsDialog() {
        // The terms listener checks acceptance before it moves on to the register choice dialog.
        userTermsDialog = new BridgeUserTermsCheckDialog(this, termsCheckClickListener);
        userTermsDialog.show();
    }

    private void startQrScan() {
        Intent intent = new Intent(this, BridgeRegisterQRScanActivity.class);
        startActivityForResult(intent, requestCodeQrScan);
    }

    private void updateListVisibility() {
        // For example, when the last bridge is removed the size is 0, so the empty message shows
        // and the list becomes INVISIBLE while keeping its space. With 2 bridges the list shows
        // and its container is resized to two rows.
        if (bridgeModels.size() <= 0) {
            emptyMsgLayout.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.INVISIBLE);
        }
        else {
            emptyMsgLayout.setVisibility(View.INVISIBLE);
            listViewLayout.setVisibility(View.VISIBLE);
            adjustListHeight(bridgeModels);
        }
    }

    private void showRegisterChoiceDialog() {
        registerChoiceDialog = new BridgeRegisterChoiceDialog(this, deviceFindClickListener, qrScanClickListener);
        registerChoiceDialog.show();
    }

    private void loadBridgeList() {

        // Both callbacks hide the progress indicator. A failure leaves the list hidden and
        // bridgeModels empty.
        showProgress();

        int appType = KAppInfo.getAppType();
        ApiServer20 apiServer = ApiServer20.getInstance(this, appType);
        apiServer.requestBridgeList(new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String s) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object object) {
                RequestBridgeList.Response response = (RequestBridgeList.Response) object;
                // A result type other than SUCCESS only hides the progress. The visibility set
                // inside this branch is then overridden by updateListVisibility, which decides
                // from the list size.
                if (response.getResultType() == ResultType.SUCCESS) {
                    DLog.d("requestBridgeList : " + (response.getData() != null ? response.getData().size() : 0));

                    listViewLayout.setVisibility(View.VISIBLE);
                    emptyMsgLayout.setVisibility(View.GONE);

                    if (null != response.getData()) {
                        // The server's list becomes the shared list itself, so later additions and
                        // removals change that same object.
                        bridgeModels = response.getData();
                        setupAdapter();
                    }
                    updateListVisibility();
                }
                hideProgress();
            }
        });
    }

    private void setupAdapter() {

        final ListView listView =  findViewById(R.id.list_view);

        // The adapter gets the application context and a callback that opens the tapped bridge's
        // detail screen under requestCodeDetail.
        bridgeListAdapter = new BridgeListAdapter(getApplicationContext(), R.layout.bridge_mgt_list_item, bridgeModels,
                new BridgeListAdapter.IBridgeListAdapterCallback() {

                    @Override
                    public void onSelected(BridgeModel bridgeModel) {
                        openBridgeDetail(bridgeModel);
                    }
                });
        listView.setAdapter(bridgeListAdapter);

        // adjust list view height to fit all items
        adjustListHeight(bridgeModels);
    }

    private void adjustListHeight(List<BridgeModel> bridgeModels) {

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();

        // Each row counts as 50 dp, converted to pixels by pxFromDp, multiplied by the count and
        // then rounded. For example, if 50 dp converts to 137.5 px, three bridges give 412.5,
        // which is stored as 413.
        int listViewHeight = Math.round(AppUtils.pxFromDp(getApplicationContext(), 50) * bridgeModels.size());
        lp.height = listViewHeight;
        layout.setLayoutParams(lp);
        layout.requestLayout();
    }

    private void openBridgeDetail(BridgeModel bridgeModel) {
        Intent intent = new Intent(this, BridgeMgtActivity.class);
        // The bridge goes out as the same serializable "bridgeModel" extra that the detail screen
        // sends back.
        intent.putExtra("bridgeModel", bridgeModel);
        startActivityForResult(intent, requestCodeDetail);
    }
}
