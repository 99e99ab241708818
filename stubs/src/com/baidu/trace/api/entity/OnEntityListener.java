// Stand-in for the Baidu Trace SDK OnEntityListener: receives real-time locations.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.TraceLocation;

public abstract class OnEntityListener {

    public void onReceiveLocation(TraceLocation location) {
    }
}
