/*
 * Wraps the app-version check reply: an error code and a VersionEntity giving the update flag, the
 * version text to display and the download location.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class VersionWrapper implements Serializable {
    private int errCode;
    private VersionEntity obj;

    public int getErrCode() {
        return errCode;
    }

    public VersionEntity getObj() {
        return obj;
    }

    public class VersionEntity implements Serializable {
        /**
         * As a primitive boolean it is false whenever nothing sets it.
         */
        private boolean isUpdated;
        private String showVersion;
        private String downloadLink;

        public boolean isUpdated() {
            return isUpdated;
        }

        public String getShowVersion() {
            return showVersion;
        }

        public String getDownloadLink() {
            return downloadLink;
        }
    }
}
