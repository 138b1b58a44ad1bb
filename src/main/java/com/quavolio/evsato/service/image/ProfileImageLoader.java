/*
 * Downloads one profile image on a background thread and passes the result, with the user id and
 * URL, to a listener. The id and listener are read when the download completes, not when it
 * starts.
 */
package com.quavolio.evsato.service.image;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 프로필 이미지 로딩
 */
public class ProfileImageLoader implements Serializable
{
    private long userId;
    private String url;
    private ProfileImageManager.ProfileImageListener listener;

    public long getUserId()
    {
        return userId;
    }

    public void loadUrl(String url)
    {
        this.url = url;
        ImageDownloader downloader = new ImageDownloader(url, downloadCallback);
        downloader.start();
    }

    /**
     * 프로필 이미지 다운로드 결과를 전달하는 콜백 리스너
     */
    public void setListener(ProfileImageManager.ProfileImageListener listener)
    {
        this.listener = listener;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    /**
     * 이미지 다운로드 콜백 리스너
     */
    ImageDownloader.DownloadCallback downloadCallback = new ImageDownloader.DownloadCallback()
    {
        @Override
        public void onDownloaded(Bitmap bitmap)
        {
            // With no listener set, the downloaded bitmap is dropped.
            if (listener != null)
            {
                listener.onImageReady(userId, url, bitmap);
            }
        }
    };
}
