/*
 * Manages one bridge passed in through the launching intent: it shows the bridge's name and
 * serial, lists the doors linked to it from DoorCache, and lets the user rename it, link or unlink
 * doors, check and update its firmware, or remove it. Server calls go through ApiServer20
 * callbacks. Device commands (info, OTA) return a command id kept in requestId. Each is resolved
 * by a push message from the bound KService or, failing that, by a delayed poll of the request
 * result. Linking several doors walks the pendingDoors queue one confirmation at a time, and
 * finishWithResult hands the bridge model back under an intent action of "update" or "remove".
 */
package com.quavolio.evsato.activity.bridge;

import android.content.ComponentName;
import android.content.Context;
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

import com.quavolio.evsato.activity.StatusBarPermissionActivity;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.PopupInformationDialog;
import com.quavolio.evsato.bridge.BridgeOtaDialog;
import com.quavolio.evsato.bridge.DoorChoiceDialog;
import com.quavolio.evsato.bridge.NameInputDialog;
import com.quavolio.evsato.door.CheckItem;
import com.quavolio.evsato.door.DeleteListAdapter;
import com.quavolio.evsato.door.DeletableItem;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.ServiceListener;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.ServerAddress;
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
import com.evsato.sdk.server20.type.AppType;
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

public class BridgeMgtActivity extends StatusBarPermissionActivity {
    private TextView nameView;
    private BridgeModel bridgeModel;
    /**
     * Doors whose bridge uid matches this bridge, rebuilt from DoorCache by loadLinkedDoors and
     * fed to doorAdapter.
     */
    private List<DeletableItem> linkedDoors;
    /**
     * elapsedRealtime of the last tap that clickListener accepted; rejected taps do not move it.
     */
    private long lastClickTime;
    private DeleteListAdapter doorAdapter;
    private PopupInformationDialog linkDialog;
    private PopupInformationDialog resultDialog;
    /**
     * Queue of doors the user picked to link; index 0 is the door whose confirmation or result
     * dialog is currently shown.
     */
    private List<CheckItem> pendingDoors;
    /**
     * Command id of the outstanding device request, or -1 when none is pending; onResponse drops
     * pushes while it is -1.
     */
    private long requestId;
    /**
     * Delay before the info request is polled; onCreate sets it from the serial prefix.
     */
    private int timeoutMs = 30000;
    private Handler handler;
    /**
     * Type of the command behind requestId, used when the poll result is routed in
     * checkRequestResult.
     */
    private com.quavolio.evsato.service.command.MessageType requestType;
    /**
     * Version read from the server's version file by VersionFetchTask; stays null until that task
     * parses it.
     */
    private String latestVersion;
    /**
     * Becomes the action of the result intent, telling the caller whether the bridge was updated
     * or removed.
     */
    private String resultAction = "update";
    private BridgeOtaDialog otaDialog;
    /**
     * Asks for confirmation before unlinking; only the confirm button calls unlinkDoor, while both
     * buttons call initApp.
     */
    private DeleteListAdapter.OnDeleteListener disconnectListener = new DeleteListAdapter.OnDeleteListener() {
        @Override
        public void onDelete(final DeletableItem item) {
            String message = String.format(Locale.getDefault(), getString(R.string.bridge_door_disconnect_confirm_msg), item.getName());
            showConfirmDialog(message, MessageType.INFORMATION, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unlinkDoor(item);
                    initApp();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initApp();
                }
            });
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Debounce: with an accepted tap at 1000 ms, a tap at 1300 ms is dropped (300 < 500),
            // and one at 1600 ms is handled.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (view.getId()) {

