// Stand-in for the Baidu Trace SDK LocRequest: a real-time location query.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.BaseRequest;

public class LocRequest extends BaseRequest {

    public LocRequest(long serviceId) {
        super(0, serviceId);
    }
}
