/*
 * Shows a list of user items for picking one, sized to fit at most five rows. On confirm it
 * dismisses and passes the id of the first checked item to the listener set through
 * setPickedListener. If nothing is checked, it shows a warning message dialog instead. The
 * caller's list is kept by reference and given to the adapter, so the checked flags that confirm
 * reads are on the caller's own items. Close and confirm share a one-second debounce.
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
import com.quavolio.evsato.door.UserAdapter;
import com.quavolio.evsato.door.UserItem;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.List;

public class NfcUserListDialog extends Dialog {
    private Activity activity;

    /**
     * Held by reference, not copied; its size fixes the list height when the dialog is created.
     */
    private List<UserItem> users;
    private OnUserPickedListener listener = null;

    private long lastClickTime = 0L;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            else lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            else lastClickTime = SystemClock.elapsedRealtime();

            // Dismissal comes first, so the result, or the warning dialog, follows this dialog's
            // closing.
            dismiss();

            boolean picked = false;
            // Stops at the first checked item; with no listener set, a checked item still counts
            // as picked and no warning appears.
            for (UserItem u : users) {
                if (u.isChecked() == true) {
                    if (listener != null) {
                        listener.onUserPicked(u.getId());
                    }
                    picked = true;
                    break;
                }
            }

            // Confirming with nothing checked closes the list and shows the warning rather than
            // leaving the list open.
            if (picked == false) {
                showNfcWarning(activity);
            }
        }
    };

    private void showNfcWarning(Activity activity) {
        String messageStr = activity.getString(R.string.dialog_nfc_user_warring_msg);
        BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, messageStr, null);
    }

    public interface OnUserPickedListener {
        public void onUserPicked(long id);
    }

    public NfcUserListDialog(Activity activity, List<UserItem> userItems) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.users = userItems;
    }

    /**
     * 66 dp per row, capped at five rows: 3 users give 198 dp and 8 users give 330 dp, converted
     * to pixels and rounded; an empty list gives 0.
     */
    private int calculateListHeight() {
        if(users.size() > 5) {
            return Math.round(EvsaToUtils.dpToPx(this.getContext(), 66) * 5);
        } else {
            return Math.round(EvsaToUtils.dpToPx(this.getContext(), 66) * users.size());
        }
    }

    /**
     * Must run after setContentView because it looks up the container in the dialog's layout.
     */
    private void adjustListHeight() {
        RelativeLayout listviewLayout = findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams params = listviewLayout.getLayoutParams();
        params.height = calculateListHeight();
        listviewLayout.setLayoutParams(params);
        listviewLayout.requestLayout();
    }

    /**
     * The handler reads the field at click time, so the listener may be set any time before
     * confirm is tapped.
     */
    public void setPickedListener(OnUserPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_list_choice);

        // pre set dialog setting
        TextView dialogTitle = findViewById(R.id.popup_title_txt);
        dialogTitle.setText(R.string.dialog_nfc_user_title);

        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);

        // The height depends only on the number of users, so it can be set before the adapter is
        // attached.
        adjustListHeight();

        UserAdapter adapter = new UserAdapter(activity, R.layout.door_nfc_user_item, users);
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }
}
