// Stand-in for the Baidu map SDK's GeoCodeResult (address to coordinates); the app only reads its
// error, and the stand-in GeoCoder never produces one since nothing asks for forward geocoding.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
