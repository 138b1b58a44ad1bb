/*
 * Shows a list of bridges and lets the user confirm one of them or cancel. Confirm hands the first
 * item whose isSelected() is true to the listener and then dismisses. If nothing is selected, a
 * warning message dialog appears and this dialog stays open. Close calls onCancel and dismisses.
 * Both buttons share one lastClickTime, so a tap on either is ignored within 1000 ms of the last
 * accepted tap. The list container is sized to at most four rows, and its height is recomputed
 * whenever the data changes. addDevice and setDevices use the adapter built in onCreate, so they
 * need the dialog to have been created first.
 */
package com.quavolio.evsato.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.door.BridgeSelectAdapter;
import com.quavolio.evsato.door.BridgeItem;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.List;

public class BridgeDeviceChoiceDialog extends Dialog {
    private Activity activity;

    private List<BridgeItem> devices;
    private ListView listView;
    private BridgeSelectAdapter adapter;
    private BridgeChoiceListener listener;
    /**
     * Shared by the close and confirm handlers, so one accepted tap blocks both buttons for the
     * next 1000 ms.
     */
    private long lastClickTime = 0L;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses elapsedRealtime, so wall-clock changes do not affect the debounce window. A tap
            // 999 ms after the last accepted one is dropped.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            boolean checked = false;
            // Only the first selected item in list order is reported. The break stops the loop, so
            // at most one onDeviceSelected call is made per confirm.
            for (BridgeItem bridge : devices) {
                if (bridge.isSelected()) {
                    checked = true;
                    if (listener != null) {
                        listener.onDeviceSelected(bridge);
                    }
                    break;
                }
            }
            // With no selection the dialog is not dismissed, so the user can pick a bridge and
            // press confirm again.
            if (!checked) {
                showNotChoiceMessage(activity);
            } else {
                dismiss();
            }
        }
    };

    public BridgeDeviceChoiceDialog(Activity activity, List<BridgeItem> devices) {
        // The translucent no-title theme gives a full-window dialog. onCreate then adds the dim
        // behind it.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.devices = devices;
    }

    /**
     * The height is the row count, capped at four, times the pixel value dpToPx returns for 46. If
     * that value is 92, six devices give 4 × 92 = 368, two give 184, and an empty list gives 0.
     */
    private int calculateListHeight() {
        if (devices.size() > 4) {
            float pixelValue = EvsaToUtils.dpToPx(getContext(), 46);
            return Math.round(4 * pixelValue);
        } else {
            float pixelValue = EvsaToUtils.dpToPx(getContext(), 46);
            return Math.round(devices.size() * pixelValue);
        }
    }

    private void showNotChoiceMessage(Activity activity) {
        String message = activity.getString(R.string.dialog_bridge_not_choice_msg);
        BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
    }

    /**
     * Writes the computed height into the list's container layout params, then requests layout so
     * the new size applies at once.
     */
    private void updateListHeight() {
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        layoutParams.height = calculateListHeight();
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.requestLayout();
    }

    /**
     * Appends to both the dialog's list (which confirm scans) and the adapter, then resizes the
     * list. The adapter is null until onCreate runs.
     */
    public void addDevice(BridgeItem device) {
        devices.add(device);
        adapter.addBridge(device);
        adapter.notifyDataSetChanged();
        updateListHeight();
    }

    public void setListener(BridgeChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list that confirm scans and the adapter's data, then resizes the list. Like
     * addDevice, this needs onCreate to have run.
     */
    public void setDevices(List<BridgeItem> devices) {
        this.devices = devices;
        adapter.setBridges(devices);
        adapter.notifyDataSetChanged();

        updateListHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key does not dismiss the dialog. Only the close and confirm handlers close it.
        setCancelable(false);

        // A fresh LayoutParams replaces the window attributes, turning on an 80% dim behind the
        // dialog.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_bridge_device_choice);

        ImageButton closeImageButton = findViewById(R.id.popup_close_icon);
        closeImageButton.setOnClickListener(closeClickListener);

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);

        // Runs before the adapter exists. The height depends only on the constructor's device
        // list.
        updateListHeight();

        adapter = new BridgeSelectAdapter(activity, R.layout.dialog_bridge_device_choice_item, devices);
        listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    /**
     * onDeviceSelected gets the single chosen item. onCancel is called only from the close button,
     * not when confirm finds no selection.
     */
    public interface BridgeChoiceListener {
        void onDeviceSelected(BridgeItem item);

        void onCancel();
    }
}
