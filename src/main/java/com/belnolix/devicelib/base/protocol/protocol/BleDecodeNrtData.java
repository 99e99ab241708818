/*
 * Decodes non-real-time history records that a BLE device sends as arrays of byte values, one int
 * per byte, and collects them in one NrtDataTypeModel. DecodePublicGetNrtDataCmdid sends command 4
 * to the common decoder and command 7 to the file decoder. Each decoder reads a key at the given
 * offset and its payload three positions later. Decoded records build up in the shared model
 * across calls. A key of 255 clears Array.isGettingNrtData and passes the model to the
 * ParseRecieveDataCallback, and onClearHistoryData empties the model's lists. In the common
 * decoder, each record-producing key is parsed only when its bit in
 * Array.deviceSurport.SaveDataField is set.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import android.content.Context;
import android.util.Log;

import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DaysTotal;
import com.belnolix.devicelib.base.protocol.entity.FileInfo;
import com.belnolix.devicelib.base.protocol.entity.HeartRateData;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.PureStepHistoryData;
import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.SportTypeCntEntity;
import com.belnolix.devicelib.base.protocol.entity.StepData;
import com.belnolix.devicelib.base.protocol.interfaces.ClearHistoryDataCallback;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements ClearHistoryDataCallback, so the object that gathers decoded records is also the one
 * that empties them. Because the model is instance state, all packets of one transfer must reach
 * the same instance.
 */
public class BleDecodeNrtData implements ClearHistoryDataCallback {


    private static Context context;
    private final static String TAG = "BleDecodeNrtData"; // log tag

    private final static int CMDID_Pos              = 0;        // cmd id位置
    private final static int VERSION_AND_UTILIZE_Pos= 1;        // 版本号和复合的位置，例如UTILIZE_PRIVATE_MSK、CONFIRM_ACK_MSK
    private final static int KEY_Pos                = 0;        // key的位置
    private final static int KEY_VAL_LEN_Pos        = 2;        // key 值长度的位置
    private final static int KEY_VAL_Pos            = 3;        // key 值的起始位置
    private final static int PACKET_HEADER_LEN      = 2;        // 数据包头长度
    private final static int KEY_HEADER_LEN         = 2;        // 一段KEY VALUE 头部长度，包括key和数据长度
    private final static int KEY_LEN                = 1;        // key长度

    /** 版本号和复合掩码区分开 **/
    private final static int VERSION_DEFAULT_MSK    = 0xF0;     // 版本号的默认值
    private final static int CONFIRM_ACK_MSK        = 0x01;     // 确认包掩码，最低位代表是否需要确认包
    private final static int UTILIZE_PRIVATE_MSK    = 0x08;     // 包使用私有协议的掩码，第3比特位代表是否使用私有协议

    /** ACK类掩码 **/
    private final static int ACK_MSK                = 0x03;     // ACK掩码
    private final static int ACK_SUCCESS            = 0x00;     // ACK 回复OK
    private  static final int ACK_LEN_VALID_ERROR   = 0x01;     // ACK 数据段长度溢出

    /**
     * Accumulator shared by both decoders: every decoded record is added to one of its lists. The
     * same object is handed to the callback on each key 255, and only onClearHistoryData empties
     * it.
     */
    private NrtDataTypeModel nrtDataTypeModel = new NrtDataTypeModel();
    /**
     * Null until setParseRecieveDataCallback is called. It must be set before a key 255 packet or
     * a file key 2 packet arrives, because those branches call it directly.
     */
    private AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback = null;

    /**
     * @return ParseRecieveDataCallback
     * 解析完成后的结果回调
     */
    public AppLayerGroupData.ParseRecieveDataCallback getParseRecieveDataCallback() {
        return parseRecieveDataCallback;
    }

    /**
     * @param parseRecieveDataCallback
     * init 回调
     */
    public void setParseRecieveDataCallback(AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback) {
        this.parseRecieveDataCallback = parseRecieveDataCallback;
    }

