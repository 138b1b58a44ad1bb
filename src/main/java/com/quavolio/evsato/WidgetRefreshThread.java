/*
 * Runs in the background for the stored user: it shows their profile picture in an optional
 * ImageView, then requests door permissions from the server for one door or for every permitted
 * door, and passes the returned data to a ProfileImageManager. If any permitted door has a large
 * home widget with stored data, it sends one local "log update all" widget broadcast. The three
 * constructors differ only in how doorId and the permission list are set. Pictures loaded later
 * reach the ImageView through avatarListener, which accepts only the stored user's id.
 */
package com.quavolio.evsato;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.service.image.ProfileImageManager;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.WidgetStore;
import com.quavolio.evsato.widget.home.model.WidgetData;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetSize;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class WidgetRefreshThread extends Thread {
    Context context;
    ImageView imageView;
    List<PermissionRelatedDataModel> permissions;
    UserModel user;
    ProfileImageManager avatarLoader;
    /**
     * -1 means every door in permissions is queried; any value above -1 limits the server requests
     * to that one door.
     */
    long doorId = -1;
    public WidgetRefreshThread(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
        this.permissions = DoorCache.getPermissions();
        this.doorId = -1;
        this.user = UserStore.loadUser(context);
        avatarLoader = new ProfileImageManager(this.context);
        avatarLoader.setListener(avatarListener);
    }

    /**
     * Only the server request is narrowed to doorId. The widget-broadcast check still goes over
     * the whole cached permission list.
     */
    public WidgetRefreshThread(Context context, ImageView imageView, long doorId) {
        this.context = context;
        this.imageView = imageView;
        this.permissions = DoorCache.getPermissions();
        this.doorId = doorId;
        this.user = UserStore.loadUser(context);
        avatarLoader = new ProfileImageManager(this.context);
        avatarLoader.setListener(avatarListener);
    }

    /**
     * The list comes from the caller and may be null or empty; in that case run stops after the
     * profile picture step.
     */
    public WidgetRefreshThread(Context context, ImageView imageView, List<PermissionRelatedDataModel> permission) {
        this.context = context;
        this.imageView = imageView;
        this.permissions = permission;
        this.doorId = -1;
        this.user = UserStore.loadUser(context);
        avatarLoader = new ProfileImageManager(this.context);
        avatarLoader.setListener(avatarListener);
    }

    /**
     * Matches only LARGE widgets of the EvsaToWidgetLarge provider. Returns false when none are
     * placed or none have stored data for the door.
     */
    private boolean hasWidgetForDoor(long doorId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, EvsaToWidgetLarge.class);
        int[] ids = manager.getAppWidgetIds(componentName);
        boolean found = false;
        for(int id: ids) {
            // Widgets without stored data are skipped. The scan stops at the first match.
            WidgetData data = WidgetStore.getWidgetData(context, id);
            if(data != null && data.getDoorId() == doorId && data.getWidgetType() == WidgetSize.LARGE) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void broadcastLogUpdate() {
        Intent logIntent = new Intent("widgetAction");
        // The "action" extra carries the value of ACTION_LOG_UPDATE_ALL. The broadcast goes
        // through LocalBroadcastManager, so only receivers registered there in this process get
        // it.
        logIntent.putExtra("action", WidgetActionType.getValue(WidgetActionType.ACTION_LOG_UPDATE_ALL));
        LocalBroadcastManager.getInstance(context).sendBroadcast(logIntent);
    }

    private void requestDoorPermissions(long doorId) {
        ApiServer20 server = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        // The log-to-file flag is copied from preferences on every request, so a change takes
        // effect at the next call.
        server.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        server.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object proc) {
                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response) proc;
                // Only a SUCCESS result is used. Other results and onFail are ignored and leave
                // the ImageView unchanged.
                if(response.getResultType() == ResultType.SUCCESS) {
                    avatarLoader.loadProfileImages(response.getData());
                }
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * Instance field initializers run before the constructor bodies, so this listener is already
     * set when the constructors pass it to setListener.
     */
    ProfileImageManager.ProfileImageListener avatarListener = new ProfileImageManager.ProfileImageListener() {
        @Override
        public void onImageReady(long userId, String location, Bitmap bitmap) {
            // Images for other user ids, which can arrive from the door-permission data, are
            // ignored.
            if(user != null && imageView != null && user.getUserId() == userId) {
                imageView.setImageBitmap(BitmapUtils.toProfileBitmap(bitmap));
            }
        }
    };


    @Override
    public void run() {
        super.run();
        // With no stored user, nothing is done: no picture, no server request and no broadcast.
        if(user == null) {
            return;
        }
        // The cached bitmap comes first; setting it is posted to the view's thread.
        Bitmap bitmap = ProfileImageManager.loadCachedBitmap(context, user.getUserId());
        if(bitmap != null && imageView != null) {
            final Bitmap profileBitmap = BitmapUtils.toProfileBitmap(bitmap);
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(profileBitmap);
                }
            });
        } else {
            if (imageView != null) {
                // When there is a view but no cached bitmap, only an empty profile URL gives the
                // default photo. A non-empty URL leaves the view as it is and no download is
                // requested here.
                if(user.getProfileUrl().equals("")) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.comm_def_photo);
                        }
                    });
                }
            } else {
                // A download is requested only when there is no ImageView.
                avatarLoader.requestImage(user.getUserId(), user.getProfileUrl());
            }
        }
        // An empty or null list stops the thread before any server request or broadcast.
        if(this.permissions == null || this.permissions.size() <= 0) {
            return;
        }
        // Example: doorId 5 sends one request for door 5. With -1 and three permission entries,
        // three requests are sent, one per entry, and duplicate door ids are requested again.
        if(doorId > -1) {
            requestDoorPermissions(doorId);
        } else {
            for(PermissionRelatedDataModel model : this.permissions) {
                requestDoorPermissions(model.getDoorId());
            }
        }
        boolean broadcast = false;
        // At most one broadcast is sent, however many doors have a large widget.
        for(PermissionRelatedDataModel model : this.permissions) {
            if(hasWidgetForDoor(model.getDoorId())) {
                broadcast = true;
                break;
            }
        }
        if(broadcast) {
            broadcastLogUpdate();
        }
    }
}
