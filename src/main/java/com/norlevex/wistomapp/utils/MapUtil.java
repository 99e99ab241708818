package com.norlevex.wistomapp.utils;

import android.content.Context;
import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.SortType;
import com.baidu.trace.model.TraceLocation;
import com.norlevex.wistomapp.GlobalVariable;

import java.util.List;

/**
 * 地图工具: one map at a time. The track points and the map use the same coordinates, so the
 * conversions only copy them.
 */
public class MapUtil {

    private static MapUtil INSTANCE = new MapUtil();

    public MapView mapView = null;

    public BaiduMap baiduMap = null;

    // 当前位置图标
    private Marker moveMarker = null;

    private MapUtil() {
    }

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    public void init(MapView view) {
        mapView = view;
        baiduMap = mapView.getMap();
        moveMarker = null;
    }

    /**
     * Marks the position the app last located, if it has one yet.
     */
    public void setCenter(Context context) {
        if (GlobalVariable.LATITUDE != 0 || GlobalVariable.LONGITUDE != 0) {
            updateStatus(new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE), true);
        }
    }

    public static LatLng convertTrace2Map(com.baidu.trace.model.LatLng traceLatLng) {
        if (null == traceLatLng) {
            return null;
        }
        return new LatLng(traceLatLng.getLatitude(), traceLatLng.getLongitude());
    }

    /**
     * Null for a missing location or one at 0,0.
     */
    public static LatLng convertTraceLocation2Map(TraceLocation location) {
        if (null == location || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Moves the current-position marker to the point, or removes it when showMarker is false.
     */
    public void updateStatus(LatLng currentPoint, boolean showMarker) {
        if (null == baiduMap || null == currentPoint) {
            return;
        }
        if (!showMarker) {
            if (null != moveMarker) {
                moveMarker.remove();
                moveMarker = null;
            }
        } else if (null == moveMarker) {
            moveMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(currentPoint)
                    .icon(MapBitmapUtil.bmArrowPoint));
        } else {
            moveMarker.setPosition(currentPoint);
        }
    }

    /**
     * Replaces everything on the map with the track: a start marker, and for two or more points
     * the line and an end marker. The points come oldest first (SortType.asc).
     */
    public void drawHistoryTrack(List<LatLng> points, SortType sortType) {
        if (null == baiduMap) {
            return;
        }
        baiduMap.clear();
        moveMarker = null;
        if (null == points || points.isEmpty()) {
            return;
        }
        baiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(MapBitmapUtil.bmStart));
        if (points.size() > 1) {
            baiduMap.addOverlay(new PolylineOptions().width(10).color(Color.BLUE).points(points));
            baiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
                    .icon(MapBitmapUtil.bmEnd));
        }
    }

    public void onResume() {
        if (null != mapView) {
            mapView.onResume();
        }
    }

    public void onPause() {
        if (null != mapView) {
            mapView.onPause();
        }
    }

    public void clear() {
        moveMarker = null;
        if (null != mapView) {
            mapView.onDestroy();
        }
        mapView = null;
        baiduMap = null;
    }
}
