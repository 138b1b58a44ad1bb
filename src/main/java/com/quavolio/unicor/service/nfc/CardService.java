/*
 * Emulates an NFC card for readers. Each command APDU is logged. When NFC card use is on and the
 * command equals SELECT_APDU byte for byte, the reply is the first five bytes of the stored NFC ID
 * followed by the status bytes 90 00. Every other case gets the two-byte EMPTY_RESPONSE. After a
 * matching select, the reply is also broadcast in hex to CardServiceReceiver.
 */
package com.quavolio.unicor.service.nfc;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.data.model.NfcData;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;

import java.util.Arrays;

/**
 * nfc service
 */
public class CardService extends HostApduService {

    private static final byte[] SUCCESS_STATUS = {(byte) 0x90, 0x00};
    private static final byte[] EMPTY_RESPONSE = {0x00, 0x00};
    /**
     * Compared with Arrays.equals, so a command with any extra trailing byte, or a different
     * length, does not match.
     */
    private static final byte[] SELECT_APDU = {(byte) 0x00, (byte) 0xa4, (byte) 0x04, (byte) 0x00,
            (byte) 0x06, (byte) 0xf0, (byte) 0x22, (byte) 0x10, (byte) 0x19,
            (byte) 0x40, (byte) 0x99};

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        String commandData = AppUtils.byteArrayToHexString(commandApdu).toUpperCase();
        String debugData = "commandApdu = " + commandData;
        DLog.d(debugData);
        byte[] response = EMPTY_RESPONSE;
        if (BaseApplication.getAppInfo().isNfcCardUse()) {
            // The broadcast below is sent even when the reply is EMPTY_RESPONSE because no NFC ID
            // is stored.
            if (Arrays.equals(SELECT_APDU, commandApdu)) {
                DLog.d(" SELECT_APDU = " + AppUtils.byteArrayToHexString(SELECT_APDU).toUpperCase() + " " + debugData);
                response = buildNfcIdResponse();

                String data = AppUtils.byteArrayToHexString(response);
                broadcastCardData(data);
            }
        }
        return response;
    }

    /**
     * nfcId의 앞 5바이트와 성공 상태 코드로 응답을 만든다.
     * nfcId가 없으면 빈 응답을 돌려준다.
     */
    private static byte[] buildNfcIdResponse() {

        // nfcId 추출
        String nfcId = NfcData.getNfcId();
        // Assumes an ID of at least ten hex characters. For example, "0A1B2C3D4E" gives 0A 1B 2C
        // 3D 4E 90 00. A shorter ID or a non-hex character makes substring or parseInt throw.
        if( (nfcId == null) || nfcId.equals("") ) {
            return EMPTY_RESPONSE;
        } else {
            byte[] response = new byte[7];
            // parseInt yields 0 to 255, and the cast keeps the low eight bits, so "FF" becomes 255
            // and then the byte 0xFF.
            response[0] = (byte) Integer.parseInt(nfcId.substring(0, 2), 16);
            response[1] = (byte) Integer.parseInt(nfcId.substring(2,4), 16);
            response[2] = (byte) Integer.parseInt(nfcId.substring(4,6), 16);
            response[3] = (byte) Integer.parseInt(nfcId.substring(6,8), 16);
            response[4] = (byte) Integer.parseInt(nfcId.substring(8, 10), 16);
            response[5] = SUCCESS_STATUS[0];
            response[6] = SUCCESS_STATUS[1];
            return response;
        }

    }

    private static void broadcastCardData(String data) {
        // An explicit intent aimed at CardServiceReceiver. It carries the hex reply under the
        // extra key "data".
        Intent intent = new Intent(BaseApplication.getInstance().getApplicationContext(), CardServiceReceiver.class);
        intent.setAction(CardServiceReceiver.HOME_CARD_SERVICE_ACTION);
        intent.putExtra("data", data);
        BaseApplication.getInstance().sendBroadcast(intent);
    }


    @Override
    public void onDeactivated(int reason) {

    }
}
