/*
 * Carries sign-in details: an int auth type, an email, an expiration time, a server client id, a
 * display name, a photo url and a token. The auth type can be written either as the raw int or
 * from an AuthType, which AuthType.getValue converts. getAuthType always returns the stored int,
 * with no conversion back to the enum.
 */
package com.evsato.sdk.server20.data;

import com.evsato.sdk.server20.type.AuthType;

import java.io.Serializable;

public class AuthSignInData implements Serializable {
    private int authType;

    private String email;
    /**
     * A plain long with no unit enforced in this class; it reads 0 until set.
     */
    private long expirationTime;
    private String googleServerClientId;
    /**
     * FB, Google Sign In Name
     */
    private String name;
    /**
     * FB, Google Profile picture url
     */
    private String photoUrl;
    private String token;

    public int getAuthType() {
        return authType;
    }

    public String getEmail() {
        return email;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getGoogleServerClientId() {
        return googleServerClientId;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getToken() {
        return token;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setGoogleServerClientId(String googleServerClientId) {
        this.googleServerClientId = googleServerClientId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Takes the enum and writes the same int field as the int overload, so whichever setter runs
     * last decides what getAuthType returns.
     */
    public void setAuthType(AuthType remoteAuthType) {
        this.authType = AuthType.getValue(remoteAuthType);
    }
}
