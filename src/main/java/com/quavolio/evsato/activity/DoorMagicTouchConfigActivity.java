/*
 * Settings screen for one door's Magic Touch feature: it reads the door from the launching intent,
 * loads that door's stored settings into buttons and a switch, and lets the user change distance
 * (through a separate map activity), wait time and sensitivity (through choice dialogs). Every
 * listener writes into one shared settings object, and most click handlers share one debounce
 * timestamp. On leaving, through the back button, the confirm button or any other finish, the
 * settings are saved locally, uploaded to the server, and the background service is restarted. A
 * hidden test panel appears after a burst of quick taps on the screen.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.data.settings.SensitivityLevel;
import com.quavolio.evsato.dialog.DistanceChoiceDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.SensitivityChoiceDialog;
import com.quavolio.evsato.dialog.TimeChoiceDialog;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

/**
 * Settings screen of Magic Touch.
 */
public class DoorMagicTouchConfigActivity extends PermissionCheckActivity {
    /**
     * The door being configured, taken from the "CurrentDoor" extra; onCreate dereferences it at
     * once, so the extra must be present.
     */
    private PermissionRelatedDataModel door;
    /**
     * Loaded in loadSettings and then changed in place by every picker, switch and result handler
     * until finish saves it.
     */
    private DeviceSettings settings;

    protected Button confirmButton;

    // header
    protected ImageButton backButton;

    // distance area
    protected Button distanceButton;
    private TextView distanceView;

    // time area
    protected TextView timeTitleView;
    protected Button timeButton;

    // sensitivity area
    private TextView sensitivityView;
    protected Button sensitivityButton;

    // noti area
    protected ToggleButton alarmSwitch;

    // test area
    protected CheckBox testDebugBox;
    protected CheckBox testControlOnlyBox;
    protected Button testStartButton;
    protected Button testStopButton;
    protected RelativeLayout testLayout;

    // help
    protected TextView helpView;

    // hint
    private RelativeLayout hintLayout;
    private TextView hintView;

    /**
     * Shared by most click listeners, in elapsed-realtime milliseconds: a click accepted on one
     * guarded control blocks clicks on any other guarded control for the next 1000 ms (2000 ms for
     * the distance button).
     */
    private long lastClickTime = 0;
    /**
     * Wall-clock start of the current one-second tap window used to reveal the test panel; it is
     * anchored at the first tap and does not slide.
     */
    private long lastTouchWindowTime = 0;
    /**
     * Taps counted inside the current window, not counting the tap that opened it.
     */
    private int touchCount = 0;

