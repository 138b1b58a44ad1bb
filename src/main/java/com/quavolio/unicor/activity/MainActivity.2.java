/*
 * Runs the main screen of a door-lock app. It wires the navigation drawer's buttons to other
 * screens and dialogs, and swaps the status icon, message and action-button state for each door
 * condition. It also shows or hides controls according to the selected door's user type. Many
 * helpers read the current door through getSelectedDoor() and do nothing when it returns null,
 * while the two smart-load and stop helpers return early until kService is assigned. The
 * lastClickTime field is shared by several click handlers, so an accepted tap on one briefly
 * blocks taps on the others.
 */
package com.quavolio.unicor.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quavolio.unicor.ProfileCacheThread;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.GuideDoorLockRegisterBleDialog;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.service.cache.ProfileImageCacheSave;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BackPressCloseHandler;
import com.quavolio.unicor.util.BitmapUtil;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import java.io.IOException;
import java.util.List;

/**
 * View fields must be assigned before any method that touches them runs; calling such a method
 * while its view field is still null throws NullPointerException.
 */
public class MainActivity extends BaseServiceNotBindActivity {

    /**
     * Shared by the notices, website and help buttons and the four icon buttons set up in
     * initNavigationMenu. It must be assigned before initNavigationMenu runs, because
     * setOnClickListener stores the value the field holds at that moment and a later assignment
     * never reaches those buttons.
     */
    View.OnClickListener menuClickListener;

    // Kservice 사용을 위한 선언
    KService kService = null;
    protected Button registerButton;
    private Button alarmOnBtn;

    private UserModel userModel;
    protected DrawerLayout drawerLayout;
    protected Button connectButtonAlt;
    protected Button navigationConfigButton;
    protected Button navigationTempUserKeyButton;
    protected Button bridgeModeButton;
    protected FrameLayout contentFrame;
    private ImageView actionButtonImage;
    protected LinearLayout actionButtonLayout;
    protected LinearLayout bottomLayout2;
    protected RelativeLayout bottomLayout;
    protected ImageView backgroundImageView;
    protected ImageView doorImageView;
    protected ImageView doorImage;
    protected ImageButton doorActionButton;
    private Button doorUnlockButton;
    private Button connectButton;

    protected Button alarmRestrictionBtn;
    private Button cancelButton;
    private Button doorOpenButton;

    private List<PermissionRelatedDataModel> permissionList;
    /**
     * Selects the bridge variants of the icon and label in showConnectingStatus and the icon in
     * showNotConnectedStatus; while false, the direct-connection images are used.
     */
    private boolean bridgeMode = false;
    /**
     * Image path read twice by uploadPhotoFile, once for decoding the pixels and once for its EXIF
     * orientation tag.
     */
    private String photoFilePath;
    private Bitmap headerBitmap;
    /**
     * Passed to showDoorListEmpty when the drawer's register button is tapped.
     */
    protected boolean hasDoors = false;
    protected BackPressCloseHandler backPressCloseHandler;
    /**
     * Set to true once the user confirms the unpaired-door dialog in showUnpairedConfirm.
     */
    boolean isDoorAlarmShown;
    /**
     * Reset to null by stopLoadingAnimation after stopping, so a second call skips stop() and only
     * clears the door image background.
     */
    private AnimationDrawable loadingAnimation;
    private RelativeLayout doorActionInfoLayout;
    private ImageView doorMessageImage;
    private Button alarmOffBtn;
    private ImageView alarmDoorOpenImg;
    private LinearLayout alarmDoorOpenLayout;
    private Button alarmMobileOffBtn;
    private LinearLayout alarmLowBatteryLayout;
    private Button alarmBleOffBtn;
    private ImageView alarmLowBatteryImg;
    private Button alarmGpsOffBtn;
    private Button alarmWifiOffBtn;
    private TextView doorMessageText;
    private LinearLayout alarmUserPauseLayout;
    protected ImageView alarmUserPauseImg;
    protected Button homeBackgroundBtn;
    protected Button doorConfigBtn;
    protected Button accessEventBtn;
    protected RelativeLayout alarmLayout;
    protected Button alarmTempUserBtn;
    protected Button notificationButton;
    protected Button alarmButton;
    protected Button adminKeyButton;
    private RelativeLayout mainLayout;
    protected ImageButton menuImageButton;
    protected Button doorListActionButton;

