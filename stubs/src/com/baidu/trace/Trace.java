// Stand-in for the Baidu Trace SDK Trace: the service id and entity (device) name of a track session.
package com.baidu.trace;

public class Trace {
    private final long serviceId;
    private final String entityName;

    public Trace(long serviceId, String entityName) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getEntityName() {
        return entityName;
    }
}
