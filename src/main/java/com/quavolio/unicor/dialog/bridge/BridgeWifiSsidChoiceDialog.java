/*
 * Shows a dimmed list of bridge Wi-Fi entries that the back key cannot close, and reports the
 * user's pick through a callback. onCreate inflates the layout, wires the close and confirm
 * buttons, sizes the list container to at most three rows and attaches an adapter over the
 * caller's list. The confirm handler then scans that same list for the first item whose checked
 * flag is set. setCallback must be called before confirm is tapped for the choice to reach anyone.
 */
package com.quavolio.unicor.dialog.bridge;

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

import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.R;
import com.quavolio.unicor.adapter.BridgeWifiAdapter;
import com.quavolio.unicor.adapter.BridgeWifiItem;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.AppUtils;

import java.util.List;

public class BridgeWifiSsidChoiceDialog extends Dialog {

    public String TAG = BridgeWifiSsidChoiceDialog.class.getSimpleName();

    private Activity activity = null;
    private List<BridgeWifiItem> items = null;
    private IBridgeWifiSsidChoiceCallback callback = null;


    /**
     * Shared by both button handlers, so a tap on either one blocks taps on both for the next
     * second.
     */
    private long lastClickTime = 0;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Debounce: a tap at 5000 ms elapsed time stores 5000; a second tap at 5600 gives 600,
            // which is under 1000, so it is dropped.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            boolean isCheckedSsid = false;

            // The confirm handler reads the checked flags from the same item objects that were
            // handed to the adapter, and only the first checked item is reported.
            for (BridgeWifiItem item : items) {
                if (item.isChecked() == true) {
                    // When no callback is set, the selection is discarded but the dialog still
                    // closes.
                    if (callback!= null) {
                        callback.onSelectedValue(item);
                    }

                    isCheckedSsid = true;

                    break;
                }
            }

            // With nothing checked the dialog stays open, so confirm does nothing until a row is
            // selected.
            if (isCheckedSsid == false) {
                return;
            }

            dismiss();
        }
    };

    public BridgeWifiSsidChoiceDialog(Activity activity, List<BridgeWifiItem> items) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key does not close it; only the close button or a confirm with a checked item
        // dismisses it.
        this.setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_bridge_wifi_choice);

        ((ImageButton) findViewById(R.id.popup_close_icon)).setOnClickListener(closeClickListener);
        ((Button) findViewById(R.id.popup_confirm_button)).setOnClickListener(confirmClickListener);

        // Runs after setContentView because it looks up the list container in the inflated layout.
        adjustListLayoutHeight();

        // list view 설정
        BridgeWifiAdapter bridgeWifiAdapter = new BridgeWifiAdapter(activity, R.layout.dialog_bridge_device_choice_item, items);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(bridgeWifiAdapter);
    }

    public void setCallback(IBridgeWifiSsidChoiceCallback callback) {
        this.callback = callback;
    }

    private void adjustListLayoutHeight() {
        // 리스트 뷰 높이 조정 (3개까지만 표시)
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.list_view_layout);

        ViewGroup.LayoutParams params = layout.getLayoutParams();

        // Fixing the container height in pixels keeps it at most three rows tall, so a longer list
        // scrolls instead of growing.
        params.height = computeListHeight();
        layout.setLayoutParams(params);
        layout.requestLayout();
    }

    /**
     * Returns the container height in pixels: 46dp per row, capped at three rows. Five items give
     * 3 × 46 = 138dp, two give 92dp, and an empty list gives 0, which collapses the container. The
     * converted value is rounded to whole pixels.
     */
    private int computeListHeight() {
        // 아이템 기본 높이 46dp
        // 3개 초과인 경우, 3개까지만 표시
        if (items.size() > 3) {
            return Math.round(3 * AppUtils.pxFromDp(getContext(), 46));
        } else {
            return Math.round(items.size() * AppUtils.pxFromDp(getContext(), 46));
        }
    }

    private void showFavoritesWarningDialog(Activity activity) {
        String message = activity.getString(R.string.dialog_favorites_warring_msg);

        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, message, null);
    }

    /**
     * Receives the item picked on confirm, at most once per accepted tap.
     */
    public interface IBridgeWifiSsidChoiceCallback {
        void onSelectedValue(BridgeWifiItem bridgeWifiItem);
    }

}
