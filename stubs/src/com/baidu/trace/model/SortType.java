// Stand-in for the Baidu Trace SDK SortType.
package com.baidu.trace.model;

public enum SortType {
    asc
}
