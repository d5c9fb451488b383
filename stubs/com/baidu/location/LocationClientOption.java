// Stand-in for the Baidu location SDK's LocationClientOption: only the scan span matters to the
// stand-in LocationClient (repeat interval); the other settings are accepted and have no effect.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setProdName(String prodName) {
	}

	/** Milliseconds between fixes; below 1000 only one fix is given per start/requestLocation. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
	}
}
