/*
 * Host card emulation service. When the card service setting is on and an incoming command exactly
 * matches selectAidCommand, it answers with five bytes taken from the session token followed by
 * successStatus. It also broadcasts that response as hex to CardServiceReceiver. Any other
 * command, or a disabled setting, gets emptyResponse.
 */
package com.quavolio.evsato.service.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.cache.AuthSession;
import app.util.ByteUtils;

import java.util.Arrays;

public class CardService extends HostApduService {

    private static final byte[] successStatus = { (byte) 0x90, 0x00 };
    private static final byte[] emptyResponse = { 0x00, 0x00 };
    private static final byte[] selectAidCommand = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x06, (byte) 0xF0, 0x22, 0x10, 0x19, 0x40, (byte) 0x99 };

    // Five bytes parsed from the hex key, followed by the success status word
    private static byte[] buildKeyResponse() {

        // A non-empty token must hold at least ten hex characters. Each pair becomes one byte, so
        // "0aff..." gives 0x0a then 0xff, and characters past the tenth are ignored.
        String key = AuthSession.getSessionToken();

        // A null or empty token yields emptyResponse, which carries no successStatus.
        if(key == null || key.equals("")) {

            return emptyResponse;

        } else {

            byte[] data = new byte[7];

            data[0] = (byte)Integer.parseInt(key.substring(0, 2), 16);
            data[1] = (byte)Integer.parseInt(key.substring(2, 4), 16);
            data[2] = (byte)Integer.parseInt(key.substring(4, 6), 16);
            data[3] = (byte)Integer.parseInt(key.substring(6, 8), 16);
            data[4] = (byte)Integer.parseInt(key.substring(8, 10), 16);
            data[5] = (byte)successStatus[0];
            data[6] = (byte)successStatus[1];

            return data;

        }

    }

    @Override
    public byte[] processCommandApdu(byte[] bytes, Bundle bundle) {

        byte[] response = emptyResponse;

        if(BaseApplication.getSettings().isCardServiceEnabled()) {

            // Arrays.equals needs the same length and contents, so a command with extra trailing
            // bytes does not match.
            if(Arrays.equals(selectAidCommand, bytes)) {

                response = buildKeyResponse();
                broadcastData(ByteUtils.bytesToHex(response));

            }

        }

        return response;

    }

    @Override
    public void onDeactivated(int i) {

    }

    private static void broadcastData(String data) {

        Context context = BaseApplication.getInstance().getApplicationContext();

        // An explicit intent aimed at CardServiceReceiver, carrying the action that receiver
        // checks for.
        Intent broadcast = new Intent(context, CardServiceReceiver.class);
        broadcast.setAction(CardServiceReceiver.ACTION_CARD_SERVICE);
        broadcast.putExtra("data", data);
        BaseApplication.getInstance().sendBroadcast(broadcast);

    }

}