    /**
     * The three dialogs below are rebuilt on each open, and their confirm listeners close
     * whichever instance was created last.
     */
    DistanceChoiceDialog distancePicker;
    TimeChoiceDialog timePicker;
    SensitivityChoiceDialog sensitivityPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_magic_touch_config);

        // Casts the serializable extra; a missing or different extra fails here before any view is
        // bound.
        door = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        // Fills a doorId field that the base class declares.
        doorId = door.getDoorId();

        // Views must be bound before loadSettings, which writes labels, tags and the switch state
        // into them.
        bindViews();
        showNotice();
        loadSettings(door.getDoorId());
    }

    /**
     * Handle touch events in this screen for activating the test mode sequence.
     * @param event the motion event description
     * @return the result of the default handling
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-down events count toward the tap sequence; moves and releases go straight to
        // the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showHintForView(event.getSource());
            long now = System.currentTimeMillis();

            // check action timeout
            if (now > lastTouchWindowTime + 1000){
                // The window has expired, so this tap starts a new one with a count of zero.
                // Example: taps at 0, 100, 200, 300, 400 and 500 ms give counts 0 to 5, and the
                // sixth tap reveals the panel; a tap at 1001 ms would restart the window.
                lastTouchWindowTime = System.currentTimeMillis();
                touchCount = 0;
                return super.onTouchEvent(event);
            }
            // Incremented only for taps that land within 1000 ms of the window start.
            ++touchCount;

            // check touch count
            if (touchCount >= 5){
                // Once revealed, the test panel stays visible; nothing in this screen hides it
                // again.
                testLayout.setVisibility(View.VISIBLE);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        // Every exit path passes through here, so the test is stopped, settings are persisted and
        // uploaded, and then the service is restarted, in that order.
        super.finish();
        // Cancels any test run before saving, so a running test does not outlive the screen.
        stopTest();
        saveSettings(this, settings);
        refreshService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the distance screen started by openDistanceConfig is
        // handled; a cancelled one leaves the setting unchanged.
        if(requestCode == REQUEST_CODE_DISTANCE && resultCode == Activity.RESULT_OK){
            // If the result has no "distance" extra, 200 meters is stored.
            int distance = data.getIntExtra("distance", 200);
            settings.setMaxDistance(distance);

            // refresh view
            String distanceLabel = formatMeters(settings.getMaxDistance());
            distanceButton.setText(distanceLabel);
        }
    }

    /**
     * Finds every view and wires its listener; nothing here reads settings, which is still unset
     * while this runs.
     */
    private void bindViews() {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backListener);
        distanceView = findViewById(R.id.door_magic_touch_distance_view);
        distanceButton = findViewById(R.id.door_magic_touch_distance_btn);
        timeTitleView = findViewById(R.id.door_magic_touch_time_title_view);
        timeButton = findViewById(R.id.door_magic_touch_time_btn);
        sensitivityView = findViewById(R.id.door_magic_touch_sensitivity_view);
        sensitivityButton = findViewById(R.id.door_magic_touch_sensitivity_btn);
        alarmSwitch = findViewById(R.id.door_smart_distance_alarm_switch);
        helpView = findViewById(R.id.door_magic_touch_help);
        // Opens the help link in an external viewer through ACTION_VIEW, under the shared
        // one-second debounce.
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same debounce pattern as the other listeners: compare against the shared
                // lastClickTime, then update it only when the click is accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                hintLayout.setVisibility(View.GONE);
                String uri = DoorMagicTouchConfigActivity.this.getResources().getString(R.string.door_smart_evsato_help_link);
                Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(uri));
                startActivity(intent);
            }
        });

        // The cast is redundant with the generic findViewById but harmless.
        confirmButton = (Button) findViewById(R.id.door_magic_touch_confirm_button);

        // The test panel starts hidden and is revealed only by the tap sequence in onTouchEvent.
        testLayout = findViewById(R.id.door_magic_touch_test_layout);
        testLayout.setVisibility(View.GONE);

        testControlOnlyBox = findViewById(R.id.door_magic_touch_test_control_only);
        // The two test checkboxes exclude each other: checking one clears the other, so at most
        // one test mode is selected when startTest reads them.
        testControlOnlyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hintLayout.setVisibility(View.GONE);
                if(isChecked) testDebugBox.setChecked(false);
            }
        });
        testDebugBox = findViewById(R.id.door_magic_touch_test_debug);
        testDebugBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hintLayout.setVisibility(View.GONE);
                if(isChecked) testControlOnlyBox.setChecked(false);
            }
        });
        testStartButton = findViewById(R.id.door_magic_touch_test_start);
        testStopButton = findViewById(R.id.door_magic_touch_test_stop);

        distanceButton.setOnClickListener(distanceConfigListener);
        timeButton.setOnClickListener(timeClickListener);
        sensitivityButton.setOnClickListener(sensitivityClickListener);

        // Fires again when loadSettings calls setChecked with a changed state, which is why
        // loadSettings assigns settings before touching the switch.
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hintLayout.setVisibility(View.GONE);
                settings.setKeepAlive(isChecked);
            }
        });

        // Saves and refreshes, then calls finish, which saves and refreshes once more on its way
        // out.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                hintLayout.setVisibility(View.GONE);
                saveSettings(v.getContext(), settings);
                refreshService();
                finish();
            }
        });

        testStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                hintLayout.setVisibility(View.GONE);
                startTest();
            }
        });

        testStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                hintLayout.setVisibility(View.GONE);
                stopTest();
            }
        });

        // The listeners created above refer to hintLayout even though it is only assigned here;
        // this works because they run only after bindViews returns.
        hintLayout = findViewById(R.id.door_magic_touch_hint_layout);
        hintLayout.setVisibility(View.GONE);
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                hintLayout.setVisibility(View.GONE);
            }
        });
        hintView = findViewById(R.id.door_magic_touch_hint_view);

        // hint
        distanceView.setOnClickListener(showHintListener);
        // The three label views show a positioned hint bubble, and their enclosing rows below
        // dismiss it.
        timeTitleView.setOnClickListener(showHintListener);
        sensitivityView.setOnClickListener(showHintListener);
        ((RelativeLayout) findViewById(R.id.door_magic_touch_distance_layout)).setOnClickListener(hideHintListener);
        ((RelativeLayout) findViewById(R.id.door_magic_touch_wait_time_layout)).setOnClickListener(hideHintListener);
        ((RelativeLayout) findViewById(R.id.door_magic_touch_sensitivity_layout)).setOnClickListener(hideHintListener);
        ((RelativeLayout) findViewById(R.id.door_magic_touch_sensitivity_alarm_layout)).setOnClickListener(hideHintListener);
    }

    /**
     * Maps one of the three label views to its hint string; any other view gives the empty string.
     */
    private String hintTextFor(View view){
        String hint = "";

        switch (view.getId()) {
            case R.id.door_magic_touch_distance_view: // distance
                hint = getString(R.string.smart_evsato_hint_distance);
                break;
            case R.id.door_magic_touch_time_title_view: // wait time
                hint = getString(R.string.smart_evsato_hint_wait_time);
                break;
            case R.id.door_magic_touch_sensitivity_view: // magic sensitivity
                hint = getString(R.string.smart_evsato_hint_magic_sensitivity);
                break;
        }
        return hint;
    }

    /**
     * Show notice.
     */
    private void showNotice(){
        String title = getString(R.string.door_smart_evsato_notice);
        showMessageDialog(title, MessageType.INFORMATION, null);
    }

    /**
     * Request code that ties the distance activity result back to onActivityResult.
     */
    private final int REQUEST_CODE_DISTANCE = 100;

    /**
     * Formats a number and the localized unit with the configuration locale, so 200 becomes "200 "
     * followed by the meter label.
     */
    private String formatMeters(int distance){
        return String.format(getResources().getConfiguration().locale, "%d %s", distance, getResources().getString(R.string.door_smart_distance_Meter));
    }

    private String formatSeconds(int time){

        return String.format(getResources().getConfiguration().locale, "%d %s", time, getResources().getString(R.string.door_smart_sec));
    }

    /**
     * Maps the seven distance steps, 100 to 400 m in 50 m steps, to picker indexes 0 to 6; any
     * other value falls back to index 2, which is 200 m.
     */
    private int distanceMetersToIndex(int meters){
        int index = 2;  // 200

        switch (meters){
            case 100:
                index = 0;
                break;
            case 150:
                index = 1;
                break;
            case 200:
                index = 2;
                break;
            case 250:
                index = 3;
                break;
            case 300:
                index = 4;
                break;
            case 350:
                index = 5;
                break;
            case 400:
                index = 6;
                break;

        }
        return index;
    }

    /**
     * Maps 5 to 30 seconds in 5 s steps to indexes 0 to 5; an unlisted value falls back to index
     * 5, which is 30 s.
     */
    private int secondsToIndex(int seconds){
        int index = 5;

        switch (seconds){
            case 5:
                index = 0;
                break;
            case 10:
                index = 1;
                break;
            case 15:
                index = 2;
                break;
            case 20:
                index = 3;
                break;
            case 25:
                index = 4;
                break;
            case 30:
                index = 5;
                break;
        }
        return index;
    }

    /**
     * Orders the levels from most to least sensitive as indexes 0 to 4, defaulting to 2 (NORMAL).
     */
    private int sensitivityToIndex(SensitivityLevel level){
        int index = 2;

        switch (level){
            case VERY_SENSITIVE:
                index = 0;
                break;
            case SENSITIVE:
                index = 1;
                break;
            case NORMAL:
                index = 2;
                break;
            case INSENSITIVE:
                index = 3;
                break;
            case VERY_INSENSITIVE:
                index = 4;
                break;
        }

        return index;
    }

    /**
     * Convert a sensitivity level to the value sent to the server.
     */
    private int sensitivityToValue(SensitivityLevel level){
        // Gives 10, 20, 30, 40 or 50 from very sensitive to very insensitive; NORMAL has no case
        // and keeps the initial 30.
        int value = 30;

        switch (level){
            case VERY_SENSITIVE:
                value = 10;
                break;
            case SENSITIVE:
                value = 20;
                break;
            case INSENSITIVE:
                value = 40;
                break;
            case VERY_INSENSITIVE:
                value = 50;
                break;
        }

        return value;
    }

    /**
     * Inverse of distanceMetersToIndex: index 3 gives 250 m, and any out-of-range index gives 200
     * m.
     */
    private int indexToDistanceMeters(int index){
        int meters = 200;

        switch (index){
            case 0:
                meters = 100;
                break;
            case 1:
                meters = 150;
                break;
            case 2:
                meters = 200;
                break;
            case 3:
                meters = 250;
                break;
            case 4:
                meters = 300;
                break;
            case 5:
                meters = 350;
                break;
            case 6:
                meters = 400;
                break;
        }

        return meters;
    }
    /**
     * Inverse of secondsToIndex for indexes 0 to 5; an unknown index gives 5 s, while
     * secondsToIndex falls back to index 5 (30 s) for an unknown value.
     */
    private int indexToSeconds(int index) {
        int seconds = 5;
        switch (index){
            case 0:
                seconds = 5;
                break;
            case 1:
                seconds = 10;
                break;
            case 2:
                seconds = 15;
                break;
            case 3:
                seconds = 20;
                break;
            case 4:
                seconds = 25;
                break;
            case 5:
                seconds = 30;
                break;
        }

        return seconds;
    }

    /**
     * Inverse of sensitivityToIndex; out-of-range indexes give NORMAL.
     */
    private SensitivityLevel indexToSensitivity(int index){
        SensitivityLevel level = SensitivityLevel.NORMAL;
        switch (index) {
            case 0:
                level = SensitivityLevel.VERY_SENSITIVE;
                break;
            case 1:
                level = SensitivityLevel.SENSITIVE;
                break;
            case 2:
                level = SensitivityLevel.NORMAL;
                break;
            case 3:
                level = SensitivityLevel.INSENSITIVE;
                break;
            case 4:
                level = SensitivityLevel.VERY_INSENSITIVE;
                break;
        }

        return level;
    }


    /**
     * NORMAL and any level without its own case share the default label.
     */
    private String sensitivityLabel(SensitivityLevel level){
        String label;
        switch (level) {
            case VERY_SENSITIVE:
                label =  getResources().getString(R.string.door_smart_open_sensitivity_very_sensitive);
                break;
            case SENSITIVE:
                label =  getResources().getString(R.string.door_smart_open_sensitivity_sensitive);
                break;
            case INSENSITIVE:
                label =  getResources().getString(R.string.door_smart_open_sensitivity_insensitive);
                break;
            case VERY_INSENSITIVE:
                label =  getResources().getString(R.string.door_smart_open_sensitivity_very_insensitive);
                break;
            default:
                label = getResources().getString(R.string.door_smart_open_sensitivity_normal);
                break;
        }
        return label;
    }

    /**
     * Shows the hint layout only when the id matches one of the three listed ids, and hides it for
     * any other value.
     */
    private void showHintForView(int viewId){
        boolean show = false;
        switch (viewId) {
            case R.id.door_smart_open_distance_view:
            case R.id.door_smart_open_sensitivity_view:
            case R.id.door_smart_open_time_view:
                show = true;
                break;
        }
        hintLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void showLocationNotSet() {
        String message = getString(R.string.door_config_def_location_not_set);
        showAlertDialog(message, MessageType.WARRING, null);
    }

    /**
     * Either runs a local test of Magic Touch or asks the background service to run one, then
     * flips the enabled state of the two test buttons.
     */
    private void startTest(){
        // Control-only mode also changes the operation mode in settings, and that change is saved
        // on finish along with the rest.
        if (testControlOnlyBox.isChecked()) {
            settings.setOperationMode(OperationMode.MAGIC_TOUCH);
            SmartEvsaToAction.startSmartKeyTestMode(this, door, settings);
        }else {
            // The debug box replaces the real door id with -1 in the request sent to the service.
            long actualDoorId = door.getDoorId();
            if (testDebugBox.isChecked()) {
                actualDoorId = -1;
            }
            // With no service connection, no request is sent, but the buttons below still switch
            // to the running state.
            if (service != null) {
                Intent intent = new Intent("smartEvsaToTest");
                intent.putExtra("doorId", actualDoorId);
                service.requestDoorBle(intent);
            }
        }
        // Posts the button change to the UI thread, so it applies even if startTest is called from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testStartButton.setEnabled(false);
                testStopButton.setEnabled(true);
            }
        });
    }

    /**
     * Cancels test mode for this door whether or not a test was started, so calling it from finish
     * is harmless when no test ran.
     */
    private void stopTest(){
        SmartEvsaToAction.cancelSmartKeyTestMode(door);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testStartButton.setEnabled(true);
                testStopButton.setEnabled(false);
            }
        });
    }


    /**
     * Show time dialog to choice time between 5, 10, 15, 20, 25, and 30 seconds.
     */
    private void showTimePicker() {
        // Reuses the label text as the dialog title and passes timeButton to the dialog, whose
        // choice is read back from that button's tag in onTimePicked.
        String title = timeTitleView.getText().toString();
        timePicker = new TimeChoiceDialog(DoorMagicTouchConfigActivity.this, timePickerListener, timeButton, title);
        timePicker.show();
    }

    private void showSensitivityPicker(){
        sensitivityPicker = new SensitivityChoiceDialog(DoorMagicTouchConfigActivity.this, sensitivityPickerListener, sensitivityButton);
        sensitivityPicker.show();
    }

    /**
     * Confirm listener for a distance dialog; this screen picks distance through
     * openDistanceConfig instead and never builds that dialog.
     */
    View.OnClickListener distancePickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            distancePicker.close();
            onDistancePicked();
        }
    };

    View.OnClickListener timePickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            timePicker.closeDialog();
            onTimePicked();
        }
    };

    View.OnClickListener sensitivityPickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            sensitivityPicker.close();
            onSensitivityPicked();
        }
    };

    /**
     * If you pick the one of the items from the Open Time Dialog, this method shows your choice and
     * changes the state of open time.
     */
    private void onTimePicked() {
        // The tag must hold an Integer index, as loadSettings seeds it; a null or other tag fails
        // at this cast. Example: tag 2 gives 15 s, which is stored and shown as "15 " plus the
        // seconds label.
        int selectedIndex = (Integer)timeButton.getTag();
        int seconds = indexToSeconds(selectedIndex);
        settings.setOpenWaitTime(seconds);
        String label = formatSeconds(seconds);
        timeButton.setText(label);
    }

    private void onSensitivityPicked(){
        int selectedIndex = (Integer)sensitivityButton.getTag();
        SensitivityLevel level = indexToSensitivity(selectedIndex);
        settings.setMagicSensitivity(level);
        String label = sensitivityLabel(level);
        sensitivityButton.setText(label);
    }

    private void onDistancePicked(){
        int selectedIndex = (Integer)distanceButton.getTag();
        int meters = indexToDistanceMeters(selectedIndex);
        settings.setMaxDistance(meters);
        String label = formatMeters(meters);
        distanceButton.setText(label);
    }

    /**
     * Save the settings and upload them to the server.
     * @param context the caller's context
     * @param settings the settings of smart evsato
     */
    private void saveSettings(Context context, DeviceSettings settings) {
        // Writes to local preferences first, so the settings survive even if the upload that
        // follows fails.
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        userPrefs.saveDoorSmartOpenConfig(settings);

        // upload config
        uploadConfig(settings);
    }

    /**
     * Load settings.
     */
    private void loadSettings(long doorId) {
        // Reads the stored settings for this door; every label, tag and switch below is derived
        // from this one object.
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        settings = userPrefs.getDoorSmartOpenConfig(doorId);

        // refresh view
        String distanceLabel = formatMeters(settings.getMaxDistance());
        // Labels are built from the stored values, while the tags store picker indexes, so both
        // must be derived from the same settings to stay in agreement.
        String timeLabel = formatSeconds(settings.getOpenWaitTime());
        String sensitivityLabel = sensitivityLabel(settings.getMagicSensitivity());

        // Setting the button texts here shows the stored values before the user opens any dialog.
        distanceButton.setText(distanceLabel);
        timeButton.setText(timeLabel);
        sensitivityButton.setText(sensitivityLabel);

        // save tag
        distanceButton.setTag(distanceMetersToIndex(settings.getMaxDistance()));
        // Example: a stored wait of 20 s gives tag 3, so the time dialog starts on its fourth
        // entry.
        timeButton.setTag(secondsToIndex(settings.getOpenWaitTime()));
        sensitivityButton.setTag(sensitivityToIndex(settings.getMagicSensitivity()));
        // Called only after settings is assigned, because the switch listener writes into settings
        // when the checked state changes.
        alarmSwitch.setChecked(settings.isKeepAlive());
    }

    /**
     * Upload door settings to server.
     *
     * @param settings the settings for smart key we and magic touch
     */
    private void uploadConfig(DeviceSettings settings) {
        // Every upload uses the door id from the intent, not the id passed to loadSettings.
        long doorId = door.getDoorId();

        AppConfigForDoorModel model = new AppConfigForDoorModel();
        // The server model carries both Smart Open and Magic Touch values; its two use flags come
        // from the single operation mode, so at most one of them is 1.
        model.setUseSmartOpen(settings.getOperationMode() == OperationMode.SMART_OPEN ? 1 : 0);
        model.setSmartOpenRage(settings.getDistance());
        model.setSmartOpenDuration(settings.getDelay());
        model.setSmartOpenSensitivity(sensitivityToValue(settings.getSensitivity()));
        model.setSmartOpenNotify(settings.isAutoLock() ? 1 : 0);
        // Magic Touch fields are filled from the values edited on this screen, while the Smart
        // Open fields are copied from settings as they were loaded.
        model.setUseMagicTouch(settings.getOperationMode() == OperationMode.MAGIC_TOUCH ? 1 : 0);
        model.setMagicTouchRange(settings.getMaxDistance());
        model.setMagicTouchDuration(settings.getOpenWaitTime());
        model.setMagicTouchSensitivity(sensitivityToValue(settings.getMagicSensitivity()));
        model.setMagicTouchNotify(settings.isKeepAlive() ? 1 : 0);

        // The request is sent through the shared API client; both callbacks are empty, so neither
        // outcome changes what the screen shows.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).updateAppConfigForDoor(doorId, model, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * Refresh the service if it is available.
     */
    private void refreshService() {
        // Without a bound service there is nothing to restart.
        if (service == null) {
            return;
        }

        service.startBleService();
    }


    View.OnClickListener hideHintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hintLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Places the hint bubble next to the tapped label and fills it with that label's text.
     */
    View.OnClickListener showHintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            RelativeLayout distanceLayout = findViewById(R.id.door_magic_touch_distance_layout);

            Resources res = v.getResources();

            Bitmap hintIcon = BitmapFactory.decodeResource(res, R.drawable.info_icon);
            // The icon's width is converted from dp to pixels so that half of it can be subtracted
            // from the x position.
            float infoIconWidth = EvsaToUtils.dpToPx(v.getContext(), hintIcon.getWidth());

            int[] loc = new int[2];
            v.getLocationOnScreen(loc);

            // Example: a label at screen (40, 600), a converted icon width of 48 and a distance
            // row 120 px tall give the position (16, 660).
            int targetX = loc[0] - Math.round(infoIconWidth / 2f);
            int targetY = loc[1] + Math.round(distanceLayout.getHeight() / 2);

            String hint = hintTextFor(v);
            hintView.setText(hint);

            hintLayout.setX(targetX);
            hintLayout.setY(targetY);
            hintLayout.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()) {
                case R.id.top_menu_left_button: // back button
                    finish();
                    break;
            }
        }
    };

    /**
     * Uses a 2000 ms debounce instead of the usual 1000 ms, because this click may start a new
     * activity.
     */
    View.OnClickListener distanceConfigListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This 2000 ms check also compares against the shared lastClickTime, so a recent
            // accepted click on any other guarded control delays this button as well.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hintLayout.setVisibility(View.GONE);
            openDistanceConfig();
        }
    };

    private void openDistanceConfig() {
        // Shows the loading indicator before the location check, so it is shown even when the
        // check fails and returns early.
        showLoading();
        String lat = door.getLocLat();
        String lon = door.getLocLong();
        // Coordinates stored as "0" or as an empty string count as unset, and the distance screen
        // is not opened.
        if (lat.equals("0") || lat.equals("") || lon.equals("0") || lon.equals("")) {
            showLocationNotSet();
            return;
        }
        Intent intent = new Intent(DoorMagicTouchConfigActivity.this, DoorSmartEvsaToDistanceConfigActivity.class);
        intent.putExtra("doorId", door.getDoorId());
        // The coordinates passed on come from the door's location object, not from the latitude
        // and longitude strings checked above.
        intent.putExtra("latitude", door.getLocation().getLatitude());
        intent.putExtra("longitude", door.getLocation().getLongitude());
        intent.putExtra("distance", settings.getMaxDistance());
        // The chosen distance returns through onActivityResult under REQUEST_CODE_DISTANCE.
        startActivityForResult(intent, REQUEST_CODE_DISTANCE);
    }

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hintLayout.setVisibility(View.GONE);
            showTimePicker();
        }
    };

    View.OnClickListener sensitivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hintLayout.setVisibility(View.GONE);
            showSensitivityPicker();
        }
    };

}
