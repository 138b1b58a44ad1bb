/*
 * Shows the temporary door keys of one door in a list and lets the user edit or delete them
 * through server calls. onViewCreated asks the server for the key list. updateTempKeyList then
 * keeps only the keys for the permission's door and puts them in tempKeyItems, which is the same
 * list object the adapter shows. Tapping a row either builds the edit dialog or opens a delete
 * confirmation. The edit dialog's date and time pickers leave Calendar values in the text views'
 * tags, and validation and submission read those tags. Both paths store the chosen row in a field
 * that the later server callback reads. A successful update or delete shows a message whose button
 * reloads the list.
 */
package com.quavolio.evsato.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.door.TempUser;
import com.quavolio.evsato.door.TempUserListAdapter;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemoveTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyList;
import com.evsato.sdk.server20.api.MobileService.UpdateTmpDoorKey;
import com.evsato.sdk.server20.data.UpdateTmpDoorKeyData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TempDoorKeyFragment extends Fragment {
    private long doorId;//Tab2
    private PermissionRelatedDataModel permission;

    /**
     * Raw list from the last successful list request; the screen works from tempKeyItems, which
     * holds only this door's keys.
     */
    private List<TmpDoorKeyModel> tempKeys;
    /**
     * Handed to the adapter in onCreateView and refilled in place, so the adapter and lookups by
     * row position see the same items.
     */
    private List<TempUser> tempKeyItems = new ArrayList<>();
    /**
     * Row chosen for editing; submitEdit sends its id and the update-success message shows its
     * name.
     */
    private TempUser selectedTempKey;
    /**
     * Row chosen in showDeleteConfirm; the delete call and its success message read it only after
     * the user confirms.
     */
    private TempUser pendingDeleteItem;

    // Tab2
    private AppCompatDialog editDialog;
    // Tab2
    private TempUserListAdapter.OnTempUserEventListener itemClickListener = new TempUserListAdapter.OnTempUserEventListener() {
        @Override
        public void onAction(View v, int pos) {
            // pos indexes tempKeyItems, and the view id tells which row button was tapped, so one
            // listener serves both buttons.
            int viewId = v.getId();

            //  Tab2 (Edit User)
            if (viewId == R.id.door_user_mgt_temp_user_edit_btn) {
                openEditDialog(pos);
            }

            //  Tab2 (Delete User)
            if (viewId == R.id.door_user_mgt_temp_user_delete_btn) {
                showDeleteConfirm(pos);
            }
        }
    };
    //  Tab2 (Delete User)
    View.OnClickListener deleteConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirmation closes first, then the delete works on the row that
            // showDeleteConfirm stored.
            BaseApplication.getInstance().dismissConfirmDialog();
            deleteTempDoorKey(pendingDeleteItem.getId());
        }
    };
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseApplication.getInstance().dismissConfirmDialog();
        }
    };
    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Button of the delete-success message; reloading removes the deleted key from the
            // list.
            BaseApplication.getInstance().dismissMessageDialog();
            requestTempDoorKeys(permission.getDoorId());
        }
    };
    View.OnClickListener refreshAfterUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseApplication.getInstance().dismissMessageDialog();
            requestTempDoorKeys(permission.getDoorId());
            // The edit dialog closes only once the success message is acknowledged, and clearing
            // the field lets the next edit build a fresh dialog.
            editDialog.dismiss();
            editDialog = null;
        }
    };
    //  Tab2 - Create Edit Dialog
    private ImageButton closeButton;
    /**
     * These views are looked up again by each createEditDialog call, so they always point into the
     * newest edit dialog.
     */
    private TextView fromDateText;
    private TextView fromTimeText;
    private TextView endDateText;
    private TextView endTimeText;
    private EditText nameEdit;
    private ImageButton clearNameButton;
    private Button confirmButton;


    public TempDoorKeyFragment() {
    }

    /**
     * The list is requested and filtered with permission.getDoorId(), not with the doorId
     * argument. Both go in the arguments, which the system keeps when it recreates the fragment
     * with the no-argument constructor.
     */
    TempDoorKeyFragment(long doorId, PermissionRelatedDataModel permission) {
        Bundle args = new Bundle();
        args.putLong("doorId", doorId);
        args.putSerializable("permission", permission);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by the two-value constructor; without them getArguments()
        // returns null and this line throws.
        doorId = getArguments().getLong("doorId");
        permission = (PermissionRelatedDataModel) getArguments().getSerializable("permission");
    }

    // Tab2 - Edit Auth
    View.OnClickListener closeDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // close dialog
            editDialog.dismiss();
            // Cancel path: nothing is reloaded or sent, and the edits in the form are dropped with
            // the dialog.
            editDialog = null;
        }
    };
    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both calendar icons share this listener; onDatePickClicked tells them apart by view
            // id.
            onDatePickClicked(v);
        }
    };
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both clock icons share this listener; showTimePicker chooses the start or end
            // listener by view id.
            showTimePicker(v);
        }
    };
    DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            // isPeriodValid and submitEdit read this tag, not the shown text, and take only its
            // year, month and day, because the time part comes from the time tag. set() leaves
            // MILLISECOND at the current moment's value.
            calendar.set(year, month, dayOfMonth, 0, 0, 0);
            fromDateText.setTag(calendar);
            setDateText(fromDateText, calendar);
        }
    };
    DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            // 23:59:59 marks the end of the chosen day, but as with the start date, later code
            // reads only the date fields of this tag.
            calendar.set(year, month, dayOfMonth, 23, 59, 59);
            endDateText.setTag(calendar);
            setDateText(endDateText, calendar);
        }
    };
    TimePickerDialog.OnTimeSetListener fromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            // Only hour and minute are read by isPeriodValid, so the date part is simply today.
            // The seconds stay those of the moment of picking, and submitEdit copies them into the
            // period.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
            fromTimeText.setTag(calendar);
            setTimeText(fromTimeText, calendar);
        }
    };
    TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            // Same as the start time: the date part is today, and only hour, minute and, in
            // submitEdit, seconds are used later.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
            endTimeText.setTag(calendar);
            setTimeText(endTimeText, calendar);
        }
    };

    private void onDatePickClicked(View v) {
        // The picker opens on the day stored in the clicked view's tag; with no tag it opens on
        // today's date.
        Calendar tag = (Calendar) v.getTag();
        if (tag == null) {
            tag = Calendar.getInstance();
        }

        int year = tag.get(Calendar.YEAR);
        int month = tag.get(Calendar.MONTH);
        int day = tag.get(Calendar.DAY_OF_MONTH);

        if (v.getId() == R.id.door_user_temp_edit_period_from_date_calendar) {
            // from date
            final DatePickerDialog dateDialog = new DatePickerDialog(getContext(), fromDateSetListener, year, month, day);
            // The start date cannot be earlier than today.
            dateDialog.getDatePicker().setMinDate(System.currentTimeMillis());

            dateDialog.show();
        } else {
            // end date
            DatePickerDialog.OnDateSetListener listener = endDateSetListener;

            // The end date range is based on the picked start date, or on today if no start date
            // is stored yet.
            Calendar fromCalendar = (Calendar)fromDateText.getTag();
            if (fromCalendar == null) {
                fromCalendar = Calendar.getInstance();
            }

            Calendar minCalendar = Calendar.getInstance();
            // Only the day matters here; set() leaves the current time of day in the hour fields.
            minCalendar.set(fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DATE));

            Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.set(fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DATE));
            // The allowed end range runs from the start day to three months later. add() clamps
            // the day, so a start on the 31st with a 30-day target month gives a maximum on the
            // 30th.
            maxCalendar.add(Calendar.MONTH, 3);

            final DatePickerDialog dateDialog = new DatePickerDialog(getContext(), listener, year, month, day);
            dateDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
            dateDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());

            dateDialog.show();
        }

    }

    private void createEditDialog() {
        editDialog = new AppCompatDialog(getContext());
        // Not cancelable, so back presses and outside taps do not close it; only the close icon or
        // the update-success message closes it.
        editDialog.setCancelable(false);
        // A transparent window background means only the layout's own background is drawn.
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        editDialog.setContentView(R.layout.door_user_mgt_temp_authority_edit_layout);
        closeButton = editDialog.findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeDialogListener);

        nameEdit = editDialog.findViewById(R.id.door_user_temp_edit_name_text);
        clearNameButton = editDialog.findViewById(R.id.door_user_temp_edit_name_del_btn);

        fromDateText = editDialog.findViewById(R.id.door_user_temp_edit_period_from_date_text);
        fromTimeText = editDialog.findViewById(R.id.door_user_temp_edit_period_from_time_text);
        endDateText = editDialog.findViewById(R.id.door_user_temp_edit_period_end_date_text);
        endTimeText = editDialog.findViewById(R.id.door_user_temp_edit_period_end_time_text);

        ImageButton imageButton = null;
        imageButton = editDialog.findViewById(R.id.door_user_temp_edit_period_from_date_calendar);
        imageButton.setOnClickListener(dateClickListener);

        // The start-time icon uses a register-screen id. showTimePicker compares against this same
        // id to choose the start listener, so both must change together.
        imageButton = editDialog.findViewById(R.id.door_user_register_period_from_time_calendar);
        imageButton.setOnClickListener(timeClickListener);

        imageButton = editDialog.findViewById(R.id.door_user_temp_edit_period_end_date_calendar);
        imageButton.setOnClickListener(dateClickListener);

        imageButton = editDialog.findViewById(R.id.door_user_temp_edit_period_end_time_calendar);
        imageButton.setOnClickListener(timeClickListener);

        // Its click handler is attached in openEditDialog, after the dialog is built.
        confirmButton = editDialog.findViewById(R.id.popup_confirm_button);

        editDialog.show();
    }

    private boolean validateInput() {
        // The name is checked before the period, so at most one warning shows per tap.
        if (!isNameFilled()) {
            showNameRequiredWarning();
            return false;
        }

        if (!isPeriodValid()) {
            showEditCheckWarning();
            return false;
        }

        return true;
    }

    private void openEditDialog(int pos) {
        // The dialog must be built first, because the click handler and fillEditForm use the view
        // fields that createEditDialog assigns.
        createEditDialog();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    submitEdit();
                }
            }
        });

        // Filling the form also sets all four Calendar tags, so a dialog opened here has a tag on
        // every view before confirm can run.
        fillEditForm(pos);
    }

    private boolean isNameFilled() {
        String name = nameEdit.getText().toString();
        // Only an empty string fails; a name made of spaces passes.
        return !name.equals("");
    }

    private boolean isPeriodValid() {
        Calendar fromDate = (Calendar) fromDateText.getTag();
        Calendar endDate = (Calendar) endDateText.getTag();
        Calendar fromTime = (Calendar) fromTimeText.getTag();
        Calendar endTime = (Calendar) endTimeText.getTag();

        Calendar from = Calendar.getInstance();
        // Joins the date tag's day with the time tag's hour and minute. Example: a start at 14:30
        // and an end at 14:00 on the same day gives false, while equal times pass because of <=.
        from.set(fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH),
                fromTime.get(Calendar.HOUR_OF_DAY), fromTime.get(Calendar.MINUTE));

        Calendar end = Calendar.getInstance();
        end.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH),
                endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE));

        return from.getTimeInMillis() <= end.getTimeInMillis();
    }

    private void deleteTempDoorKey(long id) {

        // The progress closes in both callbacks; a non-success result closes only the progress and
        // shows no message.
        BaseApplication.getInstance().showProgress(getActivity());

        ApiServer20.getInstance(getContext(), AppTypeProvider.getAppType()).removeTmpDoorKey(id, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                if (((RemoveTmpDoorKey.Response) response).getResultType() == ResultType.SUCCESS) {
                    // success
                    showDeleteSuccess(refreshListener, pendingDeleteItem.getName());
                }

                BaseApplication.getInstance().dismissProgress();
            }

            @Override
            public void onFail(String message) {
                // fail
                BaseApplication.getInstance().dismissProgress();
            }
        });
    }

    private void requestTempDoorKeys(long doorId) {
        // only user type 0 may list temporary keys
        if (permission.getUserType() != 0) {
            return;
        }

        String log = "requestTmpDoorKeyList doorId = " + doorId;

        ApiServer20.getInstance(getContext(), AppTypeProvider.getAppType()).requestTmpDoorKeyList(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestTmpDoorKeyList.Response rsp = (RequestTmpDoorKeyList.Response) response;
                // A non-success result leaves the shown list as it was.
                if (rsp.getResultType() == ResultType.SUCCESS) {
                    tempKeys = rsp.getData();
                    updateTempKeyList(tempKeys);
                }
            }

            @Override
            public void onFail(String message) {
                BaseApplication.getInstance().dismissProgress();
            }
        });
    }

    private void fillEditForm(int pos) {
        // pos must be a valid index into tempKeyItems; this is the adapter's own list, so row
        // positions line up.
        selectedTempKey = tempKeyItems.get(pos);

        // Name, Period
        String name = selectedTempKey.getName();
        // Loaded dates show as yyyy-MM-dd, while picked dates show through setDateText with dots,
        // so the field's format changes once a date is picked.
        String fromDate = EvsaToUtils.formatMillis(selectedTempKey.getStartTime(),"yyyy-MM-dd");
        String fromTime = EvsaToUtils.formatMillis(selectedTempKey.getStartTime(),"HH:mm");
        String endDate = EvsaToUtils.formatMillis(selectedTempKey.getEndTime(),"yyyy-MM-dd");
        String endTime = EvsaToUtils.formatMillis(selectedTempKey.getEndTime(),"HH:mm");

        nameEdit.setText(name);
        fromDateText.setText(fromDate);
        fromTimeText.setText(fromTime);
        endDateText.setText(endDate);
        endTimeText.setText(endTime);

        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTimeInMillis(selectedTempKey.getStartTime());


        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(selectedTempKey.getEndTime());

        // Setting the tags from the key's stored period lets confirm work without opening any
        // picker.
        fromDateText.setTag(fromCalendar);
        fromTimeText.setTag(fromCalendar);
        endDateText.setTag(endCalendar);
        endTimeText.setTag(endCalendar);

    }

    private void updateTempKeyList(List<TmpDoorKeyModel> doorKeys) {
        if (tempKeyItems == null) {
            tempKeyItems = new ArrayList<>();
        }
        // Cleared and refilled in place because the adapter holds this same list object.
        tempKeyItems.clear();
        for (TmpDoorKeyModel model : doorKeys) {
            // The server list can hold keys of other doors; only keys matching the permission's
            // door are kept.
            if (model.getDoorId() != permission.getDoorId()) {
                continue;
            }
            TempUser item = new TempUser();
            item.setId(model.getTmpDoorKeyId());
            item.setName(model.getTmpDoorKeyName());
            item.setAuthCode(model.getAuthCode());
            item.setStartTime(model.getPeriodFr());
            item.setEndTime(model.getPeriodTo());
            tempKeyItems.add(item);
        }

        // The adapter is created in onCreateView, and the request starts in onViewCreated, so the
        // adapter exists before a response arrives.
        adapter.setItems(tempKeyItems);
        adapter.notifyDataSetChanged();
    }

    private void showTimePicker(View v) {
        // The picker always opens at the current time, not at the tag's time, and in 12-hour mode
        // (the false argument).
        Calendar now = Calendar.getInstance();

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener listener = null;
        // Any id other than the start-time icon's is treated as the end time.
        if (v.getId() == R.id.door_user_register_period_from_time_calendar) {
            listener = fromTimeSetListener;
        } else {
            listener = endTimeSetListener;
        }

        TimePickerDialog dialog = new TimePickerDialog(getContext(), listener, hour, min, false);
        dialog.show();
    }

    private void submitUpdate(UpdateTmpDoorKeyData updateTmpDoorKeyData) {

        // Progress is handled as in delete; the success message's button reloads the list and
        // closes the edit dialog.
        BaseApplication.getInstance().showProgress(getActivity());

        ApiServer20.getInstance(getContext(), AppTypeProvider.getAppType()).updateTmpDoorKey(updateTmpDoorKeyData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                if (((UpdateTmpDoorKey.Response) response).getResultType() == ResultType.SUCCESS) {
                    showUpdateSuccess(refreshAfterUpdateListener, selectedTempKey.getName()); // success
                }

                BaseApplication.getInstance().dismissProgress();

            }

            @Override
            public void onFail(String message) {
                BaseApplication.getInstance().dismissProgress();
            }
        });

    }

    private void submitEdit() {
        // The date tags are changed in place, so afterwards they hold the full start and end
        // instants.
        Calendar fromDate = (Calendar) fromDateText.getTag();
        Calendar fromTime = (Calendar) fromTimeText.getTag();
        Calendar endDate = (Calendar) endDateText.getTag();
        Calendar endTime = (Calendar) endTimeText.getTag();

        // All arguments are read before set() runs, so this also works when fromDate and fromTime
        // are the same Calendar, as fillEditForm makes them. Example: a start day at 00:00:00 with
        // a time tag of 14:30 becomes that day at 14:30.
        fromDate.set(fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH),
                fromTime.get(Calendar.HOUR_OF_DAY), fromTime.get(Calendar.MINUTE), fromTime.get(Calendar.SECOND));

        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH),
                endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND));

        UpdateTmpDoorKeyData updateTmpDoorKeyData = new UpdateTmpDoorKeyData();
        updateTmpDoorKeyData.setTmpDoorKeyId(selectedTempKey.getId());
        // The name is sent as typed, without trimming.
        updateTmpDoorKeyData.setTmpDoorKeyName(nameEdit.getText().toString());
        updateTmpDoorKeyData.setPeriodFr(fromDate.getTimeInMillis());
        updateTmpDoorKeyData.setPeriodTo(endDate.getTimeInMillis());

        submitUpdate(updateTmpDoorKeyData);
    }

    private void setDateText(TextView tv, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March (2) is shown as 03.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        tv.setText(String.format(Locale.getDefault(), "%d.%02d.%02d", year, month, day));
    }

    private void setTimeText(TextView tv, Calendar calendar) {
        // The text is in 24-hour form although the picker runs in 12-hour mode, so 9:05 PM shows
        // as 21:05.
        tv.setText(String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
    }

    /**
     * Created in onCreateView; updateTempKeyList needs it to be set.
     */
    private TempUserListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.logTrace("onCreateView");

        View v  = inflater.inflate(R.layout.door_user_mgt_tab2_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.door_user_mgt_temp_user_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter receives the tempKeyItems object itself, not a copy.
        adapter = new TempUserListAdapter(tempKeyItems, itemClickListener);

        recyclerView.setAdapter(adapter);

        return v;
    }

    void reloadTempKeys() {
        // Uses the permission's door id, like the first load.
        requestTempDoorKeys(permission.getDoorId());
    }

    //   Tab2 (Delete User)
    protected void showDeleteConfirm(int pos) {
        // Stored for deleteConfirmListener, which runs only after the user confirms.
        pendingDeleteItem = tempKeyItems.get(pos);

        // This message is formatted with Locale.US, while the success message uses the default
        // locale.
        String msg = String.format(Locale.US, getString(R.string.door_user_mgt_authority_del_confirm_tmp_user), pendingDeleteItem.getName());
        BaseApplication.getInstance().showConfirmDialog(getActivity(), MessageType.INFORMATION,
                msg, deleteConfirmListener, dismissListener);
    }

    //      Delete user success
    protected void showDeleteSuccess(View.OnClickListener listener, String name) {
        String msg = String.format(Locale.getDefault(), getString(R.string.door_user_mgt_authority_del_confirm_success_temp_user), name);
        BaseApplication.getInstance().showMessageDialog(getActivity(), MessageType.INFORMATION, msg, listener);
    }

    //      failed update because of invalid period
    protected void showEditCheckWarning() {
        String msg = getString(R.string.door_user_mgt_authority_edit_check);
        // No follow-up listener is passed, and the edit dialog is left open for correction.
        BaseApplication.getInstance().showMessageDialog(getActivity(), MessageType.WARRING, msg, null);
    }

    //      failed input name
    protected void showNameRequiredWarning() {
        String msg = getString(R.string.door_user_temp_register_name_hint);
        BaseApplication.getInstance().showMessageDialog(getActivity(), MessageType.WARRING, msg, null);
    }

    //      update success
    protected void showUpdateSuccess(View.OnClickListener listener, String name) {
        // getString with an argument formats the name into the resource text.
        String msg = getString(R.string.door_user_mgt_authority_edit_success_temp_user, name);
        BaseApplication.getInstance().showMessageDialog(getActivity(), MessageType.INFORMATION, msg, listener);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.logTrace("onViewCreate");

        // The load starts here, after onCreateView has made the adapter that the response fills.
        requestTempDoorKeys(permission.getDoorId());
    }

}
