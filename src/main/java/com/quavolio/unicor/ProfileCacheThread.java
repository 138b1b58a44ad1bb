/*
 * Runs on a worker thread to show the current user's profile image and request door permissions.
 * It takes the image from the cache into the ImageView by posting to the view, or sets a default
 * photo when the profile URL is empty, or requests caching when there is no ImageView. Then, for a
 * non-empty door list, it requests permissions for one door (when doorId was given) or for every
 * listed door, passing each successful result to the cache saver. If any listed door has a large
 * home widget, it sends one local widget log-update broadcast. Cache results come back through
 * imageCacheCallback.
 */
package com.quavolio.unicor;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.service.cache.ProfileImageCacheSave;
import com.quavolio.unicor.util.BitmapUtil;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.widget.home.EvsaToWidgetLarge;
import com.quavolio.unicor.widget.home.WidgetDataMgt;
import com.quavolio.unicor.widget.home.data.WidgetData;
import com.quavolio.unicor.widget.home.type.WidgetActionType;
import com.quavolio.unicor.widget.home.type.WidgetType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class ProfileCacheThread extends Thread {
    ProfileImageCacheSave imageCacheSave;
    Context context;
    /**
     * -1 means no single door was chosen, so run requests permissions for every door in the list.
     */
    long doorId = -1;
    ImageView imageView;

    /**
     * Taken from DoorListData unless it is passed in. When it is null or empty, run skips the
     * permission requests and the widget check.
     */
    List<PermissionRelatedDataModel> permissionList;
    UserModel userModel;

    public ProfileCacheThread(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
        permissionList = DoorListData.getList();
        doorId = -1;
        userModel = UserData.getUserModel(context);
        imageCacheSave = new ProfileImageCacheSave(context);
        imageCacheSave.setProfileImageCacheCallback(imageCacheCallback);
    }

    public ProfileCacheThread(Context context, ImageView imageView, List<PermissionRelatedDataModel> permissionList) {
        this.context = context;
        this.imageView = imageView;
        this.permissionList = permissionList;
        doorId = -1;
        userModel = UserData.getUserModel(context);
        imageCacheSave = new ProfileImageCacheSave(context);
        imageCacheSave.setProfileImageCacheCallback(imageCacheCallback);
    }

    public ProfileCacheThread(Context context, ImageView imageView, long doorId) {
        this.context = context;
        this.imageView = imageView;
        permissionList = DoorListData.getList();
        this.doorId = doorId;
        userModel = UserData.getUserModel(context);
        imageCacheSave = new ProfileImageCacheSave(context);
        imageCacheSave.setProfileImageCacheCallback(imageCacheCallback);
    }

    /**
     * Results for any user other than the current one are ignored. Unlike run, this sets the
     * bitmap directly rather than posting it to the view.
     */
    ProfileImageCacheSave.IProfileCacheCallback imageCacheCallback = new ProfileImageCacheSave.IProfileCacheCallback() {
        @Override
        public void onFinish(long userId, String profileUrl, Bitmap bitmap) {
            if (userModel == null || imageView == null) {
                return;
            }

            if (userModel.getUserId() == userId) {
                imageView.setImageBitmap(BitmapUtil.getRoundedBitmapNoFilter(bitmap));
            }
        }
    };

    private void sendLogUpdateBroadcast() {
        // The action extra carries the value of ACTION_LOG_UPDATE_ALL, and the broadcast stays
        // inside the process.
        Intent intent = new Intent("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.ACTION_LOG_UPDATE_ALL));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each call gets the ApiServer20 instance and applies the log-file setting from AppInfo. Only
     * a SUCCESS result passes its data on, and failures are dropped without effect.
     */
    private void requestDoorPermissions(long doorId) {
        DLog.v("requestDoorPermissionsForDoor doorId : " + doorId);
        ApiServer20 apiServerTemp = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServerTemp.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServerTemp.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object objResponse) {
                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response) objResponse;
                ResultType resultType = response.getResultType();
                if (resultType == ResultType.SUCCESS) {
                    imageCacheSave.setProfileImageCacheListProcess(response.getData());
                }
            }

            @Override
            public void onFail(String exceptionMessage) {

            }
        });
    }

    @Override
    public void run() {
        // With no Runnable given, Thread.run does nothing, so the work starts below.
        super.run();
        // Without a user model the thread does nothing at all, including the door requests.
        if (userModel == null) {
            return;
        }
        Bitmap userBitmap = ProfileImageCacheSave.getProfileImageCache(context, userModel.getUserId());
        if (userBitmap != null && imageView != null) {
            // Posted so that setImageBitmap runs on the view's UI thread rather than on this
            // worker thread.
            imageView.post(() -> imageView.setImageBitmap(BitmapUtil.getRoundedBitmapNoFilter(userBitmap)));
        } else {
            if (imageView != null) {
                // With an ImageView, no cached image and a non-empty URL, nothing is set or
                // requested here.
                if (userModel.getProfileUrl().equals("")) {
                    imageView.post(() -> imageView.setImageResource(R.drawable.comm_def_photo));
                }
            } else {
                imageCacheSave.setProfileImageCache(userModel.getUserId(), userModel.getProfileUrl());
            }
        }

        if (permissionList != null && permissionList.size() > 0) {
            // For example, doorId 7 sends one request, while doorId -1 with three listed doors
            // sends three.
            if (doorId > -1) {
                requestDoorPermissions(doorId);
            } else {
                for (PermissionRelatedDataModel permissionRelatedDataModel : permissionList) {
                    requestDoorPermissions(permissionRelatedDataModel.getDoorId());
                }
            }

            boolean isWidgetExist = false;
            // The loop stops at the first door that has a large widget, so at most one broadcast
            // is sent whatever the number of matches.
            for (PermissionRelatedDataModel permissionRelatedDataModel : permissionList) {
                isWidgetExist = hasLargeWidgetForDoor(permissionRelatedDataModel.getDoorId());
                if(isWidgetExist){
                    break;
                }
            }
            if(isWidgetExist){
                sendLogUpdateBroadcast();
            }
        }

    }

    private boolean hasLargeWidgetForDoor(long doorId) {
        // Widget ids are fetched again on every call, and ids without stored WidgetData are
        // skipped. A match needs both the same door and type LARGE.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetLarge.class));

        for (int appWidgetId : appWidgetIds) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(context, appWidgetId);
            if (widgetData != null && widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetType.LARGE) {
                return true;
            }
        }
        return false;
    }
}
