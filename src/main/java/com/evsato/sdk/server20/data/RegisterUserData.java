/*
 * Gathers sign-up details for a user: account, age, an agreementMask int, auth type, email and
 * phone signatures, an external-service access token, gender, language code, name, password, phone
 * number parts and photo url. The auth type is stored as an int. It can be written as an int or as
 * an AuthType, and read back either raw through getAuthTypeSrc or converted through
 * AuthType.getType in getAuthType. Every other member copies its value in or out without checks.
 */
package com.evsato.sdk.server20.data;

import com.evsato.sdk.server20.type.AuthType;

import java.io.Serializable;

@SuppressWarnings("unused")
public class RegisterUserData implements Serializable {
    private String account;

    private int age;

    private int agreementMask;

    private int authType;

    private String emailSignature;

    private String extServiceAccessToken;
    private int gender;

    private String languageCode;
    private String name;
    private String password;
    private int phoneLocNum;
    private String phoneNum;

    private String phoneSignature;
    /**
     * FB, Google Profile picture url
     */
    private String photoUrl;

    public String getAccount() {
        return account;
    }

    public int getAge() {
        return age;
    }

    public int getAgreementMask() {
        return agreementMask;
    }

    /**
     * Converts the stored int on every call rather than caching it. What an unmapped int yields is
     * decided by AuthType.getType.
     */
    public AuthType getAuthType() {
        return AuthType.getType(authType);
    }

    /**
     * Returns the raw int as stored, with no conversion. It reads 0 until a setter runs.
     */
    public int getAuthTypeSrc() {
        return authType;
    }

    public String getEmailSignature() {
        return emailSignature;
    }

    public String getExtServiceAccessToken() {
        return extServiceAccessToken;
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

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAgreementMask(int agreementMask) {
        this.agreementMask = agreementMask;
    }

    /**
     * Writes the same field as the AuthType overload below, so the later call wins.
     */
    public void setAuthType(int authType) {
        this.authType = authType;
    }


    public void setEmailSignature(String emailSignature) {
        this.emailSignature = emailSignature;
    }

    public void setExtServiceAccessToken(String extServiceAccessToken) {
        this.extServiceAccessToken = extServiceAccessToken;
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
     * Converts through AuthType.getValue before storing. The result is then visible both through
     * getAuthTypeSrc and, after conversion back, through getAuthType.
     */
    public void setAuthType(AuthType authType) {
        this.authType = AuthType.getValue(authType);
    }
}