    /**
     * Debounce timestamp from SystemClock.elapsedRealtime(). The my-page and config buttons ignore
     * taps within 500 ms of the last accepted tap, and the time-check dialog buttons ignore taps
     * within 1000 ms. It is updated only when a tap is accepted.
     */
    private long lastClickTime = 0;
    protected ImageView doorListIconImage;
    protected TextView accountText;

    private View anchorView;
    private Button doorConnectPossibleBtn;
    private Button alarmConnectNotPossibleBtn;
    private Button alarmAutomaticDateTimeBtn;
    private LinearLayout alarmBridgeUsingLayout;
    private ImageView alarmBridgeUsingImg;
    private TextView doorStatusText;
    private ImageView doorStatus01Img;

    protected TextView doorLocationText;

    /**
     * Unregistered and set back to null by unregisterBridgeReceiver.
     */
    BroadcastReceiver bridgeStatusReceiver;

    /**
     * Decodes the photo at reduced size, turns it upright using its EXIF orientation, and uploads
     * the bytes under the selected door's user and door IDs. An IOException from reading EXIF is
     * printed, and then nothing is uploaded.
     */
    private void uploadPhotoFile() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills the size fields of options and allocates no pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFilePath, options);
            // A sample size of 4 keeps every fourth pixel in each direction, so a 4000x3000 photo
            // decodes to 1000x750, one sixteenth of the memory.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath, options);
            ExifInterface ei = new ExifInterface(photoFilePath);
            // When the file has no orientation tag, ORIENTATION_NORMAL is used as the fallback.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int degrees = exifOrientationToDegrees(orientation);
            bitmap = BitmapUtil.rotateImage(bitmap, degrees);


            // Decoding and rotation run before this check, so with no selected door that work is
            // discarded and nothing is sent.
            if(getSelectedDoor() == null)
                return;

            uploadDoorImage(getSelectedDoor().getUserId(), getSelectedDoor().getDoorId(), BitmapUtil.bitmapToByteArray(bitmap));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets every alarm row, alarm image and door connect, unlock and cancel button listed here to
     * GONE, so a caller can then turn on only the ones that apply. GONE also frees their layout
     * space, which INVISIBLE would not.
     */
    private void hideMenuItems() {
        alarmBridgeUsingLayout.setVisibility(View.GONE);
        alarmGpsOffBtn.setVisibility(View.GONE);
        alarmWifiOffBtn.setVisibility(View.GONE);
        alarmMobileOffBtn.setVisibility(View.GONE);
        alarmBleOffBtn.setVisibility(View.GONE);
        alarmConnectNotPossibleBtn.setVisibility(View.GONE);
        alarmTempUserBtn.setVisibility(View.GONE);
        alarmLowBatteryLayout.setVisibility(View.GONE);
        alarmLowBatteryImg.setVisibility(View.GONE);
        alarmOffBtn.setVisibility(View.GONE);
        alarmRestrictionBtn.setVisibility(View.GONE);
        alarmUserPauseLayout.setVisibility(View.GONE);
        alarmUserPauseImg.setVisibility(View.GONE);
        alarmDoorOpenLayout.setVisibility(View.GONE);
        alarmDoorOpenImg.setVisibility(View.GONE);
        doorConnectPossibleBtn.setVisibility(View.GONE);
        doorUnlockButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        alarmOnBtn.setVisibility(View.GONE);
    }

    /**
     * Each show*Status method sets the same parts: status icon, message image or text,
     * letter-spaced status label, and the action button's image and enabled state. Here bridgeMode
     * switches to the bridge icon, the checking message and the checking label.
     */
    private void showConnectingStatus() {
        if (bridgeMode) {
            doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_bridge);
            doorMessageImage.setBackgroundResource(R.drawable.main_door_msg_checking_status);

            AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_checking));
        } else {
            doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_connecting);
            doorMessageImage.setBackgroundResource(R.drawable.main_door_msg_connecting);

            AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_connecting));
        }

        actionButtonImage.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        // Message image and message text share one spot, and every status method leaves exactly
        // one of them visible.
        doorMessageImage.setVisibility(View.VISIBLE);
        doorMessageText.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the door permission list, lays it out, notifies the widget, then asks kService to load
     * data. An exception at any step is printed and the remaining steps are skipped, so a failing
     * setDoorList also skips the widget notice and the data request.
     */
    private void initDoorList() {
        try {
            DLog.d("Loading intro main onCreate setDoorListLayoutChange getList");
            permissionList = getDoorList();

            DLog.d("Loading intro main onCreate setDoorListLayoutChange setLayout");
            setDoorList(permissionList);

            DLog.d("Loading intro main onCreate setDoorListLayoutChange notificationReload");
            notifyWidgetAndSmartEvsaTo();
            DLog.d("Loading intro main onCreate setDoorListLayoutChange smartEvsaToChangeSend");
            // This request is a no-op while kService is still null.
            requestSmartEvsaToDataLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLockedStatus() {
        doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_locked);
        doorMessageImage.setBackgroundResource(R.drawable.main_door_msg_locked);
        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_locked));

        actionButtonImage.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorMessageImage.setVisibility(View.VISIBLE);
        doorMessageText.setVisibility(View.INVISIBLE);
    }

    /**
     * A transitional state that shows the text "LOCKING" in place of a message image and uses the
     * bridge status icon; showUnlockingStatus follows the same pattern with "UNLOCKING".
     */
    private void showLockingStatus() {
        doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_bridge);
        doorMessageText.setText("LOCKING");
        String LOCKING = getString(R.string.main_door_status_locking);
        AppUtils.letterSpacingView(doorStatusText, LOCKING);

        actionButtonImage.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorMessageImage.setVisibility(View.INVISIBLE);
        doorMessageText.setVisibility(View.VISIBLE);
    }

    /**
     * This method and showPausingStatus are the only status methods shown here that disable the
     * door action button and put the not-available detail image on it.
     */
    private void showNotAvailableStatus() {
        doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_not_available);
        doorMessageImage.setBackgroundResource(R.drawable.main_door_msg_not_available);
        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_not_available));

        actionButtonImage.setBackgroundResource(R.drawable.main_door_not_use_available_detail_btn);
        doorActionButton.setEnabled(false);
        doorMessageImage.setVisibility(View.VISIBLE);
        doorMessageText.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the status icon depends on bridgeMode; the message image and the label are the same in
     * both branches.
     */
    private void showNotConnectedStatus() {
        if (bridgeMode) {
            doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_bridge);
            doorMessageImage.setBackgroundResource(R.drawable.main_door_msg_not_connected);
        } else {
            doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_not_connection);
            doorMessageImage.setBackgroundResource(R.drawable.main_door_msg_not_connected);
        }
        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_not_connected));

        actionButtonImage.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorMessageImage.setVisibility(View.VISIBLE);
        doorMessageText.setVisibility(View.INVISIBLE);
    }

    private void showNotFoundStatus() {
        doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_not_found);
        doorMessageImage.setBackgroundResource(R.drawable.main_door_msg_not_found);
        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_not_found));

        actionButtonImage.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorMessageImage.setVisibility(View.VISIBLE);
        doorMessageText.setVisibility(View.INVISIBLE);
    }

    private void showUnlockedStatus() {
        doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_unlocked);
        doorMessageImage.setBackgroundResource(R.drawable.main_door_msg_unlocked);
        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_unlocked));

        actionButtonImage.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorMessageImage.setVisibility(View.VISIBLE);
        doorMessageText.setVisibility(View.INVISIBLE);
    }

    private void showPausingStatus() {
        doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_pausing);
        doorMessageImage.setBackgroundResource(R.drawable.main_door_msg_pausing);
        AppUtils.letterSpacingView(doorStatusText, getString(R.string.main_door_status_pausing));

        actionButtonImage.setBackgroundResource(R.drawable.main_door_not_use_available_detail_btn);
        doorActionButton.setEnabled(false);
        doorMessageImage.setVisibility(View.VISIBLE);
        doorMessageText.setVisibility(View.INVISIBLE);
    }

    private void showUnlockingStatus() {
        doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_bridge);
        doorMessageText.setText("UNLOCKING");
        String UNLOCKING = getString(R.string.main_door_status_unlocking);
        AppUtils.letterSpacingView(doorStatusText, UNLOCKING);

        actionButtonImage.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorMessageImage.setVisibility(View.INVISIBLE);
        doorMessageText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the Korean guide when the language code is exactly "ko" and the English guide for any
     * other code, but only while AppInfo reports that the guide has not been shown. This method
     * does not mark the guide as shown.
     */
    private void showMainGuideIfNeeded() {
        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        if (!appInfo.isMainGuideShowed()) {
            String language = AppUtils.getLanguageCode(getApplicationContext());
            if (language.equals("ko")) {
                setKoreanGuideVisibility(View.VISIBLE);
            } else {
                setEnglishGuideVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on every drawer open. It shows the cached profile picture for the user, cropped round,
     * or the default photo when the cache has none. With userModel null, the current icon is left
     * unchanged.
     */
    private void refreshProfileImage() {
        if (userModel == null) return;
        Bitmap cachedProfileImage = ProfileImageCacheSave.getProfileImageCache(MainActivity.this, userModel.getUserId());
        if (cachedProfileImage == null) {
            doorListIconImage.setImageResource(R.drawable.comm_def_photo);
        } else {
            Bitmap backBitmap = BitmapUtil.getRoundedBitmapNoFilter(cachedProfileImage);
            doorListIconImage.setImageBitmap(backBitmap);
        }
    }

    /**
     * Binds the drawer, its header views and its menu buttons, and attaches click handlers. The
     * register, temp-key, my-page and config handlers close the drawer after acting, and so does
     * the bridge handler unless it returns early.
     */
    private void initNavigationMenu() {
        drawerLayout = (DrawerLayout) findViewById(R.id.view_root_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                refreshProfileImage();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        doorListIconImage = (ImageView) findViewById(R.id.navigation_user_photo);
        accountText = (TextView) findViewById(R.id.navigation_account_text);

        doorImageView = (ImageView) findViewById(R.id.navigation_background_img);

        mainLayout = (RelativeLayout) findViewById(R.id.navigation_header_top_layout);

        doorListActionButton = (Button) findViewById(R.id.navigation_menu_door_register_btn);
        doorListActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnects whatever getSelectedDoor() returns before the BLE registration guide
                // dialog opens.
                disconnectCurrentDoor(getSelectedDoor());
                showDoorListEmpty(hasDoors);
                hideGuideImages();
                new GuideDoorLockRegisterBleDialog(MainActivity.this, null).show();
                drawerLayout.closeDrawers();
            }
        });

        bridgeModeButton = (Button) findViewById(R.id.navigation_menu_bridge_mgt_btn);
        bridgeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bridge screen is refused only when the release string is exactly "4.4.4"; a
                // string such as "4.4.2" passes. On refusal a warning is shown and the drawer
                // stays open.
                if (Build.VERSION.RELEASE.equals("4.4.4")) {
                    String message = getString(R.string.bridge_register_mgt_not_supported);
                    showMessageDialog(message, DialogType.WARRING, null);
                    return;
                }

                openBridgeRegister();
                drawerLayout.closeDrawers();
            }
        });

        // Made visible here for every user type; applyUserTypeLayout does not change it.
        bridgeModeButton.setVisibility(View.VISIBLE);

        navigationTempUserKeyButton = (Button) findViewById(R.id.navigation_menu_temp_user_key_btn);
        navigationTempUserKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTempUserKeyRegister();
                drawerLayout.closeDrawers();
            }
        });

        connectButtonAlt = (Button) findViewById(R.id.navigation_menu_my_page_btn);
        connectButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that comes less than 500 ms after the last accepted one. For
                // example, taps at 10000 and 10300 ms open the page only once, while a third tap
                // at 10600 ms is accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(v.getContext(), MyPageActivity.class);
                // The user model travels as an extra under the key "UserModel", and request code
                // 200 identifies this screen's result. The screen opens without a transition
                // animation.
                intent.putExtra("UserModel", userModel);
                startActivityForResultNoAnimation(intent, 200);
                drawerLayout.closeDrawers();
            }
        });

        navigationConfigButton = (Button) findViewById(R.id.navigation_menu_config_btn);
        navigationConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(v.getContext(), AppConfigActivity.class);
                // Opens app settings with request code 400, using the normal transition, unlike
                // the my-page button.
                startActivityForResult(intent, 400);
                drawerLayout.closeDrawers();
            }
        });

        ((Button) findViewById(R.id.navigation_menu_my_notices_btn)).setOnClickListener(menuClickListener);
        ((Button) findViewById(R.id.navigation_menu_my_website_btn)).setOnClickListener(menuClickListener);
        ((Button) findViewById(R.id.navigation_menu_my_help_btn)).setOnClickListener(menuClickListener);

        ((ImageButton) findViewById(R.id.navigation_mail_btn)).setOnClickListener(menuClickListener);
        ((ImageButton) findViewById(R.id.navigation_blog_btn)).setOnClickListener(menuClickListener);
        ((ImageButton) findViewById(R.id.navigation_facebook_btn)).setOnClickListener(menuClickListener);
        ((ImageButton) findViewById(R.id.navigation_instagram_btn)).setOnClickListener(menuClickListener);
    }

    /**
     * Shows the account name only when userModel is set, but starts a new ProfileCacheThread on
     * every call either way.
     */
    private void refreshUserInfo() {
        if (userModel != null)
            accountText.setText(userModel.getAccount());

        new ProfileCacheThread(this, null, null).start();
    }

    /**
     * Maps the selected door's user type to the controls shown. Types 0 and 1 get the same full
     * set with four action slots, and type 2 hides access events and register with two slots. Type
     * 3 shows the notification, alarm and admin-key buttons with three slots. Any other value, or
     * a null door, changes nothing, and type 2 leaves bottomLayout as it was.
     */
    private void applyUserTypeLayout() {
        PermissionRelatedDataModel selectedData = getSelectedDoor();
        if (selectedData == null) return;

        switch (selectedData.getUserType()) {
            case 0:
                actionButtonLayout.setWeightSum(4);
                doorLocationText.setVisibility(View.VISIBLE);
                accessEventBtn.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                homeBackgroundBtn.setVisibility(View.VISIBLE);
                doorConfigBtn.setVisibility(View.VISIBLE);
                notificationButton.setVisibility(View.GONE);
                alarmButton.setVisibility(View.GONE);
                adminKeyButton.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                menuImageButton.setVisibility(View.VISIBLE);
                doorListActionButton.setVisibility(View.VISIBLE);
                updateExitButton(0);
                break;

            case 1:
                actionButtonLayout.setWeightSum(4);
                doorLocationText.setVisibility(View.VISIBLE);
                accessEventBtn.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                homeBackgroundBtn.setVisibility(View.VISIBLE);
                doorConfigBtn.setVisibility(View.VISIBLE);
                notificationButton.setVisibility(View.GONE);
                alarmButton.setVisibility(View.GONE);
                adminKeyButton.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                menuImageButton.setVisibility(View.VISIBLE);
                doorListActionButton.setVisibility(View.VISIBLE);
                updateExitButton(0);
                break;

            case 2:
                actionButtonLayout.setWeightSum(2);
                doorLocationText.setVisibility(View.VISIBLE);
                accessEventBtn.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
                homeBackgroundBtn.setVisibility(View.VISIBLE);
                doorConfigBtn.setVisibility(View.VISIBLE);
                notificationButton.setVisibility(View.GONE);
                alarmButton.setVisibility(View.GONE);
                adminKeyButton.setVisibility(View.GONE);
                doorListActionButton.setVisibility(View.GONE);
                menuImageButton.setVisibility(View.VISIBLE);
                doorListActionButton.setVisibility(View.VISIBLE);
                updateExitButton(0);
                break;

            case 3:
                actionButtonLayout.setWeightSum(3);
                doorLocationText.setVisibility(View.INVISIBLE);
                accessEventBtn.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
                homeBackgroundBtn.setVisibility(View.GONE);
                doorConfigBtn.setVisibility(View.GONE);
                notificationButton.setVisibility(View.VISIBLE);
                alarmButton.setVisibility(View.VISIBLE);
                adminKeyButton.setVisibility(View.VISIBLE);
                // For type 3 the menu button, the drawer's register button, the bottom bar and the
                // exit-button mode depend on the API server's token check. When the check fails,
                // those are hidden and updateExitButton gets 1 instead of 0.
                if( ApiServer20.getInstance(this,KAppInfo.getAppType()).isTokenCheck()) {
                    updateExitButton(0);
                    menuImageButton.setVisibility(View.VISIBLE);
                    doorListActionButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    updateExitButton(1);
                    menuImageButton.setVisibility(View.GONE);
                    doorListActionButton.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Builds "start ~ end" from the selected door's period bounds, each formatted by
     * getRestrictDate with the pattern yyyy-MM-dd HH:mm, and shows the result in the temp-user
     * period dialog.
     */
    private void showRestrictPeriod() {
        if (getSelectedDoor() == null)
            return;

        String restrictPeriod = String.format("%s ~ %s", AppUtils.getRestrictDate(getSelectedDoor().getPeriodFr(), "yyyy-MM-dd HH:mm"),
                AppUtils.getRestrictDate(getSelectedDoor().getPeriodTo(), "yyyy-MM-dd HH:mm"));
        showTempUserPeriodDialog(restrictPeriod);
    }

    /**
     * Returns silently while kService is null, so the caller gets no sign that no load was
     * requested.
     */
    private void requestSmartEvsaToDataLoad() {
        if (kService == null) {
            return;
        }

        kService.smartEvsaToDataLoad();
    }

    /**
     * Unlike stopSmartEvsaTo, which calls kService directly and does nothing while it is null,
     * this sends a broadcast and does not read the kService field.
     */
    private void sendSmartEvsaToStopBroadcast() {
        // LocalBroadcastManager delivers only inside this process, to receivers registered with it
        // for the "SmartEvsaToStop" action. Naming KService here does not start the service.
        Intent st_intent = new Intent(getApplicationContext(), KService.class);
        st_intent.setAction("SmartEvsaToStop");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(st_intent);
    }

    private void stopSmartEvsaTo() {
        if (kService == null) {
            return;
        }

        kService.smartEvsaToStop();
    }

    /**
     * Stops the animation and drops it if one is set, and always clears the door image background,
     * so the frame goes away even when no animation was running.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        doorImage.setBackground(null);
    }

    /**
     * Offers the system date settings through the neutral button. Both buttons use the shared
     * lastClickTime with a 1000 ms window, so a tap within a second of any earlier accepted tap
     * skips the listener's work.
     */
    private void showTimeCheckDialog() {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                // Starts the settings screen with FLAG_ACTIVITY_NEW_TASK, which makes it launch as
                // a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                dialog.dismiss();
            }
        };
        new AlertDialog.Builder(this).setTitle(getString(R.string.main_restrict_user_time_check_msg))
                .setNeutralButton(getString(R.string.main_restrict_user_time_check_send), positiveListener)
                .setNegativeButton(getString(R.string.main_restrict_user_time_check_cancel), negativeListener).show();
    }

    /**
     * Tags the intent with the action "ResultCall" and opens the screen with request code 600,
     * which identifies its result.
     */
    private void openTempUserKeyRegister() {
        Intent intent = new Intent(getApplicationContext(), TempUserKeyRegisterActivity.class);
        intent.setAction("ResultCall");
        startActivityForResult(intent, 600);
    }

    /**
     * The confirm button opens Bluetooth settings only when some activity resolves that intent, so
     * devices without that screen skip it. In both cases the button sets isDoorAlarmShown and
     * closes the message dialog.
     */
    private void showUnpairedConfirm() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                isDoorAlarmShown = true;
                closeMessageDialog();
            }
        };
        String message = getString(R.string.main_register_unpaired_confirm_msg);
        showTypedMessageDialog(message, DialogType.WARRING, listener);
    }

    /**
     * Precondition: bridgeStatusReceiver must currently be registered, since unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    private void unregisterBridgeReceiver() {
        unregisterReceiver(bridgeStatusReceiver);
        bridgeStatusReceiver = null;
    }
}
