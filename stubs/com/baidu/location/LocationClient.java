// Stand-in for the Baidu location SDK's LocationClient: the device is not rebuilt. It reports a
// settable position (setPosition; default a fixed place in 北京) to its listeners on the main
// thread after start() and requestLocation(), and again every scan span while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static double lat = 39.915, lng = 116.404;
	private static String province = "北京市", city = "北京市", district = "东城区", street = "东长安街",
			addr = "北京市东城区东长安街";

	/** Chooses the position the stand-in device reports from the next fix on. */
	public static void setPosition(double latitude, double longitude, String province, String city,
			String district, String street, String addr) {
		LocationClient.lat = latitude;
		LocationClient.lng = longitude;
		LocationClient.province = province;
		LocationClient.city = city;
		LocationClient.district = district;
		LocationClient.street = street;
		LocationClient.addr = addr;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation location = new BDLocation(lat, lng, province, city, district, street, addr);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(location);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void requestLocation() {
		if (started) {
			handler.removeCallbacks(fix);
			handler.post(fix);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}
}
