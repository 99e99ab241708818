/*
 * Collects sport history entries under one list; each entry has a consume time, a create time and
 * a device MAC. The entry has setters but no getters, so code fills it and its values are read
 * back only through reflection-based serialization.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Holder of the history read from a device, sent as JSON.
 */
public class HistorySportsWrapper implements Serializable {
    private List<HistorySportsEntity> historySportList;

    public List<HistorySportsEntity> getHistorySportList() {
        return historySportList;
    }

    public void setHistorySportList(List<HistorySportsEntity> historySportList) {
        this.historySportList = historySportList;
    }

    /**
     * Inner, not static, so entries are built with wrapper.new HistorySportsEntity() on an
     * existing wrapper.
     */
    public class HistorySportsEntity implements Serializable {
        private long consumeTime;
        private long createTime;
        private String mac;

        public void setConsumeTime(long consumeTime) {
            this.consumeTime = consumeTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
