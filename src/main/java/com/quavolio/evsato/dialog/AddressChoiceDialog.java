/*
 * Shows a dimmed dialog listing address choices, with the list at most ten rows tall, and reports
 * the first checked address to AddressSelectListener when confirm is pressed. The caller passes
 * the list, sets the listener and shows the dialog. onCreate inflates the layout, wires the close
 * and confirm buttons, resizes the list container and binds a ChoiceAdapter over the same list, so
 * confirm reads the checked flags on the items that were passed in. If no item is checked, a
 * warning message dialog appears instead.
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

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.door.ChoiceAdapter;
import com.quavolio.evsato.door.ChoiceItem;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.List;

/**
 * 地址選擇器
 */
public class AddressChoiceDialog extends Dialog
{
    /**
     * Time of the last accepted confirm press, from elapsedRealtime; the close button does not use
     * it.
     */
    private long lastClickTime = 0;
    private Activity activity;
    private AddressSelectListener listener;
    /**
     * Confirm scans these items' checked flags, so the list must not be null.
     */
    private List<ChoiceItem> addresses;

    /**地址選項回傳**/
    public interface AddressSelectListener
    {
        void onAddressSelected(String address);
    }

    public AddressChoiceDialog(Activity activity, List<ChoiceItem> addresses)
    {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.addresses = addresses;
    }
    //顯示沒有選取的錯誤
    private void showNoSelectWarning(Activity activity)
    {
        // Shown on the activity, because this dialog has already been dismissed when this runs.
        String message = activity.getString(R.string.door_location_register_search_by_no_check_txt);
        BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
    }
    //計算ListView的高度
    private int calculateListHeight()
    {
        int height;
        // Each row counts as 46 dp, and more than ten items caps the height at ten rows so the
        // rest scroll. For example, 3 items give 3 × 46 = 138 dp and 15 items give 460 dp, each
        // converted to pixels. An empty list gives a height of 0.
        if(addresses.size() > 10)
        {
            height = Math.round(10 * EvsaToUtils.dpToPx(getContext(), 46));
        }
        else
        {
            height = Math.round(addresses.size() * EvsaToUtils.dpToPx(getContext(), 46));
        }
        return height;
    }
    //重新給ListView設定高度
    private void resizeListLayout()
    {
        RelativeLayout relativeLayout = findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // Must run after setContentView, because the container is looked up in the inflated
        // layout.
        layoutParams.height = calculateListHeight();
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.requestLayout();
    }
    //顯示全螢幕
    private void applyFullscreen(androidx.appcompat.app.AppCompatDialog appCompatActivity)
    {
        appCompatActivity.getWindow().getDecorView().setSystemUiVisibility(
                       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void setListener(AddressSelectListener listener)
    {
        this.listener = listener;
    }

    //關閉
    private View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    };

    //確認
    private View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A press within 500 ms of the last accepted one is ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The dialog closes before the scan, so the listener or the warning runs after it is
            // gone.
            dismiss();
            boolean isChoose = false;
            // Only the first checked item is reported; the loop stops there even if more items are
            // checked.
            for (ChoiceItem address : addresses)
            {
                if (address.isChecked())
                {
                    isChoose = true;
                    if (listener != null)
                    {
                        listener.onAddressSelected(address.getText());
                    }
                    break;
                }
            }
            if (!isChoose)
            {
                showNoSelectWarning(activity);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps don't close it; only close and confirm do.
        setCancelable(false);

        //背景變暗
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Dims whatever is behind the dialog to 80 %.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);
        setContentView(R.layout.dialog_door_location_address_choice);

        //關閉
        ImageButton close = findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);
        //完成
        Button confirm = findViewById(R.id.popup_confirm_button);
        confirm.setOnClickListener(confirmClickListener);

        resizeListLayout();
        ChoiceAdapter adapter = new ChoiceAdapter(activity, R.layout.dialog_door_location_address_choice_item, addresses);
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }
}
