/*
 * Offers a single choice between automatic and manual lock restore, with the constructor's value
 * checked in advance. onCreate builds the two items, sizes the list container from the item count,
 * and gives the same item list to a RadioListAdapter2, whose check state the confirm handler
 * reads. Confirm passes the checked item's label and value to the listener set through setListener
 * and closes. If nothing is checked, it shows a warning and stays open.
 */
package com.quavolio.evsato.dialog;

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
import android.widget.TextView;

import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.unicor.R;
import com.quavolio.evsato.door.RadioListAdapter2;
import com.quavolio.evsato.door.RestoreLockItem;
import com.quavolio.evsato.util.EvsaToUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single choice between AUTO and MANUAL lock restore, with restoreLock pre-checked. The result
 * goes to the listener set by setListener.
 */
public class DeviceLockActionDialog extends Dialog {
    private Activity activity;
    private LockActionListener callback;
    private List<RestoreLockItem> items;
    /**
     * The item whose value equals this starts checked. If it matches neither AUTO nor MANUAL,
     * nothing starts checked and confirm warns until the user picks one.
     */
    private EDeviceRestoreLock restoreLock;
    /**
     * Debounce timestamp for the confirm button, so taps within 500 ms of the last accepted tap
     * are dropped.
     */
    private long lastClickTime = 0;

    public DeviceLockActionDialog(Activity activity, EDeviceRestoreLock restoreLock) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.restoreLock = restoreLock;
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            boolean checked = false;

            // Items are in AUTO, MANUAL order, so only the first checked item reaches the
            // listener. A null listener still lets the dialog close.
            for (RestoreLockItem item : DeviceLockActionDialog.this.items) {
                if (item.isChecked()) {
                    if (DeviceLockActionDialog.this.callback != null) {
                        DeviceLockActionDialog.this.callback.onLockActionSelected(item.getName(), item.getRestoreLock());
                    }
                    checked = true;
                    break;
                }
            }

            // With nothing checked, the dialog stays open and shows the no-selection warning.
            if (!checked) {
                showWarning(DeviceLockActionDialog.this.activity);
            } else {
                dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back and outside taps cannot close the dialog. The new window attributes dim what is
        // behind it to 80%.
        this.setCancelable(false);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_list_choice);

        TextView titleText = this.findViewById(R.id.popup_title_txt);
        titleText.setText(R.string.door_config_device_mgt_lock_action);

        ImageButton closeButton = this.findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        Button confirmButton = this.findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);

        // loadItems must run before updateListHeight and before the adapter is built, because the
        // height comes from items.size() and the adapter takes the same list.
        this.loadItems(this.restoreLock);
        this.updateListHeight();

        RadioListAdapter2 adapter = new RadioListAdapter2(this.activity, R.layout.dialog_list_choice_item, this.items);

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    /**
     * The confirm handler reads the field at tap time, so this can be called before or after the
     * dialog is shown.
     */
    public void setListener(LockActionListener _callback) {
        this.callback = _callback;
    }

    /**
     * Gives the list container an exact pixel height from computeListHeight and requests a new
     * layout pass.
     */
    private void updateListHeight() {
        RelativeLayout listLayout = this.findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams params = listLayout.getLayoutParams();
        params.height = this.computeListHeight();
        listLayout.setLayoutParams(params);
        listLayout.requestLayout();
    }

    /**
     * Rebuilds the list in place: clearing keeps the same list object instead of replacing it.
     * Only the first item whose value equals selected is checked.
     */
    private void loadItems(EDeviceRestoreLock selected) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();

        RestoreLockItem autoItem = new RestoreLockItem(this.activity.getString(R.string.door_config_device_mgt_lock_action_auto), EDeviceRestoreLock.AUTO);
        RestoreLockItem manualItem = new RestoreLockItem(this.activity.getString(R.string.door_config_device_mgt_lock_action_manual), EDeviceRestoreLock.MANUAL);

        this.items.add(autoItem);
        this.items.add(manualItem);

        for (RestoreLockItem item : this.items) {
            if (item.getRestoreLock() == selected) {
                item.setChecked(true);
                break;
            }
        }
    }

    /**
     * Each row counts as 46 dp. If dpToPx(46) were 138 px, the two items here would give 276 px,
     * and twelve items would still give only 1380 px.
     */
    private int computeListHeight() {
        int result = 0;

        // 최대 10줄 높이까지만 표시
        if (this.items.size() > 10) {
            result = Math.round(10 * EvsaToUtils.dpToPx(getContext(), 46));
        } else {
            result = Math.round(this.items.size() * EvsaToUtils.dpToPx(getContext(), 46));
        }

        return result;
    }

    private void showWarning(Activity activity) {
        String message = activity.getString(R.string.door_config_device_mgt_msg_no_select);
        BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
    }

    public interface LockActionListener {
        void onLockActionSelected(String name, EDeviceRestoreLock value);
    }
}
