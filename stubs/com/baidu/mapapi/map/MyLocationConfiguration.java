// Stand-in for the Baidu map SDK's MyLocationConfiguration: accepted and kept; the stand-in map
// draws the own-location dot but does not follow it (the callers recentre the map themselves).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		FOLLOWING
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
