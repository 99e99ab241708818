// Stand-in for the Umeng share SDK UMShareAPI: sign-in answers with the identity set by setPlatformInfo, else cancels; sign-out succeeds.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> platformInfo = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    // The identity a sign-in on that platform answers with ("uid", "name", "iconurl"); null makes it cancel.
    public static void setPlatformInfo(SHARE_MEDIA platform, Map<String, String> info) {
        if (info == null) {
            platformInfo.remove(platform);
        } else {
            platformInfo.put(platform, new HashMap<>(info));
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> info = platformInfo.get(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (info == null) {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(info));
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    // No platform app is started, so there is no result to hand on.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
