/*
 * Lets the user register a temporary door key for one door: it reads the door from the launching
 * intent, checks the user's identity if required, and then collects a key name and a validity
 * period. Identity checking goes from fingerprint or password to a one-time guide dialog. Each
 * cancel along that path finishes the activity with RESULT_CANCELED. The period lives in four
 * Calendar objects stored as tags on the date and time text views, which the picker listeners
 * write and the validation and build steps read back. On send, the input is validated, the period
 * is sent to the server, and on success the end screen is opened with request code 100.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.TempUserGuideDialog;
import com.quavolio.evsato.dialog2.FingerprintDialog;
import com.quavolio.evsato.dialog2.PasswordDialog;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RegisterTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DoorUserTempRegisterActivity extends PermissionCheckActivity {

    /**
     * The door taken from the "CurrentDoor" extra. Its id goes into the registration data, and the
     * whole object is forwarded to the end screen.
     */
    private PermissionRelatedDataModel currentDoor;

    protected ImageView backButton;

    protected EditText nameText;
    protected ImageButton nameDeleteButton;

    protected TextView fromDateText;
    protected TextView fromTimeText;
    protected TextView endDateText;
    protected TextView endTimeText;

    protected Button sendButton;
    /**
     * Only closes any open alert dialog; it keeps no state of its own.
     */
    protected void bindKService(){
        closeAlertDialog();
    }
    /**
     * Only an exactly empty string counts as missing, so a name of spaces alone passes this check.
     */
    protected boolean isNameEntered(){
        if(nameText.getText().toString().equals("")){
            return false;
        }
        return true;
    }
    /**
     * Request code 100 is the one used by openRegisterEndScreen. When the end screen returns
     * RESULT_OK with the action "home", that intent is passed up to this activity's caller and
     * this screen closes too. Any other result leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == Activity.RESULT_OK && data.getAction().equals("home")){

            setResult(Activity.RESULT_OK, data);
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_temp_register);

        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");

        doorId = currentDoor.getDoorId();

        initViews();
        initDefaultPeriod();

        // The identity check runs only for EVSATO auth with lock settings enabled. Any other case
        // goes straight to the guide.
        if(ApiServer20.getInstance().getAuthType() != AuthType.EVSATO || !UserPrefs.getInstance(getApplicationContext()).isLockSettingsUse()){

            showTempUserGuide();
        }
        else {
            verifyIdentity();
        }
    }

    /**
     * Validates the chosen period and returns true only when it is usable. It returns false when
     * any of the four tags is null, when the span is under five minutes, or when the end minute is
     * already past. Each bound is rebuilt from the date of one tag and the hour and minute of
     * another.
     */
    protected boolean sendSmartEvsaToStopBroadcast(){
        long minute;
        Calendar startDate = (Calendar)fromDateText.getTag();
        Calendar endDate = (Calendar)endDateText.getTag();
        Calendar startTime = (Calendar)fromTimeText.getTag();
        Calendar endTime = (Calendar)endTimeText.getTag();
        if(startDate == null || endDate == null || startTime == null || endTime ==null){
            return false;
        }
        AppLogger.logDebug(" startDate gap second = "+(int)(System.currentTimeMillis()-startDate.getTimeInMillis())/1000);
        AppLogger.logDebug(" endDate gap second = "+(int)(System.currentTimeMillis()-endDate.getTimeInMillis())/1000);
        // The start takes second 0 and the end takes second 59, so a whole end minute counts. For
        // example, 10:00 to 10:04 gives 299 seconds, which is 4 minutes and fails. 10:00 to 10:05
        // gives 359 seconds, which is 5 minutes and passes.
        Calendar startDateCalendar  = Calendar.getInstance();
        startDateCalendar.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH),startTime.get(Calendar.HOUR_OF_DAY),startTime.get(Calendar.MINUTE), 0);
        Calendar endDateCalendar  = Calendar.getInstance();
        endDateCalendar.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH),endTime.get(Calendar.HOUR_OF_DAY),endTime.get(Calendar.MINUTE), 59);
        Calendar nowDateCalendar  = Calendar.getInstance();

        AppLogger.logDebug(String.format(Locale.getDefault(),"isPeriodCheck %s %d %s %d %s %d",
                SimpleDateFormat.getDateTimeInstance().format(startDateCalendar.getTime()),
                startDateCalendar.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(endDateCalendar.getTime()),
                endDateCalendar.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(nowDateCalendar.getTime()),
                nowDateCalendar.getTimeInMillis()));


        // Integer division by 60000 drops partial minutes. The default period of 00:00:00 to
        // 23:59:59 gives 1439 minutes.
        minute = (endDateCalendar.getTimeInMillis()-startDateCalendar.getTimeInMillis())/(1000*60);

        AppLogger.logDebug(String.format(Locale.getDefault(),"isPeriodCheck %s %d %s %d %s %d minute = %d",
                SimpleDateFormat.getDateTimeInstance().format(startDateCalendar.getTime()),
                startDateCalendar.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(endDateCalendar.getTime()),
                endDateCalendar.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(nowDateCalendar.getTime()),
                nowDateCalendar.getTimeInMillis(),
                minute));

        // A period whose end comes before its start gives a negative count, so it also fails here.
        if(minute < 5){
            return false;
        }
        else {
            AppLogger.logDebug("isPeriodCheck 2");

            // Formatting both instants as yyyyMMddHHmm and reading them as longs compares them to
            // the minute. An end at 14:30 on the current day still passes while the clock reads
            // 14:30, but fails from 14:31.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
            long periodToTime = Long.valueOf(simpleDateFormat.format(endDateCalendar.getTimeInMillis()));
            long currentTime = Long.valueOf(simpleDateFormat.format(nowDateCalendar.getTimeInMillis()));

            AppLogger.logDebug("periodToTime = "+periodToTime+" currentTime = "+ currentTime);

            if (periodToTime < currentTime) {
                return false;
            }
            AppLogger.logDebug("isPeriodCheck 3");
            return true;
        }
    }
    /**
     * Shared warning for a bad period. registerTmpDoorKey also uses it when the server call fails.
     */
    protected void showPeriodError(){
        showMessageDialog(getString(R.string.door_user_mgt_authority_edit_check), MessageType.WARRING, warningClickListener);
    }
    protected void showNameWarning(){
        showMessageDialog(getString(R.string.door_user_temp_register_name_hint), MessageType.WARRING, warningClickListener);
    }
    protected void retryAction(){
        closeAlertDialog();
    }
    protected void showPasswordFailWarning(){
        showMessageDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), MessageType.WARRING, warningClickListener);
    }

    /**
     * Builds the text as the quoted name in brackets followed by a fixed resource message, then
     * hands it to sendSms with the given number.
     */
    protected void sendGuideSms(String name, String number){
        String msg = String.format(Locale.getDefault(), "['%s'] %s", name, getString(R.string.door_user_register_sms_send_msg1));
        sendSms(number, msg);
    }

    /**
     * Every click listener here checks and updates the one lastClickTime field. Any tap within
     * 1000 ms of the last accepted tap on any of them is dropped, not just repeat taps on the same
     * view.
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if(v.getId() == R.id.top_menu_left_button){
                finish();
            }

        }
    };

    /**
     * Routes through showDatePicker, which picks the from or end listener by the clicked view's
     * id.
     */
    protected View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            showDatePicker(v);
        }
    };

    /**
     * Routes through showTimePicker, which picks the from or end listener by the clicked view's
     * id.
     */
    protected View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            showTimePicker(v);
        }
    };


    /**
     * Fingerprint is offered only when the user enabled it and the device supports it. In every
     * other case the password dialog is shown.
     */
    private void verifyIdentity(){
        if(UserPrefs.getInstance(getApplicationContext()).isFingerprintUse() && EvsaToUtils.hasFingerprintSupport(this)){
            showFingerprintAuth();
        }
        else {
            showPasswordConfirm();
        }
    }

    private long lastClickTime = 0;

    /**
     * Only advances the shared debounce timestamp and does nothing else.
     */
    View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    /**
     * Kept in a field so its own button callbacks can read isAgreed and dismiss it.
     */
    TempUserGuideDialog guideDialog;

    /**
     * Kept in a field so the success branch of verifyPassword can close it after the asynchronous
     * reply.
     */
    PasswordDialog passwordDialog;


    /**
     * Closes the alert dialog opened by the warning methods, leaving the form as it was.
     */
    protected View.OnClickListener warningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeAlertDialog();
        }
    };

    /**
     * Binds the views and attaches the listeners. The four calendar buttons open pickers that seed
     * from the stored tags for dates and from the current clock for times.
     */
    private void initViews(){

        backButton = (ImageView)this.findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        nameText = (EditText)this.findViewById(R.id.door_user_temp_register_name_text);
        nameDeleteButton = (ImageButton)this.findViewById(R.id.door_user_temp_register_name_del_btn);

        fromDateText = (TextView)this.findViewById(R.id.door_user_temp_register_period_from_date_text);
        fromTimeText = (TextView)this.findViewById(R.id.door_user_temp_register_period_from_time_text);
        endDateText = (TextView)this.findViewById(R.id.door_user_temp_register_period_end_date_text);
        endTimeText = (TextView)this.findViewById(R.id.door_user_temp_register_period_end_time_text);

        ImageButton startDateButton = (ImageButton)this.findViewById(R.id.door_user_temp_register_period_from_date_calendar);
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showFromDatePicker();

            }
        });

        ImageButton startTimeButton = (ImageButton)this.findViewById(R.id.door_user_register_period_from_time_calendar);
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showFromTimePicker();

            }
        });

        ImageButton endDateButton = (ImageButton)this.findViewById(R.id.door_user_temp_register_period_end_date_calendar);
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showEndDatePicker();


            }
        });

        ImageButton endTimeButton = (ImageButton)this.findViewById(R.id.door_user_temp_register_period_end_time_calendar);
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showEndTimePicker();


            }
        });

        sendButton = (Button)this.findViewById(R.id.door_user_temp_register_send_btn);
        // This listener replaces backClickListener set a few lines above. So the back button sets
        // RESULT_OK with no data and finishes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // The whole flow runs only when validation passes, so buildRegisterData can rely on all
        // four tags being non-null.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                if(validateInput()){
                    RegisterTmpDoorKeyData data = buildRegisterData();
                    registerTmpDoorKey(data);
                }
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, so at most one warning is shown. The
     * period is checked only once a name is present.
     */
    private boolean validateInput(){
        boolean result = true;

        if(!isNameEntered()){
            showNameWarning();
            result = false;
        }
        else if(!sendSmartEvsaToStopBroadcast()) {
            showPeriodError();
            result = false;
        }

        return result;
    }

    /**
     * Combines the date of each date tag with the hour and minute of the matching time tag, as the
     * validation does. Here the end gets second 0 rather than 59. The door id, both bounds in
     * epoch milliseconds and the raw name text go into the request.
     */
    private RegisterTmpDoorKeyData buildRegisterData(){
        Calendar startDate = (Calendar)fromDateText.getTag();
        Calendar endDate = (Calendar)endDateText.getTag();
        Calendar startTime = (Calendar)fromTimeText.getTag();
        Calendar endTime = (Calendar)endTimeText.getTag();

        Calendar startDateCalendar  = Calendar.getInstance();

        startDateCalendar.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH),startTime.get(Calendar.HOUR_OF_DAY),startTime.get(Calendar.MINUTE), 0);

        Calendar endDateCalendar  = Calendar.getInstance();

        endDateCalendar.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH),endTime.get(Calendar.HOUR_OF_DAY),endTime.get(Calendar.MINUTE), 0);

        RegisterTmpDoorKeyData data = new RegisterTmpDoorKeyData();
        data.setDoorId(currentDoor.getDoorId());

        data.setPeriodFr(startDateCalendar.getTimeInMillis());
        data.setPeriodTo(endDateCalendar.getTimeInMillis());

        data.setTmpDoorKeyName(nameText.getText().toString());

        return data;
    }

    /**
     * Opens on the stored end date, or on today if no tag is set. The result goes to
     * endDateSetListener.
     */
    private void showEndDatePicker(){
        Calendar calendar  = (Calendar)endDateText.getTag();
        if(calendar == null){
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, endDateSetListener, year, month, day);
        datePickerDialog.show();

    }

    /**
     * Opens on the stored start date, or on today if no tag is set. The result goes to
     * fromDateSetListener.
     */
    private void showFromDatePicker(){
        Calendar calendar  = (Calendar)fromDateText.getTag();
        if(calendar == null){
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, fromDateSetListener, year, month, day);
        datePickerDialog.show();

    }

    /**
     * The dialog is final so the callbacks can dismiss it. A false result leaves the dialog open
     * for another try. Cancel finishes with RESULT_CANCELED, and the password option switches to
     * showPasswordConfirm.
     */
    private void showFingerprintAuth(){
        final FingerprintDialog dialog = new FingerprintDialog(this);
        dialog.setListener(new FingerprintDialog.FingerprintListener() {
            @Override
            public void onResult(boolean result) {
                if(result){
                    dialog.dismiss();
                    showTempUserGuide();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onUsePassword() {
                dialog.dismiss();
                showPasswordConfirm();
            }
        });
        dialog.show();
    }

    /**
     * Cancelling finishes the activity. An entered password goes to verifyPassword, and the dialog
     * stays open until the server confirms it.
     */
    private void showPasswordConfirm(){
        passwordDialog = new PasswordDialog(this, new PasswordDialog.PasswordListener() {
            @Override
            public void onCancel() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onPasswordEntered(String passwd) {
                verifyPassword(passwd);
            }
        });
        passwordDialog.show();
    }

    /**
     * Shows the guide only until the user has agreed once, because the stored flag then skips it.
     * The first listener saves agreement or cancels the screen, depending on isAgreed. The second
     * listener always cancels and finishes.
     */
    private void showTempUserGuide(){
        if(!UserPrefs.getInstance(getApplicationContext()).isTempUserRegisterGuideConfirm()){
            guideDialog = new TempUserGuideDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    if(guideDialog.isAgreed()){
                        UserPrefs.getInstance(getApplicationContext()).setTempUserRegisterGuideConfirm(true);
                        guideDialog.dismiss();
                    }
                    else {
                        guideDialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    guideDialog.dismiss();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            guideDialog.show();
        }


    }

    /**
     * Fills the default period as today from 00:00:00 to 23:59:59. Date and time are separate
     * Calendar objects on separate views. Only the date fields of the date tags and only the hour
     * and minute of the time tags are read later.
     */
    private void initDefaultPeriod(){
        // for start date
        Calendar defaultStartDate = Calendar.getInstance();
        defaultStartDate.setTimeInMillis(System.currentTimeMillis());
        defaultStartDate.set(defaultStartDate.get(Calendar.YEAR), defaultStartDate.get(Calendar.MONTH), defaultStartDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        fromDateText.setTag(defaultStartDate);
        setDateText(fromDateText, defaultStartDate);

        // for end date
        Calendar defaultEndDate = Calendar.getInstance();
        defaultEndDate.setTimeInMillis(System.currentTimeMillis());
        defaultEndDate.set(defaultEndDate.get(Calendar.YEAR), defaultEndDate.get(Calendar.MONTH), defaultEndDate.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        endDateText.setTag(defaultEndDate);
        setDateText(endDateText, defaultEndDate);

        // for start time
        Calendar defaultStartTime = Calendar.getInstance();
        defaultStartTime.setTimeInMillis(System.currentTimeMillis());
        defaultStartTime.set(defaultStartTime.get(Calendar.YEAR), defaultStartTime.get(Calendar.MONTH), defaultStartTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        fromTimeText.setTag(defaultStartTime);
        setTimeText(fromTimeText, defaultStartTime);

        // for end time
        Calendar defaultEndTime = Calendar.getInstance();
        defaultEndTime.setTimeInMillis(System.currentTimeMillis());
        defaultEndTime.set(defaultEndTime.get(Calendar.YEAR), defaultEndTime.get(Calendar.MONTH), defaultEndTime.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        endTimeText.setTag(defaultEndTime);
        setTimeText(endTimeText, defaultEndTime);
    }
    /**
     * Always opens at the current clock time, not at a previously chosen end time. The picker uses
     * 12-hour mode.
     */
    private void showEndTimePicker(){
        Calendar calendar  = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this,endTimeSetListener, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Always opens at the current clock time, not at a previously chosen start time. The picker
     * uses 12-hour mode.
     */
    private void showFromTimePicker(){
        Calendar calendar  = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this,fromTimeSetListener, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Stores the chosen day at 00:00:00. Only its year, month and day are used when the bounds are
     * rebuilt.
     */
    DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar  = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 0, 0, 0);
            fromDateText.setTag(calendar);
            setDateText(fromDateText, calendar);
        }
    };

    /**
     * Stores the chosen day at 23:59:59. Only its year, month and day are used when the bounds are
     * rebuilt.
     */
    DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar  = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 23, 59, 59);
            endDateText.setTag(calendar);
            setDateText(endDateText, calendar);
        }
    };

    /**
     * Puts the chosen hour and minute on today's date. Later steps read only HOUR_OF_DAY and
     * MINUTE from this tag.
     */
    TimePickerDialog.OnTimeSetListener fromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar  = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),hourOfDay,minute);
            fromTimeText.setTag(calendar);
            setTimeText(fromTimeText, calendar);
        }
    };

    /**
     * Same as the start time listener, but writes the end time tag and text.
     */
    TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar  = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),hourOfDay,minute);
            endTimeText.setTag(calendar);
            setTimeText(endTimeText, calendar);
        }
    };


    /**
     * Reads the seed date from the clicked view's own tag. Only the start-day id selects the from
     * listener, and any other view sets the end date.
     */
    private void showDatePicker(View v){
        Calendar calendar  = (Calendar)v.getTag();
        if(calendar == null){
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener listener;

        if(v.getId() == R.id.door_user_register_start_day_calendar){
            listener = fromDateSetListener;
        }
        else {
            listener = endDateSetListener;
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Only the from-time id selects the start listener, and any other view sets the end time. The
     * dialog always starts at the current time.
     */
    private void showTimePicker(View v){
        Calendar calendar  = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener listener;

        if(v.getId() == R.id.door_user_register_period_from_time_calendar){
            listener = fromTimeSetListener;
        }
        else {
            listener = endTimeSetListener;
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(this,listener, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Shows a confirm dialog with a fixed SMS message and the caller's OK and cancel listeners.
     */
    protected void showInformationDialog(View.OnClickListener okListener, View.OnClickListener cancelListener){
        showConfirmDialog(getString(R.string.door_user_register_sms_send_msg), MessageType.INFORMATION, okListener, cancelListener);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. A month index of 2 with day 5 prints as ".03.05"
     * after the year.
     */
    private void setDateText(TextView target, Calendar calendar){
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String text = String.format(Locale.getDefault(),"%d.%02d.%02d",year,month,day);

        target.setText(text);
    }

    /**
     * Prints 24-hour time with zero padding, so 9:05 PM shows as "21:05" even though the pickers
     * use 12-hour mode.
     */
    private void setTimeText(TextView target, Calendar calendar){

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String text = String.format(Locale.getDefault(),"%02d:%02d", hour, minute);

        target.setText(text);
    }

    /**
     * A network failure and a non-success result both show the same warning and leave the password
     * dialog open for another try. Only SUCCESS closes it and moves on to the guide.
     */
    private void verifyPassword(final String password){


        showLoading();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                dismissLoading();
                showPasswordFailWarning();
            }

            @Override
            public void onSuccess(Object response) {

                VerifyPassword.Response data = (VerifyPassword.Response)response;
                switch (data.getResultType()){
                    case SUCCESS:
                        passwordDialog.closeDialog();
                        showTempUserGuide();
                        break;
                    default:
                        showPasswordFailWarning();
                        break;
                }
                // The loading indicator is dismissed after whichever branch ran, so it never stays
                // on after a reply.
                dismissLoading();
            }
        });

    }

    /**
     * A network failure shows the period warning. A success clears the name and opens the end
     * screen. Any other result type only dismisses the loading indicator, with no message shown.
     */
    private void registerTmpDoorKey(RegisterTmpDoorKeyData data){
        showLoading();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).registerTmpDoorKey(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                dismissLoading();
                showPeriodError();
            }

            @Override
            public void onSuccess(Object response) {

                RegisterTmpDoorKey.Response data = (RegisterTmpDoorKey.Response)response;
                switch (data.getResultType()){
                    case SUCCESS:
                        nameText.setText("");
                        openRegisterEndScreen(data.getData());
                        break;
                    default:
                        break;
                }
                dismissLoading();
            }
        });


    }

    /**
     * Request code 100 ties the result back to onActivityResult, which closes this screen too when
     * the end screen asks to go home.
     */
    private void openRegisterEndScreen(TmpDoorKeyModel model){
        Intent intent = new Intent(this, DoorUserTempRegisterEndActivity.class);
        intent.putExtra("CurrentDoor", currentDoor);
        intent.putExtra("TmpDoorKeyModel", model);
        startActivityForResult(intent, 100);
    }


}
