/*
 * Shows a non-cancellable guide prompt with an agreement checkbox. Tapping the guide layout, its
 * title or its icon opens the guide link in a web view, titled with the dialog's title text. Close
 * and confirm use the caller's listeners when they are given. The default confirm dismisses only
 * once the box is ticked, and the guide and default confirm handlers share one 500 ms tap filter.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.activity.WebViewActivity;
import com.quavolio.unicor.R;

public class TempUserGuideDialog extends Dialog
{
	private Activity activity;

	/**
	 * Elapsed-realtime of the last accepted tap. The guide and default confirm handlers share it,
	 * so a tap on either within 500 ms of an accepted tap on the other is dropped.
	 */
	private long lastClickTime = 0;

	private View.OnClickListener onConfirm;
	private View.OnClickListener closeClickListener;

	private RelativeLayout termsLayout;

	private TextView titleView;
	private ImageView titleIcon;

	private CheckBox agreeCheck;

	View.OnClickListener openGuideListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// ignore repeated taps
			if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
			// The timestamp is refreshed only when a tap is accepted; for example, taps at 0, 300
			// and 600 ms open the guide at 0 and at 600.
			lastClickTime = SystemClock.elapsedRealtime();

			openGuide();
		}
	};


	View.OnClickListener closeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			dismiss();
		}
	};

	View.OnClickListener confirmListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
			lastClickTime = SystemClock.elapsedRealtime();

			// An unticked box leaves the dialog open and shows no message.
			if(isAgreed()) dismiss();
		}
	};


	public TempUserGuideDialog(Activity activity, View.OnClickListener confirmClickListener, View.OnClickListener closeClickListener)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		this.activity = activity;
		this.onConfirm = confirmClickListener;
		this.closeClickListener = closeClickListener;
	}

	private void openGuide()
	{
		// The visible title text doubles as the web page title.
		openWebView(titleView.getText().toString() , activity.getString(R.string.temp_user_guide_link));
	}

	public boolean isAgreed()
	{
		return agreeCheck.isChecked();
	}

	protected void openWebView(String title , String url)
	{
		Intent intent = new Intent(activity, WebViewActivity.class);
		// The title and link are handed to WebViewActivity under the "Title" and "Url" extras.
		intent.putExtra("Title", title);
		intent.putExtra("Url", url);
		activity.startActivity(intent);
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

		setContentView(R.layout.dialog_popup_temp_user_register_guide);

		// 닫기 버튼 설정
		ImageButton button = findViewById(R.id.popup_close_icon);
		if(closeClickListener != null) button.setOnClickListener(closeClickListener);
		else button.setOnClickListener(closeListener);

		// 약관 레이아웃 터치 처리
		termsLayout = (RelativeLayout) findViewById(R.id.door_user_temp_register_guide_layout);
		termsLayout.setOnClickListener(openGuideListener);

		titleView = (TextView) findViewById(R.id.dialog_temp_user_guide_title);
		titleView.setOnClickListener(openGuideListener);

		titleIcon = (ImageView) findViewById(R.id.dialog_temp_user_guide_title_icon);
		titleIcon.setOnClickListener(openGuideListener);

		agreeCheck = (CheckBox)findViewById(R.id.dialog_temp_user_guide_confirm_check);

		// 확인 버튼 설정
		Button confirmButton = findViewById(R.id.popup_confirm_button);
		// A caller confirm listener fully replaces the default, so it has to check isAgreed and
		// dismiss the dialog itself if needed.
		if(onConfirm != null) confirmButton.setOnClickListener(onConfirm);
		else confirmButton.setOnClickListener(confirmListener);
	}
}
