/*
 * Constant ID and display-name pairs for three notification channels, each ID paired with the name
 * constant that follows it.
 */
package com.quavolio.evsato.service;

/**
 * OS 노티피케이션 채널 ID와 이름
 */
public class NotificationChannels
{
    public static final String EvsaToNCI = "EvsaToNCI";
    public static final String NOTIFY_CHANNEL_NAME = "EvsaTo Notify Channel";
    public static final String EvsaToNCIFore = "EvsaToNCIFore";
    public static final String NOTIFY_WIDGET_CHANNEL_NAME = "EvsaTo Notify Widget Channel";
    public static final String EvsaToNCIStatus = "EvsaToNCIStatus";
    public static final String STATUS_CHANNEL_NAME = "EvsaTo Status Channel";
}
