/*
 * Holds one image as JPEG bytes keyed by an id and a URL, decoding a new Bitmap on each read.
 * Setting a different URL starts a background download whose result is stored only if the URL is
 * still current when it arrives; an empty, null or "null" URL clears the bytes. Byte reads and
 * writes are synchronized on the instance, so the downloader thread and callers do not interleave.
 */
package com.quavolio.evsato.service.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 도어 백그라운드 이미지 캐시 클래스
 */
public class CachedImage
{
    private byte[] data;
    private long id;
    private String url;

    /**
     * Each call decodes a separate Bitmap; null until a download has been cached.
     */
    public synchronized Bitmap getBitmap()
    {
        if (data != null)
        {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return null;
    }

    public String getUrl()
    {
        return url;
    }

    public long getId()
    {
        return id;
    }

    public synchronized void cacheBitmap(Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps detail, but JPEG drops any transparency.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        data = stream.toByteArray();
    }

    /**
     * 도어 백그라운드 이미지 로드
     */
    public synchronized void setUrl(String url)
    {
        if (url == null || url.equals("") || url.equals("null"))
        {
            data = null;
        }
        else
        {
            // The same URL again starts nothing, so an image that never arrived is not fetched
            // again until the URL changes.
            if (this.url == null || !this.url.equals(url))
            {
                final String requestedUrl = url;
                // The callback runs on the downloader thread, so data is replaced there, not on
                // the caller's thread.
                ImageDownloader downloader = new ImageDownloader(url, new ImageDownloader.DownloadCallback()
                {
                    @Override public void onDownloaded(Bitmap bitmap)
                    {
                        synchronized (CachedImage.this)
                        {
                            // setUrl holds this lock until it assigns this.url, so the callback
                            // always compares against the updated URL; a newer URL set meanwhile
                            // makes the older result be discarded.
                            if (requestedUrl.equals(CachedImage.this.url))
                            {
                                cacheBitmap(bitmap);
                            }
                        }
                    }
                });
                // Bytes from the previous URL stay in place, and getBitmap returns them until the
                // new download is cached.
                downloader.start();
            }
        }
        this.url = url;
    }

    public void setId(long id)
    {
        this.id = id;
    }
}
