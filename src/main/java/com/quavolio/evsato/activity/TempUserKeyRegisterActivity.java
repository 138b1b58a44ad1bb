/*
 * Lets the user type an auth code and exchange it through ApiServer20 for a temporary door key,
 * then records that key locally. The register button is enabled only while the field has text. A
 * tap checks the input and internet access, then calls requestTmpDoorKey. Its callback compares
 * the returned key with the cached permissions and either shows a warning dialog or caches the key
 * and stores the auth code. Every exit goes through finishWithResult, which uses the isResultCall
 * flag set in onCreate. One lastClickTime field debounces the back button, the delete button and
 * every dialog button, so one tap blocks all of them for 1000 ms.
 */
package com.quavolio.evsato.activity;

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

import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.ApiServer20.ICallbackApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.List;

public class TempUserKeyRegisterActivity extends StatusBarPermissionActivity
{
    private ImageButton backButton;
    protected EditText inputEditText;
    private ImageButton deleteButton;
    protected Button registerButton;
    protected RelativeLayout warringLayout;

    private LinearLayout connectFailLayout;
    private ImageView connectFailCloseButton;

    /**
     * Set only in requestTmpDoorKey's success callback and read afterwards by loadDoorLockInfo and
     * the dialog listeners, so it must be non-null before any of those run.
     */
    TmpDoorKeyModel tmpDoorKeyModel;

    /**
     * Elapsed-realtime milliseconds of the last accepted tap. Because it is shared, a back tap at
     * 5000 ms also makes a delete tap at 5600 ms be ignored (600 < 1000), while a tap at 6100 ms
     * is accepted.
     */
    long lastClickTime = 0;


    /**
     * True only when the launching intent's action is exactly "ResultCall". It then makes
     * finishWithResult return a result to the caller instead of opening MainActivity.
     */
    private boolean isResultCall; // ResultCall 여부

    View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //$debounce
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            //$debounce

            if(v.getId() == R.id.top_menu_left_button)
            {
                TempUserKeyRegisterActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_temp_user_key_register);

        initViews();

