// Stand-in for the Baidu map SDK's InfoWindow: a picture shown above a point of the stand-in map;
// a tap on it reaches the click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor view;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	/** yOffset moves the window's bottom edge from the point (negative: up), in pixels. */
	public InfoWindow(BitmapDescriptor view, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}
}
