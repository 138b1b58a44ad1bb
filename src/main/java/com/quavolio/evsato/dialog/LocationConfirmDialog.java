/*
 * Shows a non-cancellable location-consent prompt with a checkbox, a close icon and a confirm
 * button. A confirm listener from the caller replaces the default one, which only dismisses. That
 * listener can read isLocationChecked and then call closeDialog.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.quavolio.unicor.R;

public class LocationConfirmDialog extends Dialog
{
	private long lastClickTime = 0;

	private View.OnClickListener confirmListener;

	View.OnClickListener closeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			dismiss();
		}
	};

	View.OnClickListener defaultConfirmListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dismiss();
		}
	};

	public LocationConfirmDialog(Activity activity, View.OnClickListener confirmListener)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		this.confirmListener = confirmListener;
	}

	private void hideSystemBars(androidx.appcompat.app.AppCompatDialog activity)
	{
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public void closeDialog()
	{
		dismiss();
	}

	public boolean isLocationChecked()
	{
		// The checkbox is looked up on every call, so this works only after the dialog has been
		// created and its layout set.
		CheckBox check = findViewById(R.id.location_check);
		return check.isChecked();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Back does not close the dialog; only the close icon or confirm does.
		setCancelable(false);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_popup_loaction_confirm);

		// 닫기 버튼 설정
		ImageButton button = findViewById(R.id.popup_close_icon);
		button.setOnClickListener(closeListener);

		// 확인 버튼 설정
		Button confirmButton = findViewById(R.id.popup_confirm_button);
		// With no caller listener, confirm just closes the dialog and ignores the checkbox.
		if(confirmListener != null) confirmButton.setOnClickListener(confirmListener);
		else confirmButton.setOnClickListener(defaultConfirmListener);
	}
}
