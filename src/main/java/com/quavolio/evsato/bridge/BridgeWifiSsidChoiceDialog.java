/*
 * Presents a list of RadioItem2 entries in a non-cancelable dialog and, on confirm, reports the
 * first checked entry to an optional OnChoiceListener before closing. The list area is sized once
 * in onCreate to fit at most three rows. The entries are displayed through a RadioItemAdapter over
 * the same list object, so the checked state read on confirm is whatever is stored on those items.
 * Close and confirm share a 1000 ms click debounce.
 */
package com.quavolio.evsato.bridge;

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
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.door.RadioItem2;
import com.quavolio.evsato.door.RadioItemAdapter;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.List;

public class BridgeWifiSsidChoiceDialog extends Dialog {

	private OnChoiceListener listener;
	public String tag = "BridgeWifiSsidChoiceDialog";
	private long lastClickTime = 0;
	//닫기 버튼
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
				return;
			}
			lastClickTime = SystemClock.elapsedRealtime();
			dismiss();
		}
	};
	// 확인
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
				return;
			}
			lastClickTime = SystemClock.elapsedRealtime();
			// Items are scanned in list order and only the first checked one is reported. If none
			// is checked the dialog stays open, though the click still counts toward the debounce.
			boolean chosen = false;
			for(RadioItem2 device : devices) {
				if(device.isChecked()) {
					chosen = true;
					if(listener != null) {
						listener.onChoose(device);
					}
					break;
				}
			}
			if(!chosen) {
				return;
			}

			dismiss();
		}
	};
	private Activity activity;
	private List<RadioItem2> devices;

	public BridgeWifiSsidChoiceDialog(Activity activity, List<RadioItem2> devices) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
		this.devices = devices;
	}

	// 목록 높이: 최대 3개 행까지 표시
	private int calcListHeight() {
		int height = 0;
		int maxCount = 3;
		float rowHeight = EvsaToUtils.dpToPx(getContext(), 46f);
		if(devices.size() > maxCount) {
			height = Math.round(rowHeight * maxCount);
		} else {
			height = Math.round(rowHeight * devices.size());
		}
		return height;
	}

	private void showFavoritesWarning(Activity activity) {
		String message = activity.getString(R.string.dialog_favorites_warring_msg);
		BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
	}

	private void resizeListLayout() {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.list_view_layout);
		ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
		params.height = calcListHeight();
		relativeLayout.setLayoutParams(params);
		relativeLayout.requestLayout();
	}

	/**
	 * May be called before or after showing, because confirm reads the field at click time. With
	 * no listener, a confirmed choice just closes the dialog.
	 */
	public void setListener(OnChoiceListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		WindowManager.LayoutParams lmpLayoutParams = new WindowManager.LayoutParams();
		lmpLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lmpLayoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(lmpLayoutParams);
		setContentView(R.layout.dialog_bridge_wifi_choice);

		ImageButton popupCloseButton = (ImageButton) findViewById(R.id.popup_close_icon);
		popupCloseButton.setOnClickListener(closeListener);
		Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
		confirmButton.setOnClickListener(confirmListener);
		// Runs after setContentView because the layout being resized comes from it, and the height
		// reflects the list size at this moment only.
		resizeListLayout();

		RadioItemAdapter radioItemAdapter = new RadioItemAdapter(activity, R.layout.dialog_bridge_device_choice_item, devices);
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(radioItemAdapter);
	}

	public interface OnChoiceListener {
		void onChoose(RadioItem2 device);
	}
}
