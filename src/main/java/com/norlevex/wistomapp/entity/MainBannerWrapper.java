/*
 * Holds an error code and a list of banners, each with title, logo, info id and info type. It uses
 * the same infoId and infoType names as InfoPageWrapper.InfoPageEntity and has getters only.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class MainBannerWrapper implements Serializable {
    private int errCode;
    private List<MainBannerEntity> obj;

    public int getErrCode() {
        return errCode;
    }

    public List<MainBannerEntity> getObj() {
        return obj;
    }

    public class MainBannerEntity implements Serializable {
        private String title;
        private String logo;
        private int infoId;
        private int infoType;

        public String getTitle() {
            return title;
        }

        public String getLogo() {
            return logo;
        }

        public int getInfoId() {
            return infoId;
        }

        public int getInfoType() {
            return infoType;
        }
    }
}
