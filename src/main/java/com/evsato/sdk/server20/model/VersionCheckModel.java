/*
 * Holds a version-check response and compares the app's own version against it. minVersion and
 * lastVersion come from Gson, while currentVersion must be stored with setCurrentVersion before
 * isForceUpdate or isVersionUpdate is called. Both feed it to isNewerThan, and a null version
 * throws. isNewerThan splits each version into three numbers with parseVersionPart and compares
 * them in order. The server check period getters strip a "/Date(...)/" wrapper as
 * PermissionRelatedDataModel does.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionCheckModel implements Serializable {
    @SerializedName(value = "os")
    private int os;
    @SerializedName(value = "lastVersion")
    private String lastVersion;
    @SerializedName(value = "minVersion")
    private String minVersion;
    @SerializedName(value = "serverCheck")
    private boolean serverCheck;
    @SerializedName(value = "serverCheckPeriodFrom")
    private String serverCheckPeriodFrom;
    @SerializedName(value = "serverCheckPeriodTo")
    private String serverCheckPeriodTo;
    private String currentVersion;

    /**
     * Drops part-1 leading segments by cutting after each first dot, then reads up to the next
     * dot, "(" or end. For "7.0.2(20201100)" part 3 is 2. For "7.1" part 3 is 1, because a peel
     * with no dot left keeps the string whole. A non-numeric segment throws NumberFormatException.
     */
    private int parseVersionPart(String versionStr, int part) {
        for (int i = 0; i < part - 1; i++) {
            versionStr = versionStr.substring(versionStr.indexOf(".") + 1);//peeling first
        }

        int period = versionStr.indexOf(".");
        if (period == -1) {//어차피 0 이 아니므로 build버전으로 붙은 경우만 처리
            period = versionStr.indexOf("(");
            period = period == -1 ? versionStr.length() : period;
        }

        return Integer.valueOf(versionStr.substring(0, period));
    }

    /**
     * 1.1.12 와 같은 간소형, 7.0.2(20201100) 식과 같은 장문형 비교 모두 대응
     */
    private boolean isNewerThan(String newVersion, String currentVersion) {
        boolean result = false;

        int newMajor = parseVersionPart(newVersion, 1);
        int newMinor = parseVersionPart(newVersion, 2);
        int newBuild = parseVersionPart(newVersion, 3);
        int oldMajor = parseVersionPart(currentVersion, 1);
        int oldMinor = parseVersionPart(currentVersion, 2);
        int oldBuild = parseVersionPart(currentVersion, 3);

        // Major, minor and build are weighed in that order. So 1.2.0 against 1.1.12 is newer by
        // minor, 1.9.0 against 2.0.0 is not, and equal versions give false.
        if (newMajor == oldMajor && newMinor == oldMinor && newBuild > oldBuild) {
            result = true;
        } else if (newMajor == oldMajor && newMinor > oldMinor) {
            result = true;
        } else if (newMajor > oldMajor) {
            result = true;

        }

        return result;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public int getOs() {
        return os;
    }

    public long getServerCheckPeriodFrom() {
        // replace never returns null, so only "" maps to -1; a null serverCheckPeriodFrom throws
        // NullPointerException.
        String date = serverCheckPeriodFrom.replace("/Date(", "").replace(")/", "");
        return (date == null || date.equals("")) ? -1 : Long.valueOf(date);
    }

    public long getServerCheckPeriodTo() {
        String date = serverCheckPeriodTo.replace("/Date(", "").replace(")/", "");
        return (date == null || date.equals("")) ? -1 : Long.valueOf(date);
    }

    public boolean isForceUpdate() {
        return isNewerThan(minVersion, currentVersion);
    }

    public boolean isServerCheck() {
        return serverCheck;
    }

    public boolean isVersionUpdate() {
        return isNewerThan(lastVersion, currentVersion);
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setServerCheck(boolean serverCheck) {
        this.serverCheck = serverCheck;
    }

    public void setServerCheckPeriodFrom(String serverCheckPeriodFrom) {
        this.serverCheckPeriodFrom = serverCheckPeriodFrom;
    }

    public void setServerCheckPeriodTo(String serverCheckPeriodTo) {
        this.serverCheckPeriodTo = serverCheckPeriodTo;
    }
}
