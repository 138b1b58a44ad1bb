/*
 * Keeps one door's background image as JPEG bytes, tied to a door ID and the URL it came from.
 * Setting a new non-empty URL starts a background ImageDownloader, and the arriving bitmap is
 * stored only if that URL is still the current one. The instance lock guards the URL and bytes
 * between the caller's thread and the download thread. Each read decodes a fresh Bitmap from the
 * stored bytes.
 */
package com.quavolio.unicor.service.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 도어 배경 이미지 URL 캐시
 */
public class DoorBackImageCache {

    private long doorId;
    private String doorBackUrl;
    private byte[] doorBackImageBytes;


    /**
     * 도어이미지 가져오기
     */
    public synchronized Bitmap getDoorBackImage() {
        // Returns null until a download for a valid URL has completed, and again after an empty
        // URL has cleared the bytes.
        if (doorBackImageBytes != null) {
            return BitmapFactory.decodeByteArray(doorBackImageBytes, 0, doorBackImageBytes.length);
        } else {
            return null;
        }
    }

    /**
     * 도어백이미지 URL 가져오기
     */
    public String getDoorBackUrl() {
        return doorBackUrl;
    }

    /**
     * 도어ID 가져오기
     */
    public long getDoorId() {
        return doorId;
    }

    /**
     * 도어백이미지 캐시 URL에 연결된 Bitmap을 byte로 저장한다.
     */
    public synchronized void setDoorBackImage(Bitmap doorBackImage) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        doorBackImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        doorBackImageBytes = bos.toByteArray();
    }

    /**
     * 도어백이미지 캐시 URL을 설정한다.
     */
    public synchronized void setDoorBackUrl(String doorBackImageUrl) {
        // A null URL, an empty URL or the literal text "null" counts as no image. It clears the
        // stored bytes and starts no download.
        if( (doorBackImageUrl == null) || doorBackImageUrl.equals("") || doorBackImageUrl.equals("null") ) {
            doorBackImageBytes = null;
        } else {
            // Only a changed URL triggers a download. Until the new image lands, the bytes of the
            // previous URL stay in place and are still returned by getDoorBackImage.
            if((doorBackUrl == null) || !doorBackUrl.equals(doorBackImageUrl)) {
                // Url 정보가 변경되면 doorBackImage를 갱신한다.
                final String requestedUrl = doorBackImageUrl;
                new ImageDownloader(doorBackImageUrl, new ImageDownloader.IImageDownloader() {
                    @Override
                    public void onData(Bitmap bitmap) {
                        synchronized (DoorBackImageCache.this) {
                            // Drops stale results: if the URL moved from A to B before A's
                            // download finished, A's bitmap is discarded here.
                            if (requestedUrl.equals(doorBackUrl)) {
                                setDoorBackImage(bitmap);
                            }
                        }
                    }
                }).start();
            }
        }

        // This assignment runs while the lock is still held, and the download callback needs the
        // same lock. So the callback always compares against this new URL.
        doorBackUrl = doorBackImageUrl;
    }

    /**
     * 도어백이미지 캐시 도어ID를 설정한다.
     */
    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }
}