                case R.id.top_menu_left_button:
                    finishWithResult();
                    break;
                case R.id.bridge_name_btn:
                    showRenameDialog();
                    break;
                case R.id.bridge_mgt_connected_door_btn:
                    showDoorPicker();
                    break;
                case R.id.bridge_mgt_ota_btn:
                    confirmOta();
                    break;
                case R.id.bridge_mgt_remove_btn:
                    confirmRemove();
                    break;
            }
        }
    };


    /**
     * Links the head of pendingDoors to this bridge. The head is not removed here, because
     * linkDoor's callbacks still read index 0 for the door name and permission.
     * dismissLinkListener advances the queue once the result dialog is closed.
     */
    View.OnClickListener linkConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            long doorId = pendingDoors.get(0).getId();
            long bridgeId = bridgeModel.getUid();
            linkDoor(doorId, bridgeId);
            initApp();
        }
    };

    /**
     * Skipping drops the current door and asks about the next one. For picks [A, B], skipping A
     * prompts for B, and skipping B as well empties the queue and refreshes the linked list.
     */
    View.OnClickListener skipDoorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            initApp();

            // Guard so an already empty queue does not throw on remove(0).
            if (pendingDoors.size() > 0)
                pendingDoors.remove(0);

            if (pendingDoors.size() > 0) {
                confirmLinkDoor(pendingDoors.get(0));
            } else {
                // Queue exhausted: rebuild the linked-door list from the cache, push it into the
                // adapter and resize the list area.
                loadLinkedDoors();
                doorAdapter.setItems(linkedDoors);
                doorAdapter.notifyDataSetChanged();
                refreshDoorList();
            }

        }
    };

    /**
     * Runs when a link result dialog is closed. It advances the queue like skipDoorListener but
     * first closes linkDialog.
     */
    View.OnClickListener dismissLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            linkDialog.close();

            if (pendingDoors.size() > 0)
                pendingDoors.remove(0);

            if (pendingDoors.size() > 0) {
                confirmLinkDoor(pendingDoors.get(0));
            } else {
                loadLinkedDoors();
                doorAdapter.setItems(linkedDoors);
                doorAdapter.notifyDataSetChanged();
                refreshDoorList();
            }

        }
    };

    /**
     * True only when the serial number begins with the fixed prefix at index 0; initViews shows
     * the OTA button only in that case.
     */
    private boolean isLegacyBridge() {
        String pattern = "GTDLKBRD10";
        return bridgeModel.getSerialNo().indexOf(pattern) == 0;
    }

    /**
     * Linear scan of linkedDoors by id; returns false when the list is null or empty.
     */
    private boolean isDoorLinked(long doorId) {
        if (linkedDoors != null && linkedDoors.size() > 0) {
            for (DeletableItem item : linkedDoors) {
                if (item.getId() == doorId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shared by the push path (onResponse) and the poll path (checkRequestResult). Results whose
     * bridge command uid differs from requestId are ignored, so a reply to an older command cannot
     * close the current dialog.
     */
    private void onRequestSuccess(com.quavolio.evsato.service.command.MessageType type, PushMessage result) {
        if (requestId != result.getBridgeCmdUid()) {
            return;
        }
        // Cancels the pending poll so it does not run after the push has already resolved the
        // request.
        handler.removeCallbacks(timeoutRunnable);
        switch (type) {
            case BRIDGE_DOOR_DEVICE_INFO:
                // If the bridge already reports the version read from the version file, the dialog
                // in mode 3 is shown. Any other version string offers the update in mode 2. While
                // latestVersion is null, the info request is reported as failed.
                if (latestVersion == null) {
                    showInfoFailed();
                } else if (result.getVersion().equals(latestVersion)) {
                    showOtaNeedUpdate(result.getVersion(), latestVersion);
                } else {
                    showOtaUpdateAvailable(result.getVersion(), latestVersion);
                }
                break;
            // After a successful OTA, latestVersion is shown as the bridge's current version.
            case BRIDGE_DOOR_DEVICE_OTA:
                showOtaLatestVersion(latestVersion);
                break;
        }
    }

    /**
     * Cancels the poll and shows the failure dialog matching the command type; other types, such
     * as a reset, produce no dialog.
     */
    private void onRequestFailure(com.quavolio.evsato.service.command.MessageType type) {
        handler.removeCallbacks(timeoutRunnable);
        switch (type) {
            case BRIDGE_DOOR_DEVICE_INFO:
                showInfoFailed();
                break;
            case BRIDGE_DOOR_DEVICE_OTA:
                showOtaFailed();
                break;
        }
    }

    /**
     * The timeout is posted before the request is sent, so the poll still runs if no push arrives.
     * The server reply only returns a command id; the bridge's answer comes later through
     * onRequestSuccess or onRequestFailure.
     */
    private void startInfoRequest() {
        handler.postDelayed(timeoutRunnable, timeoutMs);
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestBridgeInfo(bridgeModel.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String failMessage) {
                handler.removeCallbacks(timeoutRunnable);
                showInfoFailed();
            }

            @Override
            public void onSuccess(Object result) {
                RequestBridgeInfo.Response data = (RequestBridgeInfo.Response) result;

                // The command id and type are stored before the result type is checked, so a later
                // push or poll can be matched against them.
                requestId = data.getData();
                requestType = com.quavolio.evsato.service.command.MessageType.BRIDGE_DOOR_DEVICE_INFO;

                // On acceptance a waiting dialog is shown. Otherwise the timeout is cancelled at
                // once, since no bridge answer will follow.
                if (data.getResultType() == ResultType.SUCCESS) {
                    showOtaRequestInfo();
                } else {
                    handler.removeCallbacks(timeoutRunnable);
                    showInfoFailed();
                }
            }
        });
    }

    /**
     * Turns the result payload into a PushMessage. It returns null for null or empty text and for
     * any parse error, and logs that error.
     */
    private PushMessage parseResult(String data) {
        try {
            if (data != null && !data.equals("")) {

                JSONObject jObject = new JSONObject(data);
                return new PushMessage(jObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Asks the server for the outcome of command requestId after the timeout. Both callbacks reset
     * requestId to -1 and hide the loading view, so later pushes for this command are ignored.
     */
    private void checkRequestResult(final long requestId) {
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestBridgeResult(requestId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String failMessage) {
                BridgeMgtActivity.this.requestId = -1;
                dismissLoading();
            }

            @Override
            public void onSuccess(Object data) {
                RequestBridgeResult.Response response = (RequestBridgeResult.Response) data;
                switch (response.getResultType()) {
                    case SUCCESS:
                        PushMessage result = parseResult(response.getData());
                        // A payload that fails to parse counts as a failure, just like a bridge
                        // result other than SUCCESS.
                        if (result != null && result.getBridgeResult() == ResultCode.SUCCESS) {
                            onRequestSuccess(requestType, result);
                        } else {
                            onRequestFailure(requestType);
                        }

                        break;
                    default:
                        onRequestFailure(requestType);
                        break;
                }

                BridgeMgtActivity.this.requestId = -1;
                dismissLoading();
            }
        });
    }

    /**
     * Posted with timeoutMs for info requests and with 120 s for OTA. It reads requestId when it
     * runs, not when it was posted.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            checkRequestResult(requestId);
        }
    };

    /**
     * Link result handling. Either outcome opens linkDialog with dismissLinkListener, which moves
     * on to the next queued door.
     */
    private void linkDoor(long doorId, long bridgeId) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestLinkBridgeToDoor(doorId, bridgeId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String failMessage) {
                String doorName = pendingDoors.get(0).getName();
                showLinkFailed(doorName);
            }

            @Override
            public void onSuccess(Object data) {
                RequestLinkBridgeToDoor.Response response = (RequestLinkBridgeToDoor.Response) data;
                String doorName = pendingDoors.get(0).getName();
                if (response.getResultType() == ResultType.SUCCESS) {
                    // Replaces the cached permission of the door being linked, looked up by the id
                    // of the queue head.
                    PermissionRelatedDataModel permission = DoorCache.getPermissionByDoorId(pendingDoors.get(0).getId());
                    DoorCache.replacePermission(getApplicationContext(), permission);
                    showLinkSuccess(doorName);
                } else {
                    showLinkFailed(doorName);
                }
            }
        });
    }

    /**
     * The warning text is fixed; doorName does not appear in it.
     */
    private void showLinkFailed(String doorName) {
        String message = getString(R.string.bridge_door_not_connected_msg);
        linkDialog = new PopupInformationDialog(this, MessageType.WARRING, message, dismissLinkListener);
        linkDialog.show();
    }


    private void showLinkSuccess(String doorName) {

        // The string resource is a format with one placeholder for the door name.
        String message = String.format(Locale.getDefault(), getString(R.string.bridge_door_connected_msg), doorName);
        linkDialog = new PopupInformationDialog(this, MessageType.INFORMATION, message, dismissLinkListener);
        linkDialog.show();
    }


    private void showMessageSuccess() {

        String message = "Success";
        linkDialog = new PopupInformationDialog(this, MessageType.INFORMATION, message, null);
        linkDialog.show();
    }


    /**
     * On success the door is dropped from DoorCache and from linkedDoors, and the list is redrawn
     * and resized. A server failure or a non-SUCCESS result only hides the loading view.
     */
    private void unlinkDoor(final DeletableItem item) {
        showLoading();
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestUnlinkBridgeFromDoor(item.getId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String failMessage) {
                dismissLoading();
            }

            @Override
            public void onSuccess(Object data) {
                RequestUnlinkBridgeFromDoor.Response response = (RequestUnlinkBridgeFromDoor.Response) data;
                if (response.getResultType() == ResultType.SUCCESS) {
                    DoorCache.removeDoor(item.getId());
                    linkedDoors.remove(item);
                    doorAdapter.setItems(linkedDoors);
                    doorAdapter.notifyDataSetChanged();
                    refreshDoorList();
                }

                dismissLoading();
            }
        });
    }


    /**
     * Keeps the same list instance, clearing and refilling it. A door is kept when its bridge uid
     * equals this bridge's uid, in DoorCache order.
     */
    private void loadLinkedDoors() {
        if (linkedDoors == null)
            linkedDoors = new ArrayList<>();
        linkedDoors.clear();
        for (DoorModel door : DoorCache.getDoors()) {
            if (door.getBridgeUid() == bridgeModel.getUid()) {
                DeletableItem item = new DeletableItem(door.getName(), door.getDoorId());
                linkedDoors.add(item);
            }
        }
    }

    /**
     * Shows the "no doors" layout when the list is empty. Otherwise the list container is sized to
     * hold every row.
     */
    private void refreshDoorList() {
        LinearLayout noneLayout = findViewById(R.id.bridge_mgt_connected_door_noting_layout);
        RelativeLayout layoutView = findViewById(R.id.bridge_door_list_view_layout);

        if (linkedDoors.size() <= 0) {
            noneLayout.setVisibility(View.VISIBLE);
            layoutView.setVisibility(View.INVISIBLE);
        } else {
            noneLayout.setVisibility(View.INVISIBLE);
            layoutView.setVisibility(View.VISIBLE);
            RelativeLayout listView = findViewById(R.id.list_view_layout);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            float itemHeight = 47; // 아이템 높이

            // Height is item count times 47 dp in pixels. For 3 doors it is three times
            // dpToPx(47), rounded below to whole pixels.
            float itemHeightPx = EvsaToUtils.dpToPx(getApplicationContext(), itemHeight) * linkedDoors.size();
            // 전체 높이 지정 (아이템 수만큼)
            params.height = Math.round(itemHeightPx);
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Each OTA dialog helper first dismisses any open otaDialog, so the new dialog replaces it
     * instead of stacking on top.
     */
    private void showInfoFailed() {
        if (otaDialog != null)
            otaDialog.dismiss();
        showAlertDialog(getString(R.string.bridge_ota_request_info_fail), MessageType.WARRING, null);
    }

    private void showOtaFailed() {
        if (otaDialog != null)
            otaDialog.dismiss();
        showAlertDialog(getString(R.string.bridge_ota_update_fail), MessageType.WARRING, null);
    }

    private void showOtaUpdateAvailable(String bridgeVersion, String serverVersion) {
        if (otaDialog != null)
            otaDialog.dismiss();

        // Message: the update prompt, a blank line, then the bridge's version and the server's
        // version on separate lines.
        String message = getString(R.string.bridge_ota_update_msg) + "\n\n" + getString(R.string.bridge_ota_current_version_msg) + " " + bridgeVersion + "\n" + getString(R.string.bridge_ota_new_version_msg) + " " + serverVersion + "\n";
        // Confirming closes the dialog and starts the OTA command on the bridge.
        otaDialog = new BridgeOtaDialog(this, message, 2, bridgeModel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otaDialog.dismiss();
                startDeviceOta();
            }
        });

        otaDialog.show();
    }

    private void showOtaNeedUpdate(String bridgeVersion, String serverVersion) {
        if (otaDialog != null)
            otaDialog.dismiss();
        String message = getString(R.string.bridge_ota_update_not_version) + "\n\n" + getString(R.string.bridge_ota_current_version_msg) + " " + bridgeVersion + "\n" + getString(R.string.bridge_ota_new_version_msg) + " " + serverVersion + "\n";
        // Here the button only closes the dialog; no OTA is started.
        otaDialog = new BridgeOtaDialog(this, message, 3, bridgeModel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otaDialog.dismiss();
            }
        });

        otaDialog.show();
    }

    private void showOtaLatestVersion(String version) {
        if (otaDialog != null)
            otaDialog.dismiss();
        // Shows a plain message dialog, not an otaDialog, after dismissing the OTA dialog.
        String message = getString(R.string.bridge_ota_current_version_msg) + " " + version;
        showMessageDialog(message, MessageType.INFORMATION, null);
    }

    private void showOtaRequestInfo() {
        if (otaDialog != null)
            otaDialog.dismiss();
        String message = getString(R.string.bridge_ota_request_info_msg);
        otaDialog = new BridgeOtaDialog(this, message, 0, bridgeModel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otaDialog.dismiss();
            }
        });

        otaDialog.show();
    }

    private void showOtaUpdating() {
        if (otaDialog != null)
            otaDialog.dismiss();
        String message = getString(R.string.bridge_ota_updating);
        otaDialog = new BridgeOtaDialog(this, message, 4, bridgeModel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otaDialog.dismiss();
            }
        });

        otaDialog.show();
    }

    /**
     * Downloads the version file off the main thread. The parsed "LastVersion" value is stored in
     * latestVersion when the task finishes.
     */
    private class VersionFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String resultToDisplay = null;
            InputStream in = null;

            try {

                // params[0] is the URL built in fetchVersionInfo.
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoInput(true);
                urlConnection.connect();
                in = urlConnection.getInputStream();

                //json is UTF-8 by default
                StringBuilder sb = new StringBuilder();
                // The body is decoded as UTF-8 and read line by line, each line followed by "\n".
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                resultToDisplay = sb.toString();
            } catch (IOException e) {
                // Any IOException leaves resultToDisplay null, which onPostExecute then fails to
                // parse.
                e.printStackTrace();
            }

            return resultToDisplay;
        }

        /**
         * Runs on the main thread. A null body, malformed JSON or a missing "LastVersion" key
         * leaves latestVersion unchanged.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jState = new JSONObject(result);
                latestVersion = jState.getString("LastVersion");
            } catch (Exception e) {
                //Ignore
            }
        }
    }


    /**
     * The bridge is removed from the server whether the reset call fails or succeeds. The reset
     * outcome does not decide the removal.
     */
    private void resetBridge() {
        showLoading();
        ApiServer20.getInstance(getApplicationContext(), AppTypeProvider.getAppType()).requestBridgeReset(bridgeModel.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String failMessage) {
                removeBridgeFromServer();
                dismissLoading();
            }

            @Override
            public void onSuccess(Object data) {

                RequestBridgeReset.Response response = (RequestBridgeReset.Response) data;

                requestId = response.getData();
                // Neither onRequestSuccess nor onRequestFailure has a case for the reset type, and
                // no timeout is posted for it.
                requestType = com.quavolio.evsato.service.command.MessageType.BRIDGE_DOOR_DEVICE_RESET;


                removeBridgeFromServer();
            }
        });
    }

    private void showRenameDialog() {
        // On a change, the view and bridgeModel both take the new name, so the model returned by
        // finishWithResult carries it.
        new NameInputDialog(this, bridgeModel.getName(), bridgeModel.getUid(), new NameInputDialog.NameResultListener() {
            @Override
            public void onResult(boolean isChanged, String name) {

                if (isChanged) {
                    nameView.setText(name);
                    bridgeModel.setName(name);
                    resultAction = "update";
                    String message = getString(R.string.bridge_name_changed_msg);

                    PopupInformationDialog dialog = new PopupInformationDialog(BridgeMgtActivity.this, MessageType.INFORMATION, message, null);
                    dialog.show();
                }
            }
        }, NameInputDialog.NameInputMode.RENAME).show();
    }

    private void confirmRemove() {

        // The confirmation text is formatted with the bridge's current name.
        String message = String.format(Locale.getDefault(), getString(R.string.bridge_remove_confirm_msg), bridgeModel.getName());
        showConfirmDialog(message, MessageType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming resets and then removes the bridge; the result dialog closes the
                // screen on success.
                resetBridge();
                initApp();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initApp();
            }
        });
    }

    private void confirmOta() {

        String message = getString(R.string.bridge_ota_confirm_msg);
        showConfirmDialog(message, MessageType.INFORMATION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version download and the info request start together. If the bridge answers
                // before the download is parsed, latestVersion is still null and the info counts
                // as failed.
                fetchVersionInfo();
                startInfoRequest();
                initApp();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initApp();
            }
        });
    }

    /**
     * Confirm links the door via linkConfirmListener; cancel skips it via skipDoorListener.
     */
    private void confirmLinkDoor(CheckItem door) {
        String message = String.format(Locale.getDefault(), getString(R.string.bridge_door_connect_confirm_msg), door.getName());
        showConfirmDialog(message, MessageType.INFORMATION, linkConfirmListener, skipDoorListener);
    }

    /**
     * A null or empty selection is ignored. Otherwise the selection becomes the queue and the
     * first door is offered.
     */
    private void onDoorsSelected(List<CheckItem> selected) {

        if (selected == null || selected.size() == 0) {
            return;
        }

        pendingDoors = selected;
        confirmLinkDoor(selected.get(0));
    }

    /**
     * Offers only doors where the user's permission is ADMIN and that are not already linked to
     * this bridge. If none qualify, a message is shown instead of the picker.
     */
    private void showDoorPicker() {
        List<CheckItem> list = new ArrayList<>();

        for (PermissionRelatedDataModel permission : DoorCache.getPermissions()) {
            if (!isDoorLinked(permission.getDoorId()) && permission.getUserType() == UserType.getValue(UserType.ADMIN)) {
                list.add(new CheckItem(permission.getDoorName(), permission.getDoorId()));
            }
        }

        if (list.size() <= 0) {
            String message = getString(R.string.bridge_door_connect_not_list_msg);
            showMessageDialog(message, MessageType.INFORMATION, null);
            return;
        }

        DoorChoiceDialog picker = new DoorChoiceDialog(this, list);
        picker.setListener(new DoorChoiceDialog.DoorChoiceListener() {
            @Override
            public void onDoorsSelected(List<CheckItem> items) {
                BridgeMgtActivity.this.onDoorsSelected(items);
            }
        });

        picker.show();
    }

    @Override
    public void onBackPressed() {
        // The result intent is set before super.onBackPressed, so the caller receives the action
        // and model.
        finishWithResult();
        super.onBackPressed();
    }

    private void showRemoveFailed() {

        String message = getString(R.string.bridge_remove_success_msg_fail);
        resultDialog = new PopupInformationDialog(this, MessageType.INFORMATION, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the failure dialog leaves the screen open, and resultAction stays
                // "update".
                resultDialog.close();
            }
        });
        resultDialog.show();
    }

    private void showRemoveSuccess() {

        String message = String.format(Locale.getDefault(), getString(R.string.bridge_remove_success_msg), bridgeModel.getName());
        resultDialog = new PopupInformationDialog(this, MessageType.INFORMATION, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.close();
                // After the success dialog closes, finishing waits 500 ms on the main looper;
                // resultAction is "remove" by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult();
                    }
                }, 500);

            }
        });
        resultDialog.show();
    }

    private void startDeviceOta() {
        // OTA waits a fixed 120 s before polling, regardless of timeoutMs.
        handler.postDelayed(timeoutRunnable, 120000);
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestDeviceOta(bridgeModel.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String failMessage) {
                handler.removeCallbacks(timeoutRunnable);
                showOtaFailed();
            }

            @Override
            public void onSuccess(Object result) {
                RequestDeviceOta.Response data = (RequestDeviceOta.Response) result;

                // As with the info request, the id and type are stored before the result type is
                // checked.
                requestId = data.getData();
                requestType = com.quavolio.evsato.service.command.MessageType.BRIDGE_DOOR_DEVICE_OTA;

                if (data.getResultType() == ResultType.SUCCESS) {
                    showOtaUpdating();
                } else {
                    handler.removeCallbacks(timeoutRunnable);
                    showOtaFailed();
                }
            }
        });
    }

    private void fetchVersionInfo() {
        // The version file URL is the server base URL followed by "BridgeInfo.json".
        new VersionFetchTask().execute(ServerAddress.getBaseUrl() + "BridgeInfo.json");
    }

    /**
     * On success the bridge is cleared from DoorCache and resultAction becomes "remove". On a
     * failure callback or a non-SUCCESS result it stays "update" and a failure dialog is shown.
     */
    private void removeBridgeFromServer() {
        ApiServer20.getInstance(getApplicationContext(), AppTypeProvider.getAppType()).removeBridge(bridgeModel.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String failMessage) {
                resultAction = "update";
                showRemoveFailed();
                dismissLoading();
            }

            @Override
            public void onSuccess(Object data) {

                RemoveBridge.Response response = (RemoveBridge.Response) data;

                if (response.getResultType() == ResultType.SUCCESS) {

                    resultAction = "remove";
                    DoorCache.clearBridgeByUid(bridgeModel.getUid());
                    showRemoveSuccess();
                } else {

                    resultAction = "update";
                    showRemoveFailed();
                }

                dismissLoading();
            }
        });
    }


    private void finishWithResult() {
        // resultAction is used as the intent action, and the possibly renamed bridgeModel travels
        // as a serializable extra.
        Intent intent = new Intent(resultAction);
        intent.putExtra("bridgeModel", bridgeModel);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bridge_mgt);
        handler = new Handler();
        // -1 marks that no device command is pending.
        requestId = -1;

        Intent intent = getIntent();
        // The intent must carry a BridgeModel under "bridgeModel"; the serial check just below
        // dereferences it.
        bridgeModel = (BridgeModel) intent.getSerializableExtra("bridgeModel");

        // 구형은 timeout 을 작게 준다.
        if (bridgeModel.getSerialNo().indexOf("GTDLKBRD10") == 0)
            timeoutMs = 20000;
        else
            timeoutMs = 30000;

        initViews();
    }




    private void initViews() {

        ImageButton menuLeft = findViewById(R.id.top_menu_left_button);
        menuLeft.setOnClickListener(clickListener);

        nameView = findViewById(R.id.bridge_name_btn);
        nameView.setText(bridgeModel.getName());
        nameView.setOnClickListener(clickListener);

        TextView serialView = findViewById(R.id.bridge_mgt_serial_view);
        serialView.setText(bridgeModel.getSerialNo());

        ImageButton ota = findViewById(R.id.bridge_mgt_ota_btn);
        ota.setOnClickListener(clickListener);
        // The OTA button is shown only for bridges whose serial begins with the prefix; other
        // bridges have it gone from the layout.
        ota.setVisibility(isLegacyBridge() ? View.VISIBLE : View.GONE);

        ImageButton remove = findViewById(R.id.bridge_mgt_remove_btn);
        remove.setOnClickListener(clickListener);

        Button addDoor = findViewById(R.id.bridge_mgt_connected_door_btn);
        addDoor.setOnClickListener(clickListener);


        loadLinkedDoors();

        // The adapter gets the same linkedDoors list, and disconnectListener handles its delete
        // action.
        doorAdapter = new DeleteListAdapter(this, R.layout.bridge_door_link_item, linkedDoors, disconnectListener);

        ListView doorListView = findViewById(R.id.list_view);
        doorListView.setAdapter(doorAdapter);
        refreshDoorList();

    }

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    KService kService = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            kService = ((KService.LocalBinder) iBinder).getService();
            // Registering the listener routes the service's push messages to serviceCallback while
            // this activity is bound.
            kService.setListener(serviceCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            kService.setListener(null);
            kService = null;
        }
    };

    ServiceListener serviceCallback = new ServiceListener() {
        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType msgType, long msgId) {
        }

        @Override
        public void onResponse(PushMessage msg) {
            // Pushes arriving while no command is pending are ignored. onRequestSuccess then
            // filters out other commands by their uid.
            if (requestId == -1) {
                return;
            }

            // A push routes by its own message type, whereas the poll routes by the stored
            // requestType.
            if (msg.getBridgeResult() == ResultCode.SUCCESS) {
                onRequestSuccess(msg.getMessageType(), msg);
            } else {
                onRequestFailure(msg.getMessageType());
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The service is bound in onResume and unbound in onPause, so pushes are only handled
        // while the screen is in the foreground.
        bindKService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(serviceConnection);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending poll so checkRequestResult does not run after the activity is
        // destroyed.
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }


    private void bindKService() {
        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
