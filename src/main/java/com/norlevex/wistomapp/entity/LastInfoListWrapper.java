/*
 * Holds a result with two info slots: LastInfoListData carries one TyxxEntity and one ZwxxEntity.
 * Both of those add no members to LastInfoEntity, which holds the shared fields such as title,
 * content, logo, type, read count and creation time. Because the two slot types are distinct
 * subclasses, code can tell which slot an entry came from by its class while reading the same
 * accessors. All nested classes are non-static inner classes, so each keeps a reference to an
 * enclosing LastInfoListWrapper.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class LastInfoListWrapper implements Serializable {

    private int errCode;
    /**
     * obj stays null until setObj runs, and errCode is not checked against it here.
     */
    private LastInfoListData obj;
    private String errMsg;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setObj(LastInfoListData obj) {
        this.obj = obj;
    }

    public LastInfoListData getObj() {
        return obj;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public class LastInfoListData implements Serializable{

        /**
         * Each slot is null until its setter runs, so callers check each one on its own.
         */
        private TyxxEntity tyxx;
        private ZwxxEntity zwxx;

        public void setTyxx(TyxxEntity tyxx) {
            this.tyxx = tyxx;
        }

        public TyxxEntity getTyxx() {
            return tyxx;
        }

        public void setZwxx(ZwxxEntity zwxx) {
            this.zwxx = zwxx;
        }

        public ZwxxEntity getZwxx() {
            return zwxx;
        }

    }
    /**
     * Adds no members and inherits every field and accessor from LastInfoEntity.
     */
    public class TyxxEntity extends LastInfoEntity{

    }
    /**
     * Adds no members, like TyxxEntity, so the two differ only by type.
     */
    public class ZwxxEntity extends LastInfoEntity{

    }
    public class LastInfoEntity implements Serializable{
        private String logo;
        private String infoTypeName;
        /**
         * top and createTime are longs, while readNum, parkId, infoId and infoType are ints.
         * infoType is a bare number beside infoTypeName, and nothing here keeps the two
         * consistent.
         */
        private long top;
        private int readNum;
        private long createTime;
        private int parkId;
        private int infoId;
        private int infoType;
        private String title;
        private String content;

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLogo() {
            return logo;
        }

        public void setInfoTypeName(String infoTypeName) {
            this.infoTypeName = infoTypeName;
        }

        public String getInfoTypeName() {
            return infoTypeName;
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

        public void setParkId(int parkId) {
            this.parkId = parkId;
        }

        public int getParkId() {
            return parkId;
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

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
