/*
 * Shows a dimmed, non-cancelable list of wait times from 1 to MAX_SECONDS seconds, with the row
 * equal to waitTime pre-checked, and reports the pick through WaitTimeListener. onCreate fills the
 * items list and passes that same list to ChoiceAdapter, so checks made in the list are what the
 * confirm handler reads. Confirm turns the checked row's position back into seconds.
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

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.door.ChoiceAdapter;
import com.quavolio.evsato.door.ChoiceItem;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Single choice of the automatic lock wait time, in seconds (1 to MAX_SECONDS), with the current
 * value pre-checked. The chosen number goes to WaitTimeListener.onWaitTimeSelected.
 */
public class LockWaitTimeDialog extends Dialog {

    public interface WaitTimeListener {
        void onWaitTimeSelected(int waitTime);
    }

    /**
     * Sets both the row count and the largest value offered; confirm's index-to-seconds mapping
     * relies on rows starting at 1 and rising by 1.
     */
    private static final int MAX_SECONDS = 20;

    private final Activity activity;
    private final WaitTimeListener listener;
    /**
     * A value outside 1 to MAX_SECONDS, such as 0, leaves every row unchecked.
     */
    private final int waitTime;
    private final List<ChoiceItem> items = new ArrayList<>();
    /**
     * Measured with elapsedRealtime, so changes to the wall clock do not affect the click guard.
     */
    private long lastClickTime = 0;

    public LockWaitTimeDialog(Activity activity, WaitTimeListener listener, int waitTime) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.listener = listener;
        this.waitTime = waitTime;
    }

    /**
     * Gives labels such as 5 followed by the localized seconds unit, with the number formatted for
     * the default locale.
     */
    private String label(int seconds) {
        return String.format(Locale.getDefault(), "%d %s", seconds, activity.getString(R.string.door_smart_sec));
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A confirm within 1000 ms of the previous one is ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Dismissal comes before the scan, so the no-selection warning below appears after
            // this dialog has already closed.
            dismiss();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked()) {
                    if (listener != null) {
                        // Row index i stands for i + 1 seconds; the third row, index 2, reports 3.
                        listener.onWaitTimeSelected(i + 1);
                    }
                    // Stops at the first checked row; with a null listener the choice is dropped.
                    return;
                }
            }
            String message = activity.getString(R.string.door_config_device_mgt_msg_no_select);
            BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);
        setContentView(R.layout.dialog_list_choice);

        TextView title = findViewById(R.id.popup_title_txt);
        title.setText(R.string.door_config_device_mgt_lock_action_wait_time);
        ImageButton close = findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);
        Button confirm = findViewById(R.id.popup_confirm_button);
        confirm.setOnClickListener(confirmClickListener);

        for (int seconds = 1; seconds <= MAX_SECONDS; seconds++) {
            ChoiceItem item = new ChoiceItem(label(seconds));
            item.setChecked(seconds == waitTime);
            items.add(item);
        }

        // 46dp rows, at most 10 shown; the rest scroll.
        RelativeLayout listLayout = findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams layoutParams = listLayout.getLayoutParams();
        // Rows are capped at 10, so 20 rows give min(20, 10) × 46 = 460 dp, converted to px.
        layoutParams.height = Math.round(Math.min(items.size(), 10) * EvsaToUtils.dpToPx(getContext(), 46));
        listLayout.setLayoutParams(layoutParams);

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new ChoiceAdapter(activity, R.layout.dialog_list_choice_item, items));
    }
}
