/*
 * Holds the user's door permissions, the door models fetched from the server and user profile URLs
 * in static fields, and keeps a permission count in preferences. Most permission writers find an
 * entry by door id, change the list, run PermissionFilter.filterByUserId with the current userId,
 * then save the resulting size. Several of them then start a server request whose callback later
 * upserts a door model into doors or fills profileUrls. Because those replies arrive after the
 * calling method has returned, getDoors and the bridge checks see only doors whose info has
 * already come back.
 */
package com.quavolio.evsato.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.util.PermissionFilter;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static in-memory cache of door and permission data, shared process-wide. Only the door-list
 * count is written to the "prefEvsato" preferences; everything else is lost when the process ends.
 */
public class DoorCache {
    /**
     * Filled only through addDoor, which runs in the fetchDoorInfo success callback or is called
     * from outside. hasBridge, hasGtdBridge and getConnectTimeout read only this list, so they
     * give false or 20000 for a door whose info has not arrived yet.
     */
    private static List<DoorModel> doors = new ArrayList<>();
    /**
     * Null until a writer creates it and null again after clear. The lookups below treat null as
     * empty, but getPermissions hands it out as is.
     */
    private static List<PermissionRelatedDataModel> permissions;
    /**
     * The key passed to the permission filter; it is 0 until setUserId runs. setFavDoorId and
     * setFavoriteDoorId also route their argument through setUserId and so overwrite this value.
     */
    private static long userId;
    /**
     * Keyed by user id and written only by fetchDoorProfiles callbacks, where a later reply for
     * the same user overwrites the earlier URL.
     */
    private static Map<Long,String> profileUrls  = new HashMap<>();

    private static void refreshFirstDoor(Context context) {
        // get first door info
        if(permissions != null && permissions.size() > 0)
            fetchDoorInfo(context, permissions.get(0).getDoorId());
    }

    /**
     * hasDoorList reads this count back, so it stays in effect after clear nulls the
     * list.
     */
    private static void saveDoorListCount(Context context, int doorListCount) {
        SharedPreferences settings;

        settings = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("DoorListCount", doorListCount).apply();
        editor.commit();
    }


    /**
     * An existing list is refiltered at once with the new id. If permissions is null, only the id
     * is kept, and the filter applies at the next write.
     */
    public static void setUserId(long uid) {
        userId = uid;
        if(permissions != null)
            permissions = PermissionFilter.filterByUserId(userId, permissions);
    }

    /**
     * The saved count is input.size() taken before filtering, so it can differ from the filtered
     * list's size. A profile fetch starts for each door in the unfiltered input, repeated doors
     * included, and input must be non-null because size() is called on it.
     */
    public static void savePermissions(Context context, List<PermissionRelatedDataModel> input) {
        permissions = PermissionFilter.filterByUserId(userId, input);
        saveDoorListCount(context, input.size());
        for(PermissionRelatedDataModel permission : input) {
            fetchDoorProfiles(context, permission.getDoorId());
        }
    }

    /**
     * Matches both user id and door id and changes only the first match. permStop is inverted when
     * stored: true sets 0 and false sets 1. Nothing is refiltered or persisted, and null means the
     * list is null or nothing matched.
     */
    public static PermissionRelatedDataModel setPermissionActivation(long LUserId, long LDoorId, boolean permStop) {
        if(permissions == null)
            return null;
        for(PermissionRelatedDataModel permission : permissions) {
            if(permission.getUserId() == LUserId && permission.getDoorId() == LDoorId) {
                permission.setPermStop(permStop ? 0 : 1);
                return permission;
            }
        }
        return null;
    }

