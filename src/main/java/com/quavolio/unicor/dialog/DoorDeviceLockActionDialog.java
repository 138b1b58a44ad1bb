package com.quavolio.unicor.dialog;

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
import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.R;
import com.quavolio.unicor.adapter.DoorDeviceLockActionAdapter;
import com.quavolio.unicor.adapter.DoorDeviceLockActionItem;
import com.quavolio.unicor.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single choice between AUTO and MANUAL lock restore, with restoreLock pre-checked. The result
 * goes to the callback set by setIDoorDeviceLockActionCallback.
 */
public class DoorDeviceLockActionDialog extends Dialog {
    private Activity activity;
    private IDoorDeviceLockActionCallback callback;
    private List<DoorDeviceLockActionItem> items;
    private EDeviceRestoreLock restoreLock;
    private long lastClickTime = 0;

    public DoorDeviceLockActionDialog(Activity activity, EDeviceRestoreLock restoreLock) {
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
            // Clicks within 500 ms of the previous confirm are ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            boolean checked = false;

            // The first checked item is reported. If no callback is set, the choice is dropped but
            // the dialog still dismisses.
            for (DoorDeviceLockActionItem item : DoorDeviceLockActionDialog.this.items) {
                if (item.isChecked()) {
                    if (DoorDeviceLockActionDialog.this.callback != null) {
                        DoorDeviceLockActionDialog.this.callback.onSelectedValue(item.getName(), item.getValue());
                    }
                    checked = true;
                    break;
                }
            }

            // Nothing checked, for example a null or unmatched restoreLock with no user pick,
            // shows a warning and keeps the dialog open.
            if (!checked) {
                showWarning(DoorDeviceLockActionDialog.this.activity);
            } else {
                dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        // Items must be loaded before the height is computed, since the height depends on the item
        // count.
        this.loadItems(this.restoreLock);
        this.updateListHeight();

        // The adapter shares this.items, so checks made in the list are what confirm reads.
        DoorDeviceLockActionAdapter adapter = new DoorDeviceLockActionAdapter(this.activity, R.layout.dialog_list_choice_item, this.items);

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    /**
     * Call this before the user can confirm; a callback set later misses earlier selections.
     */
    public void setIDoorDeviceLockActionCallback(IDoorDeviceLockActionCallback _callback) {
        this.callback = _callback;
    }

    private void updateListHeight() {
        RelativeLayout listLayout = this.findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams params = listLayout.getLayoutParams();
        params.height = this.computeListHeight();
        listLayout.setLayoutParams(params);
        listLayout.requestLayout();
    }

    /**
     * The list is reused and cleared, so repeated calls never duplicate entries. At most one item
     * is pre-checked, the one equal to selected; null checks none.
     */
    private void loadItems(EDeviceRestoreLock selected) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();

        DoorDeviceLockActionItem autoItem = new DoorDeviceLockActionItem(this.activity.getString(R.string.door_config_device_mgt_lock_action_auto), EDeviceRestoreLock.AUTO);
        DoorDeviceLockActionItem manuaItem = new DoorDeviceLockActionItem(this.activity.getString(R.string.door_config_device_mgt_lock_action_manual), EDeviceRestoreLock.MANUAL);

        this.items.add(autoItem);
        this.items.add(manuaItem);

        for (DoorDeviceLockActionItem item : this.items) {
            if (item.getValue() == selected) {
                item.setChecked(true);
                break;
            }
        }
    }

    /**
     * Each row is 46 dp, capped at 10 rows. Two items give 92 dp converted to px; 12 items would
     * still give 460 dp.
     */
    private int computeListHeight() {
        int result = 0;

        // 최대 10줄 높이까지만 표시
        if (this.items.size() > 10) {
            result = Math.round(10 * AppUtils.pxFromDp(getContext(), 46));
        } else {
            result = Math.round(this.items.size() * AppUtils.pxFromDp(getContext(), 46));
        }

        return result;
    }

    private void showWarning(Activity activity) {
        String message = activity.getString(R.string.door_config_device_mgt_msg_no_select);
        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, message, null);
    }

    public interface IDoorDeviceLockActionCallback {
        /**
         * name is the localized label, and value is AUTO or MANUAL.
         */
        void onSelectedValue(String name, EDeviceRestoreLock value);
    }
}
