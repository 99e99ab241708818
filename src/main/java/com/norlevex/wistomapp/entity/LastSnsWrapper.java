/*
 * Holds a single post result: errCode and errMsg with a LastSnsEntity. That entity carries the
 * post's text, author, park, position, read and praise counts, and creation time. It also holds
 * two lists: the users who praised it (PraisedUser) and its images (SnsImgsEntity). All types are
 * plain data with accessors, and no counts are derived, so praiseNum need not match the size of
 * praisedUser. The nested classes are non-static inner classes, so each keeps a reference to an
 * enclosing LastSnsWrapper, and Java serialization writes that wrapper along with them.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class LastSnsWrapper implements Serializable {

    private int errCode;
    /**
     * obj stays null until setObj runs, so callers check it along with errCode before reading the
     * post.
     */
    private LastSnsEntity obj;
    private String errMsg;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setObj(LastSnsEntity obj) {
        this.obj = obj;
    }

    public LastSnsEntity getObj() {
        return obj;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public class LastSnsEntity implements Serializable{

        /**
         * distance is an int, unlike the double latitude and longitude below; nothing here
         * computes distance from those coordinates.
         */
        private int distance;
        private String parkName;
        /**
         * isPraise has two accessor pairs, isPraise()/setPraise and getIsPraise()/setIsPraise, and
         * both read and write this one field, so a value set through either pair is seen by both.
         */
        private boolean isPraise;
        private double latitude;
        private int praiseNum;
        private String userName;
        private String userHeadLogo;
        private int userId;
        private String content;
        private int readNum;
        private long createTime;
        /**
         * praisedUser and snsImgs stay null until they are set, and their getters return the
         * stored lists themselves, so edits made through a getter change this entity.
         */
        private List<PraisedUser> praisedUser;
        private int id;
        /**
         * isdel is an int with no constants here, so its values are defined outside this class.
         * SnsImgsEntity has a field of the same name, and nothing links the two.
         */
        private int isdel;
        private double longitude;
        /**
         * parkId and parkName are stored separately, and no code here keeps them in agreement.
         */
        private int parkId;
        private List<SnsImgsEntity> snsImgs;

        public List<PraisedUser> getPraisedUser() {
            return praisedUser;
        }

        public void setPraisedUser(List<PraisedUser> praisedUser) {
            this.praisedUser = praisedUser;
        }

        public boolean isPraise() {
            return isPraise;
        }

        public void setPraise(boolean praise) {
            isPraise = praise;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public int getDistance() {
            return distance;
        }

        public void setParkName(String parkName) {
            this.parkName = parkName;
        }

        public String getParkName() {
            return parkName;
        }

        /**
         * Writes the same field as setPraise above.
         */
        public void setIsPraise(boolean isPraise) {
            this.isPraise = isPraise;
        }

        /**
         * Reads the same field as isPraise() above.
         */
        public boolean getIsPraise() {
            return isPraise;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setPraiseNum(int praiseNum) {
            this.praiseNum = praiseNum;
        }

        public int getPraiseNum() {
            return praiseNum;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserHeadLogo(String userHeadLogo) {
            this.userHeadLogo = userHeadLogo;
        }

        public String getUserHeadLogo() {
            return userHeadLogo;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getUserId() {
            return userId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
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

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setIsdel(int isdel) {
            this.isdel = isdel;
        }

        public int getIsdel() {
            return isdel;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setParkId(int parkId) {
            this.parkId = parkId;
        }

        public int getParkId() {
            return parkId;
        }

        public void setSnsImgs(List<SnsImgsEntity> snsImgs) {
            this.snsImgs = snsImgs;
        }

        public List<SnsImgsEntity> getSnsImgs() {
            return snsImgs;
        }
    }
    /**
     * Image entry for a post. Like its siblings, it declares Serializable.
     */
    public class SnsImgsEntity implements Serializable {

        /**
         * snsId and parkId are plain ints; the entity that lists this image does not check them
         * against its own id and parkId.
         */
        private String imgurl;
        private long createTime;
        private int id;
        private int snsId;
        private int isdel;
        private int parkId;

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setSnsId(int snsId) {
            this.snsId = snsId;
        }

        public int getSnsId() {
            return snsId;
        }

        public void setIsdel(int isdel) {
            this.isdel = isdel;
        }

        public int getIsdel() {
            return isdel;
        }

        public void setParkId(int parkId) {
            this.parkId = parkId;
        }

        public int getParkId() {
            return parkId;
        }
    }
    /**
     * One user who praised the post: user id, nick name, head logo and the isMe flag.
     */
    public class PraisedUser implements Serializable{
        private String headLogo;
        private int userId;
        /**
         * isMe is read through isMe() and written through setMe(); this class has no getIsMe or
         * setIsMe methods.
         */
        private boolean isMe;
        private String nickName;

        public String getHeadLogo() {
            return headLogo;
        }

        public void setHeadLogo(String headLogo) {
            this.headLogo = headLogo;
        }

        public boolean isMe() {
            return isMe;
        }

        public void setMe(boolean me) {
            isMe = me;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }
}
