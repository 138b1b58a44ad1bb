/*
 * Lets the user pick one door and binds it to a small home-screen widget. onCreate reads the
 * widget id from the launching intent. initViews then wires the buttons and fills the list from
 * cached door permissions, fetching them from the server first when the cache is empty. Confirming
 * saves the first checked door through WidgetStore, broadcasts an update to EvsaToWidgetSmall and
 * returns RESULT_OK with the widget id.
 */
package com.quavolio.evsato.widget.home;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolio.evsato.activity.PermissionCheckActivity;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.door.FilteredChoiceAdapter;
import com.quavolio.evsato.door.FilteredChoiceItem;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetSize;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration screen for the EvsaToWidgetSmall AppWidget.
 */
public class EvsaToWidgetConfigActivity extends PermissionCheckActivity {
    /**
     * Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the launching intent has no widget
     * id extra, and that value is then saved and broadcast as is.
     */
    int appWidgetId;

    protected TextView emptyView;
    protected ImageButton closeButton;
    protected Button confirmButton;
    protected ListView doorList;
    protected int itemLayoutRes;

    private void initViews() {
        emptyView = findViewById(R.id.widget_config_door_not_register_view);
        emptyView.setVisibility(View.GONE);
        closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = findViewById(R.id.popup_confirm_button);
        doorList = findViewById(R.id.list_view);
        itemLayoutRes = R.layout.dialog_list_choice_item;

        // A non-empty cache is used without any network request. Only an empty one triggers
        // fetchPermissions, which fills the list later from its callback.
        if(DoorCache.isPermissionsEmpty()) fetchPermissions();
        else populateList();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doorItems is still null while a fetch is pending or when no permissions were
                // found. Confirming at that point closes with no result set, which Android reports
                // as RESULT_CANCELED.
                if(doorItems == null || doorItems.size() == 0) {
                    // If there is no Door to choose, exit immediately.
                    finish();
                }
                else {
                    confirmSelection();
                }
            }
        });
    }

    /**
     * Built by populateList in the cache's order, one item per permission. It stays null until a
     * non-empty cache has been listed.
     */
    private List<FilteredChoiceItem> doorItems;

    private void confirmSelection() {
        boolean isChecked = false;
        FilteredChoiceItem item = null;
        // Takes the first checked item in list order; if items 2 and 4 were both checked, item 2
        // would be saved.
        for (FilteredChoiceItem doorItem: doorItems) {
            if(doorItem.isChecked()) {
                isChecked = true;
                item = doorItem;
                break;
            }
        }

        if(isChecked) {
            saveWidgetConfig(item);
        }
        else {
            // No door selected: warn and stay on the screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoDoorChosenWarning();
                }
            });
        }
    }

    protected void showNoDoorChosenWarning() {
        String message = getString(R.string.widget_config_door_not_choice);
        showAlertDialog(message, MessageType.WARRING, null);
    }

    private List<PermissionRelatedDataModel> fetchDoorModels() {
        return DoorCache.getPermissions();
    }

    private void saveWidgetConfig(FilteredChoiceItem item) {
        long userId = UserStore.loadUser(this).getUserId();
        long doorId = item.getId();
        String doorName = item.getName();
        // The subtitle carries the door background URL, which populateList put there from
        // getDoorBgUrl.
        String bgUrl = item.getSubtitle();

        // The full record goes to WidgetStore under appWidgetId before the broadcast. The
        // broadcast itself carries only the action, widget id and door id.
        WidgetStore.saveNewWidgetData(this, WidgetSize.SMALL, appWidgetId, userId, doorId, doorName, bgUrl);

        Intent updateIntent = new Intent(EvsaToWidgetConfigActivity.this, EvsaToWidgetSmall.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra("action", WidgetActionType.getValue(WidgetActionType.SET_WIDGET));
        updateIntent.putExtra("appWidgetId", appWidgetId);
        updateIntent.putExtra("doorId", doorId);
        sendBroadcast(updateIntent);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget host keeps a newly placed widget only when its configuration activity returns
        // RESULT_OK with the widget id.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_key_we_widget_config);

        // Find the widget id from the intent.
        appWidgetId = getIntent().getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // appWidgetId is read before initViews wires the confirm button whose save path uses it.
        initViews();
    }

    private void fetchPermissions() {
        showLoading();
        ApiServer20 api = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        api.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        api.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String error) {
                // The cache was empty when this fetch started, so a failed request normally leads
                // to the empty view.
                populateList();
                dismissLoading();
            }

            @Override
            public void onSuccess(Object obj) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) obj;
                // Any result other than SUCCESS leaves the cache untouched, so the list falls back
                // exactly as on failure.
                if (response.getResultType() == ResultType.SUCCESS) {
                    DoorCache.savePermissions(getApplicationContext(), response.getData());
                }

                populateList();
                dismissLoading();
            }
        });
    }

    private void populateList() {
        // With nothing cached, the list is hidden and doorItems is not replaced.
        if(DoorCache.isPermissionsEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            doorList.setVisibility(View.GONE);
            return;
        }
        else {
            doorItems = new ArrayList<>();
            List<PermissionRelatedDataModel> doorModels = fetchDoorModels();
            for (PermissionRelatedDataModel model: doorModels
            ) {
                FilteredChoiceItem doorItem = new FilteredChoiceItem(model.getDoorName(), model.getDoorId());
                // The saved favorite door starts checked, so confirming without touching the list
                // binds it.
                long favoriteId = UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId();
                if(doorItem.getId() == favoriteId) {
                    doorItem.setChecked(true);
                }

                UserType userType = UserType.getType(model.getUserType());
                // Guest and temporary-user doors are still listed but flagged disabled. A favorite
                // held this way is both checked and disabled, and confirmSelection looks only at
                // isChecked.
                if(userType == UserType.GUEST || userType == UserType.TEMP_USER) {
                    doorItem.setDisabled(true);
                }

                doorItem.setSubtitle(model.getDoorBgUrl());
                doorItems.add(doorItem);
            }

            FilteredChoiceAdapter listAdapter = new FilteredChoiceAdapter(this, itemLayoutRes, doorItems);
            doorList.setAdapter(listAdapter);
        }
    }
}
