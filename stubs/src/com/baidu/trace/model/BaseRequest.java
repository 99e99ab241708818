// Stand-in for the Baidu Trace SDK BaseRequest: the tag and service id every query carries.
package com.baidu.trace.model;

public abstract class BaseRequest {
    private int tag;
    private long serviceId;

    protected BaseRequest() {
    }

    protected BaseRequest(int tag, long serviceId) {
        this.tag = tag;
        this.serviceId = serviceId;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public long getServiceId() {
        return serviceId;
    }
}
