/*
 * Runs the screen for managing one door's users across three tabs: door permissions, temporary
 * door keys, and a waiting list of user additions. On creation it reads the user and the door from
 * the Intent, sends three ApiServer20 list requests and builds the tab pager. Each success
 * callback rebuilds that tab's item list from the server models and binds a new adapter to the
 * tab's ListView. Row buttons store the chosen item in a field and open a confirm or edit dialog.
 * That dialog's listener sends an update or removal request, and the result dialog's listener then
 * reloads the list or patches the cached data in place. Nearly every click handler shares
 * lastClickTime, so a guarded tap is ignored within one second of the last accepted one.
 */
package com.quavolio.unicor.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavolio.unicor.R;
import com.quavolio.unicor.adapter.UserMgtTabPagerAdapter;
import com.quavolio.unicor.adapter.UserMgtTempUserListAdapter;
import com.quavolio.unicor.adapter.UserMgtTempUserListItem;
import com.quavolio.unicor.adapter.UserMgtUserListAdapter;
import com.quavolio.unicor.adapter.UserMgtUserListItem;
import com.quavolio.unicor.adapter.UserMgtWaitingListAdapter;
import com.quavolio.unicor.adapter.UserMgtWaitingListItem;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.DoorUserRegisterChoiceDialog;
import com.quavolio.unicor.etc.CircularImageView;
import com.quavolio.unicor.service.cache.ProfileImageCacheSave;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.ListSort;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemovePermissionFromDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyList;
import com.evsato.sdk.server20.api.MobileService.RequestUserAddition;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.api.MobileService.UpdateTmpDoorKey;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.data.UpdateTmpDoorKeyData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserAdditionModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ActivationType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Calls showProgress, hideProgress, the message and confirm dialog helpers and sendSmsWithBody,
 * none of which are declared in this class, so they come from BaseActivity.
 */
public class DoorUserMgtActivity extends BaseActivity {

    /**
     * Signed-in user, read from the "UserModel" extra; its id becomes currentUserId, and the
     * object is forwarded to the permanent-user registration screen.
     */
    private UserModel currentUser;

    /**
     * Request codes that onActivityResult uses to tell which registration screen returned, and so
     * which tab to select before refreshing.
     */
    private static final int REQUEST_CODE_USER_REGISTER = 100;
    private static final int REQUEST_CODE_TEMP_USER_REGISTER = 200;

    protected ImageView topMenuBackground;
    protected ImageButton topMenuRightButton;

    /**
     * Door being managed, read from the "CurrentDoor" extra. Its id scopes every server request
     * and filters the temp-key and waiting lists, and its user type decides whether the register
     * button stays visible.
     */
    private PermissionRelatedDataModel currentDoor;

    /**
     * Kept apart from currentUser and passed to both list adapters and to
     * ListSort.getDoorAdminTopSort. removeDoorListener compares against currentUser directly.
     */
    protected long currentUserId;

    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    /**
     * Choice dialog opened from the top-right button. Both of its listeners dismiss it and null
     * this field, so the field is non-null only while the dialog is on screen.
     */
    DoorUserRegisterChoiceDialog registerChoiceDialog;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Rows of the first tab. setDoorUsers builds them in the same order as doorPermissions, so one
     * row position indexes both lists; fillAuthorityDialog relies on this.
     */
    protected List<UserMgtUserListItem> userListItems = new ArrayList<>();
    protected UserMgtUserListAdapter userListAdapter;
    protected ListView userListView;

    /**
     * Rows of the second tab, holding only keys whose door id matches currentDoor.
     * fillTempUserEdit and confirmDeleteTempUser index into it with adapter positions.
     */
    protected List<UserMgtTempUserListItem> tempUserListItems = new ArrayList<>();
    protected UserMgtTempUserListAdapter tempUserListAdapter;
    protected ListView tempUserListView;

    /**
     * Rows of the third tab, filtered to currentDoor the same way as the temp list.
     */
    protected List<UserMgtWaitingListItem> waitingListItems = new ArrayList<>();
    protected UserMgtWaitingListAdapter waitingListAdapter;
    protected ListView waitingListView;

    /**
     * Items stored by a row button and read back later by the confirm listener and by the request
     * callback. Each is replaced on the next pick, so a callback always sees the most recent
     * selection.
     */
    private UserMgtUserListItem deleteTargetUser;
    private UserMgtTempUserListItem deleteTempUserItem;
    private UserMgtWaitingListItem selectedWaitingItem;

    /**
     * Permission edit dialog. showAuthorityDialogPopup creates it, and the close and success
     * listeners set it to null. resetAuthorityButtons, selectAuthorityButton and toggleGuestDetail
     * call findViewById on it, so they must run only while it is open.
     */
    protected AppCompatDialog authorityDialog;
    private UserMgtUserListItem selectedUserItem;

    protected CircularImageView profileImage;
    protected TextView authorityNameText;
    protected TextView authorityAccountText;

    /**
     * Temp-key edit dialog. showTempEditDialog creates it, and its close and success listeners
     * null it again. The widget fields below are looked up from it on each open.
     */
    protected AppCompatDialog tempEditDialog;
    protected EditText tempNameEdit;
    protected ImageButton tempNameDeleteButton;
    protected TextView periodFromDateText;
    protected TextView periodFromTimeText;
    protected TextView periodEndDateText;
    protected TextView periodEndTimeText;

    /**
     * Server-side permission of the user being edited. The save logic compares the dialog's state
     * against it to decide whether to send a permission update, an activation update, or both.
     */
    private PermissionRelatedDataModel selectedPermission;
    protected ToggleButton activationToggle;
    protected ImageView authorityIcon;
    protected ImageButton popupCloseButton;
    protected Button tempEditConfirmButton;
    protected Button adminButton;
    protected Button memberButton;
    protected Button guestButton;

    protected LinearLayout guestDetailLayout;
    protected ImageButton startDayButton;
    protected ImageButton endDayButton;
    protected ImageButton startTimeButton;
    protected ImageButton endTimeButton;

    protected TextView startDayText;
    protected TextView endDayText;
    protected TextView startTimeText;
    protected TextView endTimeText;

    protected ToggleButton mondayToggle;
    protected ToggleButton tuesdayToggle;
    protected ToggleButton wednesdayToggle;
    protected ToggleButton thursdayToggle;
    protected ToggleButton fridayToggle;
    protected ToggleButton saturdayToggle;
    protected ToggleButton sundayToggle;

    /**
     * Confirm button of the permission dialog. The failure paths of both permission requests
     * re-enable it.
     */
    protected Button confirmButton;
    private UserMgtTempUserListItem selectedTempUserItem;

    /**
     * Sorted permission list for the door from the latest successful request. It stays null until
     * that first response arrives, and fillAuthorityDialog and applyPermissionLocally both read
     * it.
     */
    private List<PermissionRelatedDataModel> doorPermissions;
    /**
     * Unfiltered key list from the last successful key request; setTempUsers filters it down to
     * this door.
     */
    private List<TmpDoorKeyModel> tmpDoorKeys;

    /**
     * Request built on save and kept so the success dialog can apply the same values to the local
     * lists. submitPermissionActivation also writes its activation flag into this same object.
     */
    private UpdateDoorPermissionData pendingPermissionData;
    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by the guarded listeners. A tap
     * accepted at 5000 ms makes every guarded tap until 5999 ms return early (5999 - 5000 = 999 <
     * 1000); a tap at 6000 ms is accepted.
     */
    private long lastClickTime = 0;

    /**
     * Pager positions selected after the permanent-user and temp-user registration screens return.
     */
    final int firstTabIndex = 0;
    final int secondTabIndex = 1;

    /**
     * Finishes the screen only when the tapped view is the top-left button. The right button also
     * gets this listener briefly, but initTopMenu replaces it straight away.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.top_menu_left_button) {
                finish();
                return;
            }
        }
    };

    /**
     * Opens the permanent-user registration screen with the door and the user. It dismisses and
     * clears the choice dialog first, and the result comes back under REQUEST_CODE_USER_REGISTER.
     */
    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            registerChoiceDialog.dismiss();
            registerChoiceDialog = null;

            Intent intent = new Intent(view.getContext(), DoorUserRegisterActivity.class);
            intent.putExtra("CurrentDoor", currentDoor);
            intent.putExtra("UserModel", currentUser);
            startActivityForResult(intent, REQUEST_CODE_USER_REGISTER);
            // Passing 0 for both animation resources turns off the activity switch animation.
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Same flow as registerClickListener, but for temporary users. Only the door is passed, and
     * the choice dialog is dismissed after the new screen is started.
     */
    View.OnClickListener tempRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(view.getContext(), DoorUserTempRegisterActivity.class);
            intent.putExtra("CurrentDoor", currentDoor);
            startActivityForResult(intent, REQUEST_CODE_TEMP_USER_REGISTER);
            overridePendingTransition(0, 0);

