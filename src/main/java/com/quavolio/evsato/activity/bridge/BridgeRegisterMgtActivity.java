/*
 * Shows the user's registered bridges and drives registering new ones. On creation it fetches the
 * bridge list from the server, fills a ListView sized to its rows, and switches between the list
 * and a not-registered message. Registration starts with a terms dialog and then a choice dialog.
 * One choice runs a Bluetooth search whose found devices collect in a device choice dialog; the
 * other opens the QR scan screen, and both paths end in BridgeRegisterFinishActivity. Results from
 * registering and from the per-bridge management screen go back into bridgeList, which the
 * adapter, the visibility switch and the height calculation all read.
 */
package com.quavolio.evsato.activity.bridge;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavolio.evsato.activity.StatusBarPermissionActivity;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.PopupInformationDialog;
import com.quavolio.evsato.bridge.BridgeDeviceChoiceDialog;
import com.quavolio.evsato.bridge.BridgeDeviceFindDialog;
import com.quavolio.evsato.bridge.BridgeRegisterChoiceDialog;
import com.quavolio.evsato.bridge.TermsAcceptDialog;
import com.quavolio.evsato.door.BridgeItem;
import com.quavolio.evsato.door.BridgeListAdapter;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeList;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;

public class BridgeRegisterMgtActivity extends StatusBarPermissionActivity {

  /**
   * These request codes keep the result paths apart in onActivityResult; requestCodeScan is used
   * for the finish screen launched from a QR result, not for the scan screen itself.
   */
  private final int requestCodeRegister = 100;
  private final int requestCodeScan = 200;
  private final int requestCodeQrScan = 201;
  private final int requestCodeMgt = 300;

  /**
   * Held so the Bluetooth path can dismiss it when the first device is found; the QR path
   * dismisses it directly.
   */
  private BridgeRegisterChoiceDialog confirmDialog;

  private LinearLayout notRegisteredLayout;
  private LinearLayout bridgeListLayout;
  private BridgeListAdapter adapter;
  /**
   * Starts empty so the visibility and height code work before the server responds; replaced by
   * the server's list on success and then changed in place by later results.
   */
  private List<BridgeModel> bridgeList = new ArrayList<>();

  /**
   * Time of the last accepted toolbar click on the elapsed-since-boot clock, which wall-clock
   * changes do not move.
   */
  private long lastClickTime;

  private TermsAcceptDialog termsDialog;
  private BridgeDeviceFindDialog searchDialog;
  /**
   * Null means no device choice dialog is open; onDeviceFound uses this to decide between creating
   * one and adding to it.
   */
  private BridgeDeviceChoiceDialog deviceDialog = null;

  private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Clicks within 1000 ms of the last accepted one are dropped, so a second tap 400 ms after
      // the first does nothing and a double tap cannot open two terms dialogs.
      if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();

