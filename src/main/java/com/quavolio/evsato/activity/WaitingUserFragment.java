/*
 * Lists the pending user invitations for one door and lets the user resend an invitation by text
 * message or cancel it on the server. Once the view exists, requestUserAdditions fetches all
 * invitations. updateWaitingList then keeps only those for the permission's door in waitingUsers,
 * which is the list object the adapter shows. A row's cancel button stores the row in
 * selectedUser, asks for confirmation, and then removes the invitation by country code, phone
 * number and door id. The success message's button reloads the list.
 */
package com.quavolio.evsato.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.door.DoorUser2;
import com.quavolio.evsato.door.WaitingUserAdapter2;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemoveUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestUserAddition;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserAdditionModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WaitingUserFragment extends Fragment {
    private long doorId;//Tab3
    private PermissionRelatedDataModel permission;
    /**
     * Row chosen by the last resend or cancel tap; the cancel confirmation and the removal's
     * success message read it.
     */
    private DoorUser2 selectedUser;
    /**
     * Given to the adapter and refilled in place, so positions from the adapter index straight
     * into it.
     */
    private List<DoorUser2> waitingUsers = new ArrayList<>();

    //Tab3
    WaitingUserAdapter2.OnItemClickListener itemClickListener = new WaitingUserAdapter2.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            // pos indexes waitingUsers, and the view id tells the resend button from the cancel
            // button.
            int viewId = v.getId();

            //Tab3
            if (viewId == R.id.door_user_mgt_waiting_resend_btn) {
                resendInvitation(pos);
            }

            //Tab3
            if (viewId == R.id.door_user_mgt_waiting_cancel_btn) {
                confirmCancel(pos);
            }
        }
    };

    //  Tab3
    View.OnClickListener cancelConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseApplication.getInstance().dismissConfirmDialog();
            // Works on the row that confirmCancel stored before it showed the confirmation.
            removeUserAddition2(selectedUser);
        }
    };
    //  Tab3 (Delete User)
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseApplication.getInstance().dismissConfirmDialog();
        }
    };
    View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Button of the removal-success message; reloading drops the cancelled row.
            BaseApplication.getInstance().dismissMessageDialog();
            requestUserAdditions();
        }
    };

    public WaitingUserFragment() {
    }

    /**
     * Both values go in the arguments, which the system keeps when it recreates the fragment with
     * the no-argument constructor.
     */
    WaitingUserFragment(long doorId, PermissionRelatedDataModel permission) {
        Bundle args = new Bundle();
        args.putLong("doorId", doorId);
        args.putSerializable("permission", permission);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was made without the two-value constructor, because
        // getArguments() is then null.
        doorId = getArguments().getLong("doorId");
        permission = (PermissionRelatedDataModel) getArguments().getSerializable("permission");
    }

    private void removeUserAddition2(DoorUser2 customUser) {
        BaseApplication.getInstance().showProgress(getActivity());

        // The server finds the invitation by country code, phone number and door id, not by a
        // record id.
        int countryCode = customUser.getCountryCodeValue();
        String phoneNum = customUser.getPhoneNumber();
        long doorId = permission.getDoorId();

        ApiServer20.getInstance(getContext(), AppTypeProvider.getAppType()).removeUserAddition(countryCode, phoneNum, doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                if (((RemoveUserAddition.Response) response).getResultType() == ResultType.SUCCESS) {
                    // success
                    showRemoveSuccess(reloadListener, selectedUser.getFullPhoneNumber() );
                } else {
                    // Only a server reply with a non-success result shows this; a failed call just
                    // closes the progress.
                    showRemoveFailure();
                }

                BaseApplication.getInstance().dismissProgress();
            }

            @Override
            public void onFail(String message) {
                BaseApplication.getInstance().dismissProgress();
            }
        });
    }

    private void requestUserAdditions() {
        // No door is sent, so the reply covers every door and updateWaitingList filters it.
        ApiServer20.getInstance(getContext(), AppTypeProvider.getAppType()).requestUserAddition(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestUserAddition.Response rsp = (RequestUserAddition.Response) response;
                // A non-success result keeps the current list.
                if (rsp.getResultType() == ResultType.SUCCESS) {
                    updateWaitingList(rsp.getData());
                }
            }

            @Override
            public void onFail(String message) {
                String log = "requestUserAddition -> " + message;
            }
        });
    }

    /**
     * ACTION_VIEW on an "smsto:" URI opens a messaging app with the number and the "sms_body" text
     * filled in. The user still has to send it. With no app to handle the intent, nothing opens.
     */
    private void sendSms(String number, String msg) {
        Uri uri = null;
        uri = Uri.parse("smsto:" + number);

        Intent it = null;
        it = new Intent(Intent.ACTION_VIEW, uri);

        it.putExtra("sms_body", msg);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            AppLogger.logTrace("sendSms -> " + e.getMessage());
        }
    }

    private WaitingUserAdapter2 adapter;

    private void updateWaitingList(List<UserAdditionModel> data) {
        if (waitingUsers == null) {
            waitingUsers = new ArrayList<>();
        }

        // Cleared rather than replaced, since the adapter holds this list object.
        waitingUsers.clear();

        for (UserAdditionModel model : data) {
            // This line still reads the field, because the local int named permission below is
            // only in scope from its declaration on.
            if (model.getDoorId() != permission.getDoorId()) {
                continue;
            }
            // door id 유효성

            String phoneLocalNum = String.valueOf(model.getPhoneLocalNum());
            String phoneNum = model.getPhoneNum();
            // Only the day is kept; the time of each period end is dropped.
            String fromDate = EvsaToUtils.formatMillis(model.getPeriodFr(), "yyyy-MM-dd");
            String endDate = EvsaToUtils.formatMillis(model.getPeriodTo(), "yyyy-MM-dd");
            // From here to the end of the loop body, permission means the user type, not the door
            // permission.
            int permission = model.getUserType();

            DoorUser2 user = new DoorUser2(phoneLocalNum, phoneNum, fromDate, endDate, permission);

            waitingUsers.add(user);
        }

        // The adapter comes from onCreateView, and requests start in onViewCreated, so it is set
        // before a reply arrives.
        adapter.setItems(waitingUsers);
        adapter.notifyDataSetChanged();
    }

    //  Tab3 - Delete User
    private void showRemoveFailure() {
        String msg = getString(R.string.door_user_mgt_waiting_del_confirm_fail);
        BaseApplication.getInstance().showMessageDialog(getActivity(), MessageType.WARRING, msg, null);
    }

    //  Tab3 - Delete success
    private void showRemoveSuccess(View.OnClickListener listener, String phoneNum) {
        String msg = String.format(Locale.getDefault(), getString(R.string.door_user_mgt_waiting_del_confirm_success), phoneNum);
        BaseApplication.getInstance().showMessageDialog(getActivity(), MessageType.INFORMATION, msg, listener);
    }

    //  Tab3 - Delete user
    private void confirmCancel(int pos) {
        // Stored for cancelConfirmListener, which runs only after the user agrees.
        selectedUser = waitingUsers.get(pos);

        String msg = String.format(Locale.US, getString(R.string.door_user_mgt_waiting_del_confirm), selectedUser.getFullPhoneNumber());
        BaseApplication.getInstance().showConfirmDialog(getActivity(), MessageType.INFORMATION,
                msg, cancelConfirmListener, dismissListener);
    }

    private void resendInvitation(int pos) {
        selectedUser = waitingUsers.get(pos);
        String phoneNum = selectedUser.getFullPhoneNumber();
        // The text names the user from the permission as the sender.
        sendInvitationSms(permission.getUserName() ,phoneNum);
    }

    private void sendInvitationSms(String userName, String to) {
        // The body is the user name in brackets and quotes, a space, then the invitation text
        // resource.
        String body = String.format(Locale.getDefault(), "['%s'] %s", userName, getString(R.string.door_user_register_sms_send_msg1));
        sendSms(to, body);
    }

    //     Tab3 (Delete User) Reload
    void reload() {
        // Fetches and filters the whole list again, the same way as the first load.
        requestUserAdditions();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.logTrace("onCreateView");
        View v  = inflater.inflate(R.layout.door_user_mgt_tab3_fragment, container, false);
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.door_user_mgt_waiting_list);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new WaitingUserAdapter2(waitingUsers, itemClickListener );

        rv.setAdapter(adapter);

        return v;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started after onCreateView, so the adapter exists for the reply.
        requestUserAdditions();
    }

}
