/*
 * Keeps the app's door state in two static lists. One is the list of permission entries, re-sorted
 * through ListSort around the favourite door id. The other is a cache of DoorModel details, filled
 * asynchronously by requestDoorInfo callbacks. Most changes to the permission list re-sort it and
 * store its size in the "prefEvsato" preferences under "DoorListCount", and isDoorList reads that
 * stored count back. addDoor and updateDoor also start a detail fetch. The bridge queries read
 * only the detail cache, so they answer false until that fetch has succeeded.
 */
package com.quavolio.unicor.data.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.ListSort;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.ArrayList;
import java.util.List;

public class DoorListData {
    /**
     * Null until setList or a method that adds creates it, and null again after release; most
     * readers return null, "" or empty in that case.
     */
    private static List<PermissionRelatedDataModel> doorList;
    /**
     * Never null; at most one entry per door id is kept by addDoorInfoList, and release leaves it
     * untouched.
     */
    private static List<DoorModel> doorInfoList = new ArrayList<>();
    /**
     * Starts at 0 and is passed to every ListSort call, so changing it affects the next sort only.
     */
    private static long favoritesDoorId;

    /**
     * Replaces any entry with the same door id. For example, with list [A(id 1), B(id 2)], adding
     * B2 with id 2 removes B, appends B2, then re-sorts, saves count 2 and fetches details for id
     * 2.
     */
    public static void addDoor(Context context, PermissionRelatedDataModel permissionRelatedDataModel) {
        if (doorList == null) {
            doorList = new ArrayList<>();
        }
        for (PermissionRelatedDataModel door : doorList) {
            if (door.getDoorId() == permissionRelatedDataModel.getDoorId()) {
                doorList.remove(door);
                // Breaking right after remove stops the for-each before its iterator can throw
                // ConcurrentModificationException; the same pattern is used in every removal loop
                // below.
                break;
            }
        }
        doorList.add(permissionRelatedDataModel);
        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        int size = doorList == null ? 0 : doorList.size();
        saveDoorCount(context, size);

        // Runs after the count is saved; the details arrive later through the callback and land in
        // doorInfoList.
        fetchDoorInfo(context, permissionRelatedDataModel.getDoorId());
    }

    /**
     * Upsert by door id: an existing entry is replaced in place, otherwise the model is appended.
     */
    public static void addDoorInfoList(DoorModel door) {
        boolean res = updateDoorInfoList(door);
        if (!res) {
            doorInfoList.add(door);
        }
    }

    /**
     * Same replace, sort and count steps as addDoor, but no detail fetch is started.
     */
    public static void addDoorPush(Context context, PermissionRelatedDataModel permissionRelatedDataModel) {
        if (doorList == null) {
            doorList = new ArrayList<>();
        }
        for (PermissionRelatedDataModel door : doorList) {
            if (door.getDoorId() == permissionRelatedDataModel.getDoorId()) {
                doorList.remove(door);
                break;
            }
        }
        doorList.add(permissionRelatedDataModel);
        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        int size = doorList == null ? 0 : doorList.size();
        saveDoorCount(context, size);
    }

    private static void fetchDoorInfo(final Context context, final long doorId) {
        ApiServer20.getInstance(context, KAppInfo.getAppType()).requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObj) {
                // Only SUCCESS results are cached; other result types and onFail are just logged,
                // so any older DoorModel for this id stays in the cache.
                RequestDoorInfo.Response res = (RequestDoorInfo.Response) responseObj;
                DLog.d("requestDoorInfo doorId = " + doorId + " res.getResultType() : " + res.getResultType());
                if (res.getResultType() == ResultType.SUCCESS) {
                    DoorModel doorData = res.getData();
                    addDoorInfoList(doorData);
                }
            }

