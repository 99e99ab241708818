/*
 * Builds outgoing BLE command frames as byte arrays, wraps each in an EncodeDataType with its
 * valid length, and returns them in a list for the caller to send. Every frame starts with a group
 * byte fixed per method, the constant 0x10, the key passed in, a byte the code labels SEQ, and a
 * length byte at index 4, followed by the key's payload. The length byte is filled in last as the
 * count of bytes after index 4. The device-setting, query, phone-notification, history and scale
 * methods write into fixed-size arrays, while the file and hub methods grow a List<Byte> and
 * convert it at the end. Some payload fields are added only when bits of
 * Array.deviceSurport.RemindField are set, so that state must be loaded before encoding, and a key
 * a method does not handle yields an empty list rather than an error.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import android.content.Context;
import android.util.Log;

import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.EncodeDataType;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetHubPwd;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetHubRemarks;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetInternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiWorkingMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;
import com.belnolix.devicelib.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 打包设备键值、Android 键值、CC键值
 */
public class BleEncodeData {

    private static final String TAG = "BleEncodeData";
    private static Context context;

    //打包设备键值  =================== start ==========================
    private static final int ENCODE_PKT_KEY_VAL_LEN_Pos = 4;

    /**
     * Values written into the SEQ slot at index 3: settings and pushed events use CONFIRM_ACK_MSK,
     * queries use DATA_ACK_MSK, and the hub frames write the literals 1 and 2 into the same slot
     * instead of these constants.
     */
    private static final int NO_NEED_ACK_MSK = 0x00;
    private static final int CONFIRM_ACK_MSK = 0x01;
    private static final int DATA_ACK_MSK = 0x02;

    /**
     * The array may be longer than the frame (the setting buffer is 30 bytes), so encodeDataLen
     * tells the receiver how many leading bytes belong to the frame.
     */
    private void pushEncodeDataToList(List<EncodeDataType> list, byte[] data, int encodeDataLen) {
        EncodeDataType encodedataType = new EncodeDataType(encodeDataLen, data);
        list.add(encodedataType);
    }

