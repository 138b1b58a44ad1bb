/*
 * Carries a user's registration details together with a sessionId and a userUUID: account, age,
 * agreementMask, gender, language code, name, password, phone number parts, phone signature and
 * photo url. Unlike RegisterUserData, it has no auth type, email signature or external-service
 * token. Every member is a plain getter or setter with no conversion.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

@SuppressWarnings("unused")
public class RegisterUserDataToast implements Serializable {
    private String account;

    /**
     * An int, so it reads 0 when never set, the same as an explicit 0.
     */
    private int age;

    private int agreementMask;

    private String phoneSignature;

    private String languageCode;
    private String name;
    private String password;
    private int phoneLocNum;
    private String phoneNum;

    /**
     * FB, Google Profile picture url
     */
    private String photoUrl;

    /**
     * Null until setSessionId runs. Nothing in this class ties it to userUUID.
     */
    private String sessionId;
    private String userUUID;

    public String getAccount() {
        return account;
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

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }


    public String getPassword() {
        return password;
    }

    public int getPhoneLocNum() {
        return phoneLocNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPhoneSignature() {
        return phoneSignature;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneLocNum(int phoneLocNum) {
        this.phoneLocNum = phoneLocNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }


    public void setPhoneSignature(String phoneSignature) {
        this.phoneSignature = phoneSignature;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Declared near the end but used like the other fields. Because it defaults to 0, an unset
     * gender and an explicit 0 read the same.
     */
    private int gender;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }
}