        // A null action is treated the same as any action other than "ResultCall", so getAction()
        // is never dereferenced when null.
        if(getIntent().getAction() != null)
        {
            if(getIntent().getAction().equals("ResultCall"))
            {
                isResultCall = true;
            }
            else
            {
                isResultCall = false;
            }
        }
        else
        {
            isResultCall = false;
        }
    }

    private void initViews()
    {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        inputEditText = findViewById(R.id.temp_user_key_register_input);
        inputEditText.addTextChangedListener(inputTextWatcher);

        deleteButton = findViewById(R.id.text_delete_btn);
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setVisibility(View.INVISIBLE);

        warringLayout = findViewById(R.id.temp_user_key_warring_layout);
        warringLayout.setVisibility(View.GONE);

        registerButton = findViewById(R.id.temp_user_key_register_btn);
        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Any earlier failure warning is hidden before a new attempt, so only the outcome
                // of this request can show it again.
                warringLayout.setVisibility(View.GONE);

                if(validateInput())
                {
                    if (EvsaToUtils.isInternetReachable()) // 인터넷 체크
                    {
                        requestTmpDoorKey(inputEditText.getText().toString());
                    }
                    else
                    {
                        // connectFailLayout is assigned later in initViews, but this listener only
                        // runs on a click after initViews has finished, so the field is set by
                        // then.
                        connectFailLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Starts disabled because the field starts empty. The TextWatcher toggles it from then on,
        // and the text colour is reapplied after each change of state.
        registerButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(this, registerButton);

        // 인터넷 연결 실패 다이얼로그
        connectFailLayout = findViewById(R.id.guide_server_connect_fail_layout);
        connectFailCloseButton = findViewById(R.id.guide_server_connect_fail_close);
        connectFailCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectFailLayout.setVisibility(View.GONE);
            }
        });
    }

    private void navigateToMain()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    TextWatcher inputTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Any character counts, spaces included, so a field holding only spaces enables the
            // button and also passes validateInput.
            if(s.toString().length() > 0)
            {
                registerButton.setEnabled(true);
            }
            else
            {
                registerButton.setEnabled(false);
            }

            EvsaToUtils.applyButtonTextColor(getApplicationContext(), registerButton);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Every edit hides the warning from a rejected code, so the warning never sits next to
            // text that has not been tried.
            warringLayout.setVisibility(View.GONE);

            if(s.length() > 0)
            {
                deleteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the row
                // does not shift as the field empties and fills.
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //$debounce
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            //$debounce

            inputEditText.setText("");
        }
    };

    /**
     * The listener is attached to the dialog's button. All callers use it to end the screen with a
     * cancelled result.
     */
    protected void showDoorNotEmptyWarning(View.OnClickListener listener){
        showMessageDialog(this.getString(R.string.temp_user_key_register_door_not_empty), MessageType.INFORMATION, listener);
    }

    /**
     * The removal runs before the add so that the freshly added model is not itself cleared.
     */
    private void saveTmpDoorKey(TmpDoorKeyModel model){
        DoorCache.removeTempPermissions(getApplicationContext());
        DoorCache.addOrUpdateTempPermission(getApplicationContext(), model);
    }

    /**
     * True when no cached permission has the model's door id. A null permission list also counts
     * as not registered.
     */
    private boolean isDoorNotRegistered(TmpDoorKeyModel model)  {
        boolean doorNotRegistered = true;
        List<PermissionRelatedDataModel> models = DoorCache.getPermissions();
        if (models == null) return true;
        for (PermissionRelatedDataModel p : models) {
            if (p.getDoorId() == model.getDoorId()) {
                doorNotRegistered = false;
                break;
            }
        }
        return doorNotRegistered;
    }

    /**
     * True when a cached permission for the same door has the TEMP_USER type value. A null list
     * returns true here too, so with no cache the check in requestTmpDoorKey falls through to
     * saving the key.
     */
    private boolean hasTempUserPermission(TmpDoorKeyModel model)  {
        boolean hasTempUserPermission = false;
        List<PermissionRelatedDataModel> models = DoorCache.getPermissions();
        if (models == null) return true;
        for (PermissionRelatedDataModel p : models) {
            if (p.getDoorId() == model.getDoorId() && p.getUserType() == UserType.getValue(UserType.TEMP_USER)) {
                hasTempUserPermission = true;
                break;
            }
        }
        return hasTempUserPermission;
    }

    /**
     * With isResultCall, the caller gets resultCode plus a "doorId" long extra. Otherwise
     * resultCode and doorId are ignored, MainActivity is started, and this screen closes.
     */
    final void finishWithResult(int resultCode, long doorId){
        if(isResultCall) {
            Intent intent = new Intent();
            intent.putExtra("doorId", doorId);
            setResult(resultCode, intent);
            finish();
        }
        else {
            navigateToMain();
        }
    }


    /**
     * Reaches the activity through the callback it wraps. A click, once past the shared debounce,
     * runs clearSessionAndExit and finishes with code 0, the value of RESULT_CANCELED.
     */
    class RetryClickListener implements View.OnClickListener
    {
        final DoorInfoCallback callback;
        RetryClickListener(DoorInfoCallback callback){
            this.callback = callback;
        }
        @Override
        public void onClick(View v)
        {
            //$debounce
            if (SystemClock.elapsedRealtime() - callback.activity.lastClickTime < 1000){
                return;
            }
            callback.activity.lastClickTime = SystemClock.elapsedRealtime();
            //$debounce
            callback.activity.clearSessionAndExit();
            callback.activity.finishWithResult(0, callback.doorId);
        }
    }

    /**
     * Holds the activity and the requested door id so that RetryClickListener can reach both after
     * the response arrives.
     */
    class DoorInfoCallback implements ICallbackApiServer20{
        final TempUserKeyRegisterActivity activity;
        final long doorId;
        DoorInfoCallback(TempUserKeyRegisterActivity activity, long doorId){
            this.activity = activity;
            this.doorId = doorId;
        }

        @Override
        public void onFail(String error)
        {
            // A failure only removes the loading indicator. No message is shown and the screen
            // stays open.
            activity.dismissLoading();
        }

        @Override
        public void onSuccess(Object response)
        {
            activity.dismissLoading();

            RequestDoorInfo.Response doorInfoResponse = (RequestDoorInfo.Response) response;

            // Only a SUCCESS result moves on to fetching the door lock. Any other result type ends
            // in the cancel warning.
            if(doorInfoResponse.getResultType() == ResultType.SUCCESS)
            {
                long doorLockId = doorInfoResponse.getData().getDoorLockId();

                activity.loadDoorLockInfo(doorLockId);
            }
            else
            {
                activity.showDoorNotEmptyWarning(new RetryClickListener(this));
            }
        }
    }

    /**
     * First step of a two-request chain: door info gives the door lock id, and loadDoorLockInfo
     * then fetches the lock itself.
     */
    private void loadDoorInfo(long doorId)
    {
        showLoading();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestDoorInfo(doorId, new DoorInfoCallback(this, doorId));
    }

    /**
     * Reads tmpDoorKeyModel, so it must already be set. The lock model is copied into it before
     * saveTmpDoorKey, so the cached entry carries it. Unlike requestTmpDoorKey, this path does not
     * turn on auto-login.
     */
    final void loadDoorLockInfo(long doorLockId)
    {
        showLoading();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestDoorLockInfo(doorLockId, "", new ICallbackApiServer20()
        {
            @Override
            public void onFail(String error)
            {
                // On failure the loading indicator is removed and nothing else happens.
                dismissLoading();
            }

            @Override
            public void onSuccess(Object response)
            {
                dismissLoading();

                RequestDoorLockInfo.Response doorLockResponse = (RequestDoorLockInfo.Response) response;
                if(doorLockResponse.getResultType() == ResultType.SUCCESS)
                {
                    String model = doorLockResponse.getData().getModel();
                    tmpDoorKeyModel.setDoorLockModel(model);
                    saveTmpDoorKey(tmpDoorKeyModel);
                    UserPrefs.getInstance(getApplicationContext()).setTempUserAuthCode(tmpDoorKeyModel.getAuthCode());
                    finishWithResult(RESULT_OK, tmpDoorKeyModel.getDoorId());
                }
                else
                {
                    showDoorNotEmptyWarning(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //$debounce
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            //$debounce
                            clearSessionAndExit();
                            // Uses the door id of the key that was fetched, not a door id passed
                            // in, because only tmpDoorKeyModel is in scope here.
                            finishWithResult(RESULT_CANCELED, tmpDoorKeyModel.getDoorId());
                        }
                    });
                }
            }
        });
    }

    private void requestTmpDoorKey(String authCode)
    {
        showLoading();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ICallbackApiServer20()
        {
            @Override
            public void onFail(String error)
            {
                dismissLoading();
                warringLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object response)
            {
                // The cast relies on requestTmpDoorKeyByAuthCode handing back this response type.
                RequestTmpDoorKeyByAuthCode.Response tmpDoorKeyResponse = (RequestTmpDoorKeyByAuthCode.Response) response;
                if(tmpDoorKeyResponse.getResultType() == ResultType.SUCCESS)
                {
                    tmpDoorKeyModel = tmpDoorKeyResponse.getData();
                    // The warning appears only when the door is already in the cache but not as a
                    // TEMP_USER permission. For door 7: absent from the cache, saved; cached as
                    // TEMP_USER, saved; cached only under another user type, warning.
                    if (!isDoorNotRegistered(tmpDoorKeyModel) && !hasTempUserPermission(tmpDoorKeyModel)){
                        showDoorNotEmptyWarning(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                //$debounce
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                //$debounce
                                clearSessionAndExit();
                                finishWithResult(RESULT_CANCELED, tmpDoorKeyModel.getDoorId());
                            }
                        });
                    }
                    else {
                        saveTmpDoorKey(tmpDoorKeyModel);
                        UserPrefs.getInstance(getApplicationContext()).setTempUserAuthCode(tmpDoorKeyModel.getAuthCode());
                        // Auto-login is enabled only on this direct path after the key is stored.
                        UserPrefs.getInstance(getApplicationContext()).setAutoLogin(true);
                        finishWithResult(RESULT_OK, tmpDoorKeyModel.getDoorId());
                    }
                }
                else
                {
                    // A non-SUCCESS result shows the same inline warning as a network failure.
                    warringLayout.setVisibility(View.VISIBLE);
                }

                // Runs after either branch, so the loading indicator is removed on every success
                // callback.
                dismissLoading();
            }
        });
    }

    protected boolean validateInput()
    {
        // Repeats the empty check the TextWatcher already makes for the button. It shows an alert
        // instead of doing nothing if the handler is reached with an empty field.
        if(inputEditText.getText().toString().equals(""))
        {
            showAlertDialog(this.getString(R.string.temp_user_key_register_input_hint), MessageType.WARRING, null);
            return false;
        }

        return true;
    }
}
