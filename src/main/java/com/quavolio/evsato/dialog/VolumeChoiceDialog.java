/*
 * Offers device volume levels in a list and reports the checked one together with its display
 * name. buildItems fills volumeItems with either seven numbered levels in advanced mode or three
 * named levels, and pre-checks the item matching the current volume. onCreate must call it before
 * resizeListLayout, which sizes the list from volumeItems. The adapter is bound over the same
 * list, so the confirm handler reads the checked flags it changes. With nothing checked, a warning
 * appears instead of the listener call.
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
import com.quavolio.evsato.door.VolumeChoiceAdapter;
import com.quavolio.evsato.door.VolumeChoiceItem;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音量選擇器
 */
public class VolumeChoiceDialog extends Dialog
{
    /**
     * Used by confirm only; the close button is not debounced.
     */
    private long lastClickTime = 0;
    private Activity activity;
    /**
     * Chooses which item set buildItems creates, and is unboxed there.
     */
    private Boolean advanced; //進階設定開啟
    private VolumeSelectListener listener;
    private List<VolumeChoiceItem> volumeItems;
    /**
     * The starting volume, used only to pick which item is pre-checked.
     */
    private EDeviceVolume volume;

    /**音量選項回傳**/
    public interface VolumeSelectListener
    {
        /**
         * Receives the item's display name, such as "3" or the localized loud label, and its
         * level.
         */
        void onVolumeSelected(String name,EDeviceVolume volume);
    }

    public VolumeChoiceDialog(Activity activity, EDeviceVolume volume,Boolean advanced)
    {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.volume=volume;
        this.advanced=advanced;
    }

    /**顯示沒有選取的錯誤**/
    private void showNoSelectWarning(Activity activity)
    {
        String message = activity.getString(R.string.door_config_device_mgt_msg_no_select);
        BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
    }

    /**計算ListView的高度**/
    private int calculateListHeight()
    {
        int height;
        if(volumeItems.size() > 10)
        {
            height = Math.round(10 * EvsaToUtils.dpToPx(getContext(), 46));
        }
        else
        {
            // For example, 7 advanced items give 7 × 46 = 322 dp and 3 basic items give 138 dp, so
            // these lists never reach the ten-row cap.
            height = Math.round((float) (volumeItems.size() * EvsaToUtils.dpToPx(getContext(), 46)));
        }
        return height;
    }

    /**重新給ListView設定高度**/
    private void resizeListLayout()
    {
        RelativeLayout relativeLayout = findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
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
    private void buildItems(EDeviceVolume volume)
    {

        // Created lazily and then cleared, so calling this again replaces the items rather than
        // appending to them.
        if (volumeItems == null)
        {
            volumeItems = new ArrayList<>();
        }
        volumeItems.clear();
        if (advanced) {
            VolumeChoiceItem volumeChoiceItemFifty = new VolumeChoiceItem("1", EDeviceVolume.ONE);
            VolumeChoiceItem volumeChoiceItemOneHundred = new VolumeChoiceItem("2", EDeviceVolume.TWO);
            VolumeChoiceItem volumeChoiceItemOneFiftyFour = new VolumeChoiceItem("3", EDeviceVolume.THREE);
            VolumeChoiceItem volumeChoiceItemTwoHundred = new VolumeChoiceItem("4", EDeviceVolume.FOUR);
            VolumeChoiceItem volumeChoiceItemThreeHundred = new VolumeChoiceItem("5", EDeviceVolume.FIVE);
            VolumeChoiceItem volumeChoiceItemFourHundred = new VolumeChoiceItem("6", EDeviceVolume.SIX);
            VolumeChoiceItem volumeChoiceItemFiveHundred = new VolumeChoiceItem("7", EDeviceVolume.SEVEN);
            volumeItems.add(volumeChoiceItemFifty);
            volumeItems.add(volumeChoiceItemOneHundred);
            volumeItems.add(volumeChoiceItemOneFiftyFour);
            volumeItems.add(volumeChoiceItemTwoHundred);
            volumeItems.add(volumeChoiceItemThreeHundred);
            volumeItems.add(volumeChoiceItemFourHundred);
            volumeItems.add(volumeChoiceItemFiveHundred);
            // Maps the three basic levels onto the first three numbered ones so that a basic
            // setting still finds a match, e.g. LOUD pre-checks item "3". Only the parameter is
            // reassigned; the field keeps its value.
            switch (volume) {
                case SILENT:
                    volume=EDeviceVolume.ONE;
                    break;
                case NORMAL:
                    volume=EDeviceVolume.TWO;
                    break;
                case LOUD:
                    volume=EDeviceVolume.THREE;
                    break;
            }

        } else {
            // In basic mode the item names come from string resources.
            VolumeChoiceItem volumeChoiceItemMin = new VolumeChoiceItem(activity.getString(R.string.door_config_device_mgt_volume_silent), EDeviceVolume.SILENT);
            VolumeChoiceItem volumeChoiceItemNor = new VolumeChoiceItem(activity.getString(R.string.door_config_device_mgt_volume_normal),EDeviceVolume.NORMAL);
            VolumeChoiceItem volumeChoiceItemMax = new VolumeChoiceItem(activity.getString(R.string.door_config_device_mgt_volume_loud),EDeviceVolume.LOUD);
            volumeItems.add(volumeChoiceItemMin);
            volumeItems.add(volumeChoiceItemNor);
            volumeItems.add(volumeChoiceItemMax);
        }
        // Check item
        for (VolumeChoiceItem volumeChoiceItem : volumeItems)
        {
            // At most one item is pre-checked. If none matches, for example FIVE in basic mode,
            // the list starts with nothing checked.
            if (volumeChoiceItem.getVolume() == volume)
            {
                volumeChoiceItem.setChecked(true);
                break;
            }
        }
    }

    /**設定選擇監聽**/
    public void setListener(VolumeSelectListener listener)
    {
        this.listener = listener;
    }

    /**關閉**/
    private View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    };

    /**選擇完成**/
    private View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A second press within 1000 ms of the last accepted one is ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            // The dialog closes before the scan, so the listener or the warning runs after it is
            // gone.
            dismiss();
            boolean isChoose = false;
            // Only the first checked item is reported.
            for (VolumeChoiceItem volumeChoiceItem : volumeItems)
            {
                if (volumeChoiceItem.isChecked())
                {
                    isChoose = true;
                    if (listener != null)
                    {
                        listener.onVolumeSelected(volumeChoiceItem.getName(),volumeChoiceItem.getVolume());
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
        setCancelable(false);

        //背景變暗
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);
        // Reuses the generic list layout, so the title is set below.
        setContentView(R.layout.dialog_list_choice);

        //標題
        TextView title = findViewById(R.id.popup_title_txt);
        title.setText(R.string.door_config_device_mgt_volume);
        //關閉
        ImageButton close = findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);
        //完成
        Button confirm = findViewById(R.id.popup_confirm_button);
        confirm.setOnClickListener(confirmClickListener);

        // Must come before resizeListLayout and the adapter, because both read volumeItems.
        buildItems(volume);
        resizeListLayout();
        VolumeChoiceAdapter adapter = new VolumeChoiceAdapter(activity, R.layout.dialog_list_choice_item, volumeItems);
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }
}
