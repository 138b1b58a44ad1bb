package com.quavolio.evsato.activity;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog3.PromotionDialogFragment;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.util.DeviceModelUtil;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.UserType;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Main door screen. It drives the selected lock over DoorLockBle, checks the user's permission
 * before acting, and manages the door list, background and first-run guide.
 */
public class MainActivity extends PermissionBaseActivity {

    /**
     * Counted by connectAttempts, which is pre-incremented. Failures 1 and 2 trigger a reconnect,
     * and only the third is shown to the user.
     */
    private static final int MAX_RETRY_CNT = 3;
    /**
     * Display state of the selected door. PAUSING is used when the permission is stopped, and
     * NOT_AVAILABLE when outside the allowed period.
     */
    protected enum DoorStatus {
        NOT_FOUND,
        NOT_CONNECTED,
        LOCKING,
        OPENING,
        CONNECTING,
        DISCONNECTING,
        NOT_AVAILABLE,
        PAUSING,            //정지
        LOCKED_WAIT,
        LOCKED,
        OPENED
    }

    private Handler handler = new Handler();
    private DoorLockBle doorLockBle;
    private Bitmap headerBitmap, backgroundBitmap;
    /**
     * One-shot key. After the next door-state report it is sent once with dateTimeSet and then
     * cleared, so later reports don't resend it.
     */
    private byte[] eKeyBytes;

    private TextView doorStatusText, connectingText;
    private Button bridgeModeButton;
    protected ImageButton addDoorButton2;
    protected ImageButton doorActionButton;
    private ImageView actionButtonBackground, statusBackground, doorStatus02Image;
    protected ImageView backgroundImage, headerImage;
    /**
     * While true, every DoorLockBle callback is dropped and disconnects go through
     * handleNullModelDisconnect.
     */
    private boolean bridgeCheckVisible = false;
    /**
     * Reset to 0 in disconnectDoor, so each new connection gets its full retry budget.
     */
    private int connectAttempts;

    protected LinearLayout contentLayout;
    protected DoorStatus connectionState = DoorStatus.NOT_FOUND;
    /**
     * Reset to -1 together with the pending runnable in handleNullModelDisconnect.
     */
    private long bridgeRequestId;

    KService keyService = null;
    private List<ImageView> doorImages;

    View.OnClickListener doorClickListener;

    Runnable notAvailableRunnable;
    Runnable connectFailedTask;

    private Runnable pendingRunnable;

