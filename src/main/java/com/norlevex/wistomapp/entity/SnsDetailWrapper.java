/*
 * Holds an error code, an error message and the detail of one post. The post has an id, author
 * name and head logo, position, content, creation time, images and the users who praised it. Every
 * nested class is inner and read-only, so values come only from deserialization.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class SnsDetailWrapper implements Serializable {
    private int errCode;
    private String errMsg;
    private SnsDetailEntity obj;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public SnsDetailEntity getObj() {
        return obj;
    }

    public class SnsDetailEntity implements Serializable {
        private int id;
        private String userName;
        private String userHeadLogo;
        private String position;
        private String content;
        private long createTime;
        /**
         * Either list is null when the reply omits it, rather than empty.
         */
        private List<SnsImgs> snsImgs;
        private List<Praised> praised;

        public int getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserHeadLogo() {
            return userHeadLogo;
        }

        public String getPosition() {
            return position;
        }

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public List<SnsImgs> getSnsImgs() {
            return snsImgs;
        }

        public List<Praised> getPraised() {
            return praised;
        }
    }

    /**
     * Same shape as SnsWrapper.SnsImgs but a distinct type, so a list of one cannot be passed
     * where the other is expected.
     */
    public class SnsImgs implements Serializable {
        private String imgurl;

        public String getImgurl() {
            return imgurl;
        }
    }

    /**
     * Gives each praising user's id and head logo only, whereas SnsWrapper.PraisedUser also
     * carries a nick name.
     */
    public class Praised implements Serializable {
        private int userId;
        private String userHeadLogo;

        public int getUserId() {
            return userId;
        }

        public String getUserHeadLogo() {
            return userHeadLogo;
        }
    }
}
