// Stand-in for the Baidu Map SDK OverlayOptions: the description of an overlay to add to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    Overlay createOverlay() {
        return new Overlay();
    }
}
