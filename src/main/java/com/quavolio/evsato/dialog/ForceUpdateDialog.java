package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quavolio.unicor.R;

/**
 * Tells the user that this app version must be updated. Its only button runs the caller's action
 * (open the store); the dialog cannot be cancelled, so the update cannot be skipped.
 */
public class ForceUpdateDialog extends Dialog
{
	/** Action of the update button **/
	private View.OnClickListener updateListener;

	public ForceUpdateDialog(Activity activity, View.OnClickListener updateListener)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.updateListener = updateListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCancelable(false);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_force_update);

		Button updateButton = (Button) findViewById(R.id.popup_update_button);
		updateButton.setOnClickListener(updateListener);
	}
}
