/*
 * Keeps a lazily created list of cached door background images keyed by id. updateBitmap finds or
 * appends the entry for an id and gives it the URL, which may start a download; the returned
 * Bitmap comes from bytes the entry already holds, so a new URL yields the old image or null until
 * the download finishes. Lookups are linear scans over an unsynchronized list.
 */
package com.quavolio.evsato.service.image;

import android.graphics.Bitmap;

import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 도어 백그라운드 이미지 캐시 리스트
 */
public class ImageCache
{
    private List<CachedImage> entries = null;

    /**
     * Null when nothing was updated yet or the id is unknown.
     */
    public Bitmap getBitmap(long id)
    {
        Bitmap bitmap = null;

        if (entries == null)
        {
            return null;
        }

        for(CachedImage entry: entries)
        {
            if (entry.getId() == id)
            {
                bitmap = entry.getBitmap();
                break;
            }
        }

        return bitmap;
    }

    /**
     * 이미지 정보 변경
     * @return 캐시된 Bitmap. 아직 없으면 null을 반환한다.
     */
    public Bitmap updateBitmap(long id, String url)
    {
        Bitmap bitmap = null;
        boolean hasFound = false;

        if (entries == null)
        {
            entries = new ArrayList<>();
        }

        for(CachedImage entry: entries)
        {
            // Ids stay unique because a new entry is added only when no match is found.
            if (entry.getId() == id)
            {
                hasFound = true;
                entry.setUrl(url);
                bitmap = entry.getBitmap();
                break;
            }
        }

        if (hasFound == false)
        {
            CachedImage newEntry = new CachedImage();
            newEntry.setId(id);
            newEntry.setUrl(url);
            bitmap = newEntry.getBitmap();
            entries.add(newEntry);
        }

        return bitmap;
    }

    /**
     * 이미지 로딩
     */
    public void loadDoorBackgrounds(List<PermissionRelatedDataModel> relations)
    {
        for (PermissionRelatedDataModel relation : relations)
        {
            // If an id repeats, the last URL wins, since the entry discards downloads for URLs it
            // no longer holds.
            updateBitmap(relation.getDoorId(), relation.getDoorBgUrl());
        }
    }
}
