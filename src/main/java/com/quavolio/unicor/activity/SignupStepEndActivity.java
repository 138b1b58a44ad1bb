/*
 * Shows the last signup screen. On creation it turns on auto-login and push service use in AppInfo
 * and prepares an intent for GuideMainActivity, which the next button starts.
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;

public class SignupStepEndActivity extends BaseBarColorActivity {

	private Button nextButton;
	protected Intent nextIntent = null;

	private long lastClickTime = 0;

	View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final int id = view.getId();

			if (id == R.id.signupend_next_button) {
				nextStepProcess(nextIntent);
			}
		}
	};
	
	private void initViews() {
		nextButton = (Button) findViewById(R.id.signupend_next_button);
		nextButton.setOnClickListener(nextClickListener);
	}

	/**
	 * Finishes this screen after starting the next one, so back does not return to the end of
	 * signup.
	 */
	public void nextStepProcess(Intent intent) {
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_stepend);
		initViews();

		AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
		AppInfo.getInstance(getApplicationContext()).setPushServiceUse(true);
		nextIntent = new Intent(SignupStepEndActivity.this, GuideMainActivity.class);
	}
}
