/*
 * Registers a new user on one door: it reads the door and the signed-in user from the launching
 * intent, may first ask for a fingerprint or a password, and then collects a phone number, a
 * country prefix and a role. The phone number can be typed (and is auto-formatted) or picked from
 * contacts. For the guest role it also collects a date range, a daily time window and weekdays,
 * each stored as a Calendar tag or toggle state on its view. Pressing send runs validateInput,
 * then buildAddUserData, then addUser2; on success DoorUserRegisterEndActivity opens with request
 * code 100, and a "home" result from it is passed back up. Most click handlers share one
 * lastClickTime debounce, so a second tap within one second on any guarded control is ignored.
 */
package com.quavolio.unicor.activity;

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

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.CountryCodeListDialog;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.unicor.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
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

public class DoorUserRegisterActivity extends BaseActivity {
    /**
     * Request code for the contact picker; onActivityResult matches on it, and it must stay
     * distinct from the 100 that openRegisterEnd uses.
     */
    private static final int REQUEST_PICK_CONTACT = 2001;


    /**
     * elapsedRealtime of the last accepted click, shared by every debounced listener here, so a
     * tap on one control also blocks a tap on another for 1000 ms.
     */
    private long lastClickTime = 0;

    // 활성화한 도어
    private PermissionRelatedDataModel currentDoor;
    /**
     * Signed-in user from the "UserModel" extra; validateInput compares its phone prefix and
     * number against the input so the user cannot add their own number.
     */
    private UserModel userModel;

    protected ImageButton topLeftButton;

    /**
     * Shows the country calling prefix as text; other methods turn it into an int with
     * AppUtils.getPhoneLocNumOnly.
     */
    protected TextView phoneLocalNumber;
    protected EditText phoneInput;


    protected Button adminButton;
    protected Button memberButton;
    protected Button guestButton;
    protected TextView startDayText;
    protected TextView endDayText;
    protected TextView startTimeText;
    protected TextView endTimeText;
    protected Button sendButton;

    // 전화번호 포멧팅을 위한 변수들
    private String lastPhoneText;//전 텍스트
    /**
     * Country value handed to PhoneNumberUtils.formatNumber; set from the name the country dialog
     * reports, or filled lazily from AppUtils.getMobileCountryCode when still null or empty.
     */
    String countryCode;

    private void initDefaultDates() {
        // default
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        startDayText.setTag(calendar);
        setDateText(startDayText, calendar);

        calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        endDayText.setTag(calendar);
        setDateText(endDayText, calendar);

        calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        startTimeText.setTag(calendar);
        setTimeText(startTimeText, calendar);

        calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        endTimeText.setTag(calendar);
        setTimeText(endTimeText, calendar);

        ToggleButton monToggle = findViewById(R.id.door_user_register_weekday_mon);
        ToggleButton tueToggle = findViewById(R.id.door_user_register_weekday_tue);
        ToggleButton wedToggle = findViewById(R.id.door_user_register_weekday_wed);
        ToggleButton thuToggle = findViewById(R.id.door_user_register_weekday_thu);
        ToggleButton friToggle = findViewById(R.id.door_user_register_weekday_fri);
        ToggleButton satToggle = findViewById(R.id.door_user_register_weekday_sat);
        ToggleButton sunToggle = findViewById(R.id.door_user_register_weekday_sun);

        monToggle.setChecked(false);
        tueToggle.setChecked(false);
        wedToggle.setChecked(false);
        thuToggle.setChecked(false);
        friToggle.setChecked(false);
        satToggle.setChecked(false);
        sunToggle.setChecked(false);

        updateWeekdayColor(monToggle);
        updateWeekdayColor(tueToggle);
        updateWeekdayColor(wedToggle);
        updateWeekdayColor(thuToggle);
        updateWeekdayColor(friToggle);
        updateWeekdayColor(satToggle);
        updateWeekdayColor(sunToggle);

    }

    private void showCountryCodeDialog() {
        // The dialog reports the chosen entry through countryCodeCallback, which updates both
        // countryCode and the prefix text.
        CountryCodeListDialog listDialog = new CountryCodeListDialog(this, countryCodeCallback);
        listDialog.show();
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounce: a click less than 1000 ms after the last accepted one is dropped without
            // updating lastClickTime.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }

            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            //----------------

            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };


