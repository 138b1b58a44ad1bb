/*
 * Lets a user enter an auth code for a temporary door key and register it. Pressing register
 * validates the input, checks connectivity and asks the server for the key. On success the key is
 * stored as the temporary door when the door is absent from the local list or is held there as a
 * temporary-user door; otherwise a dialog offers only to cancel. finishWithResult ends each path:
 * with the ResultCall launch action it returns a result carrying the door id, and otherwise it
 * opens the main screen. Click handlers share lastClickTime to drop taps within one second.
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.List;

public class TempUserKeyRegisterActivity extends BaseBarColorActivity {
    protected EditText inputEditText;
    private ImageButton backButton;
    private ImageButton deleteButton;
    protected Button registerButton;
    protected RelativeLayout warningLayout;
    /**
     * Set once in onCreate and read only by finishWithResult.
     */
    private boolean isResultCall;
    private LinearLayout connectFailLayout;
    private ImageView connectFailCloseButton;
    /**
     * Key from the last successful auth-code request; openMainWithDoor and the cancel dialogs
     * dereference it, so that request must have succeeded first.
     */
    TmpDoorKeyModel tempDoorKey;
    /**
     * Elapsed-realtime of the last accepted click, shared by the back, delete and dialog handlers
     * and by RetryClickListener; for example, after a click at 5000 ms a tap at 5800 is dropped
     * and one at 6000 passes.
     */
    long lastClickTime = 0;

    View.OnClickListener backClickListener = v -> {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();
        // The debounce time is updated before the id check, but only the top-left back button
        // actually finishes the screen.
        if (v.getId() == R.id.top_menu_left_button) {
            finish();
        }
    };

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit hides the invalid-code warning from an earlier failed request, and the
            // clear button shows only while there is text to clear.
            warningLayout.setVisibility(View.GONE);
            if (s.length() > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener deleteClickListener = v -> {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

        lastClickTime = SystemClock.elapsedRealtime();
        // Clearing the text fires inputWatcher, which hides the clear button again.
        inputEditText.setText("");
    };

    private void initViews() {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        inputEditText = findViewById(R.id.temp_user_key_register_input);
        inputEditText.addTextChangedListener(inputWatcher);

        deleteButton = findViewById(R.id.text_delete_btn);
        deleteButton.setOnClickListener(deleteClickListener);
        // Starts hidden because the field begins empty and the watcher has not yet run.
        deleteButton.setVisibility(View.INVISIBLE);

        warningLayout = findViewById(R.id.temp_user_key_warring_layout);
        warningLayout.setVisibility(View.GONE);

        registerButton = findViewById(R.id.temp_user_key_register_btn);
        // Hides any old warning before validating; an empty field stops with a dialog, and an
        // offline device shows the connection-failure panel instead of sending the request.
        registerButton.setOnClickListener(v -> {
            warningLayout.setVisibility(View.GONE);
            if (validateInput()) {
                if (AppUtils.isOnline()) {
                    requestTempDoorKey(inputEditText.getText().toString());
                } else {
                    connectFailLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        connectFailLayout = findViewById(R.id.guide_server_connect_fail_layout);
        connectFailCloseButton = findViewById(R.id.guide_server_connect_fail_close);
        // connectFailLayout is looked up after the register listener is set, which works because
        // the lambda reads the field only when clicked.
        connectFailCloseButton.setOnClickListener(v -> connectFailLayout.setVisibility(View.GONE));
    }

    /**
     * Finishing after starting MainActivity removes this screen from the back stack, so back from
     * the main screen does not return here.
     */
    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only an exactly empty string is rejected; a code of spaces passes and is sent to the server.
     */
    protected boolean validateInput() {
        if (inputEditText.getText().toString().equals("")) {
            showMessageDialog(getString(R.string.temp_user_key_register_input_hint), DialogType.WARRING, null);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_user_key_register);

        initViews();

        // Only an intent action exactly equal to ResultCall turns on result mode; a null or any
        // other action leaves it off.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("ResultCall")) {
                isResultCall = true;
            } else {
                isResultCall = false;
            }
        } else {
            isResultCall = false;
        }
    }

    protected void showDoorNotEmptyDialog(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.temp_user_key_register_door_not_empty), DialogType.INFORMATION, listener);
    }

    /**
     * Returns true when no door list is loaded or no entry has the key's door id; an entry with
     * that id of any user type gives false.
     */
    private boolean isNewDoor(TmpDoorKeyModel tempDoorKey) {
        List<PermissionRelatedDataModel> doorList = DoorListData.getList();
        if (doorList == null) {
            return true;
        }

        for (PermissionRelatedDataModel model : doorList) {
            if (model.getDoorId() == tempDoorKey.getDoorId()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Progress stays up until the callback hides it; a failure or a non-success result shows the
     * warning layout and leaves the user here to edit the code.
     */
    private void requestTempDoorKey(String authCode) {
        showProgress();

        ApiServer20 apiServer20 = ApiServer20.getInstance(TempUserKeyRegisterActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String reason) {
                hideProgress();
                warningLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object info) {
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) info;

                if (response.getResultType() == ResultType.SUCCESS) {
                    tempDoorKey = response.getData();

                    // A door already in the list passes only if one of its entries has the
                    // temporary-user type; with no list loaded both checks return true.
                    if (isNewDoor(tempDoorKey) || isTempUserDoor(tempDoorKey)) {
                        saveTempDoor(tempDoorKey);
                        // The auth code and auto-login flag are written to AppInfo before
                        // finishWithResult leaves this screen.
                        AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode(tempDoorKey.getAuthCode());
                        AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
                        finishWithResult(RESULT_OK, tempDoorKey.getDoorId());
                    } else {
                        showDoorNotEmptyDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Debounced like the other buttons; closing the dialog and
                                // finishing as cancelled still passes the refused key's door id.
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                lastClickTime = SystemClock.elapsedRealtime();

                                closeMessageDialog();
                                finishWithResult(RESULT_CANCELED, tempDoorKey.getDoorId());
                            }
                        });
                    }
                } else {
                    warningLayout.setVisibility(View.VISIBLE);
                }
                hideProgress();
            }
        });
    }

    /**
     * Starts a door-info request whose reply goes to DoorInfoCallback, which either calls
     * openMainWithDoor with the door's lock id or shows the cancel dialog.
     */
    private void findPermissionModel(long doorId) {
        showProgress();

        ApiServer20 apiServer20 = ApiServer20.getInstance(TempUserKeyRegisterActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestDoorInfo(doorId, new DoorInfoCallback(this, doorId));
    }

    /**
     * Fetches the lock's model for doorLockId and stores it on tempDoorKey before saving the
     * temporary door; both branches dereference tempDoorKey, and unlike requestTempDoorKey this
     * path does not set auto-login.
     */
    void openMainWithDoor(long doorLockId) {
        showProgress();

        ApiServer20 apiServer20 = ApiServer20.getInstance(TempUserKeyRegisterActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestDoorLockInfo(doorLockId, "", new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String reason) {
                // On failure only the progress is hidden, so the screen stays as it was with no
                // message.
                hideProgress();
            }

            @Override
            public void onSuccess(Object info) {
                hideProgress();

                RequestDoorLockInfo.Response response = (RequestDoorLockInfo.Response) info;
                if (response.getResultType() == ResultType.SUCCESS) {
                    String doorLockModel = response.getData().getModel();
                    tempDoorKey.setDoorLockModel(doorLockModel);
                    saveTempDoor(tempDoorKey);
                    AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode(tempDoorKey.getAuthCode());
                    finishWithResult(RESULT_OK, tempDoorKey.getDoorId());
                } else {
                    showDoorNotEmptyDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                            lastClickTime = SystemClock.elapsedRealtime();

                            closeMessageDialog();
                            finishWithResult(RESULT_CANCELED, tempDoorKey.getDoorId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true when no list is loaded, or when one entry matches the key's door id and has the
     * temporary-user type value; a matching id with another type alone gives false.
     */
    private boolean isTempUserDoor(TmpDoorKeyModel tempDoorKey) {
        List<PermissionRelatedDataModel> doorList = DoorListData.getList();
        if (doorList == null) {
            return true;
        }

        for (PermissionRelatedDataModel model : doorList) {
            if (model.getDoorId() == tempDoorKey.getDoorId() && model.getUserType() == UserType.getValue(UserType.TEMP_USER)) {
                return true;
            }
        }

        return false;
    }

    private void saveTempDoor(TmpDoorKeyModel tmpDoorKey) {
        DoorListData.removeTempDoor(getApplicationContext());
        DoorListData.setTempDoor(getApplicationContext(), tmpDoorKey);
    }

    void finishWithResult(int result, long doorId) {
        // In result mode the door id goes back under the extra key doorId with the given result
        // code; otherwise both the code and the id are dropped and the main screen opens.
        if (isResultCall) {
            Intent intent = new Intent();
            intent.putExtra("doorId", doorId);
            setResult(result, intent);
            finish();
        } else {
            navigateToMain();
        }
    }
}
