/*
 * Lets the user pick a time index on a range slider, using the caller's tag button as the shared
 * store for that choice. On open, the slider is set from the button's Integer tag. Every slider
 * change writes the right pin index back to that tag, so the confirm listener can read the choice
 * from the button. Without a caller listener, confirm simply dismisses.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.etc.CustomRangeBar.CustomRangeBar;
import com.quavolio.unicor.R;

public class TimeChoiceDialog extends Dialog
{
	private Activity activity;
	private long lastClickTime = 0;

	private String title;

	private CustomRangeBar rangeBar;
	private Button tagButton;

	/************************************************* 팝업 필수 설정 파라미터 *********************************************************/
	/** 확인 버튼을 눌렀을때의 동작 **/
	private View.OnClickListener confirmListener;

	/************************************************* 팝업 필수 설정 파라미터 *********************************************************/

	private CustomRangeBar.OnRangeChangeListener rangeChangeListener = new CustomRangeBar.OnRangeChangeListener() {

		@Override
		public void onRangeChanged(CustomRangeBar rangeBar, int leftPinIndex,
								   int rightPinIndex, String leftPinValue, String rightPinValue)
		{
			// Only the right pin index is kept; the left index and both value strings are dropped.
			tagButton.setTag(rightPinIndex);
		}
	};

	private View.OnClickListener closeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			dismiss();
		}
	};

	private View.OnClickListener defaultConfirmListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			dismiss();
		}
	};

	public TimeChoiceDialog(Activity activity, View.OnClickListener confirmListener, Button tagButton, String title)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		this.activity = activity;
		// May be null; onCreate then falls back to the default listener, which only dismisses.
		this.confirmListener = confirmListener;
		this.tagButton = tagButton;
		this.title = title;
	}

	private void hideSystemBars(androidx.appcompat.app.AppCompatDialog activity)
	{
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public void closeDialog()
	{
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Back does not cancel the dialog, so the close icon or confirm must end it.
		setCancelable(false);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_smart_evsato_time_choice);

		// 타이틀 설정
		((TextView) findViewById(R.id.title)).setText(title);
		((ImageButton) findViewById(R.id.popup_close_icon)).setOnClickListener(closeListener);

		rangeBar = (CustomRangeBar)findViewById(R.id.range_slider_view);
		rangeBar.setOnRangeBarChangeListener(rangeChangeListener);
		// The tag must already hold an Integer: a null tag throws on unboxing, and a non-Integer
		// tag fails the cast. The change listener is registered first, so later moves update the
		// tag.
		rangeBar.setRangeIndex(0 , (Integer)tagButton.getTag());

		// 확인 버튼 설정
		Button confirmButton = findViewById(R.id.popup_confirm_button);
		if(confirmListener != null) confirmButton.setOnClickListener(confirmListener);
		else confirmButton.setOnClickListener(defaultConfirmListener);

	}
}
