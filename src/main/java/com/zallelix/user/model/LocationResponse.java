package com.zallelix.user.model;

import com.baidu.mapapi.model.LatLng;

/**
 * One place found by a POI search; location may be null.
 */
public class LocationResponse {
	private String name;
	private String address;
	private LatLng location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}
}
