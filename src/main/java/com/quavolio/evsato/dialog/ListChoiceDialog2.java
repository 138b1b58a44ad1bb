/*
 * Shows a dimmed, non-cancelable dialog that lists RadioItem rows under a title and reports the
 * chosen row to an OnChoiceListener when confirm is pressed. The same items list goes to
 * RadioListAdapter for display and is later scanned by the confirm handler, so the selection state
 * on those items is what links the two. The list area's height is set from the item count before
 * the adapter is attached. Call setListener before confirm is pressed, or the choice is not
 * reported.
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

import com.quavolio.evsato.door.RadioItem;
import com.quavolio.evsato.door.RadioListAdapter;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.List;

public class ListChoiceDialog2 extends Dialog {
    private Activity activity;
    private String title;
    private List<RadioItem> items;
    private OnChoiceListener listener;

    private long lastClickTime = 0;
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Prevent double clicks
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed first, then only the first selected item is reported; with
            // no item selected or no listener set, nothing is reported.
            dismiss();
            // Find selected RadioItem
            for(RadioItem radioItem : items){
                if(radioItem.isSelected()) {
                    if (listener != null) {
                        listener.onChoiceSelected(radioItem.getId(), radioItem.getLabel());
                    }
                    break;
                }
            }
        }
    };

    public ListChoiceDialog2(String title, Activity activity, List<RadioItem> items){
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.activity = activity;
        this.items = items;

    }

    private int calculateListHeight(){
        // Each row gets 46 dp, capped at ten rows, and the result is rounded to pixels: 3 items
        // give 138 dp, 15 items give 460 dp, and an empty list gives 0.
        if(items.size() > 10){
            return Math.round(EvsaToUtils.dpToPx(getContext(),46)*10f); // 10개의 item만큼의 높이를 기본으로 구성한다.
        }else{
            return Math.round(EvsaToUtils.dpToPx(getContext(),46)* items.size());
        }
    }

    private void adjustListLayoutHeight(){
        // This reads a view from the content layout, so it must run after setContentView.
        RelativeLayout relativeLayout = findViewById(R.id.list_view_layout);
        final ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        params.height = calculateListHeight();
        relativeLayout.setLayoutParams(params);
        relativeLayout.requestLayout();

    }

    public void setListener(OnChoiceListener listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);

// 다이얼로그 화면 설정
        setContentView(R.layout.dialog_list_choice);
        TextView titleTxt = findViewById(R.id.popup_title_txt);
        titleTxt.setText(title);

        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);
        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);

        adjustListLayoutHeight();

        RadioListAdapter adapter = new RadioListAdapter(activity, R.layout.dialog_list_choice_item, items);
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);

    }

    public interface OnChoiceListener {
        /**
         * value receives the item's id and param receives its label.
         */
        void onChoiceSelected(int value, String param);
    }
}
