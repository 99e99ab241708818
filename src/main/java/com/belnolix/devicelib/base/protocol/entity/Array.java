/*
 * Holds protocol-wide state in public static fields, plus mutable parameter structs that protocol
 * code fills in before sending. Static fields exist once per class loader, so every dispatcher and
 * protocol instance shares the same deviceSurport, syncUtc, transLayerVersion and
 * isGettingNrtData. The nested classes have only public fields with default zero, false or null
 * values. Nothing here checks ranges or keeps a length field equal to its array.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 协议全局状态与下发参数结构体
 */
public class Array {

    /** 设备支持类型，收到支持信息(3/1)时更新 */
    public static DeviceSurport deviceSurport = new DeviceSurport();
    /** 上次同步时间 */
    public static SyncUtc syncUtc = new SyncUtc();
    /** 设备上传的传输层版本号 */
    public static int transLayerVersion;
    /** 是否正在获取历史数据，请求历史数据时置true，结束包到达时置false */
    public static boolean isGettingNrtData;

    /**
     * The shared instance is created once when the class loads; each field reads 0 until it is
     * written.
     */
    public static class DeviceSurport {
        public int RemindField;
        public int SaveDataField;
        public int BycicleField;
        public int HeartField;
        public int AntField;
    }

    public static class SyncUtc {
        /** 本地时间秒数(已加时区偏移) */
        public long lastSyncUtc;
    }

    /** 各类开关 */
    public static class UploadCtrlSwitch {
        public int MsgSetting;        // 16位消息提醒开关
        public int AlarmSetting;
        public int HealthSetting;
        public int RtDatSetting;
        public int HeartRateSetting;
        public int CameraSetting;
        public int PairSetting;
    }

    /** 闹钟 */
    public static class UploadSettingAlarmTime {
        public boolean isAvailable;
        public int alarmSeq;          // 0-7
        public int alarmFormat;       // 0 时分，1 UTC
        public long alarmTimeUtc;
        public int alarmTimeHH;
        public int alarmTimeMM;
        public int alarmTimeE;
        public byte[] alarmContext;
        /**
         * Stored apart from alarmContext; the protocol relies on the two agreeing.
         */
        public int alarmContextLen;
    }

    /** 久坐/喝水提醒时段 */
    public static class UploadSettingHealthTime {
        /**
         * Two time windows, numbered 1 and 2, each with a start and end hour and minute.
         */
        public int startTimeHH1;
        public int startTimeMM1;
        public int EndTimeHH1;
        public int EndTimeMM1;
        public int startTimeHH2;
        public int startTimeMM2;
        public int EndTimeHH2;
        public int EndTimeMM2;
        public int period;
    }

    /** 睡眠检测设置 */
    public static class UserSleepInfo {
        public int enableAutoSleepWakeup;
        public int startDetectSleepHH;
        public int startDetectSleepMM;
        public int wdStopDetectSleepHH;
        public int wdStopDetectSleepMM;
        public int rdStopDetectSleepHH;
        public int rdStopDetectSleepMM;
        public int autoSleepNoMoveMinCntsThreshold;
        public int autoWakeupActiveIndexValThreshold;
    }

    /** 来电提醒 */
    public static class AndroidCallInfo {
        public int ctrlCode;          // 0 挂断/结束，其他 来电
        public byte[] phoneNumber;
        public int phoneNumLen;

        @Override
        public String toString() {
            // phoneNumber is left out, so logging shows only the control code and the length.
            return "AndroidCallInfo{ctrlCode=" + ctrlCode + ", phoneNumLen=" + phoneNumLen + "}";
        }
    }

    /** 消息提醒 */
    public static class AndroidMsgInfo {
        public int msgTotal;
        public int msgType;
        public int msgWhenHH;
        public int msgWhenMM;
        public byte[] msgContxt;
        public int msgContxtLen;
    }

    /** 待删除的文件 */
    public static class FileToDeleteInfo {
        public byte fileFlag;
        /**
         * A signed Java byte, so lengths above 127 read back negative unless masked with 0xFF.
         */
        public byte fileNameLength;
        public byte[] fileNameBytes;
    }

    /** 实时总数据 */
    public static class RtData {
        public int totalSteps;
        public int totalDistance;
        public int totalCalorie;
    }

    /** 实时步频 */
    public static class RtStepFrequencyData {
        public int currentTotalSteps;
        public int stepFrequency;
    }
}
