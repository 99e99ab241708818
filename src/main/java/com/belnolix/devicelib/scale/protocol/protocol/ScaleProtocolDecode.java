/*
 * Builds and parses scale command bytes for both protocols as static helpers with no shared state.
 * New-protocol commands are fixed two-byte arrays. Old-protocol sends go through frame, which
 * wraps a payload in head, length, type, index and checksum. Single-packet parsers take a whole
 * frame as hex and read from offset 4. Multi-packet parsers take an already joined payload and
 * read from offset 0.
 */
package com.belnolix.devicelib.scale.protocol.protocol;

import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 体脂秤指令编解码。
 * 新协议：两字节指令，经 5/1 下发。
 * 旧协议帧：AB len type idx payload... sum，len 为整帧字节数，idx 高4位为包序号、低4位为最后一包序号，
 * sum 为前面各字节之和的低8位。秤上传的类型：2 稳定体重，3 体脂，4 设备信息，5 用户，6 时间，7 历史，9 应答；
 * APP下发：1 时间，2 用户，3 单位，5 编辑用户，6 收到数据的应答。多字节值为大端。
 */
public class ScaleProtocolDecode {

    private static final int HEAD = 0xAB;
    private static final int TYPE_Pos = 2;
    private static final int IDX_Pos = 3;
    private static final int PAYLOAD_Pos = 4;
    private static final int TYPE_RESPONSE = 9;
    /**
     * The fat layout's 1+2+2+2+2+1+2+1 bytes add up to 13.
     */
    private static final int FAT_INFO_LEN = 13;

    // 新协议 ============================================

    public static byte[] historyBytes() {
        return new byte[]{0x01, 0x00};
    }

    /**
     * @param unit 0-3
     */
    public static byte[] setDeviceUnit(int unit) {
        return new byte[]{0x02, (byte) unit};
    }

    public static byte[] setWeightMode(int flag) {
        // flag, like unit above, is cast to a byte, so only its low 8 bits are sent.
        return new byte[]{0x03, (byte) flag};
    }

    // 旧协议 APP下发 ====================================

    /**
     * 收到秤数据后的应答：载荷为收到的类型和包序
     */
    public static byte[] protocol_1_6_getActionData(String hexData) {
        byte[] received = HexUtil.decodeHex(hexData);
        // received must hold at least four bytes. Example: a frame AB 06 02 00 .. is answered with
        // AB 07 06 00 02 00 plus the checksum.
        return frame(6, 0, new byte[]{received[TYPE_Pos], received[IDX_Pos]});
    }

    /**
     * @param localSeconds local time in seconds
     */
    public static byte[] protocol_1_1_setTime(long localSeconds) {
        return frame(1, 0, HexUtil.intToByteArray((int) localSeconds));
    }

    /**
     * One packet per user, numbered as packets of one transfer.
     */
    public static List<byte[]> protocol_1_2_synUserInfo(List<BUserInfo> users) {
        List<byte[]> packets = new ArrayList<>();
        // Three users give last = 2 and index bytes 0x02, 0x12, 0x22. An empty list gives last =
        // -1 and no packets. The four-bit numbering covers at most 16 users.
        int last = users.size() - 1;
        for (int i = 0; i <= last; i++) {
            packets.add(frame(2, (i << 4) | last, userBytes(users.get(i))));
        }
        return packets;
    }

    public static byte[] protocol_1_3_setDeviceParam(int unit) {
        return frame(3, 0, new byte[]{(byte) unit});
    }

    public static byte[] protocol_1_5_ediitUserNumberData(BUserInfo user, int editState) {
        byte[] userBytes = userBytes(user);
        // editState goes first, then the four user bytes, giving a five-byte payload and a
        // ten-byte frame.
        byte[] payload = new byte[userBytes.length + 1];
        payload[0] = (byte) editState;
        System.arraycopy(userBytes, 0, payload, 1, userBytes.length);
        return frame(5, 0, payload);
    }

    // 旧协议 秤上传，单包类型传入整帧 ======================

    /**
     * @return kg, from hundredths of a kilogram
     */
    public static Float protocol_2_2_getStableWeightData(String hexData) {
        byte[] data = HexUtil.decodeHex(hexData);
        // Reads bytes 4 and 5 big-endian: 0x1D 0x4C is 7500, or 75.0 kg. The frame must hold at
        // least six bytes.
        return readInt(data, PAYLOAD_Pos, 2) / 100f;
    }

    public static ScaleInfo protocol_2_4_getDeviceInfo(String hexData) {
        byte[] data = HexUtil.decodeHex(hexData);
        return new ScaleInfo(data[PAYLOAD_Pos] & 0xFF, data[PAYLOAD_Pos + 1] & 0xFF, data[PAYLOAD_Pos + 2] & 0xFF);
    }