    /**
     * Matches on door id only. The first cached entry for that door is overwritten in place with
     * temp-key fields, whatever user it belonged to; otherwise createTempPermission appends a new
     * entry. Unlike the other writers, this path never runs the user-id filter.
     */
    public static PermissionRelatedDataModel addOrUpdateTempPermission(Context context, TmpDoorKeyModel tmpDoorKeyModel) {

        boolean addNew = true;
        PermissionRelatedDataModel matchedPermission = null;
        if (permissions == null) {
            permissions = new ArrayList<>();
        }

        for (PermissionRelatedDataModel cachedPermission : permissions) {
            // search in cache for a matching door
            if (cachedPermission.getDoorId() == tmpDoorKeyModel.getDoorId()) {
                addNew = false;
                matchedPermission = cachedPermission;
                matchedPermission = fillTempPermission(matchedPermission, tmpDoorKeyModel);
                break;
            }
        }

        if(addNew) {
            matchedPermission = createTempPermission(tmpDoorKeyModel);
        }

        // permissions is non-null at this point, so the saved size includes any entry that was
        // just appended.
        int size = (permissions != null) ? permissions.size() : 0;
        saveDoorListCount(context, size);
        return matchedPermission;
    }

    /**
     * Copies only the nine listed fields onto the first entry with the same door id. Fields such
     * as BLE MAC, key and user id keep their cached values. When nothing matches, nothing is
     * added, but the filter and the count save still run and null is returned.
     */
    public static PermissionRelatedDataModel updatePermission(Context context, PermissionRelatedDataModel permissionData) {
        PermissionRelatedDataModel matchedPermission = null;
        if (permissions == null) {
            permissions = new ArrayList<>();
        }

        for (PermissionRelatedDataModel cachedPermission : permissions) {
            // search in cache for a matching door
            if (cachedPermission.getDoorId() == permissionData.getDoorId()) {
                cachedPermission.setDoorLockModel(permissionData.getDoorLockModel());
                cachedPermission.setDoorName(permissionData.getDoorName());
                cachedPermission.setLocation(permissionData.getLocation());
                cachedPermission.setUserType(permissionData.getUserType());
                cachedPermission.setPermStop(permissionData.getPermStop());
                cachedPermission.setPeriodFr(permissionData.getPeriodFr());
                cachedPermission.setPeriodTo(permissionData.getPeriodTo());
                cachedPermission.setAllowedTime(permissionData.getAllowedTime());
                cachedPermission.setAccessWeek(permissionData.getAccessWeek());
                matchedPermission = cachedPermission;
                break;
            }
        }

        // matchedPermission was taken before this filter, so it is still returned even if the
        // filter drops it from the list.
        permissions = PermissionFilter.filterByUserId(userId, permissions);
        int size = (permissions != null) ? permissions.size() : 0;
        saveDoorListCount(context, size);

        // The door model is refreshed asynchronously; addDoor stores the reply after this method
        // has returned.
        if(matchedPermission != null)
            fetchDoorInfo(context, matchedPermission.getDoorId());

        return matchedPermission;

    }

