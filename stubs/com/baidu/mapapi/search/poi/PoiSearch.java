// Stand-in for the Baidu map SDK's PoiSearch: a search server is not rebuilt; a city search
// returns the stand-in's listed places (Places) whose name or address contains the keyword, on the
// main thread as the SDK answers asynchronously; RESULT_NOT_FOUND when none match.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns nothing here, unlike the Baidu SDK's searchInCity, which returns whether the search
	 * was sent.
	 */
	public void searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		List<PoiInfo> found = Places.search(option.city, option.keyword, option.pageCapacity);
		if (found.isEmpty())
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		else
			result.allPoi = found;
		final OnGetPoiSearchResultListener l = listener;
		handler.post(() -> l.onGetPoiResult(result));
	}

	/** Releases the search: its listener is let go (a reply already under way still arrives). */
	public void destroy() {
		listener = null;
	}
}
