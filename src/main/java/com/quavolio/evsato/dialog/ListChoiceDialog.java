/*
 * Shows a dimmed list of items in a dialog and reports the id and name of the first checked one to
 * ItemSelectListener when confirm is pressed. The caller passes the items, sets the listener and
 * shows the dialog. onCreate inflates the layout, wires close and confirm, sizes the list
 * container to at most ten rows and binds a FilteredChoiceAdapter over the same list, so confirm
 * reads the checked flags on the items that were passed in. With nothing checked, a warning
 * message appears instead of the callback.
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
import com.quavolio.evsato.door.FilteredChoiceAdapter;
import com.quavolio.evsato.door.FilteredChoiceItem;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.List;

/**
 * 列表選擇器
 */
public class ListChoiceDialog extends Dialog
{
    /**
     * A single timestamp shared by close and confirm, so an accepted press of either blocks both
     * buttons for 1000 ms.
     */
    private long lastClickTime = 0;
    private Activity activity;
    private ItemSelectListener listener;
    /**
     * Confirm scans these items' checked flags, so the list must not be null.
     */
    private List<FilteredChoiceItem> items;

    /**選項回傳（ID/名稱)**/
    public interface ItemSelectListener
    {
        /**
         * Receives the id and name of the first checked item, at most once per accepted confirm
         * press.
         */
        void onItemSelected(long itemId, String itemName);
    }

    public ListChoiceDialog(Activity activity, List<FilteredChoiceItem> items)
    {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.items = items;
    }

    /**顯示沒有選取的錯誤**/
    private void showNoSelectWarning(Activity activity)
    {
        // Shown on the activity, because the dialog is already dismissed when this runs.
        String message = activity.getString(R.string.dialog_favorites_warring_msg);
        BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
    }
    /**計算ListView的高度**/
    private int calculateListHeight()
    {
        int height;
        // Each row counts as 46 dp, capped at ten rows. For example, 4 items give 184 dp and 12
        // items give 460 dp, each converted to pixels. No items give a height of 0.
        if(items.size() > 10)
        {
            height = Math.round(10 * EvsaToUtils.dpToPx(getContext(), 46));
        }
        else
        {
            height = Math.round(items.size() * EvsaToUtils.dpToPx(getContext(), 46));
        }
        return height;
    }
/**重新給ListView設定高度**/
    private void resizeListLayout()
    {
        RelativeLayout relativeLayout = findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // Must run after setContentView, because the container comes from the inflated layout.
        layoutParams.height = calculateListHeight();
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.requestLayout();
    }
/**顯示全螢幕**/
    private void applyFullscreen(androidx.appcompat.app.AppCompatDialog appCompatActivity)
    {
        appCompatActivity.getWindow().getDecorView().setSystemUiVisibility(
                       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

/**設定選擇監聽**/
    public void setListener(ItemSelectListener listener)
    {
        this.listener = listener;
    }
   /**關閉**/
    private View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A close press within 1000 ms of any accepted close or confirm press is ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            dismiss();
        }
    };
/**選擇完成**/
    private View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The dialog closes before the scan, so the listener or the warning runs after it is
            // gone.
            dismiss();
            boolean isChoose = false;
            // Only the first checked item is reported; any later checked items are skipped.
            for (FilteredChoiceItem item : items)
            {
                if (item.isChecked())
                {
                    isChoose = true;
                    if (listener != null)
                    {
                        listener.onItemSelected(item.getId(), item.getName());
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
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);
        setContentView(R.layout.dialog_list_choice);

        //關閉
        ImageButton close = findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);
        //完成
        Button confirm = findViewById(R.id.popup_confirm_button);
        confirm.setOnClickListener(confirmClickListener);

        resizeListLayout();
        // The adapter gets the same list the confirm handler scans, so the checked flags stay
        // shared between them.
        FilteredChoiceAdapter adapter = new FilteredChoiceAdapter(activity, R.layout.dialog_list_choice_item, items);
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }
}
