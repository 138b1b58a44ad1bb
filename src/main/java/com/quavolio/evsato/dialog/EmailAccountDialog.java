/*
 * Offers the device accounts as a single-choice list headed by a default entry and, on confirm,
 * passes the chosen account name to the listener before dismissing. The constructor copies the
 * accounts; onCreate builds the SimpleChoiceItem rows from them and hands that same list to the
 * adapter. The confirm handler then reads the checked flags on those item objects. An empty string
 * reaches the listener when the default entry or no entry is checked.
 */
package com.quavolio.evsato.dialog;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavolio.evsato.door.SimpleChoiceAdapter;
import com.quavolio.evsato.door.SimpleChoiceItem;
import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class EmailAccountDialog extends Dialog {
    private Activity activity;

    /**
     * A separate list filled in the constructor, so later changes to the caller's list do not
     * change the rows; a null argument fails in addAll.
     */
    private List<Account> accounts = new ArrayList<>();
    private OnEmailSelectedListener listener = null;

    /**
     * Rebuilt on each onCreate with the default entry at index 0, followed by the accounts in
     * their given order.
     */
    private ArrayList<SimpleChoiceItem> emailAccounts;

    private long lastClickTime = 0L;

    /**
     * Closing from the icon dismisses without notifying the listener, unlike confirm.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The default entry is recognised by its label text, so an account whose name equals
            // that label is also reported as an empty string.
            String def = activity.getString(R.string.dialog_email_account_list_def_item);

            String temp = "";
            // Only the first checked item counts. Example: rows [default, a@x, b@y] with only b@y
            // checked give "b@y", while the default checked gives "".
            for (SimpleChoiceItem i : emailAccounts) {
                if (i.isChecked() == true) {
                    if(!i.getName().equals(def)) {
                        temp = i.getName().toString();
                        break;
                    } else {
                        break;
                    }
                }
            }

            // The listener runs before dismissal and is always called on confirm, even with an
            // empty result.
            notifySelected(temp);
            dismiss();
        }
    };

    public interface OnEmailSelectedListener {
        public void onEmailSelected(String hw);
    }

    private void notifySelected(String hw) {
        if (listener != null) {
            listener.onEmailSelected(hw);
        }
    }

    public EmailAccountDialog(Activity activity, List<Account> accounts, OnEmailSelectedListener listener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.accounts.addAll(accounts);
        this.listener = listener;
    }

    private void hideSystemUi(AppCompatActivity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_popup_email_list);

        String def = activity.getString(R.string.dialog_email_account_list_def_item);
        emailAccounts = new ArrayList<>();
        // The default entry starts checked, so confirming without touching the list yields an
        // empty string.
        emailAccounts.add(new SimpleChoiceItem(def, true));

        for (int i = 0; i < accounts.size(); i++) {
            Account acc = accounts.get(i);
            SimpleChoiceItem item = new SimpleChoiceItem(acc.name, false);
            emailAccounts.add(item);
        }

        SimpleChoiceAdapter adapter = new SimpleChoiceAdapter(activity, R.layout.dialog_popup_email_list_item, emailAccounts);

        ListView listView = findViewById(R.id.email_list);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        // Single-choice mode lets the list keep at most one row selected.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
    }
}
