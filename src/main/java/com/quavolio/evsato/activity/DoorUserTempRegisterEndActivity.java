/*
 * Shows the temporary door key that was just created, lets the user share its auth code by SMS,
 * and lets the user cancel the key on the server. The door and key arrive as serializable intent
 * extras in onCreate and are then shown by showKeyInfo. Cancelling goes from the cancel button to
 * a confirm dialog, then through removeTempKey, then to a success or fail dialog whose button runs
 * homeListener. Every click handler shares lastClickTime, so one debounce window covers all
 * buttons on the screen.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemoveTmpDoorKey;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class DoorUserTempRegisterEndActivity extends PermissionCheckActivity {

    // View
    protected ImageButton backButton;
    protected TextView authCodeView;
    protected TextView nameView;
    protected TextView periodView;
    protected Button smsSendButton;
    protected Button cancelButton;
    protected Button retryButton;

    /**
     * Read from the "CurrentDoor" extra; only its door id is used here, and it is copied into the
     * inherited doorId field.
     */
    private PermissionRelatedDataModel currentDoor;

    // Intent Data
    private TmpDoorKeyModel tmpDoorKey;

    // 이중클릭 이벤트 방지를 위한 변수
    private long lastClickTime = 0;


    // 상단 backbutton 클릭
    View.OnClickListener backClickListener = view -> {
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the gap; for example,
        // a click at 5000 ms followed by one at 5600 ms gives 600 < 1000, so the second click is
        // ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (view.getId() == R.id.top_menu_left_button) {
            finish();
        }
    };

    /**
     * The body is empty and does not call super, so the system back action neither closes this
     * screen nor returns a result; the user must leave through the on-screen buttons.
     */
    @Override
    public void onBackPressed(){

    }

    // 취소 확인 클릭
    View.OnClickListener cancelConfirmListener = view -> {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // The inherited initApp runs on both the confirm path and the abort path; only the confirm
        // path goes on to send the delete request.
        initApp();
        removeTempKey();
    };

    // 취소 중지 클릭
    View.OnClickListener cancelAbortListener = view -> {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        initApp();
    };

    // 홈으로 이동
    View.OnClickListener homeListener = view -> {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // This listener is reached from the success and fail dialogs of removeTempKey; it returns
        // RESULT_OK with the action "home" to the activity that started this one.
        clearSessionAndExit();
        Intent intent = new Intent();
        intent.setAction("home");
        setResult(RESULT_OK, intent);
        finish();
    };

    private void bindViews() {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        authCodeView = findViewById(R.id.door_user_temp_register_end_auth_code);
        nameView = findViewById(R.id.door_user_temp_register_end_name);
        periodView = findViewById(R.id.door_user_temp_register_end_period);
        smsSendButton = findViewById(R.id.door_user_temp_register_end_sms_send);
        cancelButton = findViewById(R.id.door_user_temp_register_end_cancel);
        retryButton = findViewById(R.id.door_user_temp_register_retry_btn);

        // 상단 버튼 클릭 리스너
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent();
                intent.setAction("home");
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        // sms 발송 버튼
        smsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                sendSms();
            }
        });

        // 취소 버튼
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The key's auth code is placed into the confirm text, so the user sees which key
                // is about to be cancelled.
                showCancelConfirm(cancelConfirmListener, cancelAbortListener, tmpDoorKey.getAuthCode());
            }
        });

        // 다시 생성
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // No result is set here, so the caller gets the default RESULT_CANCELED, which
                // differs from the "home" result set by the other exits.
                finish();
            }
        });
    }

    // 키 삭제 요청
    private void removeTempKey() {
        // 로딩 시작
        showLoading();
        // Call
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).removeTmpDoorKey(tmpDoorKey.getTmpDoorKeyId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                // The cast assumes the callback delivers a RemoveTmpDoorKey.Response; any result
                // type other than SUCCESS shows the fail dialog. Both branches show their dialog
                // before dismissLoading runs.
                RemoveTmpDoorKey.Response response = (RemoveTmpDoorKey.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // 키 삭제 성공 메시지
                    showCancelSuccess(homeListener, tmpDoorKey.getAuthCode());
                } else {
                    // 키 삭제 오류 메시지
                    showCancelFail(homeListener);
                }
                // 로딩 종료
                dismissLoading();
            }

            // A transport failure shows the same fail dialog.
            @Override
            public void onFail(String errorMessage) {
                // Every outcome, whether success, server error or transport failure, ends on a
                // dialog wired to homeListener, so after a cancel attempt the only way forward is
                // home.
                showCancelFail(homeListener);
                // 로딩 종료
                dismissLoading();
            }
        });
    }

    // SMS 전송 버튼 클릭시 실행
    private void sendSms() {
        // The auth code becomes part of the body that sendSmsMessage builds; the second value is
        // passed through and becomes the first argument of the inherited sendSms.
        String authCode = tmpDoorKey.getAuthCode();
        String messageBody = "";
        sendSmsMessage(authCode, messageBody);
    }

    // 키 정보를 Activity 에 표시
    private void showKeyInfo() {
        // Both ends of the validity period are formatted with the same pattern and joined as
        // "start ~ end"; for example, two millis values become "yyyy-MM-dd HH:mm ~ yyyy-MM-dd
        // HH:mm".
        String date = EvsaToUtils.formatMillis(tmpDoorKey.getPeriodFr(), "yyyy-MM-dd HH:mm");
        date += " ~ ";
        date += EvsaToUtils.formatMillis(tmpDoorKey.getPeriodTo(), "yyyy-MM-dd HH:mm");
        // 인증 번호
        authCodeView.setText(tmpDoorKey.getAuthCode());
        // 이름
        nameView.setText(tmpDoorKey.getTmpDoorKeyName());
        // 기간
        periodView.setText(date);
    }

    // SMS 발송
    protected void sendSmsMessage(String authCode, String message) {

        // The body is built as the bracketed key line plus a localized suffix; for example, auth
        // code 1234 gives "Guest Key : [1234]\n" followed by the resource text.
        String messageBody;
        // 인증번호
        messageBody = String.format("Guest Key : [%s]\n", authCode);
        // 추가 메시지
        messageBody += getString(R.string.door_user_temp_register_end_sms_send_msg);

        // The caller's message and the built body are handed to the inherited sendSms in that
        // order.
        sendSms(message, messageBody);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_temp_register_end);
        // 현재 선택된 도어
        this.currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        // Both extras must be present: a missing "CurrentDoor" throws a NullPointerException here,
        // and tmpDoorKey must be set before the views read it.
        doorId = currentDoor.getDoorId();

        // 방금 생성된 임시 키
        tmpDoorKey = (TmpDoorKeyModel) getIntent().getSerializableExtra("TmpDoorKeyModel");

        // bindViews must run before showKeyInfo, because showKeyInfo writes to the TextViews that
        // bindViews looks up.
        bindViews();

        showKeyInfo();

    }

    // 키 취소 확인 메시지
    protected void showCancelConfirm(View.OnClickListener confirmListener, View.OnClickListener abortListener, String authCode) {
        // The auth code fills the format placeholder of the confirm string, and the default locale
        // is used for formatting.
        showConfirmDialog(String.format(Locale.getDefault(),
                getString(R.string.door_user_temp_register_end_cancel_confirm), authCode), MessageType.INFORMATION,
                confirmListener, abortListener);
    }

    // 키 취소 실패 메시지
    protected void showCancelFail(View.OnClickListener listener) {
        showMessageDialog(getString(R.string.door_user_temp_register_end_cancel_confirm_fail), MessageType.INFORMATION,
                listener);
    }

    // 키 취소 성공 메시지
    protected void showCancelSuccess(View.OnClickListener listener, String authCode) {
        showMessageDialog(String.format(Locale.getDefault(),
                getString(R.string.door_user_temp_register_end_cancel_confirm_success), authCode),
                MessageType.INFORMATION, listener);
    }

    // 비밀번호 변경 실패 메시지
    protected void showPasswordChangeFail() {
        showAlertDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), MessageType.WARRING, null);
    }

}