    /**
     * Encodes a setting for the device under group 0x01. The runtime type of element depends on
     * keyPrefix, so a mismatched object throws ClassCastException at the cast; keys not listed
     * below leave the list empty. All fields go into one 30-byte buffer, and any payload that
     * would run past it throws ArrayIndexOutOfBoundsException.
     */
    public List<EncodeDataType> encodePublicCtrlData(int keyPrefix, Object element) {
        List<EncodeDataType> pktToSendList = new ArrayList<EncodeDataType>();
        int encodeDataSeqNum = 0;
        byte[] encodeDataBuf = new byte[30];
        // Header shared by all keys; the length byte at index 4 is only reserved here and
        // overwritten once the payload size is known.
        encodeDataBuf[encodeDataSeqNum++] = 0x01;
        encodeDataBuf[encodeDataSeqNum++] = 0x10;
        encodeDataBuf[encodeDataSeqNum++] = (byte) keyPrefix;
        switch (keyPrefix) {
            case 1:
                // message remind switch
                Array.UploadCtrlSwitch uploadCtrlSwitch = (Array.UploadCtrlSwitch) element;
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                // MsgSetting is sent as 16 bits, high byte first.
                encodeDataBuf[encodeDataSeqNum++] = (byte) (uploadCtrlSwitch.MsgSetting >> 8);
                encodeDataBuf[encodeDataSeqNum++] = (byte) (uploadCtrlSwitch.MsgSetting);
                // Header plus the two MsgSetting bytes gives encodeDataSeqNum 7, so byte 4 becomes
                // 7 - 4 - 1 = 2, the payload size.
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 2:
                // alarm remind switch
                uploadCtrlSwitch = (Array.UploadCtrlSwitch) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_ALARM_REMIND_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadCtrlSwitch.AlarmSetting;
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 3:
                // health remind switch
                uploadCtrlSwitch = (Array.UploadCtrlSwitch) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEALTH_REMIND_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadCtrlSwitch.HealthSetting;
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 4:
                // real-time data switch
                uploadCtrlSwitch = (Array.UploadCtrlSwitch) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_RT_DATA_REMIND_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadCtrlSwitch.RtDatSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "实时数据开关==" + uploadCtrlSwitch.RtDatSetting);
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "实时数据开关==" + uploadCtrlSwitch.RtDatSetting);
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 5:
                // alarm list, one packet per available alarm
                List<Array.UploadSettingAlarmTime> uploadSettingAlarmTimeList = (List<Array.UploadSettingAlarmTime>) element;
                // Each qualifying alarm becomes its own frame, rebuilt from index 0 in the same
                // buffer; an alarm that is not available or has alarmSeq of 8 or more produces no
                // frame, and an empty list gives an empty result.
                for (int i = 0; i < uploadSettingAlarmTimeList.size(); i++) {
                    Array.UploadSettingAlarmTime uploadSettingAlarmTime = uploadSettingAlarmTimeList.get(i);
                    if (uploadSettingAlarmTime.isAvailable && uploadSettingAlarmTime.alarmSeq < 8) {
                        int alarmFormatSeq = 0;
                        encodeDataBuf[alarmFormatSeq++] = 0x01;
                        encodeDataBuf[alarmFormatSeq++] = 0x10;
                        encodeDataBuf[alarmFormatSeq++] = (byte) keyPrefix;
                        encodeDataBuf[alarmFormatSeq++] = CONFIRM_ACK_MSK;
                        encodeDataBuf[alarmFormatSeq++] = 0;
                        // alarmSeq sits above a one-bit format flag, so alarmSeq 3 with
                        // alarmFormat 1 gives (3 << 1) + 1 = 7.
                        encodeDataBuf[alarmFormatSeq++] = (byte) ((uploadSettingAlarmTime.alarmSeq << 1) + uploadSettingAlarmTime.alarmFormat);
                        // Format 1 sends a 32-bit UTC time, high byte first; any other format
                        // sends hour, minute and the alarmTimeE byte.
                        if (uploadSettingAlarmTime.alarmFormat == 1) {
                            encodeDataBuf[alarmFormatSeq++] = (byte) (uploadSettingAlarmTime.alarmTimeUtc >> 24);
                            encodeDataBuf[alarmFormatSeq++] = (byte) (uploadSettingAlarmTime.alarmTimeUtc >> 16);
                            encodeDataBuf[alarmFormatSeq++] = (byte) (uploadSettingAlarmTime.alarmTimeUtc >> 8);
                            encodeDataBuf[alarmFormatSeq++] = (byte) (uploadSettingAlarmTime.alarmTimeUtc);
                        } else {
                            encodeDataBuf[alarmFormatSeq++] = (byte) uploadSettingAlarmTime.alarmTimeHH;
                            encodeDataBuf[alarmFormatSeq++] = (byte) uploadSettingAlarmTime.alarmTimeMM;
                            encodeDataBuf[alarmFormatSeq++] = (byte) uploadSettingAlarmTime.alarmTimeE;
                        }

                        // Bit 0x20 of the device's RemindField enables alarm text; the clock-time
                        // form uses 9 bytes and the UTC form 10, so at most 21 or 20 content bytes
                        // fit before arraycopy throws IndexOutOfBoundsException.
                        if ((Array.deviceSurport.RemindField & 0x20) != 0) {
                            //闹钟消息内容
                            System.arraycopy(uploadSettingAlarmTime.alarmContext, 0, encodeDataBuf, alarmFormatSeq, uploadSettingAlarmTime.alarmContextLen);
                            alarmFormatSeq += uploadSettingAlarmTime.alarmContextLen;
                        }
                        // A clock-time alarm without text ends at alarmFormatSeq 9, so its length
                        // byte is 9 - 4 - 1 = 4.
                        encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (alarmFormatSeq - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                        pushEncodeDataToList(pktToSendList, encodeDataBuf, alarmFormatSeq);
                    }
                }
                break;
            case 6:
            case 7:
                // move / heart and sport time periods
                Array.UploadSettingHealthTime uploadSettingHealthTime = (Array.UploadSettingHealthTime) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_MOVE_TIME_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadSettingHealthTime.startTimeHH1;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadSettingHealthTime.startTimeMM1;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadSettingHealthTime.EndTimeHH1;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadSettingHealthTime.EndTimeMM1;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadSettingHealthTime.startTimeHH2;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadSettingHealthTime.startTimeMM2;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadSettingHealthTime.EndTimeHH2;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadSettingHealthTime.EndTimeMM2;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadSettingHealthTime.period;
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 8:
                // UTC time
                long synUTCTimeMs = (long) element;
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                // Only the low 32 bits of the value are sent, high byte first; higher bits are
                // dropped by the shifts and byte casts.
                encodeDataBuf[encodeDataSeqNum++] = (byte) (synUTCTimeMs >> 24);
                encodeDataBuf[encodeDataSeqNum++] = (byte) (synUTCTimeMs >> 16);
                encodeDataBuf[encodeDataSeqNum++] = (byte) (synUTCTimeMs >> 8);
                encodeDataBuf[encodeDataSeqNum++] = (byte) (synUTCTimeMs & 0xff);
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, "拼凑UTC");
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 9:
                // user info
                BaseUserInfo baseUserInfo = (BaseUserInfo) element;
                // stride length estimated from height
                int stepLength = (int) (baseUserInfo.getHeight() * 0.414);
                int height = baseUserInfo.getHeight();
                // Weight is sent in tenths: 65.5 becomes 655, which goes out as the two bytes 0x02
                // and 0x8F.
                int weight = (int) (baseUserInfo.getWeight() * 10.0F);
                int step = 0;
                // Only a TrackerUser carries a step goal; any other BaseUserInfo sends a goal of
                // 0.
                if (element instanceof TrackerUser) {
                    TrackerUser trackerUser = ((TrackerUser) element);
                    step = trackerUser.getTarget();
                }
                // A sex value of 1 is sent as 1 and every other value as 0.
                int sex = baseUserInfo.getSex() == 1 ? 1 : 0;
                int age = baseUserInfo.getAge();
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) (weight >> 8);
                encodeDataBuf[encodeDataSeqNum++] = (byte) weight;
                // Age, height and stride each take one byte, so only the low 8 bits of each
                // survive.
                encodeDataBuf[encodeDataSeqNum++] = (byte) age;
                encodeDataBuf[encodeDataSeqNum++] = (byte) height;
                encodeDataBuf[encodeDataSeqNum++] = (byte) stepLength;
                encodeDataBuf[encodeDataSeqNum++] = (byte) sex;
                // The step goal is sent as 24 bits, high byte first: 10000 is 0x002710, sent as
                // 0x00, 0x27, 0x10.
                encodeDataBuf[encodeDataSeqNum++] = (byte) (step >> 16);
                encodeDataBuf[encodeDataSeqNum++] = (byte) (step >> 8);
                encodeDataBuf[encodeDataSeqNum++] = (byte) (step);
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 10:
                // sleep info
                Array.UserSleepInfo userSleepInfo = (Array.UserSleepInfo) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_SLEEPINFO_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) userSleepInfo.enableAutoSleepWakeup;
                encodeDataBuf[encodeDataSeqNum++] = (byte) userSleepInfo.startDetectSleepHH;
                encodeDataBuf[encodeDataSeqNum++] = (byte) userSleepInfo.startDetectSleepMM;
                encodeDataBuf[encodeDataSeqNum++] = (byte) userSleepInfo.wdStopDetectSleepHH;
                encodeDataBuf[encodeDataSeqNum++] = (byte) userSleepInfo.wdStopDetectSleepMM;
                encodeDataBuf[encodeDataSeqNum++] = (byte) userSleepInfo.rdStopDetectSleepHH;
                encodeDataBuf[encodeDataSeqNum++] = (byte) userSleepInfo.rdStopDetectSleepMM;
                encodeDataBuf[encodeDataSeqNum++] = (byte) userSleepInfo.autoSleepNoMoveMinCntsThreshold;
                encodeDataBuf[encodeDataSeqNum++] = (byte) userSleepInfo.autoWakeupActiveIndexValThreshold;
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 14:
                // heart rate mode
                uploadCtrlSwitch = (Array.UploadCtrlSwitch) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadCtrlSwitch.HeartRateSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "心率模式==" + uploadCtrlSwitch.HeartRateSetting);
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 15:
                // camera mode
                uploadCtrlSwitch = (Array.UploadCtrlSwitch) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadCtrlSwitch.CameraSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "拍照模式==" + uploadCtrlSwitch.CameraSetting);
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 16:
                // pair mode
                uploadCtrlSwitch = (Array.UploadCtrlSwitch) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) uploadCtrlSwitch.PairSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "进入配对模式==" + uploadCtrlSwitch.PairSetting);
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 17:
                // verify result
                int verfiy = (int) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) verfiy;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "用户输入密码正确==" + verfiy);
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
            case 18:
                // six-digit verify key
                String checkDig = (String) element;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                encodeDataBuf[encodeDataSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeDataSeqNum++] = 0;
                encodeDataBuf[encodeDataSeqNum++] = (byte) checkDig.charAt(0);
                encodeDataBuf[encodeDataSeqNum++] = (byte) checkDig.charAt(1);
                encodeDataBuf[encodeDataSeqNum++] = (byte) checkDig.charAt(2);
                encodeDataBuf[encodeDataSeqNum++] = (byte) checkDig.charAt(3);
                encodeDataBuf[encodeDataSeqNum++] = (byte) checkDig.charAt(4);
                encodeDataBuf[encodeDataSeqNum++] = (byte) checkDig.charAt(5);
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "发送数值密码");
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeDataSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeDataSeqNum);
                break;
        }
        return pktToSendList;
    }

    /**
     * Builds a query under group 0x03 for keys 1 and 2 only; both send no payload with
     * DATA_ACK_MSK, giving a 5-byte frame whose length byte is 0.
     */
    public List<EncodeDataType> encodePublicGetData(int keyPrefix) {
        List<EncodeDataType> encodeDataTypes = new ArrayList<EncodeDataType>();
        int seqNum = 0;
        byte[] buf = new byte[20];
        buf[seqNum++] = 0x03;
        buf[seqNum++] = 0x10;
        buf[seqNum++] = (byte) keyPrefix;
        switch (keyPrefix) {
            case 1:
                buf[seqNum++] = DATA_ACK_MSK;
                buf[seqNum++] = 0;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (seqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "线程==" + Thread.currentThread().getName() + "   打包APP下发数据----获取设备支持类型");
                pushEncodeDataToList(encodeDataTypes, buf, seqNum);
                break;
            case 2:
                buf[seqNum++] = DATA_ACK_MSK;
                buf[seqNum++] = 0;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (seqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "线程==" + Thread.currentThread().getName() + "  打包APP下发数据----获取上次同步UTC");
                pushEncodeDataToList(encodeDataTypes, buf, seqNum);
                break;
        }
        // Logged for every call, including when an unhandled key left the list empty.
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "此时打包好的数据" + encodeDataTypes.toString());
        return encodeDataTypes;
    }
    //打包设备键值  =================== end ==========================

    //打包Android键值  =================== start ==========================
    public List<EncodeDataType> encodePublicAndroidInfoData(int keyPrefix, Object element) {
        // Pushes phone events to the device under group 0x02, using a larger 69-byte buffer so
        // caller number or message text fits; element must match the key's type or the cast throws
        // ClassCastException, and other keys return an empty list.
        List<EncodeDataType> pktToSendList = new ArrayList<EncodeDataType>();
        int encodeSeqNum = 0;
        byte[] encodeDataBuf = new byte[69];
        encodeDataBuf[encodeSeqNum++] = 0x02;
        encodeDataBuf[encodeSeqNum++] = 0x10;
        encodeDataBuf[encodeSeqNum++] = (byte) keyPrefix;
        switch (keyPrefix) {
            case 1:
                // incoming call
                Array.AndroidCallInfo androidCallInfo = (Array.AndroidCallInfo) element;
                encodeDataBuf[encodeSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeSeqNum++] = 0;
                encodeDataBuf[encodeSeqNum++] = (byte) androidCallInfo.ctrlCode;
                // Bit 0x02 of RemindField enables the caller number; phoneNumLen bytes are copied
                // after the control code, leaving room for 63 bytes in the 69-byte buffer.
                if ((Array.deviceSurport.RemindField & 0x02) != 0) {
                    // 有来电号码
                    for (int i = 0; i < androidCallInfo.phoneNumLen; i++) {
                        encodeDataBuf[encodeSeqNum++] = androidCallInfo.phoneNumber[i];
                    }
                }
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeSeqNum);
                break;
            case 2:
                // message
                Array.AndroidMsgInfo androidMsgInfo = (Array.AndroidMsgInfo) element;
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_SEND_COM, "消息 type ==" + androidMsgInfo.msgType);
                Log.d("moofit", "UPLOAD_ANDROID_MESSAGE_KEY");
                encodeDataBuf[encodeSeqNum++] = CONFIRM_ACK_MSK;
                encodeDataBuf[encodeSeqNum++] = 0;
                encodeDataBuf[encodeSeqNum++] = (byte) androidMsgInfo.msgTotal;
                encodeDataBuf[encodeSeqNum++] = (byte) androidMsgInfo.msgType;
                // Bit 0x08 of RemindField enables the time and text; without it only the message
                // total and type are sent. With it the fixed part is 9 bytes, so up to 60 text
                // bytes fit.
                if ((Array.deviceSurport.RemindField & 0x08) != 0) {
                    encodeDataBuf[encodeSeqNum++] = (byte) androidMsgInfo.msgWhenHH;
                    encodeDataBuf[encodeSeqNum++] = (byte) androidMsgInfo.msgWhenMM;
                    for (int i = 0; i < androidMsgInfo.msgContxtLen; i++) {
                        encodeDataBuf[encodeSeqNum++] = androidMsgInfo.msgContxt[i];
                    }
                }
                encodeDataBuf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (encodeSeqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                // The hex dump covers the whole 69-byte buffer, including unused trailing zeros,
                // not just the encodeSeqNum bytes that form the frame.
                LogUtils.e(TAG, BleConstanst.BLE_DATA_OPATION, "Android消息==" + HexUtil.encodeHexStr(encodeDataBuf));
                pushEncodeDataToList(pktToSendList, encodeDataBuf, encodeSeqNum);
                break;
        }
        return pktToSendList;
    }
    //打包Android键值  =================== end ==========================

    //打包CC键值  =================== start ==========================

    public List<EncodeDataType> encodePublicGetNrtData(int keyPrefix) {
        // Builds a payload-free query under group 0x04 for keys 0 to 6; each gives a 5-byte frame
        // with DATA_ACK_MSK and length 0, and other keys give an empty list.
        List<EncodeDataType> encodeDataTypes = new ArrayList<EncodeDataType>();
        int seqNum = 0;
        byte[] buf = new byte[20];
        buf[seqNum++] = 0x04;
        buf[seqNum++] = 0x10;
        buf[seqNum++] = (byte) keyPrefix;
        switch (keyPrefix) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                buf[seqNum++] = DATA_ACK_MSK;
                buf[seqNum++] = 0;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (seqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(encodeDataTypes, buf, seqNum);
                break;
        }
        return encodeDataTypes;
    }

    // 打包体脂秤指令
    public List<EncodeDataType> encodePublicScaleCommandData(int keyPrefix, Object element) {
        // Sends a two-byte command to a scale under group 0x05 for key 1 only; the element must be
        // a byte array of at least two bytes, and any bytes after the second are ignored.
        List<EncodeDataType> encodeDataTypes = new ArrayList<EncodeDataType>();
        int seqNum = 0;
        byte[] buf = new byte[20];
        buf[seqNum++] = 0x05;
        buf[seqNum++] = 0x10;
        buf[seqNum++] = (byte) keyPrefix;
        switch (keyPrefix) {
            case 1:
                // custom two-byte command
                byte[] ctmCmd = (byte[]) element;

                buf[seqNum++] = CONFIRM_ACK_MSK;
                buf[seqNum++] = 0;
                buf[seqNum++] = ctmCmd[0];
                buf[seqNum++] = ctmCmd[1];
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (seqNum - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(encodeDataTypes, buf, seqNum);
                break;
        }
        return encodeDataTypes;
    }
    // 打包体脂秤指令


    // 打包文件接口 和 终端配置 指令
    public List<EncodeDataType> encodePublicAccessFileData(int CMD, Object object) {
        // Builds file and terminal configuration frames under group 0x06 in a growable byte list:
        // key 1 is a payload-free query, 2 names one file, 3 yields one frame per file, and 4
        // sends the local time zone. Unknown keys return an empty list.
        List<EncodeDataType> dataToSendList = new ArrayList<EncodeDataType>();
        List<Byte> data = new ArrayList<>();
        data.add((byte) 0x06);
        data.add((byte) 0x10);
        data.add((byte) CMD);
        switch (CMD) {
            case 1:
                //SEQ
                data.add((byte) DATA_ACK_MSK);
                //LEN
                data.add((byte) 0x00);
                break;
            case 2:
                // A non-String object, an empty name, or an ASCII conversion giving null or no
                // bytes leaves only the 3 header bytes, which the size check after the switch
                // turns into an empty result.
                if (object instanceof String) {
                    String fileNameToDelete = (String) object;
                    int fileNameLen = fileNameToDelete.length();
                    if (fileNameLen != 0) {
                        byte[] strNameBytes = HexUtil.getASCIIBytes(fileNameToDelete);
                        if (strNameBytes == null || strNameBytes.length == 0) {
                            break;
                        }
                        //SEQ
                        data.add((byte) DATA_ACK_MSK);
                        //LEN
                        data.add((byte) 0);
                        //文件名长度
                        data.add((byte) (strNameBytes.length & 0xff));
                        //文件名
                        for (byte nameByte : strNameBytes) {
                            data.add(nameByte);
                        }
                    }
                }
                break;
            case 3:
                if (!(object instanceof List)) {
                    break;
                }
                List<Array.FileToDeleteInfo> fileToDeleteList = (List<Array.FileToDeleteInfo>) object;
                // The header written before the switch is cleared and rebuilt per file, since each
                // file is a separate frame; this case returns directly and skips the shared tail,
                // and an empty file list gives an empty result.
                data.clear();
                for (Array.FileToDeleteInfo fileInfo : fileToDeleteList) {
                    data.add((byte) 0x06);
                    data.add((byte) 0x10);
                    data.add((byte) CMD);
                    //SEQ
                    data.add((byte) CONFIRM_ACK_MSK);
                    //LEN
                    data.add((byte) 0);
                    //file flag
                    data.add(fileInfo.fileFlag);
                    //文件名长度
                    data.add(fileInfo.fileNameLength);
                    byte[] nameBytes = fileInfo.fileNameBytes;
                    //文件名
                    for (byte nameByte : nameBytes) {
                        data.add(nameByte);
                    }
                    //修改data里面Length 的那个值
                    data.set(4, (byte) (data.size() - 4 - 1));
                    byte[] dataToSend = HexUtil.byteListToByteArray(data);
                    // Emptying the list after conversion lets the next file start its frame from
                    // index 0.
                    data.clear();
                    pushEncodeDataToList(dataToSendList, dataToSend, dataToSend.length);
                }
                return dataToSendList;
            case 4:
                // Offset in seconds from TimeUtils, positive east of UTC and negative west.
                int zoneOffsetSecs = TimeUtils.getZoneOffset();//如果是正区  就是正值  反之负值
                byte[] utcZoneOffBytes = HexUtil.intToByteArray(zoneOffsetSecs);
                String zoneStr = "";
                // A zero offset fails the strict comparison and is sent with the "W" letter.
                if (zoneOffsetSecs > 0) {
                    //东区
                    zoneStr = "E";
                } else {
                    //西区
                    zoneStr = "W";
                }
                byte[] zoneStrByte = HexUtil.getASCIIBytes(zoneStr);
                //SEQ
                data.add((byte) CONFIRM_ACK_MSK);
                //LEN
                data.add((byte) 0);

                //时区
                data.add(zoneStrByte[0]);
                data.add(utcZoneOffBytes[2]);
                data.add(utcZoneOffBytes[3]);
                break;
            default:
                return dataToSendList;
        }
        // Only the key 2 path can arrive here without its SEQ and length bytes; without this check
        // data.set(4) would throw IndexOutOfBoundsException on a 3-element list.
        if (data.size() <= ENCODE_PKT_KEY_VAL_LEN_Pos) {
            return dataToSendList;
        }
        //修改data里面Length 的那个值
        data.set(4, (byte) (data.size() - 4 - 1));
        byte[] dataToSend = HexUtil.byteListToByteArray(data);
        pushEncodeDataToList(dataToSendList, dataToSend, dataToSend.length);
        data.clear();
        return dataToSendList;
    }

    /**
     * Builds hub configuration frames under group 0x07. Each key first checks the object's type
     * and its static isValid, returning an empty list on failure; the SEQ byte is 2 for a get and
     * 1 for a set, and most keys then send a byte that is 0 for get and 1 for set. The length is
     * patched once after the switch.
     */
    public List<EncodeDataType> encodePublicAccessHubData(int CMD, Object object) {
        List<EncodeDataType> dataToSendList = new ArrayList<EncodeDataType>();
        List<Byte> data = new ArrayList<>();
        data.add((byte) 0x07);
        data.add((byte) 0x10);
        data.add((byte) CMD);
        switch (CMD) {
            case 1:
                // login
                if (!(object instanceof String)) {
                    return dataToSendList;
                }

                String loginPWd = (String) object;
                // The password must pass LoginStatus.isValidHubPwd; its ASCII bytes are appended
                // with no length prefix, so the length byte at index 4 is the only size marker.
                if (!LoginStatus.isValidHubPwd(loginPWd)) {
                    return dataToSendList;
                }
                //SEQ
                data.add((byte) 1);
                //LEN
                data.add((byte) 0);
                //pwd
                byte[] loginPWdArr = HexUtil.getASCIIBytes(loginPWd);
                Util.byteToList(loginPWdArr, 0, loginPWdArr.length, data);
                break;

            case 2:
                // hub password
                if (!(object instanceof GetOrSetHubPwd)) {
                    return dataToSendList;
                }

                GetOrSetHubPwd getOrSetHubPwdData = (GetOrSetHubPwd) object;
                if (!GetOrSetHubPwd.isValid(getOrSetHubPwdData)) {
                    return dataToSendList;
                }

                boolean isGet = getOrSetHubPwdData.isGetOrSet();
                boolean isNeedPwd = getOrSetHubPwdData.isNeedPwd();
                String passwd = getOrSetHubPwdData.getPwd();
                //SEQ
                data.add((byte) (isGet ? 2 : 1));
                //LEN
                data.add((byte) 0);
                //get no
                data.add((byte) (isGet ? 0 : 1));

                // A get sends only the get/set flag and no value.
                if (isGet) {
                    //Set From Device
                } else {
                    //need passwd no
                    data.add((byte) (isNeedPwd ? 1 : 0));
                    // The password bytes follow only when one is required; otherwise the frame
                    // ends at the need flag.
                    if (isNeedPwd) {
                        byte[] passwdArr = HexUtil.getASCIIBytes(passwd);
                        Util.byteToList(passwdArr, 0, passwdArr.length, data);
                    }
                }
                break;

            case 3:
                // wifi working mode
                if (!(object instanceof GetOrSetWifiWorkingMode)) {
                    return dataToSendList;
                }

                GetOrSetWifiWorkingMode wifiMode = (GetOrSetWifiWorkingMode) object;
                if (!GetOrSetWifiWorkingMode.isValid(wifiMode)) {
                    return dataToSendList;
                }

                boolean isGetWifiWorkingMode = wifiMode.isGetOrSet();
                //SEQ
                data.add((byte) (isGetWifiWorkingMode ? 2 : 1));
                //LEN
                data.add((byte) 0);
                //get no
                data.add((byte) (isGetWifiWorkingMode ? 0 : 1));

                if (isGetWifiWorkingMode) {
                    //Set From Device
                } else {
                    data.add((byte) wifiMode.getWifiWorkingMode().getVal());
                }
                break;

            case 4:
                // wifi station info
                if (!(object instanceof GetOrSetWifiStaInfo)) {
                    return dataToSendList;
                }

                GetOrSetWifiStaInfo staInfo = (GetOrSetWifiStaInfo) object;
                if (!GetOrSetWifiStaInfo.isValid(staInfo)) {
                    return dataToSendList;
                }

                // Here the byte after the length is the operation's own value rather than a 0 or 1
                // derived from a get flag.
                boolean isGetWifiStaInfo = GetOrSetWifiStaInfo.Operation.GetWifiStaInfo == staInfo.getOperation();
                //SEQ
                data.add((byte) (isGetWifiStaInfo ? 2 : 1));
                //LEN
                data.add((byte) 0);
                //get no
                data.add((byte) (staInfo.getOperation().getVal()));

                if (isGetWifiStaInfo) {
                    //Set From Device
                } else {
                    WifiStaInfo wifiStaInfo = staInfo.getWifiStaInfo();
                    WifiStaInfo.AuthMode authMode = wifiStaInfo.getAuthMode();
                    WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm = wifiStaInfo.getEncryptionAlgorithm();

                    //SSID length
                    data.add((byte) wifiStaInfo.getSsid().getBytes().length);
                    //SSID
                    byte[] ssidArr = wifiStaInfo.getSsid().getBytes();
                    Util.byteToList(ssidArr, 0, ssidArr.length, data);
                    //Auth Mode
                    data.add((byte) authMode.getVal());
                    //Encryption Algorithm
                    data.add((byte) encryptionAlgorithm.getVal());

                    //Passwd length
                    boolean isSecurity = (WifiStaInfo.AuthMode.OPEN != authMode) && (WifiStaInfo.EncryptionAlgorithm.NONE != encryptionAlgorithm);
                    data.add((byte) (isSecurity ? wifiStaInfo.getPwd().getBytes().length : 1));
                    //Passwd
                    byte[] passwdArr = isSecurity ? (wifiStaInfo.getPwd().getBytes()) : (new byte[]{0});
                    Util.byteToList(passwdArr, 0, passwdArr.length, data);
                }
                break;

            case 5:
                // wifi socket info
                if (!(object instanceof GetOrSetWifiSocketInfo)) {
                    return dataToSendList;
                }

                GetOrSetWifiSocketInfo getOrSetWifiSocketInfo = (GetOrSetWifiSocketInfo) object;
                if (!GetOrSetWifiSocketInfo.isValid(getOrSetWifiSocketInfo)) {
                    return dataToSendList;
                }
                boolean isGetSocketInfo = getOrSetWifiSocketInfo.isGetOrSet();
                //SEQ
                data.add((byte) (isGetSocketInfo ? 2 : 1));
                //LEN
                data.add((byte) 0);
                //get no
                data.add((byte) (isGetSocketInfo ? 0 : 1));
                //Socket A or B
                data.add((byte) (getOrSetWifiSocketInfo.isSocketAOrSocketB() ? 0 : 1));

                if (isGetSocketInfo) {
                    //Set From Device
                } else {
                    WifiSocketInfo wifiSocketInfo = getOrSetWifiSocketInfo.getWifiSocketInfo();
                    //Network Protocol
                    data.add((byte) (wifiSocketInfo.getNetworkProtocol().getVal() + 1));
                    //Network Role
                    data.add((byte) (wifiSocketInfo.getNetworkRole().getVal() + 1));

                    byte[] ipOrDomainNameDataArr = wifiSocketInfo.getIpOrDomainName().getBytes();
                    //IP or DomainName Data Length
                    data.add((byte) ipOrDomainNameDataArr.length);
                    //IP or DomainName Data
                    Util.byteToList(ipOrDomainNameDataArr, 0, ipOrDomainNameDataArr.length, data);

                    // The port bytes carry their own one-byte length prefix, as given by
                    // getPortByteArray.
                    byte[] localPortData = wifiSocketInfo.getPortByteArray();
                    //Port Data Length
                    data.add((byte) localPortData.length);
                    //Port Data
                    Util.byteToList(localPortData, 0, localPortData.length, data);
                }
                break;

            case 6:
                // internal or external net mode
                if (!(object instanceof GetOrSetInternalOrExternalNetMode)) {
                    return dataToSendList;
                }

                GetOrSetInternalOrExternalNetMode getOrSetInternalOrExternalNetMode = (GetOrSetInternalOrExternalNetMode) object;
                if (!GetOrSetInternalOrExternalNetMode.isValid(getOrSetInternalOrExternalNetMode)) {
                    return dataToSendList;
                }

                boolean isGetInternalOrExternalNetMode = getOrSetInternalOrExternalNetMode.isGetOrSet();
                //SEQ
                data.add((byte) (isGetInternalOrExternalNetMode ? 2 : 1));
                //LEN
                data.add((byte) 0);
                //get no
                data.add((byte) (isGetInternalOrExternalNetMode ? 0 : 1));

                if (isGetInternalOrExternalNetMode) {
                    //Set From Device
                } else {
                    //Internal Or External Net Working Mode
                    data.add((byte) getOrSetInternalOrExternalNetMode.getInternalOrExternalNetMode().getVal());
                }
                break;

            case 7:
                // hub remarks
                if (!(object instanceof GetOrSetHubRemarks)) {
                    return dataToSendList;
                }

                GetOrSetHubRemarks getOrSetHubRemarks = (GetOrSetHubRemarks) object;
                if (!GetOrSetHubRemarks.isValid(getOrSetHubRemarks)) {
                    return dataToSendList;
                }

                boolean isGetHubRemarks = getOrSetHubRemarks.isGetOrSet();
                //SEQ
                data.add((byte) (isGetHubRemarks ? 2 : 1));
                //LEN
                data.add((byte) 0);
                //get no
                data.add((byte) (isGetHubRemarks ? 0 : 1));

                if (isGetHubRemarks) {
                    //Set From Device
                } else {
                    // Remark bytes are appended raw, without a length prefix of their own.
                    byte[] hubRemarksArr = getOrSetHubRemarks.getRemarks();
                    Util.byteToList(hubRemarksArr, 0, hubRemarksArr.length, data);
                }
                break;

            // Keys 8 and 12 are payload-free requests with SEQ 2, giving a 5-byte frame of length
            // 0.
            case 8:
            case 12:
                //SEQ
                data.add((byte) 2);
                //LEN
                data.add((byte) 0);
                break;

            // Keys 9, 10 and 11 are payload-free with SEQ 1.
            case 9:
            case 10:
            case 11:
                //SEQ
                data.add((byte) 1);
                //LEN
                data.add((byte) 0);
                break;

            default:
                return dataToSendList;
        }
        //修改data里面Length 的那个值
        data.set(4, (byte) (data.size() - 4 - 1));
        byte[] dataToSend = HexUtil.byteListToByteArray(data);
        pushEncodeDataToList(dataToSendList, dataToSend, dataToSend.length);
        data.clear();
        return dataToSendList;
    }
}
//打包CC键值  =================== end ==========================
