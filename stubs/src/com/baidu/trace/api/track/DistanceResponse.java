// Stand-in for the Baidu Trace SDK DistanceResponse: the stand-in service answers no distance queries.
package com.baidu.trace.api.track;

public class DistanceResponse {
}
