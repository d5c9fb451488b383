// Stand-in for the Baidu map SDK's Overlay: base type of what BaiduMap.addOverlay returns.
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;

	/** Takes the overlay off the map it was added to. */
	public void remove() {
		if (map != null)
			map.removeOverlay(this);
	}
}