    /**
     * Swaps in the given object for the first model with the same door id and returns false when
     * none exists. Calling set inside the for-each is allowed because it does not change the
     * list's size, and the loop ends at once.
     */
    public static boolean updateDoorInfo(DoorModel doorModel) {
        for(DoorModel model : doors) {
            if(model.getDoorId() == doorModel.getDoorId()) {
                int index = doors.indexOf(model);
                doors.set(index, doorModel);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the user id to -1, the value refreshPermissions stops on, the user type to TEMP_USER
     * and the access week to seven '1' characters. Fields not set here, such as permStop and
     * allowed time, keep the matched entry's old values.
     */
    private static PermissionRelatedDataModel fillTempPermission(PermissionRelatedDataModel matchedPermission, TmpDoorKeyModel newPermission) {
        matchedPermission.setDoorId(newPermission.getDoorId());
        matchedPermission.setBleMac(newPermission.geteBleMac());
        matchedPermission.setEKey(newPermission.geteKey());
        matchedPermission.setModuleDesc(newPermission.getModuleDesc());
        matchedPermission.setDoorName(newPermission.getDoorName());
        matchedPermission.setUserId(-1L);
        matchedPermission.setUserName(newPermission.getTmpDoorKeyName());
        matchedPermission.setUserType(UserType.getValue(UserType.TEMP_USER));
        matchedPermission.setAccessWeek("1111111");
        matchedPermission.setPeriodFr(newPermission.getPeriodFr());
        matchedPermission.setPeriodTo(newPermission.getPeriodTo());
        matchedPermission.setTempUserAuthCode(newPermission.getAuthCode());
        return matchedPermission;
    }

    /**
     * Removes the first entry with the same door id and appends the new one, so a replaced door
     * moves to the end of the list. The break right after remove ends the for-each before its
     * iterator can throw ConcurrentModificationException. Filtering, the count save and a
     * door-info fetch follow.
     */
    public static void replacePermission(Context context, PermissionRelatedDataModel permissionData) {
        if(permissions == null) {
            permissions = new ArrayList<>();
        }
        // find permission with matching doorId and remove it
        for(PermissionRelatedDataModel current : permissions) {
            if (current.getDoorId() == permissionData.getDoorId()) {
                permissions.remove(current);
                break;
            }
        }
        permissions.add(permissionData);
        permissions = PermissionFilter.filterByUserId(userId, permissions);
        int size = (permissions != null) ? permissions.size() : 0;

        saveDoorListCount(context, size);

        fetchDoorInfo(context, permissionData.getDoorId());
    }

    /**
     * Upserts by door id through updateDoorInfo.
     */
    public static void addDoor(DoorModel doorModel) {
        boolean doorReplaced = updateDoorInfo(doorModel);
        if(!doorReplaced)
            doors.add(doorModel);
    }

    /**
     * Same remove-then-append, filter and count steps as replacePermission, but no door-info fetch
     * is started.
     */
    public static void addPermission(Context context, PermissionRelatedDataModel permission) {
        if(permissions == null){
            permissions = new ArrayList<>();
        }
        // find permission with matching doorId and remove it
        for(PermissionRelatedDataModel current : permissions) {
            if (current.getDoorId() == permission.getDoorId()) {
                permissions.remove(current);
                break;
            }
        }

        permissions.add(permission);
        permissions = PermissionFilter.filterByUserId(userId, permissions);
        int size = (permissions != null) ? permissions.size() : 0;
        saveDoorListCount(context, size);
    }

    /**
     * Appends to permissions, which the caller has already made non-null. Fields not set here keep
     * PermissionRelatedDataModel's defaults.
     */
    private static PermissionRelatedDataModel createTempPermission(TmpDoorKeyModel tmpDoorKeyModel) {
        PermissionRelatedDataModel tempPermission = new PermissionRelatedDataModel();
        tempPermission.setDoorId(tmpDoorKeyModel.getDoorId());
        tempPermission.setBleMac(tmpDoorKeyModel.geteBleMac());
        tempPermission.setEKey(tmpDoorKeyModel.geteKey());
        tempPermission.setModuleDesc(tmpDoorKeyModel.getModuleDesc());
        tempPermission.setDoorName(tmpDoorKeyModel.getDoorName());
        tempPermission.setUserId(-1L);
        tempPermission.setUserName(tmpDoorKeyModel.getTmpDoorKeyName());
        tempPermission.setUserType(UserType.getValue(UserType.TEMP_USER));
        tempPermission.setAccessWeek("1111111");
        tempPermission.setPeriodFr(tmpDoorKeyModel.getPeriodFr());
        tempPermission.setPeriodTo(tmpDoorKeyModel.getPeriodTo());
        tempPermission.setTempUserAuthCode(tmpDoorKeyModel.getAuthCode());
        permissions.add(tempPermission);
        return tempPermission;
    }

    /**
     * Example: a cached door whose bridge name is set and whose serial starts with "GTDLKBRD20"
     * gets 30000; an uncached door, or one without such a bridge, gets 20000.
     */
    public static int getConnectTimeout(long doorId) {
        if(hasGtdBridge(doorId)) {
            return 30000;
        } else {
            return 20000;
        }
    }

    public static PermissionRelatedDataModel getPermissionByDoorId(long doorId) {
        if(permissions == null)
            return null;
        for(int i=0; i<permissions.size(); i++) {
            if(permissions.get(i).getDoorId() == doorId)
                return permissions.get(i);
        }
        return null;
    }

    /**
     * Calls equals on each cached MAC in turn, so entries checked before a match must have a
     * non-null MAC. The comparison is case-sensitive.
     */
    public static PermissionRelatedDataModel getPermissionByBleMac(String bleMac) {
        if(permissions == null)
            return null;
        for(int i=0; i<permissions.size(); i++) {
            if(permissions.get(i).getBleMac().equals(bleMac))
                return permissions.get(i);
        }
        return null;
    }

    /**
     * Returns the live list, so any change a caller makes to it changes the cache.
     */
    public static List<DoorModel> getDoors() {
        return doors;
    }

    /**
     * Gives the empty string when the list is null or no door matches. A matched name is returned
     * as stored.
     */
    public static String getDoorName(long doorId) {
        if(permissions == null)
            return "";
        String doorName = "";
        for(PermissionRelatedDataModel current : permissions) {
            if(doorId == current.getDoorId()) {
                doorName = current.getDoorName();
                break;
            }
        }
        return doorName;
    }

    public static long getUserId() {
        return userId;
    }

    /**
     * Live list, or null after clear or before anything is stored.
     */
    public static List<PermissionRelatedDataModel> getPermissions() {
        return permissions;
    }

    /**
     * The empty string comes back only when the map has no entries. If the map has entries but
     * none for uid, Map.get gives null.
     */
    public static String getProfileUrl(long uid) {
        // if there are no profiles stored in the cache, return default (empty) url
        if(profileUrls == null || profileUrls.size() == 0) {
            return  "";
        }
        return profileUrls.get(uid);
    }

    /**
     * A bridge counts as present when its name is non-null and non-empty. Only the first door with
     * the id is checked.
     */
    public static boolean hasBridge(long doorId) {

        for (DoorModel door : doors) {
            if(door.getDoorId() == doorId) {
                return (door.getBridgeName() != null && !door.getBridgeName().equals(""));
            }
        }
        return false;
    }

    /**
     * Reads the count written by saveDoorListCount and falls back to 0 if it was never saved.
     */
    public static boolean hasDoorList(Context context) {
        SharedPreferences settings;

        settings = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);

        int doorListCount = settings.getInt("DoorListCount", 0);
        return doorListCount > 0;
    }


    public static boolean isPermissionsEmpty() {
        return permissions == null || permissions.size() <= 0;
    }

    /**
     * && skips indexOf when there is no bridge name, so the serial must be non-null only for doors
     * with a bridge. indexOf == 0 means the serial starts with the prefix.
     */
    public static boolean hasGtdBridge(long doorId) {
        for (DoorModel door : doors) {
            if(door.getDoorId() == doorId) {
                boolean hasBridge = (door.getBridgeName() != null && !door.getBridgeName().equals(""));
                String bridgeSerialNo = door.getBridgeSerialNo();
                return hasBridge && bridgeSerialNo.indexOf("GTDLKBRD20") == 0;
            }
        }
        return false;
    }


    /**
     * True when the first entry for the door has a non-empty temp-user auth code. That code must
     * be non-null for a matched entry, because equals is called on it.
     */
    public static boolean isSelectedDoor(long doorId) {
        if(permissions == null)
            return false;
        for(PermissionRelatedDataModel current : permissions) {
            if(current.getDoorId() == doorId) {
                return !current.getTempUserAuthCode().equals("");
            }
        }
        return false;
    }

    /**
     * Resets only permissions. doors, profileUrls, userId and the stored count all remain, so
     * hasDoorList can still return true.
     */
    public static void clear() {
        permissions = null;
    }

    /**
     * Unlike the lookups, this loop changes every door with the bridge uid, not just the first.
     * The empty name makes hasBridge false for those doors, and -1 replaces the uid.
     */
    public static void clearBridgeByUid(long bridgeUid) {
        for (DoorModel door : doors) {
            if(door.getBridgeUid() == bridgeUid) {
                door.setBridgeName("");
                door.setBridgeName("");
                door.setBridgeUid(-1L);
            }
        }
    }

    /**
     * After removing the first entry for the door, it refilters and saves the count. It then
     * removes the door model too, so the bridge checks stop finding it.
     */
    public static void removePermission(Context context, long doorId) {
        if(permissions == null) {
            return;
        }
        for(PermissionRelatedDataModel current : permissions) {
            if (current.getDoorId() == doorId) {
                permissions.remove(current);
                break;
            }
        }

        permissions = PermissionFilter.filterByUserId(userId, permissions);
        int size = (permissions != null) ? permissions.size() : 0;
        saveDoorListCount(context, size);
        removeDoor(doorId);
    }

    public static void removeDoor(long doorId) {
        for(DoorModel door : doors) {
            if(door.getDoorId() == doorId) {
                doors.remove(door);
                break;
            }
        }
    }

    /**
     * Only the first entry with user type 3 is removed, not every one. The break right after
     * remove is what prevents ConcurrentModificationException from the for-each iterator.
     */
    public static void removeTempPermissions(Context context) {
        if(permissions == null) {
            return;
        }
        for(PermissionRelatedDataModel current : permissions) {
            if (current.getUserType() == 3) {
                permissions.remove(current);
                break;
            }
        }

        permissions = PermissionFilter.filterByUserId(userId, permissions);
        int size = (permissions != null) ? permissions.size() : 0;
        saveDoorListCount(context, size);
    }

    //region Service fetch functions
    private static void fetchDoorInfo(Context context, long doorId) {
        // Returns before the reply arrives. On SUCCESS the door model is upserted through addDoor;
        // on any other result type or on failure, the cache is left unchanged.
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestDoorInfo.Response response = (RequestDoorInfo.Response)o;
                if(response.getResultType() == ResultType.SUCCESS) {
                    DoorModel doorModel = response.getData();
                    addDoor(doorModel);
                }
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    private static void fetchDoorProfiles(Context context, long doorId) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                // The uid-to-URL pairs from every fetched door merge into one map. A null URL in
                // the reply is stored as null, and the reply's data list must be non-null for the
                // loop.
                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response)o;
                if(response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> users= response.getData();

                    for(PermissionRelatedDataModel user : users) {
                        long uid = user.getUserId();
                        String urlProfile = user.getProfileUrl();
                        profileUrls.put(uid, urlProfile);
                    }
                }
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    /**
     * Walks the list in order and returns at the first entry with user id -1, so later entries are
     * skipped as well. For example, entries with user ids 5, -1 and 7 start one fetch, for the
     * first entry's door.
     */
    public static void refreshPermissions(Context context) {
        if(permissions != null && permissions.size() > 0) {
            for(PermissionRelatedDataModel permission : permissions) {
                if(permission.getUserId() == -1) {
                    // user is a temporary user, do not refresh
                    return;
                }
                fetchDoorInfo(context, permission.getDoorId());
            }
        }
    }
    //endregion

    public static void setFavDoorId(long doorId) { setUserId(doorId); }
    /**
     * Like setFavDoorId above, this passes a door id to setUserId and so replaces the user id used
     * by the permission filter.
     */
    public static void setFavoriteDoorId(long doorId) { setUserId(doorId); }
    public static List<PermissionRelatedDataModel> getDoorList() { return getPermissions(); }
    public static boolean isEmpty() { return isPermissionsEmpty(); }
    public static PermissionRelatedDataModel saveTempDoorKey(Context context, TmpDoorKeyModel tmpDoorKeyModel) { return addOrUpdateTempPermission(context, tmpDoorKeyModel); }
    /**
     * Unlike removeDoor(long), which only drops the door model, this overload removes the
     * permission as well through removePermission.
     */
    public static void removeDoor(Context context, long doorId) { removePermission(context, doorId); }
}
