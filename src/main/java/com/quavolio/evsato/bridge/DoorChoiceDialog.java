/*
 * Shows a checklist of doors in a list capped at three visible rows. Confirm collects every
 * checked item, in list order, and passes them to the listener before dismissing. If none is
 * checked, a warning appears and the dialog stays open. Close only dismisses and sends no
 * callback. Both buttons share one lastClickTime, so taps within 1000 ms of the last accepted one
 * are ignored. The title is set in code on a general-purpose list layout.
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
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.door.CheckItem;
import com.quavolio.evsato.door.CheckListAdapter;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class DoorChoiceDialog extends Dialog {
    private Activity activity;

    /**
     * The same list goes to the adapter in onCreate, and confirm reads isChecked() from these same
     * objects.
     */
    private List<CheckItem> doors;
    private DoorChoiceListener listener;
    private long lastClickTime = 0L;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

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

            // A new list each time, so the listener gets a snapshot of the checked items rather
            // than the dialog's list.
            List<CheckItem> selectedDoors = new ArrayList<>();

            boolean checked = false;
            for (CheckItem item : doors) {
                if (item.isChecked()) {
                    checked = true;
                    selectedDoors.add(item);
                }
            }

            if (!checked) {
                showNotSelectedMessage(activity);
            } else {
                // When no listener is set, the dialog still dismisses and the selection is
                // dropped.
                if (listener != null) {
                    listener.onDoorsSelected(selectedDoors);
                }

                dismiss();
            }
        }
    };

    /**
     * The devices parameter holds the door check items.
     */
    public DoorChoiceDialog(Activity activity, List<CheckItem> devices) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.doors = devices;
    }

    private void showNotSelectedMessage(Activity activity) {
        String message = activity.getString(R.string.bridge_door_connect_not_select_msg);
        BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
    }

    /**
     * Rows are capped at three. If dpToPx returns 138 for 46, five doors give 3 × 138 = 414, two
     * give 276, and none gives 0.
     */
    private int calculateListHeight() {
        if (doors.size() > 3) {
            float pixelValue = EvsaToUtils.dpToPx(getContext(), 46);
            return Math.round(3 * pixelValue);
        } else {
            float pixelValue = EvsaToUtils.dpToPx(getContext(), 46);
            return Math.round(doors.size() * pixelValue);
        }
    }

    /**
     * Resizes the list's container rather than the ListView itself, then requests layout so the
     * change applies.
     */
    private void updateListHeight() {
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        layoutParams.height = calculateListHeight();
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.requestLayout();
    }

    public void setListener(DoorChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_list_choice);

        TextView titleTextView = findViewById(R.id.popup_title_txt);
        titleTextView.setText(R.string.bridge_mgt_connected_door_btn);

        ImageButton closeImageButton = findViewById(R.id.popup_close_icon);
        closeImageButton.setOnClickListener(closeClickListener);

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);

        // Runs before the adapter is set. The height depends only on the size of the doors list.
        updateListHeight();

        // The adapter gets the application context, not the activity.
        CheckListAdapter adapter = new CheckListAdapter(activity.getApplicationContext(), R.layout.dialog_bridge_door_choice_item, doors);
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    public interface DoorChoiceListener {
        void onDoorsSelected(List<CheckItem> items);
    }
}
