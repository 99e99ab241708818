// Stand-in for the Baidu Trace SDK PushMessage: a server push; the stand-in service sends none.
package com.baidu.trace.model;

public class PushMessage {
}
