/*
 * Shows a yes/no prompt with an icon chosen by message type and a spaced message, and wires both
 * buttons straight to listeners the caller supplies. The dialog has no close path of its own and
 * cannot be cancelled, so those listeners or dismissIfShowing must close it.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

public class ConfirmDialog extends Dialog
{
	private MessageType type;

	private String message;

	/************************************************* 팝업 필수 설정 파라미터 *********************************************************/
	/** Yes 버튼을 눌렀을때의 동작 **/
	private View.OnClickListener yesListener;

	/** No 버튼을 눌렀을때의 동작 **/
	private View.OnClickListener noListener;

	public ConfirmDialog(Activity activity, MessageType type, String message, View.OnClickListener yesListener, View.OnClickListener noListener)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		this.type = type;
		this.message = message;
		this.yesListener = yesListener;
		this.noListener = noListener;
	}

	public void dismissIfShowing()
    {
        // Checks isShowing first, so callers can invoke it whether or not the dialog is currently
        // on screen.
        if(isShowing() == true) dismiss();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setCancelable(false);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_popup_confirm);

		// 팝업 타입 설정
		final ImageView iconView = (ImageView) findViewById(R.id.popup_mark);

		// WARRING gets the warning mark; INFORMATION and any other type fall back to the
		// information mark.
		switch (type)
		{
			case INFORMATION:
			{
				iconView.setImageResource(R.drawable.comm_popup_mark_information);
				break;
			}
			case WARRING:
			{
				iconView.setImageResource(R.drawable.comm_popup_mark_warring);
				break;
			}
			default:
			{
				iconView.setImageResource(R.drawable.comm_popup_mark_information);
				break;
			}
		}

		// 메시지 설정
		TextView messageText = (TextView) findViewById(R.id.popup_message);
		EvsaToUtils.setTextViewSpaced(messageText, message);

		Button yesButton = ((Button) findViewById(R.id.popup_warring_yes_button));
		// Listeners are attached exactly as given, so a null listener leaves that button doing
		// nothing and the dialog open.
		yesButton.setOnClickListener(yesListener);

		Button noButton = ((Button) findViewById(R.id.popup_warring_no_button));
		noButton.setOnClickListener(noListener);
	}
}
