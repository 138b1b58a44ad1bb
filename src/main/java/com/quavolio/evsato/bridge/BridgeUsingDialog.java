/*
 * Shows a non-cancelable, dimmed dialog with an icon chosen by the message type and three buttons
 * whose click handlers all come from the caller. The dialog never dismisses itself, so each
 * supplied listener must close it or move on, and the back key does nothing because cancelling is
 * turned off.
 */
package com.quavolio.evsato.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.unicor.R;

public class BridgeUsingDialog extends Dialog {
	private MessageType markType;
	private String message;
	private View.OnClickListener statusListener, unlockListener, noListener;

	public BridgeUsingDialog(Activity activity, MessageType markType, String message, View.OnClickListener statusListener, View.OnClickListener unlockListener, View.OnClickListener noListener) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.markType = markType;
		this.message = message;
		this.statusListener = statusListener;
		this.unlockListener = unlockListener;
		this.noListener = noListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		WindowManager.LayoutParams lmpLayoutParams = new WindowManager.LayoutParams();
		lmpLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lmpLayoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(lmpLayoutParams);
		setContentView(R.layout.bridge_using_dialog);

		//상단 아이콘 이미지 변경
		ImageView messageIconImageView = (ImageView) findViewById(R.id.popup_mark);
		// INFORMATION and any unlisted type both get the information icon, and only WARRING gets
		// the warning icon. A null type throws NullPointerException here, as with any enum switch.
		switch (markType) {
			case INFORMATION:
				messageIconImageView.setImageResource(R.drawable.comm_popup_mark_information);
				break;
			case WARRING:
				messageIconImageView.setImageResource(R.drawable.comm_popup_mark_warring);
				break;
			default:
				messageIconImageView.setImageResource(R.drawable.comm_popup_mark_information);
				break;
		}

		//버튼 이벤트 설정
		Button statusButton = (Button) findViewById(R.id.bridge_door_status_button);
		// Listeners are attached exactly as given, so these buttons do only what the caller's code
		// does.
		statusButton.setOnClickListener(statusListener);
		Button unlockButton = (Button) findViewById(R.id.bridge_door_unlock_button);
		unlockButton.setOnClickListener(unlockListener);
		Button noButton = (Button) findViewById(R.id.bridge_mode_no_button);
		noButton.setOnClickListener(noListener);
	}
}
