/*
 * Downloads user profile images, saves each to the cache and records its URL and file path in user
 * preferences, so later loads can skip the network. loadProfileImages skips URLs this manager
 * already requested, and requestImage skips users whose saved URL matches. Otherwise a loader
 * downloads in the background; on completion saveImage stores the image and then the optional
 * outer listener is notified on the downloader thread. loadCachedBitmap reads a stored file
 * without needing an instance.
 */
package com.quavolio.evsato.service.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.util.EvsaToUtils;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.ArrayList;
import java.util.List;

public class ProfileImageManager
{
    public interface ProfileImageListener
    {
        void onImageReady(long userId, String url, Bitmap bitmap);
    }

    private Context context;
    private ProfileImageListener listener;
    private List<String> loadedUrls;

    public ProfileImageManager(Context context)
    {
        this.context = context;
    }

    public static Bitmap loadCachedBitmap(Context context, long userId)
    {
        Bitmap bitmap = null;
        String filePath = UserPrefs.getInstance(context).getUserProfileFilePath(userId);

        // An empty saved path means no image was saved for this user, giving null.
        if (!filePath.equals(""))
        {
            bitmap = EvsaToUtils.loadBitmapFromCache(context, filePath);
        }

        return bitmap;
    }

    /**
     * True and recorded the first time a URL is seen, false after; if two users share a URL only
     * the first is requested, and this class does not clear the list.
     */
    private boolean registerUrl(String url)
    {
        boolean result = true;

        if (loadedUrls == null)
        {
            loadedUrls = new ArrayList<>();
        }

        for (String loadedUrl : loadedUrls)
        {
            if (loadedUrl.equals(url))
            {
                result = false;
                break;
            }
        }
        if (result)
        {
            loadedUrls.add(url);
        }

        return result;
    }

    private boolean isSavedUrl(long userId, String url)
    {
        // True only when the URL recorded for this user equals the requested one.
        String savedUrl = UserPrefs.getInstance(context).getUserProfileUrl(userId);
        if (savedUrl.equals(url))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private void saveImage(long userId, String url, Bitmap bitmap)
    {
        UserPrefs prefs = UserPrefs.getInstance(context);

        /** Skip if this URL is already saved */
        if (prefs.getUserProfileUrl(userId).equals(url))
        {
            return;
        }

        prefs.saveUserProfileUrl(userId, url);

        // The file name is the user id, so one user's images always use the same cache name
        // whatever the URL.
        String fileName = String.valueOf(userId);
        String filePath = EvsaToUtils.saveBitmapToCache(context, bitmap, fileName);
        prefs.saveUserProfileFilePath(userId, filePath);
    }

    public void requestImage(long userId, String url)
    {
        // A user whose URL changed passes this check and is downloaded again.
        if (isSavedUrl(userId, url))
        {
            return;
        }

        ProfileImageLoader loader = new ProfileImageLoader();
        loader.setUserId(userId);
        loader.loadUrl(url);
        loader.setListener(new ProfileImageListener()
        {
            // Saving runs before forwarding, so when the outer listener gets the bitmap its URL
            // and path are already recorded.
            @Override public void onImageReady(long userId, String url, Bitmap bitmap)
            {
                saveImage(userId, url, bitmap);
                if (listener != null)
                {
                    listener.onImageReady(userId, url, bitmap);
                }
            }
        });
    }

    public void setListener(ProfileImageListener listener)
    {
        this.listener = listener;
    }

    /**
     * 프로필 이미지 로딩
     */
    public void loadProfileImages(List<PermissionRelatedDataModel> relations)
    {
        for (PermissionRelatedDataModel relation : relations)
        {
            // Deduplication is per URL, not per user.
            if (registerUrl(relation.getProfileUrl()))
            {
                requestImage(relation.getUserId(), relation.getProfileUrl());
            }
        }
    }
}
