/*
 * Keeps seven kinds of history records in separate lists. The lists are created with the object
 * and never replaced, and the getters hand out the live lists, so callers add records through them
 * and every holder of this object sees the same contents. toString reports only the seven list
 * sizes, not the records, which keeps logs short for large histories.
 */
package com.belnolix.devicelib.base.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史数据汇总，跨多个数据包收集
 */
public class NrtDataTypeModel {

    /**
     * Eager initialisation means no getter ever returns null; a kind with no records reads as size
     * 0.
     */
    private List<StepData> liststep = new ArrayList<>();
    private List<HeartRateData> listHeartRateData = new ArrayList<>();
    private List<PureStepHistoryData> pureStepHistoryDataList = new ArrayList<>();
    private List<SleepData> listsleep = new ArrayList<>();
    private List<DaysTotal> listdaysTotal = new ArrayList<>();
    private List<SportTypeCntEntity> listSportTypeCntData = new ArrayList<>();
    private List<FileInfo> listFileInfo = new ArrayList<>();

    public List<StepData> getListstep() {
        return liststep;
    }

    public List<HeartRateData> getListHeartRateData() {
        return listHeartRateData;
    }

    public List<PureStepHistoryData> getPureStepHistoryDataList() {
        return pureStepHistoryDataList;
    }

    public List<SleepData> getListsleep() {
        return listsleep;
    }

    public List<DaysTotal> getListdaysTotal() {
        return listdaysTotal;
    }

    public List<SportTypeCntEntity> getListSportTypeCntData() {
        return listSportTypeCntData;
    }

    public List<FileInfo> getListFileInfo() {
        return listFileInfo;
    }

    @Override
    public String toString() {
        return "NrtDataTypeModel{steps=" + liststep.size() + ", heartRates=" + listHeartRateData.size()
                + ", pureSteps=" + pureStepHistoryDataList.size() + ", sleeps=" + listsleep.size()
                + ", daysTotal=" + listdaysTotal.size() + ", sportTypeCnt=" + listSportTypeCntData.size()
                + ", files=" + listFileInfo.size() + "}";
    }
}
