/*
 * Runs on its own thread. It opens the URL, decodes the stream with BitmapFactory and passes the
 * bitmap to the callback, all on this worker thread.
 */
package com.quavolio.unicor.service.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * 이미지 캐시를 위한 다운로더
 */
public class ImageDownloader extends Thread {

    public interface IImageDownloader {
        void onData(Bitmap bitmap);
    }

    String url;
    IImageDownloader callback;

    public ImageDownloader(String url, IImageDownloader callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        try {
            Bitmap bitmap;
            // The stream is closed before the callback runs.
            try (InputStream in = new URL(this.url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // decodeStream yields null for data that is not an image, so the callback can receive
            // null. Any exception, from the URL, the network or the callback, is swallowed, and
            // the callback is not reached.
            this.callback.onData(bitmap);
        } catch (Exception e) {}
    }
}
