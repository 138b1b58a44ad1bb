/*
 * Holds a lazily created list of per-door caches and finds entries by door ID with a linear scan.
 * setDoorBackImageCacheListProcess feeds each permission record's door ID and background URL into
 * setDoorBackImageCacheList, which updates the matching entry or appends a new one. The bitmap
 * that either call returns is whatever is already stored, because downloads finish later on their
 * own threads. getDoorBackImageCache reads back one door's decoded image. The list itself has no
 * locking.
 */
package com.quavolio.unicor.service.cache;

import android.graphics.Bitmap;

import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 도어 배경 이미지 URL 캐시를 관리한다.
 */
public class DoorBackImageCacheSave {

    private List<DoorBackImageCache> doorBackImageCaches = null;

    /**
     * 도어백이미지 캐시 찾아 가져오기
     * @param doorId 도어 ID
     */
    public Bitmap getDoorBackImageCache(long doorId) {

        Bitmap doorBackImage = null;

        // Null before any entry has been registered, and also null for an unknown door ID or a
        // door whose download has not finished.
        if(doorBackImageCaches == null) {
            return null;
        }

        for (DoorBackImageCache cache : doorBackImageCaches) {
            // The first match wins; setDoorBackImageCacheList never adds a second entry for the
            // same door ID.
            if (cache.getDoorId() == doorId) {
                doorBackImage = cache.getDoorBackImage();
                break;
            }
        }

        return doorBackImage;
    }

    /**
     * 도어백이미지 캐시 저장하기
     * @param doorId 도어 ID
     * @param doorBackImageUrl 도어백이미지 URL
     */
    public Bitmap setDoorBackImageCacheList(long doorId, String doorBackImageUrl) {
        boolean isExistingCache = false;
        Bitmap doorBackImage = null;

        if(doorBackImageCaches == null) {
            doorBackImageCaches = new ArrayList<>();
        }

        for (DoorBackImageCache cache : doorBackImageCaches) {
            if (cache.getDoorId() == doorId) {
                isExistingCache = true;
                cache.setDoorBackUrl(doorBackImageUrl);
                // For an existing door, this returns the image already held, which is still the
                // old one if the URL has just changed.
                doorBackImage = cache.getDoorBackImage();
                break;
            }
        }
        if (!isExistingCache) {
            DoorBackImageCache doorBackImageCache = new DoorBackImageCache();
            doorBackImageCache.setDoorId(doorId);
            doorBackImageCache.setDoorBackUrl(doorBackImageUrl);
            // Usually still null, because the download for a new entry has only just started.
            doorBackImage = doorBackImageCache.getDoorBackImage();
            doorBackImageCaches.add(doorBackImageCache);

            String framsg = String.format(Locale.getDefault(), "[setDoorBackImageCacheList]cache doorId = %d setDoorBackUrl = %s",
                    doorBackImageCache.getDoorId(), doorBackImageCache.getDoorBackUrl());
            DLog.d(framsg);
        }

        return doorBackImage;
    }

    /**
     * Registers every record's door ID and background URL, one call each. A record with a repeated
     * door ID updates the earlier entry instead of adding another.
     */
    public void setDoorBackImageCacheListProcess(List<PermissionRelatedDataModel> listModel) {

        for (PermissionRelatedDataModel data : listModel) {
            setDoorBackImageCacheList(data.getDoorId(), data.getDoorBgUrl());
            String framsg = String.format(Locale.getDefault(), "[DoorBackCache] doorId : %d  doorBackUrl : %s", data.getDoorId(), data.getDoorBgUrl());
            DLog.d(framsg);
        }
    }
}
