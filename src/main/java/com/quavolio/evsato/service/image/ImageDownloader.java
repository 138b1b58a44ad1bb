/*
 * Thread that opens one URL, decodes the stream as a Bitmap and passes it to the callback on this
 * thread. Any exception ends the thread with no callback, so callers get no failure signal;
 * undecodable content arrives as a null Bitmap.
 */
package com.quavolio.evsato.service.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * URL로 부터 이미지 다운로드하는 클래스
 */
public class ImageDownloader extends Thread
{
    public interface DownloadCallback
    {
        void onDownloaded(Bitmap bitmap);
    }

    String url;
    DownloadCallback callback;

    public ImageDownloader(String url, DownloadCallback callback)
    {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        super.run();
        try
        {
            URL url = new URL(this.url);
            Bitmap bm;
            try (InputStream in = url.openStream())
            {
                bm = BitmapFactory.decodeStream(in);
            }
            callback.onDownloaded(bm);
        }
        catch(Exception e) {}
    }
}
