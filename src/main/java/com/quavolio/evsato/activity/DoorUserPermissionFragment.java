/*
 * Lists the users holding permissions on one door and lets the viewer edit or remove each user's
 * permission. On view creation it fetches the door's permissions from ApiServer20, filters them
 * with PermissionFilter, and rebuilds a matching list of DoorUser rows for the RecyclerView
 * adapter; both lists share indexes. Edit opens a dialog filled from the chosen permission, with
 * admin, member or guest roles, and guests get a date range, daily time window and weekdays;
 * confirm validates and sends one or two update requests, then patches the lists in place.
 * Deletion goes through a confirm dialog, a remove request and a reload.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.door.DoorUser;
import com.quavolio.evsato.door.DoorUserRecyclerAdapter;
import com.quavolio.evsato.etc.CircularImageView;
import com.quavolio.evsato.service.image.ProfileImageManager;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.util.PermissionFilter;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemovePermissionFromDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ActivationType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DoorUserPermissionFragment extends Fragment {

    private DoorUserRecyclerAdapter userAdapter;
    /**
     * Rows shown in the list, built by updateUserList from permissionList in the same order, so
     * index i in both lists refers to the same user; fillEditDialog and showDeleteConfirm rely on
     * that alignment.
     */
    private List<DoorUser> userList;
    /**
     * Latest filtered permissions for this door, replaced on each successful
     * requestDoorPermissions and patched in place by applyPermissionLocally.
     */
    private List<PermissionRelatedDataModel> permissionList;
    /**
     * Permission and row being edited, set by fillEditDialog; isDataChanged and isStopChanged
     * compare the dialog's values against selectedPermission.
     */
    private PermissionRelatedDataModel selectedPermission;
    private DoorUser selectedUser;

    /**
     * Id read from the arguments; it is handed to the adapter and PermissionFilter, and if the
     * removed user has this id the hosting activity is finished.
     */
    private long userId;
    private long doorId;

    /**
     * Request built by the last confirm tap, kept so onUpdateSuccessClick can copy the same values
     * into the local lists.
     */
    private UpdateDoorPermissionData updateData;

    /**
     * The dialog view fields below are looked up again each time showEditDialog builds a new
     * dialog, and keep pointing at the last dialog's views after it is dismissed.
     */
    private Button adminButton;
    private Button memberButton;
    private Button guestButton;
    private ToggleButton stateToggle;
    private CircularImageView profileImage;
    private TextView nameView;
    private TextView accountView;
    private ImageView iconView;
    private ImageButton closeButton;
    private AppCompatDialog editDialog;

    private ImageButton startDayButton;
    private TextView startDayText;
    private TextView endDayText;
    private ImageButton endDayButton;

    private ImageButton startTimeButton;
    private TextView startTimeText;
    private ImageButton endTimeButton;
    private TextView endTimeText;

    private ToggleButton monToggle;
    private ToggleButton tueToggle;
    private ToggleButton wedToggle;
    private ToggleButton thuToggle;
    private ToggleButton friToggle;
    private ToggleButton satToggle;
    private ToggleButton sunToggle;

    private Button confirmButton;
    private LinearLayout guestDetailLayout;

    /**
     * Row chosen in showDeleteConfirm; the confirm handler, the result handling and
     * onDeleteSuccessClick all read it later, and each new confirm overwrites it.
     */
    private DoorUser userToDelete;

    /**
     * Dispatches row taps by the tapped view's id: the edit button opens the edit dialog, the
     * delete button asks for confirmation, and any other view is ignored.
     */
    DoorUserRecyclerAdapter.OnItemClickListener adapterListener = new DoorUserRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (view.getId() == R.id.door_user_mgt_edit_btn) {
                openEditDialog(position);
            }

            if (view.getId() == R.id.door_user_mgt_delete_btn) {
                showDeleteConfirm(position);

            }

        }
    };

    /**
     * Working values for the guest period: bindPeriod loads them from the chosen permission, the
     * pickers replace them, and buildUpdateData sends the full millisecond values of the two dates
     * but only hour and minute of the two times.
     */
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    Calendar startTime = Calendar.getInstance();
    Calendar endTime = Calendar.getInstance();

    /**
     * Runs when the success message is tapped: closes it and the edit dialog, then mirrors
     * updateData into the lists instead of reloading from the server. stateToggle is still
     * readable after dismissal because the field keeps the view.
     */
    View.OnClickListener onUpdateSuccessClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideLoading();
            editDialog.dismiss();
            editDialog = null;
            applyPermissionLocally(updateData, stateToggle.isChecked());
        }
    };

    /**
     * Sends field changes first, then the stop flag. An invalid guest period returns before either
     * request; when nothing changed and the stop flag matches the stored value, no request is sent
     * at all.
     */
    View.OnClickListener confirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateData = buildUpdateData();

            if(isDataChanged(updateData)) {
                if (isPeriodValid(updateData) == false) {
                    showEditCheckWarning();
                    return;
                }
                updateDoorPermission(updateData);
            }

            // Checked even when the first request went out, so changing both role data and the
            // stop flag sends two update requests carrying the same updateData.
            if(isStopChanged()) {
                updateActivation(updateData);
            }
        }
    };

    View.OnClickListener stateClickNoop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Do nothing!
        }
    };

    /**
     * Clears all three role buttons, marks the tapped one, and shows the guest detail only for the
     * guest button; the button tags become the selection read by getSelectedUserType.
     */
    View.OnClickListener userTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View item) {
            resetUserTypeButtons();
            highlightUserType(item);
            toggleGuestLayout(item);
        }
    };

    /**
     * Opens a date picker seeded with startDate. The earliest selectable day is now or startDate,
     * whichever is later, so a start date already in the future cannot be moved earlier from this
     * picker.
     */
    View.OnClickListener startDayPickClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(startDate == null){
                startDate = Calendar.getInstance();
            }

            int year = startDate.get(Calendar.YEAR);
            int month = startDate.get(Calendar.MONTH);
            int day = startDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The picked day replaces startDate with hour 0 and minute 0, and the tag is
                    // refreshed so startDayText carries the new Calendar.
                    startDate = Calendar.getInstance();
                    startDate.set(year, month, dayOfMonth, 0, 0);
                    startDayText.setTag(startDate);
                    setDateText(startDayText, startDate);
                }
            };

            Calendar minDate = Calendar.getInstance();
            if(minDate.getTimeInMillis() < startDate.getTimeInMillis()) {
                minDate.setTimeInMillis(startDate.getTimeInMillis()); // 조건에 따라 변경
            }

            DatePickerDialog dialog = new DatePickerDialog(v.getContext(), listener, year, month, day);
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());

            dialog.show();
        }
    };

    /**
     * Time picker in 12-hour mode seeded from startTime. The chosen time is stored on today's
     * date, as the end time is, so isPeriodValid compares times of day only.
     */
    View.OnClickListener startTimePickClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(startTime == null)
                startTime = Calendar.getInstance();
            int currentHour = startTime.get(Calendar.HOUR_OF_DAY);
            int currentMinute = startTime.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    startTime = Calendar.getInstance();
                    startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                    setTimeText(startTimeText, startTime);
                }
            };

            TimePickerDialog dialog = new TimePickerDialog(v.getContext(), listener, currentHour, currentMinute, false);
            dialog.show();
        }
    };

    /**
     * Date picker for endDate. Its earliest selectable day is today, raised to startDate only when
     * the current endDate lies before startDate.
     */
    View.OnClickListener endDayPickClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(endDate == null)
                endDate = Calendar.getInstance();

            int year = endDate.get(Calendar.YEAR);
            int month = endDate.get(Calendar.MONTH);
            int day = endDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    endDate = Calendar.getInstance();
                    endDate.set(year, month, dayOfMonth, 0, 0);
                    setDateText(endDayText, endDate);
                }
            };

            Calendar minDate = Calendar.getInstance();
            if(endDate.getTimeInMillis() < startDate.getTimeInMillis()) {
                minDate.setTimeInMillis(startDate.getTimeInMillis()); // 조건에 따라 변경
            }

            DatePickerDialog dialog = new DatePickerDialog(v.getContext(), listener, year, month, day);
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            dialog.show();
        }
    };

    /**
     * Same as the start time picker, writing endTime and endTimeText; the value also lands on
     * today's date.
     */
    View.OnClickListener endTimePickClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(endTime == null)
                endTime = Calendar.getInstance();

            int currentHour = endTime.get(Calendar.HOUR_OF_DAY);
            int currentMinute = endTime.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    endTime = Calendar.getInstance();
                    endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                    setTimeText(endTimeText, endTime);
                }
            };

            TimePickerDialog dialog = new TimePickerDialog(v.getContext(), listener, currentHour, currentMinute, false);
            dialog.show();
        }
    };

    /**
     * Colors a weekday toggle's label white when checked and grey when not; CompoundButton only
     * calls this when the checked state actually changes.
     */
    CompoundButton.OnCheckedChangeListener dayCheckChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                buttonView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                buttonView.setTextColor(Color.parseColor("#828282"));
            }
        }
    };

    final int adminType = 0;
    final int memberType = 1;
    /**
     * Runs when the delete success message is tapped: reloads the list, and if the removed user
     * has the id from the arguments, drops this door from DoorCache and finishes the activity with
     * RESULT_OK.
     */
    View.OnClickListener onDeleteSuccessClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideLoading();
            requestDoorPermissions(doorId);
            if(userToDelete.getId() == userId) {
                clearDoorData(doorId);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    };

    /**
     * Closes the confirm dialog before starting the remove request for the row stored by
     * showDeleteConfirm.
     */
    View.OnClickListener onConfirmDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseApplication.getInstance().dismissConfirmDialog();
            removeUserFromDoor(userToDelete);
        }
    };


    View.OnClickListener onCancelDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseApplication.getInstance().dismissConfirmDialog();
        }
    };

    /**
     * Discards the dialog without sending anything; the next edit builds a fresh dialog.
     */
    View.OnClickListener closeDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editDialog.dismiss();
            editDialog = null;
        }
    };

    public DoorUserPermissionFragment() {
    }

    /**
     * The ids go in the arguments, which the system keeps when it recreates the fragment with the
     * no-argument constructor.
     */
    DoorUserPermissionFragment(long userId, long doorId) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putLong("doorId", doorId);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the bundle from the two-argument constructor; getLong gives 0 for a key that
        // is absent.
        userId = getArguments().getLong("userId");
        doorId = getArguments().getLong("doorId");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.e("onCreateView");

        // On first creation userList is still null; the rows arrive later when updateUserList
        // hands them to the adapter through setItems.
        View view = inflater.inflate(R.layout.door_user_mgt_tab1_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.door_user_mgt_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        userAdapter = new DoorUserRecyclerAdapter(getActivity(), userList, adapterListener, userId);
        recyclerView.setAdapter(userAdapter);
        return view;
    }

    /**
     * Stores the row in userToDelete, which the confirm handler and the delete result handling
     * read later, then asks for confirmation with the user's name formatted into the message.
     */
    protected void showDeleteConfirm(int position) {
        userToDelete = userList.get(position);

        String msg = String.format(Locale.getDefault(), getString(R.string.door_user_mgt_authority_del_confirm), userToDelete.getName());

        BaseApplication.getInstance().showConfirmDialog(
                getActivity(),
                MessageType.INFORMATION,
                msg,
                onConfirmDeleteClick,
                onCancelDeleteClick);
    }

    /**
     * Maps a stored user type code to a button: 0 admin, 1 member, 2 guest. Any other code leaves
     * all three reset with false tags, so getSelectedUserType would then return -1.
     */
    private void selectUserType(int type) {
        resetUserTypeButtons();
        switch (type) {
            case 0:
                adminButton.setTag(true);
                highlightUserType(adminButton);
                toggleGuestLayout(adminButton);
                break;
            case 1:
                memberButton.setTag(true);
                highlightUserType(memberButton);
                toggleGuestLayout(memberButton);
                break;
            case 2:
                guestButton.setTag(true);
                highlightUserType(guestButton);
                toggleGuestLayout(guestButton);
                break;
        }
    }

    /**
     * These message helpers show a warning or information dialog through BaseApplication; the
     * success variants format the user's name into the text and pass the given listener to the
     * dialog.
     */
    private void showAuthorityDelFail() {
        String msg = getString(R.string.door_user_mgt_authority_del_confirm_fail);
        BaseApplication.getInstance().showMessageDialog(
                getActivity(),
                MessageType.WARRING,
                msg,
                null);
    }

    private void showLastAdminDelFail() {
        String msg = getString(R.string.door_user_mgt_authority_del_confirm_fail_admin);
        BaseApplication.getInstance().showMessageDialog(
                getActivity(),
                MessageType.WARRING,
                msg,
                null);
    }

    private void showAuthorityDelSuccess(View.OnClickListener clickListener, String name) {
        String msg = String.format(Locale.getDefault(), getString(R.string.door_user_mgt_authority_del_confirm_success), name);
        BaseApplication.getInstance().showMessageDialog(
                getActivity(),
                MessageType.INFORMATION,
                msg,
                clickListener);
    }

    private void showWaitingDelFail() {
        String msg = getString(R.string.door_user_mgt_waiting_del_confirm_fail);
        BaseApplication.getInstance().showMessageDialog(
                getActivity(),
                MessageType.WARRING,
                msg,
                null);
    }

    private void showWaitingDelSuccess(View.OnClickListener clickListener, String name) {
        String msg = String.format(Locale.getDefault(), getString(R.string.door_user_mgt_waiting_del_confirm_success), name);
        BaseApplication.getInstance().showMessageDialog(
                getActivity(),
                MessageType.INFORMATION,
                msg,
                clickListener);
    }

    /**
     * Closes the BaseApplication message dialog; the success listeners call it to dismiss the
     * success message they belong to.
     */
    private void hideLoading() {
        BaseApplication.getInstance().dismissMessageDialog();
    }

    private void showEditCheckWarning() {
        String msg = getString(R.string.door_user_mgt_authority_edit_check);
        BaseApplication.getInstance().showMessageDialog(
                getActivity(),
                MessageType.WARRING,
                msg,
                null);
    }

    private void showEditSuccess(View.OnClickListener clickListener) {
        String msg = getString(R.string.door_user_mgt_authority_edit_success);
        BaseApplication.getInstance().showMessageDialog(
                getActivity(),
                MessageType.INFORMATION,
                msg,
                clickListener);
    }

    /**
     * Sends the edited role and period. Only a SUCCESS result shows the success message; any other
     * result just removes the progress indicator. A failure shows the returned message and
     * re-enables the confirm button once that message is closed.
     */
    private void updateDoorPermission(UpdateDoorPermissionData updateData) {
        BaseApplication.getInstance().showProgress(getActivity());

        ApiServer20.getInstance(getActivity(), AppTypeProvider.getAppType()).updateDoorPermission(updateData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object model) {
                BaseApplication.getInstance().dismissProgress();
                UpdateDoorPermission.Response res = (UpdateDoorPermission.Response) model;
                if (res.getResultType() == ResultType.SUCCESS) {
                    showEditSuccess(onUpdateSuccessClick);
                }
            }

            @Override
            public void onFail(String msg) {
                BaseApplication.getInstance().dismissProgress();
                BaseApplication.getInstance().showMessageDialog(
                        getActivity(),
                        MessageType.WARRING,
                        msg,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BaseApplication.getInstance().dismissMessageDialog();
                                confirmButton.setEnabled(true);

                            }
                        });

                }
        });
    }

    /**
     * Sends the same request with the activation field taken from the toggle: checked (stopped)
     * becomes 0 and unchecked becomes 1, the inverse of permStop, where checked is stored as 1.
     */
    private void updateActivation(UpdateDoorPermissionData updateData) {

        BaseApplication.getInstance().showProgress(getActivity());
        updateData.setUserActivation(stateToggle.isChecked() ? 0 : 1);

        ApiServer20.getInstance(getActivity(), AppTypeProvider.getAppType()).updateDoorPermission(updateData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object model) {
                UpdateDoorPermission.Response res = (UpdateDoorPermission.Response) model;
                if (res.getResultType() == ResultType.SUCCESS) {
                    showEditSuccess(onUpdateSuccessClick);
                }
                BaseApplication.getInstance().dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                BaseApplication.getInstance().dismissProgress();
                confirmButton.setEnabled(true);
                BaseApplication.getInstance().showMessageDialog(
                        getActivity(),
                        MessageType.WARRING,
                        msg,
                        null);

            }
        });

    }

    /**
     * Copies the accepted values into the first permission and the first row whose user id
     * matches, so the list shows the edit without a reload; stopFlag true becomes permStop 1.
     */
    private void applyPermissionLocally(UpdateDoorPermissionData updateData, boolean stopFlag) {
        for (PermissionRelatedDataModel permission : permissionList) {
            if (updateData.getTargetUserId() == permission.getUserId()) {
                permission.setPermStop(stopFlag ? 1 : 0);
                permission.setUserType(updateData.getUserType());
                permission.setPeriodFr(updateData.getPeriodFr());
                permission.setPeriodTo(updateData.getPeriodTo());
                permission.setAllowedTime(updateData.getAllowedTime());
                permission.setAccessWeek(updateData.getAccessWeek());
                break;
            }
        }

        for (DoorUser user : userList) {
            if (updateData.getTargetUserId() == user.getId()) {
                user.setRoleFromCode(updateData.getUserType());
                break;
            }
        }

        userAdapter.setItems(userList);
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Formats as year.MM.dd; Calendar.MONTH is zero-based, so month index 2 is shown as 03.
     */
    private void setDateText(TextView textView, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String text = String.format(Locale.getDefault(), "%d.%02d.%02d", year, month, day);
        textView.setText(text);
    }

    /**
     * Loads the guest period into the working Calendars. The dates come straight from the stored
     * millis; the four parts of allowedTime are read with the EvsaToUtils helpers and set on
     * today's date as start hour, start minute, end hour and end minute.
     */
    private void bindPeriod(PermissionRelatedDataModel selectedPermission) {
        startDate.setTimeInMillis(selectedPermission.getPeriodFr());
        endDate.setTimeInMillis(selectedPermission.getPeriodTo());
        startTime.setTimeInMillis(System.currentTimeMillis());
        startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH), EvsaToUtils.getCenturyPart(selectedPermission.getAllowedTime()), EvsaToUtils.getShortYearPart(selectedPermission.getAllowedTime()));
        endTime.setTimeInMillis(System.currentTimeMillis());
        endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH), EvsaToUtils.getMonthPart(selectedPermission.getAllowedTime()), EvsaToUtils.getDayPart(selectedPermission.getAllowedTime()));

        startDayText.setTag(startDate);
        endDayText.setTag(endDate);

        setDateText(startDayText, startDate);
        setDateText(endDayText, endDate);
        setTimeText(startTimeText, startTime);
        setTimeText(endTimeText, endTime);

    }

    /**
     * Zero-padded 24-hour HH:mm, so hour 9 and minute 5 give 09:05, even though the pickers show
     * 12-hour time.
     */
    private void setTimeText(TextView textView, Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String text = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        textView.setText(text);
    }

    /**
     * Builds the request from the dialog state. Guests send the working dates, a packed time
     * window and the weekday string; other roles get a period from now to a fixed far-off end,
     * allowedTime 2359 and all seven days.
     */
    private UpdateDoorPermissionData buildUpdateData() {
        UpdateDoorPermissionData updateData = new UpdateDoorPermissionData();
        updateData.setTargetUserId(selectedPermission.getUserId());
        updateData.setDoorId(doorId);
        updateData.setUserType(getSelectedUserType());

        if(updateData.getUserType() == 2) {
            updateData.setPeriodFr(startDate.getTimeInMillis());
            updateData.setPeriodTo(endDate.getTimeInMillis());
            // Packs start and end time as HHmmHHmm and parses it to an int: 09:30 to 18:00 gives
            // the text 09301800 and the value 9301800, since the leading zero is dropped.
            updateData.setAllowedTime(Integer.valueOf(String.format(Locale.getDefault(), "%02d%02d%02d%02d", startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE))));
            updateData.setAccessWeek(buildAccessWeek());
        } else {
            // These local Calendars shadow the fields, so non-guest requests leave the working
            // period untouched.
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            endDate.set(2050, 12, 31);

            updateData.setPeriodFr(startDate.getTimeInMillis());
            updateData.setPeriodTo(endDate.getTimeInMillis());
            updateData.setAllowedTime(2359);
            updateData.setAccessWeek("1111111");
        }

        return updateData;
    }

    /**
     * Creates a new non-cancelable dialog on each edit, so it is left only through the close
     * button or an acknowledged successful update, and rebinds every dialog view field. The guest
     * detail starts hidden; selectUserType shows it for guests.
     */
    private void showEditDialog() {
        editDialog = new AppCompatDialog(getActivity());
        editDialog.setCancelable(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editDialog.setContentView(R.layout.door_user_mgt_authority_edit_layout);

        profileImage = (CircularImageView)editDialog.findViewById(R.id.door_user_mgt_authority_profile_img);
        nameView = (TextView) editDialog.findViewById(R.id.door_user_mgt_authority_name_view);
        accountView = (TextView) editDialog.findViewById(R.id.door_user_mgt_authority_account_view);
        stateToggle = (ToggleButton) editDialog.findViewById(R.id.door_user_mgt_authority_state);
        iconView = (ImageView) editDialog.findViewById(R.id.door_user_mgt_authority_ico);
        closeButton = (ImageButton) editDialog.findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeDialogClick);

        adminButton = (Button) editDialog.findViewById(R.id.door_user_mgt_authority_admin);
        memberButton = (Button) editDialog.findViewById(R.id.door_user_mgt_authority_member);
        guestButton = (Button) editDialog.findViewById(R.id.door_user_mgt_authority_guest);

        startDayButton = (ImageButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_start_day_btn);
        endDayButton = (ImageButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_end_day_btn);

        startTimeButton = (ImageButton) editDialog.findViewById(R.id.door_user_mgt_quest_detail_start_time_btn);
        endTimeButton = (ImageButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_end_time_btn);

        startDayText = (TextView) editDialog.findViewById(R.id.door_user_mgt_guest_detail_start_day_text);
        endDayText = (TextView) editDialog.findViewById(R.id.door_user_mgt_guest_detail_end_day_text);

        startTimeText = (TextView) editDialog.findViewById(R.id.door_user_mgt_guest_detail_start_time_text);
        endTimeText = (TextView) editDialog.findViewById(R.id.door_user_mgt_guest_detail_end_time_text);

        monToggle = (ToggleButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_day_mon);
        tueToggle = (ToggleButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_day_tue);
        wedToggle = (ToggleButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_day_wed);
        thuToggle = (ToggleButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_day_thu);
        friToggle = (ToggleButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_day_fri);
        satToggle = (ToggleButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_day_sat);
        sunToggle = (ToggleButton) editDialog.findViewById(R.id.door_user_mgt_guest_detail_day_sun);

        confirmButton = (Button) editDialog.findViewById(R.id.popup_confirm_button);

        guestDetailLayout =((LinearLayout)editDialog.findViewById(R.id.door_user_mgt_guest_detail_layout));
        guestDetailLayout.setVisibility(View.GONE);
        editDialog.show();
    }

    /**
     * Removes this door's permission from DoorCache only when the cached permission list has an
     * entry for the door.
     */
    private void clearDoorData(long doorId) {
        boolean needRemovePermission = false;
        List<PermissionRelatedDataModel> permissions = getPermissionList();
        for (PermissionRelatedDataModel permission : permissions) {
            if (permission.getDoorId() == doorId) {
                needRemovePermission = true;
                break;
            }
        }

        if (needRemovePermission) {
            DoorCache.removePermission(getActivity(), doorId);
        }
    }

    /**
     * Order matters: the views must exist before listeners are bound, and listeners are bound
     * before filling so dayCheckChanged recolors the toggles that applyAccessWeek checks.
     */
    private void openEditDialog(int position) {
        showEditDialog();
        bindListeners();
        fillEditDialog(position);
    }

    /**
     * Seven characters in Sunday-to-Saturday order, 1 for a checked day; Monday to Friday only
     * gives 0111110. applyAccessWeek reads the same order.
     */
    private String buildAccessWeek() {
        String baseValue = "";
        baseValue += sunToggle.isChecked() ? "1" : "0";
        baseValue += monToggle.isChecked() ? "1" : "0";
        baseValue += tueToggle.isChecked() ? "1" : "0";
        baseValue += wedToggle.isChecked() ? "1" : "0";
        baseValue += thuToggle.isChecked() ? "1" : "0";
        baseValue += friToggle.isChecked() ? "1" : "0";
        baseValue += satToggle.isChecked() ? "1" : "0";
        return baseValue;
    }

    private List<PermissionRelatedDataModel> getPermissionList() {
        return DoorCache.getPermissions();
    }

    private int getActivationValue() {
        return ActivationType.getValue(stateToggle.isChecked() ? ActivationType.DEACTIVATE : ActivationType.ACTIVATE);
    }

    /**
     * Reads the Boolean tags set by resetUserTypeButtons and highlightUserType; they must be set
     * before this runs, since unboxing a null tag throws NullPointerException. Returns -1 when no
     * button is marked.
     */
    private int getSelectedUserType() {
        if ((boolean) adminButton.getTag() == true) {
            return 0;
        } else if ((boolean) memberButton.getTag() == true) {
            return 1;
        } else if ((boolean) guestButton.getTag() == true) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Guests need a start date not after the end date, a start time strictly before the end time,
     * and at least one weekday; 18:00 to 09:00 fails, as does 0000000.
     */
    private boolean isPeriodValid(UpdateDoorPermissionData updateData) {
        if(updateData.getUserType() != 2)
            return true;// 권한이 관리자 또는 멤버

        return startDate.getTimeInMillis() <= endDate.getTimeInMillis()
                && startTime.getTimeInMillis() < endTime.getTimeInMillis()
                && !updateData.getAccessWeek().equals("0000000");
    }

    /**
     * Admin and member edits count as changed only when the role differs, since their period
     * fields are fixed defaults; guest edits also compare both dates, the packed time and the
     * weekday string.
     */
    private boolean isDataChanged(UpdateDoorPermissionData updateData) {
        return updateData.getUserType() != selectedPermission.getUserType()
            || (updateData.getUserType() == 2
                    && (updateData.getPeriodFr() != selectedPermission.getPeriodFr()
                    || updateData.getPeriodTo() != selectedPermission.getPeriodTo()
                    || updateData.getAllowedTime() != selectedPermission.getAllowedTime()
                    || !updateData.getAccessWeek().equals(selectedPermission.getAccessWeek())));
    }

    /**
     * A checked toggle means stopped (1); any difference from the stored permStop makes
     * confirmClick call updateActivation.
     */
    private boolean isStopChanged() {
        return (stateToggle.isChecked() ? 1 : 0) != selectedPermission.getPermStop();
    }

    /**
     * Asks the server to remove the user's permission on this door. SUCCESS shows a message whose
     * tap runs onDeleteSuccessClick; ERROR_LAST_ADMIN and other results show their own failure
     * messages. On failure only the progress indicator is removed.
     */
    private void removeUserFromDoor(DoorUser userToDel) {
        BaseApplication.getInstance().showProgress(getActivity());

        final DoorUser user = userToDel;
        long userId = user.getId();
        ApiServer20.getInstance(getActivity(), AppTypeProvider.getAppType()).removePermissionFromDoor(userId, doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object model) {
                RemovePermissionFromDoor.Response res = (RemovePermissionFromDoor.Response) model;
                switch (res.getResultType()) {
                    case SUCCESS:
                        showAuthorityDelSuccess(onDeleteSuccessClick, userToDelete.getName());
                        break;
                    case ERROR_LAST_ADMIN:
                        showLastAdminDelFail();
                        break;
                    default:
                        showAuthorityDelFail();
                        break;
                }
                BaseApplication.getInstance().dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                BaseApplication.getInstance().dismissProgress();
            }
        });
    }

    private void sendSmsInvite(String name, String tel) {
        sendSms(tel, String.format(Locale.getDefault(), "['%s'] %s", name, getString(R.string.door_user_register_sms_send_msg1)));
    }

    /**
     * Reloads the door's permissions; a non-SUCCESS result leaves both lists as they were. On
     * success permissionList becomes the PermissionFilter.adminsOnly output for userId and the
     * rows are rebuilt from it.
     */
    private void requestDoorPermissions(long id) {
        ApiServer20.getInstance(getActivity(), AppTypeProvider.getAppType()).requestDoorPermissionsForDoor(id, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object model) {
                RequestDoorPermissionsForDoor.Response res = (RequestDoorPermissionsForDoor.Response) model;
                if (res.getResultType() != ResultType.SUCCESS)
                    return;

                permissionList = PermissionFilter.adminsOnly(userId, res.getData());
                updateUserList(permissionList);
            }

            @Override
            public void onFail(String msg) {
                AppLogger.fail(msg);
            }
        });
    }

    private void sendSms(String tel, String message) {
        Uri uri = Uri.parse("smsto:" + tel);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", message);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.logTrace("sendSms -> " + e.getMessage());
        }
    }

    /**
     * Marks one role button as selected: white text on grey, the matching on icon, and a true tag.
     * Any id other than admin or member gets the guest icon.
     */
    private void highlightUserType(View view) {
        int icon;
        if (view.getId() == R.id.door_user_mgt_authority_admin) {
            icon = R.drawable.door_user_mgt_ico_admin_on;
        } else if (view.getId() == R.id.door_user_mgt_authority_member) {
            icon = R.drawable.door_user_mgt_ico_member_on;

        } else {
            icon = R.drawable.door_user_mgt_ico_guest_on;
        }

        Button button = (Button) editDialog.findViewById(view.getId());
        button.setTextColor(Color.parseColor("#FFFFFF"));
        button.setBackgroundColor(Color.parseColor("#999999"));
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setTag(true);
    }

    /**
     * Puts all three role buttons back to the unselected look and sets their tags to false.
     */
    private void resetUserTypeButtons() {
        Button button;
        button = (Button) editDialog.findViewById(R.id.door_user_mgt_authority_admin);
        button.setTextColor(Color.parseColor("#999999"));
        button.setBackgroundColor(Color.parseColor("#FFFFFF"));
        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_admin_off, 0, 0);
        button.setTag(false);

        button = (Button) editDialog.findViewById(R.id.door_user_mgt_authority_member);
        button.setTextColor(Color.parseColor("#999999"));
        button.setBackgroundColor(Color.parseColor("#FFFFFF"));
        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_member_off, 0, 0);
        button.setTag(false);

        button = (Button) editDialog.findViewById(R.id.door_user_mgt_authority_guest);
        button.setTextColor(Color.parseColor("#999999"));
        button.setBackgroundColor(Color.parseColor("#FFFFFF"));
        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_guest_off, 0, 0);
        button.setTag(false);
    }

    /**
     * Shows the guest detail only when the given item is the guest button, and hides it for either
     * other role.
     */
    private void toggleGuestLayout(View item) {
        boolean guestSelected = item.getId() == R.id.door_user_mgt_authority_guest;

        LinearLayout guestLayout = (LinearLayout) editDialog.findViewById(R.id.door_user_mgt_guest_detail_layout);
        guestLayout.setVisibility(guestSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs at least seven characters in Sunday-to-Saturday order; substring throws
     * StringIndexOutOfBoundsException on a shorter string. Only the character 1 checks a day.
     */
    private void applyAccessWeek(String w) {
        boolean sun = w.substring(0, 1).equals("1");
        boolean mon = w.substring(1, 2).equals("1");
        boolean tue = w.substring(2, 3).equals("1");
        boolean wed = w.substring(3, 4).equals("1");
        boolean thu = w.substring(4, 5).equals("1");
        boolean fri = w.substring(5, 6).equals("1");
        boolean sat = w.substring(6, 7).equals("1");

        sunToggle.setChecked(sun);
        monToggle.setChecked(mon);
        tueToggle.setChecked(tue);
        wedToggle.setChecked(wed);
        thuToggle.setChecked(thu);
        friToggle.setChecked(fri);
        satToggle.setChecked(sat);
    }

    /**
     * Wires every dialog control; it must run after showEditDialog has looked up the views, or the
     * fields are null or belong to the previous dialog.
     */
    private void bindListeners() {

        stateToggle.setOnClickListener(stateClickNoop);

        adminButton.setOnClickListener(userTypeClick);
        memberButton.setOnClickListener(userTypeClick);
        guestButton.setOnClickListener(userTypeClick);

        startDayButton.setOnClickListener(startDayPickClick);
        startTimeButton.setOnClickListener(startTimePickClick);

        endDayButton.setOnClickListener(endDayPickClick);
        endTimeButton.setOnClickListener(endTimePickClick);

        monToggle.setOnCheckedChangeListener(dayCheckChanged);
        tueToggle.setOnCheckedChangeListener(dayCheckChanged);
        wedToggle.setOnCheckedChangeListener(dayCheckChanged);
        thuToggle.setOnCheckedChangeListener(dayCheckChanged);
        friToggle.setOnCheckedChangeListener(dayCheckChanged);
        satToggle.setOnCheckedChangeListener(dayCheckChanged);
        sunToggle.setOnCheckedChangeListener(dayCheckChanged);

        confirmButton.setOnClickListener(confirmClick);
    }

    /**
     * Reads the row and the permission at the same index, relying on updateUserList keeping both
     * lists aligned. The profile image changes only when a cached bitmap exists; the toggle is
     * checked when permStop is 1.
     */
    private void fillEditDialog(int position) {
        selectedUser = userList.get(position);
        selectedPermission = permissionList.get(position);

        Bitmap bitmap = ProfileImageManager.loadCachedBitmap(getActivity(), selectedPermission.getUserId());
        if(bitmap != null) {
            profileImage.setImageBitmap(bitmap);
        }

        nameView.setText(selectedPermission.getUserName());
        accountView.setText(selectedPermission.getAccount());
        stateToggle.setChecked(selectedPermission.getPermStop() == 1);
        iconView.setBackgroundResource(selectedUser.getLargeRoleIcon());
        bindPeriod(selectedPermission);
        selectUserType(selectedPermission.getUserType());
        applyAccessWeek(selectedPermission.getAccessWeek());
    }

    /**
     * Reuses the same list instance, clears it, and creates one DoorUser per permission in order,
     * taking the picture and profile URL from the local caches.
     */
    private void updateUserList(List<PermissionRelatedDataModel> list) {
        if(userList == null) {
            userList = new ArrayList<>();
        }
        userList.clear();

        for(PermissionRelatedDataModel permission : list) {
            long id = permission.getUserId();
            String name = permission.getUserName();
            String account = permission.getAccount();
            Bitmap picture = ProfileImageManager.loadCachedBitmap(getActivity(), id);
            int type = permission.getUserType();
            String pictureUrl = DoorCache.getProfileUrl(id);
            DoorUser u = new DoorUser(id, name, account, picture, type, pictureUrl);
            userList.add(u);
        }

        userAdapter.setItems(userList);
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.e("onViewCreate");


        // Initial load; the rows appear only when the request returns successfully.
        requestDoorPermissions(doorId);
    }

    /**
     * Lets callers outside the fragment reload the list for the same door.
     */
    void refresh() {
        requestDoorPermissions(doorId);
    }
}
