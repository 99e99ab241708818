// Stand-in for the Baidu Trace SDK TransportMode.
package com.baidu.trace.model;

public enum TransportMode {
    riding
}
