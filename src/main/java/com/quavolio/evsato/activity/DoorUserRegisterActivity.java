/*
 * Registers a new user on a door: it collects a dial code and phone number, a role (admin, member
 * or guest) and, for guests only, a date range, a daily time window and weekdays, then sends them
 * to the server with ApiServer20.addUser. onCreate reads the door and user models from the intent,
 * wires the widgets in initViews and may first demand a fingerprint or password. Pressing send
 * runs validateInput, then buildAddUserData, then addUser. The role is held in Boolean tags on the
 * three role buttons, and the chosen dates and times are held as Calendar tags on their text
 * views.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.CountryCodeListDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog2.FingerprintDialog;
import com.quavolio.evsato.dialog2.PasswordDialog;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.AddUser;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DoorUserRegisterActivity extends PermissionCheckActivity {

    /**
     * Request code for the contact picker; onActivityResult uses it to tell the contact result
     * apart from the end screen's result, which uses request code 100.
     */
    private final static int REQUEST_CONTACT_PICK = 2001;

    /**
     * Door this user is added to, read from the "CurrentDoor" intent extra; its door id goes into
     * every AddUserData, and the whole model is forwarded to the end screen.
     */
    private PermissionRelatedDataModel permissionModel;
    /**
     * Read from the "UserModel" intent extra; validateInput rejects a number equal to this model's
     * dial code and phone number.
     */
    private UserModel userModel;

    //region ocx - controls
    protected ImageButton backButton;
    protected TextView phoneLocalNumberText;
    protected EditText phoneInput;
    protected Button adminButton;
    protected Button memberButton;
    protected Button guestButton;
    protected TextView startDayText;
    protected TextView endDayText;
    protected TextView startTimeText;
    protected TextView endTimeText;
    protected Button sendButton;
    //endregion

    private String formattedPhoneNumber;
    /**
     * Country code handed to PhoneNumberUtils; set by the country dialog, and filled from the
     * network country the first time formatting runs while it is null or empty.
     */
    String selectedCountryCode;

    /**
     * Shared debounce timestamp: each guarded listener ignores a click that comes within 1000 ms
     * of the last accepted click on any guarded control, not only on the same control.
     */
    private long lastClickTime = 0;

    /**
     * Closes the screen from the top-left button; initViews sets it first and then replaces it
     * with a listener that also sets RESULT_OK.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener localNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Debounced like the other button listeners, so a double tap cannot open two country
            // dialogs.
            showCountryCodeDialog();
        }
    };

    private void showCountryCodeDialog() {
        CountryCodeListDialog dialog = new CountryCodeListDialog(this, countryCodeSelectListener);
        dialog.show();
    }

    /**
     * Keeps the chosen code for phone formatting and shows the country name in the dial-code
     * field; validateInput and buildAddUserData later parse that field with
     * EvsaToUtils.parseDialCode.
     */
    private CountryCodeListDialog.CountrySelectedListener countryCodeSelectListener = new CountryCodeListDialog.CountrySelectedListener() {
        @Override
        public void onCountrySelected(String countryCode, String countryName) {
            selectedCountryCode = countryCode;
            phoneLocalNumberText.setText(countryName);
        }
    };

    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Reformats only once the number has at least 8 characters after symbols are stripped. For
        // example, "123-4567" strips to 7 characters and is left untouched until the eighth digit
        // arrives.
        @Override
        public void afterTextChanged(Editable s) {
            if (EvsaToUtils.stripAllPhoneSymbols(s.toString()).length() >= 8) {
                formatPhoneNumber(s.toString());
            }
        }
    };



    /**
     * Checks run in a fixed order and the first failure shows one alert and stops. The dial code
     * and number must be non-empty and must differ from the existing user's number. Only the guest
     * type (2) is then held to a valid period and at least one weekday; admin and member return
     * true early.
     */
    private boolean validateInput() {
        if (phoneLocalNumberText.getText().toString().equals("")) {
            showLocalNumberError();
            return false;
        }

        if (phoneInput.getText().toString().equals("")) {
            showPhoneNumberError();
            return false;
        }

        int localNumber = EvsaToUtils.parseDialCode( phoneLocalNumberText.getText().toString());
        String phoneNumber = EvsaToUtils.stripAllPhoneSymbols(phoneInput.getText().toString());
        // isSamePhone compares the numbers as longs, so leading zeros are ignored: "0101234" and
        // "101234" count as the same number.
        if (isSamePhone(userModel.getPhoneLocalNum(), userModel.getPhoneNum(), localNumber, phoneNumber)) {
            showPhoneNumberError();
            return false;
        }

        int userType = getUserType();
        if (userType != 2) {
            return true;
        }

        if (!isPeriodValid()) {
            showAuthorityEditError();
            return false;
        }

        if (isWeekdayNone()) {
            showAuthorityEditError();
            return false;
        }

        return true;
    }

    /**
     * Shows the success message with an empty number and name and no OK action.
     */
    View.OnClickListener successClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            showSuccessDialog("", "", null);
        }
    };

    View.OnClickListener phoneBookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            pickContact();
        }
    };

    /**
     * Restyles all three role buttons as off, then marks the tapped one on and updates the role
     * tags; the guest-only detail area is shown or hidden to match.
     */
    View.OnClickListener authorityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            resetAuthorityButtons();
            selectAuthority(v);
            updateDetailLayout(v);
        }
    };

    /**
     * These three listeners have no debounce, unlike the button listeners that share
     * lastClickTime.
     */
    View.OnClickListener calendarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker(v);
        }
    };

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTimePicker(v);
        }
    };

    View.OnClickListener weekdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateToggleColor(v);
        }
    };

    /**
     * Stores the start day at 00:00:00 so it covers the whole day. The Calendar tag, not the text,
     * is what validation and buildAddUserData read.
     */
    DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, 0, 0, 0);
            startDayText.setTag(cal);
            setDateText(startDayText, cal);
        }
    };

    /**
     * Stores the end day at 23:59:59 so the last chosen day is included. The milliseconds are left
     * from the current clock, since Calendar.set does not touch them.
     */
    DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.set(year, month, day, 23, 59, 59);
            endDayText.setTag(cal);
            setDateText(endDayText, cal);
        }
    };

    /**
     * Only the hour and minute matter. Today's date is attached because isPeriodValid and
     * buildAddUserData read just HH and mm from this Calendar.
     */
    TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hourOfDay, minute);
            startTimeText.setTag(cal);
            setTimeText(startTimeText, cal);
        }
    };

    TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hourOfDay, minute);
            endTimeText.setTag(cal);
            setTimeText(endTimeText, cal);
        }
    };


    /**
     * Turns the form into the request. For a guest it sends the tagged start and end days and
     * packs the time window as HHmmHHmm into one integer. Other roles get the current time as the
     * start, a fixed far-future end, and 2359. The weekday string is sent for every role.
     */
    private AddUserData buildAddUserData() {
        AddUserData addUserData = new AddUserData();
        addUserData.setPhoneLocNum(EvsaToUtils.parseDialCode( phoneLocalNumberText.getText().toString()));
        addUserData.setPhoneNum(EvsaToUtils.stripAllPhoneSymbols( phoneInput.getText().toString()));
        addUserData.setDoorId(permissionModel.getDoorId());
        addUserData.setUserType(getUserType());

        if (addUserData.getUserType() == 2) {
            Calendar startDay = (Calendar)startDayText.getTag();
            Calendar endDay = (Calendar)endDayText.getTag();
            Calendar startTime = (Calendar)startTimeText.getTag();
            Calendar endTime = (Calendar)endTimeText.getTag();

            // The start and end days are used unchecked. If a tag were null this would throw, but
            // validateInput rejects null tags for guests first.
            addUserData.setPeriodFr(startDay.getTimeInMillis());
            addUserData.setPeriodTo(endDay.getTimeInMillis());
            // Example: start 09:30 and end 18:00 format to "09301800", which parses to 9301800. A
            // full day, 00:00 to 23:59, formats to "00002359" and parses to 2359, the same value
            // the non-guest branch sends.
            addUserData.setAllowedTime(Integer.valueOf(String.format(Locale.US, "%02d%02d%02d%02d", startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE),
                                                                                                    endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE))));

            addUserData.setAccessWeek(getAccessWeek());

        } else {
            Calendar endCal = Calendar.getInstance();
            endCal.set(2050, 12, 31);

            addUserData.setPeriodFr(System.currentTimeMillis());
            addUserData.setPeriodTo(endCal.getTimeInMillis());
            addUserData.setAllowedTime(2359);
            addUserData.setAccessWeek(getAccessWeek());
        }

        return addUserData;
    }

    /**
     * White text marks a checked weekday and grey an unchecked one; call this whenever the checked
     * state is set in code, because only a click triggers it automatically.
     */
    private void updateToggleColor(View v) {
        ToggleButton toggleButton = (ToggleButton)v;
        if (toggleButton.isChecked()) {
            toggleButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            toggleButton.setTextColor(Color.parseColor("#828282"));
        }
    }

    /**
     * setText below fires afterTextChanged again with the formatted text. That second call matches
     * formattedPhoneNumber and returns early, which stops the loop. Any exception from formatting
     * is printed and the text is left as typed.
     */
    private void formatPhoneNumber(String s) {
        if (selectedCountryCode == null || selectedCountryCode.equals("")) {
            selectedCountryCode = EvsaToUtils.getNetworkCountryCode(this);
        }

        try {
            if (s.equals(formattedPhoneNumber)) {
                return;
            }
            formattedPhoneNumber = s;

            String cleanString = EvsaToUtils.stripAllPhoneSymbols(s);
            // The country-aware formatNumber overload is used only from API 21 up; older releases
            // fall back to the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                formattedPhoneNumber = PhoneNumberUtils.formatNumber(cleanString, selectedCountryCode);
            } else {
                formattedPhoneNumber = PhoneNumberUtils.formatNumber(cleanString);
            }
            phoneInput.setText(formattedPhoneNumber);
            // Puts the cursor at the end, because setText would otherwise move it while the user
            // is still typing.
            phoneInput.setSelection(phoneInput.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFingerprintDialog() {
        FingerprintDialog dialog = new FingerprintDialog(this);
        dialog.setListener(new FingerprintDialog.FingerprintListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // After a successful scan the dialog stays on screen for 1.3 s before it
                    // closes, and the form stays open.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 1300);
                }
            }

            @Override
            public void onUsePassword() {
                dialog.dismiss();
                showPasswordInput();
            }

            @Override
            public void onCancel() {
                // Cancelling authentication leaves the screen with RESULT_CANCELED, so the form
                // cannot be used without passing the check.
                dialog.dismiss();
                setResult(Activity.RESULT_CANCELED);

                finish();
            }
        });
        dialog.show();
    }
    /**
     * The fingerprint dialog is used only when the user enabled it in preferences and the device
     * supports it; otherwise the password dialog is shown.
     */
    private void checkAuthentication() {
        if (UserPrefs.getInstance(getApplicationContext()).isFingerprintUse() && EvsaToUtils.hasFingerprintSupport(this)) {
            showFingerprintDialog();
        } else {
            showPasswordInput();
        }
    }

    private void launchEndActivity(AddUserData data) {
        Intent endIntent = new Intent(this, DoorUserRegisterEndActivity.class);
        endIntent.putExtra("CurrentDoor", permissionModel);
        endIntent.putExtra("AddUserData", data);
        // Request code 100 is matched in onActivityResult, where a "home" action closes this
        // screen too.
        startActivityForResult(endIntent, 100);
    }

    /**
     * Returns 0 for admin, 1 for member, 2 for guest and -1 when no tag is true. The tags are
     * checked in that order and the first true one wins. The tags are first set in initViews, so
     * calling this earlier would fail on a null tag.
     */
    private int getUserType() {
        if ((boolean)adminButton.getTag()) {
            return 0;
        } else if ((boolean)memberButton.getTag()) {
            return 1;
        } else if ((boolean)guestButton.getTag()) {
            return 2;
        }
        return -1;
    }

    /**
     * Uses the same tag order as getUserType and returns an empty string when no role is selected.
     */
    private String getAuthorityName() {
        String authority = "";

        if ((boolean)adminButton.getTag()) {
            authority = getString(R.string.door_user_register_authority_admin);
        } else if ((boolean)memberButton.getTag()) {
            authority = getString(R.string.door_user_register_authority_member);
        } else if ((boolean)guestButton.getTag()) {
            authority = getString(R.string.door_user_register_authority_guest);
        }

        return authority;
    }

    /**
     * Kept as a field so the verifyPassword callback can close the same dialog after the server
     * accepts the password.
     */
    PasswordDialog dialog;
    private void showPasswordInput() {
        dialog = new PasswordDialog(this, new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                verifyPassword(password);
            }

            @Override
            public void onCancel() {
                // As with the fingerprint dialog, cancelling the password ends the screen with
                // RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picking from the Phone data URI returns a single phone row, which onActivityResult reads
        // for its name and number.
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        startActivityForResult(intent, REQUEST_CONTACT_PICK);
    }

    /**
     * Resets the guest fields to today from 00:00:00 to 23:59:59 and clears all weekdays. Each
     * weekday's colour is updated by hand because setChecked does not fire the click listener.
     */
    private void initDefaultValues() {
        Calendar startDay = Calendar.getInstance();
        startDay.set(startDay.get(Calendar.YEAR), startDay.get(Calendar.MONTH), startDay.get(Calendar.DATE), 0, 0, 0);
        startDayText.setTag(startDay);
        setDateText(startDayText, startDay);

        Calendar endDay = Calendar.getInstance();
        endDay.set(endDay.get(Calendar.YEAR), endDay.get(Calendar.MONTH), endDay.get(Calendar.DATE), 23, 59, 59);
        endDayText.setTag(endDay);
        setDateText(endDayText, endDay);

        Calendar startTime = Calendar.getInstance();
        startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DATE), 0, 0, 0);
        startTimeText.setTag(startTime);
        setTimeText(startTimeText, startTime);

        Calendar endTime = Calendar.getInstance();
        endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DATE), 23, 59, 59);
        endTimeText.setTag(endTime);
        setTimeText(endTimeText, endTime);

        ToggleButton mon = (ToggleButton) findViewById(R.id.door_user_register_weekday_mon);
        ToggleButton tue = (ToggleButton) findViewById(R.id.door_user_register_weekday_tue);
        ToggleButton wed = (ToggleButton) findViewById(R.id.door_user_register_weekday_wed);
        ToggleButton thu = (ToggleButton) findViewById(R.id.door_user_register_weekday_thu);
        ToggleButton fri = (ToggleButton) findViewById(R.id.door_user_register_weekday_fri);
        ToggleButton sat = (ToggleButton) findViewById(R.id.door_user_register_weekday_sat);
        ToggleButton sun = (ToggleButton) findViewById(R.id.door_user_register_weekday_sun);
        mon.setChecked(false);
        tue.setChecked(false);
        wed.setChecked(false);
        thu.setChecked(false);
        fri.setChecked(false);
        sat.setChecked(false);
        sun.setChecked(false);
        updateToggleColor(mon);
        updateToggleColor(tue);
        updateToggleColor(wed);
        updateToggleColor(thu);
        updateToggleColor(fri);
        updateToggleColor(sat);
        updateToggleColor(sun);
    }

    /**
     * Both pickers open at the current time, not at the time already chosen, and use a 12-hour
     * clock. The id of the tapped button decides which field is updated.
     */
    private void showTimePicker(View v) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        if (v.getId() == R.id.door_user_register_start_time) {
            new TimePickerDialog(this, startTimeSetListener, hour, minute, false).show();
        } else {
            new TimePickerDialog(this, endTimeSetListener, hour, minute, false).show();
        }
    }

    /**
     * API
     */
    private void verifyPassword(String password) {
        // A loading indicator covers the request until either callback dismisses it.
        showLoading();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                VerifyPassword.Response response = (VerifyPassword.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // Closes the password dialog only on a SUCCESS result; any other result leaves
                    // it open and shows the failure alert.
                    dialog.closeDialog();
                } else {
                    showPasswordFailError();
                }
                dismissLoading();
            }

            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
                showPasswordFailError();
            }
        });
    }

    /**
     * The send button is disabled by the caller and re-enabled in both callbacks. A result type
     * other than SUCCESS or ERROR_ALREADY_EXIST only hides the loading indicator and re-enables
     * the button.
     */
    private void addUser(final AddUserData data) {
        showLoading();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).addUser(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                AddUser.Response response = (AddUser.Response) object;
                switch (response.getResultType()) {
                    case SUCCESS:
                        // The number field is cleared before the end screen opens, so returning to
                        // this screen shows an empty field.
                        phoneInput.setText("");
                        phoneInput.requestFocus();

                        launchEndActivity(data); // result will come inside "onActivityResult"
                        break;
                    case ERROR_ALREADY_EXIST:
                        showExistError();
                        break;
                }

                dismissLoading();
                sendButton.setEnabled(true);
            }

            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
                sendButton.setEnabled(true);
                // Network or server failures show the message from the API as a warning.
                showAlertDialog(errorMessage, MessageType.WARRING, null);
            }
        });
    }

    /**
     * widget
     */
    private void setDateText(TextView v, Calendar cal){
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        v.setText(String.format(Locale.getDefault(), "%d.%02d.%02d", year, month, day));
    }

    /**
     * Shows a 24-hour HH:mm even though the picker uses a 12-hour clock, so 7:05 PM appears as
     * "19:05".
     */
    private void setTimeText(TextView v, Calendar cal){
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        v.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
    }

    /**
     * The picker opens on the date already stored in the tapped field's tag, or on today if there
     * is none. Start days cannot be before now.
     */
    private void showDatePicker(View v) {
        Calendar startCal;
        Calendar endCal;

        if (v.getId() == R.id.door_user_register_start_day_calendar) {
            startCal = (Calendar) startDayText.getTag();
        } else {
            startCal = (Calendar) endDayText.getTag();
        }

        if (startCal == null) {
            startCal = Calendar.getInstance();
        }

        int year = startCal.get(Calendar.YEAR);
        int month = startCal.get(Calendar.MONTH);
        int day = startCal.get(Calendar.DAY_OF_MONTH);

        if (v.getId() == R.id.door_user_register_start_day_calendar) {
            DatePickerDialog dlg = new DatePickerDialog(this, startDateSetListener, year, month, day);
            dlg.getDatePicker().setMinDate(System.currentTimeMillis());
            dlg.show();
        } else {
            // For the end day, the minimum is the later of the start-day tag and the current
            // end-day tag. The start tag is cloned before it is changed, so it is never altered
            // here.
            endCal = (Calendar) startDayText.getTag();
            if (endCal == null) {
                endCal = Calendar.getInstance();
            }
            endCal = (Calendar) endCal.clone();

            if (endCal.getTimeInMillis() < startCal.getTimeInMillis()) {
                endCal.setTimeInMillis(startCal.getTimeInMillis());
            }

            DatePickerDialog dlg = new DatePickerDialog(this, endDateSetListener, year, month, day);
            dlg.getDatePicker().setMinDate(endCal.getTimeInMillis());
            dlg.show();
        }
    }

    /**
     * Runs once from onCreate, after setContentView, so findViewById can find the layout views.
     * Member is the default role, and the guest-only detail layout starts hidden to match.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        phoneLocalNumberText = (TextView) findViewById(R.id.door_user_register_phone_local_number);
        this.phoneLocalNumberText.setText(EvsaToUtils.getDialCode(this));

        phoneInput = (EditText) findViewById(R.id.door_user_register_phone_input_text);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.addTextChangedListener(phoneTextWatcher);

        Button phoneLocalBtn = (Button) findViewById(R.id.door_user_register_phone_local_btn);
        phoneLocalBtn.setOnClickListener(localNumberClickListener);

        ImageButton phoneBookBtn = (ImageButton) findViewById(R.id.door_user_register_phone_book);
        phoneBookBtn.setOnClickListener(phoneBookClickListener);

        adminButton = (Button) findViewById(R.id.door_user_register_authority_admin);
        adminButton.setOnClickListener(authorityClickListener);
        memberButton = (Button) findViewById(R.id.door_user_register_authority_member);
        memberButton.setOnClickListener(authorityClickListener);
        guestButton = (Button) findViewById(R.id.door_user_register_authority_guest);
        guestButton.setOnClickListener(authorityClickListener);

        // These Boolean tags are the role state that getUserType and getAuthorityName read; the
        // button styling is separate and set by selectAuthority.
        adminButton.setTag(false);
        memberButton.setTag(true);
        guestButton.setTag(false);

        startDayText = (TextView) findViewById(R.id.door_user_register_start_day_text);
        endDayText = (TextView) findViewById(R.id.door_user_register_end_day_text);

        ImageButton startDayCalendar = (ImageButton)findViewById(R.id.door_user_register_start_day_calendar);
        startDayCalendar.setOnClickListener(calendarClickListener);

        ImageButton endDayCalendar = (ImageButton)findViewById(R.id.door_user_register_end_day_calendar);
        endDayCalendar.setOnClickListener(calendarClickListener);

        startTimeText = (TextView) findViewById(R.id.door_user_register_start_time_text);
        endTimeText = (TextView) findViewById(R.id.door_user_register_end_time_text);

        ImageButton startTimeBtn = (ImageButton)findViewById(R.id.door_user_register_start_time);
        startTimeBtn.setOnClickListener(timeClickListener);

        ImageButton endTimeBtn = (ImageButton)findViewById(R.id.door_user_register_end_time);
        endTimeBtn.setOnClickListener(timeClickListener);

        ToggleButton mon = (ToggleButton) findViewById(R.id.door_user_register_weekday_mon);
        mon.setOnClickListener(weekdayClickListener);

        ToggleButton tue = (ToggleButton) findViewById(R.id.door_user_register_weekday_tue);
        tue.setOnClickListener(weekdayClickListener);

        ToggleButton wed = (ToggleButton) findViewById(R.id.door_user_register_weekday_wed);
        wed.setOnClickListener(weekdayClickListener);

        ToggleButton thu = (ToggleButton) findViewById(R.id.door_user_register_weekday_thu);
        thu.setOnClickListener(weekdayClickListener);

        ToggleButton fri = (ToggleButton) findViewById(R.id.door_user_register_weekday_fri);
        fri.setOnClickListener(weekdayClickListener);

        ToggleButton sat = (ToggleButton) findViewById(R.id.door_user_register_weekday_sat);
        sat.setOnClickListener(weekdayClickListener);

        ToggleButton sun = (ToggleButton) findViewById(R.id.door_user_register_weekday_sun);
        sun.setOnClickListener(weekdayClickListener);

        sendButton = (Button) findViewById(R.id.door_user_register_send_btn);

        LinearLayout detailLayout = (LinearLayout) findViewById(R.id.door_user_register_detail_layout);
        detailLayout.setVisibility(View.GONE);

        // Replaces backClickListener, so the back button reports RESULT_OK to the caller before
        // finishing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Disabled before validation so a second tap cannot send twice while the request
                // is in flight; every path that does not call addUser re-enables it at once.
                sendButton.setEnabled(false);

                if (validateInput()) {
                    AddUserData data = buildAddUserData();
                    addUser(data);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initViews, and the intent extras must be read before any click
        // can build a request that uses permissionModel.
        setContentView(R.layout.activity_door_user_register);

        // The "CurrentDoor" extra is required; without it getDoorId throws and the screen never
        // opens.
        permissionModel = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        doorId = permissionModel.getDoorId();
        userModel = (UserModel) getIntent().getSerializableExtra("UserModel");

        initViews();

        // The screen is gated behind fingerprint or password only for EVSATO auth with lock
        // settings turned on.
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO &&
                UserPrefs.getInstance(getApplicationContext()).isLockSettingsUse()) {
            checkAuthentication();
        }
    }


    /**
     * internal processes
     */
    protected void hideLoading() {
        // Delegates to initApp; both SMS confirm listeners call it before acting.
        initApp();
    }

    /**
     * Builds a 7-character string of 0s and 1s. For example, only Monday and Friday checked gives
     * "0100010".
     */
    protected String getAccessWeek() {

        ToggleButton mon = (ToggleButton) findViewById(R.id.door_user_register_weekday_mon);
        ToggleButton tue = (ToggleButton) findViewById(R.id.door_user_register_weekday_tue);
        ToggleButton wed = (ToggleButton) findViewById(R.id.door_user_register_weekday_wed);
        ToggleButton thu = (ToggleButton) findViewById(R.id.door_user_register_weekday_thu);
        ToggleButton fri = (ToggleButton) findViewById(R.id.door_user_register_weekday_fri);
        ToggleButton sat = (ToggleButton) findViewById(R.id.door_user_register_weekday_sat);
        ToggleButton sun = (ToggleButton) findViewById(R.id.door_user_register_weekday_sun);

        String accessWeekRet = "";

        // one digit per weekday, starting with Sunday
        int value = sun.isChecked() ? 1 : 0;
        accessWeekRet += String.valueOf(value);

        value = mon.isChecked() ? 1 : 0;
        accessWeekRet += String.valueOf(value);

        value = tue.isChecked() ? 1 : 0;
        accessWeekRet += String.valueOf(value);

        value = wed.isChecked() ? 1 : 0;
        accessWeekRet += String.valueOf(value);

        value = thu.isChecked() ? 1 : 0;
        accessWeekRet += String.valueOf(value);

        value = fri.isChecked() ? 1 : 0;
        accessWeekRet += String.valueOf(value);

        value = sat.isChecked() ? 1 : 0;
        accessWeekRet += String.valueOf(value);

        return accessWeekRet;
    }

    /**
     * True when every weekday toggle is off, which validateInput rejects for guests.
     */
    protected boolean isWeekdayNone() {
        return getAccessWeek().equals("0000000");
    }

    /**
     * Both numbers must be all digits for Long.valueOf; equal dial codes and equal numeric values
     * count as the same phone.
     */
    protected boolean isSamePhone(int localNum1, String number1, int localNum2, String number2) {
        long num1 = Long.valueOf(number1);
        long num2 = Long.valueOf(number2);
        return (localNum1 == localNum2) && (num1 == num2);
    }

    /**
     * Needs all four Calendar tags. Days are compared as yyyyMMdd numbers, which keep calendar
     * order because the year is the most significant part. The end day may not be before today,
     * and the daily window must end at least one minute after it starts.
     */
    protected boolean isPeriodValid() {
        Calendar startDay = (Calendar) startDayText.getTag();
        Calendar endDay = (Calendar) endDayText.getTag();
        Calendar startTime = (Calendar) startTimeText.getTag();
        Calendar endTime = (Calendar) endTimeText.getTag();

        if (startDay == null || endDay == null || startTime == null || endTime == null) {
            return false;
        }

        Calendar nowCal = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        long startDayM = Long.valueOf(dateFormat.format(startDay.getTimeInMillis()));
        long endDayM = Long.valueOf(dateFormat.format(endDay.getTimeInMillis()));
        long nowM = Long.valueOf(dateFormat.format(nowCal.getTimeInMillis()));

        if (startDayM > endDayM) {
            return false;
        }

        if (endDayM < nowM) {
            return false;
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
        // As HHmm numbers, 09:30 becomes 930 and 18:00 becomes 1800. 1800 minus 930 passes, while
        // equal start and end times give 0 and fail the check below.
        long startTimeM = Long.valueOf(timeFormat.format(startTime.getTimeInMillis()));
        long endTimeM = Long.valueOf(timeFormat.format(endTime.getTimeInMillis()));

        if (startTimeM > endTimeM) {
            return false;
        }

        long term = endTimeM - startTimeM;
        if (term < 1) {
            return false;
        }

        return true;
    }

    /**
     * Sets the role tags for the tapped button and gives it the selected look. The drawable shows
     * the role's "on" icon above the text.
     */
    protected void selectAuthority(View v) {
        int res = R.drawable.door_user_mgt_ico_admin_on;

        if (v.getId() == R.id.door_user_register_authority_admin) {
            res = R.drawable.door_user_mgt_ico_admin_on;

            adminButton.setTag(true);
            memberButton.setTag(false);
            guestButton.setTag(false);

        } else if (v.getId() == R.id.door_user_register_authority_member) {
            res = R.drawable.door_user_mgt_ico_member_on;

            adminButton.setTag(false);
            memberButton.setTag(true);
            guestButton.setTag(true);

        } else {
            res = R.drawable.door_user_mgt_ico_guest_on;

            adminButton.setTag(false);
            memberButton.setTag(false);
            guestButton.setTag(true);
        }

        // The button is looked up by the tapped view's id, so v must be one of the three role
        // buttons.
        Button selectedV = (Button) findViewById(v.getId());
        selectedV.setTextColor(Color.parseColor("#FFFFFF"));
        selectedV.setBackgroundColor(Color.parseColor("#999999"));
        selectedV.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
    }

    /**
     * Looks the buttons up again by id and restores the unselected colours and "off" icons; it
     * does not change the role tags.
     */
    protected void resetAuthorityButtons() {
        Button adminButton = (Button) findViewById(R.id.door_user_register_authority_admin);
        adminButton.setTextColor(Color.parseColor("#999999"));
        adminButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        adminButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_admin_off, 0, 0);

        Button memberButton = (Button) findViewById(R.id.door_user_register_authority_member);
        memberButton.setTextColor(Color.parseColor("#999999"));
        memberButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        memberButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_member_off, 0, 0);

        Button guestButton = (Button) findViewById(R.id.door_user_register_authority_guest);
        guestButton.setTextColor(Color.parseColor("#999999"));
        guestButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        guestButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_guest_off, 0, 0);
    }

    /**
     * The dates, time window and weekdays are shown only for guests, matching validateInput, which
     * checks them only for type 2.
     */
    protected void updateDetailLayout(View v) {
        boolean visible = false;

        if (v.getId() == R.id.door_user_register_authority_guest) {
            visible = true;
        }

        LinearLayout detailLayout = (LinearLayout) findViewById(R.id.door_user_register_detail_layout);
        detailLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void prepareSmsSend() {
        checkAccountsPermission();
    }

    /**
     * The message is the inviter's name in brackets and quotes, followed by the localized invite
     * text, sent to the given number.
     */
    protected void sendSmsInvite(String name, String number) {
        String msg = String.format(Locale.getDefault(), "['%s'] %s", name, getString(R.string.door_user_register_sms_send_msg1));

        sendSms(number, msg);
    }

    /**
     * popup
     */
    protected void showLocalNumberError() {
        String msg = getString(R.string.door_user_register_phone_msg);

        showAlertDialog(msg, MessageType.WARRING, okClickListener);
    }

    protected void showPhoneNumberError() {
        String msg = getString(R.string.door_user_register_phone_msg);

        showAlertDialog(msg, MessageType.WARRING, okClickListener);
    }

    protected void showAuthorityEditError() {
        String msg = getString(R.string.door_user_mgt_authority_edit_check);

        showAlertDialog(msg, MessageType.WARRING, okClickListener);
    }

    protected void showExistError() {
        String msg = getString(R.string.door_user_register_exist_msg);
        showAlertDialog(msg, MessageType.WARRING, okClickListener);
    }


    protected void showPasswordFailError() {
        String msg = getString(R.string.my_page_password_change_confirm_fail_msg1);
        showAlertDialog(msg, MessageType.WARRING, okClickListener);
    }

    /**
     * The text joins number, name and two localized messages with spaces. The second message has
     * the current role name substituted into it.
     */
    protected void showSuccessDialog(String number, String name, View.OnClickListener okClickListener) {
        String msg1 = getString(R.string.door_user_register_success_msg1);
        String msg2 = String.format(getString(R.string.door_user_register_success_msg2), getAuthorityName());

        String msg = String.format("%s %s %s %s ", number, name, msg1, msg2);
        showMessageDialog(msg, MessageType.INFORMATION, okClickListener);
    }

    protected void showSmsConfirm(View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
        String msg = getString(R.string.door_user_register_sms_send_msg);
        showConfirmDialog(msg, MessageType.INFORMATION, okClickListener, cancelClickListener);
    }

    /**
     * common
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            clearSession();
            return;
        }
    };

    /**
     * Checks the accounts permission, then asks whether to send an SMS invite.
     */
    View.OnClickListener smsConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            prepareSmsSend();

            showSmsConfirm(smsSendClickListener, smsCancelClickListener);
        }
    };

    View.OnClickListener smsSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The dial code is added only when it differs from the device's own. For example, dial
            // code 44 with input "1234" becomes "+441234"; with a matching code the input is sent
            // as typed, symbols included.
            hideLoading();

            int currentLocalNumber = EvsaToUtils.getDialCodeNumber(v.getContext());
            int localNumber = EvsaToUtils.parseDialCode( phoneLocalNumberText.getText().toString());
            String phoneNumber = phoneInput.getText().toString();

            if (currentLocalNumber != localNumber) {
                phoneNumber = String.format(Locale.US, "+%d%s", localNumber, phoneNumber);
            }

            sendSmsInvite(permissionModel.getUserName(), phoneNumber);

            // After the invite the number field is cleared for the next entry, the same as on
            // cancel.
            phoneInput.setText("");
            phoneInput.requestFocus();
        }
    };

    View.OnClickListener smsCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hideLoading();

            phoneInput.setText("");
            phoneInput.requestFocus();

            return;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONTACT_PICK:
                if (resultCode == RESULT_OK) {
                    String name = "";
                    String number = "";

                    // Reads the first row of the picked contact; only the number is written into
                    // the field, and the text watcher then reformats it once it has 8 or more
                    // digits.
                    Uri contactData = data.getData();
                    Cursor cursor = getContentResolver().query(contactData, new String[]{ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                                                                          ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
                    cursor.moveToFirst();
                    name = cursor.getString(0);
                    number = cursor.getString(1);

                    this.phoneInput.setText(number);

                    cursor.close();
                }
                break;
            case 100:
                // Only a RESULT_OK with action "home" from the end screen closes this screen and
                // passes the same intent on; any other result leaves the form open for another
                // user.
                if (resultCode == RESULT_OK && data.getAction().equals("home")) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
