/*
 * Downloads one user's profile image. setProfileUrl records the URL and starts an ImageDownloader
 * at once. The result is forwarded with the user ID and URL to the registered
 * IProfileCacheCallback, on the download thread.
 */
package com.quavolio.unicor.service.cache;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 유저의 프로필 이미지를 다운로드하고, 완료되면 콜백으로 알린다.
 */
public class ProfileImageCache implements Serializable {

    private ProfileImageCacheSave.IProfileCacheCallback callback;
    private long userId;
    private String profileUrl;

    ImageDownloader.IImageDownloader downloadCallback = new ImageDownloader.IImageDownloader() {
        @Override
        public void onData(Bitmap bitmap) {
            // The callback is read only when the download finishes. If no callback is set by then,
            // the bitmap is dropped.
            if(callback != null) {
                callback.onFinish(userId, profileUrl, bitmap);
            }
        }
    };

    public long getUserId() {
        return userId;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
        // The download starts at this point, so setUserId should be called first; otherwise the
        // result may carry a stale user ID.
        new ImageDownloader(profileUrl, downloadCallback).start();
    }

    public void setProfileUrlCallback(ProfileImageCacheSave.IProfileCacheCallback callback) {
        this.callback = callback;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
