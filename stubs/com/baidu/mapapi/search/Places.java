// Stand-in for the Baidu map search service's place data: the small fixed list of places the
// stand-in GeoCoder and PoiSearch answer from (a map server is not rebuilt), with the nearest-place,
// nearby and keyword queries they use.
package com.baidu.mapapi.search;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places {
	public static class Place {
		public final String name, address, province, city, district, street;
		public final LatLng location;

		Place(String name, String address, String district, String street, double lat, double lng) {
			this.name = name;
			this.address = address;
			this.province = "北京市";
			this.city = "北京市";
			this.district = district;
			this.street = street;
			this.location = new LatLng(lat, lng);
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.name = name;
			info.address = address;
			info.location = location;
			return info;
		}
	}

	/** Places farther than this from every listed place are outside the covered area. */
	public static final double COVERED_METRES = 30000;
	/** Radius of the nearby places a reverse geocoding lists. */
	public static final double NEARBY_METRES = 1000;

	private static final List<Place> PLACES = new ArrayList<Place>();

	static {
		PLACES.add(new Place("天安门", "北京市东城区东长安街", "东城区", "东长安街", 39.9087, 116.3975));
		PLACES.add(new Place("故宫博物院", "北京市东城区景山前街4号", "东城区", "景山前街", 39.9163, 116.3972));
		PLACES.add(new Place("王府井百货大楼", "北京市东城区王府井大街255号", "东城区", "王府井大街", 39.9149, 116.4110));
		PLACES.add(new Place("北京饭店", "北京市东城区东长安街33号", "东城区", "东长安街", 39.9107, 116.4096));
		PLACES.add(new Place("东方广场", "北京市东城区东长安街1号", "东城区", "东长安街", 39.9093, 116.4140));
		PLACES.add(new Place("中国国家博物馆", "北京市东城区东长安街16号", "东城区", "东长安街", 39.9050, 116.4013));
		PLACES.add(new Place("北京协和医院", "北京市东城区帅府园1号", "东城区", "帅府园", 39.9128, 116.4168));
		PLACES.add(new Place("南锣鼓巷", "北京市东城区南锣鼓巷", "东城区", "南锣鼓巷", 39.9371, 116.4033));
		PLACES.add(new Place("北京站", "北京市东城区毛家湾胡同甲13号", "东城区", "毛家湾胡同", 39.9029, 116.4270));
		PLACES.add(new Place("景山公园", "北京市西城区景山西街44号", "西城区", "景山西街", 39.9250, 116.3966));
		PLACES.add(new Place("前门大街", "北京市东城区前门大街", "东城区", "前门大街", 39.8964, 116.3976));
	}

	/** Approximate distance in metres (equirectangular; fine over a few kilometres). */
	public static double distance(LatLng a, LatLng b) {
		double x = Math.toRadians(b.longitude - a.longitude) * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
		double y = Math.toRadians(b.latitude - a.latitude);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	/** The nearest place within the covered area, or null. */
	public static Place nearest(LatLng point) {
		Place best = null;
		for (Place p : PLACES)
			if (distance(point, p.location) <= COVERED_METRES
					&& (best == null || distance(point, p.location) < distance(point, best.location)))
				best = p;
		return best;
	}

	/** The places within NEARBY_METRES of the point, nearest first. */
	public static List<PoiInfo> nearby(final LatLng point) {
		List<Place> near = new ArrayList<Place>();
		for (Place p : PLACES)
			if (distance(point, p.location) <= NEARBY_METRES)
				near.add(p);
		Collections.sort(near, Comparator.comparingDouble(p -> distance(point, p.location)));
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (Place p : near)
			list.add(p.toPoiInfo());
		return list;
	}

	/** Places in the city whose name or address contains the keyword, at most max of them. */
	public static List<PoiInfo> search(String city, String keyword, int max) {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		if (keyword == null || keyword.length() == 0)
			return list;
		for (Place p : PLACES)
			if (list.size() < max && (city == null || p.city.contains(city))
					&& (p.name.contains(keyword) || p.address.contains(keyword)))
				list.add(p.toPoiInfo());
		return list;
	}
}