    View.OnClickListener countryCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }

            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            //----------------
            showCountryCodeDialog();
        }
    };

    /**
     * formatPhoneNumber calls setText on the same field, which fires this watcher again; the
     * lastPhoneText check inside formatPhoneNumber ends that loop.
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // 숫자가 8자리 이상이면 전화번호 형식으로 포맷한다.
            int len = AppUtils.getPhoneNumOnly(editable.toString()).length();
            // Counts digits only, so separators do not count: "1234567" (7 digits) stays as typed,
            // while "12345678" is reformatted for the current country.
            if (len >= 8) {
                formatPhoneNumber(editable.toString());
            }
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }

            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            //----------------

            showSuccessDialog("", "", null);
        }
    };

    View.OnClickListener contactPickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }

            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            //----------------

            pickContact();
        }
    };

    View.OnClickListener authorityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }

            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            //----------------
            resetAuthorityButtons();
            // Order matters: resetAuthorityButtons turns every button to its off style first,
            // selectAuthority then restyles only the clicked one and sets the Boolean tags, and
            // toggleDetailLayout shows the guest-only period section.
            selectAuthority(v);
            toggleDetailLayout(v);
        }
    };

    View.OnClickListener dayPickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }
            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            //----------------
            showDatePicker(v);
        }
    };

    View.OnClickListener timePickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }
            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            //----------------
            showTimePicker(v);
        }
    };

    View.OnClickListener weekdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Not debounced. A ToggleButton has already flipped its checked state before onClick
            // runs, so the color follows the new state.
            updateWeekdayColor(v);
        }
    };

    DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            // Start day is pinned to 00:00:00 of the chosen date; month is zero-based, as the
            // DatePicker reports it.
            calendar.set(year, month, dayOfMonth, 0, 0, 0);
            startDayText.setTag(calendar);
            setDateText(startDayText, calendar);
        }
    };

    DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // End day is pinned to 23:59:59, so the whole last day lies inside the period sent as
            // periodTo.
            calendar.set(year, month, dayOfMonth, 23, 59, 59);
            endDayText.setTag(calendar);
            setDateText(endDayText, calendar);
        }
    };

    TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            // Only HOUR_OF_DAY and MINUTE of this Calendar are read later, by isPeriodValid and
            // buildAddUserData; the date part is just today.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
            startTimeText.setTag(calendar);
            setTimeText(startTimeText, calendar);
        }
    };

    TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            // Same as the start time: the tag keeps today's date and the chosen hour and minute,
            // and only the hour and minute matter downstream.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
            endTimeText.setTag(calendar);
            setTimeText(endTimeText, calendar);
        }
    };

    private CountryCodeListDialog.ICountryCodeListCallback countryCodeCallback = new CountryCodeListDialog.ICountryCodeListCallback() {
        @Override
        public void onSelectedValue(String countryName, String countryAreaCode) {
            // The dialog's name value becomes the formatting country, and its area code becomes
            // the visible prefix that getPhoneLocNumOnly parses.
            countryCode = countryName;
            phoneLocalNumber.setText(countryAreaCode);
        }
    };

    View.OnClickListener confirmDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }

            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            // Shared OK handler for the warning dialogs raised by validation, existing-user and
            // password-failure messages.
            closeWarningDialog();
        }
    };

    View.OnClickListener smsOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }

            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            dismissDialogs();
            showSmsDialog(smsSendListener, smsCancelListener);
        }
    };

    View.OnClickListener smsSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }

            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            //--------------------------

            dismissConfirm();
            int countryNum = AppUtils.getCountryNumberInt(v.getContext());
            int phoneLocNum = AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString());
            String phoneNum = phoneInput.getText().toString();

            String destPhone;
            if (countryNum == phoneLocNum)
                destPhone = phoneNum;
            else
                destPhone = String.format(Locale.getDefault(), "+%d%s", phoneLocNum, phoneNum);
            showSmsSentMessage(currentDoor.getUserName(), destPhone);
            phoneInput.setText("");
            phoneInput.requestFocus();
        }
    };

    View.OnClickListener smsCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                return;
            }

            // 마지막 클릭 시간 업데이트
            lastClickTime = SystemClock.elapsedRealtime();
            //--------------------------
            dismissConfirm();
            phoneInput.setText("");
            phoneInput.requestFocus();
        }
    };


    /**
     * Kept as a field so the verifyPassword4 server callback can close the same dialog once the
     * password is accepted.
     */
    PasswordConfirmDialog passwordDialog;

    /**
     * Assumes validateInput has passed: for guests it casts the four Calendar tags and calls them
     * without a null check, and only isPeriodValid has ruled out null tags.
     */
    private AddUserData buildAddUserData() {
        AddUserData addUserData = new AddUserData();
        int countryInt = AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString());
        // Phone is sent as digits only, with the prefix as a separate int, so any formatting added
        // by the watcher is stripped here.
        String phoneNo = AppUtils.getPhoneNumOnly(phoneInput.getText().toString());
        addUserData.setPhoneLocNum(countryInt);
        addUserData.setPhoneNum(phoneNo);
        addUserData.setDoorId(currentDoor.getDoorId());
        // 권한 구하기
        addUserData.setUserType(getUserType());

        // 2 is the guest value from getUserType; only guests get the picked period, time window
        // and weekdays.
        if (addUserData.getUserType() == 2) {
            Calendar startDayCal = (Calendar) startDayText.getTag();
            Calendar endDayCal = (Calendar) endDayText.getTag();
            Calendar startTimeCal = (Calendar) startTimeText.getTag();
            Calendar endTimeCal = (Calendar) endTimeText.getTag();

            addUserData.setPeriodFr(startDayCal.getTimeInMillis());
            addUserData.setPeriodTo(endDayCal.getTimeInMillis());
            // Packs start and end hour and minute as HHmmHHmm. For example, 09:30 to 18:00 gives
            // "09301800", and Integer.valueOf turns it into 9301800.
            String allowedTimeStr = String.format(Locale.getDefault(), "%02d%02d%02d%02d",
                    startTimeCal.get(Calendar.HOUR_OF_DAY),
                    startTimeCal.get(Calendar.MINUTE),
                    endTimeCal.get(Calendar.HOUR_OF_DAY),
                    endTimeCal.get(Calendar.MINUTE));
            // Leading zeros vanish in the int: 00:00 to 23:59 gives "00002359", which becomes
            // 2359, the same value the non-guest branch sets for a full day.
            addUserData.setAllowedTime(Integer.valueOf(allowedTimeStr));

            String accessWeeks = getAccessWeek();
            addUserData.setAccessWeek(accessWeeks);
        } else {
            // Admins and members get a period from now to a fixed far date, a full-day time window
            // and whatever weekday toggles are set.
            Calendar endCal = Calendar.getInstance();
            endCal.set(2050, 12, 31);
            addUserData.setPeriodFr(System.currentTimeMillis());
            addUserData.setPeriodTo(endCal.getTimeInMillis());
            addUserData.setAllowedTime(2359);
            String accessWeeks = getAccessWeek();
            addUserData.setAccessWeek(accessWeeks);
        }

        return addUserData;
    }

    /**
     * Checks run in a fixed order: prefix present, phone present, not the user's own number, then
     * guest period and weekdays. The first failure shows a warning and returns false.
     */
    private boolean validateInput() {
        String phoneLocStr = phoneLocalNumber.getText().toString();
        if (phoneLocStr.equals("")) {
            showPhoneEmptyMsg();
            return false;
        }

        String phoneStr = phoneInput.getText().toString();
        if (phoneStr.equals("")) {
            // The empty-phone message uses the same string resource as showPhoneEmptyMsg, so both
            // cases show one text.
            showPhoneInvalidMsg();
            return false;
        }

        // 본인 번호인지 체크한다.
        int phoneLocNumInt = AppUtils.getPhoneLocNumOnly(phoneLocStr);
        String phoneNum = AppUtils.getPhoneNumOnly(phoneStr);
        // Compares the parsed prefix int and the digits-only number with the stored user's values;
        // see isSamePhone for how numbers are compared.
        if (isSamePhone(userModel.getPhoneLocalNum(), userModel.getPhoneNum(), phoneLocNumInt, phoneNum)) {
            showPhoneInvalidMsg();
            return false;
        }

        // 게스트인 경우 기간과 요일을 체크한다.
        if (getUserType() == 2) {
            // 기간 체크를 한다.
            if (!isPeriodValid()) {
                // Guest period failures and empty-weekday failures both show the same
                // authority-check warning.
                showAuthorityEditCheck();
                return false;
            }

            // 최소 하나의 요일 선택하였는지 체크한다.
            if (isWeekdayNone()) {
                showAuthorityEditCheck();
                return false;
            }
        }

        return true;
    }

    /**
     * 지문 인증 팝업을 띄운다.
     */
    private void showFingerPrintDialog() {
        // 팝업 창 식별자
        FingerPrintConfirmDialog fingerPrintPopup = new FingerPrintConfirmDialog(DoorUserRegisterActivity.this);

        // 팝업 창에 사용할 콜백 : 지문 인증 성공 및 실패 여부, 취소 버튼, 비밀번호 사용 버튼을 누를 시 실행한다.
        FingerPrintConfirmDialog.IFingerCheckCallback sFingerCheckCallback = new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override // 지문 인증 성공 및 실패 여부 : 지문 인증이 성공할 경우 팝업 창을 1.3초 뒤 닫는다.
            public void onAuthentication(boolean is_success) {
                // Only success is acted on here: after success the popup stays visible 1300 ms
                // before being dismissed, so its result can be seen.
                if (is_success) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            fingerPrintPopup.dismiss();
                        }
                    }, 1300);
                }
            }

            @Override // 취소 버튼 클릭 : 팝업창을 닫고 화면을 종료한다.
            public void onCancel() {
                fingerPrintPopup.dismiss();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override // 비밀번호 사용 버튼 : 팝업창을 닫고 비밀번호 입력 팝업창을 띄운다.
            public void onUsePassword() {
                fingerPrintPopup.dismiss();
                // Switching to password closes the fingerprint popup first, so only one
                // authentication dialog is shown at a time.
                showPasswordDialog();
            }
        };
        // 설정한 콜백을 팝업 창에 넘기고 팝업 창을 보여준다.
        fingerPrintPopup.setIFingerCheckCallback(sFingerCheckCallback);
        fingerPrintPopup.show();
    }

    private int getUserType() {
        // Each authority button must hold a Boolean tag before this runs, because the cast to
        // boolean fails on null; initViews sets all three.
        boolean isAdmin = (boolean) adminButton.getTag();
        // Tags are tested in admin, member, guest order, and the first true one wins. It returns
        // 0, 1 or 2, or -1 when none is true.
        if (isAdmin) return 0;
        boolean isMember = (boolean) memberButton.getTag();
        if (isMember) return 1;
        boolean isGuest = (boolean) guestButton.getTag();
        if (isGuest) return 2;

        return -1;
    }

    /**
     * Uses the same tag order as getUserType and returns the matching display string, or "" when
     * no tag is true; showSuccessDialog puts it in its message.
     */
    private String getAuthorityName() {
        boolean isAdmin = (boolean) adminButton.getTag();
        if (isAdmin) return getString(R.string.door_user_register_authority_admin);
        boolean isMember = (boolean) memberButton.getTag();
        if (isMember) return getString(R.string.door_user_register_authority_member);
        boolean isGuest = (boolean) guestButton.getTag();
        if (isGuest) return getString(R.string.door_user_register_authority_guest);

        return "";
    }

    // 비밀번호 확인 팝업을 띄운다.
    private void showPasswordDialog() {
        passwordDialog = new PasswordConfirmDialog(DoorUserRegisterActivity.this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onCancel() {
                // Cancelling the password prompt leaves the screen with RESULT_CANCELED, so the
                // user cannot reach the form without authenticating.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onInputValue(String password) {
                // The typed password goes to the server; the dialog stays open until
                // verifyPassword4 sees a success result.
                verifyPassword4(password);
            }
        });
        passwordDialog.show();
    }

    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picking from the phone-number data rows makes the returned URI point at one number row,
        // which onActivityResult queries for name and number columns.
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }

    /**
     * Looks up every view and attaches its listeners; onCreate must call it before anything that
     * reads these fields or the authority tags.
     */
    private void initViews() {
        topLeftButton = findViewById(R.id.top_menu_left_button);
        topLeftButton.setOnClickListener(backClickListener);

        phoneLocalNumber = findViewById(R.id.door_user_register_phone_local_number);
        // The prefix starts as the device's own country number, so a local number can be entered
        // without opening the country dialog.
        phoneLocalNumber.setText(AppUtils.getCountryNumber(this));
        phoneInput = findViewById(R.id.door_user_register_phone_input_text);

        // Shows the phone keypad; the watcher still has to remove separators, since digits are
        // extracted with getPhoneNumOnly.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

        phoneInput.addTextChangedListener(phoneTextWatcher);

        Button countryButton = findViewById(R.id.door_user_register_phone_local_btn);
        countryButton.setOnClickListener(countryCodeClickListener);

        ImageButton phoneBookButton = findViewById(R.id.door_user_register_phone_book);
        phoneBookButton.setOnClickListener(contactPickClickListener);


        // 권한 부여.
        adminButton = findViewById(R.id.door_user_register_authority_admin);
        adminButton.setOnClickListener(authorityClickListener);
        memberButton = findViewById(R.id.door_user_register_authority_member);
        memberButton.setOnClickListener(authorityClickListener);
        guestButton = findViewById(R.id.door_user_register_authority_guest);
        guestButton.setOnClickListener(authorityClickListener);

        // Member is the default role; getUserType and getAuthorityName depend on these Boolean
        // tags being present.
        adminButton.setTag(false);
        memberButton.setTag(true);
        guestButton.setTag(false);

        // 기간제

        startDayText = findViewById(R.id.door_user_register_start_day_text);
        endDayText = findViewById(R.id.door_user_register_end_day_text);

        ImageButton startDayButton = findViewById(R.id.door_user_register_start_day_calendar);
        startDayButton.setOnClickListener(dayPickClickListener);
        ImageButton endDayButton = findViewById(R.id.door_user_register_end_day_calendar);
        endDayButton.setOnClickListener(dayPickClickListener);

        // 시간제
        startTimeText = findViewById(R.id.door_user_register_start_time_text);
        endTimeText = findViewById(R.id.door_user_register_end_time_text);

        ImageButton startTimeButton = findViewById(R.id.door_user_register_start_time);
        startTimeButton.setOnClickListener(timePickClickListener);
        ImageButton endTimeButton = findViewById(R.id.door_user_register_end_time);
        endTimeButton.setOnClickListener(timePickClickListener);

        // 요일 선택 토글버튼.
        ToggleButton monToggle = findViewById(R.id.door_user_register_weekday_mon);
        monToggle.setOnClickListener(weekdayClickListener);
        ToggleButton tueToggle = findViewById(R.id.door_user_register_weekday_tue);
        tueToggle.setOnClickListener(weekdayClickListener);
        ToggleButton wedToggle = findViewById(R.id.door_user_register_weekday_wed);
        wedToggle.setOnClickListener(weekdayClickListener);
        ToggleButton thuToggle = findViewById(R.id.door_user_register_weekday_thu);
        thuToggle.setOnClickListener(weekdayClickListener);
        ToggleButton friToggle = findViewById(R.id.door_user_register_weekday_fri);
        friToggle.setOnClickListener(weekdayClickListener);
        ToggleButton satToggle = findViewById(R.id.door_user_register_weekday_sat);
        satToggle.setOnClickListener(weekdayClickListener);
        ToggleButton sunToggle = findViewById(R.id.door_user_register_weekday_sun);
        sunToggle.setOnClickListener(weekdayClickListener);

        // 전송 버튼.
        sendButton = findViewById(R.id.door_user_register_send_btn);

        // 초기 상태를 설정한다.
        LinearLayout detailLayout = findViewById(R.id.door_user_register_detail_layout);
        // Hidden to match the default member role; toggleDetailLayout shows it only while guest is
        // selected.
        detailLayout.setVisibility(View.GONE);

        // This listener finishes with RESULT_OK, so the caller sees a normal return even when no
        // user was added.
        topLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                    return;
                }
                // 마지막 클릭 시간 업데이트
                lastClickTime = SystemClock.elapsedRealtime();
                //----------------

                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) { // 중복 클릭인경우
                    return;
                }
                // 마지막 클릭 시간 업데이트
                lastClickTime = SystemClock.elapsedRealtime();
                //----------------

                sendButton.setEnabled(false);
                if (validateInput()) {
                    AddUserData addUserData = buildAddUserData();
                    addUser2(addUserData);

                } else {
                    sendButton.setEnabled(true);
                }
            }
        });
    }

    private void checkLockAuthentication() {
        // The fingerprint prompt needs both the app setting and device support; otherwise the
        // password prompt is used.
        if (AppInfo.getInstance(getApplicationContext()).getFingerprintUse() && AppUtils.checkFingerprintSupport(this)) {
            // 지문 인증을 사용하고, 단말기에서도 지문을 지원하는 경우 : 지문 인증 팝업을 띄운다.
            showFingerPrintDialog();
        } else {
            // 그 외의 경우 : 비밀번호 입력 팝업을 띄운다.
            showPasswordDialog();
        }
    }

    protected void dismissConfirm() {
        // Thin wrapper so dialog handling stays overridable in subclasses.
        closeConfirmDialog();
    }

    /**
     * 선택된 요일을 일요일부터 토요일 순서의 1, 0 문자열로 만든다.
     *
     * @return 요일 선택 문자열
     */
    protected String getAccessWeek() {
        ToggleButton monCheck = findViewById(R.id.door_user_register_weekday_mon);
        ToggleButton tueCheck = findViewById(R.id.door_user_register_weekday_tue);
        ToggleButton wedCheck = findViewById(R.id.door_user_register_weekday_wed);
        ToggleButton thuCheck = findViewById(R.id.door_user_register_weekday_thu);
        ToggleButton friCheck = findViewById(R.id.door_user_register_weekday_fri);
        ToggleButton satCheck = findViewById(R.id.door_user_register_weekday_sat);
        ToggleButton sunCheck = findViewById(R.id.door_user_register_weekday_sun);

        String accessWeeks = "";
        // Sunday comes first. For example, with only Monday and Friday checked the result is
        // "0100010"; with none checked it is "0000000", which isWeekdayNone tests for.
        accessWeeks = sunCheck.isChecked() ? "1" : "0";
        accessWeeks += monCheck.isChecked() ? "1" : "0";
        accessWeeks += tueCheck.isChecked() ? "1" : "0";
        accessWeeks += wedCheck.isChecked() ? "1" : "0";
        accessWeeks += thuCheck.isChecked() ? "1" : "0";
        accessWeeks += friCheck.isChecked() ? "1" : "0";
        accessWeeks += satCheck.isChecked() ? "1" : "0";

        return accessWeeks;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Result of pickContact. The chosen number goes into phoneInput as stored in contacts,
            // and the phone watcher then reformats it.
            case REQUEST_PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor cursor = getContentResolver().query(contactData,
                            new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                            null, null, null);
                    // Reads the first row: column 0 is DISPLAY_NAME and column 1 is NUMBER, in the
                    // projection order given above.
                    cursor.moveToFirst();
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    phoneInput.setText(number);
                    cursor.close();
                }
                break;
        }

        // Request 100 comes from openRegisterEnd. When the end screen returns with action "home",
        // this screen forwards RESULT_OK and the same intent to its own caller and closes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    if (data.getAction().equals("home")) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
            }
        }
        // Always calls super after local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_register);

        Intent intent = getIntent();
        // The "CurrentDoor" and "UserModel" extras must be present; getDoorId is called on the
        // door at once.
        currentDoor = (PermissionRelatedDataModel) intent.getSerializableExtra("CurrentDoor");
        // currentDoorId is a field inherited from BaseActivity and is assigned from the door
        // passed in.
        currentDoorId = currentDoor.getDoorId();
        userModel = (UserModel) intent.getSerializableExtra("UserModel");

        // Views are built before any authentication prompt, so the form already exists behind the
        // dialog.
        initViews();

        // Lock authentication is asked only for the EVSATO auth type and only when lock settings
        // are turned on in AppInfo.
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO) {
            if (AppInfo.getInstance(getApplicationContext()).isLockSettingsUse()) {
                checkLockAuthentication();
            }
        }
    }

    protected boolean isWeekdayNone() {
        String daysCheck = getAccessWeek();
        // True when no weekday toggle is checked, meaning access is allowed on no day.
        return daysCheck.equals("0000000");
    }

    /**
     * Validates the guest period from the four Calendar tags; returns false on any rule failure
     * and true only when all pass.
     */
    protected boolean isPeriodValid() {

        Calendar startDayCal = (Calendar) startDayText.getTag();
        Calendar endDayCal = (Calendar) endDayText.getTag();
        Calendar startTimeCal = (Calendar) startTimeText.getTag();
        Calendar endTimeCal = (Calendar) endTimeText.getTag();

        Calendar currentDate = Calendar.getInstance();

        // Any date or time view without a Calendar tag fails the check, which is what keeps
        // buildAddUserData's casts safe.
        if (startDayCal == null ||
                endDayCal == null ||
                startTimeCal == null ||
                endTimeCal == null) return false;

        DLog.d(String.format(Locale.getDefault(), "isPeriodCheck %s %d %s %d %s %d %s %d %s %d",
                SimpleDateFormat.getDateTimeInstance().format(startDayCal.getTime()),
                startDayCal.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(endDayCal.getTime()),
                endDayCal.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(startTimeCal.getTime()),
                startTimeCal.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(endTimeCal.getTime()),
                endTimeCal.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(currentDate.getTime()),
                currentDate.getTimeInMillis())
        );

        // 시작날은 종료날보다 클수 없다.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Dates are compared as yyyyMMdd numbers, so numeric order matches calendar order and the
        // time of day is ignored.
        long startDateValue = Long.valueOf(dateFormat.format(startDayCal.getTimeInMillis()));
        long endDateValue = Long.valueOf(dateFormat.format(endDayCal.getTimeInMillis()));
        long curDateValue = Long.valueOf(dateFormat.format(currentDate.getTimeInMillis()));

        DLog.d("startDateValue = " + startDateValue + " endDateValue = " + endDateValue);

        if (startDateValue > endDateValue)
            return false;

        // 종료날은 오늘보다 이전일 수 없다.
        if (endDateValue < curDateValue)
            return false;

        // Times become HHmm numbers: 09:05 becomes 905, and 18:00 becomes 1800.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
        long startTimeValue = Long.valueOf(timeFormat.format(startTimeCal.getTimeInMillis()));
        long endTimeValue = Long.valueOf(timeFormat.format(endTimeCal.getTimeInMillis()));

        DLog.d("startTimeValue = " + startTimeValue + " endTimeValue = " + endTimeValue);

        // The daily window cannot cross midnight: 22:00 to 02:00 gives 2200 > 200 and is rejected.
        if (startTimeValue > endTimeValue)
            return false;

        // 최소 1분 이상의 기간이 되어야 한다.
        long minute = endTimeValue - startTimeValue;
        DLog.d("startTimeValue = " + startTimeValue + " endTimeValue = " + endTimeValue + " minute = " + minute);
        // This is a difference of HHmm numbers, not of minutes: 09:59 to 10:00 gives 1000 - 959 =
        // 41. Since start <= end here, only equal times are rejected.
        if (minute < 1) return false;

        return true;
    }

    /**
     * Puts all three role buttons into the off look: grey text, white background and the off icon.
     * It does not change their tags.
     */
    protected void resetAuthorityButtons() {
        Button admin = findViewById(R.id.door_user_register_authority_admin);
        admin.setTextColor(Color.parseColor("#999999"));
        admin.setBackgroundColor(Color.parseColor("#FFFFFF"));
        admin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_admin_off, 0, 0);

        Button member = findViewById(R.id.door_user_register_authority_member);
        member.setTextColor(Color.parseColor("#999999"));
        member.setBackgroundColor(Color.parseColor("#FFFFFF"));
        member.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_member_off, 0, 0);

        Button guest = findViewById(R.id.door_user_register_authority_guest);
        guest.setTextColor(Color.parseColor("#999999"));
        guest.setBackgroundColor(Color.parseColor("#FFFFFF"));
        guest.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_guest_off, 0, 0);
    }

    protected void showAuthorityEditCheck() {
        String msg = getString(R.string.door_user_mgt_authority_edit_check);
        // WARRING is the enum constant's own spelling in DialogType.
        showMessageDialog(msg, DialogType.WARRING, confirmDialogListener);
    }

    protected void showPhoneEmptyMsg() {
        String msg = getString(R.string.door_user_register_phone_msg);
        showMessageDialog(msg, DialogType.WARRING, confirmDialogListener);
    }

    protected void showPhoneInvalidMsg() {
        String msg = getString(R.string.door_user_register_phone_msg);
        showMessageDialog(msg, DialogType.WARRING, confirmDialogListener);
    }


    protected void showExistMsg() {
        // Shown when the server answers ERROR_ALREADY_EXIST to addUser.
        String msg = getString(R.string.door_user_register_exist_msg);
        showMessageDialog(msg, DialogType.WARRING, confirmDialogListener);
    }

    protected void dismissDialogs() {
        closeMessageDialog();
    }


    protected void showPasswordFailMsg() {
        // Shown both when the server rejects the password and when the verify call itself fails.
        String msg = getString(R.string.my_page_password_change_confirm_fail_msg1);
        showMessageDialog(msg, DialogType.WARRING, confirmDialogListener);
    }


    private void showDatePicker(View v) {
        // Opens at today when the clicked view has no Calendar tag, and at the tagged date
        // otherwise.
        Calendar calendarTag = (Calendar) v.getTag();
        Calendar calendar;
        if (calendarTag == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = calendarTag;
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener listener;
        // Only the start-day calendar button maps to the start listener; any other view uses the
        // end listener.
        if (v.getId() == R.id.door_user_register_start_day_calendar) {
            listener = startDateSetListener;
        } else {
            listener = endDateSetListener;
        }

        DatePickerDialog pickerDialog = new DatePickerDialog(this, listener, year, month, day);
        pickerDialog.show();
    }

    private void updateWeekdayColor(View v) {
        ToggleButton toggleButton = (ToggleButton) v;
        // Checked days get white text and unchecked days get grey; the toggle's background is left
        // untouched.
        if (toggleButton.isChecked()) {
            toggleButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            toggleButton.setTextColor(Color.parseColor("#828282"));
        }
    }

    private void showTimePicker(View v) {
        // Always opens at the current hour and minute, in 12-hour mode (the false argument),
        // whatever time was picked before.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener listener;
        if (v.getId() == R.id.door_user_register_start_time) {
            listener = startTimeSetListener;
        } else {
            listener = endTimeSetListener;
        }

        TimePickerDialog pickerDialog = new TimePickerDialog(this, listener, hour, minute, false);
        pickerDialog.show();
    }

    private void formatPhoneNumber(String input) {
        // Resolved lazily, so formatting works even when the country dialog has never been used.
        if (countryCode == null || countryCode.equals("")) {
            countryCode = AppUtils.getMobileCountryCode(this);
        }

        try {
            // Re-entry guard: the text this method set itself equals lastPhoneText, so the
            // watcher's second call returns here.
            if (input.equals(lastPhoneText)) return;

            lastPhoneText = input;

            String phoneText = AppUtils.getPhoneNumOnly(input);
            // 국가 코드에 맞게 포맷한다.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The country-aware overload needs API 21 or later; older devices use the overload
                // without a country.
                lastPhoneText = PhoneNumberUtils.formatNumber(phoneText, countryCode);
            } else {
                lastPhoneText = PhoneNumberUtils.formatNumber(phoneText);
            }

            // setText fires the watcher again, but lastPhoneText already holds this text, so the
            // nested call stops at the guard.
            phoneInput.setText(lastPhoneText);
            // Moves the cursor to the end, since setText would otherwise put it at the start while
            // the user is typing.
            phoneInput.setSelection(phoneInput.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void selectAuthority(View v) {
        int selectedBg = R.drawable.door_user_mgt_ico_admin_on;
        // Sets the tag of the clicked role to true and the others to false, and picks the matching
        // on icon.
        if (v.getId() == R.id.door_user_register_authority_admin) {
            selectedBg = R.drawable.door_user_mgt_ico_admin_on;
            adminButton.setTag(true);
            memberButton.setTag(false);
            guestButton.setTag(false);
        } else if (v.getId() == R.id.door_user_register_authority_member) {
            selectedBg = R.drawable.door_user_mgt_ico_member_on;
            adminButton.setTag(false);
            memberButton.setTag(true);
            guestButton.setTag(true);
        } else {
            selectedBg = R.drawable.door_user_mgt_ico_guest_on;
            adminButton.setTag(false);
            memberButton.setTag(false);
            guestButton.setTag(true);
        }

        // Looks the button up again by the clicked id and gives it the selected look: white text,
        // grey background and the on icon.
        Button selectedView = findViewById(v.getId());
        selectedView.setTextColor(Color.parseColor("#FFFFFF"));
        selectedView.setBackgroundColor(Color.parseColor("#999999"));
        selectedView.setCompoundDrawablesWithIntrinsicBounds(0, selectedBg, 0, 0);
    }

    protected boolean isSamePhone(int phoneLocalNum, String phoneNum, int inputPhoneLocalNum, String inputPhoneNum) {
        // Numbers are compared as longs, so leading zeros do not matter: "01012345678" and
        // "1012345678" count as the same number.
        long targetPhoneNum = Long.valueOf(phoneNum);
        long inputPhoneNo = Long.valueOf(inputPhoneNum);
        return phoneLocalNum == inputPhoneLocalNum && targetPhoneNum == inputPhoneNo;
    }

    protected void showSuccessDialog(String userName, String phoneNum, View.OnClickListener listener) {
        // The message is the name, the phone, the first success string and the second success
        // string with the role name filled in, separated by spaces.
        String msg = String.format("%s %s %s %s ", userName, phoneNum,
                getString(R.string.door_user_register_success_msg1),
                String.format(getString(R.string.door_user_register_success_msg2), getAuthorityName()));
        showInfoMessageDialog(msg, DialogType.INFORMATION, listener);
    }

    private void verifyPassword4(String password) {
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                VerifyPassword.Response response = (VerifyPassword.Response) result;
                // Only SUCCESS closes the password dialog; on any other result the dialog stays
                // open for another try and a warning is shown.
                if (response.getResultType() == ResultType.SUCCESS) {
                    // 비밀번호 팝업을 닫는다.
                    passwordDialog.close();
                } else {
                    showPasswordFailMsg();
                }
                // The progress indicator is hidden after either branch, once the dialog state has
                // been settled.
                hideProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                hideProgress();
                showPasswordFailMsg();
            }
        });
    }

    protected void showSmsDialog(View.OnClickListener sendListener, View.OnClickListener cancelListener) {
        String msg = getString(R.string.door_user_register_sms_send_msg);
        showConfirmDialog(msg, DialogType.INFORMATION, sendListener, cancelListener);
    }

    protected void showSmsSentMessage(String userName, String userPhone) {
        String msg = String.format(Locale.getDefault(), "['%s'] %s", userName, getString(R.string.door_user_register_sms_send_msg1));
        sendSmsWithBody(userPhone, msg);
    }

    private void setDateText(TextView tv, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so MONTH 2 is shown as "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Shown as year, then zero-padded month and day, separated by dots.
        tv.setText(String.format(Locale.getDefault(), "%d.%02d.%02d", year, month, day));
    }

    protected void toggleDetailLayout(View v) {
        // 게스트인 경우에만 기간 설정 영역을 보여준다.
        boolean isShow = (v.getId() == R.id.door_user_register_authority_guest);
        LinearLayout detailLayout = findViewById(R.id.door_user_register_detail_layout);
        detailLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void setTimeText(TextView tv, Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Shown as 24-hour zero-padded "HH:mm", for example 09:05, although the picker itself runs
        // in 12-hour mode.
        tv.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
    }


    private void addUser2(final AddUserData addUserData) {
        // Progress stays visible until either callback runs; both callbacks hide it and re-enable
        // sendButton.
        showProgress();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).addUser(addUserData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                AddUser.Response response = (AddUser.Response) result;
                switch (response.getResultType()) {
                    case SUCCESS:
                        // On success the phone field is cleared for the next entry, and the end
                        // screen gets the same data that was sent.
                        phoneInput.setText("");
                        phoneInput.requestFocus();
                        openRegisterEnd(addUserData);
                        break;
                    case ERROR_ALREADY_EXIST:
                        showExistMsg();
                        break;
                    // Any other result type shows nothing and only restores the button and
                    // progress state below.
                    default:
                        break;
                }
                hideProgress();
                sendButton.setEnabled(true);
            }

            @Override
            public void onFail(String reason) {
                hideProgress();
                // The server's failure reason is shown as given, with no OK handler.
                sendButton.setEnabled(true);
                //Handle Error.
                showMessageDialog(reason, DialogType.WARRING, null);
            }
        });
    }


    private void openRegisterEnd(AddUserData data) {
        Intent intent = new Intent(this, DoorUserRegisterEndActivity.class);
        intent.putExtra("CurrentDoor", currentDoor);
        intent.putExtra("AddUserData", data);
        // Request code 100 is what onActivityResult checks for the end screen's "home" action.
        startActivityForResult(intent, 100);
    }
}
