/*
 * Describes a door activity log query: a door id, a query count, and optional start time, end time
 * and seqNumTo bounds. The optional bounds start as null, so an unset bound can be told apart from
 * a set one. doorId and queryCount are primitives that default to 0.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class RequestDoorActivityLogData implements Serializable {
    private String endTime = null;
    private int queryCount;
    /**
     * A boxed Long, so null can mean that no sequence bound was given, while 0 remains a real
     * value.
     */
    private Long seqNumTo = null;
    private String startTime = null;
    private long doorId;

    public long getDoorId() {
        return doorId;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getQueryCount() {
        return queryCount;
    }

    public Long getSeqNumTo() {
        return seqNumTo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setQueryCount(int queryCount) {
        this.queryCount = queryCount;
    }

    public void setSeqNumTo(Long seqNumTo) {
        this.seqNumTo = seqNumTo;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
