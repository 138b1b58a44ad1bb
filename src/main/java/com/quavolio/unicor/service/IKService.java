package com.quavolio.unicor.service;

import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.push.data.PushType;

/**
 * Receives push events, either as full bridge data or as just a push type and sequence number.
 */
public interface IKService {

    /**
     * 푸시 데이터 수신시 호출
     * 브릿지용 데이터
     * */
    public void onBridgePushData(PushDataModel pushData);

    /**
     * 푸시 데이터 수신시 호출
     * @param pushType 푸시 타입
     * @param seq 시퀀스
     * */
    public void onPushData(PushType pushType, long seq);

}