    /**
     * Returns true when the key must not be used right now. A null model counts as refused, and
     * user types other than GUEST and TEMP_USER are never refused here.
     */
    private boolean isOutsideAccessPeriod(PermissionRelatedDataModel model) {
        // The key is treated as unusable while automatic time is turned off.
        try{
            // If reading the setting throws, the exception is only printed and the period checks
            // still run.
            int securityStatus = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
            int securityStatus1 = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
            if(securityStatus == 0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (model == null) {
            return true;
        }
        // UserType.getType maps the raw value, so an unknown type lands in default and is allowed.
        switch (UserType.getType(model.getUserType())) {
            case GUEST:
                String periodFr = com.quavolio.evsato.util.EvsaToUtils.formatMillis(model.getPeriodFr(), "yyyyMMdd");
                String periodTo = com.quavolio.evsato.util.EvsaToUtils.formatMillis(model.getPeriodTo(), "yyyyMMdd");
                String startTime = com.quavolio.evsato.util.EvsaToUtils.getDayStartDigits(model.getAllowedTime());
                String endTime = com.quavolio.evsato.util.EvsaToUtils.getDayPartDigits(model.getAllowedTime());
                String accessWeek = model.getAccessWeek();
                String currentDate = com.quavolio.evsato.util.EvsaToUtils.formatMillis(System.currentTimeMillis(), "yyyyMMdd");
                String currentTime = com.quavolio.evsato.util.EvsaToUtils.formatMillisWithPattern(System.currentTimeMillis(), "HHmm");
                int currentWeek = com.quavolio.evsato.util.EvsaToUtils.getDayOfWeek();
                // yyyyMMdd read as an int keeps calendar order, so plain integer comparison orders
                // dates. Integer.valueOf throws on non-digit text, and that is not caught here.
                int periodStart = Integer.valueOf(periodFr);
                int periodEnd = Integer.valueOf(periodTo);
                int allowStart = Integer.valueOf(startTime);
                int allowEnd = Integer.valueOf(endTime);
                int currentDateInt = Integer.valueOf(currentDate);
                // HHmm as an int: 09:05 becomes 905 and 18:30 becomes 1830. Both ends of the
                // window are inclusive.
                int currentTimeInt = Integer.valueOf(currentTime);
                if(currentDateInt < periodStart || currentDateInt > periodEnd||currentTimeInt < allowStart || currentTimeInt > allowEnd){
                    return true;
                }
                // accessWeek holds one flag per weekday, and currentWeek is used as a 1-based
                // position into it. Only "1" allows access. A string shorter than currentWeek
                // makes substring throw.
                String accessWeekChar = accessWeek.substring(currentWeek-1, currentWeek);
                if(!accessWeekChar.equals("1")){
                    return true;
                }
                return false;

            case TEMP_USER:
                // Includes minutes, so the check is to the minute rather than whole days.
                String periodFrT = com.quavolio.evsato.util.EvsaToUtils.formatMillis(model.getPeriodFr(), "yyyyMMddHHmm");
                String periodToT = com.quavolio.evsato.util.EvsaToUtils.formatMillis(model.getPeriodTo(), "yyyyMMddHHmm");
                String accessWeekT = model.getAccessWeek();
                int currentWeekT = com.quavolio.evsato.util.EvsaToUtils.getDayOfWeek();
                String currentDateTimeT = com.quavolio.evsato.util.EvsaToUtils.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmm");
                // Twelve digits such as 202401011230 exceed int's maximum of 2147483647, which is
                // why long is used here.
                long periodStartT = Long.valueOf(periodFrT);
                long periodEndT = Long.valueOf(periodToT);
                long currentDateTimeLongT = Long.valueOf(currentDateTimeT);
                if(currentDateTimeLongT < periodStartT || currentDateTimeLongT > periodEndT){
                    return true;
                }
                String accessWeekCharT = accessWeekT.substring(currentWeekT-1, currentWeekT);
                if(!accessWeekCharT.equals("1")){
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    private void setNoDoorViewVisible(boolean mode) {
        TextView noDoorTitle;        noDoorTitle = (TextView) findViewById(R.id.door_register_none_title);
        TextView noDoorMsg;        noDoorMsg = (TextView) findViewById(R.id.door_register_none_msg);

        if (mode) {
            addDoorButton2.setVisibility(View.VISIBLE);
            noDoorTitle.setVisibility(View.INVISIBLE);
            noDoorMsg.setVisibility(View.INVISIBLE);
        } else {
            addDoorButton2.setVisibility(View.GONE);
            noDoorTitle.setVisibility(View.VISIBLE);
            noDoorMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles state changes only for the selected door's MAC. Events from any other lock are
     * ignored.
     */
    private void onConnectionStateChanged(String mac, EConnectionState state) {
        final PermissionRelatedDataModel doorLockModel;
        doorLockModel=getSelectedPermission();

        if (doorLockModel == null) {
            return;
        }
        final String connectedMac = doorLockModel.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(doorLockModel.getEKey());
        doorLockModel.getDoorId();

        if (!connectedMac.equals(mac)){
            return;
        }

        switch (state) {
            case CONNECTION_FAIL:
                // On the first and second failures this reconnects and returns before
                // showConnectionState, so the user sees the failure only after the third.
                if (++connectAttempts < MAX_RETRY_CNT) {
                    doorLockBle.connect(connectedMac, eKey);
                    return;
                }
                break;
            case CONTROL_MODE:
                if (DeviceModelUtil.isTypeK(doorLockModel.getDoorLockModel())) {
                    loadServerTime();
                }
                break;
            case REGISTRATION_MODE:
                // Registration is sent only when the model carries a non-empty key.
                if (eKey != null && eKey.length > 0) {
                    doorLockBle.register(connectedMac, eKey);
                }
                break;
        }
        showConnectionState(state);
    }

    /**
     * Returns true when the caller should stop normal handling. The order matters: a temp user
     * always goes to the key request, so the stop and period checks apply only to other users.
     */
    private boolean applyAccessRestriction(PermissionRelatedDataModel model) {
        if (model == null) {
            return false;
        }
        if (isTempUser(model)) {
            requestKeyAndConnect(model.getTempUserAuthCode());
            return true;
        }
        if (isPermissionStopped(model)) {
            // The state is set before posting. The same runnable serves both PAUSING and
            // NOT_AVAILABLE.
            connectionState = DoorStatus.PAUSING;
            runOnUiThread(notAvailableRunnable);
            return true;
        }
        if (isOutsideAccessPeriod(model)) {
            connectionState = DoorStatus.NOT_AVAILABLE;
            runOnUiThread(notAvailableRunnable);
            return true;
        }
        return false;
    }



    /**
     * Returns null for null, empty or unparseable JSON. Parse errors are printed, not thrown.
     */
    private PushMessage parseDoorLockInfo(String doorLockInfoStr) {
        try {
            if( doorLockInfoStr != null && !doorLockInfoStr.equals("") ) {
                JSONObject doorLockInfo = new JSONObject(doorLockInfoStr);
                return new PushMessage(doorLockInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isPermissionStopped(PermissionRelatedDataModel model) {
        // Only the value 1 means stopped.
        return model.getPermStop() == 1;
    }

    /**
     * Every callback is ignored while bridgeCheckVisible is true, so bridge mode and direct BLE
     * handling never both react.
     */
    private void initDoorLockBle() {
        doorLockBle = new DoorLockBle(getApplicationContext(), new IDoorLockCallback() {
            @Override
            public void onCommandResult(String mac, CommandResult result) {
                if (bridgeCheckVisible) {
                    return;
                }
                handleCommandResult(mac, result);
            }

            @Override
            public void onConnectionStateChange(String mac, EConnectionState state) {
                if (bridgeCheckVisible) {
                    return;
                }
                onConnectionStateChanged(mac, state);
            }

            @Override
            public void onReceiveDoorState(String mac, DoorStateData doorStateData) {
                if (bridgeCheckVisible) {
                    return;
                }
                onDoorStateReceived(mac, doorStateData);
                // Runs after the door state is handled, so the time is set only once the lock has
                // reported in.
                if (eKeyBytes != null) {
                    doorLockBle.dateTimeSet(mac, eKeyBytes);
                    eKeyBytes = null;
                }
            }
        });
    }

    /**
     * Expects a non-null model, unlike applyAccessRestriction's callers.
     */
    private boolean isTempUser(PermissionRelatedDataModel model) {
        return UserType.getType(model.getUserType()) == UserType.TEMP_USER;
    }
    private void showUnlockingState() {
        statusBackground.setBackgroundResource(R.drawable.main_door_status_bridge);
        connectingText.setText("UNLOCKING");
        String unlockingText = getString(R.string.main_door_status_unlocking);
        com.quavolio.evsato.util.EvsaToUtils.setTextViewSpaced(doorStatusText, unlockingText);
        actionButtonBackground.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorStatus02Image.setVisibility(View.INVISIBLE);
        connectingText.setVisibility(View.VISIBLE);

    }


    /**
     * Builds the tile off the UI thread if called there, but attaches it to contentLayout only on
     * the UI thread. The tag lets doorClickListener recover the model from the clicked view.
     */
    private void addDoorView(PermissionRelatedDataModel doorLockModel) {
        LinearLayout mLayout;        mLayout = createVerticalLayout(this);
        RelativeLayout rLayout;        rLayout = createRelativeLayout(this);
        ImageView backgroundView;        backgroundView = createDoorImageView(this, doorLockModel, R.drawable.main_def_background, doorClickListener);
        backgroundView.setTag(doorLockModel);
        ImageView doorChoiceView;        doorChoiceView = createDoorChoiceView(this, doorLockModel);
        // Kept so the choice markers of all doors can be reached later.
        doorImages.add(doorChoiceView);
        TextView lbView;        lbView = createLabelView(this, doorLockModel.getDoorName());
        ImageView divider;        divider = createDivider(this);

        rLayout.addView(backgroundView);
        rLayout.addView(doorChoiceView);
        mLayout.addView(rLayout);
        mLayout.addView(lbView);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentLayout.addView(mLayout);
                contentLayout.addView(divider);
            }
        });
    }


    /**
     * Clears the service session first when the service is bound, then closes the screen.
     */
    private void stopServiceAndFinish() {
        if (keyService != null) {
            keyService.clearSessionAndExit();
        }
        finish();

    }

    /**
     * Shows nothing once either guide's clear button has set the shown flag. Korean locale gets
     * the Korean images, and every other language gets the English ones.
     */
    private void showGuideIfNeeded(){
        if( !com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).isMainGuideShowed() ){
            String localeLanguage = com.quavolio.evsato.util.EvsaToUtils.getLocaleLanguage(getApplicationContext());
            if( localeLanguage.equals("ko") ){
                showKoreanGuide(View.VISIBLE);
            } else{
                showEnglishGuide(View.VISIBLE);
            }
        }
    }

    /**
     * Without a Bluetooth adapter this returns before touching any state. Otherwise it resets
     * retries and shows NOT_CONNECTED before asking the lock to disconnect.
     */
    private void disconnectDoor(PermissionRelatedDataModel doorLockModel) {

        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bleAdapter == null){
            return;
        }

        if (doorLockModel == null) {
            return;
        }
        String doorMac = doorLockModel.getBleMac();
        connectAttempts = 0;
        connectionState = DoorStatus.NOT_CONNECTED;
        runOnUiThread(notAvailableRunnable);
        doorLockBle.disconnect(doorMac);
    }

    /**
     * If the log falls on today's date, as formatted by the default-locale date instance, only
     * HH:mm is shown. Otherwise the full yyyy-MM-dd HH:mm is shown.
     */
    private String formatDoorTime(long doorLogTime) {
        SimpleDateFormat sdf;
        long currentTime = System.currentTimeMillis();
        String currentDate = SimpleDateFormat.getDateInstance().format(currentTime); //오늘날짜
        String dataTime;
        String doorLogDate = SimpleDateFormat.getDateInstance().format(doorLogTime);
        if (currentDate.equals(doorLogDate)) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        }
        dataTime = sdf.format(doorLogTime);
        return dataTime;
    }

    /**
     * mode is a View visibility constant. The tips are placed as fractions of the screen width
     * above the bottom circles. On a 1080 px wide screen the start margins are 43, 194, 540 and
     * 810 px.
     */
    private void showEnglishGuide(int mode) {
        DisplayMetrics dp = getApplicationContext().getResources().getDisplayMetrics();
        int width = dp.widthPixels;
        int height = dp.heightPixels;

        final RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.main_guide_menu_layout);
        final RelativeLayout actionLayout = (RelativeLayout) findViewById(R.id.main_guide_action_layout);
        final LinearLayout bottomCircleLayout = (LinearLayout) findViewById(R.id.main_guide_bottom_circle_layout);
        ImageView guideImage1 = (ImageView) findViewById(R.id.main_guide_eng_01_img);
        ImageView guideImage2 = (ImageView) findViewById(R.id.main_guide_eng_02_img);
        ImageView guideImage3 = (ImageView) findViewById(R.id.main_guide_eng_03_img);
        ImageView guideImage4 = (ImageView) findViewById(R.id.main_guide_eng_04_img);
        final ImageView tips1 = (ImageView)findViewById(R.id.main_guide_eng_tip01);
        final ImageView tips2 = (ImageView)findViewById(R.id.main_guide_eng_tip02);
        final ImageView tips3 = (ImageView)findViewById(R.id.main_guide_eng_tip03);
        final ImageView tips4 = (ImageView)findViewById(R.id.main_guide_eng_tip04);
        final ImageView tips5 = (ImageView)findViewById(R.id.main_guide_eng_tip05);

        Button clear = (Button) findViewById(R.id.main_guide_clear_btn);
        clear.setVisibility(mode);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(View.INVISIBLE);
                actionLayout.setVisibility(View.INVISIBLE);
                bottomCircleLayout.setVisibility(View.INVISIBLE);
                tips1.setVisibility(View.INVISIBLE);
                tips2.setVisibility(View.INVISIBLE);
                tips3.setVisibility(View.INVISIBLE);
                tips4.setVisibility(View.INVISIBLE);
                tips5.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);

                // Persisting the flag keeps showGuideIfNeeded from showing the guide again.
                com.quavolio.evsato.data.UserPrefs.getInstance(view.getContext()).setMainGuideShowed(true);
            }
        });

        menuLayout.setVisibility(mode);
        actionLayout.setVisibility(mode);
        bottomCircleLayout.setVisibility(mode);
        guideImage1.setVisibility(mode);
        guideImage2.setVisibility(mode);
        guideImage3.setVisibility(mode);
        guideImage4.setVisibility(mode);
        tips1.setVisibility(mode);
        tips2.setVisibility(mode);
        tips3.setVisibility(mode);
        tips4.setVisibility(mode);
        tips5.setVisibility(mode);

        RelativeLayout.LayoutParams tips1Params = new RelativeLayout.LayoutParams(tips1.getLayoutParams());
        tips1Params.setMarginStart((int) Math.round(width * 0.04));
        tips1Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips1.setLayoutParams(tips1Params);

        RelativeLayout.LayoutParams tips2Params = new RelativeLayout.LayoutParams(tips2.getLayoutParams());
        tips2Params.setMarginStart((int) Math.round(width * 0.18));
        tips2Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips2.setLayoutParams(tips2Params);

        RelativeLayout.LayoutParams tips3Params = new RelativeLayout.LayoutParams(tips3.getLayoutParams());
        tips3Params.setMarginStart((int) Math.round(width * 0.5));
        tips3Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips3.setLayoutParams(tips3Params);

        RelativeLayout.LayoutParams tips4Params = new RelativeLayout.LayoutParams(tips4.getLayoutParams());
        tips4Params.setMarginStart((int) Math.round(width * 0.75));
        tips4Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips4.setLayoutParams(tips4Params);

    }

