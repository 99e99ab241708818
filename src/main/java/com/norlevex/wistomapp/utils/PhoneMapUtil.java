package com.norlevex.wistomapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机地图导航: the installed map apps, or a web map.
 */
public class PhoneMapUtil {

    /**
     * Package names of the installed apps.
     */
    public static List<String> getApkList(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * Walking route in Amap to a GCJ-02 point; throws when Amap cannot take it.
     */
    public static void goNaviByGaoDeMap(Context context, double lat, double lng) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode("目的地") + "&dev=0&t=2"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * Baidu's web map with a marker at the BD-09 point, in the browser.
     */
    public static void openWebMap(Context context, double lat, double lng, String address) {
        Uri uri = Uri.parse("http://api.map.baidu.com/marker?location=" + lat + "," + lng
                + "&title=" + Uri.encode("目的地") + "&content=" + Uri.encode(address)
                + "&output=html&src=" + context.getPackageName());
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
