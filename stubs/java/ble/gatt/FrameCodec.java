/*
 * Part of the stand-in for the bridge-setup library the app imports as ble.gatt (a renamed
 * Espressif BluFi client; no registry serves it). Written from Espressif's published BluFi protocol
 * description: one end of a BluFi link. It cuts a message into frames of at most PACKET_SIZE bytes
 * (type, frame control, sequence, data length, data, optional checksum) and joins incoming frames
 * back into messages. Encrypted frames use AES-128 in CFB mode with the frame's sequence number as
 * the first IV byte, under the key agreed by DH negotiation (MD5 of the shared secret). The
 * checksum is a CRC-16/CCITT (initial value 0xFFFF, result inverted) over sequence, data length and
 * clear data, sent low byte first.
 */
package ble.gatt;

import app.crypto.AesCipher;
import app.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FrameCodec {
    public static final int TYPE_CTRL = 0;
    public static final int TYPE_DATA = 1;

    public static final int CTRL_SET_SECURITY_MODE = 0x01;
    public static final int CTRL_SET_OP_MODE = 0x02;
    public static final int CTRL_CONNECT_AP = 0x03;
    public static final int CTRL_GET_WIFI_STATUS = 0x05;
    public static final int CTRL_GET_VERSION = 0x07;
    public static final int CTRL_CLOSE_CONNECTION = 0x08;
    public static final int CTRL_GET_WIFI_LIST = 0x09;

    public static final int DATA_NEGOTIATION = 0x00;
    public static final int DATA_STA_SSID = 0x02;
    public static final int DATA_STA_PASSWORD = 0x03;
    public static final int DATA_WIFI_STATE = 0x0f;
    public static final int DATA_VERSION = 0x10;
    public static final int DATA_WIFI_LIST = 0x11;
    public static final int DATA_ERROR = 0x12;
    public static final int DATA_CUSTOM = 0x13;

    /** Error numbers as the protocol's error report names them. */
    public static final int ERROR_SEQUENCE = 0;
    public static final int ERROR_CHECKSUM = 1;
    public static final int ERROR_DECRYPT = 2;

    /** Bytes per BLE write or notification: the default ATT MTU of 23 less the 3-byte header. */
    public static final int PACKET_SIZE = 20;

    private static final int FC_ENCRYPTED = 0x01;
    private static final int FC_CHECKSUM = 0x02;
    private static final int FC_TO_PHONE = 0x04;
    private static final int FC_FRAGMENT = 0x10;

    private final boolean toPhone;
    private int sendSequence;
    private int receiveSequence;
    private volatile byte[] key;
    private ByteArrayOutputStream fragments;

    /** toPhone: this end is the bridge, so the frames it sends travel towards the phone. */
    public FrameCodec(boolean toPhone) {
        this.toPhone = toPhone;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public boolean hasKey() {
        return key != null;
    }

    /** A complete message from the other end. */
    public static class Message {
        public final int type;
        public final int subtype;
        public final byte[] data;

        Message(int type, int subtype, byte[] data) {
            this.type = type;
            this.subtype = subtype;
            this.data = data;
        }
    }

    /** A frame that cannot be read; code is one of the ERROR_ numbers. */
    public static class FrameException extends Exception {
        public final int code;

        FrameException(int code) {
            super("BluFi frame error " + code);
            this.code = code;
        }
    }

    /** encrypt is honoured only once a key is set. */
    public synchronized List<byte[]> encode(int type, int subtype, byte[] data, boolean encrypt, boolean checksum) {
        List<byte[]> packets = new ArrayList<>();
        int room = PACKET_SIZE - 4 - (checksum ? 2 : 0);
        int pos = 0;
        do {
            int left = data.length - pos;
            boolean fragment = left > room;
            int chunk = fragment ? room - 2 : left;
            byte[] body = ByteUtils.sliceOf(data, pos, chunk);
            if (fragment) {
                // The first two bytes of a fragment give the length still to come, this one included.
                body = ByteUtils.concat(new byte[]{(byte) left, (byte) (left >> 8)}, body);
            }
            pos += chunk;
            packets.add(frame(type, subtype, body, encrypt && key != null, checksum, fragment));
        } while (pos < data.length);
        return packets;
    }

    private byte[] frame(int type, int subtype, byte[] body, boolean encrypt, boolean checksum, boolean fragment) {
        int sequence = sendSequence++ & 0xff;
        int control = (encrypt ? FC_ENCRYPTED : 0) | (checksum ? FC_CHECKSUM : 0)
                | (toPhone ? FC_TO_PHONE : 0) | (fragment ? FC_FRAGMENT : 0);
        byte[] head = {(byte) (type | subtype << 2), (byte) control, (byte) sequence, (byte) body.length};
        byte[] packet = ByteUtils.concat(head, encrypt ? cipher(sequence).encrypt(body) : body);
        if (checksum) {
            int crc = crc16(sequence, body);
            packet = ByteUtils.concat(packet, new byte[]{(byte) crc, (byte) (crc >> 8)});
        }
        return packet;
    }

    /** Returns the message a frame completes, or null while fragments are still to come. */
    public synchronized Message decode(byte[] packet) throws FrameException {
        int control = packet.length < 4 ? 0 : packet[1] & 0xff;
        int length = packet.length < 4 ? 0 : packet[3] & 0xff;
        if (packet.length < 4 + length + ((control & FC_CHECKSUM) != 0 ? 2 : 0)) {
            throw new FrameException(ERROR_CHECKSUM);
        }
        int sequence = packet[2] & 0xff;
        if (sequence != (receiveSequence++ & 0xff)) {
            throw new FrameException(ERROR_SEQUENCE);
        }
        byte[] body = ByteUtils.sliceOf(packet, 4, length);
        if ((control & FC_ENCRYPTED) != 0) {
            if (key == null) {
                throw new FrameException(ERROR_DECRYPT);
            }
            body = cipher(sequence).decrypt(body);
        }
        if ((control & FC_CHECKSUM) != 0) {
            int crc = (packet[4 + length] & 0xff) | (packet[5 + length] & 0xff) << 8;
            if (crc != crc16(sequence, body)) {
                throw new FrameException(ERROR_CHECKSUM);
            }
        }
        if (fragments == null) {
            fragments = new ByteArrayOutputStream();
        }
        if ((control & FC_FRAGMENT) != 0) {
            fragments.write(body, 2, body.length - 2);
            return null;
        }
        fragments.write(body, 0, body.length);
        byte[] data = fragments.toByteArray();
        fragments = null;
        return new Message(packet[0] & 0x03, (packet[0] & 0xff) >> 2, data);
    }

    private AesCipher cipher(int sequence) {
        byte[] iv = new byte[16];
        iv[0] = (byte) sequence;
        return new AesCipher(key, "AES/CFB/NoPadding", iv);
    }

    private static int crc16(int sequence, byte[] data) {
        int crc = 0xffff;
        byte[] covered = ByteUtils.concat(new byte[]{(byte) sequence, (byte) data.length}, data);
        for (byte b : covered) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return ~crc & 0xffff;
    }
}
