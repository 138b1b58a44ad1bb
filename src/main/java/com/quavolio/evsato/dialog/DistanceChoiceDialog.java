/*
 * Shows a translucent, dimmed, non-cancelable dialog with a range slider for picking a distance
 * index, and keeps the choice on a caller-supplied button instead of returning it. The constructor
 * wires a slider listener that writes the right pin index into valueButton's tag on every move.
 * onCreate reads that tag back to place the right pin, with the left pin fixed at index 0. The
 * confirm button runs the caller's listener when one is given, so that caller reads the result
 * from valueButton's tag.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.appyvet.rangebar.RangeBar;
import com.quavolio.unicor.R;

import java.util.Locale;

public class DistanceChoiceDialog extends Dialog {
    private Activity activity;
    private RangeBar.OnRangeBarChangeListener rangeChangeListener;
    private View.OnClickListener confirmListener;
    private Button valueButton;

    private long lastClickTime = 0;
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public DistanceChoiceDialog(Activity activity, View.OnClickListener confirmListener, Button valueButton){
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        // The right pin index is boxed to an Integer here, which is the type the cast in onCreate
        // expects when the dialog is built again.
        this.rangeChangeListener = new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // 이값을 Tag로 대기시켜놓고 사용자가 확인을 누르면 설정.
                valueButton.setTag(rightPinIndex);
            }
        };
        this.activity = activity;
        this.confirmListener = confirmListener;
        this.valueButton = valueButton;

    }

    private void applyUiFlags(AppCompatDialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOption);
    }

    public void close() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps don't close the dialog; only the close and confirm buttons
        // do.
        setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // New params replace the window's attributes, so only the dim flag is set, and what lies
        // behind is darkened by 0.8.
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);

// 다이얼로그 화면 설정
        setContentView(R.layout.dialog_smart_evsato_distance_choice);

        // With strings X and Y this builds the title X(Y), formatted with the default locale.
        String title = String.format(Locale.getDefault(), "%s(%s)", activity.getString(R.string.door_smart_open_distance), activity.getString(R.string.door_smart_distance_Meter));
        TextView titleTxt = (TextView)findViewById(R.id.title);
        titleTxt.setText(title);

        ImageButton closeButton = (ImageButton)findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        RangeBar rangeBar = (RangeBar)findViewById(R.id.range_slider_view);
        rangeBar.setOnRangeBarChangeListener(rangeChangeListener);

        // The tag must already hold an Integer before the dialog is shown, or the cast throws
        // (ClassCastException, or NullPointerException on unboxing when the tag is null).
        rangeBar.setRangePinsByIndices(0, (Integer)valueButton.getTag());

        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        // A caller's listener replaces the default dismiss-only one, so closing the dialog on
        // confirm is then up to that listener.
        if(confirmListener != null){
            confirmButton.setOnClickListener(confirmListener);
        }else{
            confirmButton.setOnClickListener(confirmClickListener);
        }

    }
}
