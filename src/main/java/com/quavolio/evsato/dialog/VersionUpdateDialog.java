package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quavolio.unicor.R;

/**
 * Offers a newer app version: "update" and "later" run the caller's actions, which must dismiss
 * the dialog. It cannot be cancelled, so the caller always learns the choice.
 */
public class VersionUpdateDialog extends Dialog
{
	/** Action of the update button **/
	private View.OnClickListener updateListener;

	/** Action of the later button **/
	private View.OnClickListener laterListener;

	public VersionUpdateDialog(Activity activity, View.OnClickListener updateListener, View.OnClickListener laterListener)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.updateListener = updateListener;
		this.laterListener = laterListener;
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

		setContentView(R.layout.dialog_version_update);

		Button updateButton = (Button) findViewById(R.id.popup_update_button);
		updateButton.setOnClickListener(updateListener);

		Button laterButton = (Button) findViewById(R.id.popup_later_button);
		laterButton.setOnClickListener(laterListener);
	}
}
