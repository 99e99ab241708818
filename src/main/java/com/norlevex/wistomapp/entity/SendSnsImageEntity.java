/*
 * Tracks one image by its source uri, an upload URL and an upload flag, each set independently.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class SendSnsImageEntity implements Serializable{
    private String uri;

    private String upLoadUrl;

    private boolean isUpload;

    /**
     * Declaring this constructor removes the default no-argument one, so every instance starts
     * with a uri, a null upLoadUrl and isUpload false.
     */
    public SendSnsImageEntity(String uri) {
        this.uri = uri;
    }

    public String getUpLoadUrl() {
        return upLoadUrl;
    }

    public void setUpLoadUrl(String upLoadUrl) {
        this.upLoadUrl = upLoadUrl;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }
}
