package com.quavolio.unicor.service;

/**
 * Notification 채널 정보
 */
public class EvsaToNotifyChannel {

    // 포그라운드 서비스 채널 ID
    public static final String ID_FOREGROUND ="UNICORNCIFore";
    // 포그라운드 서비스 채널 이름
    public static final String NAME_FOREGROUND= "UNICOR Notify Widget Channel";

    // 채널 ID
    public static final String ID ="UNICORNCI";
    // 채널 이름
    public static final String NAME = "UNICOR Notify Channel";

    // 상태알람 채널 ID
    public static final String ID_STATUS ="UNICORNCIStatus";
    // 상태알람 채널 이름
    public static final String NAME_STATUS= "UNICOR Status Channel";
}