            registerChoiceDialog.dismiss();
            registerChoiceDialog = null;
        }
    };

    /**
     * Refetches only the data behind the visible tab. The spinner is stopped at once, before the
     * asynchronous responses come back, so it does not track the requests.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshCurrentTab();
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Dispatches the user-row buttons by view id: edit opens the permission dialog for that row,
     * delete asks for confirmation. Any other view is only logged.
     */
    UserMgtUserListAdapter.ListBtnClickListener userListButtonListener = new UserMgtUserListAdapter.ListBtnClickListener() {
        @Override
        public void onListBtnClickListener(View v, int position) {
            String log = "none";
            if (v.getId() == R.id.door_user_mgt_edit_btn) {
                log = String.format(Locale.getDefault(), "edit button, position = %d ", position);
                openUserEdit(position);
            } else if (v.getId() == R.id.door_user_mgt_delete_btn) {
                log = String.format(Locale.getDefault(), "delete button, position = %d ", position);
                confirmDeleteUser(position);
            } else {
                log = String.format(Locale.getDefault(), "none, position = %d ", position);
            }
            DLog.d(log);
        }
    };

    /**
     * Confirm button of the user-removal dialog. It removes deleteTargetUser, which
     * confirmDeleteUser stored when the dialog opened.
     */
    View.OnClickListener deleteUserConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
            removeUserFromDoor(deleteTargetUser);
        }
    };

    View.OnClickListener deleteUserCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
        }
    };

    /**
     * Dispatches the temp-key row buttons: edit opens the key edit dialog, delete asks for
     * confirmation. Other views are only logged.
     */
    UserMgtUserListAdapter.ListBtnClickListener tempUserListButtonListener = new UserMgtUserListAdapter.ListBtnClickListener() {
        @Override
        public void onListBtnClickListener(View v, int position) {
            String log = "none";
            if (v.getId() == R.id.door_user_mgt_temp_user_edit_btn) {
                log = String.format(Locale.getDefault(), "edit button, position = %d ", position);
                openTempUserEdit(position);
            } else if (v.getId() == R.id.door_user_mgt_temp_user_delete_btn) {
                log = String.format(Locale.getDefault(), "delete button, position = %d ", position);
                confirmDeleteTempUser(position);
            } else {
                log = String.format(Locale.getDefault(), "none, position = %d ", position);
            }
            DLog.d(log);
        }
    };

    /**
     * Confirm button of the key-removal dialog. It takes the key id from deleteTempUserItem,
     * stored by confirmDeleteTempUser.
     */
    View.OnClickListener deleteTempUserConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
            long tmpDoorKeyId = deleteTempUserItem.getTmpDoorKeyId();
            removeTempUserKey(tmpDoorKeyId);
        }
    };

    View.OnClickListener deleteTempUserCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
        }
    };

    /**
     * Button of the key-removal success dialog. It closes the dialog and refetches the key list,
     * so the removed key disappears from the tab.
     */
    View.OnClickListener refreshTempUsersListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismissPopups();

            requestTempUserList();
        }
    };

    /**
     * Dispatches the waiting-row buttons: resend sends the invitation SMS again, cancel asks for
     * confirmation before removing the entry.
     */
    UserMgtWaitingListAdapter.ListBtnClickListener waitingListButtonListener = new UserMgtWaitingListAdapter.ListBtnClickListener() {
        @Override
        public void onListBtnClickListener(View v, int position) {
            String log = "none";
            if (v.getId() == R.id.door_user_mgt_waiting_resend_btn) {
                resendInvitation(position);
                log = String.format(Locale.getDefault(), "resend button, position = %d ", position);
            } else if (v.getId() == R.id.door_user_mgt_waiting_cancel_btn) {
                confirmCancelWaiting(position);
                log = String.format(Locale.getDefault(), "cancel button, position = %d ", position);
            } else {
                log = String.format(Locale.getDefault(), "none, position = %d ", position);
            }
            DLog.d(log);
        }
    };

    /**
     * Confirm button of the waiting-removal dialog. It deletes selectedWaitingItem, stored by
     * confirmCancelWaiting.
     */
    View.OnClickListener deleteWaitingConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
            deleteWaitingUser(selectedWaitingItem);
        }
    };

    View.OnClickListener deleteWaitingCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
        }
    };

    /**
     * Button of the waiting-removal success dialog. It closes the dialog and refetches the waiting
     * list.
     */
    View.OnClickListener reloadWaitingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismissPopups();

            requestWaitingList();
        }
    };

    /**
     * Guest-period state of the permission dialog: start date, end date, and the start and end
     * times of day. fillPeriodFields loads them from the selected permission, the pickers below
     * replace them, and buildPermissionData reads them on save.
     */
    Calendar periodFromCalendar = Calendar.getInstance();
    Calendar periodToDateCalendar = Calendar.getInstance();
    Calendar periodFromTimeCalendar = Calendar.getInstance();
    Calendar periodToTimeCalendar = Calendar.getInstance();

    /**
     * Save button of the permission dialog. It builds the request from the dialog state and
     * decides which of the two update requests to send.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Stored in a field rather than a local so that editSuccessListener can later apply
            // exactly what was sent.
            pendingPermissionData = buildPermissionData();

            boolean isPermissionChanged = isPermissionChanged(pendingPermissionData);
            boolean isPeriodValid = isPeriodValidForPermission(pendingPermissionData);
            // Example: a member switched to guest gives type 1 vs 2, so the permission has
            // changed. With a valid period the update is sent; with an all-zero week the alert is
            // shown and nothing is sent.
            if (isPermissionChanged) { //권한이 변경된 경우
                if (!isPeriodValid) {
                    showAuthorityCheckAlert();
                    return;
                } else {
                    submitPermissionUpdate(pendingPermissionData);
                }
            }

            //사용 중지, 사용 허용
            boolean isPermissionStopChanged = isPermissionStopChanged();
            // Checked separately from the permission branch, so one save can send two update
            // requests, each with its own success dialog. An invalid guest period returns above
            // and skips this step too.
            if (isPermissionStopChanged) {
                submitPermissionActivation(pendingPermissionData);
            }
        }
    };

    /**
     * Absorbs taps on the activation toggle while still stamping lastClickTime. A click listener
     * does not stop a ToggleButton from flipping, so its state still changes and is read on save.
     */
    View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    /**
     * Makes the tapped role button the only one tagged true. The reset clears all three tags, then
     * the tapped one is highlighted and tagged, and the guest detail area is shown only for the
     * guest button. getSelectedUserType reads these tags.
     */
    View.OnClickListener authorityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            resetAuthorityButtons();

            selectAuthorityButton(v);

            toggleGuestDetail(v);
        }
    };

    /**
     * Button of the permission success dialog. It closes both dialogs and patches the cached
     * permission and its row in place instead of refetching.
     */
    View.OnClickListener editSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismissPopups();

            authorityDialog.dismiss();
            authorityDialog = null;

            // activationToggle still points at the dismissed dialog's toggle, so the state chosen
            // at save time is the one applied locally.
            boolean isActivationChecked = activationToggle.isChecked();

            applyPermissionLocally(pendingPermissionData, isActivationChecked);
        }
    };

    /**
     * Button of the user-removal success dialog. It refetches the door's permissions. If the
     * removed user is the signed-in user, it also drops the door from DoorListData, reports
     * RESULT_OK and closes this screen.
     */
    View.OnClickListener removeDoorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismissPopups();

            requestDoorPermissions(currentDoor.getDoorId());
            // deleteTargetUser is still the item chosen in confirmDeleteUser, because nothing else
            // writes it in between.
            if(deleteTargetUser.getUserId() == currentUser.getUserId()) {
                removeDoorLocally(currentDoor);
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Opens a date picker on the current guest start date. A pick replaces periodFromCalendar with
     * a new instance set to 00:00 of that day and rewrites the start label.
     */
    View.OnClickListener pickPeriodFromDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Recreated if missing so the picker always has a year, month and day to start from.
            if (periodFromCalendar == null) {
                periodFromCalendar = Calendar.getInstance();
            }

            int year = periodFromCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the same base DatePickerDialog uses, so it is passed
            // through unchanged.
            int month = periodFromCalendar.get(Calendar.MONTH);
            int day = periodFromCalendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    periodFromCalendar = Calendar.getInstance();
                    periodFromCalendar.set(year, month, dayOfMonth, 0, 0);

                    setDateText(startDayText, periodFromCalendar);
                }
            };
            DatePickerDialog dialog = new DatePickerDialog(v.getContext(), listener, year, month, day);

            dialog.show();
        }
    };

    /**
     * Same as pickPeriodFromDateListener, but for the guest end date and its label.
     */
    View.OnClickListener pickPeriodToDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (periodToDateCalendar == null) {
                periodToDateCalendar = Calendar.getInstance();
            }
            int year = periodToDateCalendar.get(Calendar.YEAR);
            int month = periodToDateCalendar.get(Calendar.MONTH);
            int day = periodToDateCalendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    periodToDateCalendar = Calendar.getInstance();
                    periodToDateCalendar.set(year, month, dayOfMonth, 0, 0);

                    setDateText(endDayText, periodToDateCalendar);
                }
            };
            DatePickerDialog dialog = new DatePickerDialog(v.getContext(), listener, year, month, day);
            dialog.show();
        }
    };

    /**
     * Opens a time picker on the current guest start time. A pick stores that hour and minute on
     * today's date, so isPeriodValidForPermission compares only times of day.
     */
    View.OnClickListener pickPeriodFromTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (periodFromTimeCalendar == null) {
                periodFromTimeCalendar = Calendar.getInstance();
            }

            int hour = periodFromTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = periodFromTimeCalendar.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    periodFromTimeCalendar = Calendar.getInstance();
                    periodFromTimeCalendar.set(periodFromTimeCalendar.get(Calendar.YEAR),
                            periodFromTimeCalendar.get(Calendar.MONTH),
                            periodFromTimeCalendar.get(Calendar.DAY_OF_MONTH),
                            hourOfDay, minute);

                    setTimeText(startTimeText, periodFromTimeCalendar);
                }
            };

            // The false argument asks for the 12-hour clock; the temp-key time pickers in
            // showTimePicker use 24-hour.
            TimePickerDialog dialog = new TimePickerDialog(v.getContext(), listener, hour, minute, false);
            dialog.show();
        }
    };

    /**
     * Same as pickPeriodFromTimeListener, but for the guest end time; it is likewise placed on
     * today's date.
     */
    View.OnClickListener pickPeriodToTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (periodToTimeCalendar == null) {
                periodToTimeCalendar = Calendar.getInstance();
            }

            int hour = periodToTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = periodToTimeCalendar.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    periodToTimeCalendar = Calendar.getInstance();
                    periodToTimeCalendar.set(periodToTimeCalendar.get(Calendar.YEAR),
                            periodToTimeCalendar.get(Calendar.MONTH),
                            periodToTimeCalendar.get(Calendar.DAY_OF_MONTH),
                            hourOfDay, minute);
                    setTimeText(endTimeText, periodToTimeCalendar);
                }
            };

            TimePickerDialog dialog = new TimePickerDialog(v.getContext(), listener, hour, minute, false);
            dialog.show();
        }
    };

    /**
     * Colours a weekday toggle's text white when checked and grey when unchecked.
     * bindAuthorityDialogListeners attaches it to all seven toggles.
     */
    CompoundButton.OnCheckedChangeListener weekdayCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                compoundButton.setTextColor(Color.parseColor("#ffffff"));
            } else {
                compoundButton.setTextColor(Color.parseColor("#828282"));
            }
        }
    };

    /**
     * Close icon of the permission dialog. It discards the edits: nothing is sent, and
     * selectedPermission stays as loaded.
     */
    View.OnClickListener authorityDialogCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            authorityDialog.dismiss();
            authorityDialog = null;
        }
    };

    /**
     * Button of the key-update success dialog. It closes the message, reloads the keys so the tab
     * shows the new name and period, then dismisses the edit dialog.
     */
    View.OnClickListener tempEditSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismissPopups();

            //임시사용자 목록 reload
            requestTempUserList();

            tempEditDialog.dismiss();
            tempEditDialog = null;
        }
    };

    /**
     * Close icon of the key edit dialog. It discards the edits without sending anything.
     */
    View.OnClickListener tempEditCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            tempEditDialog.dismiss();
            tempEditDialog = null;
        }
    };

    /**
     * Shared by both date buttons of the key edit dialog. The tapped view is passed on so that its
     * id chooses the start or end listener.
     */
    View.OnClickListener dateCalendarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            showDatePicker(v);
        }
    };

    /**
     * Shared by both time buttons of the key edit dialog. The tapped view's id chooses the start
     * or end listener.
     */
    View.OnClickListener timeCalendarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            showTimePicker(v);
        }
    };

    /**
     * Placeholder on the key dialog's confirm button until openTempUserEdit installs the real
     * handler.
     */
    View.OnClickListener noopTempEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복클릭 처리
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    /**
     * Stores the picked start date at 00:00:00 as the label's tag. submitTempKeyEdit and
     * isPeriodValid read the tags, not the label text.
     */
    DatePickerDialog.OnDateSetListener periodFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 0, 0, 0);

            periodFromDateText.setTag(calendar);
            setDateText(periodFromDateText, calendar);
        }
    };

    /**
     * Stores the picked end date at 23:59:59 as the tag. When the period is merged, the hour and
     * minute come from the end-time tag instead, so only the date from this Calendar is used.
     */
    DatePickerDialog.OnDateSetListener periodEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 23, 59, 59);
            periodEndDateText.setTag(calendar);

            setDateText(periodEndDateText, calendar);
        }
    };

    /**
     * Stores the picked start time on today's date as the tag. Only the time fields are read back
     * when they are merged with the start date.
     */
    TimePickerDialog.OnTimeSetListener periodFromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    hourOfDay, minute);

            periodFromTimeText.setTag(calendar);
            setTimeText(periodFromTimeText, calendar);
        }
    };

    /**
     * Stores the picked end time on today's date as the tag, for merging with the end date.
     */
    TimePickerDialog.OnTimeSetListener periodEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    hourOfDay, minute);

            periodEndTimeText.setTag(calendar);
            setTimeText(periodEndTimeText, calendar);
        }
    };

    /**
     * Looks up the header views. The left button closes the screen and the right button opens the
     * register choice dialog.
     */
    private void initTopMenu() {
        topMenuBackground = (ImageView) findViewById(R.id.top_menu_background_img);
        ImageButton topMenuLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(backClickListener);
        topMenuRightButton = (ImageButton) findViewById(R.id.top_menu_right_button);
        topMenuRightButton.setOnClickListener(backClickListener);
        // This replaces the backClickListener set on the line above, because a view holds only one
        // click listener.
        topMenuRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //중복클릭 처리
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showRegisterChoiceDialog();
            }
        });
    }

    /**
     * Builds the update request for the selected user. Only the guest type (2) takes its period,
     * allowed time and weekdays from the dialog; other types get fixed wide-open values.
     */
    private UpdateDoorPermissionData buildPermissionData() {
        UpdateDoorPermissionData data = new UpdateDoorPermissionData();
        data.setTargetUserId(selectedPermission.getUserId());
        data.setDoorId(currentDoor.getDoorId());
        data.setUserType(getSelectedUserType());
        if (data.getUserType() == 2) {
            data.setPeriodFr(periodFromCalendar.getTimeInMillis());
            data.setPeriodTo(periodToDateCalendar.getTimeInMillis());
            // The allowed time packs start and end times as HHMMHHMM digits, then parses them as
            // an integer. For example, 09:30 to 18:00 gives "09301800", which parses to 9301800
            // with the leading zero dropped.
            data.setAllowedTime(Integer.valueOf(String.format(Locale.getDefault(), "%02d%02d%02d%02d",
                    periodFromTimeCalendar.get(Calendar.HOUR_OF_DAY),
                    periodFromTimeCalendar.get(Calendar.MINUTE),
                    periodToTimeCalendar.get(Calendar.HOUR_OF_DAY),
                    periodToTimeCalendar.get(Calendar.MINUTE))));
            data.setAccessWeek(getAccessWeekString());
        } else {
            // Non-guest types get a period from now to a fixed far date, allowed time 2359 and all
            // seven days enabled.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.set(2050, 12, 31);
            data.setPeriodFr(start.getTimeInMillis());
            data.setPeriodTo(end.getTimeInMillis());
            data.setAllowedTime(2359);
            data.setAccessWeek("1111111");
        }
        return data;
    }

    /**
     * Validates the key edit dialog: the name first, then the period. The first failure shows its
     * own warning and returns false, so at most one warning appears.
     */
    private boolean validateInput() {
        if (!isTempNameValid()) {
            showTempNameWarning();
            return false;
        }
        if (!isPeriodValid()) {
            showAuthorityCheckWarning();
            return false;
        }
        return true;
    }

    /**
     * Encodes the weekday toggles as seven characters starting with Sunday. For example, Monday to
     * Friday checked gives "0111110", the same layout setWeekToggles decodes.
     */
    private String getAccessWeekString() {
        String week = "";
        week += sundayToggle.isChecked() ? "1" : "0";
        week += mondayToggle.isChecked() ? "1" : "0";
        week += tuesdayToggle.isChecked() ? "1" : "0";
        week += wednesdayToggle.isChecked() ? "1" : "0";
        week += thursdayToggle.isChecked() ? "1" : "0";
        week += fridayToggle.isChecked() ? "1" : "0";
        week += saturdayToggle.isChecked() ? "1" : "0";
        return week;
    }

    private List<PermissionRelatedDataModel> getDoorList() {
        return DoorListData.getList();
    }

    /**
     * Maps the toggle to an ActivationType value: checked gives DEACTIVATE, unchecked gives
     * ACTIVATE.
     */
    private int getActivationValue() {
        return ActivationType.getValue(activationToggle.isChecked() ? ActivationType.DEACTIVATE : ActivationType.ACTIVATE);
    }

    /**
     * Maps the role tags to 0, 1 or 2, or -1 when none is true. The unboxing casts need every tag
     * set to a Boolean, which resetAuthorityButtons does before any selection.
     */
    private int getSelectedUserType() {
        if ((Boolean) adminButton.getTag()) return 0;
        if ((Boolean) memberButton.getTag()) return 1;
        if ((Boolean) guestButton.getTag()) return 2;
        return -1;
    }

    /**
     * Toggle checked maps to 1 and unchecked to 0, then it is compared with permStop. For example,
     * checked against a stored permStop of 0 counts as changed.
     */
    private boolean isPermissionStopChanged() {
        return (activationToggle.isChecked() ? 1 : 0) != selectedPermission.getPermStop();
    }

    /**
     * Refetches by visible tab position: 0 reloads permissions and also the waiting list, 1 the
     * keys, 2 the waiting list. Any other position does nothing.
     */
    private void refreshCurrentTab() {
        int pos = tabLayout.getSelectedTabPosition();
        switch (pos) {
            case 0:
                requestDoorPermissions(currentDoor.getDoorId());
                requestWaitingList();
                break;
            case 1:
                requestTempUserList();
                break;
            case 2:
                requestWaitingList();
                break;
        }
    }

    /**
     * Refetches all three lists at once.
     */
    private void reloadAll() {
        requestDoorPermissions(currentDoor.getDoorId());
        requestTempUserList();
        requestWaitingList();
    }

    /**
     * Fetches the user additions. setWaitingUsers keeps only those for this door and rebinds the
     * third tab.
     */
    private void requestWaitingList() {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestUserAddition(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object dataResponse) {
                RequestUserAddition.Response response = (RequestUserAddition.Response) dataResponse;
                if (response.getResultType() == ResultType.SUCCESS) {
                    setWaitingUsers(response.getData());
                }
            }

            // A failure leaves the previous list in place; this request never shows a progress
            // indicator.
            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Attaches the permission dialog's handlers. It must run after showAuthorityDialogPopup, which
     * assigns the widget fields used here from the newly created dialog.
     */
    private void bindAuthorityDialogListeners() {
        activationToggle.setOnClickListener(noopClickListener);
        adminButton.setOnClickListener(authorityClickListener);
        memberButton.setOnClickListener(authorityClickListener);
        guestButton.setOnClickListener(authorityClickListener);
        startDayButton.setOnClickListener(pickPeriodFromDateListener);
        endDayButton.setOnClickListener(pickPeriodToDateListener);
        startTimeButton.setOnClickListener(pickPeriodFromTimeListener);
        endTimeButton.setOnClickListener(pickPeriodToTimeListener);
        mondayToggle.setOnCheckedChangeListener(weekdayCheckListener);
        tuesdayToggle.setOnCheckedChangeListener(weekdayCheckListener);
        wednesdayToggle.setOnCheckedChangeListener(weekdayCheckListener);
        thursdayToggle.setOnCheckedChangeListener(weekdayCheckListener);
        fridayToggle.setOnCheckedChangeListener(weekdayCheckListener);
        saturdayToggle.setOnCheckedChangeListener(weekdayCheckListener);
        sundayToggle.setOnCheckedChangeListener(weekdayCheckListener);
        confirmButton.setOnClickListener(saveClickListener);
    }

    /**
     * Merges each date tag with its time tag into one instant and sends the key update. For
     * example, a start date of the 3rd and a start time of 14:30 give the 3rd at 14:30.
     */
    private void submitTempKeyEdit() {
        Calendar extendCalendar = (Calendar) periodFromDateText.getTag();
        Calendar extendTimeCalendar = (Calendar) periodFromTimeText.getTag();
        Calendar extendEndCalendar = (Calendar) periodEndDateText.getTag();
        Calendar extendEndTimeCalendar = (Calendar) periodEndTimeText.getTag();

        // extendCalendar is the tag object itself, so it is changed in place. When the user picked
        // nothing new, the date and time tags are the same Calendar, and the merge rewrites it
        // with its own values.
        extendCalendar.set(extendCalendar.get(Calendar.YEAR),
                extendCalendar.get(Calendar.MONTH),
                extendCalendar.get(Calendar.DAY_OF_MONTH),
                extendTimeCalendar.get(Calendar.HOUR_OF_DAY),
                extendTimeCalendar.get(Calendar.MINUTE),
                extendTimeCalendar.get(Calendar.SECOND));

        extendEndCalendar.set(extendEndCalendar.get(Calendar.YEAR),
                extendEndCalendar.get(Calendar.MONTH),
                extendEndCalendar.get(Calendar.DAY_OF_MONTH),
                extendEndTimeCalendar.get(Calendar.HOUR_OF_DAY),
                extendEndTimeCalendar.get(Calendar.MINUTE),
                extendEndTimeCalendar.get(Calendar.SECOND));

        // The name is taken from the edit box as typed; validateInput has already rejected an
        // empty one.
        UpdateTmpDoorKeyData tmpDoorKeyData = new UpdateTmpDoorKeyData();
        tmpDoorKeyData.setTmpDoorKeyId(selectedTempUserItem.getTmpDoorKeyId());
        tmpDoorKeyData.setTmpDoorKeyName(tempNameEdit.getText().toString());
        tmpDoorKeyData.setPeriodFr(extendCalendar.getTimeInMillis());
        tmpDoorKeyData.setPeriodTo(extendEndCalendar.getTimeInMillis());
        DLog.d(AppUtils.getRestrictDate(extendCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
        DLog.d(AppUtils.getRestrictDate(extendEndCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm"));

        submitTempKeyUpdate(tmpDoorKeyData);
    }

    /**
     * Creates a fresh choice dialog on each tap, wired to the permanent and temporary registration
     * listeners.
     */
    private void showRegisterChoiceDialog() {
        registerChoiceDialog = new DoorUserRegisterChoiceDialog(this, registerClickListener, tempRegisterClickListener);
        registerChoiceDialog.show();
    }

    /**
     * Closes any open message dialog before a list reload or a follow-up action.
     */
    protected void dismissPopups() {
        closeMessageDialog();
    }

    /**
     * Shows the period warning as a plain message dialog. showAuthorityCheckAlert shows the same
     * text through the info dialog.
     */
    protected void showAuthorityCheckWarning() {
        showMessageDialog(getString(R.string.door_user_mgt_authority_edit_check), DialogType.WARRING, null);
    }

    protected void showTempNameWarning() {
        showMessageDialog(getString(R.string.door_user_temp_register_name_hint), DialogType.WARRING, null);
    }

    protected void showAuthorityCheckAlert() {
        showInfoMessageDialog(getString(R.string.door_user_mgt_authority_edit_check), DialogType.WARRING, null);
    }

    /**
     * After a registration screen returns with RESULT_OK, selects the matching tab and refetches
     * it. Any other result code leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_USER_REGISTER: {
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data != null) {
                    // An action of "home" also closes this screen.
                    if (data.getAction() != null) {
                        if (data.getAction().equals("home")) {
                            finish();
                        }
                    }
                }
                viewPager.setCurrentItem(firstTabIndex);
                refreshCurrentTab();
                break;
            }
            case REQUEST_CODE_TEMP_USER_REGISTER: {
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data != null) {
                    if (data.getAction() != null) {
                        if (data.getAction().equals("home")) {
                            finish();
                        }
                    }
                }
                viewPager.setCurrentItem(secondTabIndex);
                refreshCurrentTab();
                break;
            }
        }
    }

    /**
     * Reads the extras, sets up the header, requests all three lists, builds the tabs and hides
     * the register button for non-type-0 users.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_user_mgt);

        // Both extras are required: currentUser is dereferenced on the next lines, and currentDoor
        // right after initTopMenu.
        currentUser = (UserModel) getIntent().getSerializableExtra("UserModel");
        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentUserId = currentUser.getUserId();

        initTopMenu();

        AppUtils.setTopMenuBackground(this, currentDoor.getDoorBgUrl(), topMenuBackground);

        // These requests go out before bindKServiceAndRefresh builds the pager. Their callbacks
        // arrive later, and the adapter setters skip list views they cannot find.
        requestDoorPermissions(currentDoor.getDoorId());
        requestTempUserList();
        requestWaitingList();

        bindKServiceAndRefresh();

        updateRightButtonVisibility(currentDoor.getUserType());
    }

    /**
     * Fetches all temporary keys, caches the raw list in tmpDoorKeys, and rebuilds the second tab
     * for this door.
     */
    protected void requestTempUserList() {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestTmpDoorKeyList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object dataResponse) {
                RequestTmpDoorKeyList.Response response = (RequestTmpDoorKeyList.Response) dataResponse;
                if (response.getResultType() == ResultType.SUCCESS) {
                    tmpDoorKeys = response.getData();
                    setTempUsers(tmpDoorKeys);
                }
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
            }
        });
    }

    /**
     * Puts all three role buttons in the off look and tags each false. The buttons are looked up
     * from authorityDialog, so it must be open.
     */
    protected void resetAuthorityButtons() {
        Button adminBtnTmp = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_admin);
        adminBtnTmp.setTextColor(Color.parseColor("#999999"));
        adminBtnTmp.setBackgroundColor(Color.parseColor("#FFFFFF"));
        adminBtnTmp.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_admin_off, 0, 0);
        adminBtnTmp.setTag(false);

        Button memberBtnTmp = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_member);
        memberBtnTmp.setTextColor(Color.parseColor("#999999"));
        memberBtnTmp.setBackgroundColor(Color.parseColor("#FFFFFF"));
        memberBtnTmp.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_member_off, 0, 0);
        memberBtnTmp.setTag(false);

        Button guestBtnTmp = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_guest);
        guestBtnTmp.setTextColor(Color.parseColor("#999999"));
        guestBtnTmp.setBackgroundColor(Color.parseColor("#FFFFFF"));
        guestBtnTmp.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_guest_off, 0, 0);
        guestBtnTmp.setTag(false);
    }

    /**
     * Rebinds the second tab from the cached items without a network call; the tab listener uses
     * it on each switch.
     */
    protected void showTempUserList() {
        setTempUserListAdapter(tempUserListItems);
    }

    /**
     * Rebinds the first tab from the cached rows.
     */
    protected void showUserList() {
        setUserListAdapter(userListItems);
    }

    /**
     * Rebinds the third tab from the cached rows.
     */
    protected void showWaitingList() {
        setWaitingListAdapter(waitingListItems);
    }

    protected void showDeleteUserFailed() {
        showMessageDialog(getString(R.string.door_user_mgt_authority_del_confirm_fail), DialogType.WARRING, null);
    }

    /**
     * Shown when the server answers ERROR_LAST_ADMIN to a removal.
     */
    protected void showLastAdminDeleteFailed() {
        showMessageDialog(getString(R.string.door_user_mgt_authority_del_confirm_fail_admin), DialogType.WARRING, null);
    }

    protected void showWaitingDeleteFailed() {
        showMessageDialog(getString(R.string.door_user_mgt_waiting_del_confirm_fail), DialogType.WARRING, null);
    }

    /**
     * Creates a new adapter on each call instead of notifying the old one. The list view is looked
     * up each time, and a null result means the page's view is not in the hierarchy yet, so the
     * adapter is kept but not attached.
     */
    private void setWaitingListAdapter(List<UserMgtWaitingListItem> waitingListItems) {
        waitingListAdapter = new UserMgtWaitingListAdapter(this,
                R.layout.door_user_mgt_tab3_item, waitingListItems,
                waitingListButtonListener);
        waitingListView = (ListView) findViewById(R.id.door_user_mgt_waiting_list);
        if (waitingListView != null) {
            waitingListView.setAdapter(waitingListAdapter);
        }
    }

    /**
     * Order matters: showTempEditDialog creates the widgets, the real confirm handler then
     * replaces the placeholder, and the fill writes into the new widgets.
     */
    private void openTempUserEdit(int position) {
        showTempEditDialog();
        tempEditConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //중복클릭 처리
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The key update is sent only when the name is non-empty and the start is not
                // after the end.
                if (validateInput()) {
                    submitTempKeyEdit();
                }

            }
        });
        fillTempUserEdit(position);
    }

    /**
     * Opens the permission dialog for a row. The dialog is created first so the listeners and the
     * fill have widgets to work on.
     */
    private void openUserEdit(int position) {
        showAuthorityDialogPopup();
        bindAuthorityDialogListeners();
        fillAuthorityDialog(position);
    }

    /**
     * Only door user type 0 keeps the register button; any other type hides it for the life of the
     * screen.
     */
    private void updateRightButtonVisibility(int userType) {
        if (userType != 0) {
            topMenuRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the chosen key into the edit dialog. The position indexes tempUserListItems, the same
     * filtered list the adapter shows.
     */
    private void fillTempUserEdit(int position) {
        selectedTempUserItem = tempUserListItems.get(position);

        String name = selectedTempUserItem.getTmpDoorKeyName();
        String startDate = AppUtils.getRestrictDate(selectedTempUserItem.getPeriodFrSrc(), "yyyy-MM-dd");
        String startTime = AppUtils.getRestrictDate(selectedTempUserItem.getPeriodFrSrc(), "HH:mm");
        String endDate = AppUtils.getRestrictDate(selectedTempUserItem.getPeriodToSrc(), "yyyy-MM-dd");
        String endTime = AppUtils.getRestrictDate(selectedTempUserItem.getPeriodToSrc(), "HH:mm");

        tempNameEdit.setText(name);
        periodFromDateText.setText(startDate);
        periodFromTimeText.setText(startTime);
        periodEndDateText.setText(endDate);
        periodEndTimeText.setText(endTime);

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(selectedTempUserItem.getPeriodFrSrc());
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(selectedTempUserItem.getPeriodToSrc());

        // One Calendar serves as the tag for both the date and the time label on each side.
        // Picking a new date or time replaces only that label's tag.
        periodFromDateText.setTag(startCal);
        periodFromTimeText.setTag(startCal);
        periodEndDateText.setTag(endCal);
        periodEndTimeText.setTag(endCal);
    }

    /**
     * Loads the chosen user into the permission dialog. The same position indexes userListItems
     * and doorPermissions, which share one order, so doorPermissions must already be loaded.
     */
    private void fillAuthorityDialog(int position) {
        selectedUserItem = userListItems.get(position);
        selectedPermission = doorPermissions.get(position);
        // Uses the cached profile bitmap if there is one; otherwise the layout's default image
        // stays.
        Bitmap bitmap = ProfileImageCacheSave.getProfileImageCache(this, selectedPermission.getUserId());
        if (bitmap != null) {
            profileImage.setImageBitmap(bitmap);
        }
        authorityNameText.setText(selectedPermission.getUserName());
        authorityAccountText.setText(selectedPermission.getAccount());
        // A permStop of 1 shows as checked, matching the 1/0 mapping in isPermissionStopChanged.
        activationToggle.setChecked(selectedPermission.getPermStop() == 1);
        authorityIcon.setBackgroundResource(selectedUserItem.getAuthorityResIdLarge());

        fillPeriodFields(selectedPermission);

        selectAuthorityType(selectedPermission.getUserType());

        setWeekToggles(selectedPermission.getAccessWeek());
    }

    /**
     * Highlights the button for a stored user type: 0 admin, 1 member, 2 guest. Any other value
     * leaves all three tags false, so getSelectedUserType would return -1.
     */
    private void selectAuthorityType(int userType) {
        resetAuthorityButtons();

        switch (userType) {
            case 0: {
                adminButton.setTag(true);
                selectAuthorityButton(adminButton);

                toggleGuestDetail(adminButton);
                break;
            }
            case 1: {
                memberButton.setTag(true);
                selectAuthorityButton(memberButton);

                toggleGuestDetail(memberButton);
                break;
            }
            case 2: {
                guestButton.setTag(true);
                selectAuthorityButton(guestButton);

                toggleGuestDetail(guestButton);
                break;
            }
        }
    }

    /**
     * Wires pull-to-refresh and builds the three-page pager with its tabs. Tab positions 0, 1 and
     * 2 map to users, keys and waiting entries in the selection switch below.
     */
    protected void bindKServiceAndRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        viewPager = (ViewPager) findViewById(R.id.user_mgt_viewpager);
        UserMgtTabPagerAdapter pagerAdapter = new UserMgtTabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new DoorUserMgtTabFragment1(), getString(R.string.door_user_mgt_tap1));
        pagerAdapter.addFragment(new DoorUserMgtTabFragment2(), getString(R.string.door_user_mgt_tap3));
        pagerAdapter.addFragment(new DoorUserMgtTabFragment3(), getString(R.string.door_user_mgt_tap2));
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.user_mgt_tablayout);
        tabLayout.setupWithViewPager(viewPager);
        // Rebinds the selected tab's ListView from cached data on every switch. Unselect and
        // reselect need no work.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                switch (pos) {
                    case 0: {
                        showUserList();
                        break;
                    }
                    case 1: {
                        showTempUserList();
                        break;
                    }
                    case 2: {
                        showWaitingList();
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With three pages, a limit of 3 keeps every page's view alive, so the ListViews found by
        // id stay attached while switching tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Builds the key edit dialog and assigns its widget fields. It cannot be cancelled, so it
     * closes only through its own buttons.
     */
    protected void showTempEditDialog() {
        tempEditDialog = new AppCompatDialog(this);
        tempEditDialog.setCancelable(false);
        tempEditDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tempEditDialog.setContentView(R.layout.door_user_mgt_temp_authority_edit_layout);

        popupCloseButton = (ImageButton) tempEditDialog.findViewById(R.id.popup_close_icon);
        popupCloseButton.setOnClickListener(tempEditCloseListener);

        tempNameEdit = tempEditDialog.findViewById(R.id.door_user_temp_edit_name_text);
        tempNameDeleteButton = tempEditDialog.findViewById(R.id.door_user_temp_edit_name_del_btn);
        periodFromDateText = tempEditDialog.findViewById(R.id.door_user_temp_edit_period_from_date_text);
        periodFromTimeText = tempEditDialog.findViewById(R.id.door_user_temp_edit_period_from_time_text);
        periodEndDateText = tempEditDialog.findViewById(R.id.door_user_temp_edit_period_end_date_text);
        periodEndTimeText = tempEditDialog.findViewById(R.id.door_user_temp_edit_period_end_time_text);

        ImageButton fromDateCalendarButton = tempEditDialog.findViewById(R.id.door_user_temp_edit_period_from_date_calendar);
        fromDateCalendarButton.setOnClickListener(dateCalendarClickListener);

        // showTimePicker tells the start button apart by this same id, so the two must stay in
        // step.
        ImageButton fromTimeCalendarButton = tempEditDialog.findViewById(R.id.door_user_register_period_from_time_calendar);
        fromTimeCalendarButton.setOnClickListener(timeCalendarClickListener);

        ImageButton endDateCalendarButton = tempEditDialog.findViewById(R.id.door_user_temp_edit_period_end_date_calendar);
        endDateCalendarButton.setOnClickListener(dateCalendarClickListener);

        ImageButton endTimeCalendarButton = tempEditDialog.findViewById(R.id.door_user_temp_edit_period_end_time_calendar);
        endTimeCalendarButton.setOnClickListener(timeCalendarClickListener);

        // The confirm button starts with a no-op handler; openTempUserEdit installs the real one.
        tempEditConfirmButton = (Button) tempEditDialog.findViewById(R.id.popup_confirm_button);
        tempEditConfirmButton.setOnClickListener(noopTempEditListener);
        tempEditDialog.show();

    }

    /**
     * Builds the permission dialog and assigns every widget field that the fill, bind and save
     * code use.
     */
    protected void showAuthorityDialogPopup() {
        authorityDialog = new AppCompatDialog(this);
        authorityDialog.setCancelable(false);
        authorityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        authorityDialog.setContentView(R.layout.door_user_mgt_authority_edit_layout);

        profileImage = authorityDialog.findViewById(R.id.door_user_mgt_authority_profile_img);
        authorityNameText = authorityDialog.findViewById(R.id.door_user_mgt_authority_name_view);
        authorityAccountText = authorityDialog.findViewById(R.id.door_user_mgt_authority_account_view);
        activationToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_authority_state);
        authorityIcon = (ImageView) authorityDialog.findViewById(R.id.door_user_mgt_authority_ico);
        popupCloseButton = (ImageButton) authorityDialog.findViewById(R.id.popup_close_icon);
        popupCloseButton.setOnClickListener(authorityDialogCloseListener);

        adminButton = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_admin);
        memberButton = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_member);
        guestButton = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_guest);

        startDayButton = (ImageButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_start_day_btn);
        endDayButton = (ImageButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_end_day_btn);
        startTimeButton = (ImageButton) authorityDialog.findViewById(R.id.door_user_mgt_quest_detail_start_time_btn);
        endTimeButton = (ImageButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_end_time_btn);

        startDayText = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_start_day_text);
        endDayText = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_end_day_text);
        startTimeText = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_start_time_text);
        endTimeText = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_end_time_text);

        mondayToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_mon);
        tuesdayToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_tue);
        wednesdayToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_wed);
        thursdayToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_thu);
        fridayToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_fri);
        saturdayToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_sat);
        sundayToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_sun);

        confirmButton = (Button) authorityDialog.findViewById(R.id.popup_confirm_button);
        guestDetailLayout = (LinearLayout) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_layout);
        // The guest detail area starts hidden; toggleGuestDetail shows it only for the guest type.
        guestDetailLayout.setVisibility(View.GONE);
        authorityDialog.show();
    }

    /**
     * Rejects only an empty name; a name made of spaces passes.
     */
    protected boolean isTempNameValid() {
        String name = tempNameEdit.getText().toString();
        return !name.equals("");
    }

    /**
     * Joins each date tag with the hour and minute of its time tag and requires start ≤ end. For
     * example, the 3rd at 10:00 to the 3rd at 10:00 passes, while 10:01 to 10:00 fails.
     */
    protected boolean isPeriodValid() {
        Calendar startCal = (Calendar) periodFromDateText.getTag();
        Calendar endCal = (Calendar) periodEndDateText.getTag();

        Calendar startTimeCal = (Calendar) periodFromTimeText.getTag();
        Calendar endTimeCal = (Calendar) periodEndTimeText.getTag();

        Calendar start = Calendar.getInstance();
        start.set(startCal.get(Calendar.YEAR),
                startCal.get(Calendar.MONTH),
                startCal.get(Calendar.DAY_OF_MONTH),
                startTimeCal.get(Calendar.HOUR_OF_DAY),
                startTimeCal.get(Calendar.MINUTE));

        Calendar end = Calendar.getInstance();
        end.set(endCal.get(Calendar.YEAR),
                endCal.get(Calendar.MONTH),
                endCal.get(Calendar.DAY_OF_MONTH),
                endTimeCal.get(Calendar.HOUR_OF_DAY),
                endTimeCal.get(Calendar.MINUTE));

        boolean result = start.getTimeInMillis() <= end.getTimeInMillis();

        return result;
    }

    /**
     * Rebuilds the waiting rows from the server list. It keeps entries for currentDoor only,
     * formats the period as dates, then rebinds the tab.
     */
    private void setWaitingUsers(List<UserAdditionModel> list) {

        if (waitingListItems == null) {
            waitingListItems = new ArrayList<>();
        }

        waitingListItems.clear();

        for (UserAdditionModel model : list) {

            if (model.getDoorId() != currentDoor.getDoorId()) {
                continue;
            }

            // The numeric country code is turned into a string for display in the row.
            String country = String.valueOf(model.getPhoneLocalNum());
            String number = model.getPhoneNum();
            String periodStart = AppUtils.getRestrictDate(model.getPeriodFr(), "yyyy-MM-dd");
            String periodEnd = AppUtils.getRestrictDate(model.getPeriodTo(), "yyyy-MM-dd");
            int userType = model.getUserType();

            UserMgtWaitingListItem item = new UserMgtWaitingListItem(country, number, periodStart, periodEnd, userType);

            waitingListItems.add(item);
        }

        showWaitingList();
    }

    /**
     * Rebuilds the user rows in the order of the given permissions, with no filter because the
     * request was already for this door. It then rebinds the first tab.
     */
    private void setDoorUsers(List<PermissionRelatedDataModel> permissions) {
        if (userListItems == null) {
            userListItems = new ArrayList<>();
        }
        userListItems.clear();

        for (PermissionRelatedDataModel model : permissions) {
            long userId = model.getUserId();
            String name = model.getUserName();
            String account = model.getAccount();
            Bitmap profileImg = ProfileImageCacheSave.getProfileImageCache(this, userId);
            int authority = model.getUserType();

            UserMgtUserListItem item = new UserMgtUserListItem(userId, name, account, profileImg, authority);
            userListItems.add(item);
        }

        showUserList();
    }

    /**
     * Binds a new user adapter, given currentUserId. As with the other tabs, a missing list view
     * only skips the attach.
     */
    protected void setUserListAdapter(List<UserMgtUserListItem> userList) {
        userListAdapter = new UserMgtUserListAdapter(this,
                R.layout.door_user_mgt_tab1_item,
                userList,
                userListButtonListener,
                currentUserId);
        userListView = (ListView) findViewById(R.id.door_user_mgt_list);
        if (userListView != null) {
            userListView.setAdapter(userListAdapter);
        }
    }

    /**
     * Resends the invitation for a waiting row: builds a message prefixed with the door's user
     * name and passes it to sendSmsWithBody for that phone number.
     */
    protected void resendInvitation(int position) {
        selectedWaitingItem = waitingListItems.get(position);
        String number = selectedWaitingItem.getPhoneNumber();
        showSmsSentDialog(currentDoor.getUserName(), number);
    }

    /**
     * Fetches this door's permissions, sorts them with ListSort.getDoorAdminTopSort, and stores
     * the result as doorPermissions before the rows are rebuilt from it, which keeps the two lists
     * in the same order.
     */
    private void requestDoorPermissions(long doorId) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object dataResponse) {
                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response) dataResponse;
                if (response.getResultType() == ResultType.SUCCESS) {
                    doorPermissions = ListSort.getDoorAdminTopSort(currentUserId, response.getData());
                    setDoorUsers(doorPermissions);
                }
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
            }
        });
    }

    /**
     * Stores the key and asks for confirmation. The message names the key by its auth code, which
     * the success dialog shows again.
     */
    protected void confirmDeleteTempUser(int position) {
        deleteTempUserItem = tempUserListItems.get(position);
        showConfirmDialog(
                String.format(Locale.getDefault(),
                        getString(R.string.door_user_mgt_authority_del_confirm_tmp_user), deleteTempUserItem.getAuthCode()),
                DialogType.INFORMATION, deleteTempUserConfirmListener, deleteTempUserCancelListener);
    }

    /**
     * Binds a new temp-key adapter to the second tab's list view when that view can be found.
     */
    protected void setTempUserListAdapter(List<UserMgtTempUserListItem> tempUserList) {
        tempUserListAdapter = new UserMgtTempUserListAdapter(this,
                R.layout.door_user_mgt_tab2_item,
                tempUserList,
                tempUserListButtonListener,
                currentUserId);
        tempUserListView = (ListView) findViewById(R.id.door_user_mgt_temp_user_list);
        if (tempUserListView != null) {
            tempUserListView.setAdapter(tempUserListAdapter);
        }
    }

    /**
     * Decodes a weekday string starting with Sunday into the seven toggles. For example, "0111110"
     * checks Monday to Friday. The string needs at least seven characters for the substring calls.
     */
    private void setWeekToggles(String week) {
        boolean sun = week.substring(0, 1).equals("1");
        boolean mon = week.substring(1, 2).equals("1");
        boolean tue = week.substring(2, 3).equals("1");
        boolean wed = week.substring(3, 4).equals("1");
        boolean thu = week.substring(4, 5).equals("1");
        boolean fri = week.substring(5, 6).equals("1");
        boolean sat = week.substring(6, 7).equals("1");

        sundayToggle.setChecked(sun);
        mondayToggle.setChecked(mon);
        tuesdayToggle.setChecked(tue);
        wednesdayToggle.setChecked(wed);
        thursdayToggle.setChecked(thu);
        fridayToggle.setChecked(fri);
        saturdayToggle.setChecked(sat);
    }

    /**
     * Rebuilds the key rows, keeping only keys for currentDoor, then rebinds the second tab.
     */
    protected void setTempUsers(List<TmpDoorKeyModel> tmpDoorKeyList) {
        if (tempUserListItems == null) {
            tempUserListItems = new ArrayList<>();
        }

        tempUserListItems.clear();

        for (TmpDoorKeyModel model : tmpDoorKeyList) {
            if (model.getDoorId() != currentDoor.getDoorId()) {
                continue;
            }

            UserMgtTempUserListItem item = new UserMgtTempUserListItem();
            item.setTmpDoorKeyId(model.getTmpDoorKeyId());
            item.setTmpDoorKeyName(model.getTmpDoorKeyName());
            item.setAuthCode(model.getAuthCode());
            item.setPeriodFr(model.getPeriodFr());
            item.setPeriodTo(model.getPeriodTo());

            tempUserListItems.add(item);
        }

        showTempUserList();
    }

    /**
     * Loads a permission's period and allowed time into the four guest Calendars and writes the
     * four labels.
     */
    private void fillPeriodFields(PermissionRelatedDataModel permission) {
        periodFromCalendar.setTimeInMillis(permission.getPeriodFr());
        periodToDateCalendar.setTimeInMillis(permission.getPeriodTo());

        // both allowed-time calendars are placed on today so only their time of day differs
        periodFromTimeCalendar.setTimeInMillis(System.currentTimeMillis());
        // AppUtils splits the stored allowed time into start hour and minute; the end parts are
        // taken below.
        periodFromTimeCalendar.set(periodFromTimeCalendar.get(Calendar.YEAR),
                periodFromTimeCalendar.get(Calendar.MONTH),
                periodFromTimeCalendar.get(Calendar.DAY_OF_MONTH),
                AppUtils.getRestrictAllowedTimeStartHour(permission.getAllowedTime()),
                AppUtils.getRestrictAllowedTimeStartMin(permission.getAllowedTime()));

        periodToTimeCalendar.setTimeInMillis(System.currentTimeMillis());
        periodToTimeCalendar.set(periodToTimeCalendar.get(Calendar.YEAR),
                periodToTimeCalendar.get(Calendar.MONTH),
                periodToTimeCalendar.get(Calendar.DAY_OF_MONTH),
                AppUtils.getRestrictAllowedTimeEndHour(permission.getAllowedTime()),
                AppUtils.getRestrictAllowedTimeEndMin(permission.getAllowedTime()));

        setDateText(startDayText, periodFromCalendar);
        setDateText(endDayText, periodToDateCalendar);
        setTimeText(startTimeText, periodFromTimeCalendar);
        setTimeText(endTimeText, periodToTimeCalendar);
    }

    /**
     * Stores the row and asks for confirmation with the user's name filled into the message.
     */
    protected void confirmDeleteUser(int position) {
        deleteTargetUser = userListItems.get(position);
        String message = String.format(Locale.getDefault(), getString(R.string.door_user_mgt_authority_del_confirm), deleteTargetUser.getName());
        showConfirmDialog(message, DialogType.INFORMATION, deleteUserConfirmListener, deleteUserCancelListener);
    }

    /**
     * Stores the waiting row and asks for confirmation with its phone number in the message.
     */
    protected void confirmCancelWaiting(int position) {
        selectedWaitingItem = waitingListItems.get(position);
        showConfirmDialog(
                String.format(Locale.getDefault(), getString(R.string.door_user_mgt_waiting_del_confirm), selectedWaitingItem.getPhoneNumber()),
                DialogType.INFORMATION, deleteWaitingConfirmListener, deleteWaitingCancelListener);
    }

    /**
     * Sends the activation state through the same update endpoint. It shows the success dialog
     * only on SUCCESS and hides progress in every case.
     */
    private void submitPermissionActivation(UpdateDoorPermissionData data) {
        showProgress();
        // A checked toggle sends 0 and an unchecked one sends 1, the inverse of permStop, which is
        // 1 when checked.
        data.setUserActivation(activationToggle.isChecked() ? 0 : 1);

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.updateDoorPermission(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object dataResponse) {
                UpdateDoorPermission.Response response = (UpdateDoorPermission.Response) dataResponse;
                if (response.getResultType() == ResultType.SUCCESS) {
                    showEditSuccess(editSuccessListener);
                }
                hideProgress();
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
                confirmButton.setEnabled(true);
                showMessageDialog(msg, DialogType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //중복클릭 처리
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        hideMessageDialog();
                    }
                });
            }
        });
    }

    /**
     * Opens a 24-hour picker on the current time, not on the stored value. The tapped button's id
     * chooses the start listener; any other button gets the end one.
     */
    private void showTimePicker(View view) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog.OnTimeSetListener listener;
        if (view.getId() == R.id.door_user_register_period_from_time_calendar) {
            listener = periodFromTimeSetListener;
        } else {
            listener = periodEndTimeSetListener;
        }

        TimePickerDialog dialog = new TimePickerDialog(this, listener, hour, minute, true);
        dialog.show();
    }

    /**
     * Opens a date picker on the tapped view's Calendar tag, or on today if it has none. The start
     * calendar button chooses the start listener; any other view gets the end one.
     */
    private void showDatePicker(View view) {
        Calendar calendar = (Calendar) view.getTag();

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener listener;

        if (view.getId() == R.id.door_user_temp_edit_period_from_date_calendar) {
            listener = periodFromDateSetListener;
        } else {
            listener = periodEndDateSetListener;
        }

        DatePickerDialog dialog = new DatePickerDialog(this, listener, year, month, day);

        dialog.show();
    }

    /**
     * Copies the sent values into the cached permission and row for the target user. Only the
     * first match in each list changes, and the adapter is notified because those objects were
     * changed in place.
     */
    private void applyPermissionLocally(UpdateDoorPermissionData localData, boolean isActivationChecked) {
        for (PermissionRelatedDataModel model : doorPermissions) {
            if (localData.getTargetUserId() == model.getUserId()) {
                model.setPermStop(isActivationChecked ? 1 : 0);
                model.setUserType(localData.getUserType());
                model.setPeriodFr((long) localData.getPeriodFr());
                model.setPeriodTo((long) localData.getPeriodTo());
                model.setAllowedTime(localData.getAllowedTime());
                model.setAccessWeek(localData.getAccessWeek());
                break;
            }
        }

        for (UserMgtUserListItem item : userListItems) {
            if (localData.getTargetUserId() == item.getUserId()) {
                item.setAuthority(localData.getUserType());
                break;
            }
        }

        userListAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the permission update. Progress hides before the result is checked; a failure shows
     * the message, and the confirm button is re-enabled when that message is dismissed.
     */
    private void submitPermissionUpdate(UpdateDoorPermissionData data) {
        showProgress();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.updateDoorPermission(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object dataResponse) {
                hideProgress();
                UpdateDoorPermission.Response response = (UpdateDoorPermission.Response) dataResponse;
                if (response.getResultType() == ResultType.SUCCESS) {
                    showEditSuccess(editSuccessListener);
                }
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
                showMessageDialog(msg, DialogType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //중복클릭 처리
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        hideMessageDialog();
                        confirmButton.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Shows the guest detail area when the given view is the guest button and hides it for any
     * other view.
     */
    protected void toggleGuestDetail(View v) {
        boolean guestChecked = v.getId() == R.id.door_user_mgt_authority_guest;

        LinearLayout guestDetailLayout = (LinearLayout) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_layout);
        guestDetailLayout.setVisibility(!guestChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * Success message for a permission update; the given listener decides what happens when it is
     * dismissed.
     */
    protected void showEditSuccess(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.door_user_mgt_authority_edit_success), DialogType.INFORMATION, listener);
    }

    protected void showWaitingDeleteSuccess(View.OnClickListener listener, String number) {
        showInfoMessageDialog(
                String.format(Locale.getDefault(), getString(R.string.door_user_mgt_waiting_del_confirm_success), number),
                DialogType.INFORMATION, listener);
    }


    /**
     * Writes the time as zero-padded 24-hour HH:mm. For example, 9 hours and 5 minutes give
     * "09:05".
     */
    private void setTimeText(TextView timeText, Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, min));
    }

    /**
     * The key's auth code is passed as a format argument to the string resource.
     */
    protected void showTempEditSuccess(View.OnClickListener listener, String code) {
        showInfoMessageDialog(getString(R.string.door_user_mgt_authority_edit_success_temp_user, code), DialogType.INFORMATION, listener);
    }

    /**
     * Prefixes the resource message with the name in brackets and quotes. For example, a name of
     * Kim gives "['Kim'] " followed by the message text.
     */
    protected void showSmsSentDialog(String name, String number) {
        String userName = name;
        String phoneNumber = number;

        String message = String.format(Locale.getDefault(), "['%s'] %s", userName, getString(R.string.door_user_register_sms_send_msg1));
        sendSmsWithBody(phoneNumber, message);
    }

    /**
     * Removes the key on the server. On SUCCESS, the result dialog shows the key's auth code and
     * its button reloads the key list.
     */
    protected void removeTempUserKey(long tmpDoorKeyId) {
        showProgress();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.removeTmpDoorKey(tmpDoorKeyId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object dataResponse) {
                RemoveTmpDoorKey.Response response = (RemoveTmpDoorKey.Response) dataResponse;
                if (response.getResultType() == ResultType.SUCCESS) {
                    showTempDeleteSuccess(refreshTempUsersListener, deleteTempUserItem.getAuthCode());
                }

                hideProgress();
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
            }
        });
    }

    /**
     * Because && binds tighter than ||, this reads: the type changed, or the type is guest and any
     * period, allowed-time or weekday value differs. For example, a member edited without a type
     * change always counts as unchanged.
     */
    private boolean isPermissionChanged(UpdateDoorPermissionData data) {
        return data.getUserType() != selectedPermission.getUserType()
                || data.getUserType() == 2
                && (data.getPeriodFr() != selectedPermission.getPeriodFr()
                || data.getPeriodTo() != selectedPermission.getPeriodTo()
                || data.getAllowedTime() != selectedPermission.getAllowedTime()
                || !data.getAccessWeek().equals(selectedPermission.getAccessWeek()));
    }

    /**
     * Non-guest types always pass. A guest needs start date ≤ end date, a start time strictly
     * before the end time, and at least one weekday. For example, 09:00 to 09:00 fails, and so
     * does "0000000".
     */
    private boolean isPeriodValidForPermission(UpdateDoorPermissionData data) {
        return data.getUserType() != 2
                || periodFromCalendar.getTimeInMillis() <= periodToDateCalendar.getTimeInMillis()
                && periodFromTimeCalendar.getTimeInMillis() < periodToTimeCalendar.getTimeInMillis()
                && !data.getAccessWeek().equals("0000000");
    }

    /**
     * Success message for a key removal, naming the key by its auth code.
     */
    protected void showTempDeleteSuccess(View.OnClickListener listener, String code) {
        showInfoMessageDialog(
                String.format(Locale.getDefault(), getString(R.string.door_user_mgt_authority_del_confirm_success_temp_user), code),
                DialogType.INFORMATION, listener);
    }

    /**
     * Removes a waiting entry on the server, keyed by country code, phone number and door. SUCCESS
     * shows a dialog whose button reloads the list; any other result shows the failure message.
     */
    private void deleteWaitingUser(UserMgtWaitingListItem waitingUserDeleteItem) {
        showProgress();

        int phoneCountryCode = waitingUserDeleteItem.getPhoneLocalNum();
        String phoneNumber = waitingUserDeleteItem.getPhoneNumberValue();
        long doorId = currentDoor.getDoorId();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.removeUserAddition(phoneCountryCode, phoneNumber, doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object dataResponse) {
                RemoveUserAddition.Response response = (RemoveUserAddition.Response) dataResponse;
                if (response.getResultType() == ResultType.SUCCESS) {
                    showWaitingDeleteSuccess(reloadWaitingListener, selectedWaitingItem.getPhoneNumber());
                } else {
                    showWaitingDeleteFailed();
                }
                hideProgress();
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
            }
        });
    }

    /**
     * Writes the date as year.MM.dd, adding 1 to the zero-based month. For example, January 5
     * gives "2024.01.05" when the year is 2024.
     */
    private void setDateText(TextView dateText, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = (calendar.get(Calendar.MONTH)) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateText.setText(String.format(Locale.getDefault(), "%d.%02d.%02d",
                year, month, day));
    }

    /**
     * Gives a role button the on look and tags it true. Any id other than admin or member falls
     * through to the guest icon.
     */
    protected void selectAuthorityButton(View objectButton) {
        int resId = 0;
        if (objectButton.getId() == R.id.door_user_mgt_authority_admin) {
            resId = R.drawable.door_user_mgt_ico_admin_on;
        } else if (objectButton.getId() == R.id.door_user_mgt_authority_member) {
            resId = R.drawable.door_user_mgt_ico_member_on;
        } else {
            resId = R.drawable.door_user_mgt_ico_guest_on;
        }

        Button buttonTmp = (Button) authorityDialog.findViewById(objectButton.getId());
        buttonTmp.setTextColor(Color.parseColor("#FFFFFF"));
        buttonTmp.setBackgroundColor(Color.parseColor("#999999"));
        buttonTmp.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        buttonTmp.setTag(true);
    }

    /**
     * Removes the user's permission for this door. SUCCESS leads to the success dialog,
     * ERROR_LAST_ADMIN and other codes to their failure messages, and progress is hidden in every
     * case.
     */
    private void removeUserFromDoor(UserMgtUserListItem userDeleteItem) {
        showProgress();

        long userId = userDeleteItem.getUserId();
        long doorId = currentDoor.getDoorId();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.removePermissionFromDoor(userId, doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object dataResponse) {
                RemovePermissionFromDoor.Response response = (RemovePermissionFromDoor.Response) dataResponse;
                switch (response.getResultType()) {
                    case SUCCESS: {
                        showUserDeleteSuccess(removeDoorListener, deleteTargetUser.getName());
                        break;
                    }
                    case ERROR_LAST_ADMIN: {
                        showLastAdminDeleteFailed();
                        break;
                    }
                    default: {
                        showDeleteUserFailed();
                        break;
                    }
                }

                hideProgress();
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
            }
        });
    }

    /**
     * Removes the first door in DoorListData whose id matches, then stops the loop.
     */
    private void removeDoorLocally(PermissionRelatedDataModel deleteDoor){
        List<PermissionRelatedDataModel> doorList = getDoorList();
        for (PermissionRelatedDataModel model : doorList) {
            if (model.getDoorId() == deleteDoor.getDoorId()) {
                DLog.d(String.format("[door_delete]deleteDoor name = %s", model.getDoorName()));

                DoorListData.removeDoor(getApplicationContext(), model.getDoorId());

                break;
            }
        }
    }

    /**
     * Sends the key update. SUCCESS opens a dialog that shows the key's auth code and, when
     * dismissed, reloads the list; a failure shows the server message.
     */
    private void submitTempKeyUpdate(UpdateTmpDoorKeyData data) {
        showProgress();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.updateTmpDoorKey(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object dataResponse) {
                UpdateTmpDoorKey.Response response = (UpdateTmpDoorKey.Response) dataResponse;
                if (response.getResultType() == ResultType.SUCCESS) {
                    showTempEditSuccess(tempEditSuccessListener, selectedTempUserItem.getAuthCode());
                }

                hideProgress();
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Success message for a user removal, with the removed user's name filled in.
     */
    protected void showUserDeleteSuccess(View.OnClickListener listener, String name) {
        showInfoMessageDialog(String.format(Locale.getDefault(), getString(R.string.door_user_mgt_authority_del_confirm_success), name), DialogType.INFORMATION, listener);
    }


}