    /**
     * The bridge request id and pending runnable are cleared even when the model is null. The
     * failure state is shown only for a real model.
     */
    private void handleNullModelDisconnect(PermissionRelatedDataModel model) {
        bridgeRequestId = -1;
        handler.removeCallbacks(pendingRunnable);

        if (model == null) {
            return;
        }
        connectionState = DoorStatus.NOT_CONNECTED;
        runOnUiThread(connectFailedTask);
        bridgeModeButton.setText(R.string.main_door_status_last_check);
    }
    private void refreshKService(){
        if (keyService == null) {
            return;
        }
        keyService.refreshAll();
    }

    /**
     * Same layout and margins as showEnglishGuide, using the Korean image set.
     */
    private void showKoreanGuide(int mode) {
        DisplayMetrics dp = getApplicationContext().getResources().getDisplayMetrics();
        int width = dp.widthPixels;
        int height = dp.heightPixels;

        final RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.main_guide_menu_layout);
        final RelativeLayout actionLayout = (RelativeLayout) findViewById(R.id.main_guide_action_layout);
        final LinearLayout bottomCircleLayout = (LinearLayout) findViewById(R.id.main_guide_bottom_circle_layout);
        ImageView guideImage1 = (ImageView) findViewById(R.id.main_guide_kor_01_img);
        ImageView guideImage2 = (ImageView) findViewById(R.id.main_guide_kor_02_img);
        ImageView guideImage3 = (ImageView) findViewById(R.id.main_guide_kor_03_img);
        ImageView guideImage4 = (ImageView) findViewById(R.id.main_guide_kor_04_img);
        final ImageView tips1 = (ImageView)findViewById(R.id.main_guide_kor_tip01);
        final ImageView tips2 = (ImageView)findViewById(R.id.main_guide_kor_tip02);
        final ImageView tips3 = (ImageView)findViewById(R.id.main_guide_kor_tip03);
        final ImageView tips4 = (ImageView)findViewById(R.id.main_guide_kor_tip04);
        final ImageView tips5 = (ImageView)findViewById(R.id.main_guide_kor_tip05);

