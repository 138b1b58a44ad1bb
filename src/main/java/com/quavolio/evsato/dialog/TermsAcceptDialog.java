/*
 * Shows a non-cancellable terms prompt with service and privacy checkboxes, plus an all-agree box
 * kept in sync with them. Tapping a terms title or its arrow opens that document in a web view. By
 * default, confirm dismisses only when both terms are ticked and otherwise pops a warning. Every
 * handler shares one 1000 ms tap filter, so any tap within a second of the last accepted tap on
 * any control is dropped.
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
import android.widget.TextView;

import com.quavolio.evsato.activity.WebViewActivity;
import com.quavolio.unicor.R;

public class TermsAcceptDialog extends Dialog
{
	private Activity activity;
	/**
	 * Elapsed-realtime of the last accepted tap across all handlers; ticking service and then
	 * pressing confirm 0.4 s later ignores the confirm.
	 */
	private long lastClickTime = 0;

	private View.OnClickListener confirmClickListener;

	private CheckBox totalCheck;
	private CheckBox serviceCheck;
	private CheckBox privacyCheck;

	TextView serviceTitle, privacyTitle;

	View.OnClickListener closeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// ignore repeated taps
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
			{
				return;
			}

			lastClickTime = SystemClock.elapsedRealtime();
			// Closing is filtered too, so a close tap within a second of ticking a box is ignored.
			dismiss();
		}
	};

	View.OnClickListener confirmListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
			{
				return;
			}

			lastClickTime = SystemClock.elapsedRealtime();
			if(isAllAccepted()) dismiss();
		}
	};

	private void openPrivacyPage()
	{
		// The privacy title text becomes the web page title, paired with the privacy link string.
		openWebView(privacyTitle.getText().toString() , activity.getString(R.string.signup01_terms_privacy_link));
	}

	private void openServicePage()
	{
		openWebView(serviceTitle.getText().toString() , activity.getString(R.string.signup01_terms_service_link));
	}

	public TermsAcceptDialog(Activity activity, View.OnClickListener confirmClickListener)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		this.activity = activity;
		this.confirmClickListener = confirmClickListener;
	}


	/**
	 * Has a side effect: whenever either term is unticked, it shows a warning popup before
	 * returning false, so each failing call raises a popup.
	 */
	public boolean isAllAccepted()
	{
		if(serviceCheck.isChecked() && privacyCheck.isChecked())
		{
			return true;
		}
		else
		{
			String message = activity.getString(R.string.dialog_temp_user_accept_terms_msg);
			new PopupInformationDialog(activity, MessageType.WARRING, message, null).show();
			return false;
		}
	}

	protected void openWebView(String title , String url)
	{
		Intent intent = new Intent(activity, WebViewActivity.class);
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

		setContentView(R.layout.dialog_popup_temp_user_accept_terms);

		// 닫기 버튼 설정
		ImageButton button = findViewById(R.id.popup_close_icon);
		button.setOnClickListener(closeListener);

		// 이용약관 보기 설정
		serviceTitle = (TextView)findViewById(R.id.terms_service_title);
		serviceTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The title and its arrow share the same filter, so a quick double tap opens only
				// one web page.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

				lastClickTime = SystemClock.elapsedRealtime();
				openServicePage();
			}
		});

		ImageView serviceIcon = (ImageView) findViewById(R.id.terms_service_right_icon);
		serviceIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

				lastClickTime = SystemClock.elapsedRealtime();
				openServicePage();
			}
		});


		//개인정보 이용방침 보기 설정
		privacyTitle = (TextView)findViewById(R.id.terms_privacy_title);
		privacyTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

				lastClickTime = SystemClock.elapsedRealtime();
				openPrivacyPage();
			}
		});

		ImageView privacyIcon = (ImageView) findViewById(R.id.terms_privacy_right_icon);
		privacyIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

				lastClickTime = SystemClock.elapsedRealtime();
				openPrivacyPage();
			}
		});

		// 약관 체크 설정
		totalCheck = (CheckBox)findViewById(R.id.terms_total_check);
		totalCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A CheckBox flips itself before onClick runs, so a dropped tap flips it back;
				// this undoes the change and keeps the three boxes consistent.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { totalCheck.toggle(); return; }

				lastClickTime = SystemClock.elapsedRealtime();
				// The all-agree box pushes its new state to both terms, ticking or clearing them
				// together.
				serviceCheck.setChecked(totalCheck.isChecked());
				privacyCheck.setChecked(totalCheck.isChecked());
			}
		});

		serviceCheck = (CheckBox)findViewById(R.id.terms_service_check);
		serviceCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { serviceCheck.toggle(); return; }

				lastClickTime = SystemClock.elapsedRealtime();
				// All-agree is ticked only when both terms are ticked; unticking either one clears
				// it.
				if(serviceCheck.isChecked() && privacyCheck.isChecked()) totalCheck.setChecked(true);
				else totalCheck.setChecked(false);
			}
		});

		privacyCheck = (CheckBox)findViewById(R.id.terms_privacy_check);
		privacyCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { privacyCheck.toggle(); return; }

				lastClickTime = SystemClock.elapsedRealtime();
				if(serviceCheck.isChecked() && privacyCheck.isChecked()) totalCheck.setChecked(true);
				else totalCheck.setChecked(false);
			}
		});

		// 확인 버튼 설정
		Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
		// A caller listener replaces the default entirely and can call isAllAccepted to get the
		// same check and warning.
		if(confirmClickListener != null) confirmButton.setOnClickListener(confirmClickListener);
		else confirmButton.setOnClickListener(confirmListener);
	}
}
