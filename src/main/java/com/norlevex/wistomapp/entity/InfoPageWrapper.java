/*
 * Holds an error code and one page of articles; the page says whether it is the last and lists its
 * entries. InfoPageData is inner and read-only, while InfoPageEntity is static and partly
 * writable.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class InfoPageWrapper implements Serializable {
    private int errCode;
    private InfoPageData obj;

    public int getErrCode() {
        return errCode;
    }

    public InfoPageData getObj() {
        return obj;
    }

    /**
     * One page of articles.
     */
    public class InfoPageData implements Serializable {
        /**
         * Defaults to false, so a reply that omits it reads as if more pages follow.
         */
        private boolean lastPage;
        private List<InfoPageEntity> list;

        public boolean isLastPage() {
            return lastPage;
        }

        public List<InfoPageEntity> getList() {
            return list;
        }
    }

    /**
     * Static, unlike its siblings: the home page builds these on its own.
     */
    public static class InfoPageEntity implements Serializable {
        /**
         * Only infoId, infoType, title and logo have setters. An entity made with new and filled
         * through them keeps createTime, signCount and readNum at 0 and label null, and nothing
         * here can change that.
         */
        private int infoId;
        private int infoType;
        private String title;
        private String logo;
        private long createTime;
        private int signCount;
        private int readNum;
        private String label;

        public int getInfoId() {
            return infoId;
        }

        public void setInfoId(int infoId) {
            this.infoId = infoId;
        }

        public int getInfoType() {
            return infoType;
        }

        public void setInfoType(int infoType) {
            this.infoType = infoType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getSignCount() {
            return signCount;
        }

        public int getReadNum() {
            return readNum;
        }

        public String getLabel() {
            return label;
        }
    }
}
