/*
 * Holds a list response: an error code, an error message and a list of NewGameEntity items, each a
 * flat record of one entry with text, counters, timestamps and ids. Values pass in only through
 * setters and out through getters, and nothing is computed, sorted or checked. Unlike the inner
 * types in the other wrappers here, NewGameEntity is a static nested class, so it can be created
 * and serialized on its own without an enclosing NewGameWrapper.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class NewGameWrapper implements Serializable {


    private int errCode;
    private String errMsg;
    /**
     * Null until setObj; getObj returns the stored list itself, so a change made through it, such
     * as removing an item, alters this wrapper's contents.
     */
    private List<NewGameEntity> obj;

    public List<NewGameEntity> getObj() {
        return obj;
    }

    public void setObj(List<NewGameEntity> obj) {
        this.obj = obj;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Numbers are primitives, so an unset endTime, top, createTime, readNum, signCount or id reads
     * as 0 and cannot be told apart from a real zero, while unset text fields read null.
     */
    public static class NewGameEntity implements Serializable {

        private long endTime;
        /**
         * advId and advType are kept as text while infoId and infoType are ints, and nothing here
         * links the two pairs.
         */
        private String advId;
        private String advType;
        private String label;
        /**
         * top is a long, not a boolean, and is stored as given; this class gives its value no
         * meaning.
         */
        private long top;
        private int parkId;
        private String title;
        private long createTime;
        private int readNum;
        private String infoTypeName;
        private String logo;
        private int infoType;
        private int infoId;
        private String content;
        private int signCount;

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getSignCount() {
            return signCount;
        }

        public void setSignCount(int signCount) {
            this.signCount = signCount;
        }

        public void setInfoTypeName(String infoTypeName) {
            this.infoTypeName = infoTypeName;
        }

        public String getInfoTypeName() {
            return infoTypeName;
        }

        public void setInfoId(int infoId) {
            this.infoId = infoId;
        }

        public int getInfoId() {
            return infoId;
        }

        public void setInfoType(int infoType) {
            this.infoType = infoType;
        }

        public int getInfoType() {
            return infoType;
        }

        public void setTop(long top) {
            this.top = top;
        }

        public long getTop() {
            return top;
        }

        public void setReadNum(int readNum) {
            this.readNum = readNum;
        }

        public int getReadNum() {
            return readNum;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLogo() {
            return logo;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setParkId(int parkId) {
            this.parkId = parkId;
        }

        public int getParkId() {
            return parkId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setAdvId(String advId) {
            this.advId = advId;
        }

        public String getAdvId() {
            return advId;
        }

        public void setAdvType(String advType) {
            this.advType = advType;
        }

        public String getAdvType() {
            return advType;
        }
    }
}
