/*
 * Saves a UserModel as one JSON string under "UserModel" in the "prefEvsato" preferences, and
 * rebuilds it from the same keys. Passing null to setUserModel deletes the stored entry.
 */
package com.quavolio.unicor.data.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evsato.sdk.server20.model.UserModel;

import org.json.JSONObject;

public class UserData {
    private static String userModelKey = "UserModel";


    /**
     * Returns null when nothing is stored, or when the JSON cannot be parsed or lacks any of the
     * numeric keys, because getLong and getInt throw on a missing key. A missing string key reads
     * as null.
     */
    public static UserModel getUserModel(Context context) {
        String data = null;
        SharedPreferences prefas = context.getSharedPreferences("prefEvsato", Activity.MODE_PRIVATE);
        // A missing entry reads as "", which the check below turns into a null result.
        data = prefas.getString(userModelKey, "");
        if (data == null || data.equals("")) {
            return null;
        }
        UserModel userModel = null;
        try {
            JSONObject json = new JSONObject(data);
            userModel = new UserModel();
            userModel.setUserId(json.getLong("userId"));
            userModel.setAccount(json.optString("account", null));
            userModel.setAccountStop(json.getInt("accountStop"));
            userModel.setLanguage(json.optString("language", null));
            userModel.setName(json.optString("name", null));
            userModel.setGender(json.getInt("gender"));
            userModel.setAge(json.getInt("age"));
            userModel.setProfileUrl(json.optString("profileUrl", null));
            userModel.setAgreementMask(json.getInt("agreementMask"));
            userModel.setPhoneLocalNum(json.getInt("phoneLocalNum"));
            userModel.setPhoneNum(json.optString("phoneNum", null));
        } catch (Exception e) {
            e.printStackTrace();
            userModel = null;
        }

        return userModel;
    }

    public static void setUserModel(Context context, UserModel userModel) {

        SharedPreferences.Editor prefas = context.getSharedPreferences("prefEvsato", Activity.MODE_PRIVATE).edit();
        if (userModel == null) {
            // Only marks the key for removal; the change is written by the commit at the end of
            // the method.
            prefas.remove(userModelKey);
        } else {
            try {
                JSONObject json = new JSONObject();
                // These keys must match those read in getUserModel. A renamed numeric key makes
                // the read return null, and a renamed string key reads back as null. A null string
                // value is omitted by JSONObject.put, which is why the reader falls back to null.
                json.put("userId", userModel.getUserId());
                json.put("account", userModel.getAccount());
                json.put("accountStop", userModel.getAccountStop());
                json.put("language", userModel.getLanguage());
                json.put("name", userModel.getName());
                json.put("gender", userModel.getGender());
                json.put("age", userModel.getAge());
                json.put("profileUrl", userModel.getProfileUrl());
                json.put("agreementMask", userModel.getAgreementMask());
                json.put("phoneLocalNum", userModel.getPhoneLocalNum());
                json.put("phoneNum", userModel.getPhoneNum());
                // If building the JSON throws, nothing is put, and the later commit writes no
                // change, so the earlier stored model stays.
                prefas.putString(userModelKey, json.toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same "prefEvsato" file that DoorListData uses for its door count.
        prefas.commit();
    }


}
