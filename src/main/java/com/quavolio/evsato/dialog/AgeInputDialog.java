/*
 * Lets the user edit an age shown on a button. The field starts with the button's text, and a
 * clear icon appears while the field has text. Confirming writes the trimmed value back to the
 * button only if it is a whole number from 7 to 120; otherwise a warning message dialog opens and
 * this dialog stays up. Back does not cancel it, so the close icon and a valid confirm are the
 * only ways out.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.unicor.R;

public class AgeInputDialog extends Dialog
{
	private Activity activity;
	private long lastClickTime = 0;

	private TextView inputField;
	private ImageButton clearButton;

	private Button ageButton;

	TextWatcher inputWatcher = new TextWatcher()
	{
		public void beforeTextChanged(CharSequence cs, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence cs, int start, int before, int count)
		{
		}

		// Runs after each edit, so the clear icon tracks whether any text remains; deleting the
		// last digit hides it.
		public void afterTextChanged(Editable s)
		{
			if (s.length() > 0)
			{
				clearButton.setVisibility(View.VISIBLE);
			}
			else
			{
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	};

	View.OnClickListener clearListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			inputField.setText("");
		}
	};

	View.OnClickListener closeListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			dismiss();
		}
	};

	View.OnClickListener confirmListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			String age = ((EditText)findViewById(R.id.popup_input_text)).getText().toString().trim();

			// a value that is not a valid int counts as out of range
			boolean validAge;
			try
			{
				// The empty check short-circuits before parsing, and the bounds are inclusive: "7"
				// and "120" pass, while "6", "121", "-5" and "abc" fail.
				validAge = !age.equals("") && (Integer.valueOf(age) >= 7 && Integer.valueOf(age) <= 120);
			}
			catch (NumberFormatException e)
			{
				validAge = false;
			}

			if(validAge)
			{
				// The accepted age is handed back solely through the button's text.
				ageButton.setText(age);
				dismiss();
			}
			else
			{
				String message = activity.getString(R.string.my_page_age_change_fail);
				BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
			}
		}
	};


	public AgeInputDialog(Activity activity, Button ageButton)
	{
		// The translucent no-title theme lets the activity show, dimmed, behind the layout.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		this.activity = activity;
		this.ageButton = ageButton;
	}

	private void hideSystemBars(androidx.appcompat.app.AppCompatDialog activity)
	{
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setCancelable(false);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// A fresh attribute set replaces the window's own and dims what lies behind the dialog by
		// 80 percent.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_user_age_input);

		// 닫기 버튼 설정
		((ImageButton) findViewById(R.id.popup_close_icon)).setOnClickListener(closeListener);

		// 입력창 설정
		this.inputField = (EditText) findViewById(R.id.popup_input_text);
		// The text is set before the watcher is attached, so prefilling does not fire it. That is
		// why the clear icon is hidden explicitly below, and it stays hidden until the first edit
		// even when the field is prefilled.
		this.inputField.setText(ageButton.getText().toString());
		this.inputField.addTextChangedListener(inputWatcher);
		this.clearButton = (ImageButton) findViewById(R.id.text_delete_btn);
		this.clearButton.setOnClickListener(clearListener);
		this.clearButton.setVisibility(View.INVISIBLE);

		((Button)findViewById(R.id.popup_confirm_button)).setOnClickListener(confirmListener);
	}
}