        Button clear = (Button) findViewById(R.id.main_guide_clear_btn);
        clear.setVisibility(mode);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(View.INVISIBLE);
                actionLayout.setVisibility(View.INVISIBLE);
                bottomCircleLayout.setVisibility(View.INVISIBLE);
                tips1.setVisibility(View.INVISIBLE);
                tips2.setVisibility(View.INVISIBLE);
                tips3.setVisibility(View.INVISIBLE);
                tips4.setVisibility(View.INVISIBLE);
                tips5.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);

                com.quavolio.evsato.data.UserPrefs.getInstance(view.getContext()).setMainGuideShowed(true);
            }
        });

        menuLayout.setVisibility(mode);
        actionLayout.setVisibility(mode);
        bottomCircleLayout.setVisibility(mode);
        guideImage1.setVisibility(mode);
        guideImage2.setVisibility(mode);
        guideImage3.setVisibility(mode);
        guideImage4.setVisibility(mode);
        tips1.setVisibility(mode);
        tips2.setVisibility(mode);
        tips3.setVisibility(mode);
        tips4.setVisibility(mode);
        tips5.setVisibility(mode);

        RelativeLayout.LayoutParams tips1Params = new RelativeLayout.LayoutParams(tips1.getLayoutParams());
        tips1Params.setMarginStart((int) Math.round(width * 0.04));
        tips1Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips1.setLayoutParams(tips1Params);

        RelativeLayout.LayoutParams tips2Params = new RelativeLayout.LayoutParams(tips2.getLayoutParams());
        tips2Params.setMarginStart((int) Math.round(width * 0.18));
        tips2Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips2.setLayoutParams(tips2Params);

        RelativeLayout.LayoutParams tips3Params = new RelativeLayout.LayoutParams(tips3.getLayoutParams());
        tips3Params.setMarginStart((int) Math.round(width * 0.5));
        tips3Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips3.setLayoutParams(tips3Params);

        RelativeLayout.LayoutParams tips4Params = new RelativeLayout.LayoutParams(tips4.getLayoutParams());
        tips4Params.setMarginStart((int) Math.round(width * 0.75));
        tips4Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips4.setLayoutParams(tips4Params);

    }

    /**
     * Routes to the bridge cleanup while the bridge check is visible, and to a BLE disconnect
     * otherwise.
     */
    private void disconnectByMode(PermissionRelatedDataModel doorLockModel){
        if (bridgeCheckVisible) {
            handleNullModelDisconnect(doorLockModel);
        } else {
            disconnectDoor(doorLockModel);
        }
    }

    private void showPromotionIfNeeded(){

        List<PermissionRelatedDataModel> doorLockModelList = DoorCache.getPermissions();

        if( doorLockModelList == null ){
            return;
        }

        int promotionShowCount = com.quavolio.evsato.data.UserPrefs.getInstance(this).getPromotionViewCnt();
        // The promotion stays eligible while the stored view count is below 3.
        if( promotionShowCount >= 3 ){
            return;
        }

        // Shown only when at least one door is not of type C.
        boolean showEnable = false;
        for(PermissionRelatedDataModel model : doorLockModelList){
            if( DeviceModelUtil.isTypeC(model.getDoorLockModel()) ){
                continue;
            }
            showEnable = true;
            break;
        }

        if( showEnable ){
            PromotionDialogFragment promotionView = PromotionDialogFragment.newInstance();
            promotionView.show(getSupportFragmentManager(), "promotionView");
        }
    }

    /**
     * Null model or empty URL uses the bundled default. When loadBitmapFromUri returns null,
     * loadDoorImage takes over with the URL.
     */
    private void loadDoorBackground(PermissionRelatedDataModel model) {
        final String urlStr;
        if (model == null) {
            setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background));
            return;
        }
        urlStr = model.getDoorBgUrl();
        if (urlStr == null || urlStr.equals("")) {
            setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background));
            return;
        }

        Bitmap bitmap = loadBitmapFromUri(urlStr);
        if (bitmap == null) {
            loadDoorImage(urlStr, null);
        } else {
            setBackgroundBitmap(bitmap);
        }
    }

    /**
     * A null bitmap leaves the current images untouched.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        backgroundBitmap = bitmap;
        backgroundImage.setImageBitmap(bitmap);
        int width = backgroundBitmap.getWidth();
        int height = backgroundBitmap.getHeight();
        // The header is the top 23.5% of the background, scaled by height. A 1920 px tall image
        // gives a 451 px header strip.
        int widthOffset = Math.round(height * 0.235f);
        headerBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, width, widthOffset);
        headerImage.setImageBitmap(headerBitmap);
    }



    /**
     * Ignores reports from locks other than the selected one. The state is handled before the
     * status view is updated.
     */
    private void onDoorStateReceived(String mac, DoorStateData doorStateData) {
        PermissionRelatedDataModel doorLockModel = getSelectedPermission();
        if(doorLockModel==null){
            return;}
        String doorLockModelMac = doorLockModel.getBleMac();

        if (!doorLockModelMac.equals(mac)) {
            return;
        }
        handleDoorState(doorStateData);
        updateDoorStatus(doorStateData);
    }
}
