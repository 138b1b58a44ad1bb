package com.quavolio.evsato.util;

import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders permission lists for display. Every entry is kept; a null list stays null.
 */
public class PermissionFilter {

    /**
     * The door list with the favourite door first; the others keep their order. DoorCache passes
     * the favourite door id it holds as its user id.
     */
    public static List<PermissionRelatedDataModel> filterByUserId(long favoriteDoorId, List<PermissionRelatedDataModel> permissions) {
        if (permissions == null) {
            return null;
        }
        List<PermissionRelatedDataModel> sorted = new ArrayList<>();
        for (PermissionRelatedDataModel permission : permissions) {
            if (permission.getDoorId() == favoriteDoorId) {
                sorted.add(permission);
            }
        }
        for (PermissionRelatedDataModel permission : permissions) {
            if (permission.getDoorId() != favoriteDoorId) {
                sorted.add(permission);
            }
        }
        return sorted;
    }

    /**
     * A door's users with the current user first, then by user type, the managers before the
     * others; equal types keep their order.
     */
    public static List<PermissionRelatedDataModel> filter(long currentUserId, List<PermissionRelatedDataModel> permissions) {
        if (permissions == null) {
            return null;
        }
        List<PermissionRelatedDataModel> sorted = new ArrayList<>(permissions);
        sorted.sort((a, b) -> {
            boolean aCurrent = a.getUserId() == currentUserId;
            boolean bCurrent = b.getUserId() == currentUserId;
            if (aCurrent != bCurrent) {
                return aCurrent ? -1 : 1;
            }
            return Integer.compare(a.getUserType(), b.getUserType());
        });
        return sorted;
    }

    public static List<PermissionRelatedDataModel> adminsOnly(long currentUserId, List<PermissionRelatedDataModel> permissions) {
        return filter(currentUserId, permissions);
    }
}
