/*
 * Holds an error code and one page of messages. Each message has a sender id and names, head logo,
 * content, send time, photo and snsId. The page object wraps only the list, with no last-page flag
 * or total, unlike InfoPageWrapper and SnsWrapper.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class MsgWrapper implements Serializable {
    private int errCode;
    private MsgPageData obj;

    public int getErrCode() {
        return errCode;
    }

    public MsgPageData getObj() {
        return obj;
    }

    public class MsgPageData implements Serializable {
        private List<MsgEntity> list;

        public List<MsgEntity> getList() {
            return list;
        }
    }

    /**
     * Every field is read-only and the class is inner to MsgWrapper, so entries come only from
     * deserialization; unset ints read 0 and strings null.
     */
    public class MsgEntity implements Serializable {
        private int sendId;
        private String sendName;
        private String nickName;
        private String headLogo;
        private String content;
        private long sendTime;
        private String photo;
        private int snsId;

        public int getSendId() {
            return sendId;
        }

        public String getSendName() {
            return sendName;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadLogo() {
            return headLogo;
        }

        public String getContent() {
            return content;
        }

        public long getSendTime() {
            return sendTime;
        }

        public String getPhoto() {
            return photo;
        }

        public int getSnsId() {
            return snsId;
        }
    }
}
