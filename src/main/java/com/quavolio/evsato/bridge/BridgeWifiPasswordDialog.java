/*
 * Lets the user confirm or edit a Wi-Fi network name and enter its password, then writes both into
 * the given RadioItem2 and hands it to the caller's OnChoiceListener. The name field is prefilled
 * from the item's label when the dialog is created. On confirm, an empty name blocks with a
 * warning, and an empty password asks for confirmation before continuing. While either
 * BaseApplication prompt is up, this dialog's content is made invisible rather than dismissed, so
 * every prompt path must either restore it or finish. Close and confirm share one click timestamp.
 */
package com.quavolio.evsato.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.door.RadioItem2;
import com.quavolio.unicor.R;

public class BridgeWifiPasswordDialog extends Dialog {

	private View rootView;
	/**
	 * Shared by both button handlers: a click within 1000 ms of the last accepted click on either
	 * button is ignored. For example, confirm at 5000 ms followed by close at 5600 ms drops the
	 * close.
	 */
	private long lastClickTime = 0;
	//닫기 버튼
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
				return;
			}
			lastClickTime = SystemClock.elapsedRealtime();
			dismiss();
		}
	};
	// 확인
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
				return;
			}
			lastClickTime = SystemClock.elapsedRealtime();

			String ssid = ((EditText) findViewById(R.id.bridge_wifi_ssid_input_text)).getText().toString();
			// Only the password is trimmed, so a password of spaces counts as empty and takes the
			// warning path, while a name of spaces passes the empty-name check.
			final String password = ((EditText) findViewById(R.id.bridge_wifi_password_text)).getText().toString().trim();

			//네트워크 입력값 확인
			if (ssid.equals("")) {
				// Hiding the root layout keeps this dialog open behind the message, so the OK
				// handler below must make it visible again or the form stays hidden.
				rootView.setVisibility(View.INVISIBLE);
				String message = activity.getString(R.string.bridge_wifi_ssid_hint);
				BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseApplication.getInstance().dismissMessageDialog();
						rootView.setVisibility(View.VISIBLE);
					}
				});
			}
			//비밀번호 미입력 주의 메시지 확인
			else if (password.equals("")) {
				rootView.setVisibility(View.INVISIBLE);
				String message = activity.getString(R.string.bridge_wifi_ssid_password_not_warring);
				BaseApplication.getInstance().showConfirmDialog(activity, MessageType.WARRING, message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseApplication.getInstance().dismissConfirmDialog();
						// Accepting an empty password stores the name and an empty value on the
						// item and finishes, which dismisses this dialog while its content is
						// still invisible.
						device.setLabel(ssid);
						device.setValue(password);
						finishWithResult();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseApplication.getInstance().dismissConfirmDialog();
						// Declining returns the user to the form with the fields as they were
						// typed.
						rootView.setVisibility(View.VISIBLE);
					}
				});
			} else {
				device.setLabel(ssid);
				device.setValue(password);
				finishWithResult();
			}
		}
	};
	private Activity activity;
	private RadioItem2 device;
	private BridgeWifiSsidChoiceDialog.OnChoiceListener listener;

	public BridgeWifiPasswordDialog(Activity activity, RadioItem2 device, BridgeWifiSsidChoiceDialog.OnChoiceListener listener) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
		this.device = device;
		this.listener = listener;
	}

	//WiFi 네트워크를 추가하고 연결
	private void connectWifi(String ssid, String password) {
		WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);
		}
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = String.format("\"%s\"", ssid);
		wc.preSharedKey = String.format("\"%s\"", password);
		int id = wm.addNetwork(wc);
		wm.disconnect();
		wm.enableNetwork(id, true );
		wm.reconnect();
	}

	//브리지 연결 실패 메시지 표시
	private void showConnectFailure() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message = activity.getString(R.string.bridge_wifi_ssid_password_fail_msg);
				BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
			}
		});
	}

	private void checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			//WiFi 연결 실패 메시지 표시
			showConnectFailure();
		} else {
			int networkType = networkInfo.getType();
			if (networkType  == ConnectivityManager.TYPE_WIFI) {
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					// WiFi 접속이 성공됨.
					String extraInfo = networkInfo.getExtraInfo();
					extraInfo = extraInfo.replace("\"", "");
					if (extraInfo.equals(device.getLabel())) {
						// 연결된 WiFi 이름 확인
						finishWithResult();
					} else {
						//WiFi 연결 실패 메시지 표시
						showConnectFailure();
					}
				} else {
					//WiFi 연결 실패 메시지 표시
					showConnectFailure();
				}
			} else {
				//WiFi 연결 실패 메시지 표시
				showConnectFailure();
			}
		}
	}

	//값을 전달하게 됨
	private void finishWithResult() {
		// The item is changed in place before this is called, so the listener receives the same
		// object the caller passed in, now carrying the typed name and password. With a null
		// listener the dialog still dismisses.
		if(listener != null) {
			listener.onChoose(device);
		}

		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		WindowManager.LayoutParams lmpLayoutParams = new WindowManager.LayoutParams();
		lmpLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lmpLayoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(lmpLayoutParams);
		setContentView(R.layout.dialog_bridge_wifi_password);
		// Kept as a field so the prompt callbacks can hide and restore the whole form.
		rootView = (View) findViewById(R.id.view_root_layout);

		((EditText) findViewById(R.id.bridge_wifi_ssid_input_text)).setText(device.getLabel());
		((EditText) findViewById(R.id.bridge_wifi_password_text)).requestFocus();

		ImageButton popupCloseButton = (ImageButton) findViewById(R.id.popup_close_icon);
		popupCloseButton.setOnClickListener(closeListener);
		Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
		confirmButton.setOnClickListener(confirmListener);
	}

}
