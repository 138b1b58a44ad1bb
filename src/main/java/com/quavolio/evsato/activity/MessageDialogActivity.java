/*
 * Hosts a single non-cancelable dialog that shows a message and an icon passed in by the caller.
 * onCreate reads the "message" string and "dialogType" MessageType extras, builds and shows the
 * dialog, then fills its views. The confirm button dismisses the dialog, and the dismiss listener
 * finishes the activity, so the activity lives exactly as long as the dialog.
 */
package com.quavolio.evsato.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

public class MessageDialogActivity extends AppCompatActivity {

    private Dialog dialog;
    private String message;
    private MessageType dialogType;

    /**
     * Time of the last accepted tap, used to ignore taps that come within 1000 ms of it.
     */
    private long lastClickTime = 0;

    private void showDialogContent(){
        Button confirmButton;

        ImageView imageView = dialog.findViewById(R.id.popup_mark);
        // Only WARRING gets the warning mark; INFORMATION and any other value get the information
        // mark.
        switch (dialogType){
            case INFORMATION:
                imageView.setImageResource(R.drawable.comm_mark_information);
                break;
            case WARRING:
                imageView.setImageResource(R.drawable.comm_mark_warring);
                break;
            default:
                imageView.setImageResource(R.drawable.comm_mark_information);
        }

        EvsaToUtils.setTextViewSpaced((TextView) dialog.findViewById(R.id.popup_message), message);
        confirmButton = (Button) dialog.findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, a tap at 5000 ms is accepted and a second tap at 5400 ms is
                // dropped, because 400 is less than 1000.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        dialogType = (MessageType) intent.getSerializableExtra("dialogType");

        dialog = new Dialog(this);
        // The back key and outside touches cannot close the dialog, so the confirm button is the
        // only way to dismiss it and finish the activity.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.activity_message_dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Finishing here stops an invisible activity from being left behind once the
                // dialog is gone.
                finish();
            }
        });

        dialog.show();
        // The views are looked up inside the dialog, so this must run after setContentView has
        // inflated the dialog layout.
        showDialogContent();
    }

}
