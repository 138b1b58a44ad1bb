/*
 * Holds one user's profile as filled by Gson from the keys in the SerializedName annotations, and
 * hands each value back through a matching getter and setter. No accessor converts, checks or
 * derives anything, so every value leaves exactly as it came in. Keys missing from the JSON leave
 * a field at its Java default, 0 for the numbers and null for the strings, which callers must
 * allow for.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserModel implements Serializable {
    @SerializedName(value = "userId")
    private long userId;
    @SerializedName(value = "account")
    private String account;
    @SerializedName(value = "accountStop")
    private int accountStop;
    /**
     * language is a raw string with no format check.
     */
    @SerializedName(value = "language")
    private String language;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "gender")
    private int gender;
    @SerializedName(value = "age")
    private int age;
    @SerializedName(value = "profileUrl")
    private String profileUrl;
    /**
     * agreementMask is kept as one whole int; no bit of it is tested or set here.
     */
    @SerializedName(value = "agreementMask")
    private int agreementMask;
    /**
     * The phone number is split into phoneLocalNum as an int and phoneNum as a string, the same
     * pair PermissionRelatedDataModel and UserAdditionModel carry.
     */
    @SerializedName(value = "phoneLocalNum")
    private int phoneLocalNum;
    @SerializedName(value = "phoneNum")
    private String phoneNum;

    public String getAccount() {
        return account;
    }

    public int getAccountStop() {
        return accountStop;
    }

    public int getAge() {
        return age;
    }

    public int getAgreementMask() {
        return agreementMask;
    }

    public int getGender() {
        return gender;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getPhoneLocalNum() {
        return phoneLocalNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountStop(int accountStop) {
        this.accountStop = accountStop;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAgreementMask(int agreementMask) {
        this.agreementMask = agreementMask;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneLocalNum(int phoneLocalNum) {
        this.phoneLocalNum = phoneLocalNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