            @Override
            public void onFail(final String message) {
                DLog.d("requestDoorInfo doorId = " + doorId + " onFail : " + message);
            }
        });
    }

    /**
     * A door whose details are cached with a non-empty bridge name and a serial starting
     * "GTDLKBRD20" gets 30000; every other door, including one with no cached details, gets 20000.
     */
    public static int getBridgeWaitingTime(long doorId) {
        int waitingTime;
        if (isSoftwareBridge(doorId)) {
            waitingTime = 30000;
        } else {
            waitingTime = 20000;
        }
        return waitingTime;
    }

    /**
     * Returns the first entry whose BLE MAC string matches exactly, or null when there is no list
     * or no match.
     */
    public static PermissionRelatedDataModel getDoorInfo(String bleMac) {
        if (doorList == null) {
            return null;
        }
        PermissionRelatedDataModel temp = null;
        for (int i = 0; i < doorList.size(); i++) {
            if (doorList.get(i).getBleMac().equals(bleMac)) {
                temp = doorList.get(i);
                break;
            }
        }
        return temp;
    }

    /**
     * Hands out the static list itself, so a caller's changes alter the shared cache.
     */
    public static List<DoorModel> getDoorInfoList() {
        return doorInfoList;
    }

    /**
     * Returns "" both when no list exists and when no entry has this id.
     */
    public static String getDoorName(long doorId) {
        if (doorList == null) {
            return "";
        }
        String str = "";
        for (PermissionRelatedDataModel door : doorList) {
            if (doorId == door.getDoorId()) {
                str = door.getDoorName();
                break;
            }
        }
        return str;
    }

    public static long getFavoritesDoorId() {
        return favoritesDoorId;
    }

    public static List<PermissionRelatedDataModel> getList() {
        return doorList;
    }

    /**
     * Looks only at cached details, so a door whose fetch has not succeeded counts as having no
     * bridge.
     */
    public static boolean isBridgeUsing(long doorId) {
        for (DoorModel door : doorInfoList) {
            if (door.getDoorId() == doorId) {
                return (door.getBridgeName() != null && !door.getBridgeName().equals(""));
            }
        }
        return false;
    }

    /**
     * Reads the persisted count rather than doorList, so it can answer true after release has
     * cleared the in-memory list.
     */
    public static boolean isDoorList(Context context) {
        SharedPreferences prefas = context.getSharedPreferences("prefEvsato", Activity.MODE_PRIVATE);
        int count = prefas.getInt("DoorListCount", 0);
        if (count > 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty() {
        if (doorList == null || doorList.size() <= 0) {
            return true;
        }
        return false;
    }

    public static boolean isSoftwareBridge(long doorId) {
        String bridgeSerialNo;
        boolean isSoftwareBridge = false;
        boolean isBridge = false;
        for (DoorModel door : doorInfoList) {
            if (door.getDoorId() == doorId) {
                isBridge = (door.getBridgeName() != null && !door.getBridgeName().equals(""));
                bridgeSerialNo = door.getBridgeSerialNo();
                // Because && short-circuits, the serial is read only when a bridge name is set.
                // For example, name "B1" with serial "GTDLKBRD20-7" gives true, while an empty
                // name gives false whatever the serial.
                isSoftwareBridge = (isBridge && bridgeSerialNo.indexOf("GTDLKBRD20") == 0);
                return isSoftwareBridge;
            }
        }
        return isSoftwareBridge;
    }


    public static boolean isTempDoor(long doorId) {
        boolean isTemp = false;
        for (PermissionRelatedDataModel door : doorList) {
            if (door.getDoorId() == doorId) {
                // A door counts as temporary when its temp auth code is any non-empty string.
                if (!door.getTempUserAuthCode().equals("")) {
                    isTemp = true;
                }
                break;
            }
        }
        return isTemp;
    }

    /**
     * Clears only the permission list; the detail cache, the favourite id and the stored count
     * remain.
     */
    public static void release() {
        doorList = null;
    }

    /**
     * Has no break, so every cached door linked to this bridge uid is cleared; uid -1 and an empty
     * name make isBridgeUsing return false for them.
     */
    public static void removeBridgeUsing(long bridgeUid) {
        for (DoorModel door : doorInfoList) {
            if (door.getBridgeUid() == bridgeUid) {
                door.setBridgeName("");
                door.setBridgeName("");
                door.setBridgeUid(-1);
            }
        }
    }

    /**
     * Removes the permission entry, re-sorts, saves the new count and then drops the cached
     * details; if no entry matches, the list is still re-sorted and its count rewritten.
     */
    public static void removeDoor(Context context, long doorId) {
        if (doorList == null) {
            return;
        }
        for (PermissionRelatedDataModel door : doorList) {
            if (door.getDoorId() == doorId) {
                doorList.remove(door);
                break;
            }
        }
        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        int size = doorList == null ? 0 : doorList.size();
        saveDoorCount(context, size);

        removeDoorInfoList(doorId);
    }

    public static void removeDoorInfoList(long doorId) {
        for (DoorModel door : doorInfoList) {
            if (door.getDoorId() == doorId) {
                doorInfoList.remove(door);
                break;
            }
        }
    }

    /**
     * Removes only the first entry whose user type is 3, even if more exist.
     */
    public static void removeTempDoor(Context context) {
        if (doorList == null) {
            return;
        }
        for (PermissionRelatedDataModel door : doorList) {
            if (door.getUserType() == 3) {
                doorList.remove(door);
                break;
            }
        }
        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        int size = doorList == null ? 0 : doorList.size();
        saveDoorCount(context, size);
    }

    /**
     * Fetches details on a new thread for every door except the current first one, which is
     * skipped by reference identity; requestFirstDoorInfo covers that first door.
     */
    public static void setDoorInfoList(final Context context) {
        if (doorList == null || doorList.size() <= 0) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (PermissionRelatedDataModel door : doorList) {
                    if (doorList.get(0) == door) {
                        continue;
                    }
                    fetchDoorInfo(context, door.getDoorId());
                }
            }
        });
        thread.start();
    }

    /**
     * Re-sorts at once only if a list exists; otherwise the id is just kept for later sorts.
     */
    public static void setFavoritesDoorId(long doorId) {
        favoritesDoorId = doorId;
        if (doorList != null) {
            doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        }
    }

    /**
     * Stores the sorted result, but the logs and the saved count use the size of the list passed
     * in.
     */
    public static void setList(Context context, List<PermissionRelatedDataModel> doorList) {
        DoorListData.doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        DLog.d("DoorListData  doorList = " + doorList.size());
        DLog.d("DoorListData  setDoorInfoList ");
        saveDoorCount(context, doorList.size());
        DLog.d("DoorListData  setDoorListCount = " + doorList.size());
    }

    public static PermissionRelatedDataModel setPermissionActivation(long userId, long doorId, boolean isActive) {
        if (doorList == null) {
            return null;
        }
        PermissionRelatedDataModel temp = null;
        for (PermissionRelatedDataModel permissionInfo : doorList) {
            if (permissionInfo.getUserId() == userId && permissionInfo.getDoorId() == doorId) {
                // Active maps to permStop 0 and inactive to 1; only an entry matching both user id
                // and door id is changed.
                permissionInfo.setPermStop(isActive ? 0 : 1);
                temp = permissionInfo;
                break;
            }
        }
        return temp;
    }

    /**
     * Updates the entry with the same door id or appends a new one; unlike addDoor it does not
     * re-sort, so a new temp door stays at the end.
     */
    public static PermissionRelatedDataModel setTempDoor(Context context, TmpDoorKeyModel tmpDoor) {
        PermissionRelatedDataModel res = null;
        boolean isAdd = true;
        if (doorList == null) {
            doorList = new ArrayList<>();
        }
        for (PermissionRelatedDataModel permissionRelatedDataModel : doorList) {
            if (permissionRelatedDataModel.getDoorId() == tmpDoor.getDoorId()) {
                res = updateTempDoor(permissionRelatedDataModel, tmpDoor);
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            res = addTempDoor(tmpDoor);
        }

        int size = doorList == null ? 0 : doorList.size();
        saveDoorCount(context, size);
        return res;
    }

    /**
     * Copies only the listed fields, so the BLE MAC, e-key and temp auth code of the stored entry
     * are kept. When no id matches, nothing is added, null is returned and no fetch starts, but
     * the list is still re-sorted and its count saved.
     */
    public static PermissionRelatedDataModel updateDoor(Context context, PermissionRelatedDataModel permissionRelatedDataModel) {
        PermissionRelatedDataModel res = null;
        if (doorList == null) {
            doorList = new ArrayList<>();
        }
        for (PermissionRelatedDataModel permissionRelatedDataModelInfo : doorList) {
            if (permissionRelatedDataModelInfo.getDoorId() == permissionRelatedDataModel.getDoorId()) {
                permissionRelatedDataModelInfo.setDoorLockModel(permissionRelatedDataModel.getDoorLockModel());
                permissionRelatedDataModelInfo.setDoorName(permissionRelatedDataModel.getDoorName());
                permissionRelatedDataModelInfo.setLocation(permissionRelatedDataModel.getLocation());
                permissionRelatedDataModelInfo.setUserType(permissionRelatedDataModel.getUserType());
                permissionRelatedDataModelInfo.setPermStop(permissionRelatedDataModel.getPermStop());
                permissionRelatedDataModelInfo.setPeriodFr(permissionRelatedDataModel.getPeriodFr());
                permissionRelatedDataModelInfo.setPeriodTo(permissionRelatedDataModel.getPeriodTo());
                permissionRelatedDataModelInfo.setAllowedTime(permissionRelatedDataModel.getAllowedTime());
                permissionRelatedDataModelInfo.setAccessWeek(permissionRelatedDataModel.getAccessWeek());
                res = permissionRelatedDataModelInfo;
                break;
            }
        }

        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);

        int size = doorList == null ? 0 : doorList.size();
        saveDoorCount(context, size);

        if (res != null) {
            fetchDoorInfo(context, res.getDoorId());
        }
        return res;
    }

    /**
     * Replaces the match at its own index, so the entry keeps its position in the cache.
     */
    public static boolean updateDoorInfoList(DoorModel door) {
        boolean res = false;
        for (DoorModel doorInfo : doorInfoList) {
            if (doorInfo.getDoorId() == door.getDoorId()) {
                int index = doorInfoList.indexOf(doorInfo);
                doorInfoList.set(index, door);
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * apply queues the write asynchronously, and commit on the same editor then writes it
     * synchronously.
     */
    private static void saveDoorCount(Context context, int count) {
        SharedPreferences.Editor prefas = context.getSharedPreferences("prefEvsato", Activity.MODE_PRIVATE).edit();
        prefas.putInt("DoorListCount", count).apply();
        prefas.commit();
    }

    public static PermissionRelatedDataModel getDoorInfo(long doorId) {
        if (doorList == null) {
            return null;
        }
        PermissionRelatedDataModel temp = null;
        for (int i = 0; i < doorList.size(); i++) {
            if (doorList.get(i).getDoorId() == doorId) {
                temp = doorList.get(i);
                break;
            }
        }
        return temp;
    }

    /**
     * Builds a permission entry from the temp key with user id -1, the TEMP_USER type and the
     * fixed accessWeek "1111111".
     */
    private static PermissionRelatedDataModel addTempDoor(TmpDoorKeyModel tmpDoor) {
        PermissionRelatedDataModel permissionInfo = new PermissionRelatedDataModel();
        permissionInfo.setDoorId(tmpDoor.getDoorId());
        permissionInfo.setBleMac(tmpDoor.geteBleMac());
        permissionInfo.setEKey(tmpDoor.geteKey());
        permissionInfo.setModuleDesc(tmpDoor.getModuleDesc());
        permissionInfo.setDoorName(tmpDoor.getDoorName());
        permissionInfo.setUserId(-1);
        permissionInfo.setUserName(tmpDoor.getTmpDoorKeyName());
        permissionInfo.setUserType(UserType.getValue(UserType.TEMP_USER));
        permissionInfo.setAccessWeek("1111111");
        permissionInfo.setPeriodFr(tmpDoor.getPeriodFr());
        permissionInfo.setPeriodTo(tmpDoor.getPeriodTo());
        permissionInfo.setTempUserAuthCode(tmpDoor.getAuthCode());
        doorList.add(permissionInfo);
        return permissionInfo;
    }

    /**
     * Sets the same fields to the same values as addTempDoor, so an updated entry ends up like a
     * freshly added one.
     */
    private static PermissionRelatedDataModel updateTempDoor(PermissionRelatedDataModel permissionInfo, TmpDoorKeyModel tmpDoor) {
        permissionInfo.setDoorId(tmpDoor.getDoorId());
        permissionInfo.setBleMac(tmpDoor.geteBleMac());
        permissionInfo.setEKey(tmpDoor.geteKey());
        permissionInfo.setModuleDesc(tmpDoor.getModuleDesc());
        permissionInfo.setDoorName(tmpDoor.getDoorName());
        permissionInfo.setUserId(-1);
        permissionInfo.setUserName(tmpDoor.getTmpDoorKeyName());
        permissionInfo.setUserType(UserType.getValue(UserType.TEMP_USER));
        permissionInfo.setAccessWeek("1111111");
        permissionInfo.setPeriodFr(tmpDoor.getPeriodFr());
        permissionInfo.setPeriodTo(tmpDoor.getPeriodTo());
        permissionInfo.setTempUserAuthCode(tmpDoor.getAuthCode());
        return permissionInfo;
    }

    private static void requestFirstDoorInfo(Context context) {
        if (doorList == null || doorList.size() <= 0) {
            return;
        }
        fetchDoorInfo(context, doorList.get(0).getDoorId());
    }
}
