// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address of the nearest listed place
// and the places near the point (see Places).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
	}

	String address;
	AddressComponent addressDetail;
	LatLng location;
	List<PoiInfo> poiList;

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public LatLng getLocation() {
		return location;
	}

	/** The places near the point, nearest first; null when there are none. */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