    /**
     * @return the scale's local time in seconds
     */
    public static Integer protocol_2_6_getDeviceTime(String hexData) {
        // Packs four bytes into an int, so a value with its top bit set comes back negative.
        return readInt(HexUtil.decodeHex(hexData), PAYLOAD_Pos, 4);
    }

    /**
     * @return the code of the setting the scale confirms (1 time, 2 users, 3 unit, 5 edit), or -1
     * when the packet is no response
     */
    public static int protocol_2_2_9_getDeviceResponse(String hexData) {
        byte[] data = HexUtil.decodeHex(hexData);
        // Frames too short to carry a payload byte also give -1. Example: AB 06 09 00 03 ..
        // returns 3, the unit setting.
        if (data.length <= PAYLOAD_Pos || (data[TYPE_Pos] & 0xFF) != TYPE_RESPONSE) {
            return -1;
        }
        return data[PAYLOAD_Pos] & 0xFF;
    }

    // 旧协议 秤上传，多包类型传入拼接后的载荷 ===============

    /**
     * Payload: user(1) weight(2, 0.01 kg) fat(2, 0.1 %) water(2, 0.1 %) muscle(2, 0.1 %)
     * bone(1, 0.1 kg) bmr(2) visceral fat(1).
     */
    public static BUserFatInfo protocol_2_3_getFatInfo(String payloadHex) {
        byte[] data = HexUtil.decodeHex(payloadHex);
        // A longer payload is read from offset 0 and its extra bytes are ignored; a shorter one
        // gives null.
        return data.length < FAT_INFO_LEN ? null : fatInfo(data, 0);
    }

    /**
     * Payload: id(1) height(1) age(1) sex(1) per user.
     */
    public static List<BUserInfo> protocol_2_5_getUserInfo(String payloadHex) {
        byte[] data = HexUtil.decodeHex(payloadHex);
        List<BUserInfo> users = new ArrayList<>();
        // Only whole four-byte groups count: a 9-byte payload yields two users and drops the last
        // byte.
        for (int i = 0; i + 4 <= data.length; i += 4) {
            BUserInfo user = new BUserInfo(data[i + 1] & 0xFF, data[i + 2] & 0xFF, data[i + 3] & 0xFF);
            user.setId(data[i] & 0xFF);
            users.add(user);
        }
        return users;
    }

    /**
     * Payload: time(4, local seconds) then the fat info layout.
     */
    public static BHistoryDataInfo protocol_2_7_getHistoryData(String payloadHex) {
        byte[] data = HexUtil.decodeHex(payloadHex);
        // Needs the four time bytes plus 13 fat bytes, 17 in all.
        if (data.length < 4 + FAT_INFO_LEN) {
            return null;
        }
        return new BHistoryDataInfo(readInt(data, 0, 4), fatInfo(data, 4));
    }

    private static BUserFatInfo fatInfo(byte[] data, int p) {
        // Offsets relative to p: user 0, weight 1, fat 3, water 5, muscle 7, bone 9, bmr 10,
        // visceral fat 12. Example: fat bytes 0x00 0xC8 make 200, giving 20.0 %.
        return new BUserFatInfo(data[p] & 0xFF, readInt(data, p + 1, 2) / 100f, readInt(data, p + 3, 2) / 10f,
                readInt(data, p + 5, 2) / 10f, readInt(data, p + 7, 2) / 10f, (data[p + 9] & 0xFF) / 10f,
                readInt(data, p + 10, 2), data[p + 12] & 0xFF);
    }

    private static byte[] userBytes(BUserInfo user) {
        return new byte[]{(byte) user.getId(), (byte) user.getHeight(), (byte) user.getAge(), (byte) user.getSex()};
    }

    private static byte[] frame(int type, int idx, byte[] payload) {
        // Five bytes of overhead go around the payload: head, length, type, index and checksum.
        // setDeviceParam(1) makes AB 06 03 00 01 followed by the checksum.
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) HEAD;
        // The length is stored in one byte, so a frame must stay within 255 bytes.
        frame[1] = (byte) frame.length;
        frame[TYPE_Pos] = (byte) type;
        frame[IDX_Pos] = (byte) idx;
        System.arraycopy(payload, 0, frame, PAYLOAD_Pos, payload.length);
        // Filled last so Util.get_checksum sees the finished header and payload; the result is cut
        // to one byte.
        frame[frame.length - 1] = (byte) Util.get_checksum(0, frame, 0, frame.length - 1);
        return frame;
    }

    private static int readInt(byte[] data, int from, int len) {
        int value = 0;
        for (int i = from; i < from + len; i++) {
            // Big-endian: each step shifts the earlier bytes up eight bits, so a len above 4 would
            // push the first bytes out of the int.
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }
}
