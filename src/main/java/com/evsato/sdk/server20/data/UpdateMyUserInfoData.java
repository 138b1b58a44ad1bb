/*
 * Holds changes to the current user's own profile: age, agreementMask, gender, language code,
 * name, password, phone number parts, phone signature and a profile url. Every field is a boxed
 * Integer or a String with no initial value, so each reads null until set. That lets a field left
 * out be told apart from one set to 0 or to an empty string.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class UpdateMyUserInfoData implements Serializable {
    private Integer age;

    private Integer agreementMask;

    private Integer gender;

    private String languageCode;

    private String name;

    private String password;

    /**
     * Boxed like the other numbers, so it is null rather than 0 when unset.
     */
    private Integer phoneLocNum;

    private String phoneNum;

    private String phoneSignature;
    /**
     * Called profileUrl here, where the registration classes use photoUrl; the getter and setter
     * follow this name.
     */
    private String profileUrl;


    public Integer getAge() {
        return age;
    }

    public Integer getAgreementMask() {
        return agreementMask;
    }

    public Integer getGender() {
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

    public Integer getPhoneLocNum() {
        return phoneLocNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }


    public String getPhoneSignature() {
        return phoneSignature;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setAgreementMask(Integer agreementMask) {
        this.agreementMask = agreementMask;
    }

    public void setGender(Integer gender) {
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

    public void setPhoneLocNum(Integer phoneLocNum) {
        this.phoneLocNum = phoneLocNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }


    public void setPhoneSignature(String phoneSignature) {
        this.phoneSignature = phoneSignature;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