      int id = v.getId();
      if (id == R.id.top_menu_left_button) {
        // Returns RESULT_OK on leaving, as onBackPressed does, so the caller gets the same result
        // either way.
        setResult(RESULT_OK);
        finish();
      } else if (id == R.id.bridge_register_btn) {
        showTermsDialog();
      }
    }
  };

  private View.OnClickListener termsClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The terms dialog keeps the acceptance state as a Boolean in the clicked view's tag; while
      // it is false the warning shows and the terms dialog stays open.
      if ((boolean) v.getTag() == false) {
        String message = getString(R.string.dialog_temp_user_accept_terms_msg);
        PopupInformationDialog informationDialog = new PopupInformationDialog(BridgeRegisterMgtActivity.this, MessageType.WARRING, message, null);
        informationDialog.show();
      } else {
        termsDialog.dismiss();
        showConfirmDialog();
      }
    }
  };

  private void showConfirmDialog() {
    confirmDialog = new BridgeRegisterChoiceDialog(this, searchClickListener, scanClickListener);
    confirmDialog.show();
  }

  private View.OnClickListener searchClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // The choice dialog stays open here and is closed only when the search reports its first
      // device.
      showSearchDialog();
    }
  };

  private View.OnClickListener scanClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The QR path leaves this screen, so the choice dialog is closed straight away.
      openQrScan();
      confirmDialog.dismiss();
    }
  };

  private void openRegisterFinish(BridgeItem item) {
    Intent intent = new Intent(this, BridgeRegisterFinishActivity.class);
    // The type extra marks the Bluetooth path; the QR path sends a different string under the same
    // key. The item's serial holds the device name and its name field holds the MAC address, as
    // onDeviceFound sets them.
    intent.putExtra("type", getString(R.string.dialog_bridge_register_choice_device));
    intent.putExtra("serialNo", item.getSerial());
    intent.putExtra("bleMac", item.getName());
    startActivityForResult(intent, requestCodeRegister);
  }

  private void showTermsDialog() {
    termsDialog = new TermsAcceptDialog(BridgeRegisterMgtActivity.this, termsClickListener);
    termsDialog.show();
  }


  private void openQrScan() {
    Intent intent = new Intent(this, BridgeRegisterQRScanActivity.class);
    startActivityForResult(intent, requestCodeQrScan);
  }

  private void updateListVisibility() {
    // An empty list shows the not-registered message and skips the height update.
    if (bridgeList.size() <= 0) {
      notRegisteredLayout.setVisibility(View.VISIBLE);
      bridgeListLayout.setVisibility(View.INVISIBLE);
      return;
    }

    notRegisteredLayout.setVisibility(View.INVISIBLE);
    bridgeListLayout.setVisibility(View.VISIBLE);
    updateListHeight(bridgeList);
  }

  private void loadBridgeList() {
    showLoading();
    ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
    apiServer20.requestBridgeList(new ApiServer20.ICallbackApiServer20() {

      @Override
      public void onFail(String msg) {
        dismissLoading();
      }

      @Override
      public void onSuccess(Object object) {
        RequestBridgeList.Response response = (RequestBridgeList.Response) object;
        ResultType resultType = response.getResultType();

        // Only SUCCESS changes the layouts; any other result type, or onFail, leaves the list
        // layout GONE as bindViews set it, with only the loading indicator dismissed.
        if (resultType == ResultType.SUCCESS) {
          bridgeListLayout.setVisibility(View.VISIBLE);
          notRegisteredLayout.setVisibility(View.GONE);

          // With null data the list stays as it was, so updateListVisibility below still falls
          // back to the not-registered message when it is empty.
          if (response.getData() != null) {
            bridgeList = response.getData();
            setupAdapter();
          }

          updateListVisibility();
        }

        dismissLoading();
      }
    });


  }

  private void setupAdapter() {
    // The adapter is built over the current bridgeList object; later changes reach it through
    // setBridges and notifyDataSetChanged.
    adapter = new BridgeListAdapter(getApplicationContext(), R.layout.bridge_mgt_list_item, bridgeList,
      new BridgeListAdapter.OnBridgeClickListener() {
        @Override
        public void onBridgeClick(BridgeModel bridge) {
          openBridgeMgt(bridge);
        }
      });

    ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
    updateListHeight(bridgeList);
  }

  private void updateListHeight(List<BridgeModel> list) {
    RelativeLayout listViewLayout = findViewById(R.id.list_view_layout);
    ViewGroup.LayoutParams layoutParams = listViewLayout.getLayoutParams();
    // Each row gets 50 dp, so three bridges make the container 150 dp, converted to pixels and
    // rounded, and every row shows at full height.
    layoutParams.height = Math.round(EvsaToUtils.dpToPx(getApplicationContext(), 50) * list.size());

    listViewLayout.setLayoutParams(layoutParams);
    listViewLayout.requestLayout();
  }

  private void openBridgeMgt(BridgeModel bridge) {
    Intent intent = new Intent(this, BridgeMgtActivity.class);
    intent.putExtra("bridgeModel", bridge);
    startActivityForResult(intent, requestCodeMgt);
  }

  private void bindViews() {
    findViewById(R.id.top_menu_left_button).setOnClickListener(toolbarClickListener);
    findViewById(R.id.bridge_register_btn).setOnClickListener(toolbarClickListener);

    notRegisteredLayout = findViewById(R.id.bridge_not_register_msg_layout);

    bridgeListLayout = findViewById(R.id.bridge_door_list_view_layout);
    // Hidden until loadBridgeList or a registration result decides what to show.
    bridgeListLayout.setVisibility(View.GONE);
  }

  private void onDeviceFound(BluetoothDevice device) {
    if (device == null) {
      return;
    }

    if (deviceDialog == null) {
      // A local list for the dialog, separate from the bridgeList field of registered bridges.
      List<BridgeItem> bridgeList = new ArrayList<>();
      BridgeItem newItem = new BridgeItem();

      newItem.setSerial(device.getName());
      newItem.setName(device.getAddress());
      bridgeList.add(newItem);

      deviceDialog = new BridgeDeviceChoiceDialog(this, bridgeList);
      deviceDialog.setListener(new BridgeDeviceChoiceDialog.BridgeChoiceListener() {
        @Override
        public void onDeviceSelected(BridgeItem item) {
          openRegisterFinish(item);

          // Clearing the field lets the next found device open a new dialog instead of adding to a
          // closed one; the search dialog is dismissed on both select and cancel.
          deviceDialog = null;
          if (searchDialog != null) {
            searchDialog.dismiss();
          }
        }

        @Override
        public void onCancel() {
          deviceDialog = null;
          if (searchDialog != null) {
            searchDialog.dismiss();
          }
        }
      });
      deviceDialog.show();

    } else {
      BridgeItem newItem = new BridgeItem();

      newItem.setSerial(device.getName());
      newItem.setName(device.getAddress());
      deviceDialog.addDevice(newItem);
    }
  }

  private void showSearchDialog() {
    searchDialog = new BridgeDeviceFindDialog(this, 60);
    searchDialog.setListener(new BridgeDeviceFindDialog.BridgeFindListener() {
      @Override
      public void onScanFinished(boolean endOfScan) {
        // A false flag is treated as no bridge found: the warning's click dismisses and clears the
        // search dialog, then calls clearSession.
        if (!endOfScan) {
          String message = getString(R.string.dialog_bridge_not_found_msg);

          View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (searchDialog != null) {
                searchDialog.dismiss();
                searchDialog = null;
              }
              clearSession();
            }
          };
          showAlertDialog(message, MessageType.WARRING, listener);
        }
      }

      @Override
      public void onDeviceFound(BluetoothDevice device) {
        BridgeRegisterMgtActivity.this.onDeviceFound(device);
        // The registration choice dialog closes once a device turns up, leaving the device list in
        // front.
        if (confirmDialog != null) {
          confirmDialog.dismiss();
          confirmDialog = null;
        }
      }
    });
    searchDialog.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results from any child screen are ignored.
    if (resultCode != RESULT_OK) {
      return;
    }

    switch (requestCode) {
      case requestCodeQrScan:
        // The QR screen returns a ready Intent for BridgeRegisterFinishActivity as its data;
        // starting it here makes the finish screen's result arrive under requestCodeScan, where it
        // is handled like a Bluetooth registration.
        startActivityForResult(data, requestCodeScan);
        break;
      case requestCodeRegister:
      case requestCodeScan:
        // Both finish paths return the new bridge under bridgeModel; it is appended, and the
        // adapter is built if none exists yet.
        BridgeModel bridgeModel = (BridgeModel) data.getSerializableExtra("bridgeModel");
        bridgeList.add(bridgeModel);

        if (adapter == null) {
          setupAdapter();
        } else {
          adapter.setBridges(bridgeList);
          adapter.notifyDataSetChanged();
        }

        updateListVisibility();

        // 등록완료 후 관리화면으로 이동
        openBridgeMgt(bridgeModel);
        break;
      case requestCodeMgt:
        // The management screen returns an action and the bridge; "remove" deletes the entry with
        // the same uid, while any other action copies the new name onto it.
        String action = data.getAction();
        BridgeModel bridge = (BridgeModel) data.getSerializableExtra("bridgeModel");

        for (BridgeModel item : bridgeList) {
          if (item.getUid() == bridge.getUid()) {
            if (action.equals("remove")) {
              bridgeList.remove(item);
            } else {
              item.setName(bridge.getName());
            }
            // Leaving the loop right after the match also keeps the removal from disturbing the
            // ongoing iteration.
            break;
          }
        }

        if (adapter == null) {
          setupAdapter();
        } else {
          adapter.setBridges(bridgeList);
          adapter.notifyDataSetChanged();
        }

        updateListVisibility();
        break;
    }
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_OK);
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bridge_register_mgt);

    bindViews();
    // Views must be bound first because the load callback writes to the layouts that bindViews
    // looks up.
    loadBridgeList();
  }

}
