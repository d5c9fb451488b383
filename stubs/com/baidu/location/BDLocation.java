// Stand-in for the Baidu location SDK's BDLocation: one fix of the stand-in device position
// (see LocationClient.setPosition).
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String province, city, district, street, addrStr;

	BDLocation(double latitude, double longitude, String province, String city, String district, String street, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres; the stand-in device always reports the same. */
	public float getRadius() {
		return 30f;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
