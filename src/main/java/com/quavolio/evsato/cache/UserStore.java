package com.quavolio.evsato.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsato.sdk.server20.model.UserModel;

import org.json.JSONObject;

public class UserStore {

    private static String userKey = "UserModel";

    /**
     * A missing numeric key, a wrong type or malformed JSON gives null rather than a partly filled
     * user; a missing string key (a null value in saveUser) reads as null. The keys read here must
     * match those written in saveUser.
     */
    public static UserModel loadUser(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);

        String strUserModel = settings.getString(userKey, "");
        UserModel loggedUser = null;
        if(strUserModel == null || strUserModel.equals(""))
            return null;
        try {
            JSONObject jsonObject = new JSONObject(strUserModel);
            loggedUser = new UserModel();
            loggedUser.setUserId(jsonObject.getLong("userId"));
            loggedUser.setAccount(jsonObject.optString("account", null));
            loggedUser.setAccountStop(jsonObject.getInt("accountStop"));
            loggedUser.setLanguage(jsonObject.optString("language", null));
            loggedUser.setName(jsonObject.optString("name", null));
            loggedUser.setGender(jsonObject.getInt("gender"));
            loggedUser.setAge(jsonObject.getInt("age"));
            loggedUser.setProfileUrl(jsonObject.optString("profileUrl", null));
            loggedUser.setAgreementMask(jsonObject.getInt("agreementMask"));
            loggedUser.setPhoneLocalNum(jsonObject.getInt("phoneLocalNum"));
            loggedUser.setPhoneNum(jsonObject.optString("phoneNum", null));
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return loggedUser;
    }

    /**
     * A null model removes the stored user. If building the JSON fails, nothing is written and any
     * earlier stored user stays. The data shares the "prefEvsato" file with DoorCache's door-list
     * count.
     */
    public static void saveUser(Context context, UserModel userModel) {

        SharedPreferences settings = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        if(userModel == null) {
            editor.remove(userKey);
        } else {
            try {
                JSONObject newStoredUser = new JSONObject();
                newStoredUser.put("userId", userModel.getUserId());
                newStoredUser.put("account", userModel.getAccount());
                newStoredUser.put("accountStop", userModel.getAccountStop());
                newStoredUser.put("language", userModel.getLanguage());
                newStoredUser.put("name", userModel.getName());
                newStoredUser.put("gender", userModel.getGender());
                newStoredUser.put("age", userModel.getAge());
                newStoredUser.put("profileUrl", userModel.getProfileUrl());
                newStoredUser.put("agreementMask", userModel.getAgreementMask());
                newStoredUser.put("phoneLocalNum", userModel.getPhoneLocalNum());
                newStoredUser.put("phoneNum", userModel.getPhoneNum());

                editor.putString(userKey, newStoredUser.toString()).apply();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    public static UserModel get(Context context) { return loadUser(context); }
    public static UserModel getUser(Context context) { return loadUser(context); }
    public static void save(Context context, UserModel userModel) { saveUser(context, userModel); }
}
