// Stand-in for the Baidu map SDK's Projection: converts between screen points of the stand-in
// map and coordinates, on a plain linear scale (360 degrees per 256 * 2^zoom pixels) around the
// map centre, which sits at the middle of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, map.zoom));
	}

	public LatLng fromScreenLocation(Point point) {
		Point c = map.centre();
		double d = degreesPerPixel();
		return new LatLng(map.target.latitude - (point.y - c.y) * d, map.target.longitude + (point.x - c.x) * d);
	}

	/**
	 * This is package-private in the stub, unlike the SDK's Projection, where it is public.
	 */
	Point toScreenLocation(LatLng latLng) {
		Point c = map.centre();
		double d = degreesPerPixel();
		return new Point((int) Math.round(c.x + (latLng.longitude - map.target.longitude) / d),
				(int) Math.round(c.y - (latLng.latitude - map.target.latitude) / d));
	}
}
