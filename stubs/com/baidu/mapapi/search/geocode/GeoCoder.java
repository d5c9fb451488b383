// Stand-in for the Baidu map SDK's GeoCoder: a geocoding server is not rebuilt; reverse geocoding
// answers from the stand-in's place list (Places) on the main thread, as the SDK answers
// asynchronously. A point outside the covered area gives RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		Places.Place place = Places.nearest(option.location);
		if (place == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.address = place.address;
			result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.addressDetail.province = place.province;
			result.addressDetail.city = place.city;
			result.addressDetail.district = place.district;
			result.addressDetail.street = place.street;
			result.location = option.location;
			List<PoiInfo> near = Places.nearby(option.location);
			result.poiList = near.isEmpty() ? null : near;
		}
		final OnGetGeoCoderResultListener l = listener;
		handler.post(() -> l.onGetReverseGeoCodeResult(result));
	}

	/** Releases the search: its listener is let go (a reply already under way still arrives). */
	public void destroy() {
		listener = null;
	}
}
