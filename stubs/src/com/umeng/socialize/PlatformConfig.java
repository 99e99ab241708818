// Stand-in for the Umeng share SDK PlatformConfig: platform keys; the stand-in needs none.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
