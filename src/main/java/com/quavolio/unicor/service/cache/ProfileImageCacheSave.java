/*
 * Syncs user profile images into AppInfo and the file store. setProfileImageCacheListProcess
 * passes only URLs not yet seen by this instance to setProfileImageCache. That method skips users
 * whose recorded URL already matches and otherwise starts a ProfileImageCache download. When the
 * download finishes, saveProfileImage writes the bitmap to a file and records the URL and path in
 * AppInfo, then the external callback is told. The static getProfileImageCache reads that saved
 * file back.
 */
package com.quavolio.unicor.service.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 프로필 정보를 관리
 */
public class ProfileImageCacheSave {

    public interface IProfileCacheCallback {
        void onFinish(long userId, String profileUrl, Bitmap profile);
    }

    private Context context;
    private IProfileCacheCallback profileCacheCallback;
    /**
     * Filters by URL text only, for the life of this object. If two users share URL X, only the
     * first is downloaded.
     */
    private List<String> seenProfileUrls;

    public ProfileImageCacheSave(Context context) {
        this.context = context;
    }

    /**
     * 해당 USerId의 프로필 이미지를 위한 Url 등록을 한다.
     * */
    public void setProfileImageCache(long userId, String profileUrl) {
        // Skips the download when AppInfo already records this exact URL for the user.
        if( isProfileUrlCurrent(userId, profileUrl) ) {
            return;
        }

        String logMsg = String.format(Locale.getDefault(), "[ProfileImage] userId : %d  profileUrl : %s", userId, profileUrl);
        DLog.d(logMsg);
        ProfileImageCache cache = new ProfileImageCache();
        cache.setUserId(userId);
        cache.setProfileUrl(profileUrl);
        // Set after the download has started; the result is dropped if the download finishes
        // first. The callback runs on the download thread.
        cache.setProfileUrlCallback(new IProfileCacheCallback() {
            @Override
            public void onFinish(long userId, String profileUrl, Bitmap profile) {
                // Saving comes first, so a listener can already read the file back through
                // getProfileImageCache.
                saveProfileImage(userId, profileUrl, profile);
                if (profileCacheCallback != null) {
                    profileCacheCallback.onFinish(userId, profileUrl, profile);
                }
            }
        });
    }

    /**
     * 콜백 등록을 한다.
     * */
    public void setProfileImageCacheCallback(IProfileCacheCallback profileCallback) {
        this.profileCacheCallback = profileCallback;
    }

    /**
     * 유저의 프로필 이미지 캐시 목록을 요청.
     */
    public void setProfileImageCacheListProcess(List<PermissionRelatedDataModel> rpdList) {

        for (PermissionRelatedDataModel model : rpdList) {
            // 같은 url 중복 등록에 대한 처리.
            if(registerProfileUrl(model.getProfileUrl())) {
                setProfileImageCache(model.getUserId(), model.getProfileUrl());
            }
        }
    }

    public static Bitmap getProfileImageCache(Context context, long userId) {
        String userProfileFilePath = AppInfo.getInstance(context).getUserProfileFilePath(userId);
        // An empty path means no image has been saved for this user.
        if( !userProfileFilePath.equals("") ) {
            return AppUtils.getFileImage(context, userProfileFilePath);
        } else {
            return null;
        }
    }

    private boolean registerProfileUrl(String url) {
        // 같은 url 중복 등록에 대한 처리.
        if( seenProfileUrls == null ) {
            seenProfileUrls = new ArrayList<>();
        }
        boolean isNewUrl = true;
        for(String seenUrl: seenProfileUrls) {
            if(seenUrl.equals(url)) {
                isNewUrl = false;
                break;
            }
        }

        if(isNewUrl) {
            seenProfileUrls.add(url);
        }

        return isNewUrl;
    }

    /**
     * Relies on getUserProfileUrl returning a non-null string for any user ID.
     */
    private boolean isProfileUrlCurrent(long userId, String profileUrl) {
        AppInfo appInfo = AppInfo.getInstance(context);
        String cachedProfileUrl = appInfo.getUserProfileUrl(userId);
        if (cachedProfileUrl.equals(profileUrl)) {
            return true;
        } else {
            return false;
        }
    }

    private void saveProfileImage(long userId, String profileUrl, Bitmap bitmap) {
        AppInfo appInfo = AppInfo.getInstance(context);
        String oldProfileUrl = appInfo.getUserProfileUrl(userId);
        // Checked again at save time. If another download already stored this user's URL, the file
        // is not rewritten.
        if(oldProfileUrl.equals(profileUrl)) {
            return;
        }

        // The URL is recorded before the file is written, and the path is recorded after.
        appInfo.setUserProfileUrl(userId, profileUrl);
        // The file name is the decimal user ID, for example 42 becomes "42".
        String fileName = String.valueOf(userId);
        String filePath = AppUtils.saveFileImage(context, bitmap, fileName);
        appInfo.setUserProfileUrlPath(userId, filePath);
        DLog.d("[profile img] fileName = " + fileName);
    }

}