    /**
     * Get NRT data
     * @param cmdid 4: common data, 7: file data
     * @param srcData source data
     * @param poffset start position of data field
     * @param dlen length of data field
     */
    public void DecodePublicGetNrtDataCmdid(int cmdid,int[] srcData, int poffset, int dlen){
        // Any cmdid other than 4 or 7 matches no case and is ignored.
        switch (cmdid) {
            case 4:
                decodePublicCommonNrtData(cmdid, srcData, poffset, dlen);
                break;
            case 7:
                decodePublicFileNrtData(cmdid, srcData, poffset, dlen);
        }
    }


    /**
     * 解析主包写类事件
     *
     * @param cmdid     解析内层包的CMDID
     * @param value     包数据
     * @param poffset   偏移，从0开始偏移
     * @param dlen      包数据长度
     */

    public void decodePublicCommonNrtData(int cmdid, int[] value, int poffset, int dlen) {

        int endposition = poffset + 0; // key的位置
        int startposition = poffset + 3; // key 值的起始位置

        // Returns before the key is read when the offset lies outside the array, so
        // value[endposition] below is always in bounds.
        if (poffset < 0 || poffset >= value.length) {
            return;
        }
        // Clamps dlen so that startposition + dlen never passes the end of value. For example,
        // with 20 values, poffset 0 and dlen 30, dlen becomes 17. If startposition is already past
        // the end, dlen becomes 0 and no record loop runs.
        if (dlen > value.length - startposition) {
            dlen = Math.max(value.length - startposition, 0);
        }

        // 心率数据分支结束后会继续进入步数数据分支，所以在 switch 外初始化
        int i = 0, j;

        int[] keyposition = new int[]{poffset};
        keyposition[0] = dlen;

        // Formats in the default time zone; a new formatter is built on every call.
        SimpleDateFormat simpleDateFormatLongtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "DATA_KEY==" + value[endposition]);
        // The key byte selects the record type; each branch reads at most dlen values from
        // startposition and appends to nrtDataTypeModel.
        switch (value[endposition]){

            /** 数据结束 **/
            case 255:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "结束包数据-------");
                LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "解析大数据结束：" );
                Log.d("ble-" + "NrtDateDecode","Nrt END ");
                // Marks the history transfer finished before reporting, then hands over the whole
                // model, which still holds records from earlier packets until onClearHistoryData
                // runs.
                Array.isGettingNrtData=false;
                parseRecieveDataCallback.onParseRecieveData(cmdid, 255, nrtDataTypeModel);
                break;

            /** 运动细分数据 **/
            case 1:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "运动细分数据-------");
                // Key 1 records are a count byte, a 4-byte big-endian time in seconds, then
                // count/2 pairs of step and calorie bytes, one pair per minute. Example: count 4
                // at time T gives two StepData, at T and at T + 60.
                if ((Array.deviceSurport.SaveDataField & 1) != 0) {
                    for (i = 0; dlen > i;) {
                        // A record needs its 5-byte header (count plus time) before anything is
                        // read; a shorter tail ends the loop.
                        if (i + 5 > dlen) break;
                        int count = value[(startposition + i++)];

                        // 32位秒
                        long returnuid = (long) ((value[startposition + i] << 24) + (value[startposition + i + 1] << 16)
                                + (value[startposition + i + 2] << 8) + value[startposition + i + 3]) - TimeUtils.getZoneOffset();
                        // The time was combined as an int, widened to long and had the zone offset
                        // removed; i now points at the first pair.
                        i += 4;
                        // Stops if the pairs would run past dlen; the inner loop then consumes
                        // (count / 2) * 2 values.
                        if (i + (count / 2) * 2 > dlen) break;

                        // 每份数据 2 字节：步数(1) 卡路里(1)，间隔 60 秒
                        for (j = 0; j < count / 2; j++) {
                            StepData stepData = new StepData();
                            int steps = value[startposition + i++];
                            int calorie = value[startposition + i++];
                            String timeStr = simpleDateFormatLongtime.format(new Date(returnuid * 1000L).getTime());
                            stepData.setSteptime(timeStr);
                            stepData.setStepdata(steps);
                            stepData.setCaloriedata(calorie);
                            // The first 10 characters of the yyyy-MM-dd HH:mm:ss text are the date
                            // part, used as the day mark.
                            stepData.setMarktime(timeStr.substring(0, 10));
                            // Stores the time in seconds, narrowed to int.
                            stepData.setUtctime((int) returnuid);
                            nrtDataTypeModel.getListstep().add(stepData);
                            returnuid += 60;
                        }
                    }
                }
                break;

            /** 心率数据 **/
            case 2:
            case 7:
            case 8:
                // 心率数据时间间隔(秒)，按 key 区分
                long heartRateInterval = 2;
                if (value[endposition] == 2) {
                    heartRateInterval = 600;
                } else if (value[endposition] == 7) {
                    heartRateInterval = 5;
                }
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "解析心率数据-------");
                // Each record is a count byte, a 4-byte big-endian time, then count one-byte heart
                // rates.
                boolean isDealerSurpport = ((Array.deviceSurport.SaveDataField & 2) != 0);
                if (isDealerSurpport){
                    for (i = 0; dlen > i;) {

                        // Setting i to dlen before the break matters because control falls into
                        // the key 9 branch, whose loop starts from the current i.
                        if (i + 5 > dlen) {
                            i = dlen;
                            break;
                        }
                        int count = value[(startposition + i++)];

                        long returnuid = (value[startposition + i] << 24) + (value[startposition + i + 1] << 16)
                                + (value[startposition + i + 2] << 8) + value[startposition + i + 3];
                        i += 4;
                        returnuid -= TimeUtils.getZoneOffset();

                        // A negative count, or one whose samples would pass dlen, ends parsing
                        // with i set to dlen.
                        if (count < 0 || i + count > dlen) {
                            i = dlen;
                            break;
                        }
                        int[] userValue = new int[(count)];
                        System.arraycopy(value, i + startposition, userValue, 0, userValue.length);

                        // Example: key 7, count 3 and time T give samples at T, T + 5 and T + 10
                        // seconds, each with utc in milliseconds.
                        for (j = 0; j < userValue.length;) {
                            HeartRateData heartRateData = new HeartRateData();

                            // 设置同步的每份数据的时间
                            heartRateData.setUtc(returnuid * 1000L);
                            heartRateData.setTime( simpleDateFormatLongtime.format(heartRateData.getUtc()));
                            heartRateData.setHeartRate(userValue[j++]);

                            nrtDataTypeModel.getListHeartRateData().add(heartRateData);

                            returnuid += heartRateInterval;
                        }
                        // Skips past the sample bytes so i lands on the next count byte. Since
                        // every check keeps i + count within dlen, the loop exits with i equal to
                        // dlen.
                        i += count;
                    }
                } else {
                    // With the feature bit off, i is still set to dlen, so the key 9 loop reached
                    // by fall-through reads nothing.
                    i = dlen;
                }
                // 无 break，继续进入步数数据分支

            /** 步数数据 **/
            case 9:
                // When entered directly with key 9, i is 0 from its initialisation. When reached
                // by fall-through from a heart-rate key, i equals dlen, so only this log line
                // runs.
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "步数数据-------key:9");
                if ((Array.deviceSurport.SaveDataField & 1) != 0) {
                    // Each record is a count byte, a 4-byte time, one byte giving the last
                    // sample's length in minutes, then count bytes holding two-byte step values.
                    for (; dlen > i;) {

                        // Requires the full 6-byte header before reading.
                        if (i + 6 > dlen) break;
                        int count = value[(startposition + i++)];

                        // 32位秒
                        int[] data = new int[]{
                                value[(i++) + startposition], value[(i++) + startposition], value[(i++) + startposition], value[(i++) + startposition]
                        };
                        // The time and the step values are combined through HexUtil. The zone
                        // offset is removed only after the length check below.
                        long returnuid = HexUtil.byteIntArrayToInt(data);

                        // 最后一份数据的时间长度(分钟)
                        int lastStepTimeLength = value[(i++) + startposition];
                        if (count < 0 || i + count > dlen) break;

                        returnuid -= TimeUtils.getZoneOffset();

                        // 每份步数 2 字节
                        int[] userValue = new int[(count)];
                        System.arraycopy(value, i + startposition, userValue, 0, userValue.length);
                        i += count;
                        // 每份步数数据的时间间隔(15 * 60秒)
                        int ms = 15 * 60;
                        // Walks the pairs (j - 1, j), so count 4 gives two samples and an odd
                        // final byte is not read. Example: count 4 at time T gives a 15-minute
                        // sample at T and one at T + 900 that lasts lastStepTimeLength minutes.
                        for (j = 1; j < userValue.length; ) {

                            PureStepHistoryData pureStepHistoryData = new PureStepHistoryData();

                            int steps = HexUtil.byteIntArrayToInt(userValue[j - 1], userValue[j]);
                            pureStepHistoryData.setSteps(steps);

                            pureStepHistoryData.setStartUTC(returnuid * 1000L);
                            pureStepHistoryData.setStartTime(simpleDateFormatLongtime.format(pureStepHistoryData.getStartUTC()));
                            // Only the pair whose second byte is the last value gets the final
                            // length reported by the device; earlier pairs are fixed 15-minute
                            // slots.
                            if(j+1 == userValue.length){
                                pureStepHistoryData.setDurationInMinutes(lastStepTimeLength);
                            }else {
                                pureStepHistoryData.setDurationInMinutes(15);
                            }
                            nrtDataTypeModel.getPureStepHistoryDataList().add(pureStepHistoryData);
                            j += 2;

                            returnuid += ms;
                        }
                    }
                }
                break;

            /** 单车数据 **/
            case 3:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "单车数据-------");
                // Key 3 is only logged; its payload is not decoded and nothing is added to the
                // model.
                if ((Array.deviceSurport.SaveDataField & 4) == 4) {
                    // 单车数据不解析
                }
                break;

            /** 训练数据 **/
            case 4:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "训练数据-------");
                // Key 4 is only logged; its payload is not decoded and nothing is added to the
                // model.
                if ((Array.deviceSurport.SaveDataField & 8) == 8) {
                    // 训练数据不解析
                }
                break;

            /** 睡眠数据 **/
            case 5:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "睡眠数据-------");
                // Each record is a count byte, a 4-byte big-endian time, then count one-byte sleep
                // values taken 5 minutes apart.
                if ((Array.deviceSurport.SaveDataField & 0x10) != 0) {
                    for (i = 0; dlen > i;) {
                        if (i + 5 > dlen) break;
                        int count = value[(startposition + i++)];
                        long returnuid = (value[startposition + i] << 24) + (value[startposition + i + 1] << 16)
                                + (value[startposition + i + 2] << 8) + value[startposition + i + 3];
                        i += 4;
                        returnuid -= TimeUtils.getZoneOffset();
                        if (count < 0 || i + count > dlen) break;
                        // A time below 1000000000 seconds is only logged as an error; the record
                        // is still decoded.
                        if(returnuid < 1000000000L)
                            LogUtils.e(TAG,BleConstanst.BLE_DECODE_RECEIVE_DATA,"睡眠数据错误！！！！");

                        for (j = 0; j < count; j++) {
                            SleepData sleepData = new SleepData();

                            long timestamp = returnuid*1000L;
                            // The sleep time is kept in seconds, while the formatted text is built
                            // from milliseconds.
                            sleepData.setSleeptime(returnuid);
                            sleepData.setSleepdata(value[startposition + i++]);
                            String timeStr = simpleDateFormatLongtime.format(new Date( timestamp ).getTime());
                            int hour = Integer.valueOf(timeStr.substring(11,13));
                            // Samples up to hour 12 keep their own date. Later samples are shifted
                            // 12 hours forward, so they count toward the next day. Example: 23:30
                            // becomes 11:30 the next day and takes that next date, while 12:59
                            // keeps its own date because hour 12 passes the test.
                            if(hour<=12)
                                sleepData.setMarktime(timeStr.substring(0,10));
                            else
                                sleepData.setMarktime(simpleDateFormatLongtime.format(new Date( timestamp + 1000 * 3600 * 12 ).getTime()).substring(0,10));
                            LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "睡眠数据：" + sleepData.toString());
                            nrtDataTypeModel.getListsleep().add(sleepData);
                            // The next sample is 300 seconds later.
                            returnuid += ( 60 * 5 );
                        }
                    }
                }
                break;

            /** 总计数据 **/
            case 6:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "每天的总数据-------");
                if ((Array.deviceSurport.SaveDataField & 0x20) != 0) {
                    for (i = 0; dlen > i;) {

                        // Record layout: time (4), total steps (4), calories (4), 12 bytes in all.
                        // A record with fewer than 12 bytes left ends the loop.
                        if (i + 12 > dlen) break;
                        // 32位秒
                        long returnuid = (value[startposition + i] << 24) + (value[startposition + i + 1] << 16)
                                + (value[startposition + i + 2] << 8) + value[startposition + i + 3];
                        // Unlike the other keys, the zone offset is not subtracted from returnuid
                        // itself. It is removed only when the time text is built, so setUtc
                        // receives the raw device value.
                        i += 4;

                        int totalStep = 0;
                        // A read error is logged and leaves totalStep at 0, while i still advances
                        // by 4, which keeps later records aligned.
                        try {
                            totalStep = (value[startposition + i] << 24) + (value[startposition + i + 1] << 16)
                                    + (value[startposition + i + 2] << 8) + value[startposition + i + 3];
                        } catch (Exception e) {
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "同步异常  " + e.getMessage());
                        }
                        i += 4;

                        int totalKll = 0;
                        try {
                            totalKll = (value[startposition + i] << 24) + (value[startposition + i + 1] << 16)
                                    + (value[startposition + i + 2] << 8) + value[startposition + i + 3];
                        } catch (Exception e) {
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "同步异常  " + e.getMessage());
                        }
                        i += 4;

                        // Formatted from milliseconds after the zone offset is subtracted.
                        String simpleDateFormatLongtimes = simpleDateFormatLongtime.format(new Date((returnuid - TimeUtils.getZoneOffset()) * 1000L));

                        DaysTotal daysTotal = new DaysTotal();
                        daysTotal.setUtc((int) returnuid);

                        daysTotal.setTotalStpe(totalStep);
                        // Calories are divided by 10 with integer division, so 1234 becomes 123.
                        daysTotal.setTotalKcl(totalKll / 10);
                        daysTotal.setTime(simpleDateFormatLongtimes);
                        nrtDataTypeModel.getListdaysTotal().add(daysTotal);
                        LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "整天数据：" + daysTotal.toString());
                    }
                }
                break;

            /** KB100运动细分数据 **/
            case 10:
                // Key 10 is gated on bit 1, the same bit as keys 1 and 9; with that bit off the
                // branch exits before logging.
                if ((Array.deviceSurport.SaveDataField & 1) == 0){
                    break;
                }
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "KB100运动细分数据-------");
                // Each record is 24 bytes: start time 4, end time 4, rest time 3, weight 1, user
                // number 1, weight unit 1, then five 2-byte counts in the order other, atlas
                // swing, pull over, high pull, extension.
                int sportsLength =  24;
                int total = 0;
                // Runs while a full record fits, that is while total + 24 <= dlen. For example,
                // dlen 50 yields two records and leaves 2 bytes unread.
                while (dlen >  total + sportsLength - 1){
                    int[] bytes4 = new int[]{
                            value[total++ + startposition],
                            value[total++ + startposition],
                            value[total++ + startposition],
                            value[total++ + startposition],
                    };
                    // Start and end times have the zone offset removed here and are turned into
                    // milliseconds when stored.
                    long sportStart = HexUtil.byteIntArrayToLong(bytes4) - TimeUtils.getZoneOffset();

                    bytes4 = new int[]{
                            value[total++ + startposition],
                            value[total++ + startposition],
                            value[total++ + startposition],
                            value[total++ + startposition],
                    };
                    long sportEnd = HexUtil.byteIntArrayToLong(bytes4) - TimeUtils.getZoneOffset();

                    int[] bytes3 = new int[]{
                            value[total++ + startposition],
                            value[total++ + startposition],
                            value[total++ + startposition],
                    };
                    // The rest time comes from three bytes combined by HexUtil and is passed to
                    // setRestTimeSeconds.
                    int sportRestTime = HexUtil.byteIntArrayToInt(bytes3);


                    bytes3 = new int[]{
                            value[total++ + startposition]
                    };
                    int weight = HexUtil.byteIntArrayToInt(bytes3);

                    bytes3 = new int[]{
                            value[total++ + startposition]
                    };
                    int userNumber = HexUtil.byteIntArrayToInt(bytes3);

                    bytes3 = new int[]{
                            value[total++ + startposition]
                    };
                    int weightUnit = HexUtil.byteIntArrayToInt(bytes3);

                    int[] bytes2 = new int[]{
                            value[total++ + startposition],
                            value[total++ + startposition]
                    };
                    // The "other" count is read first among the five counts, though it is set
                    // last.
                    int otherSportCnt = HexUtil.byteIntArrayToInt(bytes2);

                    bytes2 = new int[]{
                            value[total++ + startposition],
                            value[total++ + startposition]
                    };
                    int atlasSwingSportCnt = HexUtil.byteIntArrayToInt(bytes2);

                    bytes2 = new int[]{
                            value[total++ + startposition],
                            value[total++ + startposition]
                    };
                    int pullOverSportCnt = HexUtil.byteIntArrayToInt(bytes2);

                    bytes2 = new int[]{
                            value[total++ + startposition],
                            value[total++ + startposition]
                    };
                    int highPullSportCnt = HexUtil.byteIntArrayToInt(bytes2);

                    bytes2 = new int[]{
                            value[total++ + startposition],
                            value[total++ + startposition]
                    };
                    int extensionSportCnt = HexUtil.byteIntArrayToInt(bytes2);

                    SportTypeCntEntity sportTypeCntEntity = new SportTypeCntEntity();
                    sportTypeCntEntity.setStartSportUtc(sportStart*1000L);
                    sportTypeCntEntity.setEndSportUtc(sportEnd*1000L);
                    sportTypeCntEntity.setRestTimeSeconds(sportRestTime);
                    sportTypeCntEntity.setWeight(weight);
                    sportTypeCntEntity.setUserNumber(userNumber);
                    sportTypeCntEntity.setWeightUnit(weightUnit);
                    sportTypeCntEntity.setAtlasSwingSportCnt(atlasSwingSportCnt);
                    sportTypeCntEntity.setPullOverSportCnt(pullOverSportCnt);
                    sportTypeCntEntity.setHighPullSportCnt(highPullSportCnt);
                    sportTypeCntEntity.setExtensionSportCnt(extensionSportCnt);
                    sportTypeCntEntity.setOtherSportCnt(otherSportCnt);
                    nrtDataTypeModel.getListSportTypeCntData().add(sportTypeCntEntity);
                }
                break;


            default:
                break;
        }
    }


    /**
     * Description 读取手环包数据
     *
     * @param cmdid     包CMD id
     * @param value     包数据
     * @param poffset   偏移，从0开始偏移
     * @param dlen      包数据长度
     * @return void
     */
    public void decodePublicFileNrtData(int cmdid, int[] value, int poffset, int dlen) {


        int endposition = poffset + 0; // key的位置
        int startposition = poffset + 3; // key 值的起始位置

        // Same offset and length guards as the common decoder, so the key read is in bounds and
        // dlen never passes the array end.
        if (poffset < 0 || poffset >= value.length) {
            return;
        }
        if (dlen > value.length - startposition) {
            dlen = Math.max(value.length - startposition, 0);
        }

        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "DATA_KEY==" + value[endposition]);

        switch (value[endposition]) {
            /** Fit文件名列表 **/
            case 1:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "Fit文件名列表数据-------");
                int position = 0;
                // Each entry is a name-length byte (fid), a 4-byte file size, then fid bytes of
                // ASCII name. Example: fid 8 makes a 13-byte entry.
                while (dlen > position) {
                    if (position + 5 > dlen) break;
                    int fid = HexUtil.byteIntArrayToInt(new int[]{value[position++ + startposition]});
                    int[] data1 = new int[]{
                            value[position++ + startposition], value[position++ + startposition], value[position++ + startposition], value[position++ + startposition]
                    };
                    int fsize = HexUtil.byteIntArrayToInt(data1);
                    // Stops if the name would run past dlen or its length is negative.
                    if (fid < 0 || position + fid > dlen) break;
                    byte[] fname = HexUtil.byteIntArrayToByteArray(position + startposition, fid, value);
                    // FileInfo receives the name length, the size and the decoded name text.
                    FileInfo fileInfo = (new FileInfo(fid, fsize, HexUtil.getASCIIString(fname)));
                    nrtDataTypeModel.getListFileInfo().add(fileInfo);
                    position += fid;
                }
                break;
            /** Fit文件数据 **/
            case 2:
                // File key 2 reads a one-byte chunk length at startposition and checks it against
                // value.length, not against dlen.
                int length = startposition < value.length ? HexUtil.byteIntArrayToInt(value[startposition + 0]) : 0;
                // Only chunks of 1 to 80 bytes that fit inside the array are passed on; any other
                // length is dropped without a log line.
                if (length > 0 && length <= 80 && startposition + 1 + length <= value.length) {
                    byte[] fit_data = HexUtil.byteIntArrayToByteArray(startposition + 1, length, value);
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "Fit文件数据-------Array.deviceSurport.SaveDataField:"
                            + Array.deviceSurport.SaveDataField + " fileData:" + HexUtil.encodeHexStr(fit_data));
                    // File chunks are not stored in the model; each one is handed straight to the
                    // callback with key 2.
                    parseRecieveDataCallback.onParseRecieveData(cmdid, 2, fit_data);
                }
                break;
            /** 数据结束 **/
            case 255:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "结束包数据-------");
                LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "解析大数据结束：" );
                Log.d("ble-" + "NrtDateDecode","Nrt END ");
                // Same end handling as the common decoder, so the model passed on also carries the
                // file name list.
                Array.isGettingNrtData=false;
                parseRecieveDataCallback.onParseRecieveData(cmdid, 255, nrtDataTypeModel);
                break;
            default:
                break;
        }
    }


    /**
     * Empties the seven lists of the model in place, null-checking each list on its own. The
     * arguments are not read, and Array.isGettingNrtData is left as it is.
     */
    @Override
    public void onClearHistoryData(int cmdid, int uuidcmd, Object args) {

        if(nrtDataTypeModel == null)
            return;

        if(nrtDataTypeModel.getListsleep()!=null)
            nrtDataTypeModel.getListsleep().clear();

        if (nrtDataTypeModel.getListstep() != null)
            nrtDataTypeModel.getListstep().clear();

        if (nrtDataTypeModel.getListdaysTotal() != null)
            nrtDataTypeModel.getListdaysTotal().clear();

        if (nrtDataTypeModel.getListHeartRateData() != null)
            nrtDataTypeModel.getListHeartRateData().clear();

        if (nrtDataTypeModel.getListSportTypeCntData() != null) {
            nrtDataTypeModel.getListSportTypeCntData().clear();
        }

        if (nrtDataTypeModel.getListFileInfo() != null) {
            nrtDataTypeModel.getListFileInfo().clear();
        }

        if (nrtDataTypeModel.getPureStepHistoryDataList() != null) {
            nrtDataTypeModel.getPureStepHistoryDataList().clear();
        }
    }

}
