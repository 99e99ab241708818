// Stand-in for the Baidu Map SDK Overlay: an overlay kept by a BaiduMap until removed.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }
}
