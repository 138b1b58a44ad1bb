/*
 * Lets the user manage one bridge received through the launching Intent: show its name and serial
 * number, rename it, remove it, link and unlink doors, and run a firmware update on bridges whose
 * serial has a given prefix. Each bridge command sent to the server returns a command uid, kept in
 * bridgeCmdUid together with the expected PushType. The result arrives either as a push through
 * the bound KService or, if timeoutRunnable fires first, by polling requestBridgeResult. Both
 * paths end in handlePushData or handlePushFailure. When the screen closes, returnResult sends the
 * model back with the action "update" or "remove".
 */
package com.quavolio.unicor.activity.bridge;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.unicor.R;
import com.quavolio.unicor.activity.BaseBarColorActivity;
import com.quavolio.unicor.adapter.BridgeDoorChoiceItem;
import com.quavolio.unicor.adapter.BridgeDoorLinkAdapter;
import com.quavolio.unicor.adapter.BridgeDoorLinkItem;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.MessageDialog;
import com.quavolio.unicor.dialog.bridge.BridgeDoorLinkChoiceDialog;
import com.quavolio.unicor.dialog.bridge.BridgeNameDialog;
import com.quavolio.unicor.dialog.bridge.BridgeUpdateDialog;
import com.quavolio.unicor.service.IKService;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.service.push.data.BridgeControlResultType;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.push.data.PushType;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RemoveBridge;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeInfo;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeReset;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.BridgeService.RequestDeviceOta;
import com.evsato.sdk.server20.api.MobileService.RequestLinkBridgeToDoor;
import com.evsato.sdk.server20.api.MobileService.RequestUnlinkBridgeFromDoor;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BridgeMgtActivity extends BaseBarColorActivity {
    /**
     * Read from the "bridgeModel" extra in onCreate and needed by nearly every method; its uid
     * keys every server call, and returnResult hands it back to the caller with any new name.
     */
    private BridgeModel bridgeModel;

    // Entries & Adapter
    private List<BridgeDoorLinkItem> linkedDoorItems;
    /**
     * Built over the same list object as linkedDoorItems, which loadLinkedDoors clears and refills
     * in place rather than replacing.
     */
    private BridgeDoorLinkAdapter linkedDoorAdapter;

    /**
     * Queue of doors picked in the choice dialog. Index 0 is the door currently being confirmed or
     * linked, and the listeners pop it to move to the next one.
     */
    private List<BridgeDoorChoiceItem> doorChoiceItems;

    /**
     * Wait in ms before polling the server for a bridge-info result. onCreate sets it to 20000 for
     * serials with the prefix and to 30000 otherwise; the update itself uses a fixed 120000.
     */
    private int timeoutMs = 30000;
    /**
     * Becomes the action of the result Intent. It is set to "remove" only after the server
     * confirms removal, and otherwise stays "update".
     */
    private String resultAction = "update";
    private TextView nameView;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * timeoutRunnable runs on the UI thread.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Uid of the pending bridge command, or -1 when none is pending. Pushes are ignored while it
     * is -1, handlePushData drops results for any other uid, and it returns to -1 only after
     * requestBridgeResult finishes.
     */
    private long bridgeCmdUid = -1;

    /**
     * Type of result the pending command will produce. The polling path dispatches with this type
     * because the polled data carries no type of its own for dispatch.
     */
    private PushType pendingPushType;
    /**
     * Filled asynchronously from the "LastVersion" field of the fetched JSON. It stays null until
     * a fetch and parse succeed.
     */
    private String otaLatestVersion;

    private MessageDialog removeDialog;
    private MessageDialog resultDialog;

    /**
     * One slot for the current update-stage dialog. Each show method dismisses the old one before
     * replacing it, so only one stage dialog is on screen at a time.
     */
    private BridgeUpdateDialog updateDialog;

    /**
     * Elapsed-realtime ms of the last accepted click, used for debouncing.
     */
    private long lastClickTime;

    // Delegate of the connected-door list item.
    private BridgeDoorLinkAdapter.IBridgeDoorLinkCallback doorLinkCallback = new BridgeDoorLinkAdapter.IBridgeDoorLinkCallback() {
        @Override
        public void onSelected(BridgeDoorLinkItem item) {
            // The door name is put into a localized confirmation, and the unlink runs only if the
            // user confirms.
            String msg = String.format(Locale.getDefault(), getString(R.string.bridge_door_disconnect_confirm_msg), item.getDoorName());

            BridgeMgtActivity.this.showConfirmDialog(msg, DialogType.INFORMATION, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unlinkDoor(item);
                    BridgeMgtActivity.this.closeConfirmDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BridgeMgtActivity.this.closeConfirmDialog();
                }
            });
        }
    };

    /**
     * One listener shared by every button on the screen, including the name TextView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Debounce: a click less than 500 ms after the last accepted one is dropped. For
            // example, a click at 1000 ms and then one at 1300 ms gives 300 < 500, so the second
            // is ignored. Elapsed realtime is not affected by wall-clock changes.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                return;
            }

           lastClickTime = SystemClock.elapsedRealtime();
           switch (view.getId()) {
               case R.id.top_menu_left_button:
                   returnResult();
                   break;

               case R.id.bridge_name_btn:
                   showRenameDialog();
                   break;

               case R.id.bridge_mgt_ota_btn:
                   confirmOta();
                   break;

               case R.id.bridge_mgt_remove_btn:
                   confirmRemove();
                   break;

               case R.id.bridge_mgt_connected_door_btn:
                   showLinkDoorChoice();
                   break;
           }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bridge_mgt);

        Intent intent = getIntent();
        // The caller must supply this extra; the code that follows dereferences it without a null
        // check.
        bridgeModel = (BridgeModel) intent.getSerializableExtra("bridgeModel");

        // An indexOf result of 0 means the serial starts with the prefix. This is the same test
        // isGtdlkBridge uses to decide whether the update button is shown.
        if (bridgeModel.getSerialNo().indexOf("GTDLKBRD10") == 0) {
            timeoutMs = 20000;
        } else {
            timeoutMs = 30000;
        }

        // Must run after bridgeModel is set, since every view is filled from it.
        initViews();
    }

    @Override
    public void onBackPressed() {
        // returnResult sets RESULT_OK and finishes before the default back handling, so the caller
        // still receives the result Intent.
        returnResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending timeout so no result poll starts after the activity is destroyed.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding here pairs with the unbind in onPause, keeping the count of binds and unbinds
        // equal across every resume and pause.
        bindKService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DLog.d("unbindService");
        unbindService(serviceConnection);
    }

    private void returnResult() {
        // The Intent action lets the caller tell a removal from an update; the model carries any
        // rename.
        Intent i = new Intent(resultAction);
        i.putExtra("bridgeModel", bridgeModel);
        setResult(RESULT_OK, i);

        finish();
    }

    private boolean isGtdlkBridge() {
        String serialNo = bridgeModel.getSerialNo();
        DLog.d("Bridge SerialNo Index = " + serialNo.indexOf("GTDLKBRD10"));

        return (serialNo.indexOf("GTDLKBRD10") == 0);
    }

    private void startBridgeInfoRequest() {
        // The timer starts before the request is sent. If no matching push arrives within
        // timeoutMs, timeoutRunnable polls the server, and both failure branches below cancel it.
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMs);
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestBridgeInfo(bridgeModel.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                showBridgeInfoFail();
            }

            @Override
            public void onSuccess(Object obj) {
                RequestBridgeInfo.Response res = (RequestBridgeInfo.Response) obj;
                // The command uid is stored before the result check because push handling compares
                // against it.
                bridgeCmdUid = res.getData();
                pendingPushType = PushType.BRIDGE_DOOR_DEVICE_INFO;

                if (res.getResultType() == ResultType.SUCCESS) {
                    // Success here only means the command was accepted. The version comparison
                    // happens later, when the info result arrives by push or poll.
                    showOtaRequestDialog();
                } else {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    showBridgeInfoFail();
                }
            }
        });
    }

    private void loadLinkedDoors() {
        if (linkedDoorItems == null) {
            linkedDoorItems = new ArrayList<>();
        }

        // Cleared and refilled in place so the adapter, which holds this same list, sees the new
        // rows.
        linkedDoorItems.clear();

        List<DoorModel> list = DoorListData.getDoorInfoList();
        for (DoorModel row : list) {
            // Only doors whose bridge uid matches this bridge are listed.
            if (row.getBridgeUid() == this.bridgeModel.getUid()) {
                BridgeDoorLinkItem
                        item = new BridgeDoorLinkItem(row.getName(), row.getDoorId());
                linkedDoorItems.add(item);
            }
        }
    }

    private void updateLinkedDoorList() {
        LinearLayout noneView = (LinearLayout) findViewById(R.id.bridge_mgt_connected_door_noting_layout);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.bridge_door_list_view_layout);

        // An empty list shows the placeholder and hides the list container.
        if (linkedDoorItems.size() <= 0) {
            noneView.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        } else {
            noneView.setVisibility(View.INVISIBLE);
            layout.setVisibility(View.VISIBLE);

            RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.list_view_layout);
            ViewGroup.LayoutParams params = listLayout.getLayoutParams();
            // The height is fixed at 47 dp per row. For example, 3 doors give 141 dp, converted to
            // px and rounded.
            params.height = Math.round(AppUtils.pxFromDp(getApplicationContext(), 47)  * linkedDoorItems.size());

            listLayout.setLayoutParams(params);
            listLayout.requestLayout();
        }
    }

    private void showConnectSuccessDialog() {
        resultDialog = new MessageDialog(this, DialogType.INFORMATION, "Success", null);
        resultDialog.show();
    }

    private void showDoorConnectedDialog(String doorName) {
        String msg = String.format(Locale.getDefault(), getString(R.string.bridge_door_connected_msg), doorName);
        // Dismissing this dialog runs dismissResultListener, which moves the door queue forward.
        resultDialog = new MessageDialog(this, DialogType.INFORMATION, msg, dismissResultListener);
        resultDialog.show();
    }

    private void initViews() {
        ImageButton btn = (ImageButton) findViewById(R.id.top_menu_left_button);
        btn.setOnClickListener(clickListener);

        nameView = (TextView) findViewById(R.id.bridge_name_btn);

        nameView.setText(bridgeModel.getName());
        nameView.setOnClickListener(clickListener);

        TextView serialView = (TextView) findViewById(R.id.bridge_mgt_serial_view);
        serialView.setText(bridgeModel.getSerialNo());

        ImageButton otaBtn = (ImageButton) findViewById(R.id.bridge_mgt_ota_btn);
        otaBtn.setOnClickListener(clickListener);
        // The update button appears only for serials with the prefix; other bridges never reach
        // confirmOta.
        otaBtn.setVisibility(isGtdlkBridge() ? View.VISIBLE : View.GONE);

        ImageButton removeBtn = (ImageButton) findViewById(R.id.bridge_mgt_remove_btn);
        removeBtn.setOnClickListener(clickListener);

        Button connectedBtn = (Button) findViewById(R.id.bridge_mgt_connected_door_btn);
        connectedBtn.setOnClickListener(clickListener);

        // Must come before the adapter is built, because linkedDoorItems is null until
        // loadLinkedDoors creates it.
        loadLinkedDoors();

        linkedDoorAdapter = new BridgeDoorLinkAdapter(this, R.layout.bridge_door_link_item, linkedDoorItems, doorLinkCallback);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(linkedDoorAdapter);

        updateLinkedDoorList();
    }

    private void bindKService() {
        Intent intent = new Intent(this, KService.class);

        // BIND_AUTO_CREATE starts the service if it is not running. The connection is reported
        // later to serviceConnection.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    // KService binding
    KService kService = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Registers this screen's callback so bridge pushes from the service reach
            // onBridgePushData.
            kService = ((KService.KServiceBinder) iBinder).getService();
            kService.setServiceCallback(serviceCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            kService.setServiceCallback(null);
            kService = null;
        }
    };
    /**
     * Only bridge pushes matter here; other push events are ignored.
     */
    IKService serviceCallback = new IKService() {
        @Override
        public void onPushData(PushType type, long eventUid) {

        }

        @Override
        public void onBridgePushData(PushDataModel model) {
            // With no command pending, every bridge push is ignored.
            if (bridgeCmdUid == -1)
                return;

            // Successful results go to handlePushData, which also checks the command uid. Failures
            // go straight to handlePushFailure.
            if (model.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                    handlePushData(model.getPushType(), model);
            } else {
                handlePushFailure(model.getPushType());
            }
        }
    };

    private void resetBridge() {
        // The progress indicator is hidden in the callbacks of this request or of
        // requestRemoveBridge.
        showProgress();

        ApiServer20.getInstance(getApplicationContext(), KAppInfo.getAppType()).requestBridgeReset(bridgeModel.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                DLog.d("bridgeDeviceReset fail = " + message);
                // Removal goes ahead whether or not the reset request succeeds; the reset result
                // type is only logged.
                requestRemoveBridge();
                hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                RequestBridgeReset.Response res = (RequestBridgeReset.Response) obj;
                bridgeCmdUid = res.getData();
                // The reset command's uid and type are recorded so a later push or poll for it can
                // be matched.
                pendingPushType = PushType.BRIDGE_DOOR_DEVICE_RESET;

                DLog.d("bridgeDeviceReset result = " + res.getResultType());

                requestRemoveBridge();
            }
        });
    }

    /**
     * Linear scan over the linked rows; it returns false for a null or empty list.
     */
    private boolean isLinkedDoor(long doorId) {
        boolean isLinked = false;

        if (linkedDoorItems != null && linkedDoorItems.size() > 0) {
            for (BridgeDoorLinkItem door : linkedDoorItems) {
                if (door.getDoorId() == doorId) {
                    isLinked = true;
                    break;
                }
            }
        }

        return isLinked;
    }

    private void onDoorsSelected(List<BridgeDoorChoiceItem> items) {
        // A null or empty selection does nothing.
        if (items == null || items.size() == 0)
            return;

        // Keeps the dialog's own list, which the listeners later shrink from the head.
        doorChoiceItems = items;

        // Doors are handled one at a time. The next door is offered only after the current door's
        // result dialog is dismissed or the user declines it.
        confirmLinkDoor(doorChoiceItems.get(0));
    }

    private void confirmLinkDoor(BridgeDoorChoiceItem item) {
        String msg = String.format(Locale.getDefault(), getString(R.string.bridge_door_connect_confirm_msg), item.getDoorName());

        showConfirmDialog(msg, DialogType.INFORMATION, linkConfirmListener, nextDoorListener);
    }

    View.OnClickListener linkConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The head of the queue is still the door shown in the confirmation; it is popped only
            // when its result dialog is dismissed.
            long doorId = doorChoiceItems.get(0).getDoorId();
            long bridgeId = bridgeModel.getUid();

            linkDoorToBridge(doorId, bridgeId);
            closeConfirmDialog();
        }
    };

    View.OnClickListener nextDoorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Declining skips this door. With A and B picked, declining A confirms B; declining B
            // as well empties the queue and refreshes the list.
            closeConfirmDialog();

            if (doorChoiceItems.size() > 0) {
                doorChoiceItems.remove(0);
            }

            if (doorChoiceItems.size() > 0) {
                confirmLinkDoor(doorChoiceItems.get(0));

            } else {
                // Reloads from DoorListData, which linkDoorToBridge updates after each successful
                // link.
                loadLinkedDoors();
                linkedDoorAdapter.setItems(linkedDoorItems);
                linkedDoorAdapter.notifyDataSetChanged();

                updateLinkedDoorList();
            }
        }
    };

    private void showNotConnectedDialog(String doorName) {
        String msg = getString(R.string.bridge_door_not_connected_msg);
        // Warning for a failed link; dismissing it moves the queue forward just as a success does.
        resultDialog = new MessageDialog(this, DialogType.WARRING, msg, dismissResultListener);
        resultDialog.show();
    }

    View.OnClickListener dismissResultListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same queue step as nextDoorListener: pop the head, confirm the next door, or refresh
            // the list once none remain.
            resultDialog.close();

            if (doorChoiceItems.size() > 0) {
                doorChoiceItems.remove(0);
            }

            if (doorChoiceItems.size() > 0) {
                confirmLinkDoor(doorChoiceItems.get(0));

            } else {
                loadLinkedDoors();
                linkedDoorAdapter.setItems(linkedDoorItems);
                linkedDoorAdapter.notifyDataSetChanged();

                updateLinkedDoorList();
            }
        }
    };

    private void showLinkDoorChoice() {
        List<BridgeDoorChoiceItem> items = new ArrayList<>();

        // Candidates are doors where the user is an admin and that are not already linked to this
        // bridge.
        List<PermissionRelatedDataModel> list = DoorListData.getList();
        for (PermissionRelatedDataModel row : list) {
            if (isLinkedDoor(row.getDoorId()))
                continue;

            // The user type is compared with the numeric value of ADMIN.
            if (row.getUserType() == UserType.getValue(UserType.ADMIN)) {
                BridgeDoorChoiceItem item = new BridgeDoorChoiceItem(row.getDoorName(), row.getDoorId());
                items.add(item);
            }
        }

        // With no candidates, an information message replaces the choice dialog.
        if (items.size() <= 0) {
            String msg = getString(R.string.bridge_door_connect_not_list_msg);
            showMessageDialog(msg, DialogType.INFORMATION, null);

        } else {
            BridgeDoorLinkChoiceDialog dialog = new BridgeDoorLinkChoiceDialog(this, items);
            dialog.setBridgeDoorLinkChoiceCallback(new BridgeDoorLinkChoiceDialog.IBridgeDoorLinkChoiceCallback() {
                @Override
                public void onSelectedValue(List<BridgeDoorChoiceItem> items) {
                    onDoorsSelected(items);
                }
            });

            dialog.show();
        }
    }

    private void linkDoorToBridge(long doorId, long bridgeId) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestLinkBridgeToDoor(doorId, bridgeId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                // The head of the queue is still the door whose link was requested.
                String name = doorChoiceItems.get(0).getDoorName();
                showNotConnectedDialog(name);
            }

            @Override
            public void onSuccess(Object obj) {
                RequestLinkBridgeToDoor.Response res = (RequestLinkBridgeToDoor.Response) obj;


                String name = doorChoiceItems.get(0).getDoorName();
                if (res.getResultType() == ResultType.SUCCESS) {
                    // On success, the door's info is added to DoorListData before the result
                    // dialog, so the reload done when the queue empties reads the updated data.
                    PermissionRelatedDataModel doorInfo = DoorListData.getDoorInfo(doorChoiceItems.get(0).getDoorId());
                    DoorListData.addDoor(getApplicationContext(), doorInfo);

                    showDoorConnectedDialog(name);

                } else {
                    showNotConnectedDialog(name);
                }
            }
        });
    }

    private void showBridgeInfoFail() {
        // Closes any update-stage dialog before showing the warning.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        String msg = getString(R.string.bridge_ota_request_info_fail);
        showAlertDialog(msg, DialogType.WARRING, null);
    }

    private void showOtaRequestDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        String msg = getString(R.string.bridge_ota_request_info_msg);
        // Shown while waiting for the bridge to report its version; its button only dismisses it.
        updateDialog = new BridgeUpdateDialog(this, msg, 0, this.bridgeModel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        updateDialog.show();
    }

    private void showCurrentVersionDialog(String version) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        String currentMsg =  getString(R.string.bridge_ota_current_version_msg);
        String msg = currentMsg + " " + version;

        showMessageDialog(msg, DialogType.INFORMATION, null);
    }

    private void showUpdateDialog(String curVersion, String newVersion) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        String updateMsg =  getString(R.string.bridge_ota_update_msg);
        String currentMsg = getString(R.string.bridge_ota_current_version_msg);
        String newMsg = getString(R.string.bridge_ota_new_version_msg);
        // For example, versions 1.0 and 1.2 give the update line, a blank line, "current 1.0",
        // "new 1.2" and a final newline, each label taken from its resource.
        String msg = updateMsg + "\n\n" + currentMsg + " " + curVersion + "\n" + newMsg + " " + newVersion + "\n";

        updateDialog = new BridgeUpdateDialog(this, msg, 2, this.bridgeModel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                // Confirming here is the only path into requestOta.
                requestOta();
            }
        });
        updateDialog.show();
    }

    private void showNotVersionDialog(String curVersion, String newVersion) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        String currentMsg = getString(R.string.bridge_ota_current_version_msg);
        String newMsg = getString(R.string.bridge_ota_new_version_msg);
        String msg = getString(R.string.bridge_ota_update_not_version) + "\n\n" + currentMsg + " " + curVersion + "\n" + newMsg + " " + newVersion + "\n";

        updateDialog = new BridgeUpdateDialog(this, msg, 3, this.bridgeModel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        updateDialog.show();
    }

    private void showOtaUpdatingDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        String msg = getString(R.string.bridge_ota_updating);

        // Closing this dialog does not cancel the OTA timeout; the result is still handled when it
        // arrives.
        updateDialog = new BridgeUpdateDialog(this, msg, 4, this.bridgeModel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        updateDialog.show();
    }

    private void showOtaFailDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        String msg = getString(R.string.bridge_ota_update_fail);
        showAlertDialog(msg, DialogType.WARRING, null);
    }

    private void showRemoveSuccessDialog() {
        String msg = String.format(Locale.getDefault(), getString(R.string.bridge_remove_success_msg), bridgeModel.getName());

        removeDialog = new MessageDialog(this, DialogType.INFORMATION, msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeDialog.close();

                // returnResult runs 500 ms after the dialog closes. By then resultAction is
                // already "remove".
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        returnResult();
                    }
                }, 500);
            }
        });
        removeDialog.show();
    }

    private void showRemoveFailDialog() {
        String msg = String.format(Locale.getDefault(), getString(R.string.bridge_remove_success_msg_fail), bridgeModel.getName());

        removeDialog = new MessageDialog(this, DialogType.INFORMATION, msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeDialog.close();
            }
        });
        removeDialog.show();
    }

    private void requestRemoveBridge() {
        ApiServer20.getInstance(getApplicationContext(), KAppInfo.getAppType()).removeBridge(bridgeModel.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                // A failed request leaves the action at "update", so the caller keeps the bridge.
                resultAction = "update";
                showRemoveFailDialog();

                hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                RemoveBridge.Response res = (RemoveBridge.Response) obj;

                if (res.getResultType() == ResultType.SUCCESS) {
                    resultAction = "remove";
                    // Drops the bridge from the local door data before the success dialog appears.
                    DoorListData.removeBridgeUsing(bridgeModel.getUid());
                    showRemoveSuccessDialog();
                } else {
                    resultAction = "update";
                    showRemoveFailDialog();
                }

                hideProgress();
            }
        });
    }

    private void requestOta() {
        // Uses a fixed 120000 ms (2 min) wait instead of timeoutMs before polling for the OTA
        // result.
        timeoutHandler.postDelayed(timeoutRunnable, 120000);
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDeviceOta(bridgeModel.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                showOtaFailDialog();
            }

            @Override
            public void onSuccess(Object obj) {
                RequestDeviceOta.Response res = (RequestDeviceOta.Response) obj;
                // The uid and type are recorded before the result check; a non-success result
                // cancels the timer, so no poll follows.
                bridgeCmdUid = res.getData();
                pendingPushType = PushType.BRIDGE_DOOR_DEVICE_OTA;

                if (res.getResultType() == ResultType.SUCCESS) {
                    showOtaUpdatingDialog();
                } else {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    showOtaFailDialog();
                }
            }
        });
    }

    private void confirmOta() {
        showConfirmDialog(getString(R.string.bridge_ota_confirm_msg), DialogType.INFORMATION, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The version fetch and the info request run side by side. otaLatestVersion is
                // read only when the info result is handled.
                fetchOtaVersion();
                startBridgeInfoRequest();
                BridgeMgtActivity.this.closeConfirmDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BridgeMgtActivity.this.closeConfirmDialog();
            }
        });
    }

    private void showRenameDialog() {
        // The dialog receives the current name and bridge uid and reports through onSuccess. On
        // success the label, the model and resultAction are all updated, so the caller receives
        // the new name.
        BridgeNameDialog dialog = new BridgeNameDialog(this, bridgeModel.getName(), bridgeModel.getUid(), new BridgeNameDialog.IBridgeNameDialogCallback() {
            @Override
            public void onSuccess(boolean success, String newName) {
                if (success) {
                    nameView.setText(newName);
                    bridgeModel.setName(newName);

                    resultAction = "update";

                    String msg = getString(R.string.bridge_name_changed_msg);
                    MessageDialog dialog = new MessageDialog(BridgeMgtActivity.this, DialogType.INFORMATION, msg, null);
                    dialog.show();
                }
            }
        }, BridgeNameDialog.EBridgeInputType.RENAME);

        dialog.show();
    }

    private void confirmRemove() {
        // Confirming runs resetBridge, which then calls requestRemoveBridge.
        String msg = String.format(Locale.getDefault(), getString(R.string.bridge_remove_confirm_msg), bridgeModel.getName());

        showConfirmDialog(msg, DialogType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetBridge();
                closeConfirmDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeConfirmDialog();
            }
        });
    }

    private void handlePushData(PushType eventType, PushDataModel pushDataModel) {
        // Results for any other command are dropped, and only a matching result cancels the
        // timeout.
        if (bridgeCmdUid != pushDataModel.getBridgeCmdUid())
            return;

        timeoutHandler.removeCallbacks(timeoutRunnable);

        DLog.d(pushDataModel.toString());

        switch (eventType) {
            case BRIDGE_DOOR_DEVICE_OTA:
                // After a successful update result, the fetched latest version is shown as the
                // current version.
                showCurrentVersionDialog(otaLatestVersion);
                break;

            case BRIDGE_DOOR_DEVICE_INFO:
                // The bridge reports its own version here. When it equals the fetched latest
                // version there is nothing to install; otherwise the update dialog offers it.
                // While otaLatestVersion is null, the info request is reported as failed.
                if (otaLatestVersion == null) {
                    showBridgeInfoFail();
                } else if (pushDataModel.getVersion().equals(otaLatestVersion)) {
                    showNotVersionDialog(pushDataModel.getVersion(), otaLatestVersion);
                } else {
                    showUpdateDialog(pushDataModel.getVersion(), otaLatestVersion);
                }

                break;

            default:
                break;
        }
    }

    private void unlinkDoor(final BridgeDoorLinkItem item) {
        showProgress();

        // The unlink request carries only the door id.
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestUnlinkBridgeFromDoor(item.getDoorId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                RequestUnlinkBridgeFromDoor.Response res = (RequestUnlinkBridgeFromDoor.Response) obj;

                if (res.getResultType() == ResultType.SUCCESS) {
                    // On success, the door is removed from local data and from the shared list,
                    // and the view is refreshed. On failure, only the progress indicator is
                    // hidden.
                    DoorListData.removeDoorInfoList(item.getDoorId());
                    linkedDoorItems.remove(item);
                    linkedDoorAdapter.setItems(linkedDoorItems);
                    linkedDoorAdapter.notifyDataSetChanged();

                    updateLinkedDoorList();
                }

                hideProgress();
            }
        });
    }

    private void handlePushFailure(PushType eventType) {
        // Cancels the timeout with no uid check, so the timeout poll that ends in a failure also
        // clears its own timer.
        timeoutHandler.removeCallbacks(timeoutRunnable);

        // Other types, such as reset, produce no dialog.
        switch (eventType) {
            case BRIDGE_DOOR_DEVICE_OTA:
                showOtaFailDialog();
                break;

            case BRIDGE_DOOR_DEVICE_INFO:
                showBridgeInfoFail();
                break;

            default:
                break;
        }
    }

    private void fetchOtaVersion() {
        // Runs in the background; otaLatestVersion is set later, on the main thread.
        new BridgeOtaVersionTask().execute("https://bridge-info.example/BridgeInfo.json");
    }

    // Asks the server for the command result when no push arrived in time.
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls with whatever command uid is current when the timer fires.
            requestBridgeResult(bridgeCmdUid);
        }
    };

    private void requestBridgeResult(long cmdUid) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestBridgeResult(
                cmdUid,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The server returns the command result as a JSON string in data. It is
                        // parsed into a PushDataModel and dispatched with pendingPushType, reusing
                        // the same handlers as the push path.
                        RequestBridgeResult.Response res = (RequestBridgeResult.Response) obj;
                        DLog.d("requestBridgeResult result = " + res.getResultType());

                        switch (res.getResultType()) {
                            case SUCCESS:
                                DLog.d("requestBridgeResult data = " + res.getData());
                                PushDataModel pushData = parsePushData(res.getData());

                                if (pushData != null && pushData.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                                    handlePushData(pendingPushType, pushData);
                                } else {
                                    handlePushFailure(pendingPushType);
                                }
                                break;

                            default:
                                handlePushFailure(pendingPushType);
                                break;
                        }

                        // After either outcome the pending command is cleared, so any late push
                        // for it is ignored in onBridgePushData.
                        bridgeCmdUid = -1;
                        hideProgress();
                    }

                    @Override
                    public void onFail(String message) {
                        // A failed poll shows no dialog; it only clears the pending command and
                        // hides progress.
                        bridgeCmdUid = -1;
                        DLog.d("requestBridgeResult fail = " + message);
                        hideProgress();
                    }
                });
    }

    private PushDataModel parsePushData(String strPushData) {
        try {
            // A null or empty string returns null, and malformed JSON lands in the catch and also
            // returns null. The caller treats null as a failed command.
            if (strPushData != null && !strPushData.equals("")) {
                JSONObject jsonObject = new JSONObject(strPushData);
                return new PushDataModel(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * doInBackground runs on a worker thread and returns the response body, or null on an
     * IOException. onPostExecute runs on the main thread, where the field can be set.
     */
    private class BridgeOtaVersionTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... url) {
            String result = null;

            try {
                URL getUrl = new URL(url[0]);
                HttpURLConnection conn = (HttpURLConnection)getUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();

                StringBuilder content = new StringBuilder();

                // The body is read as UTF-8 line by line, and each line is appended with a
                // trailing newline.
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                while ((line = bufReader.readLine()) != null) {
                    content.append(line + "\n");
                }

                return content.toString();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            DLog.d("BridgeOtaVersion : " + result);
            try {
                // A null or unparsable body, or a missing key, throws inside this try; the
                // exception is swallowed and otaLatestVersion keeps its previous value.
                JSONObject jsonObj = new JSONObject(result);
                otaLatestVersion = jsonObj.getString("LastVersion");
            } catch (Exception e) {

            }
        }
    };
}
