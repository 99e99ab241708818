/*
 * Holds an error code and one page of community posts with a total row count. Each post,
 * SnsEntity, extends BaseTypeEntity from the adapter package and takes its view type in its
 * constructor. Praise count, praise flag and praising users have setters, as do user id, name and
 * head logo. Id, content, time, position, park name and images have getters only, so they change
 * only through deserialization.
 */
package com.norlevex.wistomapp.entity;

import com.norlevex.wistomapp.adapter.BaseTypeEntity;

import java.io.Serializable;
import java.util.List;

public class SnsWrapper implements Serializable {
    private int errCode;
    private SnsPageData obj;

    public int getErrCode() {
        return errCode;
    }

    public SnsPageData getObj() {
        return obj;
    }

    /**
     * One page of posts; totalRow counts them all.
     */
    public class SnsPageData implements Serializable {
        /**
         * Can exceed the size of list; comparing the count loaded so far with it, for example 20
         * of 45, tells whether more pages remain.
         */
        private int totalRow;
        private List<SnsEntity> list;

        public int getTotalRow() {
            return totalRow;
        }

        public List<SnsEntity> getList() {
            return list;
        }
    }

    /**
     * A post, also a row of the community list (viewType).
     */
    public class SnsEntity extends BaseTypeEntity {
        private int id;
        private int userId;
        private String userName;
        private String userHeadLogo;
        private String content;
        private long createTime;
        private String position;
        private String parkName;
        private int praiseNum;
        /**
         * Defaults to false, so a post whose reply omits it reads as not praised.
         */
        private boolean isPraise;
        private List<PraisedUser> praisedUser;
        private List<SnsImgs> snsImgs;

        /**
         * Inner class, so a post is made as wrapper.new SnsEntity(viewType); the view type is
         * passed straight to BaseTypeEntity's constructor.
         */
        public SnsEntity(int viewType) {
            super(viewType);
        }

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserHeadLogo() {
            return userHeadLogo;
        }

        public void setUserHeadLogo(String userHeadLogo) {
            this.userHeadLogo = userHeadLogo;
        }

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getPosition() {
            return position;
        }

        public String getParkName() {
            return parkName;
        }

        public int getPraiseNum() {
            return praiseNum;
        }

        /**
         * praiseNum, isPraise and praisedUser are separate fields and nothing here ties them. A
         * toggle has to update each one, for example setPraise(true) together with setPraiseNum(n
         * + 1).
         */
        public void setPraiseNum(int praiseNum) {
            this.praiseNum = praiseNum;
        }

        public boolean isPraise() {
            return isPraise;
        }

        public void setPraise(boolean praise) {
            isPraise = praise;
        }

        public List<PraisedUser> getPraisedUser() {
            return praisedUser;
        }

        /**
         * Replaces the list reference whole; it does not merge with the earlier list.
         */
        public void setPraisedUser(List<PraisedUser> praisedUser) {
            this.praisedUser = praisedUser;
        }

        public List<SnsImgs> getSnsImgs() {
            return snsImgs;
        }
    }

    /**
     * Every field has a setter, so code can build one locally, though as an inner class it needs
     * an existing SnsWrapper instance.
     */
    public class PraisedUser implements Serializable {
        private String headLogo;
        private int userId;
        private String nickName;

        public String getHeadLogo() {
            return headLogo;
        }

        public void setHeadLogo(String headLogo) {
            this.headLogo = headLogo;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /**
     * Same shape as SnsDetailWrapper.SnsImgs but a separate nested type.
     */
    public class SnsImgs implements Serializable {
        private String imgurl;

        public String getImgurl() {
            return imgurl;
        }
    }
}
