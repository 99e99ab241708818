/*
 * Serializable list item that carries the row view type read by BaseTypeAdapter, plus an optional
 * list of child items and an expanded flag that are only stored here. The child list stays null
 * until it is set.
 */
package com.norlevex.wistomapp.adapter;

import java.io.Serializable;
import java.util.List;

public class BaseTypeEntity implements Serializable {

    private List<BaseTypeEntity> subDatas;
    private boolean isExpand = false;
    /**
     * Returned as the adapter's view type, so it must avoid the header, empty and footer values -1
     * to -3.
     */
    private int viewType;

    public BaseTypeEntity(int viewType){
        this.viewType = viewType;
    }

    public List<BaseTypeEntity> getSubDatas() {
        return subDatas;
    }

    public void setSubDatas(List<BaseTypeEntity> subDatas) {
        this.subDatas = subDatas;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
