/*
 * Carries the changes for a temporary door key: its id, its name and a validity period held as
 * "/Date(n)/" text. The Long setters build that text, and the String setters store whatever text
 * they are given, so both paths end in periodFrSrc and periodToSrc. The period getters read the
 * number back out, stopping at a "+" offset if one follows the digits, and return -1 when nothing
 * lies between the markers.
 */
package com.evsato.sdk.server20.data;

import java.util.Locale;

//임시 도어키 수정 정보
public class UpdateTmpDoorKeyData {

    //in format /Date(159619380000)/, setPeriodFr, setPeriodTo 에서 설정
    private String periodFrSrc;
    private String periodToSrc;
    private long tmpDoorKeyId;
    private String tmpDoorKeyName;

    //Getter methods
    public long getPeriodFr() {
        // Ends the digits at the first "+" when one appears past position 0, otherwise at the
        // first ")". For both "/Date(1000+0900)/" and "/Date(1000)/" the span is "1000".
        int index = periodFrSrc.indexOf("+") > 0 ?
                periodFrSrc.indexOf("+") :
                periodFrSrc.indexOf(")");

        String periodFr = periodFrSrc.substring(periodFrSrc.indexOf("(") + 1, index);
        // An empty span, as from "/Date()/", yields -1 instead of a parse.
        if(periodFr == null || periodFr.equals("")){
            return -1;
        }

        // Any non-digit text left in the span makes Long.valueOf throw NumberFormatException.
        return Long.valueOf(periodFr);
    }
    public String getPeriodFrSrc() { return periodFrSrc; }
    public long getPeriodTo() {
        // The /Date( and )/ markers are removed and a '+' offset after the digits is cut, so the
        // text left must be plain digits.
        String periodTo = periodToSrc.replace("/Date(","").replace(")/", "");
        if(periodTo.indexOf("+") > 0){
            periodTo = periodTo.substring(0, periodTo.indexOf("+"));
        }
        // "/Date()/" reduces to "" here and returns -1.
        if(periodTo == null || periodTo.equals("")){
            return -1;
        }

        return Long.valueOf(periodTo);
    }
    public String getPeriodToSrc() { return periodToSrc; }
    public long getTmpDoorKeyId() { return tmpDoorKeyId; }
    public String getTmpDoorKeyName() { return tmpDoorKeyName; }

    //Setter methods
    public void setPeriodFr(String periodFrSrc) { this.periodFrSrc = periodFrSrc; }
    public void setPeriodTo(String periodToSrc) { this.periodToSrc = periodToSrc; }
    public void setTmpDoorKeyId(long tmpDoorKeyId) { this.tmpDoorKeyId = tmpDoorKeyId; }
    public void setTmpDoorKeyName(String tmpDoorKeyName) { this.tmpDoorKeyName = tmpDoorKeyName; }

    public void setPeriodFr(Long periodFr) {
        // Locale.US keeps the digits in ASCII so the getters can parse them back; 1000L becomes
        // "/Date(1000)/".
        this.periodFrSrc = String.format(Locale.US, "/Date(%d)/", periodFr);
    }
    public void setPeriodTo(Long periodTo) {
        this.periodToSrc  = String.format(Locale.US, "/Date(%d)/", periodTo);
    }
}
