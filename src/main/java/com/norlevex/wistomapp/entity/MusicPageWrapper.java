/*
 * Holds a paged music response: the envelope keeps an error code, an error message and a
 * MusicPageData payload, which pairs one page of MusicEntity items with the RunTypeEntity settings
 * that go with it. Data goes in only through setters and comes back out through getters, and no
 * method computes, filters or validates anything. All five inner classes are non-static, so each
 * instance is bound to an enclosing MusicPageWrapper and must be created through one, and
 * serializing any of them also writes that wrapper. Every field starts at its Java default of 0,
 * false or null until set.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class MusicPageWrapper implements Serializable {

    private int errCode;
    private String errMsg;
    /**
     * Null until setObj; getObj then returns the same MusicPageData instance, so changes made
     * through the getter are visible here.
     */
    private MusicPageData obj;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public MusicPageData getObj() {
        return obj;
    }

    public void setObj(MusicPageData obj) {
        this.obj = obj;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * The two members can be null independently: a page can carry musics without a runType or the
     * reverse, and nothing here enforces either.
     */
    public class MusicPageData implements Serializable{
        private MusicWrapper musics;
        private RunTypeEntity runType;

        public RunTypeEntity getRunType() {
            return runType;
        }

        public void setRunType(RunTypeEntity runType) {
            this.runType = runType;
        }

        public MusicWrapper getMusics() {
            return musics;
        }

        public void setMusics(MusicWrapper musics) {
            this.musics = musics;
        }
    }

    /**
     * Paging figures are stored exactly as set and never recomputed from one another, so nothing
     * checks that totalRow 45 with pageSize 20 gives totalPage 3, or that lastPage is true when
     * pageNumber equals totalPage.
     */
    public class MusicWrapper implements Serializable{

        private int totalRow;
        private int pageNumber;
        private boolean firstPage;
        private boolean lastPage;
        private int totalPage;
        private int pageSize;
        private List<MusicEntity> list;

        public int getTotalRow() {
            return totalRow;
        }

        public void setTotalRow(int totalRow) {
            this.totalRow = totalRow;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public boolean isLastPage() {
            return lastPage;
        }

        public void setLastPage(boolean lastPage) {
            this.lastPage = lastPage;
        }

        public boolean isFirstPage() {
            return firstPage;
        }

        public void setFirstPage(boolean firstPage) {
            this.firstPage = firstPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /**
         * Returns the stored list itself rather than a copy, so adding or removing items through
         * it changes this page; null until setList.
         */
        public List<MusicEntity> getList() {
            return list;
        }

        public void setList(List<MusicEntity> list) {
            this.list = list;
        }
    }


    /**
     * Each track's numeric fields default to 0 and its text fields to null when not set.
     */
    public class MusicEntity implements Serializable{
        private int musicId;
        private String musicName;
        private long createTime;
        private String url;
        private int runTypeId;
        private String singer;
        private String logo;
        private int parkId;
        private int praiseNum;
        private int downloadNum;
        private String tags;
        /**
         * The field is named isPlay but its accessors are isPlay() and setPlay(boolean), so
         * bean-style introspection sees a property named play while reflection over fields sees
         * isPlay; renaming either side changes which name each sees.
         */
        private boolean isPlay;

        public boolean isPlay() {
            return isPlay;
        }

        public void setPlay(boolean play) {
            isPlay = play;
        }

        public int getDownloadNum() {
            return downloadNum;
        }

        public void setDownloadNum(int downloadNum) {
            this.downloadNum = downloadNum;
        }

        public int getMusicId() {
            return musicId;
        }

        public void setMusicId(int musicId) {
            this.musicId = musicId;
        }

        public String getSinger() {
            return singer;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public int getRunTypeId() {
            return runTypeId;
        }

        public void setRunTypeId(int runTypeId) {
            this.runTypeId = runTypeId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public int getPraiseNum() {
            return praiseNum;
        }

        public void setPraiseNum(int praiseNum) {
            this.praiseNum = praiseNum;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getMusicName() {
            return musicName;
        }

        public void setMusicName(String musicName) {
            this.musicName = musicName;
        }

        public int getParkId() {
            return parkId;
        }

        public void setParkId(int parkId) {
            this.parkId = parkId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }
    }


    /**
     * Shares its name with RunTypeListWrapper.RunTypeEntity but is a separate type. Here
     * stepPaceBase, maxSpeed, minSpeed and stepPaceCoefficient are double and an extraMap is
     * added. As a result, neither type can be assigned to the other, and a value such as 1.5 is
     * kept here but cannot fit the int fields of the other.
     */
    public class RunTypeEntity implements Serializable{
        private double stepPaceBase;
        private int runTypeId;
        private long createTime;
        /**
         * The coefficients and stepPaceBase are stored as set; nothing in this class applies them
         * to distance, steps, pace or calories.
         */
        private double calorieCoefficient;
        private double distanceCoefficient;
        private double stepNumCoefficient;
        private String runTypeName;
        private String description;
        private double maxSpeed;
        private double stepPaceCoefficient;
        private double minSpeed;
        /**
         * Null until setExtraMap; the getter returns the stored instance.
         */
        private ExtraMap extraMap;

        public double getStepPaceBase() {
            return stepPaceBase;
        }

        public void setStepPaceBase(double stepPaceBase) {
            this.stepPaceBase = stepPaceBase;
        }

        public double getDistanceCoefficient() {
            return distanceCoefficient;
        }

        public void setDistanceCoefficient(double distanceCoefficient) {
            this.distanceCoefficient = distanceCoefficient;
        }

        public ExtraMap getExtraMap() {
            return extraMap;
        }

        public void setExtraMap(ExtraMap extraMap) {
            this.extraMap = extraMap;
        }

        public int getRunTypeId() {
            return runTypeId;
        }

        public void setRunTypeId(int runTypeId) {
            this.runTypeId = runTypeId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public double getStepNumCoefficient() {
            return stepNumCoefficient;
        }

        public void setStepNumCoefficient(double stepNumCoefficient) {
            this.stepNumCoefficient = stepNumCoefficient;
        }

        public String getRunTypeName() {
            return runTypeName;
        }

        public void setRunTypeName(String runTypeName) {
            this.runTypeName = runTypeName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(double maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public double getStepPaceCoefficient() {
            return stepPaceCoefficient;
        }

        public void setStepPaceCoefficient(double stepPaceCoefficient) {
            this.stepPaceCoefficient = stepPaceCoefficient;
        }

        public double getCalorieCoefficient() {
            return calorieCoefficient;
        }

        public void setCalorieCoefficient(double calorieCoefficient) {
            this.calorieCoefficient = calorieCoefficient;
        }

        public double getMinSpeed() {
            return minSpeed;
        }

        public void setMinSpeed(double minSpeed) {
            this.minSpeed = minSpeed;
        }
    }

    /**
     * Declares no fields or methods, so an instance carries nothing but its type and its enclosing
     * wrapper.
     */
    public class ExtraMap implements Serializable{
    }
}
