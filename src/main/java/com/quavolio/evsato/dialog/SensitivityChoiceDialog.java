/*
 * Shows a dimmed, non-cancelable dialog with five radio rows for picking a sensitivity level from
 * 0 to 4, and keeps the choice in a caller-supplied button's tag instead of returning it. onCreate
 * reads the Integer tag to check the matching button, and every later check writes its index back
 * to that tag. Each row layout and each radio button can select a level, and the radio listeners
 * keep at most one button checked by unchecking the other four. The confirm button runs the
 * caller's listener when one is given, and that listener reads the level from valueButton.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.quavolio.unicor.R;

public class SensitivityChoiceDialog extends Dialog {
    /**
     * This is the caller's confirm handler; when it is null, onCreate uses the default
     * dismiss-only handler instead.
     */
    private View.OnClickListener confirmListener;
    /**
     * The caller owns this button; the dialog only reads its Integer tag at start and writes the
     * chosen level back to it.
     */
    private Button valueButton;

    private long lastClickTime = 0;
    /**
     * These are assigned in onCreate after the row click listeners are set; those listeners only
     * run on a tap, and by then all five buttons are assigned.
     */
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private RadioButton radioButton5;


    /**
     * Both default handlers only dismiss, leaving the tag as the radio listeners last set it.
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
            dismiss();
        }
    };


    public SensitivityChoiceDialog(Activity activity, View.OnClickListener confirmListener, Button valueButton){
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.confirmListener = confirmListener;
        this.valueButton = valueButton;

    }

    /**
     * Maps index 0 to 4 onto the five buttons in order; any other value checks nothing and leaves
     * the tag unchanged.
     */
    private void checkOption(int selectedItem){

        switch (selectedItem){
            case 0 :
                radioButton1.setChecked(true);
                break;
            case 1 :
                radioButton2.setChecked(true);
                break;
            case 2 :
                radioButton3.setChecked(true);
                break;
            case 3 :
                radioButton4.setChecked(true);
                break;
            case 4 :
                radioButton5.setChecked(true);
                break;
        }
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
        lp.dimAmount = 0.8f;
        // The new params replace the window's attributes, setting only the dim flag with a 0.8 dim
        // amount.
        getWindow().setAttributes(lp);

// 다이얼로그 화면 설정
        setContentView(R.layout.dialog_smart_evsato_sensitivity_choice);


        ImageButton closeButton = (ImageButton)findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        RelativeLayout radioLayout1 = (RelativeLayout)findViewById(R.id.item_radio_btn_01_layout);
        // A tap anywhere on the row checks its button, which then fires that button's check
        // listener set below.
        radioLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton1.setChecked(true);
            }
        });

        RelativeLayout radioLayout2 = (RelativeLayout)findViewById(R.id.item_radio_btn_02_layout);
        radioLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton2.setChecked(true);
            }
        });

        RelativeLayout radioLayout3 = (RelativeLayout)findViewById(R.id.item_radio_btn_03_layout);
        radioLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton3.setChecked(true);
            }
        });

        RelativeLayout radioLayout4 = (RelativeLayout)findViewById(R.id.item_radio_btn_04_layout);
        radioLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton4.setChecked(true);
            }
        });

        RelativeLayout radioLayout5 = (RelativeLayout)findViewById(R.id.item_radio_btn_05_layout);
        radioLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton5.setChecked(true);
            }
        });



        // Each listener maps its button to a fixed index, button 1 to 0 through button 5 to 4,
        // which is the same order checkOption uses.
        radioButton1 = (RadioButton) findViewById(R.id.item_radio_btn_01);
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the checked case acts. Unchecking the other four calls their listeners with
                // false, and those do nothing, so the calls don't loop back.
                if(b){
                    valueButton.setTag(0);
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton4.setChecked(false);
                    radioButton5.setChecked(false);
                }

            }
        });

        radioButton2 = (RadioButton) findViewById(R.id.item_radio_btn_02);
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    valueButton.setTag(1);
                    radioButton1.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton4.setChecked(false);
                    radioButton5.setChecked(false);
                }
            }
        });

        radioButton3 = (RadioButton) findViewById(R.id.item_radio_btn_03);
        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    valueButton.setTag(2);
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    radioButton4.setChecked(false);
                    radioButton5.setChecked(false);
                }
            }
        });

        radioButton4 = (RadioButton) findViewById(R.id.item_radio_btn_04);
        radioButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    valueButton.setTag(3);
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton5.setChecked(false);
                }
            }
        });

        radioButton5 = (RadioButton) findViewById(R.id.item_radio_btn_05);
        radioButton5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    valueButton.setTag(4);
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton4.setChecked(false);
                }
            }
        });

        // This must follow all five assignments, because checking a button runs its listener,
        // which uses the other four fields. For example, with a tag of 2, radioButton3 is checked,
        // and its listener writes 2 back and unchecks the rest. The tag must hold an Integer, or
        // the cast or the unboxing throws.
        checkOption((Integer)valueButton.getTag());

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
